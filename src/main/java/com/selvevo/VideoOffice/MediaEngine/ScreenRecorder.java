/*
 * Records the device screen and the app's mixed audio into a timestamped MP4 in the record
 * directory, with H.264 video and AAC audio. Prepare asks the user for capture permission, and
 * OnResult turns the granted result into a MediaProjection and calls Start. Start builds both
 * encoders, a virtual display that draws into the video encoder's input surface, and the muxer,
 * then launches one drain thread per encoder. Mixed audio reaches the audio thread through the
 * ring buffer fed by SetMixedAudioData. Both threads and Stop share m_bStartRecord, the two track
 * indices and m_bMuxerStarted, and Stop clears the flag before it releases anything.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.VideoOfficeActivity;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder extends Thread 
{
	/**
	 * Set only when the constructor runs on Lollipop or later, so Prepare can use it as a sign
	 * that capture is supported.
	 */
	private MediaProjectionManager		m_ProjectionManager	= null;
	/**
	 * Stays null until OnResult receives a granted capture result, and Start needs it to create
	 * the virtual display.
	 */
	private MediaProjection				m_MediaProjection 	= null;
	private VirtualDisplay				m_VirtualDisplay	= null;
	private MediaCodec 					m_VideoEncoder		= null;
	private MediaCodec 					m_AudioEncoder		= null;
	private MediaMuxer					m_MediaMuxer		= null;
	/**
	 * Both drain threads are created once with the recorder. A Java thread can be started only
	 * once, so a single recorder instance supports one recording.
	 */
	private VideoPrcsThread				m_VideoPrcsThread	= new VideoPrcsThread();
	private AudioPrcsThread				m_AudioPrcsThread	= new AudioPrcsThread();
	
	/**
	 * Holds mixed audio chunks queued by SetMixedAudioData until the audio thread feeds them to
	 * the AAC encoder.
	 */
	private DataRingBuffer				m_AudioRingBuffer	= null;
	
	private VideoOfficeActivity			m_Activity			= null;
	
	private String						m_strVideoCodecMime	= "video/avc";
	
	/**
	 * A value of -1 means the track has not been added yet. The drain threads add each track once,
	 * when the encoder reports its output format, and Stop resets both values.
	 */
	private int							m_nVideoTrackIndex	= -1;
	private int							m_nAudioTrackIndex	= -1;
	
	/**
	 * Each drain thread sets its flag when its loop exits, so Stop can skip joining a thread that
	 * has already finished.
	 */
	private boolean						m_bVThreadKilled	= false;
	private boolean						m_bAThreadKilled	= false;
	private boolean 					m_bMuxerStarted		= false;
	
	private int							m_nRecordWidth		= 1280;
	private int							m_nRecordHeight		= 720;
	/**
	 * Fixed density passed to the virtual display. It is not read from the device metrics.
	 */
	private int							m_nScreenDensity	= 320;
	
	private short						m_nIndex 			= 0;
	
	private boolean 					m_bStartRecord		= false;
	
	// Constructor - Setup ScreenRecorder on ScreenRecorder Layer
	public ScreenRecorder(VideoOfficeActivity activity)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
		{
			return;
		}
		
		// Returning early before Lollipop leaves every field null, so Prepare then returns false.
		m_ProjectionManager = (MediaProjectionManager)activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		
		m_AudioRingBuffer  = new DataRingBuffer(Global.g_nDecBUFSIZE, 5, 0);
		m_Activity = activity;
		
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    int widthPixels = metrics.widthPixels;
	    int heightPixels = metrics.heightPixels;
	    int realWidth = 0;
	    int realHeight = 0;
	    
	    // includes window decorations (statusbar bar/menu bar)
	    if (Build.VERSION.SDK_INT >= 19) 
	    {
	        try 
	        {
	            // These hidden Display methods are reached by reflection. Any failure is swallowed
	            // and leaves the metrics values in place.
	            Method mGetRawW = Display.class.getMethod("getRawWidth");
	            Method mGetRawH = Display.class.getMethod("getRawHeight");
	            realWidth = (Integer) mGetRawW.invoke(display);
	            realHeight = (Integer) mGetRawH.invoke(display);
	            widthPixels = realWidth;
	            heightPixels = realHeight;
	        } 
	        catch (Exception e) {}
	    }
	    
	    // includes window decorations (statusbar bar/menu bar)
	    if (Build.VERSION.SDK_INT >= 17) 
	    {
	        // This block runs after the raw-size block, so on API 19 and later a successful
	        // getRealSize call overrides the raw width and height.
	        try 
	        {
	            Point realSize = new Point();
	            Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
	            realWidth = realSize.x;
	            realHeight = realSize.y;
	            widthPixels = realWidth;
	            heightPixels = realHeight;
	        } 
	        catch (Exception e) {}
	    }
	    
	    // Keeps the recording's longer side at 1280 and scales the shorter side to match the
	    // screen's aspect ratio, for example 2560x1440 gives a ratio of 2.0 and 720. A portrait
	    // screen gives a portrait recording, and the shorter side is kept even.
	    boolean bPortrait = widthPixels < heightPixels;
	    // Portrait example: 1080x2340 gives a ratio of 2340/1280 = 1.828, then 1080/1.828 =
	    // 590.77, truncated to 590 and kept even, and the swap gives 590x1280.
	    float fSrcRatio = ((float)Math.max(widthPixels, heightPixels) / m_nRecordWidth);
	    float fDstHeight = (Math.min(widthPixels, heightPixels) / fSrcRatio);
	    m_nRecordHeight = ((int)fDstHeight) & ~1;
	    if (bPortrait) 
	    {
	        int nTmp = m_nRecordWidth;
	        m_nRecordWidth = m_nRecordHeight;
	        m_nRecordHeight = nTmp;
	    }
	}
	
	// Start ScreenRecord
	@SuppressLint("DefaultLocale")
	@SuppressWarnings("deprecation")
	private boolean Start()
	{
		VOALogger.debug("ScreenRecorder", "Start", "Record start...");
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
		{
			return false;
		}
		
		if (m_bStartRecord) 
		{
			return false;
		}
		
		try
		{
			// Names the file by the current time to the second, for example 20240101120000.mp4.
			String date = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String strFileName = String.format("%s/%s.mp4", StorageInfo.GetRecordDirectory(true), date);
			
			final MediaFormat videoFormat = MediaFormat.createVideoFormat(m_strVideoCodecMime, m_nRecordWidth, m_nRecordHeight);
			// Uses 3 Mbit/s at 15 frames per second with a key frame every 10 seconds. The surface
			// colour format makes the encoder take frames from its input surface instead of from
			// queued buffers.
			videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 3000000);
			videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
			videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
			
			m_VideoEncoder = MediaCodec.createEncoderByType(m_strVideoCodecMime);
			m_VideoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// Must come after configure and before start, and the surface becomes the virtual
			// display's drawing target.
			Surface inputSurface = m_VideoEncoder.createInputSurface();
			
			// Mirrors the screen at the recording size into the encoder surface, so the GPU scales
			// the frames and no pixel copies are needed.
			m_VirtualDisplay = m_MediaProjection.createVirtualDisplay("ScreenRecorder", m_nRecordWidth, m_nRecordHeight, m_nScreenDensity, 
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, null);
			
			MediaFormat audioFormat = new MediaFormat();
			audioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
			audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			// Mono AAC-LC at 96 kbit/s, at the same sample rate as the mixed audio delivered
			// through SetMixedAudioData.
			audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, Global.g_nDecSAMPLERATE);
			audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
			audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
			
			m_AudioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
			m_AudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			
			m_MediaMuxer = new MediaMuxer(strFileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			
			// Takes a channel index from the global video main object. The recorder registers the
			// same index with the audio mixer and closes it again in Stop.
			m_nIndex = (short)Global.g_pVideoMain.GetIndex();
			// A negative index means no channel is available. This returns before m_bStartRecord
			// is set, so the objects created above are released here.
			if (m_nIndex < 0) 
			{
				m_VirtualDisplay.release();
				m_VirtualDisplay = null;
				m_VideoEncoder.release();
				m_VideoEncoder = null;
				m_AudioEncoder.release();
				m_AudioEncoder = null;
				m_MediaMuxer.release();
				m_MediaMuxer = null;
				return false;
			}
			
			if (Global.g_pAudioMixer != null) 
			{
				Global.g_pAudioMixer.InitChannel(null, m_nIndex);
			}
			
			// Set before either thread starts, because both thread loops exit at once while this
			// flag is false.
			m_bStartRecord = true;
			
			if (m_AudioEncoder != null) 
			{
				// Each encoder is started before its thread, since the threads begin dequeuing
				// buffers immediately.
				m_AudioEncoder.start();
			}
			m_AudioPrcsThread.start();
			
			if (m_VideoEncoder != null) 
			{
				m_VideoEncoder.start();
			}
			m_VideoPrcsThread.start();
			
			if (m_Activity != null) 
			{
				m_Activity.toastMsgInformation("Start recoding...");
			}
		}
		catch (Exception Ex)
		{
			// Any failure here makes Start return false, and OnResult ignores that value.
			Ex.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	// Get Index
	public short GetIndex()
	{
		return m_nIndex;
	}
	
	// Check recording status
	public boolean IsRecording()
	{
		return m_bStartRecord;
	}
	
	// On Result
	@SuppressWarnings("deprecation")
	public void OnResult(int nResultCode, Intent intent)
	{
		VOALogger.debug("ScreenRecorder", "OnResult", "OnResult called.");
		
		// Returns null unless the result code reports that the user granted capture, and in that
		// case recording never starts.
		m_MediaProjection = m_ProjectionManager.getMediaProjection(nResultCode, intent);
		
		if (m_MediaProjection != null) 
		{
			Start();
		}
	}
	
	// On Prepare
	public boolean Prepare(VideoOfficeActivity activity)
	{
		VOALogger.debug("ScreenRecorder", "Prepare", "Prepare called.");
		
		if (m_ProjectionManager != null) 
		{
			// The result comes back through the activity under REQ_CODE_PICK_SCREENRECORD and is
			// expected to be passed to OnResult.
			activity.startActivityForResult(m_ProjectionManager.createScreenCaptureIntent(), 
					VideoOfficeActivity.REQ_CODE_PICK_SCREENRECORD);
			return true;
		}
		
		return false;
	}
	
	// Queue mixed audio data for recording
	public void SetMixedAudioData(byte[] data, int len)
	{
		// Audio that arrives while not recording, or while the app is closing, is simply dropped.
		if (!Global.g_bWantClose && m_bStartRecord) 
		{
			m_AudioRingBuffer.add(data, len, false);
		}
	}
	
	// Stop ScreenRecord
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public void Stop()
	{
		VOALogger.debug("ScreenRecorder", "Stop", "Record stop.");
		
		if (m_bStartRecord) 
		{
			// Clearing the flag first makes both drain loops exit, and new audio is no longer
			// queued.
			m_bStartRecord = false;
			
			if (Global.g_pAudioMixer != null) 
			{
				Global.g_pAudioMixer.CloseChannel(m_nIndex);
			}
			
			if (m_VideoPrcsThread != null && !m_bVThreadKilled) 
			{
				try 
				{
					// Waits up to 3 seconds for each thread, so the encoders are stopped only
					// after their threads stop dequeuing, unless a thread overruns the timeout.
					m_VideoPrcsThread.join(3000);
				} 
				catch (Exception Ex) 
				{
					Ex.printStackTrace();
				} 
			}
			
			if (m_AudioPrcsThread != null && !m_bAThreadKilled) 
			{
				try 
				{
					m_AudioPrcsThread.join(3000);
				} 
				catch (Exception Ex) 
				{
					Ex.printStackTrace();
				} 
			}
			
			try 
			{
				if (m_VideoEncoder != null) 
				{
					m_VideoEncoder.stop();
					m_VideoEncoder.release();
					m_VideoEncoder = null;
				}
			}
			catch (Exception Ex)
			{
				Ex.printStackTrace();
			}
			
			try 
			{
				if (m_AudioEncoder != null) 
				{
					m_AudioEncoder.stop();
					m_AudioEncoder.release();
					m_AudioEncoder = null;
				}
			}
			catch (Exception Ex)
			{
				Ex.printStackTrace();
			}
			
			try 
			{
				if (m_VirtualDisplay != null) 
				{
					m_VirtualDisplay.release();
					m_VirtualDisplay = null;
				}
			}
			catch (Exception Ex)
			{
				Ex.printStackTrace();
			}
			
			try 
			{
				if (m_MediaProjection != null) 
				{
					// Stopping the projection ends the screen capture session, so the next
					// recording needs a new permission request through Prepare.
					m_MediaProjection.stop();
					m_MediaProjection = null;
				}
			}
			catch (Exception Ex)
			{
				Ex.printStackTrace();
			}
			
			try 
			{
				// The muxer is stopped and released only if it was started, because
				// MediaMuxer.stop fails on a muxer that never started.
				if (m_MediaMuxer != null && m_bMuxerStarted) 
				{
					m_MediaMuxer.stop();
					m_MediaMuxer.release();
					m_MediaMuxer = null;
			
					m_bMuxerStarted = false;
				}
				m_nVideoTrackIndex = -1;
				m_nAudioTrackIndex = -1;
			}
			catch (Exception Ex)
			{
				Ex.printStackTrace();
			}
		}
	}
	
	// Prcoess AudioPacket thread
	class AudioPrcsThread extends Thread
	{
		@SuppressLint("NewApi")
		public void run()
		{
			MediaCodec.BufferInfo bufferInfo	= new MediaCodec.BufferInfo();
			
			ByteBuffer[] outBuffers = null;
			ByteBuffer[] inputBuffers = null;
			// The buffer arrays serve only the older array-based codec API, and on Lollipop and
			// later the per-index getters are used instead.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
			{
				outBuffers = m_AudioEncoder.getOutputBuffers();
				inputBuffers = m_AudioEncoder.getInputBuffers();
			}
			
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			while(m_bStartRecord && !Global.g_bWantClose &&
					m_AudioRingBuffer != null)
			{
				// Removes one chunk per pass. If no encoder input buffer frees up within 5 ms,
				// that chunk is discarded.
				DataBufferItem dbItem = (DataBufferItem)m_AudioRingBuffer.del(false);
				
				if (dbItem != null) 
				{
					int nInIndex = m_AudioEncoder.dequeueInputBuffer(5000);
					if (nInIndex >= 0)
					{
						ByteBuffer inBuffer = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
						{
							inBuffer = m_AudioEncoder.getInputBuffer(nInIndex);
						}
						else
						{
							inBuffer = inputBuffers[nInIndex];
						}
						
						if (inBuffer != null) 
						{
							inBuffer.clear();	
						}
						
						inBuffer.put(dbItem.data, 0, dbItem.nSize);
						// Timestamps use the monotonic clock in microseconds, the same base the
						// video thread uses, so both tracks line up in the file.
						m_AudioEncoder.queueInputBuffer(nInIndex, 0, dbItem.nSize, System.nanoTime()/1000, 0);
						// Drains at most one output buffer per input chunk, and it waits up to 5
						// ms for it.
						int nOutIndex = m_AudioEncoder.dequeueOutputBuffer(bufferInfo, 5000);
						
						switch (nOutIndex) 
						{
						case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
							outBuffers = m_AudioEncoder.getOutputBuffers();
							break;
							
						case MediaCodec.INFO_TRY_AGAIN_LATER:
							break;
							
						case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
							MediaFormat af = m_AudioEncoder.getOutputFormat();
							if (m_nAudioTrackIndex < 0) 
							{
								// Muxer tracks have to be added before the muxer starts, and the
								// video thread starts it only after this index becomes valid.
								m_nAudioTrackIndex = m_MediaMuxer.addTrack(af);
							}
							break;
							
						default:
							{
								ByteBuffer outBuffer = null;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
								{
									outBuffer = m_AudioEncoder.getOutputBuffer(nOutIndex);
								}
								else
								{
									outBuffer = outBuffers[nOutIndex];
								}
									
								if (outBuffer != null) 
								{
									if (bufferInfo.offset > 0)
									{
										outBuffer.position(bufferInfo.offset);
									}
									
									// Restricts the buffer to the encoded bytes. For example, an
									// offset of 0 and a size of 371 give a limit of 371, which is
									// what writeSampleData reads.
									outBuffer.limit(bufferInfo.offset + bufferInfo.size);
									
									if (m_bStartRecord && m_MediaMuxer != null && 
											m_bMuxerStarted && m_nAudioTrackIndex >= 0) 
									{
										// Encoded audio produced before the video thread starts
										// the muxer is released without being written.
										m_MediaMuxer.writeSampleData(m_nAudioTrackIndex, outBuffer, bufferInfo);
									}
								}
								
								m_AudioEncoder.releaseOutputBuffer(nOutIndex, false);
							}
							break;
						}
					}
				} 
				else
				{
					Utility.Sleep(2);
				}
			}
			
			m_bAThreadKilled = true;
		}
	}
	
	// Process VideoPacket thread
	class VideoPrcsThread extends Thread
	{
		@SuppressLint("NewApi")
		public void run()
		{
			MediaCodec.BufferInfo bufferInfo	= new MediaCodec.BufferInfo();
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
			{
				m_VideoEncoder.getOutputBuffers();
			}
			ByteBuffer[] outBuffers = null;
			
			while(m_bStartRecord && !Global.g_bWantClose) 
			{
				// Waits up to 10 ms for encoded output, so the loop checks the stop flag at least
				// that often.
				int nOutIndex = m_VideoEncoder.dequeueOutputBuffer(bufferInfo, 10000);
				
				switch (nOutIndex) 
				{
				case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
					outBuffers = m_VideoEncoder.getOutputBuffers();
					break;
					
				case MediaCodec.INFO_TRY_AGAIN_LATER:
					break;
					
				case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
					MediaFormat vf = m_VideoEncoder.getOutputFormat();
					if (m_nVideoTrackIndex < 0) 
					{
						m_nVideoTrackIndex = m_MediaMuxer.addTrack(vf);
					}
					break;
					
				default:
					{
						ByteBuffer outBuffer = null;
						boolean bIsIFrame = false;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
						{
							outBuffer = m_VideoEncoder.getOutputBuffer(nOutIndex);
							// Key-frame status gates the muxer start, so the file begins with a
							// decodable frame.
							bIsIFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0 ? false : true;
						}
						else
						{
							outBuffer = outBuffers[nOutIndex];
							bIsIFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == 0 ? false : true;
						}
							
						if (outBuffer != null) 
						{
							if (bufferInfo.offset > 0)
							{
								outBuffer.position(bufferInfo.offset);
							}
							
							outBuffer.limit(bufferInfo.offset + bufferInfo.size);
							
							// Start the muxer once both tracks exist and a key frame arrives
							if (!m_bMuxerStarted && m_nVideoTrackIndex >= 0 && m_nAudioTrackIndex >= 0 &&
									bIsIFrame) 
							{
								m_MediaMuxer.start();
								m_bMuxerStarted = true;
							}
							
							if (m_bStartRecord && m_MediaMuxer != null && m_bMuxerStarted) 
							{
								// Replaces the encoder's timestamp with the monotonic clock in
								// microseconds, matching the clock used for audio input.
								bufferInfo.presentationTimeUs = System.nanoTime()/1000;
								if (m_nVideoTrackIndex >= 0)
								{
									m_MediaMuxer.writeSampleData(m_nVideoTrackIndex, outBuffer, bufferInfo);
								}
							}
						}
						
						// Every dequeued output buffer is returned whether or not it was written,
						// because the encoder stalls once all its output buffers are held.
						m_VideoEncoder.releaseOutputBuffer(nOutIndex, false);
					}
					break;
				}
			}

			m_bVThreadKilled = true;
		}
	}
}
