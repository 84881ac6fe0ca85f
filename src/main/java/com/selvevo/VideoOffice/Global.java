/*
 * Holds the client's process-wide state as public static fields: session and role flags, view and
 * video mode strings, audio and video capture settings, and references to the live activities,
 * fragments, dialogs, socket threads and media objects, so any class can reach them. Init fills in
 * defaults and builds the role-to-Authority table, and only its first call does work. Clear resets
 * a per-conference subset: role, media indices, view and video modes, mute flags and the channel
 * layout array. SetMyRight and parseAuthority read g_AuthorityTbl, so they need Init first.
 * InitPreferences needs g_Preferences to be assigned first, and GetTickCount counts from the
 * baseline that Init records.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.os.Vibrator;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.CPUMonitor;
import com.selvevo.VideoOffice.Common.UI.CircleProgressDialog;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.DesktopShare.MyDesktopSharing;
import com.selvevo.VideoOffice.DesktopShare.SocketDSManager;
import com.selvevo.VideoOffice.DesktopShare.SocketDSThread;
import com.selvevo.VideoOffice.EasyLogin.EasyLoginRegister;
import com.selvevo.VideoOffice.FileShare.SocketFSThread;
import com.selvevo.VideoOffice.Lobby.VideoOfficeLobby;
import com.selvevo.VideoOffice.MediaEngine.AudioDeviceManager;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.MediaEngine.HWVideoDecoder;
import com.selvevo.VideoOffice.MediaEngine.MediaCapture;
import com.selvevo.VideoOffice.MediaEngine.ScreenRecorder;
import com.selvevo.VideoOffice.Network.AudioMixer;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.Network.MediaNetManager;
import com.selvevo.VideoOffice.Network.SocketAudioThread;
import com.selvevo.VideoOffice.Network.SocketVideoThread;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.UI.BaseFragment;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.VideoOffice.UI.ColorPicker.ColorPickerDialog;
import com.selvevo.VideoOffice.UI.Dialog.AuthoritySettingDialog;
import com.selvevo.VideoOffice.UI.Dialog.ChatDialog;
import com.selvevo.VideoOffice.UI.Dialog.ConfInfoDialog;
import com.selvevo.VideoOffice.UI.Dialog.DebugDialog;
import com.selvevo.VideoOffice.UI.Dialog.FileShareDialog;
import com.selvevo.VideoOffice.UI.Dialog.LobbyChatRequestDialog;
import com.selvevo.VideoOffice.UI.Dialog.LobbyChatResponseDialog;
import com.selvevo.VideoOffice.UI.Dialog.NetworkStatusDialog;
import com.selvevo.VideoOffice.UI.Dialog.PasswordInputDialog;
import com.selvevo.VideoOffice.UI.Dialog.PhoneCallDialog;
import com.selvevo.VideoOffice.UI.Dialog.QuitDialog;
import com.selvevo.VideoOffice.UI.Dialog.SettingsDialog;
import com.selvevo.VideoOffice.UI.Dialog.SettingsMenu;
import com.selvevo.VideoOffice.UI.Dialog.SipCallDialog;
import com.selvevo.VideoOffice.UI.Dialog.UserInfoDialog;
import com.selvevo.VideoOffice.UI.Dialog.UserInviteDialog;
import com.selvevo.VideoOffice.UI.Dialog.VolumeDialog;
import com.selvevo.VideoOffice.UI.MediaPlayerFragment;
import com.selvevo.VideoOffice.UI.UserInfoSidebar;
import com.selvevo.VideoOffice.UI.VideoConfFullScreen;
import com.selvevo.VideoOffice.UI.VideoConfMain;
import com.selvevo.VideoOffice.UI.WebShareFragment;
import com.selvevo.VideoOffice.Whiteboard.FloatingVideoDialog;
import com.selvevo.VideoOffice.Whiteboard.SocketWBThread;
import com.selvevo.VideoOffice.Whiteboard.StrokeSelectDialog;
import com.selvevo.VideoOffice.Whiteboard.WhiteboardFragment;
import com.selvevo.VideoOffice.Whiteboard.WhiteboardMenu;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every member is static, so values last as long as the class stays loaded and are shared by all
 * threads with no locking. g_ThreadCount is the only field of an atomic type.
 */
@SuppressLint("DefaultLocale")
public class Global {
	// Temporary global data
	public	static	boolean			g_bGlobalInitialized;		// If true, it means that Global is already initialized
	/**
	 * Init sets this to true, then turns it off when StartupParam.m_nTartgetSDKVersion is between
	 * 1 and 22.
	 */
	public	static	boolean			g_bPermissionCheck;			// check Android M permission

