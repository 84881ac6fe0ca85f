/*
 * Keeps the conference's channels in a table keyed by text socket handle and drives audio/video
 * processing for the remote ones. When Global.g_bAVPrcsOneThread is set, the constructor starts
 * MAX_AVTHREAD workers. Each worker repeatedly copies the table and calls AVProcess on the
 * ChannelViews whose index modulo MAX_AVTHREAD equals its own number. An idle worker waits on its
 * own Thread object until threadNotify or threadNotifyAll wakes it. InsertChannel and
 * RemoveChannel keep the table and the direct view array in step, and GetIndex and ReleaseIndex
 * hand out view indexes from a pool of 256. SetChannelView, MoveChannelView and
 * UpdateAllChannelView place views into the Global.g_ChannelLayout slots, and Close must come last
 * because it nulls the table and pool the other methods use.
 */
package com.selvevo.VideoOffice.UI;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;

import java.util.ArrayList;
import java.util.Collections;

public class VideoConfMain
{
	/**
	 * Number of workers; views are shared out by m_nIndex % MAX_AVTHREAD, so with 2, view indexes
	 * 0, 2, 4 go to worker 0 and 1, 3, 5 go to worker 1.
	 */
	public static final int MAX_AVTHREAD = 2;
	/**
	 * Size of the direct lookup array m_tblChannelView; channels with a handle at or above 8192
	 * are found only through m_tblChannelInfo.
	 */
	public static final int MAX_TEXTSOCKH = 8192;
	
	/**
	 * Worker loop; m_nPrcsIndex picks its slot in m_bRunning, m_bThreadKilled and m_bThreadWait,
	 * and which views it serves.
	 */
	private class AVPrcsThread extends Thread
	{
		private int m_nPrcsIndex = 0;
		
		public AVPrcsThread(int nPrcsIndex)
		{
			this.m_nPrcsIndex = nPrcsIndex;
		}

