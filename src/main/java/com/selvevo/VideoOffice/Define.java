/*
 * Collects app-wide constants: capture and decode limits with the buffer byte counts derived from
 * them, timeouts, x264 quality levels, byte codes for meeting types, screen layouts, user kinds,
 * toasts, codecs, view modes and chat types, audio rates with buffer and frame sizes, image format
 * ids, role names and whiteboard geometry. GetAudioCodecName maps an audio codec byte to a display
 * name.
 */
package com.selvevo.VideoOffice;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;

public class Define {
    public static final int MAX_CHANNEL_COUNT = 16;
    public static final short MAXUSERNUM = (short)256; // 최대사용자수
	public static final short MAXCHANNUM = (short)256; // 최대채널수

    public static final int CAPTURE_WIDTH = 320;
    public static final int CAPTURE_HEIGHT = 240;
    /**
     * Equals QUALITY_X264_MIDDLE; in the x264 levels below, a lower number stands for higher
     * quality.
     */
    public static final int CAPTURE_QUALITY = 28;
    public static final int CAPTURE_FPS = 15;
    public static final int CAPTURE_BITRATE = 300;

    public static final int MAX_CAPTURE_HEIGHT = 736;
    public static final int MAX_CAPTURE_WIDTH  = 1296;

    public static final int MAX_CONVERT_WIDTH  = 1296;
    public static final int MAX_CONVERT_HEIGHT = 2296;

    /**
     * Uses the convert width with the capture height: 1296 * 736 * 8 / 2 = 3,815,424 bytes.
     */
    public static final int MAX_ENC_VIDEO_BUFFER_SIZE = MAX_CONVERT_WIDTH*MAX_CAPTURE_HEIGHT*8/2;
    /**
     * 1296 * 2296 * 4 = 11,902,464 bytes.
     */
    public static final int MAX_TRANS_VIDEO_BUFFER_SIZE = MAX_CONVERT_WIDTH*MAX_CONVERT_HEIGHT*4;

    /**
     * This config sets bytes per pixel in the three decode buffer sizes below: 2 for RGB_565, 4
     * for any other config.
     */
    public static final Bitmap.Config VIDEO_DEC_PIXEL_CONFIG = Bitmap.Config.RGB_565;

    public static final int MAX_DECODE_WIDTH = 1920;
    public static final int MAX_DECODE_HEIGHT = 1200;
    /**
     * With RGB_565 this is 1920 * 1200 * 2 = 4,608,000 bytes.
     */
    public static final int MAX_DEC_VIDEO_BUFFER_SIZE = MAX_DECODE_WIDTH*MAX_DECODE_HEIGHT*((VIDEO_DEC_PIXEL_CONFIG == Bitmap.Config.RGB_565) ? 2 : 4);

    public static final int NOR_DECODE_WIDTH = 656;
    public static final int NOR_DECODE_HEIGHT = 496;//240 * 2 + 16
    /**
     * With RGB_565 this is 656 * 496 * 2 = 650,752 bytes.
     */
    public static final int NOR_DEC_VIDEO_BUFFER_SIZE = NOR_DECODE_WIDTH*NOR_DECODE_HEIGHT*((VIDEO_DEC_PIXEL_CONFIG == Bitmap.Config.RGB_565) ? 2 : 4);

    /**
     * With RGB_565 this is 320 * 240 * 2 = 153,600 bytes.
     */
    public static final int MIN_DEC_VIDEO_BUFFER_SIZE = 320*240*((VIDEO_DEC_PIXEL_CONFIG == Bitmap.Config.RGB_565) ? 2 : 4);
    public static final int MAX_HD_BUFFER_NUM = 4;

    public static final int DEFAULT_MAIN_SOCKET_TIMEOUT = 100000;
    public static final int DEFAULT_SOCKET_TIMEOUT 	= 15000;
    public static final int DEFAULT_PING_TIMEOUT 	= 5000;
    public static final int DEFAULT_AVSOCKET_TIMEOUT = 70000;
    public static final int DEFAULT_MEDIA_CONNECT_DELAY = 5000;

    public static final byte FALSE = 0, TRUE = 1;
	/**
	 * The numbers fall as the named quality rises, as with x264's rate factor, so LOWEST 40 is the
	 * coarsest and HIGH 15 the finest.
	 */
	public static final short QUALITY_X264_LOWEST	= 40;
	public static final short QUALITY_X264_LOW		= 33;
	public static final short QUALITY_X264_MIDDLE	= 28;
	public static final short QUALITY_X264_HIGH		= 15;
	public static final byte MEDIA_KIND_MOVIE = 1;
	public static final byte MEDIA_KIND_MUSIC = 2;
	public static final byte MEETING_TYPE_CONFERENCE = (byte)0x00; // 화상회의
    public static final byte MEETING_TYPE_PRESENTER	 = (byte)0x01; // 화상발표
    public static final byte MEETING_TYPE_SEMINAR	 = (byte)0x02; // 화상세미나
    public static final byte MEETING_TYPE_VIDEOTEST	 = (byte)0x03;
    public static final byte MEETING_TYPE_1VS1STUDY	 = (byte)0x04;
	