	public	static	boolean			g_bWantClose;
	public	static	boolean			g_bConfClose;
	/**
	 * SetMyRight sets this to true for Captain and Speaker and to false for any other role. Init
	 * and Clear reset it to false.
	 */
	public	static	boolean			g_bAuthority;
	public	static	boolean			g_bIsCaptain;				// Captain 여부
	public	static	boolean			g_bSystemExit;
	public	static	boolean			g_bIsMainRunning;
	/**
	 * After SetMyRight or parseAuthority this refers to the shared entry in g_AuthorityTbl, so
	 * changes to that entry show up here. Init and Clear give it a separate Authority(false) that
	 * the table does not hold. It becomes null when the role string is not an exact key of the
	 * table.
	 */
	public	static	Authority		g_MyAuthority;				// 사용자권한 설정
	/**
	 * Used as the lookup key into g_AuthorityTbl by SetMyRight and parseAuthority. Init and Clear
	 * start it as "General".
	 */
	public	static	String			g_MyRight;					// 사용자권한: Captain/Speaker/General/Observer
	/**
	 * Created by Init with four keys: Captain, Speaker, General and Observer. parseAuthority
	 * changes only the Speaker and General entries, and it changes them in place.
	 */
	public	static	Map<String, Authority>	g_AuthorityTbl;		// 권한 이름별 Authority 테이블
	public 	static 	byte 			g_nProductVersion;
	public	static 	byte			g_nOrgViewMode;				// 최초 ViewMode [0 / 1 / 2 / 3 / 4(TEXT)] (Meeting View / Talk View / Event View / HD View / TEXT View)
	public	static 	byte			g_nViewMode;				// 현재 사용자의 ViewMode [0 / 1 / 2 / 3 / 4(TEXT)] (Meeting View / Talk View / Event View / HD View / TEXT View)
	public	static 	String			g_MyTSockH;
	public	static 	String			g_LocalIpAddress;			// 본 단말의 IP주소
	public	static  int				g_nMySocketH;				// 자기의 Sock Handle값
	public	static  int				g_nMyVideoIndex;			// 자기의 Video Index
	public	static  short			g_nMyAudioIndex;			// 자기의 Audio Index
	public	static 	String			g_RoomNO;					// 회의방번호
	public 	static 	String 			g_strViewMode;
	public 	static	String			g_strVideoMode;
	/**
	 * Init and Clear both reset this to "S2".
	 */
	public	static	String			g_strVideoModeM;			// ViewMode가 1일때 User의 4~6번째 비디오에 대한 정보(S3,S3,S3,S2 or S1,S1,S1,S2등등)
	public	static	String			g_strVideoModeOrg;
	public	static 	int				g_nCaptainTSockH;
	public	static	boolean			g_bModeChange;				// 뷰포인터 이동이 있을 시에는 True, 아니면 False
	public	static	boolean			g_bDualMode;				// 듀얼뷰 사용시 True
	public	static	boolean			g_bVideoPIPMode;			// 비디오윈도 출력시 True
	public	static	boolean			g_bVideoHDMode;				// HD비디오 받는 단말기인 경우 True
	public	static	boolean			g_bOnline;
	public	static 	boolean			g_bMessageBlock;
	public	static	boolean			g_bAudioOutputMute;			// spk mute
	public	static	boolean			g_bAudioInputMute;			// mic mute
	public	static	boolean			g_bAudioInputMuteAll;
	public	static	boolean			g_bVOInitialized;
	public	static	boolean			g_bIsRoomCreate;
	public	static	Calendar		g_StartTime;				// 기준시간 만들때
	public	static	long			g_StartTimeMS;
	public	static	boolean			g_bCameraCapture;			// PIP용
	public	static	boolean			g_bVideoDecoding;
	public	static	boolean			g_bVideoRender;
	public	static	boolean			g_bMicCapture;
	public	static	boolean			g_bAudioRender;
	public	static	boolean			g_bMediaCapture;			// 공유상태값(비디오,MP3공유도 해당), true이면 동영상, MP3등 공유상태임
	public	static	boolean			g_bNotificationOn;			///< Notification 메시지박스(전송/수신) ON/OFF
	public	static	boolean			g_bUseScaleMatrix;			// Matrix기능 ScaleDraw 
	public	static	boolean			g_bUseHWEncoder;			///< H/W Encoder 사용여부
	public	static	int				g_nHWEncoderBitrate;		// 상황설정 적용
	public	static	boolean			g_bUseHWDecoder;			///< H/W Decoder 사용여부
	public	static	boolean			g_bUseABREncode;
	public	static	boolean			g_bUseAndroidAEC;			///< AndroidAEC 사용여부
	public	static	boolean			g_bUseAndroidNS;			///< AndroidNS 사용여부
	public	static	boolean			g_bUseAndroidAGC;			///< AndroidAGC 사용여부
	public	static	boolean			g_bCheckNetwork;
	public	static	boolean			g_bCameraAutoFocus;
	public	static	boolean			g_bChangeThreadPrioty;		///< Thread Prioty 변경 설정
	public	static	boolean			g_bTotalDocInfoDownloading;	// TotalDocInfo 파일 다운로드 여부
	public	static	boolean			g_bAppPaused;
	public	static	boolean			g_bAppStarted;
	public	static 	int 			g_nOrientation;
	
