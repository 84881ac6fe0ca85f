/*
 * Plays a media file by decoding its video and audio tracks on two threads and handing the raw
 * frames to callbacks instead of rendering them. Start() builds a shared AudioTiming, then a
 * VideoMediaEngine whose constructor opens the file and configures a decoder, then an
 * AudioMediaEngine that opens the file again on its own thread. The audio thread publishes an
 * audio clock in AudioTiming, and the video thread compares each decoded frame's time against it
 * to wait or drop. Decoded video goes to PreviewCallback, fixed-size mono PCM chunks go to
 * PlaybackCallback, and state and position go to PlayStatusCallback. At end of stream a Handler
 * message either restarts playback or reports STOP.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.StartupParam;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Owns at most one video and one audio engine at a time; Stop() drops both references and Start()
 * creates fresh ones, so every restart re-opens the file.
 */
public class MediaCapture {
    private static final String TAG = "MediaCapture";

    /**
     * Playback states held by the engines and passed unchanged to onPlayStatus.
     */
    public static final int MEDIA_ENGINE_NEW = 0;
    public static final int MEDIA_ENGINE_PLAY = 1;
    public static final int MEDIA_ENGINE_PAUSE = 2;
    public static final int MEDIA_ENGINE_STOP = 3;
    public static final int MEDIA_ENGINE_PLAYPOS = 4;

    /**
     * Capacity in bytes of each audio work buffer; the arrays are allocated at one or two times
     * this size plus one byte.
     */
    public static final int MAX_AUDIO_BUFF = 32*1024;

    private VideoMediaEngine m_VideoPlayer = null;
    private AudioMediaEngine m_AudioPlayer = null;
    private AudioTiming m_AudioTiming = null;
    private String m_strSource = null;

    private PreviewCallback m_PreviewCallback = null;
    private PlaybackCallback m_PlaybackCallback = null;
    private PlayStatusCallback m_PlayStatusCallback = null;
    /**
     * Frame size reported to callers; stays 640x480 until the video track's format, and later the
     * decoder's output format, overwrite it.
     */
    private Point m_CaptureSize = new Point(640, 480);
    /**
     * Set by the video engine's constructor when a video track exists; while true the audio engine
     * neither reports status nor ends playback itself.
     */
    private boolean m_bHaveVideo = false;
    /**
     * Fixed at construction: at end of stream the engines post to m_hRestartMedia when true,
     * otherwise to m_hStopMedia.
     */
    private boolean m_bLoopPlay = false;
    /**
     * Gates the preview, playback and position callbacks; Start() sets it and Stop() clears it
     * before touching the threads, so no frame is delivered while they wind down.
     */
    private boolean m_bStartCapture = true;
    /**
     * Preview colour format returned by GetPreviewFormat; 0 until the decoder reports its output
     * format, and 0 again for a format not listed in the video engine's switch.
     */
    private int m_nColorFormat = 0x0;

    public interface PreviewCallback{
        /**
         * btData is a reused array of the video engine, so its contents change with the next
         * frame; nLen is the decoder's output size for that frame.
         */
        void onPreviewFrame(byte[] btData, int nLen, int nWidth, int nHeight, long dwTick);
    }
    public interface PlaybackCallback{
        /**
         * Receives m_nBUFSIZE bytes of 16-bit mono PCM at the encode rate; btData is the engine's
         * accumulation buffer and only its first nLen bytes belong to the chunk.
         */
        void onPlaybackFrame(byte[] btData, int nLen, long dwTick);
    }

    public interface PlayStatusCallback{
        /**
         * Positions are whole seconds, truncated from microseconds.
         */
        void onPlayPosition(int nCurrentPos, int nDuration);
        void onPlayStatus(int nStatus);
    }

    /**
     * Clock shared by both engines; the video thread reads it inside blocks synchronized on this
     * object.
     */
    private class AudioTiming {
        /**
         * Wall-clock milliseconds at which the AudioTrack started; 0 until then, and it is also
         * added to every video timestamp.
         */
        long startMs = 0;
        /**
         * Audio clock in microseconds: startMs times 1000 plus the time of the last sample fed to
         * the audio decoder.
         */
        long realUs = 0;
        /**
         * Volatile because the audio thread writes it and the video thread reads it.
         */
        volatile boolean audioEnded = false;
        /**
         * Set by the video engine when its decoder fails to configure; the audio thread checks it
         * after each loop pass and returns.
         */
        boolean v_config_error;
        public AudioTiming(){
            v_config_error = false;
        }
    }

    /**
     * Decodes the video track into byte arrays on its own thread. The file and decoder are set up
     * in the constructor, on the thread that calls Start(); run() starts the codec and loops
     * feeding samples and pacing output against AudioTiming.
     */
    private class VideoMediaEngine extends Thread {
        MediaExtractor m_VideoExtractor;
        MediaCodec m_VideoDecoder;
        ByteBuffer [] m_btVideoInputBuffers;
        ByteBuffer [] m_btVideoOutputBuffers;
        /**
         * Two fixed arrays of 3815424 bytes: decoded frames are copied into m_btInArray, and
         * m_btOutArray receives the converted copy for the tiled format.
         */
        byte[] m_btInArray = null;
        byte[] m_btOutArray = null;
        String m_strFilePath = null;
        int m_nVideoState;
        int m_nPixelFormat = 0;
        long m_dwCurrentTick = 0;
        long m_dwDurationUs = 0;
        long m_dwCurrentTimeUs = 0;
        /**
         * Timeout in microseconds for each dequeue call; shortened to 800 after a late frame is
         * dropped.
         */
        int m_nWaitTime = 5000;
        /**
         * A pending seek in seconds, applied by the decoding thread before its next sample read.
         */
        private boolean m_bSeekWanted= false;
        private int m_nSeekSec=0;