		public void run()
		{
			if (Global.g_bChangeThreadPrioty) {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
			}
			// Ends when Close clears this worker's m_bRunning slot or the global close flag is
			// set; Close also wakes the worker so that a waiting worker sees the change.
			while (m_bRunning[m_nPrcsIndex] && !Global.g_bWantClose) {
				// One timestamp per pass, shared by every view processed in that pass.
				long nCurrMillis = Global.GetTickCount();
				boolean bAVProcess = false;
				int	nCount = 0;
				ChannelInfo[] pChannelInfos;
				// The entries are copied under the lock and processed after it, so a concurrent
				// removal cannot shift the table under the loop and the workers still run side by side.
				synchronized (m_tblChannelInfo) {
					nCount = m_tblChannelInfo.size();
					pChannelInfos = new ChannelInfo[nCount];
					for (int i=0; i<nCount; i++)
						pChannelInfos[i] = (ChannelInfo) m_tblChannelInfo.valueAt(i);
				}
				if (nCount > 0) {
					try {
						for (int i=0; i<nCount; i++) {
							ChannelInfo pChannelInfo = pChannelInfos[i];
							if (pChannelInfo != null) {
								// The local channel is skipped because it is shown by the camera
								// capture view, not a ChannelView. A channel closed since the copy has no view.
								if (pChannelInfo.m_nTextSockH != Global.g_nMySocketH) {
									ChannelView pChannelView = (ChannelView) pChannelInfo.m_VideoView;
									// Only the views assigned to this worker are processed; a view
									// with index 3 goes to worker 1 when MAX_AVTHREAD is 2.
									if (pChannelView != null && (pChannelView.m_nIndex % MAX_AVTHREAD) == m_nPrcsIndex) {
										if (pChannelView.AVProcess(nCurrMillis)) {
											bAVProcess = true;
										}
									}
								}
							}
						}
					} catch (Exception e) {
						if (StartupParam.m_bDebugMode) {
							e.printStackTrace();
						}
					}
				}
				// The worker waits only when no view reported work; if any AVProcess returned true
				// it polls again at once.
				if (!bAVProcess) {
					threadWait(m_nPrcsIndex);
				}
			}
			// Lets Close skip joining a worker that has already left its loop.
			m_bThreadKilled[m_nPrcsIndex] = true;
		}
	}
	private AVPrcsThread m_AVPrcsThread[] = new AVPrcsThread[MAX_AVTHREAD];
	private boolean[] m_bThreadKilled = new boolean[MAX_AVTHREAD];
	/**
	 * Cleared per worker by Close to stop that worker's loop.
	 */
	private boolean[] m_bRunning = new boolean[MAX_AVTHREAD];
	/**
	 * True while the worker is blocked in threadWait; a second call made while it is set returns
	 * at once.
	 */
	private boolean[] m_bThreadWait = new boolean[MAX_AVTHREAD];
	/**
	 * Maps text socket handle to ChannelInfo; its monitor guards every walk of the table and every
	 * insertion or removal.
	 */
	private SparseArray<Object> m_tblChannelInfo = null;
	private Context m_Context = null;
	/**
	 * Pool of free view indexes; GetIndex takes from the front and ReleaseIndex puts indexes back
	 * at the front.
	 */
	private ArrayList<Integer> m_queueIndex = null;
	/**
	 * Direct view lookup by handle, kept in step with m_tblChannelInfo by InsertChannel and
	 * RemoveChannel.
	 */
	private View[] m_tblChannelView = null;
	/**
	 * The Handler(Callback) constructor binds this handler to the looper of the thread that builds
	 * this object, so any message sent to it runs UpdateAllChannelView on that thread.
	 */
	public Handler m_hUpdateAllChannelView = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			UpdateAllChannelView();
			return true;
		}
	});
	
	public VideoConfMain(Activity baseActivity) {
		// ChannelView instances created in SetChannelView are built with this application context.
		m_Context = baseActivity.getApplicationContext();
		m_tblChannelInfo = new SparseArray<Object>();
		
		if (m_queueIndex == null) {
			m_queueIndex = new ArrayList<Integer>();
			// Fills the pool with 0..255 in order, so the first GetIndex call returns 0.
			for (int i = 0; i < 256; i++) {
				m_queueIndex.add(i, i);
			}
		}
		
		Global.g_ChannelView = new ChannelView[256];
		
		// Without this flag no workers exist, and threadNotify and threadNotifyAll find only null
		// entries and do nothing.
		if (Global.g_bAVPrcsOneThread) {	
			for (int i=0; i<MAX_AVTHREAD; i++) {
				try {
					m_AVPrcsThread[i] = new AVPrcsThread(i);
					m_bThreadKilled[i] = false;
					m_bThreadWait[i] = false;
					// The flags are set before start so the worker's first loop check sees
					// m_bRunning as true.
					m_bRunning[i] = true;
					m_AVPrcsThread[i].start();
				}
				catch (Exception e) {
					e.printStackTrace();
					// If a start fails, the remaining workers are not created.
					break;
				}
			}
		}
		
		m_tblChannelView = new View[MAX_TEXTSOCKH];
		for (int i=0; i<MAX_TEXTSOCKH; i++) {
			m_tblChannelView[i] = null;
		}
	}
	
	/**
	 * When false, workers poll with a 1 ms sleep instead of waiting on their monitor.
	 */
	private boolean m_bUseThreadWait = true;
	private void threadWait(int index) {
		if (m_bUseThreadWait) {
			if (m_bThreadWait[index]) {
				return;
			}
			try {
				m_bThreadWait[index] = true;
				// Waits on the worker's own Thread object with no timeout, so the worker stays
				// idle until threadNotify, threadNotifyAll or an interrupt wakes it.
				synchronized (m_AVPrcsThread[index]) {
					m_AVPrcsThread[index].wait();
				}
				m_bThreadWait[index] = false;
			} catch (Exception e) {
				e.printStackTrace();
				m_bThreadWait[index] = false;
			}
		}
		else {
			Utility.Sleep(1);
		}
	}
	
	/**
	 * Wakes every worker; Close uses it so that each worker sees its cleared m_bRunning flag.
	 */
	private void threadNotifyAll() {
		if (!m_bUseThreadWait) {
			return;
		}
		if (m_AVPrcsThread != null) {
			for (int i=0; i<MAX_AVTHREAD; i++) {
				if (m_AVPrcsThread[i] != null) {
					synchronized (m_AVPrcsThread[i]) {
						m_AVPrcsThread[i].notifyAll();
					}
				}
			}
		}
	}
	
	/**
	 * Wakes the worker that owns the given channel view index: the workers split the views by
	 * index modulo MAX_AVTHREAD.
	 */
	public void threadNotify(int nIndex) {
		if (!m_bUseThreadWait) {
			return;
		}
		if (m_AVPrcsThread != null) {
			// For example, view index 5 maps to worker 1.
			int index = nIndex % MAX_AVTHREAD;
			if (m_AVPrcsThread[index] != null) {
				synchronized (m_AVPrcsThread[index]) {
					m_AVPrcsThread[index].notify();
				}
			}
		}
	}
		
	/**
	 * Makes nTextSockH the captain: every other channel whose right is "Captain" (any case)
	 * becomes "Speaker", and the matching channel gets "Captain", audio index 0 and is recorded in
	 * g_nCaptainTSockH. If the handle is not in the table, captains are only demoted. An exception
	 * ends the walk silently.
	 */
	public void ChangeCaptain(int nTextSockH) {
		synchronized (m_tblChannelInfo) {
			try
			{
				for (int i=0; i<m_tblChannelInfo.size(); i++) {
					ChannelInfo pChannelInfo = (ChannelInfo) m_tblChannelInfo.valueAt(i);
					if (pChannelInfo != null) {
						if (pChannelInfo.m_nTextSockH != nTextSockH) {
							if (pChannelInfo.GetRight().equalsIgnoreCase("Captain")) {
								pChannelInfo.ChangeRight("Speaker", true);
							}
						}
						else {
							Global.g_nCaptainTSockH = pChannelInfo.m_nTextSockH;
							pChannelInfo.ChangeRight("Captain", true);
							pChannelInfo.SetAudioIndex((short)0);
						}
					}
				}
			}
			catch (Exception e) {
			}
		}
	}
	/**
	 * Stops the workers first, so none is walking the table while channels close, waiting up to 3
	 * seconds per worker. It then closes each channel with bInit, drops the table, stops and
	 * closes the shared media player, and releases the index pool and view arrays.
	 */
	public void Close(boolean bInit) {
		if (StartupParam.m_bDebugMode) {
			VOALogger.info(VideoConfMain.class.getSimpleName(), "Close", "Close() called");
		}
		try 
		{
			if (Global.g_bAVPrcsOneThread && (m_AVPrcsThread != null)) {
				for (int i=0; i<MAX_AVTHREAD; i++) {
					m_bRunning[i] = false;
					// Called for every worker so a worker already waiting is woken to see its
					// flag.
					threadNotifyAll();
					if (!m_bThreadKilled[i]) {
						try {
							if (m_AVPrcsThread[i] != null) {
								m_AVPrcsThread[i].join(3000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			if (m_tblChannelInfo != null) {
				synchronized (m_tblChannelInfo) {
					for (int i=0; i<m_tblChannelInfo.size(); i++) {
						ChannelInfo pChannelInfo = (ChannelInfo) m_tblChannelInfo.valueAt(i);
						if (pChannelInfo != null) {
							pChannelInfo.Close(false, bInit);
						}
					}
				}
				m_tblChannelInfo.clear();
				m_tblChannelInfo = null;
			}
			if ( Global.g_pMediaPlayer != null ) {
				Global.g_pMediaPlayer.StopMediaShare();
				Global.g_pMediaPlayer.Close(true);
				Global.g_pMediaPlayer = null;
			}
			if (m_queueIndex != null) {
				m_queueIndex.clear();
				m_queueIndex = null;
			}
			m_tblChannelView = null;
			Global.g_ChannelView = null;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if (StartupParam.m_bDebugMode) {
			VOALogger.info(VideoConfMain.class.getSimpleName(), "Close", "Close() end");
		}
	}

	/**
	 * Returns null when no channel has this handle.
	 */
	public ChannelInfo GetChannel(int nTextSockH) {
		synchronized (m_tblChannelInfo) {
			return (ChannelInfo) m_tblChannelInfo.get(nTextSockH);
		}
	}
	public int GetChannelCount() {
		return m_tblChannelInfo.size();
	}

	/**
	 * Returns the first channel, in ascending handle order, whose name matches exactly
	 * (case-sensitive); returns null if none matches or if an exception occurs during the walk.
	 */
	public ChannelInfo GetChannelFromName(String name) {
		synchronized (m_tblChannelInfo) {
			try 
			{
				for (int i=0; i<m_tblChannelInfo.size(); i++) {
					ChannelInfo pChannelInfo = (ChannelInfo) m_tblChannelInfo.valueAt(i);
					if (pChannelInfo != null) {
						if (pChannelInfo.m_strName.equals(name)) {
							return pChannelInfo;
						}
					}
				}
			}
			catch (Exception e) {
			}
			return null;
		}
		
    }
	
	/**
	 * First match in ascending handle order, which is SparseArray's key order; returns null if
	 * none.
	 */
	public ChannelInfo GetChannelFromVideoIndex(int nIndex) {
		synchronized (m_tblChannelInfo) {
			try 
			{                                    
				for (int i=0; i<m_tblChannelInfo.size(); i++) {
					ChannelInfo pChannelInfo = (ChannelInfo) m_tblChannelInfo.valueAt(i);
					if (pChannelInfo != null) {
						if (pChannelInfo.m_nVideoIndex == nIndex) {
							return pChannelInfo;
						}
					}
				}
			}
			catch (Exception e) {
			}
			return null;
		}
		
    }
	
	/**
	 * Snapshot of the table in handle order; returns null if an exception occurs.
	 */
	public ChannelInfo[] GetChannelInfoArray() {
		ChannelInfo[] pChannelInfo = null;
		try {
			pChannelInfo = new ChannelInfo[m_tblChannelInfo.size()];
			synchronized (m_tblChannelInfo) {
				for (int i=0; i<m_tblChannelInfo.size(); i++) {
					ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.valueAt(i);
					pChannelInfo[i] = pInfo;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			pChannelInfo = null;
		}
		return pChannelInfo;
	}
	
	/**
	 * Order is the remote captain first, then the other remote channels sorted by g_Comperator,
	 * and the local channel last. The end entries come from GetChannel, so an absent handle puts a
	 * null into the list.
	 */
	public ArrayList<ChannelInfo> GetChannelInfoArrayList() {
		ArrayList<ChannelInfo> list = null;
		try {
			list = new ArrayList<ChannelInfo>();
			
			// A positive handle means a captain is set; a local captain is left out here because
			// the local channel is appended last anyway.
			if (Global.g_nCaptainTSockH > 0 && Global.g_nCaptainTSockH != Global.g_nMySocketH) {
				list.add(GetChannel(Global.g_nCaptainTSockH));
			}
			
			ArrayList<ChannelInfo> sortedList = new ArrayList<ChannelInfo>();
			synchronized (m_tblChannelInfo) {
				for (int i=0; i<m_tblChannelInfo.size(); i++) {
					ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.valueAt(i);
					if (pInfo != null) {
						if (pInfo.m_nTextSockH != Global.g_nCaptainTSockH &&
							pInfo.m_nTextSockH != Global.g_nMySocketH ) {
							sortedList.add(pInfo);
						}
					}
				}
				Collections.sort(sortedList, ChannelInfo.g_Comperator);	
				for (int i=0; i<sortedList.size(); i++) {
					list.add(sortedList.get(i));
				}
			}
			
			list.add(GetChannel(Global.g_nMySocketH));
		}
		catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Optionally starts with a placeholder for consumerName, includes the local channel only when
	 * bSelf is set, and includes IPPBX and SIP users only when bHide is set, all sorted by
	 * g_Comperator. An empty table yields an empty list without the placeholder.
	 */
	public ArrayList<ChannelInfo> GetChannelInfoArrayList(String consumerName, boolean bSelf, boolean bHide) {
		ArrayList<ChannelInfo> list = null;
		try {
			list = new ArrayList<ChannelInfo>();
			synchronized (m_tblChannelInfo) {
				if (m_tblChannelInfo.size() > 0) {
					ArrayList<ChannelInfo> sortedList = new ArrayList<ChannelInfo>();
					if (consumerName != null) {
						// The placeholder uses handle 0 and is never put into the table.
						list.add(new ChannelInfo(0, null, consumerName, null, null, (short)-1, (short)-1, (short)0, false));
					}
					for (int i=0; i<m_tblChannelInfo.size(); i++) {
						ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.valueAt(i);
						if (pInfo != null) {
							if(pInfo.m_nTextSockH == Global.g_nMySocketH) {
								if (bSelf) {
									sortedList.add(pInfo);
								}
							}
							else {
								// user types 1 and 4 are listed only when bHide is set
								if ((pInfo.m_nUserType != Define.USER_KIND_IPPBX &&
									pInfo.m_nUserType != Define.USER_KIND_SIP) ||
									bHide) {
									sortedList.add(pInfo);
								}
							}
						}
					}
					Collections.sort(sortedList, ChannelInfo.g_Comperator);	
					for (int i=0; i<sortedList.size(); i++) {
						list.add(sortedList.get(i));
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}

	/**
	 * Returns -1 when all 256 indexes are taken.
	 */
	public int GetIndex() {
		synchronized (m_queueIndex) {
			int nIndex = -1;
			if (m_queueIndex.size() > 0) {
				return m_queueIndex.remove(0);
			}
			return nIndex;
		}
	}
	
	/**
	 * Returns "" when the parsed handle is not positive, no channel has it, or an exception
	 * occurs.
	 */
	public String GetChannelName(String channel) {
		String sName = "";
		synchronized (m_tblChannelInfo) {
			try 								
			{
				int dwChannel = Utility.parseInt(channel);
				if (dwChannel > 0) {
					ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.get(dwChannel);
					if (pInfo != null) {
						sName = pInfo.m_strName;
					}
				}
			}
			catch (Exception e) {
			}
		}
		
		return sName;
	}
	
	/**
	 * Checks the direct array first, then falls back to the ChannelInfo's m_VideoView for handles
	 * of MAX_TEXTSOCKH or above, for empty slots, or when a negative handle makes the array access
	 * throw.
	 */
	public View GetChannelView(int nTextSockH) {
		View pChannelView = null;
		
		synchronized (m_tblChannelView) {
			try {
				if (nTextSockH < MAX_TEXTSOCKH) {
					pChannelView = m_tblChannelView[nTextSockH];
				}
			}
			catch (Exception e) {
			}
		}
		
		if (pChannelView == null) {
			synchronized (m_tblChannelInfo) {
				try {
					ChannelInfo pChannelInfo = (ChannelInfo) m_tblChannelInfo.get(nTextSockH);
					if (pChannelInfo != null) {
						pChannelView = pChannelInfo.m_VideoView;
					}
				}
				catch (Exception e) {
				}
			}
		}
		
		return pChannelView;
	}
	
	/**
	 * Returns false for a handle already in the table. Lock order is table then view array, the
	 * same as in RemoveChannel. The array keeps the view held at insertion time, and
	 * GetChannelView prefers that view over the ChannelInfo's current field.
	 */
	public boolean InsertChannel(ChannelInfo pChannel) {
		boolean bRet = false;
		
		synchronized (m_tblChannelInfo) {
			try {
				if (m_tblChannelInfo.indexOfKey(pChannel.m_nTextSockH) < 0) {
					m_tblChannelInfo.put(pChannel.m_nTextSockH, pChannel);
					Global.g_nCurrChannelNum = m_tblChannelInfo.size();
					
					synchronized (m_tblChannelView) {
						if (pChannel.m_nTextSockH < MAX_TEXTSOCKH) {
							m_tblChannelView[pChannel.m_nTextSockH] = pChannel.m_VideoView;
						}
						bRet = true;
					}
				}
			}
			catch (Exception e) {
			}
		}
		
		return bRet;
	}
	
	/**
	 * Gives the channel the layout slot videoIndex. If it had a slot, that old slot is emptied.
	 * Otherwise the target slot is emptied and its current occupant drops to index -1. For
	 * example, a channel at -1 moved to 3 over an occupant empties slot 3, sets the occupant to -1
	 * and takes 3. UpdateAllChannelView then places every view. Returns true when the handle is
	 * absent and false only on exception.
	 */
	public boolean MoveChannelView(int nTextSockH, short videoIndex) {
		try {
			ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.get(nTextSockH);
			ChannelInfo pTempInfo = GetChannelFromVideoIndex(videoIndex);
			if (pInfo != null) {
				short oldVideoIndex = pInfo.m_nVideoIndex;
				pInfo.m_nVideoIndex = videoIndex;
				
				if (oldVideoIndex >= 0) {
					if ((oldVideoIndex < Global.g_nMaxVideoCount) && (Global.g_ChannelLayout[oldVideoIndex] != null)) {
						// The second argument is true when another channel with a view already
						// holds the target index.
						Global.g_ChannelLayout[oldVideoIndex].RemoveVideoView(true, pTempInfo != null && pTempInfo.m_VideoView != null ? true : false);
					}
				}
				else {
					if (videoIndex >= 0 && videoIndex < Global.g_nMaxVideoCount) {
						if (Global.g_ChannelLayout[videoIndex] != null) {
							Global.g_ChannelLayout[videoIndex].RemoveVideoView(true, false);
						}
					}
					
					if (pTempInfo != null) {
						pTempInfo.m_nVideoIndex = -1;
					}
				}
				VOALogger.error(VideoConfMain.class.getSimpleName(), "MoveChannelView", String.format("index: %d -> %d", oldVideoIndex, videoIndex));
					
				// The local camera view is recognised by its class; the floating video dialog is
				// refreshed only in whiteboard, web share and media player modes.
				if (pInfo.m_VideoView != null && pInfo.m_VideoView.getClass() == CameraCapture.class) {
					Global.g_pCameraCapture.SetVideoIndex(videoIndex);
					if ((Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD || Global.g_nViewMode == Define.VIEW_MODE_WEBSHARE || Global.g_nViewMode == Define.VIEW_MODE_MEDIAPLAYER) && Global.g_pFloatingVideoDialog != null) {
						Global.g_pFloatingVideoDialog.UpdateChannelView();
					}
				}
				else {
					if (pInfo.m_VideoView != null)
						((ChannelView)pInfo.m_VideoView).SetVideoIndex(videoIndex);
				}
				UpdateAllChannelView();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * A returned index goes to the front so the next GetIndex reuses it; indexes of 256 or more,
	 * and indexes already in the pool, are ignored.
	 */
	public void ReleaseIndex(int nIndex) {
		if (nIndex >= 256)
			return;
		
		synchronized (m_queueIndex) {
			if (!m_queueIndex.contains(nIndex))
				m_queueIndex.add(0, nIndex);
		}
	}
	
	/**
	 * Closes the channel with Close(true, false) before removing it, clears its direct array slot
	 * and returns false if the handle is absent.
	 */
	public boolean RemoveChannel(int nTextSockH) {
		synchronized (m_tblChannelInfo) {
			boolean bRet = false;
			try {
				if (m_tblChannelInfo.indexOfKey(nTextSockH) >= 0) {
					ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.get(nTextSockH);
					if (pInfo != null) {
						pInfo.Close(true, false);
					}
					m_tblChannelInfo.remove(nTextSockH);
					Global.g_nCurrChannelNum = m_tblChannelInfo.size();
					
					synchronized (m_tblChannelView) {
						if (nTextSockH < MAX_TEXTSOCKH) {
							m_tblChannelView[nTextSockH] = null;
						}
						bRet = true;
					}
				}
			}
			catch (Exception e) {
			}
			return bRet;
		}
	}

	/**
	 * Empties the first layout slot, among the first MAX_CHANNEL_COUNT, that shows this handle and
	 * sets the channel's index to -1; the channel stays in the table.
	 */
	public boolean RemoveChannelView(int nTextSockH) {
	
		try {
			ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.get(nTextSockH);
			if (pInfo != null) {
				for (int i=0; i<Define.MAX_CHANNEL_COUNT; i++) {
					if (Global.g_ChannelLayout[i] != null && Global.g_ChannelLayout[i].m_nTextSockH == nTextSockH) {
						Global.g_ChannelLayout[i].RemoveVideoView(true, false);
						break;
					}
				}
				pInfo.m_nVideoIndex = -1;
				return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	
    }
	
	/**
	 * Returns the view for a handle and, unless bNew is set, puts it in slot nForceVideoIndex when
	 * that is 0 or more, otherwise in slot videoIndex. The local handle uses the camera capture
	 * only when videoIndex is 0 or more. A remote channel without a view gets a new ChannelView,
	 * built with a null info if the channel is not in the table. A handle of 0 or less returns
	 * null.
	 */
	public View SetChannelView(int nTextSockH, short videoIndex, short audioIndex, String name, String right, boolean bNew, short nForceVideoIndex) {
		View pChannelView = null;
		
		if (nTextSockH <= 0) {
			return pChannelView;
		}
		
		try {
			ChannelInfo pInfo = null;
			if (nTextSockH == Global.g_nMySocketH) {
				if ( (Global.g_pCameraCapture != null) && (videoIndex >= 0) ) {
					pChannelView = Global.g_pCameraCapture;
					Global.g_pCameraCapture.makeKeyFrame();
					Global.g_pCameraCapture.SetVideoIndex(videoIndex);
				}
			}
			else {
				pInfo = GetChannel(nTextSockH);
				if (pInfo == null || pInfo.m_VideoView == null) {
					ChannelView pChannelView2 = new ChannelView(m_Context, pInfo, false);
					// the new view is still returned if Init throws
					pChannelView = pChannelView2;
					// When Init fails, null is returned and nothing is placed.
					if (!pChannelView2.Init(nTextSockH, videoIndex, audioIndex)) {
						pChannelView = null;
					}
				}
				else {
					// A reused view gets only the ChannelInfo's index updated here; the view's own
					// index is left as it is.
					pInfo.m_nVideoIndex = videoIndex;
					pChannelView = pInfo.m_VideoView;
				}
			}
			
			if (pInfo != null) {
				// The forced index is recorded only for remote channels found in the table.
				pInfo.m_nForceVideoIndex = nForceVideoIndex;
			}
			
			// With bNew the view is returned but not placed.
			if (bNew == false && Global.g_ChannelLayout != null) {
				if (pChannelView != null) {
					if (nForceVideoIndex >= 0) {
						if (Global.g_ChannelLayout[nForceVideoIndex] != null) {
							Global.g_ChannelLayout[nForceVideoIndex].SetVideoView(pChannelView, name, right, nTextSockH);
						}
					}
					else {
						if ((videoIndex >= 0) && (Global.g_ChannelLayout[videoIndex] != null)) {
							Global.g_ChannelLayout[videoIndex].SetVideoView(pChannelView, name, right, nTextSockH);
						}
					} // if (nForceVideoIndex >= 0)
					
					// Asks the camera for a key frame after any placement.
					if (Global.g_bVOInitialized && Global.g_pCameraCapture != null) {
						Global.g_pCameraCapture.makeKeyFrame();
					}
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return pChannelView;
	}
	
	/**
	 * Re-places every channel under the table lock; the SetChannelView calls lock the same monitor
	 * again, which Java's reentrant monitors allow. In PIP mode, when the local channel holds
	 * index 0, it is shown in slot 1 and the channel at index 1 in slot 0. Otherwise slots are
	 * filled from the highest down. Outside PIP mode, each channel with an index in range is
	 * placed.
	 */
	public void UpdateAllChannelView() {
		try {
			synchronized (m_tblChannelInfo) {
				if (m_tblChannelInfo.size() > 0) {
					if (Global.g_bVideoPIPMode) {
						ChannelInfo pInfoCaptain = GetChannelFromVideoIndex(0);	
						ChannelInfo pInfoReceptionist = GetChannelFromVideoIndex(1);	

						if (pInfoCaptain != null && Global.g_ChannelLayout[0] != null) {
							// Both slots are emptied before the swap so neither keeps its previous
							// view.
							Global.g_ChannelLayout[0].RemoveVideoView(true, false);
						}
						if (pInfoReceptionist != null && Global.g_ChannelLayout[1] != null) {
							Global.g_ChannelLayout[1].RemoveVideoView(true, false);
						}
						
						if (pInfoCaptain != null && pInfoCaptain.m_nTextSockH == Global.g_nMySocketH) {
							SetChannelView(pInfoCaptain.m_nTextSockH, pInfoCaptain.m_nVideoIndex, pInfoCaptain.m_nAudioIndex, pInfoCaptain.m_strName, pInfoCaptain.GetRight(), false, (short)1);
							
							if (pInfoReceptionist != null)
								SetChannelView(pInfoReceptionist.m_nTextSockH, pInfoReceptionist.m_nVideoIndex, pInfoReceptionist.m_nAudioIndex, pInfoReceptionist.m_strName, pInfoReceptionist.GetRight(), false, (short)0);
						}
						else {
						
							// Each slot gets only the first channel in handle order with that
							// index, because of the break.
							for (int i=Global.g_nMaxVideoCount-1; i>=0; i--) {
								for (int j=0; j<m_tblChannelInfo.size(); j++) {
									ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.valueAt(j);
									if (pInfo != null) {
										if (i == pInfo.m_nVideoIndex) {
											SetChannelView(pInfo.m_nTextSockH, pInfo.m_nVideoIndex, pInfo.m_nAudioIndex, pInfo.m_strName, pInfo.GetRight(), false, (short)-1);
											break;
										}
									}
								}
							}
						}
					}
					else {
						for (int i=0; i<m_tblChannelInfo.size(); i++) {
							ChannelInfo pInfo = (ChannelInfo) m_tblChannelInfo.valueAt(i);
							if (pInfo != null) {
								if (pInfo.m_nVideoIndex >= 0 && pInfo.m_nVideoIndex < Global.g_nMaxVideoCount) {
									SetChannelView(pInfo.m_nTextSockH, pInfo.m_nVideoIndex, pInfo.m_nAudioIndex, pInfo.m_strName, pInfo.GetRight(), false, (short)-1);
								}
							}
						}
					} // if (Global.g_bVideoPIPMode)
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

}