	/**
	 * Created by Init with the value zero, so it is null until Init has run.
	 */
	public	static  AtomicInteger   g_ThreadCount;
	
	public	static	boolean			g_bCameraHDSupport; // PIP용	
	public	static	boolean			g_bShowFPS;
    public 	static 	int 			g_nCurrChannelNum; // Show FPS용(Background Thread의 Frame Data를 Foreground Thread에서 받아서 관리하기 위하여)
	
    public	static 	boolean 		g_bUseAudioMixer;
	public 	static 	boolean 		g_bUseSystemVolume;

	public	static	boolean			g_bVideoFullScreenMode;		// 전체화면 비디오사용시 
	public	static	boolean			g_bAllowDrag;				// Player Fragment View에서 화면전환용(PPT-JPG)
	public 	static	boolean			g_bSupportWebShare;			///< Web Share 지원 여부
	public 	static	boolean			g_bHaveSoftkey;				///< 소프트키가 있는 시스템이면 true
	public 	static	boolean			g_bHideSoftkey;
	public 	static	boolean			g_bIsSoftkeyOn;
	public	static	boolean			g_bAllowDesktopShare;		// 데스크탑공유 허용 여부
	public	static	boolean			g_bAllowRemoteAccess;		///< Remote Access 허용 여부
	public	static	boolean			g_bQuitSendCOA;
	public 	static	boolean			g_bResourceManualChange;
	public	static 	boolean 		g_bOpenOtherActivity;		// EasyLogin / VideoOfficeLobby/ Push Alert Activity를 띄울때 이 값을 설정한다.
	
	public	static 	boolean 		g_bMediaPlayerPlay;			// MediaPlayer가 플레이 되었는지 상태 (MediaPlayerFragment에서도 사용)
	public	static 	boolean 		g_bMediaPlayerPlaying;		// MediaPlayer가 플레이중인지 상태

	// ===================
	// === Global Data ===
	// ===================
	public static VideoOfficeWebLogin g_pVideoOfficeWebLogin;
	public static VideoOfficeChannel g_pVideoOfficeChannel;

	public	static	String			g_strAPKVersion;

	public	static	SharedPreferences	g_Preferences;

	// UI(Android View)
	public 	static 	BaseFragment 			g_BaseFragment;
	public 	static 	ChannelView[] 			g_ChannelView;
	public	static 	MediaNetManager 		g_pMediaNetManager;
	public 	static 	ChannelView 			g_pMediaPlayer;
	/**
	 * Init and Clear each allocate a new array of 257 slots. This drops any layouts held before
	 * rather than clearing them one by one.
	 */
	public static ChannelLayout[] g_ChannelLayout;

	// AV
	public static VideoOfficeMain g_pVOMain;
	public static VONetManager g_pVOManager;
	public static CameraCapture g_pCameraCapture; // PIP에서 사용
	public static MediaCapture g_pMediaCapture;
	public static MediaCapture g_pMediaShare;

	public static AudioInputThread g_pAudioInput;

	public static VideoConfMain g_pVideoMain;

	public static WhiteboardFragment g_pWhiteboardMain;
	public	static 	MediaPlayerFragment		g_pMediaPlayerView;
	public	static 	WebShareFragment		g_pWebShareView;

	public static VideoConfFullScreen g_pVideoFullScreen;
	public static CPUMonitor g_pCPUMonitor;
	public	static	AuthoritySettingDialog	g_pAuthoritySettingDialog;
	public	static	PasswordInputDialog		g_pPasswordInputDialog;
	public	static	VideoOfficeLobby		g_pVideoOfficeLobby;
	public	static	EasyLoginRegister		g_pEasyLoginRegister;

	// Socket Thread
	public	static	SocketVideoThread		g_pSocketVideoThread;
	public	static	SocketAudioThread		g_pSocketAudioThread;
	public	static	SocketWBThread			g_pSocketWBThread;
	public	static	SocketDSManager			g_pSocketDSManager;
	public	static	SocketDSThread			g_pSocketDSThread;
	public	static	SocketFSThread			g_pSocketFSThread;