        public VideoMediaEngine(String strFileName){
            m_strFilePath = strFileName;
            m_btInArray = new byte[3815424];
            m_btOutArray = new byte[3815424];
            // prepareEngine writes m_AudioTiming on failure, so Start() creates that object before
            // this constructor runs.
            prepareEngine();
            m_nVideoState = MEDIA_ENGINE_NEW;
        }

        /**
         * The run loop sleeps in 5 ms steps while paused; the decoder keeps its state, so PLAY
         * resumes from the same point.
         */
        public void pauseEngine(){
            synchronized(this) {
                m_nVideoState = MEDIA_ENGINE_PAUSE;
                if (m_PlayStatusCallback != null) {
                    m_PlayStatusCallback.onPlayStatus(m_nVideoState);
                }
            }
        }

        /**
         * Reports status only on an actual change, so repeated calls while playing stay silent.
         */
        public void playEngine(){
            synchronized(this) {
                if (m_nVideoState != MEDIA_ENGINE_PLAY) {
                    m_nVideoState = MEDIA_ENGINE_PLAY;
                    if (m_PlayStatusCallback != null) {
                        m_PlayStatusCallback.onPlayStatus(m_nVideoState);
                    }
                }
            }
        }

        /**
         * Stopping only sets the state; run() sees it at the top of its loop, then stops and
         * releases the decoder and extractor itself.
         */
        public void stopEngine(){
            synchronized(this) {
                m_nVideoState = MEDIA_ENGINE_STOP;
                if (m_PlayStatusCallback != null){
                    m_PlayStatusCallback.onPlayStatus(m_nVideoState);
                }
            }
            // Once m_btOutArray is null the run loop no longer copies frames, so no preview
            // callback follows.
            m_btInArray = null;
            m_btOutArray = null;
        }

        /**
         * Only records the request: ignored before the extractor exists or while an earlier seek
         * is still pending, so the first of several rapid requests wins.
         */
        public void seekTo(int nSec){
            if (m_VideoExtractor != null) {
                if (!m_bSeekWanted){
                    m_nSeekSec = nSec;
                    m_bSeekWanted = true;
                }
            }
        }

        @SuppressLint("NewApi")
        private void prepareEngine(){
            String mime = null;
            // This extractor is separate from the audio engine's, so each thread reads the file
            // independently.
            m_VideoExtractor = new MediaExtractor();
            try{
                // A failure to open is only printed; construction continues with the track loop
                // below.
                m_VideoExtractor.setDataSource(m_strFilePath);
            }catch (IOException e){
                e.printStackTrace();
            }

            int nTrackCount = m_VideoExtractor.getTrackCount();
            for(int nIndex = 0; nIndex < nTrackCount; ++nIndex){
                MediaFormat mf = m_VideoExtractor.getTrackFormat(nIndex);
                mime = mf.getString(MediaFormat.KEY_MIME);
                // Duration is read from every track visited, so it ends as the video track's
                // duration, or the last track's when no video exists.
                m_dwDurationUs = mf.getLong(MediaFormat.KEY_DURATION);
                // Only the first video track is used; the loop breaks after it whether configuring
                // succeeds or not.
                if (mime.startsWith("video/")){
                    m_bHaveVideo = true;
                    try {
                        m_VideoExtractor.selectTrack(nIndex);
                        m_VideoDecoder = MediaCodec.createDecoderByType(mime);
                        // Configured without a Surface, so decoded frames land in ByteBuffers that
                        // run() copies out.
                        m_VideoDecoder.configure(mf, null, null, 0);
                        m_CaptureSize.x = mf.getInteger(MediaFormat.KEY_WIDTH);
                        m_CaptureSize.y = mf.getInteger(MediaFormat.KEY_HEIGHT);
                    }catch (Exception e){
                        Log.e(TAG, "Decoder configuration error!");
                        if (m_VideoDecoder != null) {
                            m_VideoDecoder.release();
                            m_VideoDecoder = null;
                        }
                        // The audio thread sees this flag and exits; m_VideoDecoder stays null, so
                        // run() returns at once.
                        m_AudioTiming.v_config_error = true;
                    }
                    break;
                }
            }
        }

        /**
         * Each pass of the decoding loop queues at most one input sample, then takes at most one
         * output buffer and either waits, drops or delivers it.
         */
        @SuppressLint("NewApi")
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Covers both a file without video and a decoder that failed to configure.
            if (m_VideoDecoder == null){
                Log.e(TAG, "VideoEngine: Can't find video info!");
                return ;
            }
            m_VideoDecoder.start();
            m_nVideoState = MEDIA_ENGINE_PLAY;
            if (m_PlayStatusCallback != null){

                m_PlayStatusCallback.onPlayStatus(m_nVideoState);
            }

            // Before API 21 MediaCodec exposes its buffers as arrays fetched once and refetched on
            // INFO_OUTPUT_BUFFERS_CHANGED; from 21 on each buffer is fetched by index.
            if (android.os.Build.VERSION.SDK_INT < 21) {
                m_btVideoInputBuffers = m_VideoDecoder.getInputBuffers();
                m_btVideoOutputBuffers = m_VideoDecoder.getOutputBuffers();
            }

