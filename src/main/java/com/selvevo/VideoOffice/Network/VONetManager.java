/*
 * Manages the command connection to the meeting server and routes its traffic into the app.
 * VOSConnectTask opens a non-blocking socket, starts CmdSocketThread and sends CCA. Server packets
 * then arrive through the VoCmdHandler_ methods, which either act at once or pass the work to one
 * of three Handlers: m_hVOSMsgHandler for notices and dialogs, and two queue-draining handlers for
 * user-list and view-layout changes. Outgoing commands are built by the synchronized Send_ methods
 * in the shared m_MsgBuffer and added to the shared CmdSocketRingBuffer. A 5-second ping loop,
 * started on SCO, keeps the command and media sockets alive and triggers reconnects, and Close
 * stops the ping loop, then the media, then the command socket.
 */
package com.selvevo.VideoOffice.Network;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.Dialog.LobbyChatResponseDialog;
import com.selvevo.VideoOffice.UI.MediaPlayerFragment;
import com.selvevo.VideoOffice.UI.VideoConfMain;
import com.selvevo.VideoOffice.UI.WebShareFragment;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.VideoParameter;
import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.videooffice.standard.R;

import java.net.UnknownHostException;
import java.nio.channels.SocketChannel;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * One instance is built with the main activity. Its Handler fields are created without an explicit
 * Looper, so they bind to the Looper of the thread that constructs this object. VoCmdHandler_
 * methods called from other threads therefore reach dialogs and views only by posting to those
 * handlers.
 */
public class VONetManager {
	/**
	 * Set while m_hVOSMsgHandler is inside handleMessage and cleared in its finally block.
	 * vosHandlerSendMessage polls it so it does not post while a message is still being handled.
	 */
	private boolean m_bVOSMsgHandlerPrcs = false;

	/**
	 * Ten seconds. This is also the reply timeout armed with CCA. Halved to 5000 ms, it is the
	 * audio and video start delay used when whiteboard sharing is enabled.
	 */
	public final static int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;	//10sec

	/**
	 * Message.what codes read by m_hVOSMsgHandler. Codes 1 to 6 take arg1 as the title resource
	 * and arg2 as the text resource, except the _STRING form, which takes its text from obj. The
	 * _EXIT forms pass true to the activity's notice call, and EXIT_AUTOHIDE also gives it 3000
	 * ms.
	 */
	public final static int HANDLER_MSG_ALERT_NOTICE = 1;
	public final static int HANDLER_MSG_ALERT_NOTICE_EXIT = 2;
	public final static int HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE = 3;
	public final static int HANDLER_MSG_ALERT_NOTICE_STRING = 4;
	public final static int HANDLER_MSG_ALERT_SELECT = 5;
	public final static int HANDLER_MSG_ALERT_SELECT_EXIT = 6;
	public final static int HANDLER_MSG_TYPE_CHAT = 7;
	public final static int HANDLER_MSG_TYPE_MESSAGE = 8;
	public final static int HANDLER_MSG_TYPE_RSSI_CHANGED = 9;
	public final static int HANDLER_MSG_TYPE_TIME_UPDATE = 10;
	public final static int HANDLER_MSG_TYPE_SET_FULLSCREEN = 11;
	public final static int HANDLER_MSG_TYPE_REL_FULLSCREEN = 12;
	public final static int HANDLER_MSG_TYPE_AUTHORITY_REQUEST = 13;
	public final static int HANDLER_MSG_TYPE_START_REMOTEACCESS = 16;
	public final static int HANDLER_MSG_TYPE_REQUEST_REMOTEACCESS = 17;
	public final static int HANDLER_MSG_TYPE_REQUEST_LOBBYCHAT = 18;
	public final static int HANDLER_MSG_TYPE_START_LOBBYCHAT = 19;
	public final static int HANDLER_MSG_TYPE_HOST_REQUEST = 20;
	public final static int HANDLER_MSG_TYPE_DESKTOP_SHARING = 15;
	
	/**
	 * Copied once from Global.g_bShowFPS when the class loads, so later changes to that global do
	 * not reach it. It gates most of the debug logging below.
	 */
	public static boolean		m_bShowDebugLog = Global.g_bShowFPS;

	/**
	 * Activity that shows notices and toasts. Handlers check it for null before each use.
	 */
	public VideoOfficeActivity m_MainActivity = null;
	/**
	 * Command ID of the last packet sent by most Send_ methods. VoCmdHandler_SSCS reads it to skip
	 * the release toast when the last command was CAA. It starts as CCA, the first command sent
	 * after connecting.
	 */
	public String m_strLastCmd = "CCA";
	/**
	 * m_nLastRandomNum holds the random tag of the latest CALIVE2. m_nLastDelayTime holds the
	 * round trip measured from the last matching SALIVE2, and the next CALIVE2 reports it back.
	 */
	public int m_nLastRandomNum = 0;
	public int m_nLastDelayTime = 0;

	/**
	 * Command socket and its reader/writer thread. Both are created by VOSConnectTask and released
	 * in Close.
	 */
	private SocketChannel	m_CmdSocket = null;
	private CmdSocketThread	m_CmdSocketThread = null;

	/**
	 * Scratch buffer reused by every Send_ method and the ping handler to build packet text. Each
	 * use holds this object's monitor.
	 */
	private StringBuffer m_MsgBuffer = new StringBuffer(100);
	/**
	 * Shared outgoing buffer taken from the PacketManager singleton. The ping handler and every
	 * Send_ method except Send_CSCM and Send_COA add their packet text here.
	 */
	private CmdSocketRingBuffer	m_CmdSocketBuffer = PacketManager.getInstance().getCmdSocketBuffer();

	/**
	 * m_ChangeViewCmdQueue holds pending SWS, SVA2 and SVR2 packets for
	 * m_hVOSChangeViewMsgHandler. m_UserInfoCmdQueue holds pending SUA, SAU, SOU, SSCO and SSCS
	 * packets for m_hVOSUserInfoMsgHandler. Both are plain LinkedLists, so producers and consumers
	 * lock the queue itself around each add, remove and size.
	 */
	private Queue<Object>	m_ChangeViewCmdQueue	= new LinkedList<Object>();
	private Queue<Object>	m_UserInfoCmdQueue	= new LinkedList<Object>();	

	/**
	 * Set by the ASOK, VSOK, WSOK and FSOK replies. The ping loop checks or pings the audio, video
	 * and whiteboard sockets only after the matching flag is true. None of these flags is reset in
	 * this class.
	 */
	public boolean	m_bASOK = false;
	public boolean	m_bVSOK = false;
	public boolean	m_bWSOK = false;
	public boolean	m_bFSOK = false;

	/**
	 * The two task flags keep ConnectVOS and ConnectMedia from starting a second task while one is
	 * running. The two connected flags record the outcome that SER/SMR handling and
	 * MediaConnectTask read.
	 */
	private boolean	m_bOnVOSConnectTask = false;
	private boolean	m_bVOSConnected = false;
	private boolean	m_bOnMediaConnectTask = false;
	private boolean	m_bMediaConnected = false;
	
	/**
	 * The context must be a VideoOfficeActivity; any other Context makes this cast throw
	 * ClassCastException.
	 */
	public VONetManager(Context pContext) 
	{
		m_MainActivity = (VideoOfficeActivity)pContext;
	}
	
	/**
	 * Posts pMessage to m_hVOSMsgHandler, first waiting while that handler reports a message in
	 * progress. The busy flag is polled every 10 ms for up to 200 tries, and the message is posted
	 * anyway on the last try. The caller's thread can therefore block for about 2 seconds.
	 */
	private void vosHandlerSendMessage(Message pMessage) {
        for ( int i=0; i<200; i++ ) {
        	if ( m_bVOSMsgHandlerPrcs == false ) {
                m_hVOSMsgHandler.sendMessage(pMessage);
                break;
        	}
        	
        	Utility.Sleep(10);
        	
            // Last try: the message is posted even though the flag is still set, after roughly 200
            // × 10 ms = 2 s of waiting.
            if ( i == 199 ) {
                m_hVOSMsgHandler.sendMessage(pMessage);
                break;
            }
        }
	}
	