	// Dialog, Popup View
	public	static	ChatDialog				g_pChatDialog;
	public	static	UserInviteDialog		g_pUserInviteDialog;
	public	static	SipCallDialog			g_pSipCallDialog;
	public	static	PhoneCallDialog			g_pPhoneCallDialog;
	public	static	SettingsDialog			g_pSettingsDialog;
	public	static	SettingsMenu			g_pSettingsMenu;
	public	static	ConfInfoDialog			g_pConfInfoDialog;
	public	static	UserInfoDialog			g_pUserInfoDialog;
	public	static	FileShareDialog			g_pFileShareDialog;
	public	static	QuitDialog				g_pQuitDialog;
	public	static	DebugDialog				g_pDebugDialog;

	
	public 	static 	FloatingVideoDialog 	g_pFloatingVideoDialog;
	public 	static 	WhiteboardMenu 			g_pWhiteboardMenu;
	public 	static 	ColorPickerDialog 		g_pColorPickerDialog;
	public 	static 	StrokeSelectDialog 		g_pStrokeSelectDialog;
	public static NetworkStatusDialog g_pNetworkStatusDialog;
	public static UserInfoSidebar g_pUserInfoSidebar;
	public static DesktopShareSidebar g_pDesktopShareSidebar;
	
	public 	static 	MyDesktopSharing 		g_pMyDesktopSharing;
	public	static	VolumeDialog			g_pVolumeDialog;
	public	static 	ResourceHandler 		g_pResourceHandler;
	public 	static 	ScreenRecorder 			g_pScreenRecorder;
	public	static 	CircleProgressDialog 	g_pCircleProgressDialog;
	public	static 	ProgressDialogManager 	g_pProgressManager;
	public	static 	PushAlertActivity 		g_pPushAlertActivity;

	public static StartupParam g_pStartupParam;

	/**
	 * Stays null unless HWVideoDecoder.CreateHWDecoder is called.
	 */
	public static HWVideoDecoder[] g_pHWVideDecoder = null;

	public static int g_nInputStreamType;
	public static int g_nOutputStreamType;
	public static int g_nOutputLatency = 0;
	public static int g_nOutputVolume;
	public static AudioManager g_AudioManager = null;
	public static Vibrator g_Vibrator = null;

	public	static 	AudioDeviceManager		g_pAudioDeviceManager;
	public	static	AudioMixer				g_pAudioMixer;
	public  static 	ConnectivityManager 	g_pConnectivityManager;
	public  static	NotificationManager  	g_pNotificationManager;

	public 	static 	Paint 					g_FPSPaint;
	
	public	static	AlertDialog 			g_pRemoteRequestAlertDlg;
	
	public	static	LobbyChatRequestDialog 	g_pLobbyChatRequestDialog;
	public	static	LobbyChatResponseDialog g_pLobbyChatResponseDialog;
	public static String g_strLastReqUserName = null; // 마지막으로 초대 혹은 요청함 사용자 이름
	public static String g_strLastReqTextSockH = null;
	public static String g_strDispLanguage;	///< 설정 -> 언어탭에서 선택한 Language 의 타입. (id. ko)
	
	public static boolean g_bShowEntranceAlarm;
	
	public static boolean g_bShowToolbarAlways = false;
	public static byte g_nCameraFixMode = 0; // 0: Normal Camera, 1: Camera Fix Mode(CPU Loading: High), 2: Camera Auto Fix Mode(CPU Loading: Low)

	public static String g_strLastFilePath;
	public static boolean g_bRegisterEasyLoginService;

	// Camera Capture Info
	public static int g_nPreviewFormat;
	public static int g_nCameraFacing;
	public 	static	short			g_nMaxVideoCount;
	public 	static	short			g_nMaxVideoCountM;
	public 	static 	int 			g_nFPS;
	public 	static 	int				g_nVideoQuality;
	public	static	short			g_nVideoDelayCnt;
	public	static	int				g_nVideoEncoderType;
	
	// Pixel buffers
	public	static	ByteBuffer[]	g_btPixelByteBuffer;
	public	static	byte[][]		g_btPixelBuffer;
	
	// Audio Capture Info
	public 	static 	int				g_nEncSAMPLERATE;
	public 	static 	int 			g_nEncInBUFSIZE;
	public 	static 	int 			g_nEncMaxBUFSIZE;
	public 	static	int				g_nDecSAMPLERATE;
	
	public 	static 	int 			g_nMixerBUFSIZE;
	public 	static 	int 			g_nDecBUFSIZE;
	
	public static short g_nAudioCodec;
	
	// System Info
	public static int g_nScreenDensity = 0;

	// etc Info
	public	static long			g_dwVideoTick;				///< 비디오 세션을 체크하기 위한 tick
	public	static long			g_dwAudioTick;				///< 오디오 세션을 체크하기 위한 tick
	public	static long			g_ulVSendDataSize;
	public	static long			g_ulASendDataSize;
	
	/**
	 * Both network fields keep their declared zero until other code sets them. Init does not touch
	 * them.
	 */
	public static int g_nNetworkType = 0; // 0:WIFI / 1:MOBILE
	public static int g_nNetworkSubType = 0;