            boolean nInputDone = false;
            // Wall-clock base for the video clock once audio has ended; -1 means not yet set.
            long dwClockBaseUs = -1;
            long dwClockBaseMs = 0;

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            while(!Thread.interrupted() && m_nVideoState != MEDIA_ENGINE_STOP) {
                if (m_nVideoState == MEDIA_ENGINE_PAUSE) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }else {
                    // After end of stream is queued no more input is sent, but output keeps
                    // draining until the end flag comes out.
                    if (!nInputDone) {
                        int inIndex = m_VideoDecoder.dequeueInputBuffer(m_nWaitTime);
                        if (inIndex >= 0) {
                            ByteBuffer inBuffer = null;
                            if (android.os.Build.VERSION.SDK_INT < 21)
                                inBuffer = m_btVideoInputBuffers[inIndex];
                            else
                                inBuffer = m_VideoDecoder.getInputBuffer(inIndex);
                            // Seeking between dequeuing and reading makes the next read come from
                            // the new position; SEEK_TO_CLOSEST_SYNC lands on a sync sample, from
                            // which decoding can resume.
                            if (m_bSeekWanted){
                                m_VideoExtractor.seekTo(m_nSeekSec*1000000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                                m_bSeekWanted = false;
                            }
                            int sampleSize = m_VideoExtractor.readSampleData(inBuffer, 0);
                            if (sampleSize < 0) {
                                Log.d(TAG, "VideoEngine: InputBuffer BUFFER_FLAG_END_OF_STREAM");
                                m_VideoDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                nInputDone = true;
                            } else {
                                m_dwCurrentTimeUs = m_VideoExtractor.getSampleTime();
                                if (m_PlayStatusCallback != null) {
                                    if (m_bStartCapture){
                                        // Example: sample time 7,850,000 us and duration
                                        // 120,500,000 us are reported as 7 and 120.
                                        m_PlayStatusCallback.onPlayPosition((int)(m_dwCurrentTimeUs/1000000), (int)(m_dwDurationUs/1000000));
                                    }
                                }
                                // The timestamp is read before advance(), so it belongs to the
                                // sample being queued.
                                m_VideoDecoder.queueInputBuffer(inIndex, 0, sampleSize, m_VideoExtractor.getSampleTime(), 0);
                                m_VideoExtractor.advance();
                            }
                        }
                    }

                    int outIndex = m_VideoDecoder.dequeueOutputBuffer(info,m_nWaitTime);

                    switch (outIndex) {
                        case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                            Log.d(TAG, "VideoEngine: INFO_OUTPUT_BUFFERS_CHANGED");
                            if (android.os.Build.VERSION.SDK_INT < 21) {
                                m_btVideoOutputBuffers = m_VideoDecoder.getOutputBuffers();
                            }
                            break;
                        case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                            MediaFormat outFormat = m_VideoDecoder.getOutputFormat();
                            if (outFormat != null) {
                                Log.e(TAG, "VideoEngine: New Format: " + outFormat);
                                // Both fields take the raw value first; the switch below may
                                // rewrite them for non-standard formats.
                                m_nPixelFormat = m_nColorFormat = outFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                m_CaptureSize.x = outFormat.getInteger(MediaFormat.KEY_WIDTH);
                                m_CaptureSize.y = outFormat.getInteger(MediaFormat.KEY_HEIGHT);
                                switch (m_nColorFormat) {
                                    // Standard formats pass through unchanged.
                                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                                        Log.e(TAG, "Color Format: COLOR_FormatYUV420Planar");
                                        break;
                                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                                        Log.e(TAG, "Color Format: COLOR_FormatYUV420SemiPlanar");
                                        break;
                                    case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                                        Log.e(TAG, "Color Format: COLOR_FormatYUV420PackedSemiPlanar");
                                        break;
                                    case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
                                        Log.e(TAG, "Color Format: COLOR_TI_FormatYUV420PackedSemiPlanar");
                                        break;
                                    // These three formats are reported to callers as semi-planar
                                    // and handled as semi-planar here too.
                                    case Define.OMX_QCOM_COLOR_FormatYVU420SemiPlanar:
                                        m_nColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                                        m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                                        Log.e(TAG, "Color Format: OMX_QCOM_COLOR_FormatYVU420SemiPlanar");
                                        break;
                                    case Define.QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka:
                                        m_nColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                                        m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                                        Log.e(TAG, "Color Format: QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka");
                                        break;
                                    case Define.QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m:
                                        m_nColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                                        m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                                        Log.e(TAG, "Color Format: QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m");
                                        break;
                                    // The tiled format is reported as planar, but m_nPixelFormat
                                    // keeps the tiled value, so each frame is converted by
                                    // Native.NV12TtoYUV420 before delivery.
                                    case Define.QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka:
                                        m_nColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                                        Log.e(TAG, "Color Format: QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka");
                                        break;
                                    default:
                                        // Unknown formats make GetPreviewFormat return 0 while
                                        // m_nPixelFormat keeps the decoder's value.
                                        m_nColorFormat = 0x0;
                                        break;
                                }
                            }
                            break;
                        case MediaCodec.INFO_TRY_AGAIN_LATER:   //-1
                            // No output was ready, so the normal timeout is restored.
                            m_nWaitTime = 5000;
                            break;
                        default:
                            boolean bRelease = false;
                            ByteBuffer outBuffer = null;
                            if (android.os.Build.VERSION.SDK_INT < 21)
                                outBuffer = m_btVideoOutputBuffers[outIndex];
                            else
                                outBuffer = m_VideoDecoder.getOutputBuffer(outIndex);
                            // Both clocks are offset by startMs, so they compare as microseconds
                            // counted from the moment the AudioTrack started.
                            long synctime = info.presentationTimeUs + (m_AudioTiming.startMs * 1000);
                            int thd = 0;
                            synchronized (m_AudioTiming) {
                                long realUs = m_AudioTiming.realUs;
                                // Once audio has ended or is absent, the clock runs on wall time.
                                if (m_AudioTiming.audioEnded) {
                                    // The base is taken once, from the later of the last audio
                                    // time and this frame's time. Example: audio ended at
                                    // 9,800,000 us and this frame is at 9,900,000 us, so the base
                                    // is 9,900,000, and 40 ms of wall time later realUs is
                                    // 9,940,000.
                                    if (dwClockBaseUs < 0) {
                                        dwClockBaseUs = Math.max(realUs, synctime);
                                        dwClockBaseMs = System.currentTimeMillis();
                                    }
                                    realUs = dwClockBaseUs + (System.currentTimeMillis() - dwClockBaseMs) * 1000;
                                }
                                // thd is how far the frame leads the clock in microseconds;
                                // example: a frame at 5,060,000 against a clock at 5,000,000 gives
                                // 60,000, so the thread sleeps 60 ms before delivering.
                                thd = (int) (synctime - realUs);
                            }
                            // Frames more than 15 ms ahead of the audio wait, frames more than 15 ms behind are dropped
                            if (thd > 15000) {
                                try {
                                    long sleep_ms = (long) (thd / 1000.0);
                                    // Waits are capped at 2 s, so a frame far ahead is delivered
                                    // after 2 s without further waiting.
                                    if (sleep_ms > 2000) {
                                        sleep_ms = 2000;
                                    }
                                    Thread.sleep(sleep_ms);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                m_nWaitTime = 5000;
                            } else if (thd < -15000) {
                                // A late frame is released unrendered; continue skips the
                                // end-of-stream check for this pass, and the 800 us timeout lets
                                // the following frames be pulled quickly.
                                m_VideoDecoder.releaseOutputBuffer(outIndex, false);
                                m_nWaitTime = 800;
                                continue;
                            } else {
                                try {
                                    // Frames within 15 ms either side still pause 5 ms before
                                    // delivery.
                                    Thread.sleep(5);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                m_nWaitTime = 5000;
                            }
                            try {
                                // Position and limit restrict the buffer to this frame's bytes
                                // before the copy.
                                if (info.offset > 0) {
                                    outBuffer.position(info.offset);
                                }
                                outBuffer.limit(info.offset + info.size);

                                if (m_btOutArray != null) {
                                    // Frames of 3815424 bytes or more are not copied, and no
                                    // preview callback fires for them; their buffer is released below.
                                    if (info.size < 3815424) {
                                        bRelease = true;
                                        // The copy happens before release because a released
                                        // output buffer may be reused by the codec; bRelease then
                                        // records that a copy exists.
                                        outBuffer.get(m_btInArray, 0, info.size);
                                        outBuffer.clear();
                                        m_VideoDecoder.releaseOutputBuffer(outIndex, false);
                                    }
                                }
                                // Each output buffer is released once: above when copied, here
                                // when not.
                                if (!bRelease) {
                                    m_VideoDecoder.releaseOutputBuffer(outIndex, false);
                                }

                                if (bRelease && m_PreviewCallback != null) {
                                    if (m_bStartCapture) {
                                        // The tick is taken at delivery time, not from the frame's
                                        // presentation time.
                                        m_dwCurrentTick = Global.GetTickCount();
                                        if (m_nPixelFormat == Define.QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka) {
                                            Native.NV12TtoYUV420(m_btInArray, (short) m_CaptureSize.x, (short) m_CaptureSize.y, m_btOutArray);
                                            m_PreviewCallback.onPreviewFrame(m_btOutArray, info.size, m_CaptureSize.x, m_CaptureSize.y, m_dwCurrentTick);
                                        } else {
                                            m_PreviewCallback.onPreviewFrame(m_btInArray, info.size, m_CaptureSize.x, m_CaptureSize.y, m_dwCurrentTick);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }

                    // Checked after every output except a dropped frame; the handler runs after 1
                    // s on its Looper thread, and break leaves the loop so the codec is stopped
                    // and released below.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "VideoEngine: OutputBuffer BUFFER_FLAG_END_OF_STREAM");
                        if (m_bLoopPlay) {
                            m_hRestartMedia.sendEmptyMessageDelayed(0, 1000);
                        }else {
                            m_hStopMedia.sendEmptyMessageDelayed(0, 1000);
                        }
                        break;
                    }
                }
            }
            // Reached on stop, interrupt or end of stream; the decoder was started in run(), so it
            // is stopped before release.
            m_VideoDecoder.stop();
            m_VideoDecoder.release();
            m_VideoExtractor.release();
        }
    }

    /**
     * Decodes the audio track on its own thread, converts it to 16-bit mono at the encode rate,
     * and hands it to PlaybackCallback in fixed chunks; it also drives the shared audio clock.
     */
    private class AudioMediaEngine extends Thread {
        MediaExtractor m_AudioExtractor;
        MediaCodec m_AudioDecoder;
        MediaFormat m_AudioFormat;
        AudioTrack m_AudioTrack;

        ByteBuffer [] m_btAudioInputBuffers;
        ByteBuffer [] m_btAudioOutputBuffers;
        String m_strFilePath;
        int m_AudioState;

        /**
         * m_nMediaSAMPLERATE is the decoder's output rate and m_nEncodeSAMPLERATE the rate chosen
         * from Global.g_nAudioCodec; resampling runs only when they differ.
         */
        int m_nMediaSAMPLERATE = 16000;
        int m_nEncodeSAMPLERATE = 16000;
        /**
         * Chunk size in bytes, equal to 20 ms of 16-bit mono at the encode rate, e.g. 16000 × 0.02
         * × 2 = 640.
         */
        int m_nBUFSIZE = 640;
        /**
         * Channel count from the decoder's output format; only a value of 2 triggers the downmix.
         */
        int m_nChannel = 2;

        byte[] m_btMonoByteBuffer = null;
        /**
         * Accumulation buffer for outgoing chunks and the scratch copy used to shift leftover
         * bytes to its front.
         */
        byte[] m_btPrcsBuffer=null;
        byte[] m_btPrcsBufferTemp=null;
        int m_nBufferLen=0;
        long m_dwCurrentTick = 0;

        /**
         * Resample input accumulator, its scratch copy, and the output array for
         * Native.resampleAudio.
         */
        byte[] m_btResampleBuffer = null;
        byte[] m_btResampleBufferTemp = null;
        byte[] m_btResampleByteBuffer=null;
        int m_nResampleOutSize = 0;
        /**
         * m_nResampleUnit is 100 ms of 16-bit mono at the media rate and m_nResampleOutSize the
         * byte count it becomes at the encode rate; both are set on INFO_OUTPUT_FORMAT_CHANGED.
         */
        int m_nResampleUnit = 0;
        int m_nResampleLen = 0;
        int m_nRemainLen=0;
        int m_nVolume=50;
        /**
         * Linear gain equal to volume/100: 50 gives 0.5, and 100 leaves samples untouched.
         */
        float m_fGain = 1.0f;
        private boolean m_bSeekWanted= false;
        private int m_nSeekSec=0;
        int m_nAudioTrackNum=0;

        public AudioMediaEngine(String filePath){
            m_strFilePath = filePath;
            m_AudioState = MEDIA_ENGINE_NEW;
            // Each codec id maps to one encode rate and its 20 ms chunk size; any other value
            // falls back to 16000 and 640.
            switch (Global.g_nAudioCodec){
                case 4:
                    m_nEncodeSAMPLERATE = 32000;
                    m_nBUFSIZE = 1280;
                    break;
                case 7:
                    m_nEncodeSAMPLERATE = 24000;
                    m_nBUFSIZE = 960;
                    break;
                case 2:
                    m_nEncodeSAMPLERATE = 8000;
                    m_nBUFSIZE = 320;
                    break;
                case 5:
                    m_nEncodeSAMPLERATE = 8000;
                    m_nBUFSIZE = 320;
                    break;
                case 8:
                    m_nEncodeSAMPLERATE = 48000;
                    m_nBUFSIZE = 1920;
                    break;
                default:
                    m_nEncodeSAMPLERATE = 16000;
                    m_nBUFSIZE = 640;
                    break;
            }

            m_nVolume = Global.g_nOutputVolume;
            m_fGain = m_nVolume/100.0f;
        }

        public int getVolume(){
            return m_nVolume;
        }
        /**
         * Same rules as the video engine's seekTo: a request is dropped while one is pending or
         * before run() has created the extractor.
         */
        public void seekTo(int nSec){
            if (m_AudioExtractor != null) {
                if (!m_bSeekWanted){
                    m_nSeekSec = nSec;
                    m_bSeekWanted = true;
                }
            }
        }

        /**
         * Takes effect on the next decoded buffer; no range is enforced, so values above 100
         * amplify, with clamping only in the stereo path.
         */
        public void setVolume(int nVolume){
            m_nVolume = nVolume;
            m_fGain = m_nVolume/100.0f;
        }
        /**
         * The state is written under the lock the run loop reads it with; status is reported only
         * when there is no video, since the video engine's stopEngine reports it otherwise.
         */
        public void stopEngine(){
            synchronized(this) {
                m_AudioState = MEDIA_ENGINE_STOP;
                if (m_PlayStatusCallback != null && !m_bHaveVideo){
                    m_PlayStatusCallback.onPlayStatus(m_AudioState);
                }
            }
        }

        @SuppressLint("NewApi")
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);

            String mime = null;
            // The extractor is created on this thread, so seekTo calls are ignored until run()
            // reaches this point.
            m_AudioExtractor = new MediaExtractor();
            try{
                m_AudioExtractor.setDataSource(m_strFilePath);
            }catch (IOException e){
                e.printStackTrace();
            }

            int nTrackCount = m_AudioExtractor.getTrackCount();
            for(int nIndex = 0; nIndex < nTrackCount; ++nIndex){
                MediaFormat mf = m_AudioExtractor.getTrackFormat(nIndex);
                mime = mf.getString(MediaFormat.KEY_MIME);
                // The first audio track whose decoder configures is kept; a failure moves on to
                // the next audio track.
                if (mime.startsWith("audio/")){
                    try {
                        m_nAudioTrackNum = nIndex;
                        m_AudioFormat = mf;
                        m_AudioDecoder = MediaCodec.createDecoderByType(mime);
                        Log.d(TAG, "AudioEngine: Created audio decoder, mime=" + mime);
                        m_AudioDecoder.configure(mf, null, null, 0);
                        break;
                    }catch (Exception e){
                        e.printStackTrace();
                        if (m_AudioDecoder != null) {
                            m_AudioDecoder.release();
                            m_AudioDecoder = null;
                        }
                    }
                }
            }
            // Without audio the video engine falls back to wall time through audioEnded, and this
            // thread ends.
            if (m_AudioDecoder == null){
                Log.e(TAG, "AudioEngine: Can't find audio info!");
                m_AudioTiming.audioEnded = true;
                return ;
            }

            try {
                m_btPrcsBuffer = new byte[MAX_AUDIO_BUFF + 1];
                m_btPrcsBufferTemp = new byte[MAX_AUDIO_BUFF*2+1];

                m_btResampleBuffer = new byte[MAX_AUDIO_BUFF + 1];
                m_btResampleBufferTemp = new byte[MAX_AUDIO_BUFF*2+1];
                m_btResampleByteBuffer = new byte[MAX_AUDIO_BUFF+1];

                m_btMonoByteBuffer = new byte[MAX_AUDIO_BUFF+1];
            }catch (Exception e){
                e.printStackTrace();
            }

            // The track is selected after the decoder starts; nothing is read from the extractor
            // before this point.
            m_AudioDecoder.start();
            m_AudioExtractor.selectTrack(m_nAudioTrackNum);
            if (android.os.Build.VERSION.SDK_INT < 21) {
                m_btAudioInputBuffers = m_AudioDecoder.getInputBuffers();
                m_btAudioOutputBuffers = m_AudioDecoder.getOutputBuffers();
            }

            // The AudioTrack is created at the track's rate, then switched to the encode rate by
            // setPlaybackRate once the decoder's output format is known.
            int Samplerate = m_AudioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            // The track buffer is the platform minimum for mono 16-bit at that rate.
            int MaxSize=AudioTrack.getMinBufferSize(Samplerate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, Samplerate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    MaxSize,
                    AudioTrack.MODE_STREAM);
            Log.i(TAG, "AudioEngine: Create AudioTrack, sample rate =" + Samplerate + "; size = " + MaxSize);
            // startMs is set just before play(), so both engines' timestamps count from this
            // moment.
            m_AudioTiming.startMs = System.currentTimeMillis();
            m_AudioTrack.play();
            m_AudioState = MEDIA_ENGINE_PLAY;
            if (m_PlayStatusCallback != null && !m_bHaveVideo) {
                m_PlayStatusCallback.onPlayStatus(m_AudioState);
            }

            while(!Thread.interrupted()) {
                // The state is read under the same lock stopEngine writes it with.
                synchronized(this){
                    if (m_AudioState == MEDIA_ENGINE_STOP){
                        break;
                    }else if (m_AudioState == MEDIA_ENGINE_PAUSE){
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                }

                // Short timeouts, 1 ms for input and 10 ms for output, keep each pass brief so
                // state changes are seen quickly.
                int inIndex = m_AudioDecoder.dequeueInputBuffer(1000);
                if (inIndex >= 0) {
                    ByteBuffer buffer = null;
                    if (android.os.Build.VERSION.SDK_INT < 21)
                        buffer = m_btAudioInputBuffers[inIndex];
                    else
                        buffer = m_AudioDecoder.getInputBuffer(inIndex);

                    if (m_bSeekWanted){
                        m_AudioExtractor.seekTo(m_nSeekSec*1000000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        m_bSeekWanted = false;
                    }

                    int sampleSize = m_AudioExtractor.readSampleData(buffer, 0);
                    long dStartMs = 0;
                    // At end of input an empty buffer carrying the end-of-stream flag is queued,
                    // and audioEnded is raised for the video clock.
                    if (sampleSize < 0) {
                        inputDone = true;
                        sampleSize = 0;
                        m_AudioTiming.audioEnded = true;
                    } else {
                        dStartMs = m_AudioExtractor.getSampleTime();
                        // Example: startMs of 1,000 ms and a sample time of 250,000 us give realUs
                        // 1,250,000; it is updated as input is queued, not as output plays.
                        m_AudioTiming.realUs = 1000L* m_AudioTiming.startMs + dStartMs;
                    }
                    m_AudioDecoder.queueInputBuffer(inIndex, 0, sampleSize, dStartMs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // advance() is skipped after end of stream since there is no next sample.
                    if (!inputDone) {
                        m_AudioExtractor.advance();
                    }
                }
                int outIndex = m_AudioDecoder.dequeueOutputBuffer(info, 10000);

                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        if (android.os.Build.VERSION.SDK_INT < 21) {
                            m_btAudioOutputBuffers = m_AudioDecoder.getOutputBuffers();
                        }
                        Log.i(TAG, "AudioEngine: Output buffer changed, get output buffer");
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        MediaFormat format = m_AudioDecoder.getOutputFormat();
                        m_nMediaSAMPLERATE = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                        // Example: 44100 Hz gives a unit of 4410 × 2 = 8820 bytes, which at a
                        // 16000 Hz encode rate becomes 8820 × 16000 / 44100 = 3200 bytes.
                        m_nResampleUnit = ((m_nMediaSAMPLERATE/10)*2);
                        m_nResampleOutSize = (m_nResampleUnit*m_nEncodeSAMPLERATE)/m_nMediaSAMPLERATE;

                        m_nChannel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                        m_AudioTrack.setPlaybackRate(m_nEncodeSAMPLERATE);
                        Log.e(TAG, "AudioEngine: New Format: " + format);
                        break;
                    default:
                        break;
                }

                if (outIndex >= 0) {
                    ByteBuffer outBuffer = null;
                    if (android.os.Build.VERSION.SDK_INT < 21)
                        outBuffer = m_btAudioOutputBuffers[outIndex];
                    else
                        outBuffer = m_AudioDecoder.getOutputBuffer(outIndex);

                    try{
                        byte[] btPrcsBuffer;
                        // A fresh array per output holds the decoded bytes; outBuffer is cleared
                        // afterwards and released below.
                        btPrcsBuffer = new byte[info.size];
                        outBuffer.get(btPrcsBuffer);
                        outBuffer.clear();
                        if (btPrcsBuffer.length > 0) {
                            int nLen = btPrcsBuffer.length;
                            if (m_nChannel == 2) {
                                // Downmix to mono by keeping the larger sample of each stereo pair
                                int nUnit = nLen/2;
                                // nUnit counts 16-bit samples and each stereo pair yields one mono
                                // sample, so 4096 input bytes give 2048 samples, 1024 mono
                                // samples, and an nLen of 2048.
                                short[] Sample = new short[nUnit / 2];
                                short[] Buffer = new short[nUnit];
                                ByteBuffer.wrap(btPrcsBuffer)
                                        .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                                        .get(Buffer);

                                for (int i = 0, nBufferIdx=0; i < nLen / 4; i++, nBufferIdx+=2) {
                                    int s1 = Buffer[nBufferIdx];
                                    int s2 = Buffer[nBufferIdx+1];
                                    // Gain is applied only in this two-channel path, with each
                                    // sample clamped to the 16-bit range before the pair is
                                    // compared.
                                    if (m_fGain != 1.0f){
                                        s1 = (int)(s1*m_fGain);
                                        if (s1 < -32768){
                                            s1 = -32768;
                                        }else if (s1 >32767){
                                            s1 = 32767;
                                        }

                                        s2 = (int)(s2*m_fGain);
                                        if (s2 < -32768){
                                            s2 = -32768;
                                        }else if (s2 >32767){
                                            s2 = 32767;
                                        }
                                    }
                                    if (s1 < s2) {
                                        s1 = s2;
                                    }
                                    Sample[i] = (short) (s1);
                                }
                                // The mono bytes go into the reused m_btMonoByteBuffer, and nLen
                                // is halved to match.
                                btPrcsBuffer = m_btMonoByteBuffer;
                                ByteBuffer.wrap(btPrcsBuffer)
                                        .order(ByteOrder.LITTLE_ENDIAN
                                        ).asShortBuffer().put(Sample);
                                nLen = nUnit;
                            }


                            if (m_nMediaSAMPLERATE != m_nEncodeSAMPLERATE){
                                if (btPrcsBuffer != null && nLen > 0 && m_btResampleBuffer != null && m_btResampleBufferTemp != null){
                                    // Decoded bytes pile up until at least one full resample unit
                                    // is buffered; all whole units buffered are resampled per
                                    // decoded buffer and the rest is shifted to the front.
                                    System.arraycopy(btPrcsBuffer, 0, m_btResampleBuffer, m_nResampleLen, nLen);
                                    m_nResampleLen += nLen;
                                    int nWholeLen = (m_nResampleLen / m_nResampleUnit) * m_nResampleUnit;

                                    if ((m_nResampleLen / m_nResampleUnit) > 0) {
                                        nLen = Native.resampleAudio(m_btResampleBuffer, nWholeLen, m_nMediaSAMPLERATE, m_btResampleByteBuffer, m_btResampleByteBuffer.length, m_nEncodeSAMPLERATE);
                                        // The result is kept only when its length equals whole
                                        // units times m_nResampleOutSize; otherwise this buffer's
                                        // audio is dropped, though the leftover bytes are still
                                        // carried over.
                                        if (nLen == (nWholeLen / m_nResampleUnit) * m_nResampleOutSize) {
                                            btPrcsBuffer = m_btResampleByteBuffer;
                                        }else{
                                            btPrcsBuffer = null;
                                        }
                                        m_nRemainLen = m_nResampleLen-nWholeLen;
                                        System.arraycopy(m_btResampleBuffer, nWholeLen, m_btResampleBufferTemp, 0, m_nRemainLen);
                                        System.arraycopy(m_btResampleBufferTemp, 0, m_btResampleBuffer, 0, m_nRemainLen);
                                        m_nResampleLen=m_nRemainLen;
                                    }else{
                                        btPrcsBuffer = null;
                                    }
                                }
                            }

                            // Chunks of m_nBUFSIZE bytes are cut from the front of m_btPrcsBuffer
                            // and the remainder is carried to the next decoded buffer; example:
                            // 700 buffered bytes with 640-byte chunks emit one chunk and keep 60.
                            if (btPrcsBuffer != null && nLen > 0 && m_btPrcsBuffer != null && m_btPrcsBufferTemp != null) {
                                System.arraycopy(btPrcsBuffer, 0, m_btPrcsBuffer, m_nBufferLen, nLen);
                                m_nBufferLen += nLen;

                                while((m_nBufferLen/m_nBUFSIZE) > 0){
                                    if (m_PlaybackCallback != null && m_bStartCapture) {
                                        m_dwCurrentTick = Global.GetTickCount();
                                        // The callback gets the start of m_btPrcsBuffer, and those
                                        // bytes are shifted right after it returns, so a callback
                                        // must copy what it keeps.
                                        m_PlaybackCallback.onPlaybackFrame(m_btPrcsBuffer, m_nBUFSIZE, m_dwCurrentTick);
                                    }
                                    m_nRemainLen = m_nBufferLen-m_nBUFSIZE;
                                    System.arraycopy(m_btPrcsBuffer, m_nBUFSIZE, m_btPrcsBufferTemp, 0, m_nRemainLen);
                                    System.arraycopy(m_btPrcsBufferTemp, 0, m_btPrcsBuffer, 0, m_nRemainLen);
                                    m_nBufferLen=m_nRemainLen;
                                }
                                // The buffer is zeroed before write(), so the AudioTrack receives
                                // silence of the same length, and the blocking stream-mode write
                                // paces this loop by the track's playback rate.
                                Arrays.fill(btPrcsBuffer, (byte) 0);
                                m_AudioTrack.write(btPrcsBuffer, 0, nLen);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Released only after its bytes were copied into btPrcsBuffer.
                    m_AudioDecoder.releaseOutputBuffer(outIndex, false);
                    // With video present, the video engine ends playback, so this thread only
                    // marks input done and keeps looping.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        inputDone = true;
                        if (!m_bHaveVideo) {
                            if (m_bLoopPlay) {
                                m_hRestartMedia.sendEmptyMessageDelayed(0, 1000);
                            } else {
                                m_hStopMedia.sendEmptyMessageDelayed(0, 1000);
                            }
                            break;
                        }
                    }
                }
                // Checked on every pass; when the video configuration failed, the flag is cleared
                // and the thread returns from here.
                synchronized (m_AudioTiming) {
                    if (m_AudioTiming.v_config_error) {
                        m_AudioTiming.v_config_error = false;
                        Log.e(TAG, "AudioEngine stopped because the video engine configuration failed!");
                        return;
                    }
                }
            }

            // Reached on stop, interrupt or end of stream without video; the work buffers are
            // dropped after the codec, track and extractor are released.
            m_AudioDecoder.stop();
            m_AudioTrack.stop();
            m_AudioTrack.release();
            m_AudioDecoder.release();
            m_AudioExtractor.release();

            m_btPrcsBuffer = null;
            m_btPrcsBufferTemp = null;
            m_btResampleBuffer = null;
            m_btResampleBufferTemp = null;
            m_btResampleByteBuffer=null;
            m_btMonoByteBuffer = null;
        }
    }

    /**
     * Engines are created only by Start(); loop mode stays fixed for the object's lifetime.
     */
    public MediaCapture(boolean bLoopPlay) {
        m_VideoPlayer = null;
        m_AudioPlayer = null;
        m_bLoopPlay = bLoopPlay;
    }

    /**
     * Behaves as Stop(), with a debug log when debug mode is on.
     */
    public void Close(){
        if (StartupParam.m_bDebugMode) {
            VOALogger.info("MediaCapture", "Close", "Close() called");
        }
        Stop();
    }

    public Point GetCaptureSize(){
        // Returns the field itself rather than a copy, so later reads reflect the video engine's
        // format updates.
        return m_CaptureSize;
    }

    public int GetPreviewFormat(){
        return m_nColorFormat;
    }

    /**
     * Returns 0 when no audio engine exists, which is also a valid volume.
     */
    public int GetVolume(){
        if (m_AudioPlayer != null) {
            return m_AudioPlayer.getVolume();
        }else{
            return 0;
        }
    }

    public void SetVolume(int nVolume){
        if (m_AudioPlayer != null) {
            m_AudioPlayer.setVolume(nVolume);
        }
    }

    /**
     * Both engines seek to the same second independently, each on its own thread at its next input
     * buffer.
     */
    public void SeekTo(int nSec){
        if (m_AudioPlayer != null) {
            m_AudioPlayer.seekTo(nSec);
        }
        if (m_VideoPlayer != null) {
            m_VideoPlayer.seekTo(nSec);
        }
    }

    /**
     * Acts on the engines only when both exist; m_bStartCapture is cleared and the restart message
     * removed in every case.
     */
    public void Stop() {
        m_bStartCapture = false;
        if (m_VideoPlayer != null && m_AudioPlayer != null) {
            // Setting the state before interrupting lets each loop exit through its state check;
            // each thread then gets up to 500 ms before its reference is dropped, with no join().
            m_VideoPlayer.stopEngine();
            m_AudioPlayer.stopEngine();

            if (m_VideoPlayer.isAlive()){
                m_VideoPlayer.interrupt();
                try{
                    Thread.sleep(500);
                }catch (InterruptedException e){
                }
            }
            m_VideoPlayer = null;

            if (m_AudioPlayer.isAlive()){
                m_AudioPlayer.interrupt();
                try{
                    Thread.sleep(500);
                }catch (InterruptedException e){
                    m_AudioPlayer.interrupt();
                }
            }
            m_AudioPlayer = null;
        }
        // Only restart messages are removed, so a queued stop message can still fire after Stop().
        m_hRestartMedia.removeMessages(0);
    }

    public void setPlaybackCallback(PlaybackCallback playbackCallback) {
        this.m_PlaybackCallback = playbackCallback;
    }
    public void setPreviewCallback(PreviewCallback previewCallback) {
        this.m_PreviewCallback = previewCallback;
    }
    public void setPlayStatusCallback(PlayStatusCallback playCallback) { this.m_PlayStatusCallback = playCallback; }

    /**
     * Each call re-opens the file and overwrites the engine references without stopping running
     * threads, so Stop() comes first, as m_hRestartMedia does.
     */
    public void Start(String strFileName) {
        m_bStartCapture = true;
        m_strSource = strFileName;
        // The video engine reports configuration errors through the timing object while it is being constructed
        m_AudioTiming = new AudioTiming();
        // The video engine is built first and synchronously, so m_bHaveVideo and m_CaptureSize are
        // set before either thread starts.
        m_VideoPlayer = new VideoMediaEngine(m_strSource);
        m_AudioPlayer = new AudioMediaEngine(m_strSource);
        m_VideoPlayer.start();
        m_AudioPlayer.start();
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that creates MediaCapture, so messages
     * posted from the engine threads run there; on end of stream in loop mode it rebuilds both
     * engines from the same source.
     */
    public Handler m_hRestartMedia = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Stop();
            Start(m_strSource);
            return true;
        }
    });

    /**
     * With a status callback, STOP is only reported and Stop() is not called; without one, the
     * engines are stopped here.
     */
    public Handler m_hStopMedia = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (m_PlayStatusCallback != null){
                m_PlayStatusCallback.onPlayStatus(MEDIA_ENGINE_STOP);
            }else{
                Stop();
            }
            return true;
        }
    });
}