	/**
	 * The layout codes run without gaps from 0x00 through 0x0C.
	 */
	public static final byte VIDEO_MODE_NONE = (byte)0x00; // 화면 분할
	public static final byte VIDEO_MODE_MHD = (byte)0x01; // 화면 분할
    public static final byte VIDEO_MODE_M1 = (byte)0x02; // 화면 분할
    public static final byte VIDEO_MODE_M1S = (byte)0x03; // 화면 분할
    public static final byte VIDEO_MODE_M1P1  = (byte)0x04; // 화면 분할
    public static final byte VIDEO_MODE_M2  = (byte)0x05; // 화면 분할
    public static final byte VIDEO_MODE_M4  = (byte)0x06; // 화면 분할
    public static final byte VIDEO_MODE_M5  = (byte)0x07; // 화면 분할
    public static final byte VIDEO_MODE_M6  = (byte)0x08; // 화면 분할
    public static final byte VIDEO_MODE_M8  = (byte)0x09; // 화면 분할
    public static final byte VIDEO_MODE_M10  = (byte)0x0A; // 화면 분할
    public static final byte VIDEO_MODE_M13  = (byte)0x0B; // 화면 분할
    public static final byte VIDEO_MODE_M16  = (byte)0x0C; // 화면 분할
    
    public static final byte USER_KIND_DESKTOP = 0x00;
    public static final byte USER_KIND_IPPBX = 0x01;
    public static final byte USER_KIND_ANROID = 0x02;
    public static final byte USER_KIND_IOS = 0x03;
    public static final byte USER_KIND_SIP = 0x04;
    public static final byte USER_KIND_MACOS = 0x05;
    
    public static final byte TOAST_KIND_WARNING = 0x01;
    public static final byte TOAST_KIND_ERROR = 0x02;
    public static final byte TOAST_KIND_INFORMATION = 0x03;
    public static final byte TOAST_KIND_CHAT = 0x04;

    /**
     * No codec uses 0x01; H264 is the one video code here, and 0x02 to 0x09 are the audio codes
     * that GetAudioCodecName names.
     */
    public static final byte CODEC_TYPE_H264 = 0x00;
    
    public static final byte CODEC_TYPE_SPEEX_NB = 0x02;
    public static final byte CODEC_TYPE_SPEEX_WB = 0x03;
    public static final byte CODEC_TYPE_SPEEX_UWB = 0x04;
    public static final byte CODEC_TYPE_OPUS_NB = 0x05;
    public static final byte CODEC_TYPE_OPUS_WB = 0x06;
    public static final byte CODEC_TYPE_OPUS_UWB = 0x07;
    public static final byte CODEC_TYPE_OPUS_FB = 0x08;
    public static final byte CODEC_TYPE_AMR_WB = 0x09;
    

    public static final int AV_SLEEP = 2;
    public static final int RENDER_FPS = 15;
    public static final int DOC_BUFFER_COUNT = 20;
    public static final int VIDEO_BUFFER_COUNT = 3;
    public static final String VIDEO_MIME_TYPE = "video/avc"; //H264/AVC video

    public static final int TOOLBAR_SHOW_DELAY = 3000;

    public static final int AUDIO_BUFFER_COUNT = 5;
    public static final int AUDIO_SAMPLERATE8 = 8000;
    public static final int AUDIO_SAMPLERATE16 = 16000;
    public static final int AUDIO_SAMPLERATE24 = 24000;
    public static final int AUDIO_SAMPLERATE32 = 32000;
    public static final int AUDIO_SAMPLERATE44 = 44100;
    public static final int AUDIO_SAMPLERATE48 = 48000;
    public static final int AUDIO_SAMPLERATE_UNDER = 12000;
    public static final int AUDIO_SAMPLERATE_OVER = 16500;
    public static final int AUDIO_SAMPLERATE_OVER2 = 17000;
    public static final int AUDIO_SAMPLERATE_OVER3 = 18000;

    /**
     * Each is four times the rate over 100, so 8000 gives 320, 16000 gives 640, 44100 gives 1764
     * and 48000 gives 1920, all under MAX_AUDIO_BUFSIZE of 2048.
     */
    public static final int AUDIO_BUFSIZE8 = 4 * AUDIO_SAMPLERATE8 / 100;
    public static final int AUDIO_BUFSIZE16 = 4 * AUDIO_SAMPLERATE16 / 100;
    public static final int AUDIO_BUFSIZE24 = 4 * AUDIO_SAMPLERATE24 / 100;
    public static final int AUDIO_BUFSIZE32 = 4 * AUDIO_SAMPLERATE32 / 100;
    public static final int AUDIO_BUFSIZE48 = 4 * AUDIO_SAMPLERATE48 / 100;
    public static final int AUDIO_BUFSIZE44 = 4 * AUDIO_SAMPLERATE44 / 100;
    public static final int MAX_AUDIO_BUFSIZE = 2048;