	public static boolean g_bAVPrcsOneThread;
	public static boolean g_bAVPrcsSyncThread;

	// Functions
	public static void Clear() {
		g_bAuthority = false;
		g_bIsCaptain = false;
		g_MyAuthority = null;
		// Creating a fresh Authority detaches g_MyAuthority from the shared table entry. Later
		// changes made through it then cannot alter the Speaker or General templates.
		g_MyAuthority = new Authority(g_bAuthority);
		g_MyRight = "General";
		g_nViewMode = Define.VIEW_MODE_NONE;
		g_nMyVideoIndex = -1;
		g_nMyAudioIndex = -1;
		g_strViewMode = "";
		g_strVideoMode = "";
		// Resets the video mode for view mode 1 to the same default Init uses. Without this, mode
		// strings from the last conference would carry over.
		g_strVideoModeM = "S2";
		g_nCaptainTSockH = 0;
		g_bModeChange = false;
		g_bDualMode = false;
		g_bVideoPIPMode = false;
		g_bVideoHDMode = false;
		g_bOnline = true;
		g_bAudioOutputMute = false;
		g_bAudioInputMute = false;
		g_bAudioInputMuteAll = false;
		g_bVOInitialized = false;
		g_bIsRoomCreate = false;
		g_bQuitSendCOA = true;
		g_nFPS = 15;
		g_nVideoQuality = 28;
		// The old array is replaced with a new array of 257 null slots. The size matches Init.
		g_ChannelLayout = null;
		g_ChannelLayout = new ChannelLayout[257];
	}

