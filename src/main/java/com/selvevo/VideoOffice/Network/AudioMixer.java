/*
 * Mixes decoded 16-bit PCM from up to 256 indexed channels into one mono stream and plays it
 * through an Android AudioTrack. Callers push little-endian byte blocks into per-channel sample
 * queues through PlayDecodedAudioData, which also watches queue depth and sets how many samples to
 * drop from later blocks. A background thread takes one block from each channel that holds more
 * than a block, mixes them, hands the mix to the screen recorder while it records, applies gain or
 * mute, writes to the track and reports a peak level to each channel's ChannelView. StartPlay
 * builds the track and sets m_bAudioEnable, without which nothing is queued, and InitChannel must
 * create an index's queue before its data is kept. Repeated write failures post to
 * m_hAudioRestart, which rebuilds the track; StopPlay ends the thread and releases the track, and
 * Close also drops every queue.
 */
package com.selvevo.VideoOffice.Network;

import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AudioMixer {
	private AudioMixingThread m_AudioMixingThread = null;
	/**
	 * onResume restarts playback only while this is true; Close clears it.
	 */
	public boolean m_bAudioPlayStart = false;
	
	private AudioArrayList[] m_AudioArrayList = null;
	/**
	 * Upper bound of the mixing loop's scan, which runs from 0 to this value inclusive and skips
	 * null slots. CloseChannel recomputes it and InitChannel only raises it.
	 */
	private int m_nMaxIndex = 0;
	private int m_nChannels = 0;
	/**
	 * Samples per mix block: Global.g_nMixerBUFSIZE counts bytes and each sample takes two, so 640
	 * bytes would give 320 samples.
	 */
	private int m_nSamplesSize = 0;
	private boolean m_bAudioEnable = false;
	private boolean m_bAudioPlay = false;
	private boolean m_bRunThread = false;
	private boolean m_bThreadKilled = false;
	/**
	 * Per-channel number of samples dropped from each incoming block: 0, 4, 8 or 16, chosen in
	 * PlayDecodedAudioData.
	 */
	private char[] m_nRemoveDataCount = null;
	/**
	 * Failed AudioTrack writes since the last restart request; a restart is posted once it passes
	 * 3.
	 */
	private short m_nErrorCount = 0;
	private int m_nVolume = 100;
	private int m_nBufferingTime = 0;
	private float m_fGain = 1.0f;
	
	private AudioTrack m_AudioTrack = null;
	private ChannelView[] m_arrChannelInfo = null;
	/**
	 * One block per channel that had data in the current pass, filled in slot order rather than by
	 * channel index; the thread's arrJ maps each slot back to its index. StartPlay allocates it
	 * and StopPlay drops it.
	 */
	private short[][] m_arrMixShortBuffer = null;
	/**
	 * Queue depth thresholds, counted in whole blocks of m_nSamplesSize samples; they start at 10,
	 * 15, 25, 50 and 100 and ChangeBufferingTime shifts them per channel.
	 */
	private short[] m_arrQUEUE_SIZE_NORMAL = null;
	private short[] m_arrQUEUE_SIZE_OVER1 = null;
	private short[] m_arrQUEUE_SIZE_OVER2 = null;
	private short[] m_arrQUEUE_SIZE_OVER3 = null;
	private short[] m_arrQUEUE_SIZE_OVERCLEAR = null;
	
	private int m_nAudioMinBufferSize = 0;
	/**
	 * Multiplier on every buffer size; at 1 it leaves sizes unchanged.
	 */
	private final int MERGE_SIZE = 1;
	
	public AudioMixer() {
		SharedPreferences preferences = Global.g_Preferences;
		
		// The stored volume is read only when the app controls volume; a stored value of 0 or
		// below becomes 100, and a stored 50 gives a gain of 0.5.
		if(!Global.g_bUseSystemVolume && preferences != null) {
    		m_nVolume = preferences.getInt("Volume", 100);
    		if(m_nVolume <= 0)
    			m_nVolume = 100;    	
			m_fGain = (float)m_nVolume / (float)100.0;
			Global.g_nOutputVolume = m_nVolume;
    	}
	
		m_nSamplesSize = (Global.g_nMixerBUFSIZE * MERGE_SIZE) / 2;
		
		m_AudioArrayList = new AudioArrayList[256];
		m_nRemoveDataCount = new char[256];
		m_arrQUEUE_SIZE_NORMAL = new short[256];
		m_arrQUEUE_SIZE_OVER1 = new short[256];
		m_arrQUEUE_SIZE_OVER2 = new short[256];
		m_arrQUEUE_SIZE_OVER3 = new short[256];
		m_arrQUEUE_SIZE_OVERCLEAR = new short[256];
		
		m_arrChannelInfo = new ChannelView[256];
		 
		for(int i = 0; i < 256; i++) {
			m_arrChannelInfo[i] = null;
			
			m_arrQUEUE_SIZE_NORMAL[i] = (short) 10;
			m_arrQUEUE_SIZE_OVER1[i] = (short) 15;
			m_arrQUEUE_SIZE_OVER2[i] = (short) 25;
			m_arrQUEUE_SIZE_OVER3[i] = (short) 50;
			m_arrQUEUE_SIZE_OVERCLEAR[i] = (short) 100;
			
			m_nRemoveDataCount[i] = 0; 
		}
	}
	
	public float GetGain() {
		return m_fGain;
	}
	
	public int GetVolume() {
		return m_nVolume;
	}
	
	/**
	 * No range check: 150 gives a gain of 1.5, and the mixing loop clamps amplified samples to the
	 * 16-bit range. The value is written to preferences only in StopPlay.
	 */
	public void SetVolume(int volume) {
		m_nVolume = volume;
		m_fGain = (float)m_nVolume / (float)100.0;
	}
	
	/**
	 * FIFO of one channel's samples in a circular array sized for 10 blocks; m_nSize mirrors its
	 * count so count(n) can report whole blocks, e.g. 700 samples with 320 per block gives 2.
	 */
	class AudioArrayList {
		private CircularShortArray m_ArrayList = null;
		private int m_nSampleSize = 0;
		private int m_nSize = 0;
		
		public int size() {
			return m_nSize;
		}
		
		public int count(int nBytes) {
			return (m_nSize / nBytes);
		}
		
		public AudioArrayList(int nSampleSize) {
			m_nSampleSize = nSampleSize;
			m_ArrayList = new CircularShortArray(m_nSampleSize * 10);
		}
		
		public void clear() {
			synchronized(this) {
				m_ArrayList.clear();
				m_nSize = 0;
			}
		}
		
		/**
		 * Removes exactly nNumberOfValues samples into the target only when that many are queued;
		 * otherwise the queue is left untouched and false is returned. If popFirst throws partway,
		 * the samples already taken are lost and false is returned.
		 */
		public boolean del(short[] saTargetValues, int nNumberOfValues) {
			boolean bSuccess = false;
			
			synchronized (this) {
				if(m_ArrayList.size() >= nNumberOfValues) {
					bSuccess = true;
					for(int x = 0; x < nNumberOfValues; x++) {
						try {
							saTargetValues[x] = m_ArrayList.popFirst();
							
							m_nSize--;
							if(m_nSize < 0)
								m_nSize = 0;
							
						} catch (Exception e) {
							bSuccess = false;
							break;
						}
					}
				}
			}
			return bSuccess;
		}
		
		// Drops up to nDiv samples at evenly spaced positions to shrink the queue
		public void add(byte[] bySourceDatas, int nSize, int nDiv) {
			// Only a block of exactly m_nSampleSize samples, that is nSize bytes equal to twice
			// that, is accepted; any other size is silently ignored.
			if(bySourceDatas == null || m_nSampleSize != nSize / 2)
				return;
			
			synchronized(this) {
				int nTempCount = 0;
				int nPlayIndex = 0;
				boolean bInsert = false;
				
				for(int x = 0; x < m_nSampleSize; x++) {
					bInsert = true;
					// With 320 samples and nDiv 4 the step is 80, so samples 0, 80, 160 and 240
					// are dropped and 316 are kept. With 330 samples and nDiv 16 the step is 20,
					// giving 17 positions; nTempCount stops the drops at 16, so sample 320 is
					// kept.
					if(nDiv > 0 && x % (m_nSampleSize / nDiv) == 0) {
						bInsert = false;
						if(nDiv > 0) {
							nTempCount++;
							if(nTempCount > nDiv)
								bInsert = true;
						}
					}
					if(bInsert) {
						nPlayIndex = x * 2;
						// Two bytes, low first, form one signed sample.
						int nValue = ((bySourceDatas[nPlayIndex + 1] << 8) & 0xFF00) | (bySourceDatas[nPlayIndex] & 0xFF);
						m_ArrayList.addLast((short)nValue);
						m_nSize++;
					}
				}
			}
		}
	};
	
	class AudioMixingThread extends Thread {
		private boolean m_bThreadWait = false;
		private boolean m_bUseThreadWait = false;
		
		public AudioMixingThread () {
			super();
		}
		
		/**
		 * With m_bUseThreadWait false, as it starts, the loop pauses through Utility.Sleep instead
		 * of wait().
		 */
		public synchronized void threadWait() {
			if(m_bUseThreadWait) {
				if(!m_bThreadWait) {
					try {
						m_bThreadWait = true;
						wait();
						m_bThreadWait = false;
					}
					catch(Exception e) {
						e.printStackTrace();
						m_bThreadWait = false;
					}
				}
			} else 
				Utility.Sleep(this, 1);
		}
		
		public synchronized void threadNotify() {
			if(m_bUseThreadWait) {
				if(m_bThreadWait) {
					notify();
				}
			} 
		}
		
		public synchronized void threadNotifyAll() {
			if(m_bUseThreadWait) {
				notifyAll();
			}
		}
		
		@Override
		public void run() {
			boolean bPlay = false;
			
			if(Global.g_bChangeThreadPrioty)
				Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
			
			int nBufferSize = Global.g_nMixerBUFSIZE * MERGE_SIZE;
			int nSamplesSize = nBufferSize / 2;
			// arrJ holds the channel index of each filled mix slot, and arrSpeaker holds that
			// slot's peak level.
			int[] arrJ = new int[256]; 
			int[] arrSpeaker = new int[256];
			short[] arrOutput = new short[nSamplesSize];
			short[] arrZero = new short[nSamplesSize];
			
			byte[] byAudioData = new byte[nBufferSize];
			
			ByteBuffer byteBuffer = ByteBuffer.wrap(byAudioData);
			
			for(int x = 0; x < nSamplesSize; x++) 
				arrZero[x] = 0;
			
			// StopPlay ends the loop by clearing m_bRunThread; Global.g_bWantClose ends it on app
			// close.
			while(m_bRunThread && !Global.g_bWantClose) {
				try {
					int nDelCount = 0;
					 
					// Locks this thread object, not the AudioMixer that InitChannel and
					// CloseChannel lock.
					synchronized (this) {
						nDelCount = 0;
						 
						for(int x = 0; x <= m_nMaxIndex; x++) {
							if(m_AudioArrayList[x] == null)
								continue;
							
							// A channel takes part only when it holds more than one full block, so
							// a channel with exactly one block waits for more data.
							if(m_AudioArrayList[x].size() > nSamplesSize) {																								
								if(m_AudioArrayList[x].del(m_arrMixShortBuffer[nDelCount], nSamplesSize)) {
									arrJ[nDelCount] = x;
									arrSpeaker[nDelCount] = 0;
									nDelCount++;
								}
							}
						}
					}
					 
					if(nDelCount > 0) {	 
						if(Global.g_bUseSystemVolume || Global.g_nOutputVolume > 0) {
							// 혼합 파형 생성 & UI 갱신					
							for(int i = 0; i < nDelCount; i++) {
								// Slot 0 is copied as is, and every later slot is folded into the
								// running mix one at a time.
								if(i > 0) {
									float fMinus = 1.0f / 1.0f;
									
									for(int k = 0; k < nSamplesSize; k++) {
										// Two normalized samples are mixed as a + b - a*b when both
										// are positive, a + b + a*b when both are negative, and
										// a + b otherwise. Two loud same-sign signals then add up
										// to less than a + b in magnitude. fMinus is 1, so the
										// divide does not change the value.
										float fA = (float)arrOutput[k] / 32768.0f;
										float fB = (float)m_arrMixShortBuffer[i][k] / 32768.0f;
										float val = fA + fB - ((fA > 0.0f && fB > 0.0f) ? fA * fB : ((fA < 0.0f && fB < 0.0f) ? -(fA * fB) : 0.0f));
										// Both samples at 0.5 give 0.5 + 0.5 - 0.25 = 0.75, which
										// is stored as 24576.
										arrOutput[k] = (short)(Math.max(Math.min(val / fMinus, 1.0f), -1.0f) * 32768.0f);
										
										// Level as a percentage of full scale, e.g. 16384 gives
										// 49. Negative samples give negative values, and each
										// slot's peak starts at 0, so only positive peaks raise
										// it.
										int nSpeakerInt = (m_arrMixShortBuffer[i][k] * 100) / Short.MAX_VALUE;
										arrSpeaker[i] = Math.max(arrSpeaker[i], nSpeakerInt);
									}
								} else {
									for(int k = 0; k < nSamplesSize; k++) {
										arrOutput[k] = m_arrMixShortBuffer[i][k];
										
										int nSpeakerInt = (m_arrMixShortBuffer[i][k] * 100) / Short.MAX_VALUE;
										arrSpeaker[i] = Math.max(arrSpeaker[i], nSpeakerInt);
									}
								}
							}
							 
							// The recorder gets the mix before gain and mute, so local volume
							// changes do not affect the recording.
							if(Global.g_pScreenRecorder != null && Global.g_pScreenRecorder.IsRecording()) {
								byteBuffer.rewind(); 
								byteBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(arrOutput);
								Global.g_pScreenRecorder.SetMixedAudioData(byAudioData, nBufferSize);
							}
							
							// The pass is skipped at unit gain without mute. With gain 1.5, a
							// sample of 30000 becomes 45000 and is clamped to 32767.
							if(m_fGain != 1.0f || Global.g_bAudioOutputMute) {
								int nSample = 0;
								for(int i=0; i < arrOutput.length; i++) {
									nSample = Global.g_bAudioOutputMute ? 0 : (int)(arrOutput[i] * m_fGain);
									if(nSample >= Short.MIN_VALUE) {
										arrOutput[i] = (short) (nSample > Short.MAX_VALUE ? Short.MAX_VALUE : nSample);
									} else {
										arrOutput[i] = Short.MIN_VALUE;
									}
								}
							} 
							
							if(m_AudioTrack != null && m_bAudioEnable) {
								// In stream mode, write blocks until the track takes the data,
								// which paces this loop to the playback rate.
								int nLength = m_AudioTrack.write(arrOutput, 0, nSamplesSize);
								if(nLength > 0) {
									// Playback starts only after the first successful write, so
									// the track has data queued when it begins.
									if(m_AudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
										m_bAudioPlay = true;
										m_AudioTrack.play();
										VOALogger.info("AudioMixer", "run", String.format("audio played !!! (Channels: %d)", m_nChannels));
									}
								} else {
									// Zero or a negative return counts as a failure; the fourth
									// one posts a restart after 100 ms, and hasMessages keeps
									// restarts from stacking while one is pending.
									m_nErrorCount++;
	        		        		if(m_nErrorCount > 3) {
	        		        			if(m_hAudioRestart.hasMessages(0) == false) {
	        		        				m_nErrorCount = 0;
	        		        				m_hAudioRestart.sendEmptyMessageDelayed(0, 100);
	        		        			}
	        		        		}
								}
								
								// Set to true so the loop skips the pause and mixes the next block
								// at once.
								bPlay = true;
							} else
								bPlay = false;
							
							// Speaker 강도 갱신
							if(nDelCount > 0) {
								for(int x = 0; x < nDelCount; x++) {
									int k = arrJ[x];
									if(k >= 0 && k < 256 && m_arrChannelInfo[k] != null) 
										m_arrChannelInfo[k].UpdateAudioVolume(arrSpeaker[x]);
								}
							}
						} else {
							bPlay = false;

							// Once the track has played, silence is written when nothing can be
							// mixed, which keeps the track fed.
							if(m_bAudioPlay && m_AudioTrack != null)
								m_AudioTrack.write(arrZero, 0, nSamplesSize);					
						}
					} else {
						bPlay = false;

						if(m_bAudioPlay && m_AudioTrack != null)
							m_AudioTrack.write(arrZero, 0, nSamplesSize);
					}
				} catch (Exception e) {
					// Any exception in a pass makes the thread pause and then go on to the next
					// pass.
					bPlay = false;
				}
				
				if(!bPlay)
					threadWait();
			}
			
			// Lets StopPlay skip the join once the thread has ended.
			m_bThreadKilled = true;
			if(StartupParam.m_bDebugMode) 
				VOALogger.info("AudioMixer", "Thread", "Terminated...");
		}
	} 
	
	
	public boolean StartPlay() {
		VOALogger.info("AudioMixer", "StartPlay", "Audio play start !!!");

		m_bRunThread = true;
		
		m_nErrorCount = 0;
		
		try {
			// Mix buffers are reallocated on every call, while the thread is created only if none
			// exists.
			m_nSamplesSize = (Global.g_nMixerBUFSIZE * MERGE_SIZE) / 2;
			m_arrMixShortBuffer = new short[256][m_nSamplesSize];
			
			int nSessionId = 0;
			if(Global.g_pAudioInput != null)
				nSessionId = Global.g_pAudioInput.GetAudioSessionId();
			else
				nSessionId = -1;
			
			m_nAudioMinBufferSize = AudioTrack.getMinBufferSize(Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);							
			// When the audio input reports a session id, the track joins that session on API 16
			// and above.
			if(Build.VERSION.SDK_INT >= 16 && nSessionId >= 0) {
				m_AudioTrack = new AudioTrack(Global.g_nOutputStreamType, Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nAudioMinBufferSize * MERGE_SIZE, AudioTrack.MODE_STREAM, nSessionId);
			} else 
				m_AudioTrack = new AudioTrack(Global.g_nOutputStreamType, Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nAudioMinBufferSize * MERGE_SIZE, AudioTrack.MODE_STREAM);
			// An exception while building the track leaves m_bAudioEnable false and is only
			// logged; true is returned either way.
			if(m_AudioTrack != null) 
				m_bAudioEnable = true;
			
			if(m_AudioMixingThread == null) {
				m_bThreadKilled = false;
				m_AudioMixingThread = new AudioMixingThread();
				if(m_AudioMixingThread != null)
					m_AudioMixingThread.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	private void AudioStop() {
		m_bAudioPlay = false;
		
		try {
			if(m_AudioTrack != null) {
				synchronized(m_AudioTrack) {
					if(m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
						m_AudioTrack.flush();
						m_AudioTrack.stop();
						VOALogger.error("AudioMixer", "AudioStop", String.format("audio stopped !!! (Channels: %d)", m_nChannels));
					}
				}
			}
		} catch (Exception e) {
		}
	} 
	
	public void StopPlay() {
		VOALogger.error("AudioMixer", "StopPlay", "Audio play stop !!!");

		// Clearing both flags first stops queuing and lets the thread leave its loop; the join
		// below waits up to 3 seconds before the track is released.
		m_bAudioEnable = false;
		m_bRunThread = false;
		
		if(Global.g_Preferences != null && !Global.g_bUseSystemVolume) {	
    		SharedPreferences.Editor edit = Global.g_Preferences.edit();
    		if(edit != null) {
    			edit.putInt("Volume", m_nVolume);
    			edit.commit();
    		}
		}
		
		if(m_AudioMixingThread != null) {
			if(!m_bThreadKilled) {
				try {
					m_AudioMixingThread.join(3000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The reference is dropped even if the join timed out.
			m_AudioMixingThread = null;
		}
		
		try {
			if(m_AudioTrack != null) {
				m_AudioTrack.flush();
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
		} catch (Exception e) {
		}
		
		// Queues are kept, so a later StartPlay resumes with data already queued.
		if(m_arrMixShortBuffer != null) {
			for(int i = 0; i < 256; i++)
				m_arrMixShortBuffer[i] = null;
			m_arrMixShortBuffer = null;
		}
	}
	
	public void CloseChannel(int nIndex) {
		if(nIndex >= 256)
			return;
		
		try {
			// If no queue remains, the rescan keeps the old m_nMaxIndex, and the mixing loop skips
			// the null slots.
			m_arrChannelInfo[nIndex] = null;  
			if(m_AudioArrayList != null && m_AudioArrayList[nIndex] != null) {
				m_AudioArrayList[nIndex].clear();
				m_AudioArrayList[nIndex] = null;
				synchronized(this) {
					m_nChannels--;
				}
			}
			synchronized(this) {
				for(int i = 0; i < 256; i++) {
					if(m_AudioArrayList[i] != null)
						m_nMaxIndex = i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean InitChannel(ChannelView objChannel, int nIndex) {
		if(nIndex >= 256)
			return false;
		
		try {
			m_arrChannelInfo[nIndex] = objChannel;
			
			// Calling this again for an index only replaces its ChannelView; the queue and the
			// channel count stay as they are.
			if(m_AudioArrayList != null && m_AudioArrayList[nIndex] == null) {
				m_AudioArrayList[nIndex] = new AudioArrayList(m_nSamplesSize); 
				synchronized (this) {
					m_nMaxIndex = Math.max(m_nMaxIndex, nIndex);
					m_nChannels++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	
	/**
	 * Values of nMS below 20 give n = 0 and restore the default thresholds.
	 */
	public void ChangeBufferingTime(int nIndex, int nMS) {
		if(nIndex >= 256)
			return;
		
		if(m_nBufferingTime != nMS || m_arrQUEUE_SIZE_NORMAL[nIndex] != (short) (10 + nMS / 20)) {
			m_nBufferingTime = nMS;
			
			// Each 20 ms of buffering adds one block to every threshold. For example, 200 ms gives
			// n = 10, so NORMAL = 20 and OVERCLEAR = 110. m_nBufferingTime is shared across
			// channels, so the index's own NORMAL threshold is also compared.
			int n = nMS / 20;
			m_arrQUEUE_SIZE_NORMAL[nIndex] = (short) (10 + n);
			m_arrQUEUE_SIZE_OVER1[nIndex] = (short) (15 + n);
			m_arrQUEUE_SIZE_OVER2[nIndex] = (short) (25 + n);
			m_arrQUEUE_SIZE_OVER3[nIndex] = (short) (50 + n);
			m_arrQUEUE_SIZE_OVERCLEAR[nIndex] = (short) (100 + n);
		}
	}
	
	public void Clear(int nIndex) {
		if(nIndex >= 256)
			return;
		
		if(m_AudioArrayList != null && m_AudioArrayList[nIndex] != null) {
			VOALogger.error("AudioMixer", "Clear", String.format("Mixer clear !!! (index = %d, count = %d)", nIndex, m_AudioArrayList[nIndex].count(m_nSamplesSize)));
			// The drop rate is kept here; the next PlayDecodedAudioData resets it because the
			// queue is then at or below NORMAL.
			m_AudioArrayList[nIndex].clear();
		}
	}
	
	public void PlayDecodedAudioData(int nIndex, byte[] byAudioDatas, int nSize, int nNumberOfSamples) {
		if(nIndex >= 256)
			return;
		
		if(m_bAudioEnable && m_AudioArrayList != null && m_AudioArrayList[nIndex] != null) {
			// A queue already past OVERCLEAR, 100 blocks by default, is emptied before the new
			// block is added.
			if(m_AudioArrayList[nIndex].count(m_nSamplesSize) > m_arrQUEUE_SIZE_OVERCLEAR[nIndex]) {
    			m_AudioArrayList[nIndex].clear();
			}
			
        	if(nSize > 0)
        		m_AudioArrayList[nIndex].add(byAudioDatas, nSize, m_nRemoveDataCount[nIndex]);
        	
        	// The drop rate rises to 4, 8 or 16 past OVER1, OVER2 or OVER3 and falls back to 0
        	// only at or below NORMAL. With the defaults, 30 blocks set 8, draining to 12 keeps 8,
        	// and 10 clears it.
        	if(m_AudioArrayList[nIndex].count(m_nSamplesSize) > m_arrQUEUE_SIZE_OVER3[nIndex]) {
        		m_nRemoveDataCount[nIndex] = 16;
        	} else if(m_AudioArrayList[nIndex].count(m_nSamplesSize) > m_arrQUEUE_SIZE_OVER2[nIndex]) {
        		if(m_nRemoveDataCount[nIndex] < 8)
        			m_nRemoveDataCount[nIndex] = 8;
        	} else if(m_AudioArrayList[nIndex].count(m_nSamplesSize) > m_arrQUEUE_SIZE_OVER1[nIndex]) {
        		if(m_nRemoveDataCount[nIndex] < 4)
        			m_nRemoveDataCount[nIndex] = 4;
        	}
        	
        	if(m_nRemoveDataCount[nIndex] > 0 && m_AudioArrayList[nIndex].count(m_nSamplesSize) <= m_arrQUEUE_SIZE_NORMAL[nIndex]) {
        		m_nRemoveDataCount[nIndex] = 0; 
        	}
		}
	}
	
	public int GetRemoveCount(int nIndex) {
		if(nIndex < 256 && m_nRemoveDataCount != null)
			return m_nRemoveDataCount[nIndex];
		return 0;
	}
	
	public int GetCount(int nIndex) {
		if(nIndex < 256 && m_AudioArrayList != null && m_AudioArrayList[nIndex] != null)
			return m_AudioArrayList[nIndex].count(m_nSamplesSize);
		return 0;
	}
	
	public boolean IsRunning() { 
        return m_bRunThread;
	}
	
	public int GetAudioSessionId() {
		// Returns 0 when no track exists.
		if(m_AudioTrack == null)
			return 0;
		
		return m_AudioTrack.getAudioSessionId(); 
	}
 	
	public void Close() {
		if(StartupParam.m_bDebugMode)
			VOALogger.info("AudioMixer", "Close", "Close() called");
		
		// Clearing this first keeps onResume from restarting playback. After Close the queue array
		// is null, so InitChannel and PlayDecodedAudioData do nothing.
		m_bAudioPlayStart = false;
		StopPlay();
		
		try {
			if(m_AudioArrayList != null) {
				for(int i = 0; i < 256; i++) {
					if(m_AudioArrayList[i] != null) {
						m_AudioArrayList[i].clear();
						m_AudioArrayList[i] = null;
					}
				}
				
				m_AudioArrayList = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void onPause() {
		StopPlay();
	}
	
	public void onResume() {
		if(m_bAudioPlayStart)
			StartPlay();
	}
	
	/**
	 * Built with no Looper, so the handler runs on the thread that created the AudioMixer. It
	 * rebuilds the track as StartPlay does and clears m_bAudioEnable meantime, so the mixing
	 * thread skips track writes and nothing is queued. m_bAudioPlay is cleared with the old track,
	 * so play() is called again after the next successful write.
	 */
	public Handler m_hAudioRestart = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			VOALogger.error("AudioMixer", "AudioRestart", "Mixer restart...");
			
        	m_bAudioEnable = false;
        	
        	try {
            	if(m_AudioTrack != null) {
        			m_AudioTrack.flush();
        			m_AudioTrack.stop();
        			m_AudioTrack.release();
        			m_AudioTrack = null;
        			m_bAudioPlay = false;
            	}
            	
            	m_nErrorCount = 0;

            	int nSessionId = 0;
    			if(Global.g_pAudioInput != null)
    				nSessionId = Global.g_pAudioInput.GetAudioSessionId();
    			else
    				nSessionId = -1;
    			
    			m_nAudioMinBufferSize = AudioTrack.getMinBufferSize(Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);							
    			if(Build.VERSION.SDK_INT >= 16 && nSessionId >= 0) 
    				m_AudioTrack = new AudioTrack(Global.g_nOutputStreamType, Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nAudioMinBufferSize * MERGE_SIZE, AudioTrack.MODE_STREAM, nSessionId);
    			else 
    				m_AudioTrack = new AudioTrack(Global.g_nOutputStreamType, Global.g_nDecSAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, m_nAudioMinBufferSize * MERGE_SIZE, AudioTrack.MODE_STREAM);
    			
            	if(m_AudioTrack != null)
            		m_bAudioEnable = true;
            	
			} catch (Exception e) {
			} 
			
			return true;
		}
	});
}