    public static final int AUDIO_BUFSIZEAAC = (1 << 12);//4096
    /**
     * Each frame size is the matching sample rate divided by 50: 8000 gives 160, 24000 gives 480,
     * 48000 gives 960, and 44100 gives the literal 882.
     */
    public static final int AUDIO_SAMPLESIZE8 = (1 << 7) * 5 / 4;//160
    public static final int AUDIO_SAMPLESIZE16 = (1 << 8) * 5 / 4;//320
    public static final int AUDIO_SAMPLESIZE24 = (1 << 8) * 15 / 8;//480
    public static final int AUDIO_SAMPLESIZE32 = (1 << 9) * 5 / 4;//640
    public static final int AUDIO_SAMPLESIZE48 = (1 << 11) * 15 / 32;//960
    public static final int AUDIO_SAMPLESIZE44 = 882;
    public static final int AUDIO_SAMPLESIZEAAC = (1 << 11);//2048

    public static final int IMAGE_FORMAT_RGB_565 = 4;
    public static final int IMAGE_FORMAT_ARGB_8888 = 6;
    public static final int IMAGE_FORMAT_JPEG = ImageFormat.JPEG;
    /**
     * 21 and 19 are the MediaCodec values for YUV420 semi-planar and planar; the other formats
     * take their ids from ImageFormat.
     */
    public static final int IMAGE_FORMAT_YUV420SP = 21;
    public static final int IMAGE_FORMAT_YV12 = ImageFormat.YV12;
    public static final int IMAGE_FORMAT_NV16 = ImageFormat.NV16;
    public static final int IMAGE_FORMAT_YUY2 = ImageFormat.YUY2;
    public static final int IMAGE_FORMAT_YUV420P = 19;
    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;

    public static final byte VIEW_MODE_NONE = 0x00;
    public static final byte VIEW_MODE_VIDEO = 0x01;
    public static final byte VIEW_MODE_WHITEBOARD = 0x02;
    public static final byte VIEW_MODE_WEBSHARE = 0x03;
    public static final byte VIEW_MODE_MEDIAPLAYER = 0x04;

    public static final byte CHAT_TYPE_RECV = 0x00;
    public static final byte CHAT_TYPE_SEND = 0x01;
    public static final byte CHAT_TYPE_RECV_M = 0x02;
    public static final byte CHAT_TYPE_SEND_M = 0x03;

    public static final byte FIX_CAMERA_NONE = 0x00;
    public static final byte FIX_CAMERA_VGA = 0x01;
    public static final byte FIX_CAMERA_HD = 0x02;

    public static final int OMX_QCOM_COLOR_FormatYVU420SemiPlanar = 0x7FA30C00;
    public static final int QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka = 0x7FA30C01;
    public static final int QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka = 0x7FA30C03;
    public static final int QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m = 0x7FA30C04;

    /**
     * Role names are kept as plain strings, so comparisons against them are exact and
     * case-sensitive.
     */
    public static final String RIGHT_CAPTAIN = "Captain";
    public static final String RIGHT_GENERAL = "General";
    public static final String RIGHT_OBSERVER = "Observer";
    public static final String RIGHT_SPEAKER = "Speaker";

    public static final double WHITEBOARD_WIDTH = 793.0; //800 - 7
    public static final double WHITEBOARD_HEIGHT = 606.0; //613 - 7
    public static final double DOCSERVERPAGE_WIDTH = 750.0;

    /**
     * The short parameter takes any byte codec constant without a cast. Each comparison widens
     * both sides to int, so 0x06 returns OPUS16.
     */
    public static String GetAudioCodecName(short codecType)
    {
        if(codecType == CODEC_TYPE_SPEEX_NB)
            return "SPEEX8";
        else if(codecType == CODEC_TYPE_SPEEX_WB)
            return "SPEEX16";
        else if(codecType == CODEC_TYPE_SPEEX_UWB)
            return "SPEEX32";
        else if(codecType == CODEC_TYPE_OPUS_NB)
            return "OPUS8";
        else if(codecType == CODEC_TYPE_OPUS_WB)
            return "OPUS16";
        else if(codecType == CODEC_TYPE_OPUS_UWB)
            return "OPUS24";
        else if(codecType == CODEC_TYPE_OPUS_FB)
            return "OPUS48";
        else if(codecType == CODEC_TYPE_AMR_WB)
            return "AMRWB";
        // H264 (0x00), the unused 0x01 and any value above 0x09 all end here.
        return "UNKNOWN";
    }
}