	/**
	 * Sets defaults once per process, in this order: scalar and flag defaults, object references
	 * cleared, the channel layout array, the authority table, the output stream type, the pixel
	 * buffer arrays, the thread counter, and finally the SDK-based permission decision.
	 */
	public static void Init() { 
		// Only the first call does any work. Clear never resets this flag, so a second Init call
		// leaves every field as it is.
		if(g_bGlobalInitialized) return; 
		else g_bGlobalInitialized = true; 
		
		g_bPermissionCheck = true;
		g_bWantClose = false; 
		g_bConfClose = false; 
		g_bAuthority = false; 
		g_bIsCaptain = false;
		// Set to true here. Whatever reads it on exit sees true unless other code clears it.
		g_bSystemExit = true;
		g_MyAuthority = new Authority(g_bAuthority);
 		// The default role. It matches a key in g_AuthorityTbl, which parseAuthority uses to
 		// re-point g_MyAuthority.
 		g_MyRight = "General";
		
		g_nProductVersion = 1;
		
		g_nOrgViewMode = Define.VIEW_MODE_NONE;
		g_nViewMode = Define.VIEW_MODE_NONE;
		g_MyTSockH = null;
		// Holds the loopback address until the real local address is stored.
		g_LocalIpAddress = "127.0.0.1";
		g_nMySocketH = 0;
		g_nMyVideoIndex = -1;
		g_nMyAudioIndex = -1;
		g_RoomNO = null;

		g_strViewMode = "";
		g_strVideoMode = "";
		g_strVideoModeM = "S2"; // S2S2S2S2를 기본으로, (S3S3S3S2, S1S1S1S2 등으로) Java프로그램에서 결정
		g_nCaptainTSockH = 0;
		
		// The camera preview starts in NV21 format and uses the front-facing camera.
		g_nPreviewFormat = ImageFormat.NV21;
		g_nCameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		g_nCameraFixMode = 0; // 0: Normal Camera, 1: Camera Fix Mode(CPU Loading: High), 2: Camera Auto Fix Mode(CPU Loading: Low)
		
		// Both encoder and decoder use a 16000 Hz sample rate. The encoder input, encoder maximum
		// and mixer buffers are all 640, and the decoder buffer is larger at 4096.
		g_nEncSAMPLERATE = 16000;
		g_nEncInBUFSIZE = 640;
		g_nEncMaxBUFSIZE = 640;
		g_nDecSAMPLERATE = 16000;
		g_nMixerBUFSIZE = 640;
		g_nDecBUFSIZE = 4096;
		
		// Speex wideband matches the 16000 Hz sample rate set above.
		g_nAudioCodec = Define.CODEC_TYPE_SPEEX_WB;
		
		g_nScreenDensity = 0;
		
		g_nVideoDelayCnt = 0;
		g_nMaxVideoCount = 0;
		g_nMaxVideoCountM = 0;
		// Same frame-rate and quality defaults that Clear restores, so a reset conference gets
		// these values too.
		g_nFPS = 15;
		g_nVideoQuality = 28;
		
		// Both time baselines are taken together: a wall-clock Calendar and an elapsedRealtime
		// value in milliseconds. GetTickCount subtracts the second one.
		g_StartTime = Calendar.getInstance();
		g_StartTimeMS = SystemClock.elapsedRealtime();
		
		g_dwVideoTick = 0L;
		g_dwAudioTick = 0L;
		g_ulVSendDataSize = 0L;
		g_ulASendDataSize = 0L;
		
		// Capture, decode and render all start enabled. Media sharing starts disabled.
		g_bCameraCapture = true;
		g_bVideoDecoding = true;
		g_bVideoRender = true;
		g_bMicCapture = true;
		g_bAudioRender = true;
		g_bOnline = true;
		g_bMediaCapture = false;
		g_bVOInitialized = false;

		g_bNotificationOn = true;
		
		g_bUseScaleMatrix = false;	
		g_bAudioOutputMute = false;
		g_bAudioInputMute = false;			
		g_bAudioInputMuteAll = false;			
		
		// Hardware encoder and decoder start turned off. The encoder bitrate is 0 until settings
		// change it.
		g_bUseHWEncoder = false;
		g_nHWEncoderBitrate = 0;
		
		g_bUseHWDecoder = false; 
		
		g_bUseABREncode = false; 
		
		// Android echo cancellation and noise suppression start on, and automatic gain control
		// starts off.
		g_bUseAndroidAEC = true;
		g_bUseAndroidNS = true;
		g_bUseAndroidAGC = false;
		
		g_bCheckNetwork = false;
		g_bCameraAutoFocus = true;

		g_bChangeThreadPrioty = true;
		
		g_bTotalDocInfoDownloading = true;
		
		g_bIsRoomCreate = false;
		g_bAppPaused = false;
		g_bAppStarted = false;
		
		g_bModeChange = false;
		g_bCameraHDSupport = true;
		g_bDualMode = false;
		g_bVideoPIPMode = false;
		g_bVideoHDMode = false;

		g_bUseAudioMixer = true;
		g_bAVPrcsOneThread = true;
		g_bAVPrcsSyncThread = true;
		g_bUseSystemVolume = false;
		g_bVideoFullScreenMode = false;
		g_bAllowDrag = false;
		
		g_bSupportWebShare = false;

		
		g_bHaveSoftkey = false; 
		g_bHideSoftkey = false;
		g_bIsSoftkeyOn = false;			
		
		g_bAllowDesktopShare = true;	
		g_bAllowRemoteAccess = true;  	
		g_bQuitSendCOA = true;
		g_bResourceManualChange = false;
		
		g_bOpenOtherActivity = false;
		g_bMediaPlayerPlay = false;
		g_bMediaPlayerPlaying = false;
		
		g_BaseFragment = null;
		g_ChannelView = null;
		g_pMediaNetManager = null;
		g_pMediaPlayer = null;
		// Allocated here so that the loop further down can index all 257 slots.
		g_ChannelLayout = new ChannelLayout[257];
		 
		g_pVOMain = null;
		g_pVOManager = null;
		g_pCameraCapture = null;
		g_pMediaCapture = null;
		g_pMediaShare = null;

		g_pAudioInput = null;

		g_pVideoMain = null;
		g_pWhiteboardMain = null;
		g_pMediaPlayerView = null;
		g_pWebShareView = null;
	
		g_pVideoFullScreen = null;

		g_pCPUMonitor = null;

		g_pAuthoritySettingDialog = null;
		g_pPasswordInputDialog = null;
		g_pVideoOfficeLobby = null;
		g_pVideoOfficeWebLogin = null;
		g_pEasyLoginRegister = null;

		g_pSocketVideoThread = null;
		g_pSocketAudioThread = null;
		g_pSocketWBThread = null;
		g_pSocketDSManager = null;
		g_pSocketDSThread = null;
		g_pSocketFSThread = null;

		g_pChatDialog = null;
		g_pUserInviteDialog = null;
		g_pSipCallDialog = null;
		g_pPhoneCallDialog = null;
		g_pSettingsDialog = null;
		g_pSettingsMenu = null;
		g_pConfInfoDialog = null;
		g_pUserInfoDialog = null;
		g_pFileShareDialog = null;
		g_pQuitDialog = null;
		
		
		
		g_pFloatingVideoDialog = null;
		g_pWhiteboardMenu = null;
		g_pColorPickerDialog = null;
		g_pStrokeSelectDialog = null;

		g_pNetworkStatusDialog = null;
		g_pUserInfoSidebar = null;
		g_pDesktopShareSidebar = null;
		g_pMyDesktopSharing = null;
		g_pVolumeDialog = null;

		g_pResourceHandler = null;
		g_pScreenRecorder = null;
		
		g_pCircleProgressDialog = null;
		g_pProgressManager = null;
		
		g_pPushAlertActivity = null;


		// Cleared before the conditional hardware decoder creation just below, so any decoder
		// array comes only from that call.
		g_pHWVideDecoder = null;
		
		if(g_bUseHWDecoder) HWVideoDecoder.CreateHWDecoder();

		// Set to -1 before AudioDeviceManager.SetOutputStreamType is called later in this method.
		g_nOutputStreamType = -1;
		g_nOutputLatency = 0;
		// Output volume starts at 5. Audio and vibrator services start null until they are
		// fetched.
		g_nOutputVolume = 5;
		g_AudioManager = null;
		g_Vibrator = null;

		g_pAudioDeviceManager = null;
		g_pAudioMixer = null;
		g_pConnectivityManager = null;

		g_pNotificationManager = null;
		
		g_bShowFPS = false;
		g_FPSPaint = null;
		
		g_nCurrChannelNum = 0;
		
		g_pRemoteRequestAlertDlg = null;

		g_pLobbyChatRequestDialog = null;
		g_pLobbyChatResponseDialog = null;
		g_strLastReqUserName = null; // 마지막으로 초대 혹은 요청함 사용자 이름
		g_strLastReqTextSockH = null;
		// An empty string means no display language has been chosen in settings yet.
		g_strDispLanguage = "";	///< 설정 -> 언어탭에서 선택한 Language  type. (id. ko)

		g_bShowEntranceAlarm = true;
		g_bMessageBlock = false;	
		
		g_bShowToolbarAlways = false;	
		g_strLastFilePath = null;
		// Starts as true, so EasyLogin service registration is on by default.
		g_bRegisterEasyLoginService = true;
		
		for(int i=0; i<257; i++) 
		{
			g_ChannelLayout[i] = null;
		}

		// Speaker starts with the same permissive Authority(true) as Captain. General starts with
		// the same restricted Authority(false) as Observer. parseAuthority later overwrites the
		// Speaker and General flags from the server string.
		Map<String, Authority> authority = g_AuthorityTbl = new HashMap<String, Authority>();
		
		if(authority != null) {
			authority.put("Captain", new Authority(true));
			authority.put("Speaker", new Authority(true));
			authority.put("General", new Authority(false));
			authority.put("Observer", new Authority(false));
		}
		
		// Runs after all the audio fields above are set. Any value it derives from them sees the
		// defaults, not values left over from an earlier run.
		AudioDeviceManager.SetOutputStreamType();
		
		// Five slots in each pixel buffer array. Each element is filled by whatever later
		// allocates a frame buffer.
		g_btPixelByteBuffer = new ByteBuffer[5];
		g_btPixelBuffer = new byte[5][];
		
		g_ThreadCount = new AtomicInteger(0);
		
		// Runtime permissions began with Android API level 23. For example, a target of 22 turns
		// the check off, while a target of 23, or an unset value of 0 or less, keeps it on.
		if(g_bPermissionCheck == true) {
			if(StartupParam.m_nTartgetSDKVersion > 0 && StartupParam.m_nTartgetSDKVersion < 23) 
				g_bPermissionCheck = false;
		}
	}
	
