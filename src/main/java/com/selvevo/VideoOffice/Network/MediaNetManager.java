/*
 * Keeps one socket thread per media channel (video, audio, whiteboard and file share) in the
 * static slots of Global, and connects, starts, stops and reconnects them. Connect creates and
 * connects the threads for the enabled features, StartVideo and StartAudio then start them now or
 * after a delay, and Close stops them all. A channel is reconnected when a message reaches its
 * reconnect Handler: the Handler launches an AsyncTask that swaps a fresh thread into Global,
 * connects it in the background and, on failure, posts itself again after 3 seconds until
 * Global.g_bWantClose is set.
 */
package com.selvevo.VideoOffice.Network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.FileShare.SocketFSThread;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.VideoOffice.Whiteboard.SocketWBThread;

public class MediaNetManager {
	
	/**
	 * The capture size and quality are written to static VideoParameter fields, so every instance
	 * overwrites the values seen by all other code.
	 */
	public MediaNetManager() {
		VideoParameter.g_nCaptureWidth = 320;
		VideoParameter.g_nCaptureHeight = 240;
		VideoParameter.g_nVideoQuality = Global.g_nVideoQuality;
	}
	
	
	/**
	 * Built with the Callback-only constructor, so each Handler is bound to the Looper of the
	 * thread that constructs MediaNetManager, and its callbacks run there. The message code is
	 * ignored: any message starts one reconnect attempt, unless a close was requested or a task
	 * for this channel is still running.
	 */
	private Handler m_hVideoSocketReconnect = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {

			if (!Global.g_bWantClose) {
				if (!m_bOnVideoConnectTask) {
					m_bOnVideoConnectTask = true;
					new VideoSocketReconnectTask().execute();
				}
			}
			return true;
		}
	});
	
	/**
	 * Works like the video reconnect Handler, but for the audio channel, and is driven through
	 * AudioSocketReconnect.
	 */
	private Handler m_hAudioSocketReconnect = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {

			if (!Global.g_bWantClose) {
				if (!m_bOnAudioConnectTask) {
					m_bOnAudioConnectTask = true;
					new AudioSocketReconnectTask().execute();
				}
			}
			return true;
		}
	});
	
	/**
	 * Public because callers trigger whiteboard reconnects by sending it a message directly. It
	 * follows the same guard as the video Handler.
	 */
	public Handler m_hBoardSocketReconnect = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {

			if (!Global.g_bWantClose) {
				if (!m_bOnBoardConnectTask) {
					m_bOnBoardConnectTask = true;
					new BoardSocketReconnectTask().execute();
				}
			}
			return true;
		}
	});
	
	/**
	 * The file-share counterpart of m_hBoardSocketReconnect. It is also triggered by messages
	 * posted straight to it.
	 */
	public Handler m_hFSSocketReconnect = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {

			if (!Global.g_bWantClose) {
				if (!m_bOnFSConnectTask) {
					m_bOnFSConnectTask = true;
					new FSSocketReconnectTask().execute();
				}
			}
			return true;
		}
	}); 
	
	/**
	 * True from the moment a reconnect task is launched until its onPostExecute. This keeps at
	 * most one task per channel running, so parallel tasks cannot replace each other's thread in
	 * Global.
	 */
	private boolean m_bOnVideoConnectTask = false;
	private boolean m_bOnAudioConnectTask = false;
	private boolean m_bOnBoardConnectTask = false;
	private boolean m_bOnFSConnectTask = false;

	
	/**
	 * The result of the most recent Connect on each channel. A reconnect task writes it from its
	 * background thread, and its onPostExecute reads it to decide whether to retry.
	 */
	private boolean m_bVideoConnected = false;
	private boolean m_bAudioConnected = false;
	private boolean m_bBoardConnected = false;
	private boolean m_bFSConnected = false;
	/*启动视频处理线程Handler -- S*/
	public Handler m_hStartVideo = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {

			// Does nothing if the video thread was never created or was stopped and cleared, so a
			// delayed start that fires after StopVideo is harmless.
			if (Global.g_pSocketVideoThread != null) {
				if (!Global.g_pSocketVideoThread.IsStarted()) {
					Global.g_pSocketVideoThread.Start();
				}
			}
			return true;
		}
	});
	/*启动视频处理线程Handler -- E*/
	
	
	/*启动音频处理线程Handler -- S*/
	public Handler m_hStartAudio = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message arg0) {

			if (Global.g_pSocketAudioThread != null) {
				if (!Global.g_pSocketAudioThread.IsStarted()) {
					
					// Recording is started before the socket thread, in the same order as the
					// immediate path in StartAudio.
					if(Global.g_pAudioInput != null){
						Global.g_pAudioInput.StartRecord();
		            	Global.g_pAudioInput.m_bAudioRecordStart = true;
					}
					
					Global.g_pSocketAudioThread.Start();
				}
			}
			return true;
		}
	});
	/*启动音频处理线程Handler -- E*/
	
	public void Close() {
		if(StartupParam.m_bDebugMode)
			VOALogger.info("MediaNetManager", "Close", "Close() called");
		
		// Each Stop method clears its Global slot under the lock on this. After Close, the
		// reconnect tasks' identity checks fail, and any late Start or Send call finds null and
		// does nothing.
		StopVideo();
		StopAudio();
		
		StopWhiteboard();
		StopFileShare();
		
	}
	
	/**
	 * Each channel's own Connect result goes into its connected flag and is not returned. The
	 * method returns false only when an exception escapes, so a channel that simply fails to
	 * connect still yields true.
	 */
	public boolean Connect() {
		
		try {
			
			// The video thread is created only if at least one of the three video features is on.
			// Otherwise g_pSocketVideoThread stays as it was. The audio thread below is always
			// created.
			if (StartupParam.m_bUseVideoSharing || StartupParam.m_bUseSmallVideo || StartupParam.m_bUseMediaSharing) {
				Global.g_pSocketVideoThread = new SocketVideoThread();
				m_bVideoConnected = Global.g_pSocketVideoThread.Connect();
			}
			
			Global.g_pSocketAudioThread = new SocketAudioThread();
			m_bAudioConnected = Global.g_pSocketAudioThread.Connect();
			
			if (StartupParam.m_bUseWhiteboardSharing) {
				Global.g_pSocketWBThread = new SocketWBThread();
				m_bBoardConnected = Global.g_pSocketWBThread.Connect();
			}
			
			// File sharing needs both the support flag and the use flag. With only one of them
			// set, no file-share thread is created.
			if (StartupParam.m_bSupportFileSharing && StartupParam.m_bUseFileSharing) {
				Global.g_pSocketFSThread = new SocketFSThread();
				m_bFSConnected = Global.g_pSocketFSThread.Connect();
			}
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	
	/**
	 * Each Send*Message method quietly drops the message when its channel thread is null, for
	 * example after a Stop call or before Connect.
	 */
	public void SendAudioMessage(String strMessage) {
		if (Global.g_pSocketAudioThread != null) {
			Global.g_pSocketAudioThread.SendMsg(strMessage);
		}
	}
	
	public void SendFileShareMessage(String strMessage) {
		if (Global.g_pSocketFSThread != null) {
			Global.g_pSocketFSThread.SendMsg(strMessage);
		}
	}

    public void SendVideoMessage(String strMessage) {
    	if (Global.g_pSocketVideoThread != null) {
			Global.g_pSocketVideoThread.SendMsg(strMessage);
    	}
	}
	
	public void SendWhiteboardMessage(String strMessage) {
		if (Global.g_pSocketWBThread != null) {
			Global.g_pSocketWBThread.SendMsg(strMessage);
		}
	}
	
	/**
	 * Builds the AS1 packet for the audio socket, tagged with Global.g_MyTSockH, and sends its
	 * text form. The buffer's 100 is only its starting capacity, since a StringBuffer grows as
	 * needed. Send_FS1, Send_VS1 and Send_WS1 follow the same steps for their own channels.
	 */
	public void Send_AS1() {
		StringBuffer strbSend=new StringBuffer(100);
        PacketAS1 as1=new PacketAS1();
        as1.textSockH=Global.g_MyTSockH;
    	as1.makePacket(null, strbSend);
    	SendAudioMessage(strbSend.toString());
        if(VONetManager.m_bShowDebugLog) VOALogger.info("VONetManager", "Send_AS1", "Send AS1 >>>>");
	}
	
	public void Send_FS1() {
		StringBuffer strbSend=new StringBuffer(100);
		PacketFS1 fs1=new PacketFS1();
        fs1.textSockH=Global.g_MyTSockH;
    	fs1.makePacket(null, strbSend);
    	SendFileShareMessage(strbSend.toString());
        if(VONetManager.m_bShowDebugLog) VOALogger.info("VONetManager", "Send_FS1", "Send FS1 >>>>");
	}
	
	public void Send_VS1() {
		StringBuffer strbSend=new StringBuffer(100);
		PacketVS1 vs1=new PacketVS1();
		vs1.textSockH=Global.g_MyTSockH;
		vs1.makePacket(null, strbSend);
		SendVideoMessage(strbSend.toString());
        if(VONetManager.m_bShowDebugLog) VOALogger.info("VONetManager", "Send_VS1", "Send VS1 >>>>");
	}
    
	public void Send_WS1() {
		StringBuffer strbSend=new StringBuffer(100);
		PacketWS1 ws1=new PacketWS1();
		ws1.textSockH=Global.g_MyTSockH;
		ws1.makePacket(null, strbSend);
		SendWhiteboardMessage(strbSend.toString());
        if(VONetManager.m_bShowDebugLog) VOALogger.info("VONetManager", "Send_WS1", "Send WS1 >>>>");
	}
	
	/**
	 * A pending delayed start is always cancelled first, so only the latest call takes effect.
	 * Example: StartAudio(500) and then StartAudio(800) 100 ms later start audio once, 800 ms
	 * after the second call. The method always returns true, and it does nothing if the thread is
	 * missing or already started.
	 */
	public boolean StartAudio(int nDelay) {
		
			if (Global.g_pSocketAudioThread != null) {
				if (!Global.g_pSocketAudioThread.IsStarted()) {
				
					if (m_hStartAudio.hasMessages(0)) {
						m_hStartAudio.removeMessages(0);
					}
					
					if (nDelay == 0) {
						
						if(Global.g_pAudioInput != null){
							Global.g_pAudioInput.StartRecord();
							Global.g_pAudioInput.m_bAudioRecordStart = true;
						}
						
						Global.g_pSocketAudioThread.Start();
					} else {
						// A non-zero delay defers both the recording start and the thread start to
						// m_hStartAudio. Android treats a negative delay as zero, so the message
						// is then posted at once rather than run inline.
						m_hStartAudio.sendEmptyMessageDelayed(0, nDelay);
					}
				}
			}
			
			return true;
	}
	
	/**
	 * Unlike StartVideo and StartAudio, this calls Start without checking IsStarted, so every call
	 * reaches SocketFSThread.Start. StartWhiteboard behaves the same way.
	 */
	public boolean StartFileShare() {
		if (Global.g_pSocketFSThread != null) {
			Global.g_pSocketFSThread.Start();
		}
		return true;
	}
	
	public boolean StartVideo(int nDelay) {
		
				if (Global.g_pSocketVideoThread != null) {
				if (!Global.g_pSocketVideoThread.IsStarted()) {
					if (m_hStartVideo.hasMessages(0)) {
						m_hStartVideo.removeMessages(0);
					}
					if (nDelay == 0) {
						Global.g_pSocketVideoThread.Start();
					} else {
						m_hStartVideo.sendEmptyMessageDelayed(0, nDelay);
					}
				}
			}
			
			return true;
	}
	
	public boolean StartWhiteboard() {
		if (Global.g_pSocketWBThread != null) {
			Global.g_pSocketWBThread.Start();
		}
		return true;
	}
	
	/**
	 * Recording is stopped before the socket thread, outside the lock. Only the stop-and-clear of
	 * the Global slot is serialized with the reconnect tasks.
	 */
	public boolean StopAudio() {
			
			if (Global.g_pAudioInput != null) {
				Global.g_pAudioInput.StopRecord();
			}
			
			// This is the same monitor the reconnect tasks hold while they compare the Global slot
			// with their thread and start it. A Stop call therefore either runs before that check,
			// so the task sees a different slot and does not start the thread, or after it, so it
			// stops the thread the task just started.
			synchronized (this) {
				if (Global.g_pSocketAudioThread != null) {
					Global.g_pSocketAudioThread.Stop();
					Global.g_pSocketAudioThread = null;
				}
			}
			
			return true;
	}
	
	public boolean StopFileShare() {
			synchronized (this) {
				if (Global.g_pSocketFSThread != null) {
					Global.g_pSocketFSThread.Stop();
					Global.g_pSocketFSThread = null;
				}
			}
			return true;
	}
	
	public boolean StopVideo() {
			synchronized (this) {
				if (Global.g_pSocketVideoThread != null) {
					Global.g_pSocketVideoThread.Stop();
					Global.g_pSocketVideoThread = null;
				}
			}
			return true;
	}
	
	public boolean StopWhiteboard() {
			synchronized (this) {
				if (Global.g_pSocketWBThread != null) {
					Global.g_pSocketWBThread.Stop();
					Global.g_pSocketWBThread = null;
				}
			}
			return true;
	}
	
	/**
	 * With bClear set, any queued attempt is dropped first. With bReconnect set, an attempt is
	 * queued only if none is pending, and it is sent at once when the delay is 0 or less. Example:
	 * (true, 2000, true) replaces a pending attempt with one due in 2 s, while (true, 0, false)
	 * does nothing if one is already queued.
	 */
	public void AudioSocketReconnect(boolean bReconnect, long lDelayMiliSecond, boolean bClear) {
		
		if (bClear) {
        	if (m_hAudioSocketReconnect.hasMessages(0)) {
        		m_hAudioSocketReconnect.removeMessages(0);
        	}
        }
        
        if (bReconnect) {
        	if (!m_hAudioSocketReconnect.hasMessages(0)) {
        		if (lDelayMiliSecond > 0) {
        			m_hAudioSocketReconnect.sendEmptyMessageDelayed(0, lDelayMiliSecond);
        		} else {
        			m_hAudioSocketReconnect.sendEmptyMessage(0);
        		}
        	}
        }
	}
	
	/**
	 * Applies the same clear-then-queue rules as AudioSocketReconnect, but to
	 * m_hVideoSocketReconnect.
	 */
	public void VideoSocketReconnect(boolean bReconnect, long lDelayMiliSecond, boolean bClear) {

		if (bClear) {
        	if (m_hVideoSocketReconnect.hasMessages(0)) {
        		m_hVideoSocketReconnect.removeMessages(0);
        	}
        }
        
        if (bReconnect) {
        	if (!m_hVideoSocketReconnect.hasMessages(0)) {
        		if (lDelayMiliSecond > 0) {
        			m_hVideoSocketReconnect.sendEmptyMessageDelayed(0, lDelayMiliSecond);
        		} else {
        			m_hVideoSocketReconnect.sendEmptyMessage(0);
        		}
        	}
        }
	}
	
	/**
	 * onPreExecute runs first and replaces the file-share thread in Global, doInBackground
	 * connects the new thread away from the Handler's thread, and onPostExecute either ends the
	 * cycle or schedules the next attempt.
	 */
	class FSSocketReconnectTask extends AsyncTask<Void, Integer, Integer> {
		private SocketFSThread m_pThread;

		@Override
		protected Integer doInBackground(Void... params) {

			// m_pThread is copied to a local so the identity check below compares against the
			// exact thread this task created.
			SocketFSThread pThread = m_pThread;
			
			if (pThread != null) {
				m_bFSConnected = pThread.Connect();
				
				// Start runs only after a successful Connect, and only while the thread is still
				// the current one. A failed thread is left in Global unstarted until the next
				// attempt stops it.
				synchronized (MediaNetManager.this) {
					if (m_bFSConnected && Global.g_pSocketFSThread == pThread)
						pThread.Start();
					else if (m_bFSConnected)
						pThread.Stop();
				}
			}
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			
			// The busy flag is cleared before the retry is posted. Otherwise the Handler would see
			// a running task and drop the retry.
			m_bOnFSConnectTask = false;
			
			// retry after 3 seconds while the connection keeps failing
			if (!m_bFSConnected) {
				
				if (!Global.g_bWantClose) {
					m_hFSSocketReconnect.sendEmptyMessageDelayed(0, 3000);
				}
			}
			
			VOALogger.error("MediaManager", "ReconnectTask", "FileShare reconnect end");
		}
		
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			m_bOnFSConnectTask = true;
			// The old thread is stopped and the new, unconnected one goes into Global before the
			// background connect. Until that connect finishes, SendFileShareMessage targets the
			// new thread.
			if (Global.g_pSocketFSThread != null) {
				Global.g_pSocketFSThread.Stop();
				Global.g_pSocketFSThread = null;
			}
			m_pThread = new SocketFSThread();
			Global.g_pSocketFSThread = m_pThread;
			m_bFSConnected = false;
			VOALogger.error("MediaManager", "ReconnectTask", "FileShare reconnect start...");
		}
	}
	
	/**
	 * The whiteboard version of the reconnect task, with the same steps, lock and 3-second retry.
	 */
	class BoardSocketReconnectTask extends AsyncTask<Void, Integer, Integer> {
		private SocketWBThread m_pThread;

        @Override
        protected Integer doInBackground(Void... params) {

        	SocketWBThread pThread = m_pThread;
            
            if (pThread != null) {
            	m_bBoardConnected = pThread.Connect();
            	
            	synchronized (MediaNetManager.this) {
            		// If StopWhiteboard or another task changed the slot during Connect, the
            		// thread is no longer the one in use. A connected but replaced thread is
            		// stopped rather than started, and one that failed to connect is left for the
            		// next attempt to stop.
            		if (m_bBoardConnected && Global.g_pSocketWBThread == pThread)
            			pThread.Start();
            		else if (m_bBoardConnected)
            			pThread.Stop();
            	}
            }
            return 0;
        }
        
        protected void onPostExecute(Integer result) {
        	
        	m_bOnBoardConnectTask = false;
        	
        	if (!m_bBoardConnected) {
        		if (!Global.g_bWantClose) {
    				m_hBoardSocketReconnect.sendEmptyMessageDelayed(0, 3000);
    			}
        	}
            VOALogger.error("MediaManager", "ReconnectTask", "Whiteboard reconnect end");
        }
        
        protected void onPreExecute() {
        	
        	super.onPreExecute();
        	
        	m_bOnBoardConnectTask = true;
        	
        	if (Global.g_pSocketWBThread != null) {
        		Global.g_pSocketWBThread.Stop();
        		Global.g_pSocketWBThread = null;
        	}
        	
        	m_pThread = new SocketWBThread();
        	Global.g_pSocketWBThread = m_pThread;
        	m_bBoardConnected = false;
            VOALogger.error("MediaManager", "ReconnectTask", "Whiteboard reconnect start...");
        }
	}
	
	/**
	 * The audio version of the reconnect task. It restarts only the socket thread and does not
	 * restart recording.
	 */
	class AudioSocketReconnectTask extends AsyncTask<Void, Integer, Integer> {
		private SocketAudioThread m_pThread;
		
        @Override
        protected Integer doInBackground(Void... params) {

        	SocketAudioThread pThread = m_pThread;
            
            if (pThread != null) {
            	m_bAudioConnected = pThread.Connect();
            	
            	synchronized (MediaNetManager.this) {
            		if (m_bAudioConnected && Global.g_pSocketAudioThread == pThread)
            			pThread.Start();
            		else if (m_bAudioConnected)
            			pThread.Stop();
            	}
            }
            return 0;
        }
        
        protected void onPostExecute(Integer result) {

        	m_bOnAudioConnectTask = false;
        	
        	if (!m_bAudioConnected) {
        		if (!Global.g_bWantClose) {
    				m_hAudioSocketReconnect.sendEmptyMessageDelayed(0, 3000);
    			}
        	}
            VOALogger.error("MediaManager", "ReconnectTask", "Audio reconnect end");
        }
        
        protected void onPreExecute() {
        	
        	super.onPreExecute();
        	
        	m_bOnAudioConnectTask = true;
            
            if (Global.g_pSocketAudioThread != null) {
            	Global.g_pSocketAudioThread.Stop();
            	Global.g_pSocketAudioThread = null;
            }
            
            m_pThread = new SocketAudioThread();
            Global.g_pSocketAudioThread = m_pThread;
            m_bAudioConnected = false;
            VOALogger.error("MediaManager", "ReconnectTask", "Audio reconnect start...");
        }
	}
	
	/**
	 * The video version of the reconnect task, following the same lifecycle as the other three.
	 */
	class VideoSocketReconnectTask extends AsyncTask<Void, Integer, Integer> {
		private SocketVideoThread m_pThread;

		@Override
		protected Integer doInBackground(Void... params) {
			SocketVideoThread pThread = m_pThread;
			
			if (pThread != null) {
				m_bVideoConnected = pThread.Connect();
				
				synchronized (MediaNetManager.this) {
					// The thread is started only if it is still the Global video thread. A
					// connected but replaced thread is stopped.
					if (m_bVideoConnected && Global.g_pSocketVideoThread == pThread) {
						pThread.Start();
					} else if (m_bVideoConnected) {
						pThread.Stop();
					}
				}
			}
			return 0;
		}
		
		protected void onPostExecute(Integer result) {
			
			m_bOnVideoConnectTask = false;
			
			// A failed connect is retried every 3000 ms, each time with a brand-new thread, until
			// a connect succeeds or a close is requested.
			if (!m_bVideoConnected) {
				if (!Global.g_bWantClose) {
					m_hVideoSocketReconnect.sendEmptyMessageDelayed(0, 3000);
				}
			}
			VOALogger.error("MediaManager", "ReconnectTask", "Video reconnect end");
		}
		
		protected void onPreExecute() {
			
			super.onPreExecute();
			
			m_bOnVideoConnectTask = true;
            
            if (Global.g_pSocketVideoThread != null) {
            	Global.g_pSocketVideoThread.Stop();
            	Global.g_pSocketVideoThread = null;
            }
            
            m_pThread = new SocketVideoThread();
            Global.g_pSocketVideoThread = m_pThread;
            m_bVideoConnected = false;
            VOALogger.error("MediaManager", "ReconnectTask", "Video reconnect start...");
		}
	}
}