	/**
	 * Shows notices, chat, private messages and confirmation dialogs for the what codes above, on
	 * this object's Looper thread. Exceptions are printed and swallowed, and true is returned in
	 * every case, so the Handler's own handleMessage is not called.
	 */
	public Handler m_hVOSMsgHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message pMessage) 
		{
			try {
				// Marks the handler busy for vosHandlerSendMessage until the finally block clears
				// the flag.
				m_bVOSMsgHandlerPrcs = true;
				
				switch (pMessage.what) {
					case HANDLER_MSG_ALERT_NOTICE:
						if (m_MainActivity != null)
							m_MainActivity.showNotice(pMessage.arg1, Utility.getString(pMessage.arg2), false);
						break;
						
					case HANDLER_MSG_ALERT_NOTICE_EXIT:
						if (m_MainActivity != null)
							m_MainActivity.showNotice(pMessage.arg1, Utility.getString(pMessage.arg2), true);
						break;
						
					case HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE:
						if (m_MainActivity != null)
							m_MainActivity.showNoticeAutoHide(pMessage.arg1, Utility.getString(pMessage.arg2), true, 3000);
						break;
	
					case HANDLER_MSG_ALERT_NOTICE_STRING:
						if (m_MainActivity != null)
							m_MainActivity.showNotice(pMessage.arg1, (String) pMessage.obj, false);
						break;
						
					case HANDLER_MSG_ALERT_SELECT:
						if (m_MainActivity != null)
							m_MainActivity.showNoticeSelect(pMessage.arg1, Utility.getString(pMessage.arg2), false);
						break;
	
					case HANDLER_MSG_ALERT_SELECT_EXIT:
						if (m_MainActivity != null)
							m_MainActivity.showNoticeSelect(pMessage.arg1, Utility.getString(pMessage.arg2), true);
						break;
						
					case HANDLER_MSG_TYPE_CHAT:
						// A message whose textSockH equals g_MyTSockH is this user's own echo and
						// goes to SetSendChatMessage with the raw text. Messages from others are
						// unescaped and shown as received; if the chat dialog is closed, they are
						// also toasted and counted as unread.
						if (((PacketSTU) pMessage.obj).userName != null) {
							PacketSTU pSTU = (PacketSTU) pMessage.obj;
							if (pSTU != null) {
								ChannelInfo pChannelInfo = null;
								if(Global.g_pVideoMain != null)
									pChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(pSTU.textSockH));
								if (Global.g_pChatDialog != null && Global.g_MyTSockH != null && pChannelInfo != null) {
									// Server colors are six hex digits, and prefixing #FF makes an
									// opaque ARGB string for Color.parseColor. For example, 00FF00
									// becomes #FF00FF00. SendChat produces this same six-digit
									// form.
									String pColorString = "#FF";
									pColorString += pSTU.textColor;
									if (Global.g_MyTSockH.equals(pSTU.textSockH) == false) {
										String msg = "";
										String newLine = System.getProperty("line.separator");
										// Undoes the HTML-style escaping in server text. "&amp;"
										// is replaced last so that "&amp;lt;" becomes "&lt;" and
										// not "<". Changing this order would double-unescape.
										msg = pSTU.msg.replace("<br>", newLine);
										msg = msg.replace("&lt;", "<");
										msg = msg.replace("&gt;", ">");
										msg = msg.replace("&amp;", "&");
										
										// Bold and italic arrive as text: exactly 0 (compared
										// ignoring case) means off, and any other value means on.
										Global.g_pChatDialog.SetRecvChatMessage(msg, pSTU.userName, pChannelInfo.GetRight(),
												Color.parseColor(pColorString), pSTU.textBold.equalsIgnoreCase("0") ? false : true,
												pSTU.textItalic.equalsIgnoreCase("0") ? false : true, 0);	
										
										if (Global.g_pChatDialog.IsOpen() == false ) {
											// For the toast, <br> becomes a space instead of a
											// newline so the text stays on one line. The same
											// unescape order applies as above.
											msg = pSTU.msg.replace("<br>", " ");
											msg = msg.replace("&lt;", "<");
											msg = msg.replace("&gt;", ">");
											msg = msg.replace("&amp;", "&");
		
											if (m_MainActivity != null)
												m_MainActivity.toastMsg(String.format("%s: %s", pSTU.userName, msg), 4, false);	
											
											Global.g_pChatDialog.IncreaseUnreadMsgAndShowBadge();
										}										
										
									} else {
										Global.g_pChatDialog.SetSendChatMessage(pSTU.msg, pSTU.userName, pChannelInfo.GetRight(),Color.parseColor(pColorString));
									}	
								}
							}
						}	
						
						break;
						
					// If the lobby dialog is open, the sender is looked up in the lobby by its
					// text handle, shown with the General right, and the chat dialog opens for
					// that sender. Otherwise the sender is looked up among the meeting channels
					// and the dialog opens without a selected channel. A message from a sender who
					// is not found is dropped.
					case HANDLER_MSG_TYPE_MESSAGE:						
						PacketSNS pPSNS = (PacketSNS) pMessage.obj;
						if (pPSNS != null) {
							ChannelInfo pChannelInfo = null;

							if(Global.g_pVideoOfficeLobby != null && Global.g_pVideoOfficeLobby.IsOpen() == true) {
								pChannelInfo = Global.g_pVideoOfficeLobby.GetChannel(pPSNS.fromUserTSockH);

								if (pChannelInfo != null) {
									Global.g_pChatDialog.SetRecvMessage(pPSNS.privateMsg, pChannelInfo.m_strName, "General", Color.BLACK, false, false, 0);
									
									if ( !Global.g_pChatDialog.IsOpen() )
									{
										Global.g_pChatDialog.OpenDialog(pChannelInfo, true);
									}
								}
							} else if(Global.g_pVideoMain != null) {
								pChannelInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(pPSNS.fromUserTSockH));

								if (pChannelInfo != null) {
									Global.g_pChatDialog.SetRecvMessage(pPSNS.privateMsg, pChannelInfo.m_strName, pChannelInfo.GetRight(), Color.BLACK, false, false, 0);
									
									if ( !Global.g_pChatDialog.IsOpen() )
									{
										Global.g_pChatDialog.OpenDialog(null, false);
									}
								}
							}
						}			
						
						break;

					// Both full-screen cases require g_pVideoMain and g_pVOMain. Entering full
					// screen first hides an open desktop-share sidebar.
					case HANDLER_MSG_TYPE_REL_FULLSCREEN:
						if (Global.g_pVideoMain != null && Global.g_pVOMain != null)
							Global.g_pVOMain.SetVideoFullScreen(false, true);
						break;
			
					case HANDLER_MSG_TYPE_SET_FULLSCREEN:
						if (Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen())
							Global.g_pDesktopShareSidebar.HideSidebar();
						if (Global.g_pVideoMain != null && Global.g_pVOMain != null)
							Global.g_pVOMain.SetVideoFullScreen(true, true);
						break;

					// Another user asks for speaking authority. If the requester is a known
					// channel, a Yes/No dialog is shown: Yes replies with CSCO and No with CSCN,
					// each carrying the requester's handle and name.
					case HANDLER_MSG_TYPE_AUTHORITY_REQUEST:
						PacketSRR srr = (PacketSRR) pMessage.obj;
						ChannelInfo pInfo = null;
						if(Global.g_pVideoMain != null)
							pInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(srr.textSockH));
						if (pInfo == null) break;
						// m_AlertDialogBuilder being non-null marks a confirmation that is already
						// showing for this user. A repeated request from the same user is ignored
						// until Yes or No clears it. The dialog is not cancelable, so Yes or No is
						// the only way to close it.
						if (pInfo.m_AlertDialogBuilder == null) {
							AlertDialog pDialog = null;

							ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( m_MainActivity, R.style.DefaultMaterialAlertDialog );
							pInfo.m_AlertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

							pInfo.m_AlertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
							pInfo.m_AlertDialogBuilder.setMessage(String.format(Utility.getString(R.string.msg_confirmation_for_give_authority), srr.userName));
							pInfo.m_AlertDialogBuilder.setCancelable(false);
							
							// DialogClickListener stores the requester's handle and name from this
							// packet. The click then replies for this particular request, even
							// though pMessage.obj is cleared in the finally block.
							pInfo.m_AlertDialogBuilder.setPositiveButton( Utility.getString(R.string.select_yes), new DialogClickListener(srr.textSockH, srr.userName){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									Send_CSCO(m_TextSockH, m_UserName);

									// The channel is looked up again at click time to clear the
									// marker. If the meeting view or the channel is gone by then,
									// there is nothing to clear.
									VideoConfMain videoMain = Global.g_pVideoMain;
									
									if (videoMain == null){
										return; 
									}

									ChannelInfo channelInfo = videoMain.GetChannel(Utility.parseInt(m_TextSockH));

									if (channelInfo == null){
										return; 
									}

									channelInfo.m_AlertDialogBuilder = null;

								}
							});

							pInfo.m_AlertDialogBuilder.setNegativeButton( Utility.getString(R.string.select_no), new DialogClickListener(srr.textSockH, srr.userName) {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();
									Send_CSCN(m_TextSockH, m_UserName);

									VideoConfMain videoMain = Global.g_pVideoMain;
									
									if (videoMain == null){
										return; 
									}

									ChannelInfo channelInfo = videoMain.GetChannel(Utility.parseInt(m_TextSockH));

									if (channelInfo == null){
										return; 
									}

									channelInfo.m_AlertDialogBuilder = null;
								}
							});

							if (pInfo.m_AlertDialogBuilder != null) {
								pDialog = pInfo.m_AlertDialogBuilder.create();
								pDialog.show();
							}
						}
						break;

					// Lobby chat invitation. While not in a meeting, the first invitation opens
					// LobbyChatResponseDialog, and later invitations get a Waiting reply while
					// that dialog reference is set. Inside a meeting, every invitation is answered
					// with Cancel.
					case HANDLER_MSG_TYPE_REQUEST_LOBBYCHAT:
						PacketSPC pPacketSPC = (PacketSPC) pMessage.obj;

							if(Global.g_bVOInitialized == false) {
								if(Global.g_pLobbyChatResponseDialog == null) {
									Global.g_pLobbyChatResponseDialog = new LobbyChatResponseDialog();
									Global.g_pLobbyChatResponseDialog.OpenDialog(pPacketSPC.senderTSockH, pPacketSPC.senderName);
								} else {
									Send_CPCR(pPacketSPC.senderTSockH, pPacketSPC.senderName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Waiting");
								}
							} else{
								Send_CPCR(pPacketSPC.senderTSockH, pPacketSPC.senderName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Cancel");
							}
						break;

					// Starts viewing a remote desktop after a request was accepted. The obj string
					// is the one VoCmdHandler_SRET posts, g_strLastReqUserName. The user info
					// dialog is closed first. The sidebar is created only when none exists, so an
					// existing sidebar keeps the argument it was built with.
					case HANDLER_MSG_TYPE_START_REMOTEACCESS:
						String textSockH = (String)pMessage.obj;

						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() ){
							Global.g_pUserInfoDialog.CloseDialog();
						}

						if(Global.g_pDesktopShareSidebar == null)
							Global.g_pDesktopShareSidebar = new DesktopShareSidebar(Global.g_pVOMain, textSockH);

						Global.g_pDesktopShareSidebar.StartDesktopShare(true);

						break;

					// Another user asks to control this device's desktop. Without the
					// desktop-sharing feature or g_pMyDesktopSharing, the reply is CRET 3 at once.
					// Otherwise a Yes/No dialog is shown, guarded per requester by the same
					// m_AlertDialogBuilder marker as the authority request.
					case HANDLER_MSG_TYPE_REQUEST_REMOTEACCESS:
						PacketSRCR SRCR = (PacketSRCR) pMessage.obj;

						if(StartupParam.m_bUseMyDesktopSharing == false || Global.g_pMyDesktopSharing == null) {
							Send_CRET(SRCR.dispUserSockH, SRCR.dispUserName, "3");
							break;
						}

						ChannelInfo pTempInfo = null;
						if(Global.g_pVideoMain != null)
							pTempInfo = Global.g_pVideoMain.GetChannel(Utility.parseInt(SRCR.dispUserSockH));
						if (pTempInfo == null) break;
						if (pTempInfo.m_AlertDialogBuilder == null) {
							AlertDialog pDialog = null;

							ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( m_MainActivity, R.style.DefaultMaterialAlertDialog );
							pTempInfo.m_AlertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

							pTempInfo.m_AlertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
							pTempInfo.m_AlertDialogBuilder.setMessage(String.format(Utility.getString(R.string.MLMSG_408), SRCR.dispUserName));
							pTempInfo.m_AlertDialogBuilder.setCancelable(false);

							// Yes answers CRET 2, clears the marker and then prepares sharing
							// toward the requester's handle; No answers CRET 3. These are codes
							// VoCmdHandler_SRET also handles: 2 starts remote access and 3 shows
							// the MLMSG_410 notice.
							pTempInfo.m_AlertDialogBuilder.setPositiveButton( Utility.getString(R.string.select_yes), new DialogClickListener(SRCR.dispUserSockH, SRCR.dispUserName){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();

									Send_CRET(SRCR.dispUserSockH, SRCR.dispUserName, "2");

									VideoConfMain videoMain = Global.g_pVideoMain;

									if (videoMain != null){
										ChannelInfo channelInfo = videoMain.GetChannel(Utility.parseInt(m_TextSockH));

										if (channelInfo != null){
											channelInfo.m_AlertDialogBuilder = null;
										}
									}

									Global.g_pMyDesktopSharing.PrepareDesktopShare(Utility.parseInt(SRCR.dispUserSockH), true);
								}
							});

							pTempInfo.m_AlertDialogBuilder.setNegativeButton( Utility.getString(R.string.select_no), new DialogClickListener(SRCR.dispUserSockH, SRCR.dispUserName) {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									arg0.dismiss();

									Send_CRET(SRCR.dispUserSockH, SRCR.dispUserName, "3");

									VideoConfMain videoMain = Global.g_pVideoMain;

									if (videoMain == null){
										return;
									}

									ChannelInfo channelInfo = videoMain.GetChannel(Utility.parseInt(m_TextSockH));

									if (channelInfo == null){
										return;
									}

									channelInfo.m_AlertDialogBuilder = null;
								}
							});

							if (pTempInfo.m_AlertDialogBuilder != null) {
								pDialog = pTempInfo.m_AlertDialogBuilder.create();
								pDialog.show();
							}
						}

						break;
						
						// Another user started or stopped sharing a desktop; VoCmdHandler_SDSS
						// filters out this user's own packets. The packet is ignored without a
						// desktop-share server address. START reuses an existing sidebar, STOP
						// stops it and drops the reference, and any other mode does nothing.
						case HANDLER_MSG_TYPE_DESKTOP_SHARING:
						PacketSDSS pSDSS = (PacketSDSS) pMessage.obj;

						if(Global.g_pStartupParam.dsAddress != null) {
							if(pSDSS.mode.equalsIgnoreCase("START")) {
								if(Global.g_pDesktopShareSidebar == null)
									Global.g_pDesktopShareSidebar = new DesktopShareSidebar(Global.g_pVOMain, pSDSS.userName);

								Global.g_pDesktopShareSidebar.StartDesktopShare(false);
							} else if(pSDSS.mode.equalsIgnoreCase("STOP")) {
								if(Global.g_pDesktopShareSidebar != null)
									Global.g_pDesktopShareSidebar.StopDesktopShare();
								Global.g_pDesktopShareSidebar = null;
							}
						}
						break;
					default:
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			finally {
				// Drops the packet reference after handling, whether or not an exception occurred,
				// then marks the handler idle.
				if (pMessage.obj != null)
					pMessage.obj = null;
				
				m_bVOSMsgHandlerPrcs = false;
			}
			
			return true;
		}
	});
	
	/**
	 * Drains m_UserInfoCmdQueue on this object's Looper thread. Each pass handles only as many
	 * items as were queued when it began, and each item is dispatched by exact class, so
	 * subclasses do not match. It posts itself again if more items arrived. Returning false
	 * without a meeting view leaves the queue untouched until the next post.
	 */
	public  Handler	m_hVOSUserInfoMsgHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message pMessage) {

			if (Global.g_pVideoMain == null )
				return false;
			
			if (m_UserInfoCmdQueue == null )
				return false;
			
			try {
				// Taking the count first bounds this pass. Items that VoCmdHandler_ methods add
				// during the pass are left for the re-post at the end.
				int pQCount = 0;
				
				synchronized (m_UserInfoCmdQueue) {
					pQCount = m_UserInfoCmdQueue.size();					
				}
				
				for( int i=0; i<pQCount; i++ ) {
					PacketSUA pSUA = null;
					PacketSSCS pSSCS = null;
					PacketSAU pSAU = null;
					PacketSOU pSOU = null;
					PacketSSCO pSSCO = null;
					
					synchronized (m_UserInfoCmdQueue) {
						// remove() throws NoSuchElementException on an empty queue. If Close
						// clears the queue during a pass, the outer catch ends that pass.
						Object obj = m_UserInfoCmdQueue.remove();
						
						if ( obj != null && obj.getClass() == PacketSUA.class ) 
							pSUA = (PacketSUA) obj;							
						
						else if( obj != null && obj.getClass() == PacketSSCO.class ) 
							pSSCO = (PacketSSCO) obj;							
						
						else if( obj != null && obj.getClass() == PacketSSCS.class ) 
							pSSCS = (PacketSSCS) obj;							
						
						else if( obj != null && obj.getClass() == PacketSAU.class ) 
							pSAU = (PacketSAU) obj;
						
						else if( obj != null && obj.getClass() == PacketSOU.class ) 
							pSOU = (PacketSOU) obj;							
					}
					
					// User added. Server indices are 1-based, so videoIndex 1 becomes slot 0 and a
					// value of 0 becomes -1. The channel is created with its view and inserted.
					// When it is this user, the rights are applied, and the first such packet
					// completes the meeting setup.
					if ( pSUA != null ) 
					{
						int pSockH = Utility.parseInt(pSUA.textSockH);
						int pVideoIndex = Utility.parseInt(pSUA.videoIndex) - 1;						
						int pAudioIndex = Utility.parseInt(pSUA.audioIndex) - 1;
						int pUserTypeCode = Utility.parseInt(pSUA.userTypeCode);

						if(pSUA.right != null && pSUA.right.equalsIgnoreCase("Captain"))
							Global.g_nCaptainTSockH = pSockH;

						ChannelInfo pChannelInfo = new ChannelInfo(pSockH, pSUA.webID, pSUA.name, pSUA.pos, pSUA.right, (short) pVideoIndex, (short) pAudioIndex, (short) pUserTypeCode, true);

						// The returned view is linked back to the ChannelInfo only when its class
						// is exactly ChannelView.
						pChannelInfo.m_VideoView = Global.g_pVideoMain.SetChannelView(pSockH, (short) pVideoIndex, (short) pAudioIndex, pSUA.name, pSUA.right, true, (short)-1);
						
						if (pChannelInfo.m_VideoView != null && pChannelInfo.m_VideoView.getClass() == ChannelView.class )
							((ChannelView) pChannelInfo.m_VideoView).SetChannelInfo(pChannelInfo);
						
						Global.g_pVideoMain.InsertChannel(pChannelInfo);

						if (pSockH == Global.g_nMySocketH) {
							Global.SetMyRight(pSUA.right);

							if (Global.g_pVOMain != null)
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);

							// The first SUA or SSCO for this user marks the meeting as
							// initialized. With message blocking on, CMP is sent with false, which
							// becomes X. In whiteboard mode the video dialog is opened.
							if (Global.g_bVOInitialized == false) {
								Global.g_bVOInitialized = true;

								if (Global.g_bMessageBlock == true) {
									Send_CMP(!Global.g_bMessageBlock);
								}

								if (Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD) {
									if (Global.g_pWhiteboardMain != null)
										Global.g_pWhiteboardMain.m_hOpenVideoDialog.sendEmptyMessage(0);
								}
							}

							if (Global.g_pAudioInput != null)
								Global.g_pAudioInput.SetAudioIndex(Global.g_nMySocketH, (short) pAudioIndex);
						} else {
		
							// The entrance toast is shown only for other users whose enterRoom is
							// 0.
							if(Global.g_bShowEntranceAlarm) {
								if(pSUA.enterRoom.equals("0") && pSUA.name != null && m_MainActivity != null) {
									m_MainActivity.toastMsg(pSUA.name + Utility.getString(R.string.entrance_message), 3, false);
								}
							}
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true) {
							// Handler method 호출
							Global.g_pUserInfoDialog.m_hRefreshUserInfo.sendEmptyMessage(0);
						}
						
						if( Global.g_pUserInfoSidebar != null && Global.g_pUserInfoSidebar.IsOpen() == true) {
							// Handler method 호출
							Global.g_pUserInfoSidebar.m_hRefreshUserInfo.sendEmptyMessage(0);
						}

						// Removing the pending message and re-posting it with a delay debounces
						// the full view refresh. SUA packets arriving less than 100 ms apart lead
						// to a single update.
						if(Global.g_bVOInitialized && Global.g_nViewMode == Define.VIEW_MODE_VIDEO && Global.g_pVideoMain != null) {
							Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
							Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
						}

						if (m_bShowDebugLog) {
							VOALogger.info("VONetManager", "VoCmdHandler_SUA",
									String.format("Name:%s (%s), Level:%s, A_Index:%s, V_Index:%s, Right:%s, UserType:%s",
											pSUA.name, pSUA.textSockH, pSUA.level, pSUA.audioIndex, pSUA.videoIndex, pSUA.right, pSUA.userTypeCode));
						}
					}
					
					// Speaking right granted. audioIndex is 1-based: a value of 1 becomes 0 and
					// makes the user Captain, while 3 becomes 2 and makes a Speaker. For this
					// user, the first grant completes the meeting setup, a later grant shows the
					// offer toast, and authority and the audio slot are applied either way.
					if ( pSSCO != null ) 
					{
						int pSockH = Utility.parseInt(pSSCO.textSockH);
						short pAudioIndex = (short) (Utility.parseInt(pSSCO.audioIndex) - 1);
						
						if (pSockH == Global.g_nMySocketH) {
							if (Global.g_bVOInitialized == false) {
								Global.g_bVOInitialized = true;
								
								if (Global.g_bMessageBlock == true) {
									Send_CMP(!Global.g_bMessageBlock);	
								}
								
								if (Global.g_nViewMode == Define.VIEW_MODE_VIDEO) {
									if(Global.g_pVideoMain != null) {
										Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
										Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
									}
								}
								else if (Global.g_nViewMode == Define.VIEW_MODE_WHITEBOARD) {
									if (Global.g_pWhiteboardMain != null)
										Global.g_pWhiteboardMain.m_hOpenVideoDialog.sendEmptyMessage(0);				
								}
							} else {
								if (m_MainActivity != null)
									m_MainActivity.toastMsg(Utility.getString(R.string.msg_authority_offer), 3, false);
							}
						
							Global.g_bAuthority = true;

							// A server value of 0 gives -1, which leaves this user's right
							// unchanged here, while the channel below is still set to Speaker.
							if (pAudioIndex == 0) Global.SetMyRight("Captain");
							else if (pAudioIndex > 0) Global.SetMyRight("Speaker");
							if (Global.g_pAudioInput != null)
								Global.g_pAudioInput.SetAudioIndex(Global.g_nMySocketH, pAudioIndex);
						
							if (Global.g_pVOMain != null)			
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
						}
						
						if (Global.g_pVideoMain != null) {
							ChannelInfo pChannelInfo = Global.g_pVideoMain.GetChannel(pSockH);
							if (pChannelInfo != null) {
								pChannelInfo.ChangeRight((pAudioIndex == 0 ? "Captain" : "Speaker"), false);
								pChannelInfo.SetAudioIndex(pAudioIndex);
							}
						}
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true) {
							// Handler method 호출
							Global.g_pUserInfoDialog.m_hRefreshUserInfo.sendEmptyMessage(0);
						}
						
						if( Global.g_pUserInfoSidebar != null && Global.g_pUserInfoSidebar.IsOpen() == true) {
							// Handler method 호출
							Global.g_pUserInfoSidebar.m_hRefreshUserInfo.sendEmptyMessage(0);
						}
						
						if (m_bShowDebugLog) {
							VOALogger.debug("VONetManager", "VoCmdHandler_SSCO", 
									String.format("textSockH:%s (My: %d), audioIndex:%s", 
											pSSCO.textSockH,
											Global.g_nMySocketH,
											pSSCO.audioIndex
											));
						}
					}
					
					// Speaking right withdrawn. For this user, authority is dropped and the audio
					// slot is set to -1. The release toast is shown unless the last command this
					// client sent was CAA (see m_strLastCmd).
					if ( pSSCS != null ) 
					{
						int pSockH = Utility.parseInt(pSSCS.textSockH);
						
						if (pSockH == Global.g_nMySocketH) {
							Global.g_bAuthority = false;
							Global.SetMyRight("General");
							if (Global.g_pVOMain != null)
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);

							if (Global.g_pAudioInput != null) {
								Global.g_pAudioInput.SetAudioIndex(Global.g_nMySocketH, (short) -1);
							} 
							
							if (m_strLastCmd.equals("CAA") == false) {
								if (m_MainActivity != null)
									m_MainActivity.toastMsg(Utility.getString(R.string.msg_authority_release), 1, false);	
							}
						}
						
						// Relies on the g_pVideoMain check at the top of handleMessage. A Captain
						// keeps the Captain right, and every affected channel loses its audio
						// slot.
						ChannelInfo pChannelInfo = Global.g_pVideoMain.GetChannel(pSockH);
						if (pChannelInfo != null) {
							if (!pChannelInfo.GetRight().equalsIgnoreCase("Captain") )
								pChannelInfo.ChangeRight("General", false);
							pChannelInfo.SetAudioIndex((short) -1);
						}	
						
						if( Global.g_pUserInfoDialog != null && Global.g_pUserInfoDialog.IsOpen() == true) {
							// Handler method 호출
							Global.g_pUserInfoDialog.m_hRefreshUserInfo.sendEmptyMessage(0);
						}
						
						if( Global.g_pUserInfoSidebar != null && Global.g_pUserInfoSidebar.IsOpen() == true) {
							// Handler method 호출
							Global.g_pUserInfoSidebar.m_hRefreshUserInfo.sendEmptyMessage(0);
						}
						
						if (m_bShowDebugLog) {
							VOALogger.debug("VONetManager", "VoCmdHandler_SSCS", 
									String.format("textSockH:%s (My: %d), Name:%s", 
											pSSCS.textSockH,
											Global.g_nMySocketH,
											pSSCS.userName
											));
						}
					}
					
					// Captain changed to newCapID. The meeting view moves the captain mark first.
					// If the new captain is this user, authority, audio slot 0 and the Captain
					// right follow.
					if ( pSAU != null ) 
					{
						int pSockH = Utility.parseInt(pSAU.newCapID);
						
						Global.g_pVideoMain.ChangeCaptain(pSockH);

						if(pSockH == Global.g_nMySocketH) {
							Global.g_bAuthority = true;

							if(Global.g_pAudioInput != null)
								Global.g_pAudioInput.SetAudioIndex(Global.g_nMySocketH, (short)0);

							Global.SetMyRight("Captain");
							if (Global.g_pVOMain != null)
								Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
						}

						// The name arrives base64-encoded; a decoding failure only skips the
						// toast.
						try {
							String pUserName = Utility.base64Decoding(pSAU.newCapName);
							if (m_MainActivity != null)
								m_MainActivity.toastMsg(String.format(Utility.getString(R.string.msg_captain_change), pUserName), 3, true);	
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						
						if (m_bShowDebugLog) {
							VOALogger.debug("VONetManager", "VoCmdHandler_SAU", 
									String.format("textSockH:%s (My: %d), Name:%s", 
											pSAU.newCapID,
											Global.g_nMySocketH,
											Utility.base64Decoding(pSAU.newCapName)
											));
						}
					}
					
					// User left. A handle that parses to 0 or less removes no channel, but open
					// user lists are still refreshed.
					if ( pSOU != null ) 
					{
						int pSockH = Utility.parseInt(pSOU.textSockH);
						
						if(pSockH > 0 )
							Global.g_pVideoMain.RemoveChannel(pSockH);
						
						if( Global.g_pUserInfoDialog != null &&  Global.g_pUserInfoDialog.IsOpen() == true) {
							// Handler method 호출
							Global.g_pUserInfoDialog.m_hRefreshUserInfo.sendEmptyMessage(0);
						}
						
						if( Global.g_pUserInfoSidebar != null && Global.g_pUserInfoSidebar.IsOpen() == true) {
							// Handler method 호출
							Global.g_pUserInfoSidebar.m_hRefreshUserInfo.sendEmptyMessage(0);
						}

						if (m_bShowDebugLog) {
							VOALogger.info("VONetManager", "VoCmdHandler_SOU",
									String.format("Name:%s (%s)",
											pSOU.userName,
											pSOU.textSockH
											));
						}
					}
				}
				
				// Checks the queue again after the pass, so packets queued in the meantime trigger
				// another run.
				synchronized (m_UserInfoCmdQueue) {
					pQCount = m_UserInfoCmdQueue.size();					
				}				
				
				if ( pQCount > 0 )
					m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return true;
		}
	});
	
	/**
	 * Applies queued layout changes on this object's Looper thread, but only while neither the
	 * camera capture nor the whiteboard socket thread reports busy. When either is busy, nothing
	 * is removed, and the re-post at the end (the queue is still non-empty) makes the handler try
	 * again as soon as the message queue reaches it.
	 */
	public Handler	m_hVOSChangeViewMsgHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message pMessage) {
	
			if (Global.g_pVideoMain == null )
				return false;
			
			if (m_ChangeViewCmdQueue == null )
				return false;
			
			try {
				int pQCount = 0;
				
				synchronized (m_ChangeViewCmdQueue) {
					pQCount = m_ChangeViewCmdQueue.size();					
				}
				
				if (pQCount > 0) {
					// A component that does not exist counts as not busy.
					boolean pCameraCapture = (Global.g_pCameraCapture != null && Global.g_pCameraCapture.IsBusy()) ? false : true;
					boolean pSocketWBThread = (Global.g_pSocketWBThread != null && Global.g_pSocketWBThread.IsBusy()) ? false : true;
					
					if (pCameraCapture && pSocketWBThread) { 
						PacketSVA2 pSVA = null;
						PacketSVR2 pSVR = null;
						PacketSWS pSWS = null;

						// Dequeue SWS packets (keeping the last one) until one SVA2 or SVR2 packet is taken
						for( int i=0; i<pQCount; i++ ) {
							Object obj;
							
							synchronized (m_ChangeViewCmdQueue) {
								obj = m_ChangeViewCmdQueue.remove();
							}
								
							if ( obj != null && obj.getClass() == PacketSWS.class ) 
								pSWS = (PacketSWS) obj;							
							else if ( obj != null && obj.getClass() == PacketSVA2.class ) {
								pSVA = (PacketSVA2) obj;
								break;
							}
							else if ( obj != null && obj.getClass() == PacketSVR2.class ) {
								pSVR = (PacketSVR2) obj;
								break;
							}
							
							// Stops early if a component becomes busy, leaving the rest of the
							// queue for a later run.
							if (Global.g_pCameraCapture != null && Global.g_pCameraCapture.IsBusy())
								break;
							
							if (Global.g_pSocketWBThread != null && Global.g_pSocketWBThread.IsBusy())
								break;
						}
				
						// The view-mode change is applied before the channel move or removal taken
						// in the same run.
						if ( pSWS != null ) {
							
							if (Global.g_pVOMain != null) 
								Global.g_pVOMain.ChangeView(pSWS.wbState, pSWS.videoMode, pSWS.videoModeM, false);
							
							if (m_bShowDebugLog) {
								VOALogger.debug("VONetManager", "VoCmdHandler_SWS", 
										String.format("wbState:%s, videoMode:%s, videoModeM:%s", 
												pSWS.wbState, 
												pSWS.videoMode,
												pSWS.videoModeM
												));
							}
						}
						
						// videoIndex is 1-based. The move is skipped for a handle of 0 or less, or
						// when the resulting slot is below 0.
						if ( pSVA != null ) {
							int pSockH = Utility.parseInt(pSVA.textSockH);
							
							int pVideoIndex = Utility.parseInt(pSVA.videoIndex) - 1;
							
							if(pSockH > 0 && pVideoIndex >= 0 )
								Global.g_pVideoMain.MoveChannelView(pSockH, (short)pVideoIndex);
							
							if (m_bShowDebugLog) {
								VOALogger.debug("VONetManager", "VoCmdHandler_SVA2", 
										String.format("%s (%s), videoIndex:%d", 
												Global.g_pVideoMain != null ? Global.g_pVideoMain.GetChannelName(pSVA.textSockH) : pSVA.textSockH, 
												pSVA.textSockH,
												Utility.parseInt(pSVA.videoIndex) - 1
												));
							}
						}
						
						// Removal needs only a positive handle. The log line reuses the SVA2 tag.
						if ( pSVR != null ) {
							int pSockH = Utility.parseInt(pSVR.textSockH);
							
							if(pSockH > 0 )
								Global.g_pVideoMain.RemoveChannelView(pSockH);
							
							if (m_bShowDebugLog) {
								VOALogger.debug("VONetManager", "VoCmdHandler_SVA2", 
										String.format("%s (%s), videoIndex:%d", 
												Global.g_pVideoMain != null ? Global.g_pVideoMain.GetChannelName(pSVR.textSockH) : pSVR.textSockH,
												pSVR.textSockH,
												Utility.parseInt(pSVR.videoIndex) - 1
												));
							}
						}
					}
				}
				
				synchronized (m_ChangeViewCmdQueue) {
					pQCount = m_ChangeViewCmdQueue.size();					
				}				
				
				if ( pQCount > 0 )
					m_hVOSChangeViewMsgHandler.sendEmptyMessage(0);
				
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			
			
			return true;
		}
	});
	
	/**
	 * Stops the desktop-share sidebar and forgets it. The reference is cleared even when no
	 * sidebar existed, so the next start creates a fresh one.
	 */
	public Handler	m_hStopDesktopSharing = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message pMessage) {
			
			if(Global.g_pDesktopShareSidebar != null) {
				Global.g_pDesktopShareSidebar.StopDesktopShare();
			}
			Global.g_pDesktopShareSidebar = null;
			
			return true;
		}
	});
	
	/**
	 * Fires DEFAULT_SOCKET_TIMEOUT after CCA unless VoCmdHandler_SCO or VoCmdHandler_SCN removes
	 * it first. It then shows the timeout notice with exit set.
	 */
	private Handler	m_hConnectTimeoutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message pMessage) {
			if (m_MainActivity != null) {
				m_MainActivity.showNotice(R.string.err_msg_alarm,
						Utility.getString(R.string.err_msg_failed_to_connect_mw_timeout),
						true);
			}

			return false;
		}
	});

	/**
	 * Keep-alive loop. VoCmdHandler_SCO schedules it first, and it re-arms itself every 5 s while
	 * g_bWantClose is false. Each round queues PING; on product version 4 or later it also sends
	 * CALIVE2 and checks the command socket for a timeout. It then checks or pings the video,
	 * audio, whiteboard and desktop-share sockets. Once g_bWantClose is set, the loop ends because
	 * nothing re-arms it.
	 */
	private Handler	m_hSendPingHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message pMessage) {
			
			if (Global.g_bWantClose == false) {
				PacketPING pPING = new PacketPING();
				
				// delete(0, capacity) clears the whole buffer, because StringBuffer.delete clamps
				// the end to the current length. m_MsgBuffer is shared by every Send_ method,
				// and each use holds this object's lock so sends from different threads do not mix.
				synchronized (VONetManager.this) {
					m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
					pPING.makePacket(null, m_MsgBuffer);
					m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
				}

				if(Global.g_nProductVersion >= 4) {
					Send_CALIVE2();

					// A command-socket timeout ends the loop: g_bWantClose stops future rounds and
					// the activity shows the restart dialog. Returning here skips the media checks
					// and the re-arm.
					if(m_CmdSocketThread != null && m_CmdSocketThread.IsSocketTimeout()) {
						Global.g_bWantClose = true;
						if (m_MainActivity != null)
							m_MainActivity.m_hShowNetworkCrashRestartDialog.sendEmptyMessage(0);

						return true;
					}
				}

				if (m_bVSOK) {
					if (Global.g_pSocketVideoThread != null) {

						// A silent video socket counts as a failure only when video is expected:
						// in video view mode, when the only slot is not this user's own (max count
						// 1, my index 0), and when this user is not alone. For example, alone in
						// the room (channel count 1), a timeout just leads to another ping.
						boolean bVideoStreaming = (Global.g_nViewMode == Define.VIEW_MODE_VIDEO) ? true : false;
						bVideoStreaming = (Global.g_nMaxVideoCount == 1 && Global.g_nMyVideoIndex == 0) ? false : bVideoStreaming;
						bVideoStreaming = (Global.g_nCurrChannelNum == 1) ? false : bVideoStreaming;

						if (bVideoStreaming && Global.g_pSocketVideoThread.IsSocketTimeout()) {
							VOALogger.error("VONetManager", "m_hSendPingHandler", "Video Socket receive failed. Reconnect...");
							Global.g_pMediaNetManager.VideoSocketReconnect(true, 0, false);
						}
						else Global.g_pSocketVideoThread.SendPing();
					}
				}

				if (m_bASOK) {
					if (Global.g_pSocketAudioThread != null) {
						// Audio silence counts as a failure only with more than one participant;
						// otherwise a ping is sent.
						if (Global.g_nCurrChannelNum > 1 && Global.g_pSocketAudioThread.IsSocketTimeout()) {
							VOALogger.error("VONetManager", "m_hSendPingHandler", "Audio Socket receive failed. Reconnect...");
							Global.g_pMediaNetManager.AudioSocketReconnect(true, 0, false);
						} else Global.g_pSocketAudioThread.SendPing();
					}
				}
				if(m_bWSOK) {
					if (Global.g_pSocketWBThread != null) Global.g_pSocketWBThread.SendPing();
				}
				// Desktop-share pings need no OK flag, only a running thread.
				if (Global.g_pSocketDSThread != null) Global.g_pSocketDSThread.SendPing();
				
				// Re-arms the next round. Close removes it with removeMessages(0).
				m_hSendPingHandler.sendEmptyMessageDelayed(0, 5000);
			}
			
			return true;
		}
	});
	
	/**
	 * Shuts everything down in this order: stop the ping loop, drop pending user-info work, close
	 * the meeting and media through CloseMeetingOnly, stop the command thread, and close the
	 * socket last. Errors from closing the socket are ignored.
	 */
	public void Close() {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Close", "Close() called");

		if(m_hSendPingHandler.hasMessages(0))
			m_hSendPingHandler.removeMessages(0);

		if( m_hVOSUserInfoMsgHandler.hasMessages(0))		
			m_hVOSUserInfoMsgHandler.removeMessages(0);
		
		if (m_UserInfoCmdQueue != null)
			m_UserInfoCmdQueue.clear();

		CloseMeetingOnly();
		
		if(m_CmdSocketThread != null) {
			m_CmdSocketThread.Stop();
			m_CmdSocketThread = null;
		}
			
		try {
			if(m_CmdSocket != null) {
				m_CmdSocket.close();
				m_CmdSocket = null;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Leaves the meeting but keeps the command connection. The media manager is closed. In lobby
	 * mode the instance is kept for the next meeting; otherwise it is dropped and Connect creates
	 * a new one. Clearing m_bMediaConnected makes the next SER or SMR go through ConnectMedia.
	 */
	public void CloseMeetingOnly() {
		
		Global.g_bVOInitialized = false;
		
		if (Global.g_pMediaNetManager != null) {
			Global.g_pMediaNetManager.Close();
			if (StartupParam.m_bUseLobbyMode == false)
				Global.g_pMediaNetManager = null;
		}
		
		m_bMediaConnected = false;
		
		if( m_hVOSChangeViewMsgHandler.hasMessages(0))		
			m_hVOSChangeViewMsgHandler.removeMessages(0);
		
		if (m_ChangeViewCmdQueue != null)
			m_ChangeViewCmdQueue.clear();
	}
	
	/**
	 * Base for dialog buttons that need the request's handle and name. Subclasses read m_TextSockH
	 * and m_UserName in onClick.
	 */
	abstract class DialogClickListener implements DialogInterface.OnClickListener	{
		public String 	m_TextSockH = "";
		public String 	m_UserName = "";

		DialogClickListener(String p_TextSockH, String p_UserName) {
			m_TextSockH = p_TextSockH;
			m_UserName = p_UserName;
		}
	}
	
	/**
	 * Creates the media manager on first use, then starts the command connection. It returns false
	 * if a connect task is already running.
	 */
	public boolean Connect(boolean p_bConnect) {
		
		if (Global.g_pMediaNetManager == null)
			Global.g_pMediaNetManager = new MediaNetManager();
		
		return ConnectVOS(p_bConnect);
	}
	
	/**
	 * Connects the command socket off the UI thread, starts CmdSocketThread, optionally connects
	 * media, and sends CCA. A failure shows an exit notice through the activity unless the error
	 * ID ends as 0.
	 */
	class VOSConnectTask extends AsyncTask<Void, Integer, Integer> {
		
		private boolean m_bMediaConnect = false;
		
		VOSConnectTask(boolean p_bConnect) {
			m_bMediaConnect = p_bConnect;
		}
		
		/**
		 * Clears g_bQuitSendCOA, then posts an exit notice with p_StringID as its text through the
		 * activity's m_hShowNoticeFinish.
		 */
		protected void ShowConnectFail(int p_StringID) {
			Global.g_bQuitSendCOA = false;

			Message pMessage = new Message();
			pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT;
			pMessage.arg1 = R.string.err_msg_alarm;
			pMessage.arg2 = p_StringID;
			
			if (m_MainActivity != null)
				m_MainActivity.m_hShowNoticeFinish.sendMessage(pMessage);
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			// Error ID trace: it starts as the server-message text, becomes 0 after each
			// unfinished finishConnect poll, and returns to the server-message text if a poll
			// throws. So 50 unfinished polls end at 0, which the else branch turns into the
			// timeout text. An exception before the polling keeps the server-message text.
			int pErrorID = R.string.err_msg_server_message; 
			
			m_bVOSConnected = false;
			
			try {
				if (m_bShowDebugLog) VOALogger.info("VONetManager", "ConnectVOS", "ConnectVOS");
				
				// The wait dialog is given 15 s, longer than the 50 × 100 ms = 5 s of connect
				// polling.
				Global.g_pProgressManager.showWaitDialog(R.string.msg_server_connect_wait, 15 * 1000, false);
				
				m_CmdSocket = SocketChannel.open();
				
				if (m_CmdSocket != null) {
					// The socket is non-blocking, so connect returns at once and completion is
					// polled with finishConnect.
					m_CmdSocket.configureBlocking(false);
					m_CmdSocket.connect(Global.g_pStartupParam.mwAddress);
					
					int pCount = 0;
					while(pCount < 50) {
						try {
							if (m_CmdSocket.finishConnect()) {
								m_bVOSConnected = true;
								break;
							}
						} catch ( Exception ex ) {
							VOALogger.info("VONetManager", "ConnectVOS", "finishConnect() Exception");
							ex.printStackTrace();
							m_bVOSConnected = false;
							pErrorID = R.string.err_msg_server_message;
							break;
						}
						pCount++;
						Utility.Sleep(100);
						pErrorID = 0;
					}
						
					if ( m_bVOSConnected ) {
						m_CmdSocketThread = new CmdSocketThread(m_MainActivity, m_CmdSocket);
						m_CmdSocketThread.Start();
						
						// With p_bConnect true, media connects here, still on the background
						// thread. Otherwise m_bMediaConnected stays false, and VoCmdHandler_SER or
						// SMR later calls ConnectMedia.
						if (Global.g_pMediaNetManager != null && m_bMediaConnect == true) {
							m_bMediaConnected = Global.g_pMediaNetManager.Connect();
						}
					} else {
						if (pErrorID == 0)
							pErrorID = R.string.err_msg_failed_to_connect_mw_timeout;
					}
				} else {
					// No channel object was opened, so the error ID is 0 and no notice is shown.
					pErrorID = 0;
				}
			} catch (UnknownHostException pException)  {
				VOALogger.info("VONetManager", "ConnectVOS", "UnKnownHostException Exception");
				pException.printStackTrace();
				m_bVOSConnected = false;
			} catch (Exception pException) { 
				VOALogger.info("VONetManager", "ConnectVOS", "Exception");
				pException.printStackTrace();
				m_bVOSConnected = false;
			} 	
			
			// Reached on both success and failure, since every exception is caught above.
			Global.g_pProgressManager.hideWaitDialog(false);
			
			if (m_bVOSConnected) {
				// CCA identity fields: name, ID and position are base64-encoded, while the subnet
				// mask and both volumes are fixed values.
				PacketCCA pCCA = new PacketCCA();				
				pCCA.webID = Utility.base64Encoding(Global.g_pStartupParam.webID);
				pCCA.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
				pCCA.userPos = Utility.base64Encoding(Global.g_pStartupParam.position);
				pCCA.compIndex = Global.g_pStartupParam.companyIndex;
				pCCA.userLevel = Global.g_pStartupParam.userLevel;
				pCCA.userIP = Global.g_LocalIpAddress;
				pCCA.userSubnetMask = "255.255.255.0";
				pCCA.version = Global.g_pStartupParam.productVersion;
				pCCA.micVol = "70";
				pCCA.spkVol = "70";
				pCCA.videoQty = Integer.toString(VideoParameter.g_nVideoQuality);
				pCCA.userTypeCode = Global.g_pStartupParam.userType;
				synchronized (VONetManager.this) {
					m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
					pCCA.makePacket(null, m_MsgBuffer);
					// If neither SCO nor SCN arrives within 10 s, an exit notice about the timeout is
					// shown. Armed before CCA goes out, so a quick SCO always finds it to cancel.
					m_hConnectTimeoutHandler.sendEmptyMessageDelayed(0, DEFAULT_SOCKET_TIMEOUT);
					m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
				}
				m_strLastCmd = pCCA.commandID;
				if (m_bShowDebugLog) VOALogger.info("VONetManager", "VOSConnectTask", "Send CCA >>>");

				pCCA.userName = null;
				pCCA.userPos = null;
			} else {			
				// Only a positive error ID produces a notice.
				if (pErrorID > 0)
					ShowConnectFail(pErrorID);
			}
			
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread after doInBackground and clears the guard that ConnectVOS
			// checks.
			m_bOnVOSConnectTask = false;
			
			if (m_bShowDebugLog) VOALogger.info("VOSConnectTask", "onPreExecute", "Connect end.");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Set on the thread that calls execute, before doInBackground starts, so a second
			// ConnectVOS call in the meantime returns false.
			m_bOnVOSConnectTask = true;
			
			if (m_bShowDebugLog) VOALogger.info("VOSConnectTask", "onPreExecute", "Connect start...");
		}
	}
	
	/**
	 * Starts VOSConnectTask unless one is running. A true result means a task was started, not
	 * that the connection succeeded.
	 */
	boolean ConnectVOS(boolean pConnect) {
		
		if (m_bOnVOSConnectTask == false) {
			VOSConnectTask pConnectTask = new VOSConnectTask(pConnect);
			pConnectTask.execute();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Connects media after the command socket is up; SER and SMR handling use it when media did
	 * not connect during VOSConnectTask. On success it starts whiteboard, audio, video and file
	 * share, with audio and video delayed 5000 ms when whiteboard sharing is enabled.
	 */
	class MediaConnectTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			
			m_bMediaConnected = false;
			
			try {				
				if (m_bVOSConnected) {
					if (Global.g_pMediaNetManager != null && m_bMediaConnected == false)
						m_bMediaConnected = Global.g_pMediaNetManager.Connect();
					
					if (m_bMediaConnected) {
						StartWhiteboard();
						StartAudio(StartupParam.m_bUseWhiteboardSharing ? (DEFAULT_SOCKET_TIMEOUT / 2) : 0);
						StartVideo(StartupParam.m_bUseWhiteboardSharing ? (DEFAULT_SOCKET_TIMEOUT / 2) : 0);
						StartFileShare();
					}
				}
			} catch (Exception ex) { 
				VOALogger.info("VONetManager", "ConnectVOS", "Exception");
				ex.printStackTrace();
				m_bMediaConnected = false;
			} 	
			

			return 0;
		}
		

		@Override
		protected void onPostExecute(Integer result) {
			m_bOnMediaConnectTask = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			m_bOnMediaConnectTask = true;
		}
	}
	
	/**
	 * Same guard pattern as ConnectVOS, using m_bOnMediaConnectTask.
	 */
	boolean ConnectMedia() {
		
		if (m_bOnMediaConnectTask == false) {
			MediaConnectTask pConnectTask = new MediaConnectTask();
			pConnectTask.execute();
			return true;
		}
		
		return false;
	}	

	/**
	 * Maps a four-digit server error code to a string resource by exact text match. Unlisted
	 * codes, for example 0018, return 0, and callers supply their own default. The code must not
	 * be null, because equals is called on it.
	 */
	public int GetErrorCodeToStirngID(String p_strErrorCode) {
		int pResourceID = 0;
		
		if (p_strErrorCode.equals("0001")) pResourceID = R.string.err_msg_wrong_protocol_count_0001;
		else if (p_strErrorCode.equals("0002")) pResourceID = R.string.err_msg_wrong_version_0002;
		else if (p_strErrorCode.equals("0003")) pResourceID = R.string.err_msg_over_user_count_0003;
		else if (p_strErrorCode.equals("0004")) pResourceID = R.string.err_msg_taboo_word_0004;
		else if (p_strErrorCode.equals("0005")) pResourceID = R.string.err_msg_same_username_0005;
		else if (p_strErrorCode.equals("0006")) pResourceID = R.string.err_msg_no_empty_room_0006;
		else if (p_strErrorCode.equals("0007")) pResourceID = R.string.err_msg_wrong_room_num_0007;
		else if (p_strErrorCode.equals("0008")) pResourceID = R.string.err_msg_no_exist_room_0008;
		else if (p_strErrorCode.equals("0009")) pResourceID = R.string.err_msg_no_same_password_0009;
		else if (p_strErrorCode.equals("0010")) pResourceID = R.string.err_msg_unknown_error_0010;
		else if (p_strErrorCode.equals("0011")) pResourceID = R.string.err_msg_file_upload_0011;
		else if (p_strErrorCode.equals("0012")) pResourceID = R.string.err_msg_wrong_user_0012;
		else if (p_strErrorCode.equals("0013")) pResourceID = R.string.err_msg_do_not_send_msg_0013;
		else if (p_strErrorCode.equals("0014")) pResourceID = R.string.err_msg_do_not_change_cap_0014;
		else if (p_strErrorCode.equals("0015")) pResourceID = R.string.err_msg_roominfo_change_0015;
		else if (p_strErrorCode.equals("0016")) pResourceID = R.string.err_msg_wrong_max_num_0016;
		else if (p_strErrorCode.equals("0017")) pResourceID = R.string.err_msg_same_roomtitle_0017;
		else if (p_strErrorCode.equals("0020")) pResourceID = R.string.err_msg_do_not_delete_user_in_room_0020;
		else if (p_strErrorCode.equals("0022")) pResourceID = R.string.err_msg_out_of_range_room_no_0022;
		else if (p_strErrorCode.equals("0023")) pResourceID = R.string.err_msg_is_not_user_0023;
		else if (p_strErrorCode.equals("0024")) pResourceID = R.string.err_msg_status_refuse_message_0024;
		else if (p_strErrorCode.equals("0030")) pResourceID = R.string.err_msg_wrong_meeting_information_0030;
		
		return pResourceID;
	}
	
	/**
	 * Sends a room chat line. The color is made opaque and its first two hex digits are dropped:
	 * p_TextColor 0x0000FF gives ff0000ff, then 0000ff, the six-digit form the chat case above
	 * prefixes with #FF. synchronized guards m_MsgBuffer against other senders.
	 */
	public synchronized void SendChat(String p_SendMsg, int p_TextColor) {
		PacketCTS pPacket = new PacketCTS();
		
		pPacket.msg = Utility.base64Encoding(p_SendMsg.toString());
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.myName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.textBold = "0";
		pPacket.textItalic = "0";
		pPacket.textColor = "00000000";
		// OR-ing in the alpha byte makes toHexString return exactly eight digits, so substring(2)
		// removes exactly the alpha part.
		pPacket.textColor = Integer.toHexString(0xff000000 | p_TextColor).substring(2);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "SendChat", "Send CTS >>>>");
	}
	
	/**
	 * Private message: the receiver handle is sent as decimal text, and both names and the text
	 * are base64-encoded.
	 */
	public synchronized void SendMessage(int p_RecvUserTSockH, String p_RecvUserName, String p_SendMsg) {
		PacketCNS pPacket = new PacketCNS();
		
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.myName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.recvUserTSockH = Integer.toString(p_RecvUserTSockH);
		pPacket.recvUserName = Utility.base64Encoding(p_RecvUserName);
		pPacket.privateMsg =  Utility.base64Encoding(p_SendMsg.toString());
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "SendMessage", "Send CNS >>>>");
	}
	
	/**
	 * Disconnect request for the SIP participant rcverTSockH; the address is sent empty.
	 */
	public synchronized void Send_CSIP_DISCONNECT(String rcverTSockH) {
		PacketCSIP_DISCONNECT pPacket = new PacketCSIP_DISCONNECT();
		
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.sipAddr = "";
		pPacket.rcverTSockH = rcverTSockH;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CSIP_DISCONNECT", String.format("Send CSIP_DISCONNECT >>>> (rcverTSockH:%s)", rcverTSockH));
	}
	
	/**
	 * Dials a SIP address when this user's authority has the flag tested here; otherwise only a
	 * no-authority toast is shown.
	 */
	public synchronized void Send_CSIP_CONNECT (String sipAddr) {
		if (Global.g_MyAuthority.bCallPolycom) { 
			PacketCSIP_CONNECT pPacket = new PacketCSIP_CONNECT();
			
			pPacket.textSockH = Global.g_MyTSockH;
			pPacket.roomNum = Global.g_pStartupParam.roomNumber;
			pPacket.sipAddr = sipAddr;
			pPacket.rcverTSockH = "";
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			pPacket.makePacket(null, m_MsgBuffer);				
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
			m_strLastCmd = pPacket.commandID;
			if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CSIP_CONNECT", String.format("Send CSIP_CONNECT >>>> (sipAddr: %s)", sipAddr));
		} else {
			if (m_MainActivity != null)
				m_MainActivity.toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
		}		
	}
	
	/**
	 * Answers a remote-control request. retCode is 2 from the Yes button, 3 from the No button or
	 * when sharing is unavailable, and 0 as the acknowledgement after an SRET of 2.
	 */
	public synchronized void Send_CRET(String p_TargetUserSockH, String p_TargetUserName, String retCode) {
		PacketCRET pPacket = new PacketCRET();

		pPacket.reqUserName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.reqUserSockH = Global.g_MyTSockH;
		pPacket.targetUserName = Utility.base64Encoding(p_TargetUserName);
		pPacket.targetUserSockH = p_TargetUserSockH;
		pPacket.retCode = retCode;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CRET", String.format("Send CRET >>>> (Id:%s, Name:%s, retCode:%s)", p_TargetUserSockH, p_TargetUserName, retCode));
	}
	
	/**
	 * Request naming the selected user and this user as the requester, with both names
	 * base64-encoded.
	 */
	public synchronized void Send_CRCR(String selTSockH, String selName) {
		
		PacketCRCR pPacket = new PacketCRCR();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.selName = Utility.base64Encoding(selName);
		pPacket.selTSockH = selTSockH;
		pPacket.reqUserName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.reqTSockH = Global.g_MyTSockH;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CRCR", String.format("Send CRCR >>>> (Id:%s, Name:%s)", selTSockH, selName));
	}
	
	/**
	 * Changes the room's right settings. Only the captain may send it; anyone else gets a toast.
	 */
	public synchronized void Send_CCRS(String pRight) {
		if (Global.g_bIsCaptain) {
			PacketCCRS pCCRS = new PacketCCRS();
			
			pCCRS.textSockH = Global.g_MyTSockH;
			pCCRS.roomNum = Global.g_pStartupParam.roomNumber;
			pCCRS.right = pRight;
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			pCCRS.makePacket(null, m_MsgBuffer);				
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			m_strLastCmd = pCCRS.commandID;
			if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CCRS", String.format("Send CCRS >>>> (right:%s)", pRight));
		} else {
			if (m_MainActivity != null)
				m_MainActivity.toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
		}
	}
	
	/**
	 * No reply to an authority request, sent from the authority dialog.
	 */
	public synchronized void Send_CSCN(String textSockH, String userName) {
		
		PacketCSCN pPacket = new PacketCSCN();
		
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = textSockH;
		pPacket.userName = Utility.base64Encoding(userName);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CSCN", String.format("Send CSCN >>>> (Id:%s, Name:%s)", textSockH, userName));
	}
	
	/**
	 * Yes reply from the authority dialog. Unlike the other senders, it logs even when debug
	 * logging is off.
	 */
	public synchronized void Send_CSCO(String textSockH, String userName) {
		
		PacketCSCO pPacket = new PacketCSCO();
		
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = textSockH;
		pPacket.userName = Utility.base64Encoding(userName);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		VOALogger.info("VONetManager", "Send_CSCO", String.format("Send CSCO >>>> (Id:%s, Name:%s)", textSockH, userName));
	}
	
	/**
	 * Same fields as CSCN and CSCO, sent under the CSCS command.
	 */
	public synchronized void Send_CSCS(String textSockH, String userName) {
		
		PacketCSCS pPacket = new PacketCSCS();
		
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = textSockH;
		pPacket.userName = Utility.base64Encoding(userName);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CSCS", String.format("Send CSCS >>>> (Id:%s, Name:%s)", textSockH, userName));
	}
	
	/**
	 * Kick request that names the user by socket ID and base64-encoded name.
	 */
	public synchronized void Send_CBA(String kickOutSocketID, String kickOutUserName) {
		PacketCBA pPacket = new PacketCBA();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.kickOutSocketID = kickOutSocketID;
		pPacket.kickOutUserName = Utility.base64Encoding(kickOutUserName);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CBA", String.format("Send CBA >>>> (Id:%s, Name:%s)", kickOutSocketID, kickOutUserName));
	}
	
	/**
	 * Hands the captain role to another user. m_strLastCmd becomes CAA, which VoCmdHandler_SSCS
	 * checks.
	 */
	public synchronized void Send_CAA(String newCapID, String newCapName) {
		PacketCAA pPacket = new PacketCAA();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.newCapID = newCapID;
		pPacket.newCapName = Utility.base64Encoding(newCapName);
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CAA", String.format("Send CAA >>>> (Id:%s, Name:%s)", newCapID, newCapName));
	}
	
	/**
	 * CLS, CRA and CUA form the lobby-mode greeting that VoCmdHandler_SCO sends. Unlike most
	 * senders, they leave m_strLastCmd unchanged. CLS sends the room number as -1.
	 */
	public synchronized void Send_CLS() {
		PacketCLS pPacket = new PacketCLS();
		
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.userName =  Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.roomNumber = "-1";
		pPacket.compIndex =  Global.g_pStartupParam.companyIndex;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CLS", "Send CLS >>>>");
	}
	
	public synchronized void Send_CRA() {
		PacketCRA pPacket = new PacketCRA();
		
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		pPacket.userLevel = Global.g_pStartupParam.userLevel;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CRA", "Send CRA >>>>");
	}
	
	public synchronized void Send_CUA() {
		PacketCUA pPacket = new PacketCUA();
		
		pPacket.roomNum = "";
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		pPacket.userLevel = Global.g_pStartupParam.userLevel;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CUA", "Send CUA >>>>");
	}
	
	/**
	 * Enters or creates the configured room, and clears g_bVOInitialized so the next own SUA or
	 * SSCO completes setup again. Product version 0 sends CER with the current quality and FPS.
	 * Version 1 or higher sends CER2 with fixed quality 28 and 15 FPS, plus the right state. A
	 * negative version sends nothing.
	 */
	public synchronized void Send_CER(String roomTitle, String roomID, String roomNumber, String compIndex, String maxPerson, String roomPassword) {
		
		Global.g_bVOInitialized = false;

		if(Global.g_nProductVersion == 0) {
			PacketCER pPacket = new PacketCER();

			pPacket.textSockH = Global.g_MyTSockH;
			pPacket.roomNumber = roomNumber;
			pPacket.roomTitle =  Utility.base64Encoding(roomTitle);
			pPacket.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
			pPacket.userPos = Utility.base64Encoding(Global.g_pStartupParam.position);
			// A null password is sent as empty text.
			pPacket.roomPass = roomPassword == null ? "" : roomPassword;
			pPacket.compIndex = compIndex;
			pPacket.userLevel = Global.g_pStartupParam.userLevel;
			pPacket.maxPerson = maxPerson;
			pPacket.videoMode = StartupParam.m_bUseVideoSharing ? Global.g_pStartupParam.defaultVideoModeEx : "S2";
			pPacket.roomID = roomID;
			pPacket.endTime = Utility.base64Encoding(Global.g_pStartupParam.endTime);
			pPacket.alertEndTime = Global.g_pStartupParam.alertEndMinutes;
			pPacket.autoRight = Global.g_pStartupParam.autoRight;
			pPacket.requirePW = "-1";
			pPacket.videoQuality = Integer.toString(VideoParameter.g_nVideoQuality);
			pPacket.videoFPS = Integer.toString(Global.g_nFPS);
			pPacket.audioCount = Global.g_pStartupParam.audioCount;

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			pPacket.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			m_strLastCmd = pPacket.commandID;
			if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CER", "Send CER >>>>");
			pPacket.roomTitle = null;
			pPacket.userName = null;
			pPacket.userPos = null;

		} else if(Global.g_nProductVersion >= 1) {
			PacketCER2 pPacket = new PacketCER2();

			pPacket.textSockH = Global.g_MyTSockH;
			pPacket.roomNumber = roomNumber;
			pPacket.roomTitle =  Utility.base64Encoding(roomTitle);
			pPacket.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
			pPacket.userPos = Utility.base64Encoding(Global.g_pStartupParam.position);
			pPacket.roomPass = roomPassword == null ? "" : roomPassword;
			pPacket.compIndex = compIndex;
			pPacket.userLevel = Global.g_pStartupParam.userLevel;
			pPacket.maxPerson = maxPerson;
			pPacket.videoMode = StartupParam.m_bUseVideoSharing ? Global.g_pStartupParam.defaultVideoModeEx : "S2";
			pPacket.roomID = roomID;
			pPacket.endTime = Utility.base64Encoding(Global.g_pStartupParam.endTime);
			pPacket.alertEndTime = Global.g_pStartupParam.alertEndMinutes;
			pPacket.autoRight = Global.g_pStartupParam.autoRight;
			pPacket.requirePW = "-1";
			pPacket.videoQuality = Integer.toString(28);
			pPacket.videoFPS = Integer.toString(15);
			pPacket.audioCount = Global.g_pStartupParam.audioCount;

			pPacket.right = Global.g_pStartupParam.rightState;

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			pPacket.makePacket(null, m_MsgBuffer);
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
			m_strLastCmd = pPacket.commandID;
			if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CER", "Send CER >>>>");
			pPacket.roomTitle = null;
			pPacket.userName = null;
			pPacket.userPos = null;
		}
	}
	
	/**
	 * Modifies room settings. The audio codec fields are fixed, and the room ID and end times are
	 * sent empty.
	 */
	public synchronized void Send_CMR(String roomTitle, String maxPerson, String passward, String autoRight, String videoMode) {
		PacketCMR pPacket = new PacketCMR();
		
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.maxPerson = maxPerson;
		pPacket.passward = passward;
		pPacket.roomTitle = Utility.base64Encoding(roomTitle);
		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		pPacket.autoRight = autoRight;
		pPacket.videoMode = videoMode;
		pPacket.videoQuality = Integer.toString(VideoParameter.g_nVideoQuality);
		pPacket.videoFPS = Integer.toString(Global.g_nFPS);
		pPacket.audioCodec = "3";
		pPacket.audioVBR = "28000";
		pPacket.maxAudioCount = Global.g_pStartupParam.audioCount;
		pPacket.rightState = Global.g_pStartupParam.rightState;
		pPacket.roomID = "";
		
		pPacket.endTime = "";
		pPacket.alertEndTime = "";
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);	
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CMR", "Send CMR >>>>");
		pPacket.roomTitle = null;
		pPacket.userName = null;
	}
	
	/**
	 * CRFS and CAFS carry only the room number and the sender's handle.
	 */
	public synchronized void Send_CRFS() {
		PacketCRFS pPacket = new PacketCRFS();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CRFS", "Send CRFS >>>>");
	}
	
	public synchronized void Send_CAFS() {
		PacketCAFS pPacket = new PacketCAFS();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CAFS", "Send CAFS >>>>");
	}
	
	/**
	 * Announces this user's desktop sharing mode; remote control is sent as 0.
	 */
	public synchronized void Send_CDSS(String mode) {
		PacketCDSS pPacket = new PacketCDSS();

		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.mode = mode;
		pPacket.remoteCtrl = "0";

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CDSS", String.format("Send CDSS >>>> (mode: %s)", mode));
	}

	/**
	 * Requests speaking authority. When this user already has authority, the request is refused
	 * locally with a toast.
	 */
	public synchronized void Send_CRR() {
		if (Global.g_bAuthority == false) {
			PacketCRR pPacket = new PacketCRR();
			
			pPacket.roomNum = Global.g_pStartupParam.roomNumber;
			pPacket.textSockH = Global.g_MyTSockH;
			pPacket.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			pPacket.makePacket(null, m_MsgBuffer);				
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
			m_strLastCmd = pPacket.commandID;
			if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CRR", "Send CRR >>>>");
		} else {
			if (m_MainActivity != null)
				m_MainActivity.toastMsg(Utility.getString(R.string.msg_authority_already_have), 1, false);
		}
	}
	
	/**
	 * Media wrappers: each one forwards to g_pMediaNetManager and does nothing when it is null.
	 */
	public void StartVideo(int delay) {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.StartVideo(delay);
	}
	
	public void StopVideo() {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.StopVideo();
	}
	
	public void StartAudio(int delay) {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.StartAudio(delay);
	}
	
	public void StopAudio() {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.StopAudio();
	}
	
	public void StartWhiteboard() {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.StartWhiteboard();
	}
	
	public void StopWhiteboard() {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.StopWhiteboard();
	}
	
	public void StartFileShare() {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.StartFileShare();
	}
	
	public void StopFileShare() {
		if (Global.g_pMediaNetManager != null) Global.g_pMediaNetManager.StopFileShare();
	}
	
	/**
	 * Keep-alive with timing data: a random tag from 0 to 9999, the send tick, and the delay
	 * measured from the previous SALIVE2. VoCmdHandler_SALIVE2 computes now minus the echoed send
	 * time, so each CALIVE2 reports the round trip of the one before it.
	 */
	public synchronized void Send_CALIVE2() {
		Random rand = new Random();
		m_nLastRandomNum = rand.nextInt(10000);
		PacketCALIVE2 pCALIVE = new PacketCALIVE2();

		pCALIVE.TSockH = Global.g_MyTSockH;
		pCALIVE.RandomNum = Integer.toString(m_nLastRandomNum);
		pCALIVE.SendTime = Long.toString(Global.GetTickCount());
		pCALIVE.DelayTime = Integer.toString(m_nLastDelayTime);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pCALIVE.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pCALIVE.commandID;
	}
	

	/**
	 * File-share commands: file names are base64-encoded and sizes are sent as decimal text.
	 */
	public synchronized void Send_CFDS(String SendFileName)
	{
		PacketCFDS pPacket = new PacketCFDS();
		pPacket.RoomNum = Global.g_pStartupParam.roomNumber;
		pPacket.MyName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.FileName = Utility.base64Encoding(SendFileName);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CFDS", String.format("Send CFDS >>>> (SendFileName: %s)", SendFileName));
	}

	public synchronized void Send_CFDTS(String FileName, int nFileSize)
	{
		PacketCFDTS pPacket = new PacketCFDTS();
		pPacket.RoomNum = Global.g_pStartupParam.roomNumber;
		pPacket.MyName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.FileName = Utility.base64Encoding(FileName);
		pPacket.FileSize = Integer.toString(nFileSize);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CFDTS", String.format("Send CFDTS >>>> (FileName: %s, FileSize: %d)", FileName, nFileSize));
	}

	public synchronized void Send_CFUS(String SendFileName, int nFileSize)
	{
		PacketCFUS pPacket = new PacketCFUS();
		pPacket.RoomNum = Global.g_pStartupParam.roomNumber;
		pPacket.MyName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.SendFileName = Utility.base64Encoding(SendFileName);
		pPacket.FileSize = Integer.toString(nFileSize);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CFUS", String.format("Send CFUS >>>> (SendFileName: %s, FileSize: %d)", SendFileName, nFileSize));
	}

	public synchronized void Send_DELFLE(int Index, String strFileName)
	{
		PacketDELFLE pPacket = new PacketDELFLE();
		pPacket.RoomNum = Global.g_pStartupParam.roomNumber;
		pPacket.FileIndex = Integer.toString(Index);
		pPacket.FileName = Utility.base64Encoding(strFileName);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_DELFLE", String.format("Send DELFLE >>>> (SendFileName: %s)", strFileName));
	}
		
	/**
	 * File-share socket is ready; the fact is recorded in m_bFSOK.
	 */
	public void VoCmdHandler_FSOK(Packet pPacket) {
		VOALogger.info("VONetManager", "VoCmdHandler_FSOK", "<<<< Recv FSOK");

		m_bFSOK = true;
	}
	
	/**
	 * DTMF digits for a phone participant addressed by handle.
	 */
	public synchronized void Send_CREQDTMF(String textSockH, String numberText) {
		
		PacketCREQDTMF pPacket = new PacketCREQDTMF();

		pPacket.textSockH = textSockH;
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.phoneNumber = numberText;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CREQDTMF", String.format("Send CREQDTMF >>>> (textSockH:%s, phoneNumber: %s)", textSockH, numberText));
	}

	/**
	 * Hang-up request for the phone participant addressed by textSockH.
	 */
	public synchronized void Send_CREQHANG(String textSockH) {

		PacketCREQHANG pPacket = new PacketCREQHANG();

		pPacket.textSockH = textSockH;
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CREQHANG", String.format("Send CREQHANG >>>> (textSockH: %s)", textSockH));
	}
	
	/**
	 * Places a phone call when authority allows it, with an empty hook number and prefix.
	 */
	public synchronized void Send_CREQCALL(String areaCodeNumber, String numberText) {
		if (Global.g_MyAuthority.bCallTelephone) { 
			PacketCREQCALL pPacket = new PacketCREQCALL();
			
			pPacket.textSockH = Global.g_MyTSockH;
			pPacket.roomNum = Global.g_pStartupParam.roomNumber;
			pPacket.hookNum = "";
			pPacket.prefix = "";
			pPacket.internationalCode = areaCodeNumber;
			pPacket.phoneNumber = numberText;
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			pPacket.makePacket(null, m_MsgBuffer);				
			m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
			m_strLastCmd = pPacket.commandID;
			if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CREQCALL", String.format("Send CREQCALL >>>> (phoneNumber: %s)", numberText));
		} else {
			if (m_MainActivity != null)
				m_MainActivity.toastMsg(Utility.getString(R.string.msg_authority_no_authority), 1, false);
		}
	}
	
	/**
	 * Lobby chat invitation from this user to rcverTSockH; it leaves m_strLastCmd unchanged.
	 */
	public synchronized void Send_CPC(String rcverTSockH, String rcverName) {
		PacketCPC pPacket = new PacketCPC();
		
		pPacket.senderTSockH = Global.g_MyTSockH;
		pPacket.senderName = Utility.base64Encoding(Global.g_pStartupParam.userName);
		pPacket.rcverTSockH = rcverTSockH;
		pPacket.rcverName = Utility.base64Encoding(rcverName);
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CPC", "Send CPC >>>>");		
	}

	/**
	 * Lobby chat response. The resultCode values sent in this class are Waiting, Cancel and
	 * MakeRoom, and the video mode is fixed at M2.
	 */
	public synchronized void Send_CPCR(String senderTSockH, String senderName, String rcverTSockH, String rcverName, String resultCode) {
		PacketCPCR pPacket = new PacketCPCR();

		pPacket.senderTSockH = senderTSockH;
		pPacket.senderName = Utility.base64Encoding(senderName);
		pPacket.rcverTSockH = rcverTSockH;
		pPacket.rcverName = Utility.base64Encoding(rcverName);
		pPacket.resultCode = resultCode;

		pPacket.compIndex = Global.g_pStartupParam.companyIndex;
		pPacket.audioCount = Global.g_pStartupParam.audioCount;
		pPacket.right = Global.g_pStartupParam.rightState;
		pPacket.videoMode = "M2";

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CPCR", "Send CPCR >>>>");		
	}
	
	/**
	 * Camera pan/tilt region for destTSockH, requiring pan-tilt authority. It is sent straight
	 * through m_CmdSocketThread instead of the ring buffer, so it may only be called once the
	 * command thread exists.
	 */
	public synchronized void Send_CSCM(int destTSockH, int x, int y, int width, int height) {
		if (Global.g_MyAuthority.bUsePantilt) { 
			PacketCSCM pPacket = new PacketCSCM();
			
			pPacket.roomNum = Global.g_pStartupParam.roomNumber;
			pPacket.textSockH = Global.g_MyTSockH;
			pPacket.destTSockH = Integer.toString(destTSockH);
			pPacket.x = Integer.toString(x);
			pPacket.y = Integer.toString(y);
			pPacket.width = Integer.toString(width);
			pPacket.height = Integer.toString(height);
			
			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			pPacket.makePacket(null, m_MsgBuffer);				
			m_CmdSocketThread.SendCommandDirect(m_MsgBuffer.toString());
			m_strLastCmd = pPacket.commandID;
			if (m_bShowDebugLog) VOALogger.error("VONetManager", "Send_CSCM", "Send CSCM >>>>");
		}
	}
	
	public synchronized void Send_CMP(boolean msgPerm) { // 메세지 전송 가능 여부...(플래글)
		PacketCMP pPacket = new PacketCMP();

		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.myName = Global.g_pStartupParam.userName;
		pPacket.msgPerm = msgPerm ? "O" : "X";	// O 또는 X 값

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CMP", String.format("msgPerm:%s", pPacket.msgPerm));
	}
	
	/**
	 * Sets the microphone volume, with this user as both the configured user and the commander.
	 */
	public synchronized void Send_CUCCMIC(int volume) {
		PacketCUCCMIC pPacket = new PacketCUCCMIC();

		pPacket.RoomNum = Global.g_pStartupParam.roomNumber;
		pPacket.CFGUserID = pPacket.CommanderID = Global.g_MyTSockH;
		pPacket.Volume = Integer.toString(volume);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
	}
	
	/**
	 * Moves a user's video to slot videoIndex; the int handle is sent as srcTSockH.
	 */
	public synchronized void Send_CVA2(int destTSockH, int videoIndex) {
		PacketCVA2 pPacket = new PacketCVA2();

		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.srcTSockH = Integer.toString(destTSockH);
		pPacket.destVideoIndex = Integer.toString(videoIndex);

		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);	
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CVA2", String.format("srcTSockH:%s, destVideoIndex:%s", pPacket.srcTSockH, pPacket.destVideoIndex));
	}
	
	/**
	 * Null arguments fall back to the current global view mode and video mode.
	 */
	public synchronized void Send_CWS(String wbState, String videoMode) {
		PacketCWS pPacket = new PacketCWS();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.wbState = wbState == null ? Global.g_strViewMode : wbState;
		pPacket.videoMode = videoMode != null ? videoMode : Global.g_strVideoMode;
		
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);				
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "Send_CWS", String.format("Send CWS >>>> (textSockH:%s, wbState:%s, videoMode:%s)", pPacket.textSockH, pPacket.wbState, pPacket.videoMode));
	}
	
	/**
	 * CMS media-sharing commands: command1 is the action, command2 is this user's handle (the
	 * media type for TIMEPOS), and command3 is the encoded path or the target.
	 */
	public synchronized void Send_CMS_OPEN(String filePath) {
		PacketCMS pPacket = new PacketCMS();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.command1 = "OPEN";
		pPacket.command2 = Global.g_MyTSockH;
		pPacket.command3 = Utility.base64Encoding(filePath);
	
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
	}
	
	public synchronized void Send_CMS_PAUSE_MOVIE() {
		PacketCMS pPacket = new PacketCMS();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.command1 = "PAUSE";
		pPacket.command2 = Global.g_MyTSockH;
		pPacket.command3 = "MOVIE";
			
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
	}
	
	public synchronized void Send_CMS_START_MOVIE() {
		PacketCMS pPacket = new PacketCMS();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.command1 = "START";
		pPacket.command2 = Global.g_MyTSockH;
		pPacket.command3 = "MOVIE";
			
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
	}
	
	public synchronized void Send_CMS_STOP_MOVIE(boolean isResumeable) {
		PacketCMS pPacket = new PacketCMS();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.command1 = "STOP";
		pPacket.command2 = Global.g_MyTSockH;
		pPacket.command3 = "MOVIE";
			
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
	}
	
	/**
	 * Reports the media type and total time under the TIMEPOS action.
	 */
	public synchronized void Send_CMS_TIMEPOS(String mediaType, String totalTime) {
		PacketCMS pPacket = new PacketCMS();
		
		pPacket.roomNum = Global.g_pStartupParam.roomNumber;
		pPacket.textSockH = Global.g_MyTSockH;
		pPacket.command1 = "TIMEPOS";
		pPacket.command2 = mediaType;
		pPacket.command3 = totalTime;
			
		m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
		pPacket.makePacket(null, m_MsgBuffer);
		m_CmdSocketBuffer.add(m_MsgBuffer.toString(), true);
		m_strLastCmd = pPacket.commandID;
	}

	/**
	 * Sends COA straight through the command thread when it exists, bypassing the ring buffer.
	 * With sleepAttempt, the caller then waits 100 ms even if nothing was sent.
	 */
	public synchronized void Send_COA(String authorityComputerInfo, String authorityUserTsockH, boolean sleepAttempt){
		if (m_CmdSocketThread != null) {
			PacketCOA pPacket = new PacketCOA();

			pPacket.textSockH = Global.g_MyTSockH;
			pPacket.compIndex = Global.g_pStartupParam.companyIndex;
			pPacket.roomNum = Global.g_pStartupParam.roomNumber;
			pPacket.userName = Utility.base64Encoding(Global.g_pStartupParam.userName);
			pPacket.transferHostAuthorityMethod = authorityComputerInfo;
			pPacket.transferHostAuthorityDestUserTSocH = authorityUserTsockH;

			m_MsgBuffer.delete(0, m_MsgBuffer.capacity());
			pPacket.makePacket(null, m_MsgBuffer);
			m_CmdSocketThread.SendCommandDirect(m_MsgBuffer.toString());
			m_strLastCmd = pPacket.commandID;
			if (m_bShowDebugLog)
				VOALogger.error("VONetManager", "Send_COA", "Send COA >>>>");
		}

		if (sleepAttempt)
			Utility.Sleep(100);
	}

	/**
	 * Server error: clears g_bQuitSendCOA and shows an exit notice for the mapped code. When the
	 * code is unknown, it falls back to the generic connect error.
	 */
	public void VoCmdHandler_SEN(Packet pPacket) {
		PacketSEN pSEN = (PacketSEN)pPacket;
		
		Global.g_bQuitSendCOA = false;
		
		Message pMessage = new Message();

		pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT;
		pMessage.arg1 = R.string.err_msg_alarm;
		pMessage.arg2 = GetErrorCodeToStirngID(pSEN.errorCode);
		if (pMessage.arg2 == 0)
			pMessage.arg2 = R.string.err_msg_failed_to_connect_unknown_error;
		// Posting may block this thread for up to about 2 s while the notice handler is busy.
		vosHandlerSendMessage(pMessage);
		
		VOALogger.error("VONetManager", "VoCmdHandler_SEN", String.format("<<<< Recv SEN (errorCode: %s)", pSEN.errorCode));
	}

	/**
	 * Room-creation failure, handled like SEN but with the make-room fallback text.
	 */
	public void VoCmdHandler_SMN(Packet pPacket) {
		PacketSMN pSMN = (PacketSMN)pPacket;
		
		Global.g_bQuitSendCOA = false;
		
		Message pMessage = new Message();

		pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT;
		pMessage.arg1 = R.string.err_msg_alarm;

		pMessage.arg2 = GetErrorCodeToStirngID(pSMN.errorCode);
		
		if (pMessage.arg2 == 0)
			pMessage.arg2 = R.string.err_msg_failed_to_make_room;
		vosHandlerSendMessage(pMessage);
		
		VOALogger.error("VONetManager", "VoCmdHandler_SMN", String.format("<<<< Recv SMN (errorCode: %s)", pSMN.errorCode));
	}

	/**
	 * Room closed by force. Outside lobby mode the app is set to close. In lobby mode
	 * g_bQuitSendCOA is set instead, and only the conference is marked closed.
	 */
	public void VoCmdHandler_SFAE(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SFAE", "<<<< Recv SFAE");
		
		if (StartupParam.m_bUseLobbyMode == false)
			Global.g_bWantClose = true;
		Global.g_bConfClose = true;
		Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;

		Message pMessage = new Message();

		pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
		pMessage.arg1 = R.string.MLMSG_INFORMATION;
		pMessage.arg2 = R.string.msg_quit_force_room_close;
		vosHandlerSendMessage(pMessage);
	}
	
	/**
	 * Meeting end time reached; same flags and auto-hiding notice as SFAE, with a different text.
	 */
	public void VoCmdHandler_SENDTIME(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SENDTIME", "<<<< Recv SENDTIME");
		
		if (StartupParam.m_bUseLobbyMode == false)
			Global.g_bWantClose = true;
		Global.g_bConfClose = true;
		Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;

		Message pMessage = new Message();

		pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
		pMessage.arg1 = R.string.MLMSG_INFORMATION;
		pMessage.arg2 = R.string.msg_quit_force_close_by_time;
		vosHandlerSendMessage(pMessage);
	}
	
	public void VoCmdHandler_SOUC(Packet pPacket) { // Server Overflow User Count
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SOUC", "<<<< Recv SOUC");
		// Room full: no close flags are set, only the auto-hiding over-count notice is shown.
		Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;

		Message pMessage = new Message();

		pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
		pMessage.arg1 = R.string.err_msg_alarm;
		pMessage.arg2 = R.string.err_msg_over_user_count_0003;
		
		vosHandlerSendMessage(pMessage);
	}
	
	/**
	 * Entered a room: stores its number, ID and title, starts the meeting clock, and starts media,
	 * connecting it first when VOSConnectTask did not. In observer mode the user is marked
	 * initialized and given the Observer right here.
	 */
	public void VoCmdHandler_SER(Packet pPacket) {
		PacketSER pSER = (PacketSER)pPacket;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SER", String.format("<<<< Recv SER (roomID:%s, roomNumber:%s, roomTitle:%s)", pSER.roomID, pSER.roomNumber, pSER.roomTitle));
		
		StartupParam pStartup = Global.g_pStartupParam;
		pStartup.roomNumber = pSER.roomNumber;
		pStartup.roomID = pSER.roomID;
		pStartup.roomTitle = pSER.roomTitle;
		// The room number is mirrored into both the app and the whiteboard globals.
		Global.g_RoomNO = WBGlobal.g_RoomNO = pStartup.roomNumber;
		Global.g_StartTime = Calendar.getInstance();
		Global.g_bConfClose = false;
		
		if (StartupParam.m_bObserverMode) {
			Global.g_bVOInitialized = true;
			Global.SetMyRight("Observer");

			if (Global.g_pVOMain != null)
				Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
		}


		if (Global.g_pMediaNetManager != null) {
			if (m_bMediaConnected) {
				StartWhiteboard();
				StartAudio(StartupParam.m_bUseWhiteboardSharing ? (DEFAULT_SOCKET_TIMEOUT / 2) : 0);
				StartVideo(StartupParam.m_bUseWhiteboardSharing ? (DEFAULT_SOCKET_TIMEOUT / 2) : 0);
				StartFileShare();
			} else {
				ConnectMedia();
			}
		}
		
		Global.g_bAppStarted = true;
	}
	
	/**
	 * Same as SER for a newly created room, and also sets g_bIsRoomCreate.
	 */
	public void VoCmdHandler_SMR(Packet pPacket) {
		PacketSMR pSMR = (PacketSMR)pPacket;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SMR", String.format("<<<< Recv SMR (roomID:%s, roomNumber:%s, roomTitle:%s)", pSMR.roomID, pSMR.roomNumber, pSMR.roomTitle));
		
		StartupParam pStartup = Global.g_pStartupParam;
		pStartup.roomNumber = pSMR.roomNumber;
		pStartup.roomID = pSMR.roomID;
		pStartup.roomTitle = pSMR.roomTitle;
		Global.g_RoomNO = WBGlobal.g_RoomNO = pStartup.roomNumber;
		Global.g_StartTime = Calendar.getInstance();
		Global.g_bConfClose = false;
		
		if (StartupParam.m_bObserverMode) {
			Global.g_bVOInitialized = true;
			Global.SetMyRight("Observer");
			
			if (Global.g_pVOMain != null)
				Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
		}
			
		if (Global.g_pMediaNetManager != null) {
			if (m_bMediaConnected) {
				StartWhiteboard();
				StartAudio(StartupParam.m_bUseWhiteboardSharing ? (DEFAULT_SOCKET_TIMEOUT / 2) : 0);
				StartVideo(StartupParam.m_bUseWhiteboardSharing ? (DEFAULT_SOCKET_TIMEOUT / 2) : 0);
				StartFileShare();
			} else {
				ConnectMedia();
			}
		}	
		
		Global.g_bIsRoomCreate = true;
		Global.g_bAppStarted = true;
	}
	
	/**
	 * The lobby room list arrives as SRS to start, one SRG per room, then SRE; user lists arrive
	 * the same way as SUS, SUG and SUE. All of these are ignored once g_bWantClose is set.
	 */
	public void VoCmdHandler_SRS(Packet pPacket)
	{
		if (Global.g_bWantClose == false) {
			if (Global.g_pVideoOfficeLobby != null)
				Global.g_pVideoOfficeLobby.SetMeetingInfoStart();
		}
	}
	
	public void VoCmdHandler_SRG(Packet pPacket)
	{
			PacketSRG pSRG = (PacketSRG)pPacket;
			
			if (Global.g_bWantClose == false) {
				if (Global.g_pVideoOfficeLobby != null)
					Global.g_pVideoOfficeLobby.SetMeetingInfo(pSRG.roomNumber, pSRG.roomTitle, pSRG.curPerson, pSRG.maxPerson, pSRG.roomCap, pSRG.compIndex, pSRG.password);
			}
	}
	
	public void VoCmdHandler_SRE(Packet pPacket)
	{
		if (Global.g_bWantClose == false) {
			if (Global.g_pVideoOfficeLobby!= null)
				Global.g_pVideoOfficeLobby.SetMeetingInfoEnd(Global.g_pVideoOfficeLobby.IsOpen());
		}
	}
	
	public void VoCmdHandler_SUS(Packet pPacket)
	{
		if (Global.g_bWantClose == false) {
			if (Global.g_pVideoOfficeLobby != null)
				Global.g_pVideoOfficeLobby.SetMeetingUserInfoStart();
		}
	}
	
	public void VoCmdHandler_SUG(Packet pPacket)
	{
		if (Global.g_bWantClose == false) {
			PacketSUG pSUG = (PacketSUG) pPacket;
			
			if (Global.g_bWantClose == false && Global.g_pVideoOfficeLobby != null) {
				// Integer.parseInt throws NumberFormatException for a non-numeric code. Only user
				// types 0, 2, 3 and 5 are listed.
				int userType = Integer.parseInt(pSUG.userTypeCode);
				
				if (userType == 0 || userType == 2 || userType == 3 || userType == 5)
					Global.g_pVideoOfficeLobby.SetMeetingUserInfo(pSUG.textSockH, pSUG.userName, pSUG.userPos, pSUG.roomNum, pSUG.userLevel, pSUG.userID, pSUG.userTypeCode);
			}
		}
	}
	
	public void VoCmdHandler_SUE(Packet pPacket) 
	{
		if (Global.g_bWantClose == false) {
			if (Global.g_pVideoOfficeLobby!= null)
				Global.g_pVideoOfficeLobby.SetMeetingUserInfoEnd(Global.g_pVideoOfficeLobby.IsOpen());
		}
	}
	
	/**
	 * Room chat line, shown by the CHAT case on the handler thread.
	 */
	public void VoCmdHandler_STU(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_STU", "<<<< Recv STU");
		
		PacketSTU pSTU = (PacketSTU) pPacket;
		
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_TYPE_CHAT;
		pMessage.obj = pSTU;
		
		vosHandlerSendMessage(pMessage);		
	}
	
	public void VoCmdHandler_SSM(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SSM", "<<<< Recv SSM");
		
		PacketSSM pSSM = (PacketSSM) pPacket;
		String pContent = "";
		
		try {
			// Re-decodes the notice's bytes, encoded with the platform default charset, as UTF-8,
			// and shows the result as a system alarm.
			pContent = new String(pSSM.noticeMsg.getBytes(), "UTF-8");
			
			Message pMessage = new Message();
			pMessage.what = HANDLER_MSG_ALERT_NOTICE_STRING;
			pMessage.arg1 = R.string.err_msg_system_alarm;
			pMessage.obj = pContent;
			
			vosHandlerSendMessage(pMessage);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Authority request from another user; the dialog is built on the handler thread.
	 */
	public void VoCmdHandler_SRR(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SRR", "<<<< Recv SRR");
		PacketSRR pSRR = (PacketSRR) pPacket;
		
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_TYPE_AUTHORITY_REQUEST;
		pMessage.obj = pSRR;
		
		vosHandlerSendMessage(pMessage);
	}
	
	/**
	 * Captain change refused; shows the mapped code, or the change-captain fallback text.
	 */
	public void VoCmdHandler_SAN(Packet pPacket) {
		PacketSAN pSAN = (PacketSAN) pPacket;
		
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_ALERT_NOTICE;
		pMessage.arg1 = R.string.err_msg_alarm;
		
		pMessage.arg2 = GetErrorCodeToStirngID(pSAN.errorCode);
		if (pMessage.arg2 == 0)
			pMessage.arg2 = R.string.err_msg_failed_to_change_captain;
		vosHandlerSendMessage(pMessage);
		
		VOALogger.error("VONetManager", "VoCmdHandler_SAN", String.format("<<<< Recv SAN (errorCode: %s)", pSAN.errorCode));
	}
	
	/**
	 * Kick notice that acts only when the kicked ID is this user's. COA goes out first with 0 and
	 * -1, then the auto-hiding notice is shown.
	 */
	public void VoCmdHandler_SBU(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SBU", "<<<< Recv SBU");
		
		PacketSBU pSBU = (PacketSBU) pPacket;

		if (pSBU.kickOutSocketID.equals(Global.g_MyTSockH)) {
			if (StartupParam.m_bUseLobbyMode == false)
				Global.g_bWantClose = true;
			Global.g_bConfClose = true;
			Global.g_bQuitSendCOA = false;

			Send_COA("0", "-1", false);
			
			Message pMessage = new Message();

			pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
			pMessage.arg1 = R.string.MLMSG_INFORMATION;
			pMessage.arg2 = R.string.msg_quit_force_close_by_captain;

			vosHandlerSendMessage(pMessage);
		}
	}
	
	/**
	 * Connected to the command server. Cancels the connect timeout and stores this user's handle
	 * as both text and int. It then enters the configured room with an empty password, or in lobby
	 * mode sends the lobby greeting. The ping loop starts 5 s later.
	 */
	public void VoCmdHandler_SCO(Packet pPacket) {
		m_hConnectTimeoutHandler.removeMessages(0);
		
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SCO", "<<<< Recv SCO");
		
		PacketSCO pSCO = (PacketSCO) pPacket;
		
		Global.g_MyTSockH = pSCO.textSockH;
		Global.g_nMySocketH = Utility.parseInt(Global.g_MyTSockH);
		
		if (StartupParam.m_bUseLobbyMode == false) {
			StartupParam pStartup = Global.g_pStartupParam;
			Send_CER(pStartup.roomTitle, pStartup.roomID, pStartup.roomNumber, pStartup.companyIndex , pStartup.maxPerson, "");
		} else {
			Send_CLS();
			Send_CRA();
			Send_CUA();
		}
		
		m_hSendPingHandler.sendEmptyMessageDelayed(0, 5000);
	}
	
	/**
	 * Media socket OK replies. Each one enables the matching pings in m_hSendPingHandler.
	 */
	public void VoCmdHandler_ASOK(Packet pPacket) {
		VOALogger.info("VONetManager", "VoCmdHandler_ASOK", "<<<< Recv ASOK");
		
		m_bASOK = true;
	}
	
	public void VoCmdHandler_VSOK(Packet pPacket) {
		VOALogger.info("VONetManager", "VoCmdHandler_VSOK", "<<<< Recv VSOK");
		
		m_bVSOK = true;
	}
	
	/**
	 * Whiteboard ready: also requests all document info and marks that download as running.
	 */
	public void VoCmdHandler_WSOK(Packet pPacket) {
		VOALogger.info("VONetManager", "VoCmdHandler_WSOK", "<<<< Recv WSOK");
		
		m_bWSOK = true;
		
		if (Global.g_pSocketWBThread != null) {
			Global.g_bTotalDocInfoDownloading = true;
			Global.g_pSocketWBThread.Send_MDRADPI();
		}
	}
	
	/**
	 * Connection refused: cancels the timeout and shows an exit notice. In lobby mode the app is
	 * also set to close.
	 */
	public void VoCmdHandler_SCN(Packet pPacket) {
		m_hConnectTimeoutHandler.removeMessages(0);
		
		PacketSCN pSCN = (PacketSCN) pPacket;
		
		Global.g_bQuitSendCOA = false;
		if (StartupParam.m_bUseLobbyMode == true)
			Global.g_bWantClose = true;
		
		Message pMessage = new Message();

		pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT;
		pMessage.arg1 = R.string.err_msg_alarm;
		pMessage.arg2 = GetErrorCodeToStirngID(pSCN.errorCode);
		if (pMessage.arg2 == 0)
			pMessage.arg2 = R.string.err_msg_failed_to_connect_room;
		vosHandlerSendMessage(pMessage);
		
		VOALogger.error("VONetManager", "VoCmdHandler_SCN", String.format("<<<< Recv SCN (errorCode: %s)", pSCN.errorCode));
	}
	
	/**
	 * Phone call failed: an open call dialog is reset to state 0 and closed, then a notice is
	 * shown.
	 */
	public void VoCmdHandler_SFAILCALL(Packet pPacket) 
	{
		PacketSFAILCALL pSFAILCALL = (PacketSFAILCALL) pPacket;
		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SFAILCALL", String.format("<<<< Recv SFAILCALL (errorCode: %s)", pSFAILCALL.errorCode));

		if (Global.g_pPhoneCallDialog != null && Global.g_pPhoneCallDialog.IsOpen()) {
			Global.g_pPhoneCallDialog.SetCallState(0);
			Global.g_pPhoneCallDialog.CloseDialog();
		}
		
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_ALERT_NOTICE;
		pMessage.arg1 = R.string.err_msg_alarm;
		pMessage.arg2 = R.string.MLMSG_683;
		vosHandlerSendMessage(pMessage);	
	}
	
	/**
	 * Call states set here and below: 2 on SMCCONN, 1 on SMCCALLING, and 0 on SMCDISCONN when the
	 * dialog is open.
	 */
	public void VoCmdHandler_SMCCONN(Packet pPacket) 
	{ 
		PacketSMCCONN pSMCCONN = (PacketSMCCONN) pPacket;
		
		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SMCCONN", String.format("<<<< Recv SMCCONN (textSockH: %s)", pSMCCONN.textSockH));

		if (Global.g_pPhoneCallDialog != null) {
			Global.g_pPhoneCallDialog.SetCallState(2);
		}
	}
	
	public void VoCmdHandler_SMCCALLING(Packet pPacket) 
	{
		PacketSMCCALLING pSMCCALLING = (PacketSMCCALLING) pPacket;
		
		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SMCCALLING", String.format("<<<< Recv SMCCALLING (textSockH: %s)", pSMCCALLING.textSockH));

		if (Global.g_pPhoneCallDialog != null) {
			Global.g_pPhoneCallDialog.SetCallState(1);
		}
	}
	
	public void VoCmdHandler_SMCDISCONN(Packet pPacket) 
	{
		PacketSMCDISCONN pSMCDISCONN = (PacketSMCDISCONN) pPacket;
		
		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SMCDISCONN", String.format("<<<< Recv SMCDISCONN (textSockH: %s)", pSMCDISCONN.textSockH));

		if (Global.g_pPhoneCallDialog != null && Global.g_pPhoneCallDialog.IsOpen())
			Global.g_pPhoneCallDialog.SetCallState(0);
	}
	
	public void VoCmdHandler_SWAR(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SWAR", "<<<< Recv SWAR");

	}
	
	/**
	 * Lists another user's upload. This user's own uploads are added by VoCmdHandler_SFUO instead.
	 */
	public void VoCmdHandler_SFUI(Packet pPacket) {
		PacketSFUI pSFUI = (PacketSFUI) pPacket;
		if(m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SFUI", String.format("<<<< Recv SFUI (TSockH: %s, FileName: %s)",
				pSFUI.TSockH, pSFUI.FileName));

		if( Global.g_pFileShareDialog != null) {
			if( ! Global.g_MyTSockH.equals(pSFUI.TSockH) )
				Global.g_pFileShareDialog.AddFile(pSFUI.FileName, false);
		}
	}

	/**
	 * Server allowed a download; the file-share thread fetches the file using the parsed size.
	 */
	public void VoCmdHandler_SFDO(Packet pPacket) {
		PacketSFDO pSFDO = (PacketSFDO) pPacket;
		
		if(m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SFDO", String.format("<<<< Recv SFDO (FileName: %s, FileSize: %s)", pSFDO.FileName, pSFDO.FileSize));
		if(Global.g_pSocketFSThread != null) {
			Global.g_pSocketFSThread.StartFileDownload(pSFDO.FileName, pSFDO.nFileSize);
		}
	}
	/**
	 * Download refused; the server's text is shown as is.
	 */
	public void VoCmdHandler_SFDN(Packet pPacket) {
		PacketSFDN pSFDN = (PacketSFDN) pPacket;
		
		if(m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SFDN", String.format("<<<< Recv SFDN (ErrorMsg: %s)", pSFDN.ErrorMsg));
				
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_ALERT_NOTICE_STRING;
		pMessage.arg1 = R.string.err_msg_alarm;
		pMessage.obj = pSFDN.ErrorMsg;
		
		vosHandlerSendMessage(pMessage);
	}
	
	/**
	 * Upload accepted: the file is listed as this user's own and the upload starts.
	 */
	public void VoCmdHandler_SFUO(Packet pPacket) {
		PacketSFUO pSFUO = (PacketSFUO) pPacket;
		
		if(m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SFUO", String.format("<<<< Recv SFUO (FileName: %s)", pSFUO.FileName));
		if( Global.g_pFileShareDialog != null)
			Global.g_pFileShareDialog.AddFile(pSFUO.FileName, true);
		if(Global.g_pSocketFSThread != null) 
			Global.g_pSocketFSThread.StartFileUpload(pSFUO.FileName);
	}

	/**
	 * Upload refused; falls back to the upload error text.
	 */
	public void VoCmdHandler_SFUN(Packet pPacket) {		
		PacketSFUN pSFUN = (PacketSFUN) pPacket;
		
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_ALERT_NOTICE;
		pMessage.arg1 = R.string.err_msg_alarm;

		pMessage.arg2 = GetErrorCodeToStirngID(pSFUN.ErrorCode);
		if (pMessage.arg2 == 0)
			pMessage.arg2 = R.string.err_msg_file_upload_0011;
		vosHandlerSendMessage(pMessage);
		
		VOALogger.error("VONetManager", "VoCmdHandler_SFUN", String.format("<<<< Recv SFUN (errorCode: %s)", pSFUN.ErrorCode));
	}

	/**
	 * No captain left in this room. Only users whose level is 98 or 99 get the close flags and the
	 * notice.
	 */
	public void VoCmdHandler_SCL(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SCL", "<<<< Recv SCL");
		
		PacketSCL pSCL = (PacketSCL) pPacket;

		if (pSCL.roomNum.equals(Global.g_pStartupParam.roomNumber)) {
			if (Global.g_pStartupParam.userLevel.equals("98") || Global.g_pStartupParam.userLevel.equals("99")) {
				if (StartupParam.m_bUseLobbyMode == false)
					Global.g_bWantClose = true;
				Global.g_bConfClose = true;
				Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;
				
				Message pMessage = new Message();
	
				pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
				pMessage.arg1 = R.string.MLMSG_INFORMATION;
				pMessage.arg2 = R.string.msg_quit_force_close_by_no_captain;
	
				vosHandlerSendMessage(pMessage);
			}
		}
	}

	/**
	 * File list given as comma-separated base64 names. A null or empty list adds nothing.
	 */
	public void VoCmdHandler_SSFL(Packet pPacket) {
		PacketSSFL pSSFL = (PacketSSFL) pPacket;
		
		if(m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SFUI", String.format("<<<< Recv SSFL (Files: %s)",
				pSSFL.Files));

		if(Global.g_pFileShareDialog != null) {
			if(pSSFL.Files != null && !pSSFL.Files.isEmpty()) {
				String[] pFiles = pSSFL.Files.split(",");
				
				if(pFiles.length > 0)
					for(int i=0; i<pFiles.length; i++)
						Global.g_pFileShareDialog.AddFile(Utility.base64Decoding(pFiles[i]), false);
			}
		}
	}
	
	/**
	 * Room ended for this room number; same close flags as SFAE.
	 */
	public void VoCmdHandler_SFEEBHE(Packet pPacket) {
		PacketSFEEBHE pSFEEBHE = (PacketSFEEBHE) pPacket;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SFEEBHE", "<<<< Recv SFEEBHE");

		if (pSFEEBHE.roomNum.equals(Global.g_pStartupParam.roomNumber)) {	
			if (StartupParam.m_bUseLobbyMode == false)
				Global.g_bWantClose = true;
			Global.g_bConfClose = true;
			Global.g_bQuitSendCOA = StartupParam.m_bUseLobbyMode;
			
			Message pMessage = new Message();

			pMessage.what = HANDLER_MSG_ALERT_NOTICE_EXIT_AUTOHIDE;
			pMessage.arg1 = R.string.MLMSG_INFORMATION;
			pMessage.arg2 = R.string.MLMSG_704;

			vosHandlerSendMessage(pMessage);
		}
	}
	
	/**
	 * Shared web page URL. With web sharing on, URLs containing any of the listed substrings are
	 * skipped. Other URLs are stored in WebShareFragment, and a reload is scheduled 200 ms later,
	 * replacing any pending one.
	 */
	public void VoCmdHandler_SIA(Packet pPacket)
	{
		PacketSIA pSIA = (PacketSIA) pPacket;

		if(Global.g_bSupportWebShare) {
			if( !pSIA.url.contains("about:blank") && !pSIA.url.contains("ad.daum.net") && !pSIA.url.contains("ad.naver.com")
					&& !pSIA.url.contains("comment.news.naver.com") && !pSIA.url.contains("doubleclick.net") ) {
				if (m_bShowDebugLog)
					VOALogger.info("VONetManager", "VoCmdHandler_SIA", String.format("<<<< Recv SIA (URL: %s)", pSIA.url));

				WebShareFragment.m_strURL = pSIA.url;
				if (Global.g_pWebShareView != null) {
					Global.g_pWebShareView.m_hURLChange.removeMessages(0);
					Global.g_pWebShareView.m_hURLChange.sendEmptyMessageDelayed(0, 200);
				}
			}
		}
	}
	
	/**
	 * Media-sharing state. With a player view it is forwarded as is. Without one, only PAUSE is
	 * remembered, in MediaPlayerFragment's static fields, for MOVIE or MUSIC; any other media type
	 * returns with nothing changed.
	 */
	public void VoCmdHandler_SMS(Packet pPacket)
	{
		PacketSMS pSMS  = (PacketSMS) pPacket;
		if(Global.g_pMediaPlayerView != null)
			Global.g_pMediaPlayerView.SetStatus(pSMS.textSockH, pSMS.command1, pSMS.command2, pSMS.command3);
		else {
			if(pSMS.command1.equalsIgnoreCase("PAUSE"))
			{
				byte pMediaType = Define.MEDIA_KIND_MOVIE;
				if(pSMS.command3.equalsIgnoreCase("MOVIE")) {
					MediaPlayerFragment.m_strPlayStatusText = "▣ Paused";
					pMediaType = Define.MEDIA_KIND_MOVIE;
				}
				else if(pSMS.command3.equalsIgnoreCase("MUSIC")) {
					MediaPlayerFragment.m_strPlayStatusText = "▣ Audio Paused";
					pMediaType = Define.MEDIA_KIND_MUSIC;
				}
				else return;
				
				MediaPlayerFragment.m_nMediaType = pMediaType;
			}
		}
	}
	
	/**
	 * Monitor mode 2 turns dual mode on; any other value turns it off.
	 */
	public void VoCmdHandler_MONMODE	(Packet pPacket) {
		PacketMONMODE pMONMODE		=	(PacketMONMODE)	pPacket;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_MONMODE", String.format("<<<< Recv MONMODE (MODE: %s)", pMONMODE.monitorMode));
		Global.g_bDualMode = (Utility.parseInt(pMONMODE.monitorMode) == 2);
	}
	
	public void VoCmdHandler_DELINFO(Packet pPacket) {		
		PacketDELINFO pDELINFO = (PacketDELINFO) pPacket;
		if(m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_DELINFO", String.format("<<<< Recv DELINFO (FileName: %s)", pDELINFO.FileName));

		if(Global.g_pFileShareDialog != null)
			Global.g_pFileShareDialog.DeleteFile(pDELINFO.FileName);
	}

	/**
	 * Room rights changed: authority is re-parsed and the UI refreshed only when the text differs
	 * from the stored state.
	 */
	public void VoCmdHandler_SCRS(Packet pPacket) {
		PacketSCRS pSCRS = (PacketSCRS) pPacket;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SCRS", String.format("<<<< Recv SCRS (Right: %s)", pSCRS.right));

		if(Global.g_pStartupParam.rightState.equals(pSCRS.right) == false) {
			Global.g_pStartupParam.rightState = pSCRS.right;
			Global.parseAuthority(Global.g_pStartupParam.rightState);
			if(Global.g_pVOMain != null)
				Global.g_pVOMain.m_hSetAuthority.sendEmptyMessage(0);
		}
	}

	/**
	 * Only echoes of this user's own CALIVE2 update the delay.
	 */
	public void VoCmdHandler_SALIVE2(Packet pPacket) {
		PacketSALIVE2 pSALIVE = (PacketSALIVE2) pPacket;
		if(Global.g_MyTSockH.equals(pSALIVE.TSockH)) m_nLastDelayTime = (int)(Global.GetTickCount() - pSALIVE.nSendTime);
	}
	
	/**
	 * The new video quality is applied to the camera at once.
	 */
	public void VoCmdHandler_SHGVQTY(Packet pPacket) {
		PacketSHGVQTY pSHGVQTY = (PacketSHGVQTY) pPacket;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SHGVQTY", String.format("<<<< Recv SHGVQTY (quality: %s)", pSHGVQTY.quality));

		VideoParameter.g_nVideoQuality = Utility.parseInt(pSHGVQTY.quality);

		if(Global.g_pCameraCapture != null)
			Global.g_pCameraCapture.setQuality(VideoParameter.g_nVideoQuality);
	}
	
	/**
	 * FPS is only stored; Send_CER and Send_CMR read it later.
	 */
	public void VoCmdHandler_SHGFPS(Packet pPacket) {
		PacketSHGFPS pSHGFPS = (PacketSHGFPS) pPacket;
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SHGFPS", String.format("<<<< Recv SHGFPS (FPS: %s)", pSHGFPS.FPS));

		Global.g_nFPS = Utility.parseInt(pSHGFPS.FPS);
	}
	public void VoCmdHandler_SUCCMIC(Packet pPacket) {}
	/**
	 * SUA, SAU, SOU, SSCO and SSCS packets are queued and handled in order by
	 * m_hVOSUserInfoMsgHandler on its Looper thread.
	 */
	public void VoCmdHandler_SUA(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SUA", "<<<< Recv SUA");
		
		PacketSUA pSUA = (PacketSUA) pPacket;
		
		synchronized(m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pSUA);
		}
		
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Desktop sharing by another user, handled only when the feature is enabled; this user's own
	 * SDSS packets are ignored.
	 */
	public void VoCmdHandler_SDSS(Packet pPacket) {
		PacketSDSS pSDSS = (PacketSDSS) pPacket;
		if(m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SDSS", String.format("<<<< Recv SDSS (RoomNum:%s, TextSockH:%s, Name: %s, Mode: %s)",
				pSDSS.roomNum, pSDSS.textSockH, pSDSS.userName, pSDSS.mode));

		if( StartupParam.m_bUseDesktopSharing && !Global.g_MyTSockH.equals(pSDSS.textSockH) ) {
			Message pMessage = new Message();
			pMessage.obj = pSDSS;
			pMessage.what = HANDLER_MSG_TYPE_DESKTOP_SHARING;
			vosHandlerSendMessage(pMessage);
		}
	}
	
	/**
	 * Mute-all state. It acts only on a change, adding a chat line credited to the captain; if the
	 * chat dialog is closed, it also shows a toast and the unread badge.
	 */
	public void VoCmdHandler_SWM(Packet pPacket) {
		PacketSWM pSWM = (PacketSWM) pPacket;
		
		boolean bMuteAll = pSWM.Mute != null && pSWM.Mute.equalsIgnoreCase("Mute");
		
		if (Global.g_bAudioInputMuteAll != bMuteAll) {
			Global.g_bAudioInputMuteAll = bMuteAll;
			
			if (Global.g_pChatDialog != null) {
				String pMuteString = Utility.getString(Global.g_bAudioInputMuteAll ? R.string.MLMSG_116 : R.string.MLMSG_117);
				String pCaptainString = Utility.getString(R.string.auth_captain); 
				
				Global.g_pChatDialog.SetRecvChatMessage(pMuteString, pCaptainString, "Captain", Color.BLACK, true, false, 0);
				
				if (Global.g_pChatDialog.IsOpen() == false) {
					if (m_MainActivity != null)
						m_MainActivity.toastMsg(String.format("%s: %s", pCaptainString, pMuteString), 4, false);	
					
					Global.g_pChatDialog.IncreaseUnreadMsgAndShowBadge();
				}	
			}
		}
	}
	
	/**
	 * Private message refused. Unlike the other error handlers there is no fallback, so an unknown
	 * code shows nothing.
	 */
	public void VoCmdHandler_SNN(Packet pPacket) {
		PacketSNN pSNN = (PacketSNN) pPacket;
		
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SNN", String.format("<<<< Recv SNN (errorCode: %s)", pSNN.errorCode));
		
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_ALERT_NOTICE;
		pMessage.arg1 = R.string.err_msg_alarm;

		pMessage.arg2 = GetErrorCodeToStirngID(pSNN.errorCode);
		if (pMessage.arg2 > 0)
			vosHandlerSendMessage(pMessage);
	}
	
	/**
	 * Private message received; handled by the MESSAGE case.
	 */
	public void VoCmdHandler_SNS(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SNS", "<<<< Recv SNS");
		
		PacketSNS pSNS = (PacketSNS) pPacket;
		
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_TYPE_MESSAGE;
		pMessage.obj = pSNS;
		
		vosHandlerSendMessage(pMessage);
	}
	
	public void VoCmdHandler_SWSP(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SWSP", "<<<< Recv SWSP");
	}
	
	/**
	 * SVR2, SVA2 and SWS packets are queued for m_hVOSChangeViewMsgHandler, which waits until the
	 * camera and whiteboard are idle.
	 */
	public void VoCmdHandler_SVR2(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SVR2", "<<<< Recv SVR2");
		
		PacketSVR2 pSVR2 = (PacketSVR2) pPacket;
		
		synchronized (m_ChangeViewCmdQueue) {
			m_ChangeViewCmdQueue.add(pSVR2);
		}
		
		m_hVOSChangeViewMsgHandler.sendEmptyMessage(0);				
	}
	
	public void VoCmdHandler_SVA2(Packet pPacket) {
		PacketSVA2 pSVA2 = (PacketSVA2) pPacket;
		
		synchronized (m_ChangeViewCmdQueue) {
			m_ChangeViewCmdQueue.add(pSVA2);
		}
		
		m_hVOSChangeViewMsgHandler.sendEmptyMessage(0);				
	}
	
	public void VoCmdHandler_SWS(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SWS", "<<<< Recv SWS");
		PacketSWS pSWS = (PacketSWS) pPacket;
		
		synchronized (m_ChangeViewCmdQueue) {
			m_ChangeViewCmdQueue.add(pSWS);
		}
		
		m_hVOSChangeViewMsgHandler.sendEmptyMessage(0);				
	}

	
	/**
	 * SIP state: error codes 1 to 5 have their own texts, other positive codes get the
	 * unknown-error text, and 0 or less shows nothing.
	 */
	public void VoCmdHandler_SSIP_STATE_RES(Packet pPacket) {
		PacketSSIP_STATE_RES pSSIP_STATE_RES = (PacketSSIP_STATE_RES)pPacket;

		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SSIP_STATE_RES", String.format("<<<< Recv SSIP_STATE_RES (textSockH: %s, sipState: %s, errorCode: %s)", pSSIP_STATE_RES.textSockH, pSSIP_STATE_RES.sipState, pSSIP_STATE_RES.errorCode));

		int errorCode = Utility.parseInt(pSSIP_STATE_RES.errorCode);

		if (errorCode > 0) {
			Message pMessage = new Message();
			pMessage.what = HANDLER_MSG_ALERT_NOTICE;
			pMessage.arg1 = R.string.err_msg_alarm;
			switch(errorCode) {
				case 1:
					pMessage.arg2 = R.string.MLMSG_747;
					break;
				case 2:
					pMessage.arg2 = R.string.MLMSG_748;
					break;
				case 3:
					pMessage.arg2 = R.string.MLMSG_749;
					break;
				case 4:
					pMessage.arg2 = R.string.MLMSG_750;
					break;
				case 5:
					pMessage.arg2 = R.string.MLMSG_751;
					break;
				default:
					pMessage.arg2 = R.string.err_msg_unknown_error_0010;
			}
			vosHandlerSendMessage(pMessage);
		}
	}
	
	/**
	 * SIP error: code 3 shows nothing, codes 1 and 2 have fixed texts, and any other code is shown
	 * as text. For example, code 7 gives SIP Error-7.
	 */
	public void VoCmdHandler_SSIP_ERROR(Packet pPacket) {
		PacketSSIP_ERROR pSSIP_ERROR = (PacketSSIP_ERROR)pPacket;

		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SSIP_ERROR", String.format("<<<< Recv SSIP_ERROR (errorCode: %s)", pSSIP_ERROR.errorCode));

		int errorCode = Utility.parseInt(pSSIP_ERROR.errorCode);
		Message pMessage = new Message();
		
		switch(errorCode) {
			case 1:
				pMessage.what = HANDLER_MSG_ALERT_NOTICE;
				pMessage.arg1 = R.string.err_msg_alarm;
				pMessage.arg2 = R.string.MLMSG_743;
				break;
			case 2:
				pMessage.what = HANDLER_MSG_ALERT_NOTICE;
				pMessage.arg1 = R.string.err_msg_alarm;
				pMessage.arg2 = R.string.MLMSG_744;
				break;
			case 3:
				return;
			default:
				pMessage.what = HANDLER_MSG_ALERT_NOTICE_STRING;
				pMessage.arg1 = R.string.err_msg_system_alarm;
				pMessage.obj = String.format("SIP Error-%s", pSSIP_ERROR.errorCode);
		}
		vosHandlerSendMessage(pMessage);
	}
	
	/**
	 * SAFS and SRFS switch full screen on and off through the handler.
	 */
	public void VoCmdHandler_SAFS(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SAFS", "<<<< Recv SAFS");

		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_TYPE_SET_FULLSCREEN;
		vosHandlerSendMessage(pMessage);				
	}
	
	public void VoCmdHandler_SRFS(Packet pPacket) 
	{
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SRFS", "<<<< Recv SRFS");
		
		Message pMessage = new Message();
		pMessage.what = HANDLER_MSG_TYPE_REL_FULLSCREEN;
		vosHandlerSendMessage(pMessage);			
	}
	
	/**
	 * Lobby chat invitation, answered in the REQUEST_LOBBYCHAT case.
	 */
	public void VoCmdHandler_SPC(Packet pPacket) {
		PacketSPC pSPC = (PacketSPC)pPacket;

		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SPC", String.format("<<<< Recv SPC (senderTSockH: %s, senderName: %s, rcverTSockH: %s, rcverName: %s)", pSPC.senderTSockH, pSPC.senderName, pSPC.rcverTSockH, pSPC.rcverName));

		Message pMessage = new Message();
		pMessage.obj = pSPC;
		pMessage.what = HANDLER_MSG_TYPE_REQUEST_LOBBYCHAT;
		vosHandlerSendMessage(pMessage);
	}

	/**
	 * Answer to a lobby chat invitation; the request dialog is closed first. OK replies MakeRoom
	 * and starts the client with what 1, Cancel shows a toast, and Timeout does nothing. Waiting
	 * and SenderCancel close the response dialog only when this user is the receiver.
	 */
	public void VoCmdHandler_SPCR(Packet pPacket) {
		PacketSPCR pSPCR = (PacketSPCR)pPacket;

		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SPCR", String.format("<<<< Recv SPCR (senderTSockH: %s, senderName: %s, rcverTSockH: %s, rcverName: %s, resultCode: %s)", pSPCR.senderTSockH, pSPCR.senderName, pSPCR.rcverTSockH, pSPCR.rcverName, pSPCR.resultCode));

		if(Global.g_pLobbyChatRequestDialog != null)
			Global.g_pLobbyChatRequestDialog.CloseDialog();

		if(pSPCR.resultCode.equalsIgnoreCase("OK")) {
			Send_CPCR(Global.g_MyTSockH, Global.g_pStartupParam.userName, pSPCR.rcverTSockH, pSPCR.rcverName,"MakeRoom");
			Global.g_pVOMain.m_hStartClient.sendEmptyMessage(1);
		} else if(pSPCR.resultCode.equalsIgnoreCase("Cancel")) {
			if(m_MainActivity != null)
				m_MainActivity.toastMsg(Utility.getString(R.string.MLMSG_111), 1, false);
		} else if(pSPCR.resultCode.equalsIgnoreCase("Timeout")) {

		} else if(pSPCR.resultCode.equalsIgnoreCase("Waiting")) {
			if(Global.g_MyTSockH.equals(pSPCR.rcverTSockH)) {
				if (Global.g_pLobbyChatResponseDialog != null)
					Global.g_pLobbyChatResponseDialog.CloseDialog();
			}
		} else if(pSPCR.resultCode.equalsIgnoreCase("SenderCancel")) {
			if(Global.g_MyTSockH.equals(pSPCR.rcverTSockH)) {
				if (Global.g_pLobbyChatResponseDialog != null)
					Global.g_pLobbyChatResponseDialog.CloseDialog();
			}
		}
	}

	public void VoCmdHandler_SRCR(Packet pPacket) {	// Remote Control Access Confirmation
		PacketSRCR pSRCR = (PacketSRCR) pPacket;
		
		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SRCR", String.format("<<<< Recv SRCR (roomNum: %s, dispUserName: %s, dispUserSockH: %s)", pSRCR.roomNum, pSRCR.dispUserName, pSRCR.dispUserSockH));

		Message pMessage = new Message();
		pMessage.obj = pSRCR;
		pMessage.what = HANDLER_MSG_TYPE_REQUEST_REMOTEACCESS;
		vosHandlerSendMessage(pMessage);
	}
	
	/**
	 * Reply to this user's remote-control request. The pending request alert is dismissed, and
	 * codes of 0 or less stop there. Code 2 acknowledges with CRET 0 and starts remote access for
	 * g_strLastReqUserName. Codes 1 and 3 show notices through the activity instead of
	 * m_hVOSMsgHandler.
	 */
	public void VoCmdHandler_SRET(Packet pPacket) {
		PacketSRET pSRET = (PacketSRET)pPacket;

		if (m_bShowDebugLog) VOALogger.error("VONetManager", "VoCmdHandler_SRET", String.format("<<<< Recv SRER (userName: %s, userTSockH: %s, RET: %s)", pSRET.userName, pSRET.userTSockH, pSRET.retCode));

		if(Global.g_pRemoteRequestAlertDlg != null) {
			Global.g_pRemoteRequestAlertDlg.dismiss();
			Global.g_pRemoteRequestAlertDlg = null;
		}

		int retCode = Utility.parseInt(pSRET.retCode);

		if(retCode <= 0) return;

		if(retCode == 2) {
			Send_CRET(Global.g_strLastReqTextSockH, Global.g_strLastReqUserName, "0");
			Message pMessage = new Message();
			pMessage.obj = Global.g_strLastReqUserName;
			pMessage.what = HANDLER_MSG_TYPE_START_REMOTEACCESS;
			vosHandlerSendMessage(pMessage);
		} else if(retCode == 1) {
			Message pMessage = new Message();
			pMessage.what = HANDLER_MSG_ALERT_NOTICE;
			pMessage.arg1 = R.string.MLMSG_INFORMATION;
			pMessage.arg2 = 0;
			pMessage.obj = String.format(Utility.getString(R.string.MLMSG_409), Global.g_strLastReqUserName);

			if (m_MainActivity != null)
				m_MainActivity.m_hShowNoticeStringMsg.sendMessage(pMessage);
		} else if (retCode == 3) {
			Message pMessage = new Message();
			pMessage.what = HANDLER_MSG_ALERT_NOTICE;
			pMessage.arg1 = R.string.MLMSG_INFORMATION;
			pMessage.arg2 = 0;
			pMessage.obj = String.format(Utility.getString(R.string.MLMSG_410), Global.g_strLastReqUserName);

			if (m_MainActivity != null)
				m_MainActivity.m_hShowNoticeStringMsg.sendMessage(pMessage);
		}
	}
	
	public void VoCmdHandler_SAX(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SAX", "<<<< Recv SAX");
	}
	
	public void VoCmdHandler_SAU(Packet pPacket) {
		PacketSAU pSAU = (PacketSAU) pPacket;
		
		synchronized (m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pSAU);
		}
		
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}
	
	public void VoCmdHandler_SOU(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SOU", "<<<< Recv SOU");
		
		PacketSOU pSOU = (PacketSOU) pPacket;
		
		synchronized (m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pSOU);
		}
		
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Authority request declined; a toast is shown only when the handle is this user's.
	 */
	public void VoCmdHandler_SSCN(Packet pPacket) {
		if (m_bShowDebugLog) VOALogger.info("VONetManager", "VoCmdHandler_SSCN", "<<<< Recv SSCN");
		
		PacketSSCN pSSCN = (PacketSSCN) pPacket;
		
		if (Utility.parseInt(pSSCN.textSockH) == Global.g_nMySocketH) {
			if (m_MainActivity != null) {
				m_MainActivity.toastMsg(Utility.getString(R.string.msg_authority_decline), 3, true);
			}
		}
	}
	
	public void VoCmdHandler_SSCO(Packet pPacket) {
		PacketSSCO pSSCO = (PacketSSCO) pPacket;
		
		synchronized(m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pSSCO);
		}
		
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}
	
	public void VoCmdHandler_SSCS(Packet pPacket) {
		PacketSSCS pSSCS = (PacketSSCS)pPacket;

		synchronized (m_UserInfoCmdQueue) {
			m_UserInfoCmdQueue.add(pSSCS);
		}
		
		m_hVOSUserInfoMsgHandler.sendEmptyMessage(0);
	}
}