	/**
	 * Must run after g_Preferences is assigned, because it reads that field directly. When it is
	 * null, the defaults are used: entrance alarm on, toolbar not always shown, and no last file
	 * path.
	 */
	public static void InitPreferences() {
		
		g_bShowEntranceAlarm = (g_Preferences != null) ? g_Preferences.getBoolean("ShowEntranceAlarm", true) : true;
		
		g_bShowToolbarAlways = (g_Preferences != null) ? g_Preferences.getBoolean("ShowToolbarAlways", false) : false;
		
		// Holds the folder last chosen in a file picker, under the key LastSelectedFilePath. It
		// stays null if nothing was saved.
		g_strLastFilePath = (g_Preferences != null) ? g_Preferences.getString("LastSelectedFilePath", null) : null;
	}

	@SuppressLint("DefaultLocale")
	public static void SetMyRight(String strRight) {
		g_MyRight = strRight;
		g_MyAuthority = g_AuthorityTbl.get(g_MyRight);
		if(g_MyRight.equalsIgnoreCase("Captain")) { g_bAuthority = true; g_bIsCaptain = true; }
		else if(g_MyRight.equalsIgnoreCase("Speaker")) { g_bAuthority = true; g_bIsCaptain = false; }
		else if(g_MyRight.equalsIgnoreCase("General")) { g_bAuthority = false; g_bIsCaptain = false; }
		else { g_bAuthority = false; g_bIsCaptain = false; }		

		// Signals the main activity's handler with an empty message of what 0 so it can react to
		// the new role. Nothing is signalled when g_pVOMain is not set.
		if(g_pVOMain != null) g_pVOMain.m_hChangeMyRight.sendEmptyMessage(0);
	}

