/*
 * Wraps an Android MediaCodec H.264 ("video/avc") encoder that turns raw frames into encoded
 * frames one call at a time. The constructor picks the first listed encoder for video/avc and sets
 * m_bIsAvailable when it offers plain planar or semi-planar YUV 4:2:0 input. initVideoEncoder must
 * then size, configure and start the codec, and closeVideoEncoder stops it. Each encodeVideoData
 * call converts the input to the codec layout, queues it and polls for one output. Stored codec
 * config bytes are put in front of later key frames.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;

import java.nio.ByteBuffer;

public class HWVideoEncoder {
	private MediaCodecInfo m_CodecInfo = null;
	private MediaCodec m_Encoder = null;
	private MediaFormat m_Format = null;
	/**
	 * Buffer arrays fetched after start; used only below API 21, where buffers are looked up by
	 * index instead of through getInputBuffer/getOutputBuffer.
	 */
	private ByteBuffer[] m_btCodecInputBuffers = null;
	private ByteBuffer[] m_btCodecOutputBuffers = null;

	/**
	 * Staging area for converted frames before they are copied into the codec input buffer; while
	 * it is null, encodeVideoData returns -1.
	 */
	private byte[] m_btOutputData = null;
	/**
	 * Codec config bytes taken from the encoder's config output and copied in front of each later
	 * key frame.
	 */
	private byte[] m_btHeaderData = null;

	/**
	 * Capture size is the size of incoming frames; encoder size is what the codec is configured
	 * with and what the Native converters scale to.
	 */
	private short m_nCapWidth = 0;
	private short m_nCapHeight = 0;
	private short m_nEncWidth = 0;
	private short m_nEncHeight = 0;
	/**
	 * Bytes in one encoder-sized 4:2:0 frame, width*height*3/2.
	 */
	private int   m_nEncFrameSize = 0;
	
	private boolean m_bEncoderInit = false;
	/**
	 * Starts true so the first queued frame carries a sync-frame request.
	 */
	private boolean m_bIsKeyFrameWanted = true;
	/**
	 * Layout the codec is configured with and the converters target; encodeVideoData handles only
	 * SemiPlanar and Planar here.
	 */
	private int m_nColorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	private int m_nPreviewFormat = Global.g_nPreviewFormat;
	/**
	 * Wall-clock base set in initVideoEncoder; presentation times count from it.
	 */
	private long m_dwStartMs = 0;
	/**
	 * Set by the constructor only if the codec offers Planar or SemiPlanar input; initVideoEncoder
	 * refuses to run without it.
	 */
	private boolean m_bIsAvailable = false;

	@SuppressLint("NewApi")
	public HWVideoEncoder() {
		// The MediaCodecList calls below need API 16; on older systems the encoder stays
		// unavailable.
		if (android.os.Build.VERSION.SDK_INT < 16)
		{
			return;
		}

		int nCodecCount = MediaCodecList.getCodecCount();
		for (int nIndex=0; nIndex < nCodecCount; nIndex++)
		{
			// Stops at the first video/avc encoder found, so list order decides which codec is
			// inspected.
			if ( m_CodecInfo != null ) break;
			MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(nIndex);
			if (!codecInfo.isEncoder()) continue;
			String[] strsTypes = codecInfo.getSupportedTypes();
			boolean bEncoder = false; 
			for(int nPos=0; nPos < strsTypes.length; nPos++)
			{
				if ( bEncoder == true ) break;   
				if (strsTypes[nPos].equalsIgnoreCase("video/avc")) bEncoder = true;
			}
			if ( bEncoder == true ) m_CodecInfo = codecInfo;
		}
		
		if ( m_CodecInfo != null )
		{
			MediaCodecInfo.CodecCapabilities cap = m_CodecInfo.getCapabilitiesForType("video/avc");
			// Every offered color format is logged; only the two plain YUV 4:2:0 layouts mark the
			// encoder usable.
			for (int i = 0; i < cap.colorFormats.length; i++) 
			{
				String strLog = "";
				switch (cap.colorFormats[i])
				{
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
					strLog = "Using color format COLOR_FormatYUV420Planar";
					m_bIsAvailable = true;
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
					strLog = "Using color format COLOR_FormatYUV420PackedPlanar";
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
					strLog = "Using color format COLOR_FormatYUV420SemiPlanar";
					m_bIsAvailable = true;
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
					strLog = "Using color format COLOR_FormatYUV420PackedSemiPlanar";
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
					strLog = "Using color format COLOR_TI_FormatYUV420PackedSemiPlanar";
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
					strLog = "Using color format COLOR_FormatSurface";
					break;
				case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
					strLog = "Using color format COLOR_FormatYUV420Flexible";
					break;
				case Define.OMX_QCOM_COLOR_FormatYVU420SemiPlanar:
					strLog = "Using color format OMX_QCOM_COLOR_FormatYVU420SemiPlanar";
					break;
				case Define.QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka:
					strLog = "Using color format QOMX_COLOR_FormatYVU420PackedSemiPlanar32m4ka";
					break;
				case Define.QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka:
					strLog = "Using color format QOMX_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka";
					break;
				default:
					strLog = String.format("Unsupported color format %08X", cap.colorFormats[i]);
				}
				VOALogger.error("HWVideoEncoder", "HWVideoEncoder", strLog);
			}
		}
	    
		return;
	}
	
	/**
	 * YV12 stores Y, then V, then U, each chroma plane a quarter of frameSize; this keeps Y and
	 * interleaves U,V pairs after it, giving NV12. Example 4x4: frameSize 16, qFrameSize 4,
	 * output[16]=input[20] (U), output[17]=input[16] (V). Output must hold frameSize*3/2 bytes.
	 */
	public static byte [] YV12toYUV420PackedSemiPlanar(final byte [] input, final byte [] output, final int width, final int height) {
		final int frameSize = width * height;
		final int qFrameSize = frameSize / 4;

		System.arraycopy(input, 0, output, 0, frameSize); // Y

		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i*2 ] = input[frameSize + i + qFrameSize]; // Cb (U)
			output[frameSize + i*2 + 1] = input[frameSize + i]; // Cr (V)
		}
		return output;
	}

	/**
	 * Swaps YV12's two chroma planes with bulk copies to give I420 order Y, U, V.
	 */
	public static byte [] YV12toYUV420Planar(byte[] input, byte[] output, int width, final int height) {
		final int frameSize = width * height;
		final int qFrameSize = frameSize / 4;

		System.arraycopy(input, 0, output, 0, frameSize); // Y
		System.arraycopy(input, frameSize, output, frameSize + qFrameSize, qFrameSize); // Cr (V)
		System.arraycopy(input, frameSize + qFrameSize, output, frameSize, qFrameSize); // Cb (U)

		return output;
	}

	/**
	 * Same result as YV12toYUV420Planar with per-byte loops: U is read qFrameSize past the output
	 * index and V qFrameSize before it. For 640x480, frameSize 307200 and qFrameSize 76800.
	 */
	public static byte [] YV12toYUV420Planar2(final byte [] Input, final byte [] Output, final int width, final int height) {
		final int frameSize = width * height;
		final int qFrameSize = width / 2 * height / 2;

		// Y Plane
		for (int i = 0; i < frameSize; i++) {
			Output[i] = Input[i];
		}

		// U Plane
		for (int i = frameSize; i < frameSize+qFrameSize; i++) {
			Output[i] = Input[i+qFrameSize];
		}

		// V Plane
		for (int i = frameSize+qFrameSize; i < frameSize+qFrameSize*2; i++) {
			Output[i] = Input[i-qFrameSize];
		}
		return Output;
	}


	@SuppressLint("NewApi")
	public void closeVideoEncoder() {
		VOALogger.debug("HWVideoEncoder", "closeVideoEncoder", "closeVideoEncoder()");
		// Cleared first so an encodeVideoData call during shutdown returns -1 instead of touching
		// the codec.
		m_bEncoderInit = false;
		
		// stop and release share one try, so an exception from stop skips release and is only
		// logged.
		try
    	{
			if ( m_Encoder != null ) 
	    	{
				m_Encoder.stop();
				m_Encoder.release();
	    	}
    	}
		catch ( Exception e )
    	{
			VOALogger.error("HWVideoEncoder", "closeVideoEncoder", String.format("closeVideoEncoder() Exception(%s)", e.toString()));
    	}
		
		// Dropping m_btOutputData also makes encodeVideoData fail at once until initVideoEncoder
		// runs again.
		m_btCodecInputBuffers  = null;
		m_btCodecOutputBuffers = null;
		m_btOutputData = null;
		m_btHeaderData = null;
	}
	
	/**
	 * Encodes one frame and returns at most one output. Results: -1 when not initialized, for an
	 * unsupported format pair, for a codec config buffer or on exception; -2 for empty input; 0
	 * when no input buffer frees within one second or no output is ready; a byte count for an
	 * ordinary frame; the negated count, header included, for a key frame. btOutputData must fit
	 * the header plus one encoded frame.
	 */
	@SuppressLint("NewApi")
	public int encodeVideoData( byte [] btInputData, int nDataSize, byte [] btOutputData, int nInputFormat )
	{
		// A zero or negative format falls back to the one given to initVideoEncoder.
		if ( nInputFormat <= 0 ) nInputFormat = m_nPreviewFormat;
		if ( m_bEncoderInit == false || m_btOutputData == null ) 
    	{
			return -1;
    	}
		if ( nDataSize <= 0 ) return -2;
		
		try
		{
			boolean bCopyToInputBuffer = true; 
			
			int nRetData = 0;
			// Waits up to one second for a free input buffer; if none frees, nothing is queued and
			// 0 is returned.
			int nInputBufferIndex = m_Encoder.dequeueInputBuffer( 1000000L ); // Unit: us
			if ( nInputBufferIndex >= 0 ) 
			{
				// Starts as the caller's size; every branch except YV12 replaces it with
				// m_nEncFrameSize.
				int nEncFrameSize = nDataSize;
				ByteBuffer inputBuffer = null;
				if(android.os.Build.VERSION.SDK_INT < 21) 
				{
					inputBuffer = m_btCodecInputBuffers[nInputBufferIndex];
				}
				else
				{
					inputBuffer = m_Encoder.getInputBuffer(nInputBufferIndex);
				}

				if(inputBuffer != null){
					// YV12 is converted in Java without scaling, which is why initVideoEncoder
					// keeps the encoder size equal to the capture size for YV12.
					if(nInputFormat == ImageFormat.YV12) {
						if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
							YV12toYUV420PackedSemiPlanar(btInputData, m_btOutputData, m_nCapWidth, m_nCapHeight);
						} else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
							YV12toYUV420Planar2(btInputData, m_btOutputData, m_nCapWidth, m_nCapHeight);
						} else {
							return -1;
						}
						bCopyToInputBuffer = true;
					}else if(nInputFormat == Define.IMAGE_FORMAT_ARGB_8888) {
						if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) 
						{
							Native.RGB32toNV12(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
						} 
						else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) 
						{
							Native.RGB32toYUV420(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
						} 
						else 
						{
							return -1;
						}
						nEncFrameSize = m_nEncFrameSize;
						bCopyToInputBuffer = true;
					}
					else if(nInputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
						if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) 
						{
							Native.YUV420toNV12(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
							nEncFrameSize = m_nEncFrameSize;
							bCopyToInputBuffer = true;
						} else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
							// When sizes match and the layouts already agree, the frame goes
							// straight into the codec buffer and the staging copy is skipped.
							if ( m_nCapWidth != m_nEncWidth || m_nCapHeight != m_nEncHeight )
							{
								Native.YUV420toYUV420(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
								bCopyToInputBuffer = true;
							}
							else
							{
								inputBuffer.clear();
								inputBuffer.put(btInputData, 0, m_nEncFrameSize);
								bCopyToInputBuffer = false;
							}
							nEncFrameSize = m_nEncFrameSize;
						} else {
							return -1;
						}

					}else if(nInputFormat == ImageFormat.NV21) {
				        if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) 
			            {
				        	Native.NV21toNV12(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
				        } 
				        else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) 
				        {
			            	Native.NV21toYUV420(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
				        } 
				        else 
				        {
				        	return -1;
				        }
				        nEncFrameSize = m_nEncFrameSize;
						bCopyToInputBuffer = true;
					}else if (nInputFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
				        if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) 
			            {
				        	if ( m_nCapWidth != m_nEncWidth || m_nCapHeight != m_nEncHeight )
							{
				        		Native.NV21toNV21(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
				        		bCopyToInputBuffer = true;
							}
							else
							{
								inputBuffer.clear();
								inputBuffer.put(btInputData, 0, m_nEncFrameSize);
								bCopyToInputBuffer = false;
							}
				        	nEncFrameSize = m_nEncFrameSize;
				        } 
				        else if (m_nColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) 
				        {
			            	Native.NV21toYUV420(btInputData, m_nCapWidth, m_nCapHeight, m_nEncWidth, m_nEncHeight, m_btOutputData);
			            	nEncFrameSize = m_nEncFrameSize;
			            	bCopyToInputBuffer = true;
				        } 
				        else 
				        {
				        	return -1;
				        }
					} else {
						return -1;
					}

					if ( bCopyToInputBuffer ) 
				    {
						inputBuffer.clear();
						inputBuffer.put(m_btOutputData, 0, nEncFrameSize);
				    }
				}
				
				// The sync-frame request is set before queueing so it applies from this frame.
				if ( m_bIsKeyFrameWanted )
				{
					Bundle paramVideoKeyIRequest = new Bundle();
					paramVideoKeyIRequest.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
					m_Encoder.setParameters(paramVideoKeyIRequest);
					m_bIsKeyFrameWanted = false;
				}
				// Timestamps are in microseconds: a frame queued 40 ms after initVideoEncoder gets
				// 40000.
				m_Encoder.queueInputBuffer( nInputBufferIndex, 0, nEncFrameSize, (System.currentTimeMillis()-m_dwStartMs)*1000L, 0 );
			
				MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
				// Timeout 0 only polls, so encoded output can trail input by calls and a call can
				// return 0 after queueing.
				int nOutputBufferIndex = m_Encoder.dequeueOutputBuffer(bufferInfo, 0);
		        if (nOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
		        	VOALogger.error("HWVideoEncoder", "encodeVideoData", "no output from encoder available");
		        } else if (nOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
		        	VOALogger.error("HWVideoEncoder", "encodeVideoData", "encoder output buffers changed");
		        	// Below API 21 output buffers are indexed from this cached array, so it is
		        	// refreshed here.
		        	m_btCodecOutputBuffers = m_Encoder.getOutputBuffers();
		        } else if (nOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
		        	m_Format = m_Encoder.getOutputFormat();
		        	// New stream parameters follow a format change, so the next frame asks for a
		        	// sync frame.
		        	m_bIsKeyFrameWanted = true;
		        	VOALogger.error("HWVideoEncoder", "encodeVideoData", "encoder output format changed: " + m_Format.toString());
		        } else if (nOutputBufferIndex < 0) {
		        	VOALogger.error("HWVideoEncoder", "encodeVideoData", "unexpected result from encoder.dequeueOutputBuffer: " + nOutputBufferIndex);
		        } else { // nOutputBufferIndex >= 0
		        	boolean bKeyFrame = false;
		        	ByteBuffer outputBuffer = null;
		        	if(android.os.Build.VERSION.SDK_INT < 21)
		            {
			        	outputBuffer = m_btCodecOutputBuffers[nOutputBufferIndex];
			        	if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
			    		{
			        		bKeyFrame = true;
			    		}
		            }
		        	else
		        	{
		        		outputBuffer = m_Encoder.getOutputBuffer(nOutputBufferIndex);
			        	if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
			    		{
			        		bKeyFrame = true;
			    		}
		        	}
		        	// position and limit bound the read to the payload the codec reported.
		        	if (bufferInfo.offset > 0) outputBuffer.position(bufferInfo.offset);
		        	outputBuffer.limit(bufferInfo.offset + bufferInfo.size);

		        	// Key frames are sent with the stored codec config data in front of them
		        	if ( m_btHeaderData != null && bKeyFrame == true )
		        	{
		        		// The stored header goes first and the frame bytes are read right after
		        		// it.
		        		System.arraycopy(m_btHeaderData, 0, btOutputData, 0, m_btHeaderData.length);
		        		outputBuffer.get(btOutputData, m_btHeaderData.length, bufferInfo.size);
		        		nRetData = bufferInfo.size + m_btHeaderData.length;
		        	}
		        	else
		        	{
		        		outputBuffer.get(btOutputData, 0, bufferInfo.size);
			        	nRetData = bufferInfo.size;
		        	}
		        	
		            // The key-frame test comes first, so a buffer flagged both key frame and
		            // config is returned as a key frame and not stored.
		            if (bKeyFrame == true)
		    		{
		            	nRetData = nRetData * -1;
		    		}
		            else if ( (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG ) != 0 )
		        	{
		            	// The config bytes were just copied to btOutputData at offset 0, so they
		            	// are taken from there; the caller gets -1 rather than a length.
		            	m_btHeaderData = new byte[bufferInfo.size];
		        		System.arraycopy(btOutputData, 0, m_btHeaderData, 0, bufferInfo.size);
		        		nRetData = -1;
		        	}
		                
		        	// Hands the buffer back to the codec, which needs free output buffers for
		        	// later dequeueOutputBuffer calls.
		        	m_Encoder.releaseOutputBuffer(nOutputBufferIndex, false);
		        	outputBuffer.clear();
		        }
			}
			
			return nRetData;
		}
		catch ( Exception e )
    	{
			VOALogger.error("HWVideoEncoder", "encodeVideoData", String.format("encodeVideoData() Exception(%s)", e.toString()));
    	}

		return -1;
	}
	
	@SuppressLint("NewApi")
	public boolean initVideoEncoder(short nWidth, short nHeight, short nEncoderWidth, short nEncoderHeight, int nFormat)
	{
		// Stored even when init fails, so encodeVideoData still defaults to it.
		m_nPreviewFormat = nFormat;
		
		if ( android.os.Build.VERSION.SDK_INT < 16 || m_bIsAvailable == false )
		{
			m_bEncoderInit = false;
			return false;
		}
    	
    	try
        {
			m_nCapWidth = nWidth;
			m_nCapHeight = nHeight;
			m_nEncWidth = nWidth;
			m_nEncHeight = nHeight;
			// Only non-YV12 input uses the requested encoder size, since the Native converters
			// scale and the YV12 ones do not.
			if ( m_nPreviewFormat != ImageFormat.YV12 ) {
				m_nEncWidth = nEncoderWidth;
				m_nEncHeight = nEncoderHeight;
			}
			// Example: 640x480 gives 640*480*3/2 = 460800 bytes.
			m_nEncFrameSize = m_nEncWidth * m_nEncHeight * 3/2;
			
			if ( m_CodecInfo != null )
	    	{
				m_Format = MediaFormat.createVideoFormat("video/avc", m_nEncWidth, m_nEncHeight);
				m_Format.setInteger(MediaFormat.KEY_COLOR_FORMAT, m_nColorFormat);
				m_Format.setInteger(MediaFormat.KEY_FRAME_RATE, Global.g_nFPS);
				m_Format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
				int nBitrate = Global.g_nHWEncoderBitrate;
				// A configured bitrate wins; otherwise it steps by capture width, e.g. 1280 wide
				// gives 1500000 bit/s and 800 wide gives 1000000.
				if ( nBitrate == 0 )
				{
					if ( nWidth >= 1920 ) nBitrate = 3000000;
					else if ( nWidth >= 1280 ) nBitrate = 1500000;
					else if ( nWidth >= 640 ) nBitrate = 1000000;
					else nBitrate = 300000;
				}
				
				m_Format.setInteger(MediaFormat.KEY_BIT_RATE, nBitrate);
				m_Encoder = MediaCodec.createEncoderByType("video/avc");
				VOALogger.info("HWVideoEncoder", "initVideoEncoder", String.format("Encoder Name = %s", m_CodecInfo.getName()));
				m_Encoder.configure(m_Format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				// Taken just before start so the first frame's timestamp is near 0.
				m_dwStartMs = System.currentTimeMillis();
				m_Encoder.start();
				if(android.os.Build.VERSION.SDK_INT < 21)
	        	{
					m_btCodecInputBuffers  = m_Encoder.getInputBuffers();
			        m_btCodecOutputBuffers = m_Encoder.getOutputBuffers();
	        	}
				m_btOutputData = new byte[3815424];
				m_bEncoderInit = true;
	    	} 
        }
    	catch ( Exception e )
    	{
    		VOALogger.error("HWVideoEncoder", "initVideoEncoder", String.format("initVideoDecoder() Exception(%s)", e.toString()));
    		m_btOutputData = null;
			m_bEncoderInit = false;
    		return false;
    	}
    	
		// Also reached when no codec info was found; then m_bEncoderInit stays false and
		// encodeVideoData returns -1.
		return true;
	}
	
	public void makeKeyFrame()
	{
		// Takes effect on the next encodeVideoData call that gets an input buffer.
		m_bIsKeyFrameWanted = true;
	}
}
