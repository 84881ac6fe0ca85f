/*
 * Decodes H.264 ("video/avc") packets with Android MediaCodec, one packet per decodeVideoData
 * call. initVideoDecoder creates, configures and starts the codec for a Surface and frame size.
 * setVideoDecoder stops and releases a running codec and then calls it again. decodeVideoData
 * triggers that itself on first use or when the frame size changes, reusing the stored Surface.
 * With a Surface, frames are rendered there. Without one, they are copied out and converted by
 * Native routines into the caller's RGB array, picked by the colour format seen at the last
 * output-format change.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;

import java.nio.ByteBuffer;

//CODEC에 의한 비데오복호화기
public class HWVideoDecoder {
	private static final String TAG = "HWVideoDecoder";
	
	private MediaCodec 				m_Decoder = null;				//android SDK의 미디어Codec
	private MediaFormat 			m_Format = null;				//android SDK의 미디어서식
	private ByteBuffer[] 			m_btCodecInputBuffers = null;	//입력완충기
	private ByteBuffer[] 			m_btCodecOutputBuffers = null;	//출력완충기
	private String					m_strMimeType = "video/avc";
	
	private byte[]			m_btConvertData = null;
	private byte[]			m_btOutputData = null;
	private boolean 		m_bDecoderInit = false;					//실제동작(Decode)작업이 시작되였는가를 가리키는 조작변수
	private boolean			m_bDecoderInitFail = false;
	
	private Surface			m_Surface = null;						//화면현시창문
	private int				m_nPixelFormat = 0;							//복호화기 출력자료의 색갈형식(MediaCodec color-format 값, 알수 없으면 0)
	private short 			m_nWidth = 0;								// 외부로부터 들어온 Width/high를 복사한다.
	private short 			m_nHeight = 0;
	
	public HWVideoDecoder()
	{
	
	}
    
	public static void CreateHWDecoder()
	{
		if(Global.g_pHWVideDecoder != null)
			return;
		// Two slots are allocated but the loop fills only index 0.
		Global.g_pHWVideDecoder = new HWVideoDecoder[2];
		if(Global.g_pHWVideDecoder == null)
			return;
		
		for(int i = 0; i < 1; i++)
			Global.g_pHWVideDecoder[i]	= new HWVideoDecoder();
	}
	
	@SuppressLint("NewApi")
	public void closeVideoDecoder()																	//비디오복호화기에서 사용하고있는 MediaCodec와 MediaFormat를 회수하고  제거하는 조작을 진행한다.
	{
		VOALogger.debug(TAG, "closeVideoDecoder", "closeVideoDecoder()");
		try{
			if(m_Decoder != null){
				// stop/release are called only after a successful start; otherwise the reference
				// is just dropped.
				if(m_bDecoderInit == true){
					m_Decoder.stop();																//복호화기작업 중지
					m_Decoder.release();																//MediaCodec 해제
				}
				m_Decoder = null;																//객체제거
			}
		}catch(Exception e){
			VOALogger.error(TAG, "closeVideoDecoder", String.format("closeVideoEncoder() Exception(%s)", e.toString()));
		}
		
		m_bDecoderInit = false;
		
		m_btCodecInputBuffers = null;
		m_btCodecOutputBuffers = null;
		m_btOutputData = null;
		m_Format = null;
	}
	
	@SuppressLint("NewApi")
	public int decodeVideoData(byte[] btInData, int nSize, short Cx, short Cy,
			short nWidth, short nHeight, byte[] pRgbData){				// 이함수는 Android MediaCodec 복호화기를 리용한다
		int nRet = 0;
		
		// Once an init has failed, m_bDecoderInitFail is never cleared in this class, so no
		// further re-initialisation is tried here. A failed setVideoDecoder makes the call return
		// 0.
		if((!m_bDecoderInitFail)
		&& ((!m_bDecoderInit) 
		|| (m_nWidth != Cx || m_nHeight != Cy))){
			if(setVideoDecoder(m_Surface, Cx, Cy) == false)
				return 0;		
		}
				
		// The work arrays are allocated by initVideoDecoder, so nothing is decoded before it has
		// run. An empty packet also returns 0.
		if(nSize > 0 && m_btOutputData != null && m_btConvertData != null){
			try {
				// Waits up to 5,000,000 µs (5 s) for a free input slot; if none frees up, the
				// packet is dropped and 0 is returned.
				int inputBufferIndex = m_Decoder.dequeueInputBuffer(5000000);			//Get the index of the input buffer
				if(inputBufferIndex >= 0){
					ByteBuffer inputBuffer = null;
				
					// Before Lollipop, the slot comes from the array fetched after start(); later
					// versions ask for it by index.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
						inputBuffer = m_btCodecInputBuffers[inputBufferIndex];			//Get the Native buffer for input
					else
						inputBuffer = m_Decoder.getInputBuffer(inputBufferIndex);
						
					inputBuffer.clear();
					inputBuffer.put(btInData, 0, nSize);			//Mediacodec를 리용해 복호화를 진행한다
					// Queued with presentation time 0 and no flags.
					m_Decoder.queueInputBuffer(inputBufferIndex, 0, nSize, 0, 0);
					
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					// Output is polled with a zero timeout, so at most one frame is taken per
					// call, and a frame may only come out on a later call.
					int outputBufferIndex = m_Decoder.dequeueOutputBuffer(info, 0);
					if(outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER){
						VOALogger.error(TAG, "decodeVideoData", "no output from decoder available");
					}else if(outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED){
						VOALogger.error(TAG, "decodeVideoData", "decoder output buffers changed");
						m_btCodecOutputBuffers = m_Decoder.getOutputBuffers();
					}else if(outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED){
						VOALogger.error(TAG, "decodeVideoData", "decoder output format changed: " + m_Format);
						
						// Some vendor formats are mapped to the standard semi-planar value so they
						// take the NV12 path below. The tiled format keeps its value for its own
						// conversion. Unknown values become 0, which falls through to the planar
						// YUV420 conversion.
						m_Format = m_Decoder.getOutputFormat();
						m_nPixelFormat = m_Format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
						
						if(m_nPixelFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar){
							Log.e(TAG, "Color Format: COLOR_FormatYUV420Planar");
						}else if(m_nPixelFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar){
							Log.e(TAG, "Color Format: COLOR_FormatYUV420SemiPlanar");
						}else if(m_nPixelFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar){
							Log.e(TAG, "Color Format: COLOR_FormatYUV420PackedSemiPlanar");
						}else if(m_nPixelFormat == MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar){
							Log.e(TAG, "Color Format: COLOR_TI_FormatYUV420PackedSemiPlanar");
						}else if(m_nPixelFormat == Define.QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m){		// NV12 로 처리한다
							Log.e(TAG, "Color Format: QOMX_COLOR_FORMATYUV420PackedSemiPlanar32m");
							m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
						}else if(m_nPixelFormat == Define.OMX_QCOM_COLOR_FormatYVU420SemiPlanar){		// NV12 로 처리한다
							Log.e(TAG, "Color Format: OMX_QCOM_COLOR_FormatYVU420SemiPlanar");
							m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
						}else if(m_nPixelFormat == Define.QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka){		// Tile 형식, 변환이 필요하다
							Log.e(TAG, "Color Format: QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka");
						}else if(m_nPixelFormat == Define.QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka){		// NV12 로 처리한다
							Log.e(TAG, "Color Format: QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka");
							m_nPixelFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
						}else{
							m_nPixelFormat = 0;
						}
						
						// A format change yields 0 decoded bytes for this call.
						nRet = 0;
					}else if(outputBufferIndex < 0){
						VOALogger.error(TAG, "decodeVideoData", "unexpected result from deocder.dequeueOutputBuffer: " + outputBufferIndex);
					}else{
						// The return value is the decoded frame's byte count.
						nRet = info.size;
						if(m_Surface == null){														//현시창문이 없을때 출력자료를 RGB로 변환한다
							ByteBuffer outputBuffer;
							if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
								outputBuffer = m_btCodecOutputBuffers[outputBufferIndex];
							else
								outputBuffer = m_Decoder.getOutputBuffer(outputBufferIndex);
							
							// position/limit select exactly the valid region. m_btOutputData holds
							// width*height*3 bytes, e.g. 921600 for 640x480, against 460800 for a
							// 4:2:0 frame.
							if(info.offset > 0)
								outputBuffer.position(info.offset);
							outputBuffer.limit(info.offset + info.size);
							outputBuffer.get(m_btOutputData, 0, nRet);

							if(m_nPixelFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar){
								// Cx and Cy are passed as both the frame size and the stride.
								Native.NV12toRGB(m_btOutputData, Cx, Cy, Cx, Cy, pRgbData);
							}else if(m_nPixelFormat == Define.QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka){
								Native.NV12TtoYUV420(m_btOutputData, Cx, Cy, m_btConvertData);
								Native.YUV420toRGBNeon(m_btConvertData, Cx, Cy, Cx, Cy, pRgbData);	//비디오출력형식이 YUV라는 조건에서 RGB로 바꾸어 전시할 수 있도록 한다.
							}else{
								Native.YUV420toRGBNeon(m_btOutputData, Cx, Cy, Cx, Cy, pRgbData);	//비디오출력형식이 YUV라는 조건에서 RGB로 바꾸어 전시할 수 있도록 한다.
							}
							
							// The frame has been copied, so the buffer is returned without
							// rendering.
							outputBuffer.clear();
							m_Decoder.releaseOutputBuffer(outputBufferIndex, false);
						}else{
							// Passing true renders the frame to the configured Surface.
							m_Decoder.releaseOutputBuffer(outputBufferIndex, true);	//비데오복호화기의 현시창문에 전시해준다.
						}
					}
				}
			}catch(IllegalStateException e){
				// IllegalStateException gives -1, while other exceptions are logged and give 0, so
				// callers can tell the two apart.
				nRet = -1;
			}catch(Exception e){
				nRet = 0;
				VOALogger.error(TAG, "decodeVideoData", String.format("decodeVideoData() Exception(%s)", e.toString()));
			}
		}		
		return nRet;
	}
	
	@SuppressLint("NewApi") 
	public boolean initVideoDecoder(Surface surface, short width, short height){		//Video decoder(MediaCodec, Decoder) initialize
		m_Surface = surface;
		m_nWidth = width;
		m_nHeight =  height;
		// Below Jelly Bean no codec is created and false is returned.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			// Three bytes per pixel, enough for any 4:2:0 layout of this size.
			int nMaxAllocCount = width * height * 3;
			try{
				m_btOutputData = new byte[nMaxAllocCount];
				m_btConvertData = new byte[nMaxAllocCount];
				m_Format = MediaFormat.createVideoFormat(m_strMimeType, width, height);
				m_Decoder = MediaCodec.createDecoderByType(m_strMimeType);
				if(m_Decoder != null){
					// A null Surface makes the codec deliver frames in ByteBuffers, which
					// decodeVideoData then converts.
					m_Decoder.configure(m_Format, m_Surface, null, 0);				//복호화할 영상 자료의 서식을 구성함
					m_Decoder.start();
					
					// The buffer arrays are valid only after start(), so they are fetched here.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
						m_btCodecInputBuffers = m_Decoder.getInputBuffers();		//실제 복호화작업을 위한 Decoder Start()후의 입력완충기와 출력완충기를 접근한다
						m_btCodecOutputBuffers = m_Decoder.getOutputBuffers();
					}
					
					m_bDecoderInit = true;
				}
			}catch(Exception ex){
				VOALogger.error(TAG, "initVideoDecoder", String.format("initVideoDecoder() Exception(%s)", ex.toString()));
				// The fail flag stops decodeVideoData from calling setVideoDecoder again.
				m_bDecoderInitFail = true;
				m_bDecoderInit = false;
				return false;
			}
		
			return m_bDecoderInit;
		}
		
		m_bDecoderInit = false;
		return false;
	}
	
	@SuppressLint("NewApi")
	public boolean setVideoDecoder(Surface surface, short width, short height){					//MediaCodec를 중지시키고 재시작시킨다
		try{
			
      		// If stop or release throws, false is returned with all state unchanged, and no new
      		// codec is started.
      		if(m_Decoder != null && m_bDecoderInit == true){
      			m_Decoder.stop();																	//decoder를 중지시킨다
				m_Decoder.release();
      		}
      	}catch(Exception ex){
      		ex.printStackTrace();
      		return false;
      	}
      	
		// State is cleared before re-initialising, so a failed init leaves no stale buffers from
		// the old codec.
		m_bDecoderInit = false;
		
		m_btCodecInputBuffers = null;
		m_btCodecOutputBuffers = null;
		m_btConvertData = null;
		m_btOutputData = null;
		m_Format = null;
		
		return initVideoDecoder(surface, width, height);						//Decoder를 재시작한다
	}
}
