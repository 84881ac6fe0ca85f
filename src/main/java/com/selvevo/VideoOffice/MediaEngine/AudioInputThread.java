/*
 * Captures microphone audio as 16-bit mono PCM, encodes each frame with the native encoder, and
 * sends the encoded frames to the audio socket thread in packets, each frame prefixed by its
 * length. The constructor picks the sample rate and frame size from the global codec id, starts
 * the native encoder, and creates the AudioRecord and the platform effects tied to its session.
 * StartRecord starts an AudioRecordThread that reads one frame at a time into
 * AudioChannelSendProc; a MediaCapture playback callback can feed that same method in place of the
 * microphone. SetAudioIndex must supply a positive socket handle and a non-negative index before
 * any frame goes out. m_EncoderLock keeps encoding apart from SetUseVRB rebuilding the encoder,
 * and Close releases everything and destroys the encoder.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Process;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.Network.AVHeader;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelLayout;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioInputThread
{
	public ChannelLayout		  m_ChannelLayout      = null;				// Channel Layout Object

	public static AudioInputThread	m_AudioInputThread   = null;		
	
	/**
	 * Single-element array passed to Native.encodeAudioData; no Java code here writes it, so its
	 * value comes from the native side. Element 0 sets the header peak and drives the volume
	 * meter.
	 */
	private short[]			      m_nVolume            = new short[]{0};
	/**
	 * Stays -1 until SetAudioIndex is called; while it is negative, AudioChannelSendProc drops
	 * every frame.
	 */
	public short				  m_nAudioIndex        = -1;
	
	private AcousticEchoCanceler  m_EchoCanceler       = null;
	private NoiseSuppressor       m_NoiseSuppressor    = null;
	private AutomaticGainControl  m_GainControl        = null;

	public  boolean				  m_bShowFPS		   = false;			// count sent data size

	public  boolean               m_bAudioRecordStart  = false;
	/**
	 * True while no record thread is running; StopRecord joins the thread only when this is false.
	 */
	private boolean               m_bThreadKilled      = true;
	/**
	 * Loop condition of AudioRecordThread; StopRecord clears it to end the loop.
	 */
	private boolean               m_bAudioRecording    = false;
	/**
	 * False after Close or while SetUseVRB rebuilds the encoder; AudioChannelSendProc will not
	 * encode while it is false.
	 */
	private boolean 			  m_bInitAudioEncoder  = false;
	private final Object		  m_EncoderLock        = new Object();	// guards native encoder use and rebuild
	
	/**
	 * One frame of 16-bit samples for the oscilloscope, allocated by SetOscDisplay.
	 */
	private short[]				  m_btMixShortBuffer   = null;

	private MediaPlaybackCallback m_pMediaPlaybackCallback = null;
	private byte[]                m_btRecordBuffer     = null;			// For Audio Buffer
	private byte[]			      m_btEncodeBuffer     = null;
	private byte[]                m_btMergeBuffer      = null;
	/**
	 * Static, so it is shared by all instances; the merge buffer is sized from it at construction.
	 */
	public static short 		  m_nMergeCount        = 1;
	private int                   m_nMergeSize         = 0;
	private int 				  m_nMergeIndex        = 0;				// Audio frame merge count
	private AVHeader              m_AVHeader           = new AVHeader(false);
	private AudioVolumeMeter      m_VolumeLevel        = new AudioVolumeMeter();
	private AudioRecordThread	  m_AudioRecordThread  = null;
	private AudioRecord			  m_pAudioRecord       = null;			// for audio record (microphone)
	/**
	 * Socket handle given to SetAudioIndex; nothing is sent while it is zero or negative.
	 */
	private int                   m_nTextSockH         = 0;				
	/**
	 * Updated before each microphone read, or set to the frame timestamp by MediaPlaybackCallback.
	 */
	private long				  m_dwCurrentTick	   = 0;				// current tick used for audio sync
	private boolean 			  m_bOscDisplay        = false;			// for self-oscilloscope display

	@SuppressLint("NewApi")	// ============================================================================================
	@SuppressWarnings("deprecation")
	public AudioInputThread()
	{
		int nAudioBufSize;
		
		// Each input frame is 20 ms of 16-bit mono, e.g. 8000 Hz * 0.02 s * 2 bytes = 320; 16000
		// Hz gives 640 and 48000 Hz gives 1920.
		short nAudioCodec = Global.g_nAudioCodec;
		switch(nAudioCodec)
		{
			case 2 :
			case 5 :
				Global.g_nEncSAMPLERATE = 8000;
				Global.g_nEncInBUFSIZE  = 320;
				break;
			case 4 :
				Global.g_nEncSAMPLERATE = 32000;
				Global.g_nEncInBUFSIZE  = 1280;
				break;
			case 7 :
				Global.g_nEncSAMPLERATE = 24000;			
				Global.g_nEncInBUFSIZE  = 960;
				break;
			case 8 :
				Global.g_nEncSAMPLERATE = 48000;			
				Global.g_nEncInBUFSIZE  = 1920;
				break;
			default :
				Global.g_nEncSAMPLERATE = 16000;
				Global.g_nEncInBUFSIZE  = 640;
				break;
		}
		// Encoded frames this size or larger are discarded in AudioChannelSendProc.
		Global.g_nEncMaxBUFSIZE = Global.g_nEncInBUFSIZE;

		Native.initAudioEncoder(Global.g_nAudioCodec, StartupParam.m_bUseAudioVBR, StartupParam.m_nSpeexMaxVBR); 
		m_bInitAudioEncoder = true;
		
		m_btEncodeBuffer = new byte[Global.g_nEncMaxBUFSIZE+1];
		// Accepted frames are at most Max-1 bytes plus one length byte, so m_nMergeCount frames
		// always fit.
		m_btMergeBuffer  = new byte[Global.g_nEncMaxBUFSIZE*m_nMergeCount];
		
		nAudioBufSize = Global.g_nEncSAMPLERATE;
		try
		{
			// The sample rate held in nAudioBufSize is replaced by the platform minimum buffer
			// size, which becomes the recorder's buffer size.
			nAudioBufSize = AudioRecord.getMinBufferSize(nAudioBufSize, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			m_pAudioRecord = new AudioRecord (Global.g_nInputStreamType,
        			  						  Global.g_nEncSAMPLERATE, 
        			  						  AudioFormat.CHANNEL_IN_MONO,
        			  						  AudioFormat.ENCODING_PCM_16BIT,
        			  						  nAudioBufSize);
			
			// Each effect is attached to the recorder's session, created only if the device
			// reports it available, and switched on or off by its global flag.
			if(Build.VERSION.SDK_INT >= 16)
			{
				// AcousticEchoCanceler
				int nAudioSessionID = m_pAudioRecord.getAudioSessionId();	
				if(AcousticEchoCanceler.isAvailable())
				{
					m_EchoCanceler = AcousticEchoCanceler.create(nAudioSessionID);
					if(m_EchoCanceler != null)
					{
						m_EchoCanceler.setEnabled(Global.g_bUseAndroidAEC);
						VOALogger.error("AudioInputThread", "AudioInputThread", String.format("EchoCanceler isAvailable: %s (%d)", m_EchoCanceler.getEnabled() ? "yes" : "no", nAudioSessionID));
					}
				}

				// NoiseSuppressor
				if(NoiseSuppressor.isAvailable())
				{
					m_NoiseSuppressor = NoiseSuppressor.create(nAudioSessionID);
					if(m_NoiseSuppressor != null)
					{
						m_NoiseSuppressor.setEnabled(Global.g_bUseAndroidNS);
						VOALogger.error("AudioInputThread", "AudioInputThread", String.format("NoiseSuppressor isAvailable: %s (%d)", m_NoiseSuppressor.getEnabled() ? "yes" : "no", nAudioSessionID));
					}
				}
				
				// AutomaticGainControl
				if(AutomaticGainControl.isAvailable())
				{
					m_GainControl = AutomaticGainControl.create(nAudioSessionID);
					if(m_GainControl != null)
					{
						m_GainControl.setEnabled(Global.g_bUseAndroidAGC);
						VOALogger.error("AudioInputThread", "AudioInputThread", String.format("AutomaticGainControl isAvailable: %s (%d)", m_GainControl.getEnabled() ? "yes" : "no", nAudioSessionID));
					}
				}
				
			}
			// Allocated last in the try, so if an earlier step throws, it stays null and
			// StartRecord refuses to run.
			m_btRecordBuffer = new byte[Global.g_nEncInBUFSIZE+1]; // for audio record buffer
			
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false only when the encoder is not ready or an exception occurs, which makes the
	 * record thread sleep 2 ms; every other dropped frame still returns true.
	 */
	public boolean AudioChannelSendProc(byte[] btAudioInputData, int nSize, long lTimeStamp)
	{
		if(m_btEncodeBuffer == null || m_bInitAudioEncoder == false)
			return false;
		
		try
		{
			int nAudioEncodeSize = 0;
			
			// A muted, unauthorized, wrongly sized or unindexed frame is not encoded; the meter is
			// driven to zero instead.
			if(Global.g_bAudioInputMute || Global.g_bAudioInputMuteAll || Global.g_bAuthority == false || nSize != Global.g_nEncInBUFSIZE || m_nAudioIndex < 0)
			{
				if(m_ChannelLayout != null)	m_VolumeLevel.CalculateAudioVolume(m_ChannelLayout, 0);
				return true;
			}
			
			// SetUseVRB cannot close the encoder during the call; the flag is checked again inside
			// because it may have changed after the first check.
			synchronized(m_EncoderLock)
			{
				if(m_bInitAudioEncoder == false)
					return false;
				nAudioEncodeSize = Native.encodeAudioData(btAudioInputData, (short)nSize, m_btEncodeBuffer, m_nVolume);
			}
			// Keeps each frame within its share of the merge buffer.
			if(nAudioEncodeSize <= 0 || nAudioEncodeSize >= Global.g_nEncMaxBUFSIZE)
				return true;		

			// == Step 1 ================================================================================================================
			if(m_nTextSockH <= 0)	return true;
			
			// == Step 2 ================================================================================================================
			// Feed the raw input to the audio mixer while the screen recorder is recording
			if(Global.g_pAudioMixer != null && Global.g_pScreenRecorder != null && Global.g_pScreenRecorder.IsRecording() == true)
				Global.g_pAudioMixer.PlayDecodedAudioData(Global.g_pScreenRecorder.GetIndex(), btAudioInputData, nSize, m_nVolume[0]); 

			// == Step 3 ================================================================================================================
			byte[] btAudioEncodeData = null;
			// Encoded audio is sent only when the socket thread exists and more than one channel
			// is present.
			if(Global.g_pSocketAudioThread != null && Global.g_nCurrChannelNum > 1)
			{	
                btAudioEncodeData = m_btEncodeBuffer;
                if(btAudioEncodeData != null)
                {
    				// Length byte, then payload; with m_nMergeCount 1, a 40-byte frame becomes
    				// [40][40 bytes], size 41, and is sent at once.
    				m_btMergeBuffer[m_nMergeSize++] = (byte)nAudioEncodeSize;	
    				System.arraycopy(btAudioEncodeData, 0, m_btMergeBuffer, m_nMergeSize, nAudioEncodeSize);
    				m_nMergeSize += nAudioEncodeSize;
    				
    				// Send the merged frames
    				if(++m_nMergeIndex == m_nMergeCount)
    				{
    					m_AVHeader.nTextSockH    = m_nTextSockH;
    					// Integer math: volume 50 gives 32767*50/100 = 16383.
    					m_AVHeader.nPeakValue    = 32767  *  m_nVolume[0]/100;
    					m_AVHeader.nDataSize     = m_nMergeSize;
    					// The zero-based index is sent as one-based.
    					m_AVHeader.cIndex        = (short)(m_nAudioIndex + 1);
    					m_AVHeader.cPacketCount  = (short)m_nMergeIndex;
    					m_AVHeader.lTimeStamp    = lTimeStamp;
    					m_AVHeader.nCodecSubType = Global.g_nAudioCodec;
    					
    					// The merge counters are reset only after the packet is sent.
    					Global.g_pSocketAudioThread.SendData(m_btMergeBuffer, m_nMergeSize, m_AVHeader);
    					if(Global.g_bShowFPS || m_bShowFPS)	
    						Global.g_ulASendDataSize += (m_nMergeSize + 16);
    						
    					m_nMergeIndex	   = 0;
    					m_nMergeSize	   = 0;
    				}
                }
			}
			
			// == Step 4 - Display audio peak value ===================================================================================== 
			if(m_ChannelLayout != null)
			{
				m_VolumeLevel.CalculateAudioVolume(m_ChannelLayout, m_nVolume[0]);
				
				if(m_ChannelLayout.m_VolumeIndicator != null)
					m_ChannelLayout.m_VolumeIndicator.setVolume(m_nVolume[0]);
			}
			
			// == Step 5 - Display Microphone Waves ===================================================================================== 
			if(m_bOscDisplay)
			{
				// Copies the little-endian frame into the short buffer, which holds exactly one
				// frame of InBUFSIZE/2 samples; SetOscDisplay must have allocated it.
				ByteBuffer.wrap(btAudioInputData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(m_btMixShortBuffer);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	public void ClearAudioVolume()
	{
		if(m_ChannelLayout != null)
			m_VolumeLevel.ClearAudioVolume(m_ChannelLayout);
	}
	
	@SuppressLint("NewApi")
	public void Close()
	{
		// The record thread is stopped before the effects and recorder are released, and the
		// encoder is closed outside the try so it is destroyed even if a release throws.
		if(StartupParam.m_bDebugMode) VOALogger.info("AudioInputThread", "Close", "Close() called");
		
		try
		{
			// Cleared so that onResume will not restart recording.
			m_bAudioRecordStart = false;
			StopRecord();
			
			if(Build.VERSION.SDK_INT >= 16)
			{
				if(m_EchoCanceler != null)
				{
					if(m_EchoCanceler.getEnabled())	m_EchoCanceler.setEnabled(false);
					m_EchoCanceler.release();
					m_EchoCanceler = null;
				}
			
				if(m_NoiseSuppressor != null)
				{
					if(m_NoiseSuppressor.getEnabled())	m_NoiseSuppressor.setEnabled(false);
					m_NoiseSuppressor.release();
					m_NoiseSuppressor = null;
				}
					
				if(m_GainControl != null)
				{
					if(m_GainControl.getEnabled())		m_GainControl.setEnabled(false);
					m_GainControl.release();
					m_GainControl = null;
				}
			}
			
			if(m_pAudioRecord != null)
			{
				if(m_pAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED)
					m_pAudioRecord.stop();	
				m_pAudioRecord.release();
				m_pAudioRecord = null;
			}
	
			m_btRecordBuffer  = null;
			m_btMergeBuffer   = null;
			m_btMixShortBuffer = null;
		}
		catch(Exception e) { e.printStackTrace(); }
		
		m_bInitAudioEncoder  = false;
		Native.closeAudioEncoder(); // Destroy encoder
	}
	
	@SuppressLint("NewApi")
	public int GetAudioSessionId()
	{
		if(Build.VERSION.SDK_INT >= 16)
			return m_pAudioRecord.getAudioSessionId();
		else
			return -1;
	}

	/**
	 * Falls back to the current tick if no frame has set it yet.
	 */
	public long GetCurrentTick()
	{
		if(m_dwCurrentTick == 0)
			m_dwCurrentTick = Global.GetTickCount();
		return m_dwCurrentTick;
	}

	@SuppressLint("NewApi")
	public boolean GetEchoCancelerEnabled()
	{
		// False below API 16, when the effect was never created, or when it is no longer
		// available.
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(m_EchoCanceler != null && AcousticEchoCanceler.isAvailable())
				return m_EchoCanceler.getEnabled();
		}
		return false;
	}

	@SuppressLint("NewApi")
	public boolean GetGainControlEnabled()
	{
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(m_GainControl != null && AutomaticGainControl.isAvailable())
				return m_GainControl.getEnabled();
		}
		return false;
	}	

	@SuppressLint("NewApi")
	public boolean GetNoiseSuppressorEnabled()
	{
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(m_NoiseSuppressor != null && NoiseSuppressor.isAvailable())
				return m_NoiseSuppressor.getEnabled();
		}
		return false;
	}

	public short[] GetOscShortBuffer()
	{
		return m_btMixShortBuffer;
	}

	public boolean IsAudioRecording()
	{
		return m_bAudioRecording;
	}

	/**
	 * onResume restarts the thread only while m_bAudioRecordStart is true.
	 */
	public void onPause()
	{
		StopRecord();
	}

	public void onResume()
	{
		if(m_bAudioRecordStart)
			StartRecord();
	}

	public void SetAudioIndex(int nTextSockH, short nAudioIndex)
	{
		m_nTextSockH = nTextSockH;
		m_nAudioIndex = nAudioIndex;
		// Also published globally so other code can read this client's audio index.
		Global.g_nMyAudioIndex = m_nAudioIndex;
	}
	
	@SuppressLint("NewApi")
	public void SetEchoCancelerEnabled(boolean bEnable)
	{
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(m_EchoCanceler != null && AcousticEchoCanceler.isAvailable())
			{
				m_EchoCanceler.setEnabled(bEnable);
				// The toast reads the state back, so it shows what the device actually applied.
				Global.getMainActivity().toastMsgInformation("Acoustic Echo Canceler : " + (m_EchoCanceler.getEnabled() ? "ON" : "OFF"));
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void SetGainControlEnabled(boolean bEnable)
	{
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(m_GainControl != null && AutomaticGainControl.isAvailable())
			{
				m_GainControl.setEnabled(bEnable);
				Global.getMainActivity().toastMsgInformation("Automatic Gain Control : " + (m_GainControl.getEnabled() ? "ON" : "OFF"));
			}
		}
	}
	
	public void SetMediaCapture(boolean bCapture)
	{
		// Stops the microphone so only media-capture frames reach AudioChannelSendProc.
		if(bCapture)
		{
			StopRecord();
			
			if(m_pMediaPlaybackCallback == null)
				m_pMediaPlaybackCallback = new MediaPlaybackCallback(this);
			
			if(Global.g_pMediaCapture != null)
				Global.g_pMediaCapture.setPlaybackCallback(m_pMediaPlaybackCallback);
		}
		else
		{
			if(Global.g_pMediaCapture != null)
				Global.g_pMediaCapture.setPlaybackCallback(null);
			
			// StartRecord may still refuse, for example when mic capture is off or in observer
			// mode.
			StartRecord();
		}
	}
	
	@SuppressLint("NewApi")
	public void SetNoiseSuppressorEnabled(boolean bEnable)
	{
		if(Build.VERSION.SDK_INT >= 16)
		{
			if(m_NoiseSuppressor != null && NoiseSuppressor.isAvailable())
			{
				m_NoiseSuppressor.setEnabled(bEnable);
				Global.getMainActivity().toastMsgInformation("Noise Suppressor : " + (m_NoiseSuppressor.getEnabled() ? "ON" : "OFF"));
			}
		}
	}
	
	public void SetOscDisplay(boolean bOscDisplay)
	{
		m_bOscDisplay = bOscDisplay;
		if(m_bOscDisplay)
		{
			// Allocated once and kept when the display is switched off.
			if(m_btMixShortBuffer == null)
				m_btMixShortBuffer = new short[Global.g_nEncInBUFSIZE/2];
		}
	}
	
	public void SetUseVRB(boolean bAudioVBR)
	{
		synchronized(m_EncoderLock)
		{
			// Rebuilds only when the setting changes; holding the lock keeps encodes out while the
			// flag is false.
			if(bAudioVBR != StartupParam.m_bUseAudioVBR)
			{
				m_bInitAudioEncoder = false;
				
				// Destroy encoder
				Native.closeAudioEncoder();

				StartupParam.m_bUseAudioVBR = bAudioVBR;
				Native.initAudioEncoder(Global.g_nAudioCodec, StartupParam.m_bUseAudioVBR, StartupParam.m_nSpeexMaxVBR);
				m_bInitAudioEncoder = true;
			}
		}
	}

	public void SetVolume(int nVolume)
	{
		if(m_ChannelLayout != null)
			m_VolumeLevel.CalculateAudioVolume(m_ChannelLayout, nVolume);
	}
	
	public boolean StartRecord()
	{		
		// Needs a recorder and buffer, no running thread, mic capture enabled and not observer
		// mode.
		if(m_pAudioRecord == null || m_btRecordBuffer == null)
			return false;
		if(m_bAudioRecording || Global.g_bMicCapture == false)
			return false;
		if(StartupParam.m_bObserverMode)	// No Send
			return false;
				
		try 
		{
			// Flags are set before start so the new thread's loop condition is true when it
			// starts.
			m_bThreadKilled      = false;	 
			m_bAudioRecording    = true;

			m_AudioRecordThread = new AudioRecordThread();
			m_AudioRecordThread.start();
		
			VOALogger.error("AudioInputThread", "StartRecord", "Audio record start !!!");
		}
		catch(Exception e) { e.printStackTrace(); return false; }
			
		return true;
	}

	public void StopRecord()
	{
		if(m_bAudioRecording == false)
			return;

		try
		{
			m_bAudioRecording  = false;	    // Thread Terminate~
			
			if(m_AudioRecordThread != null)
			{ 				
				if(!m_bThreadKilled)
				{
					// Waits up to 5 s; the thread only sees the cleared flag once its current
					// blocking read returns.
					try{ m_AudioRecordThread.join(5000); } catch (Exception e) { }
				}

				m_AudioRecordThread = null;
			}
			
			VOALogger.error("AudioInputThread", "StopRecord", "Audio record stop !!!");
		}
		catch(Exception e) { e.printStackTrace(); }
	}
	
	class AudioRecordThread extends Thread
	{
		public AudioRecordThread()
		{
		}
		
		@Override
		public void run()
		{
	    	if(Global.g_bChangeThreadPrioty)
	    		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO); 	// android only
	    	
			try
			{
				if(m_pAudioRecord != null)
					m_pAudioRecord.startRecording();
				
				int nReadedData = 0;
				// Also ends on the global close flag.
				while(m_bAudioRecording && m_pAudioRecord != null && !Global.g_bWantClose)
				{
					m_dwCurrentTick = Global.GetTickCount();
					
					if(m_pAudioRecord == null || m_btRecordBuffer == null) 
						break;
					
					nReadedData = m_pAudioRecord.read(m_btRecordBuffer, 0, Global.g_nEncInBUFSIZE);
					// Checked again after the blocking read so a frame read after StopRecord is
					// not sent.
					if(!m_bAudioRecording)	// after stoprecording()...  
						break;
					// Short reads are ignored; only full frames match the encoder's input size.
					if(nReadedData == Global.g_nEncInBUFSIZE)
					{
						if(AudioChannelSendProc(m_btRecordBuffer, Global.g_nEncInBUFSIZE, m_dwCurrentTick) == false)
						{
							Utility.Sleep(this, 2);
						}
					}
				}	
				
				if(m_pAudioRecord != null)
				{
					// Stop the recorder while holding its lock
					synchronized (m_pAudioRecord)
					{
						m_pAudioRecord.stop();
					}
				}
			}
			catch(Exception e){ e.printStackTrace(); }
	
			// Set even when the loop ends by exception, so a later StopRecord skips the join.
			m_bThreadKilled = true;
			if(StartupParam.m_bDebugMode) VOALogger.info("AudioRecordThread", "Thread", "Terminated...");
		}
    }	// AudioRecordThread
	
	class MediaPlaybackCallback implements MediaCapture.PlaybackCallback
	{
		AudioInputThread m_AudioInputThread = null;
		
		public MediaPlaybackCallback(AudioInputThread audioInputThread)
		{
			m_AudioInputThread = audioInputThread;
		}
		/**
		 * Frames whose size differs from g_nEncInBUFSIZE are dropped by AudioChannelSendProc.
		 */
		public void onPlaybackFrame(byte[] samples, int nSize, long timeStamp)
		{
			m_dwCurrentTick = timeStamp;
			m_AudioInputThread.AudioChannelSendProc(samples, nSize, timeStamp);
		}
	}
}