	/**
	 * Prefers the stored main activity. Before g_pVOMain is assigned, or after it is cleared, it
	 * falls back to VideoOfficeActivity.getInstance().
	 */
	public static VideoOfficeActivity getMainActivity() {
		return g_pVOMain != null ? g_pVOMain : VideoOfficeActivity.getInstance();
	}

	@SuppressLint("DefaultLocale")
	public static boolean parseAuthority(String buf) {

		// A null string leaves every table entry and g_MyAuthority as they were.
		if(buf == null) return true;
		
		// These are references to the table entries, so the assignments below change the shared
		// Authority objects directly.
		Authority refSpeaker = g_AuthorityTbl.get("Speaker");
		Authority refGeneral = g_AuthorityTbl.get("General");
		
		// Speaker flags are at even positions, General flags at odd positions
		if(buf != null && buf.length() >= 32)
		{
			refSpeaker.bShareModeChange = Utility.charToBoolean(buf.charAt(0));
			refSpeaker.bVideoModeChange = Utility.charToBoolean(buf.charAt(2));
			refSpeaker.bDocumentShare = Utility.charToBoolean(buf.charAt(4));
			refSpeaker.bWhiteboardDraw = Utility.charToBoolean(buf.charAt(6));
			refSpeaker.bWhiteboardSave = Utility.charToBoolean(buf.charAt(8));
			refSpeaker.bWhiteboardPrint = Utility.charToBoolean(buf.charAt(10));
			refSpeaker.bShareWeb = Utility.charToBoolean(buf.charAt(12));
			refSpeaker.bShareMedia = Utility.charToBoolean(buf.charAt(14));
			refSpeaker.bMediaDesktop = Utility.charToBoolean(buf.charAt(16));
			refSpeaker.bRemoteControl = Utility.charToBoolean(buf.charAt(18));				
			refSpeaker.bRecord = Utility.charToBoolean(buf.charAt(20));			
			refSpeaker.bSendChat = Utility.charToBoolean(buf.charAt(22));				
			refSpeaker.bSendMessage = Utility.charToBoolean(buf.charAt(24));			
			refSpeaker.bFileUpload = Utility.charToBoolean(buf.charAt(26));			
			refSpeaker.bCallPolycom = Utility.charToBoolean(buf.charAt(28));			
			refSpeaker.bCallTelephone = Utility.charToBoolean(buf.charAt(30));			

			refGeneral.bShareModeChange = Utility.charToBoolean(buf.charAt(1));
			refGeneral.bVideoModeChange = Utility.charToBoolean(buf.charAt(3));
			refGeneral.bDocumentShare = Utility.charToBoolean(buf.charAt(5));
			refGeneral.bWhiteboardDraw = Utility.charToBoolean(buf.charAt(7));
			refGeneral.bWhiteboardSave = Utility.charToBoolean(buf.charAt(9));
			refGeneral.bWhiteboardPrint = Utility.charToBoolean(buf.charAt(11));
			refGeneral.bShareWeb = Utility.charToBoolean(buf.charAt(13));
			refGeneral.bShareMedia = Utility.charToBoolean(buf.charAt(15));
			refGeneral.bMediaDesktop = Utility.charToBoolean(buf.charAt(17));
			refGeneral.bRemoteControl = Utility.charToBoolean(buf.charAt(19));				
			refGeneral.bRecord = Utility.charToBoolean(buf.charAt(21));			
			refGeneral.bSendChat = Utility.charToBoolean(buf.charAt(23));				
			refGeneral.bSendMessage = Utility.charToBoolean(buf.charAt(25));			
			refGeneral.bFileUpload = Utility.charToBoolean(buf.charAt(27));			
			refGeneral.bCallPolycom = Utility.charToBoolean(buf.charAt(29));			
			refGeneral.bCallTelephone = Utility.charToBoolean(buf.charAt(31));	

			// The pan-tilt flags sit at positions 32 and 33. A string of exactly 33 characters
			// leaves both pan-tilt flags unchanged.
			if(buf.length() >= 34)
			{
				refSpeaker.bUsePantilt = Utility.charToBoolean(buf.charAt(32));
				refGeneral.bUsePantilt = Utility.charToBoolean(buf.charAt(33));
			}
		}	
		
		// Re-pointing g_MyAuthority at the table entry makes it reflect the flags just parsed.
		// Without this it would keep the separate object that Init or Clear created. For example,
		// with the default role "General" it now refers to the General entry.
		g_MyAuthority = g_AuthorityTbl.get(g_MyRight);

		return true;
	}

	/**
	 * Returns the milliseconds since Init recorded g_StartTimeMS. elapsedRealtime keeps counting
	 * through deep sleep and ignores wall-clock changes. Before Init runs, g_StartTimeMS is 0, so
	 * the result is the time since boot.
	 */
	public static long GetTickCount() 
	{
		return SystemClock.elapsedRealtime() - g_StartTimeMS;
	}
}
