/*
 * Turns the data URI that launched the main activity into the settings a conference session needs.
 * In one debug configuration it fills the same settings with built-in values instead. The
 * constructor runs Parse at once. Parse splits the URI through splitParamsToKeyValue into a map,
 * copies each entry into a public string field and fills defaults for anything missing. It then
 * converts those strings into the static feature flags, whiteboard sizes and global audio, video
 * and version values that the rest of the app reads. Callers read the outcome through
 * isValidParams and getParamsError, and Start must follow parsing because it depends on the IPPBX
 * flag and URL that Parse sets.
 */
package com.selvevo.VideoOffice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DSPacket;
import com.selvevo.videooffice.standard.R;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;

/**
 * Instance fields hold the raw strings of one launch, while the static fields belong to the
 * process and outlive any instance. A second Parse overwrites a static flag only when its matching
 * string is present, so call initParams first to get the declared defaults back.
 */
public class StartupParam {
    
    /**
     * Source of the launch intent; when it is null, Parse returns false without touching any other
     * field.
     */
    private Activity m_pMainActivity = null;					// Get the incoming main activity
    /**
     * Status codes set by Parse: -1 while parsing or when no URI arrived, -2 on a split failure,
     * -4 with no server IP, -5 with no server port, -6 or -7 when a socket address cannot be
     * built, and 1 once an address is built.
     */
    private int m_nParamsValue = -1;							// If it is equal or greater than 0, there is no problem with the parameters.
    /**
     * Holds text that begins with a space and sits in parentheses, such as " (Parameter split
     * error)", so it can be appended to a message; it stays empty until a failure is recorded.
     */
    private String m_strParamsError = "";						// Accompanying error string if the parameter is an error
    /**
     * Created or cleared by Parse, filled by splitParamsToKeyValue, and set back to null once its
     * values are copied into the fields, so outside code finds it null after a completed external
     * parse.
     */
    public HashMap<String, String> m_mapWebParams = null;		// Storage of received web Params
    /**
     * Set from the URI scheme inside splitParamsToKeyValue before any value is decoded, so it
     * holds the scheme even when the split later fails.
     */
    public String m_strScheme = null;							// Connection Scheme
    
    // VideoOffice Parameter values
    public int CameraIndex = 1;                                 // Front = 1 Rear = 0
    public String roomNumber = "-1";							// Actual room number
    /**
     * Built near the end of Parse from voServerIP and voServerPort; it keeps its previous value
     * when either is missing or when construction fails.
     */
    public InetSocketAddress mwAddress = null;					// Main server address
    /**
     * Built from voServerIP and appSharePort independently of mwAddress; it is left as it was when
     * no AppSharePort key arrives.
     */
    public InetSocketAddress dsAddress = null;					// Desktop Sharing server address
    
    public String userName = null;								// name of user
    /**
     * Parse treats "posw" as no position and appends any other non-empty value to userName in
     * parentheses.
     */
    public String position = null;								// user position
    public String webID = null;									// Account ID
    public String endTime = null;								// Time to leave the room
    public String alertEndMinutes = null;						// Minutes to warn you that you have left the room
    /**
     * Parse keeps only "0", "1", "98" or "99" here and turns anything else, including null, into
     * "1"; "98" and "99" also switch on observer mode.
     */
    public String userLevel = null;								// User level (0 = audience, 1 = student, 98 = viewer)
    /**
     * No map key feeds this field, so after Parse it holds "2" unless it was already set to
     * something else.
     */
    public String userType = null;								// User type (1 = PC-only user, 2 = PC / mobile-use user)
    public String roomID = null;								// Actual room ID
    public String roomTitle = null;								// Room Name
    public String maxPerson = null;								// Maximum number of occupants in the room
    public String autoRight = null;								// Operation method (0 = general meeting, 1 = lecture, 2 = autonomous class, 3 = video conference, 4 = lecture 2)
    /**
     * Parse reads this with its dots removed as a number, e.g. "6.7.8" becomes 678, to choose
     * Global.g_nProductVersion; a null value becomes "6.8.0".
     */
    public String productVersion = null;						// Product Version
    public String videoCodecType = null;						// Video and program type (1 = VP60, 2 = Vorbis, 3 = Theora)
    /**
     * Parse turns this into Global.g_nAudioCodec and chooses the encoder and decoder sample rate
     * and buffer sizes from it.
     */
    public String audioCodecSubType = null;						// Audio Codec Subtype (1 = BV (Tagent), 2 = CELT, Halfband No: 0, Halfband No.
																//  3 = Speex (Halfband yes: 0, Halfband no: 1, Halfband reversal: 2 prohibition)
																//  4 = PCMWaveULaw, 5 = PCMWaveALaw,
																//  6 = AAC-LC, 7 = AAC-LD (+ AAC-HD)
																//  8 = Opus, 9 = OPUS (Bandwidth_Narrowband 8kHz)
																//  10 = OPUS (Bandwidth_Mediumband 12kHz), 11 = OPUS (Bandwidth_Wideband 16kHz)
																//  12 = OPUS (Bandwidth_Superwideband 24kHz), 13 = OPUS (Bandwidth_Fullband 48kHz)
																// * Video Server Setup Value
																// Mac: AppleIMA4 (204:20000)
																// Win: WMA (64:0)
																// MFC: MFC-AAC (63:0)
																// Other: Speex (0:1)
																// ---------------------------------------------------------
																// Audio Codec aspect: 20000 = Apple IMA4, 64 = Window WMA,
																// 63 = MFCCodec AAC,
																// others: 21 = Speex Narrowband 8kHz,
																// 18 = Speex Wideband 16kHz
																// AAC Except for codecs to be added
    public String voServerIP = null;							// Media server IP
    /**
     * Required: Parse fails with status -5 when it is missing.
     */
    public String voServerPort = null;							// Media server port
    /**
     * Optional: without it no desktop sharing address is built.
     */
    public String appSharePort = null;							// Application sharing access port
    public String appShareVersion = null;						// Application sharing version
    public String companyIndex = null;							// .csp (0 = free edition, 4NB = data, the rest are qualified)
    public String audioCount = null;							// Maximum number of microphones in the room
    public String defaultVideoModeEx = null;					// Default Video Mode String
    /**
     * Comma-separated mode tokens; Parse strips whitespace and marks the recognised tokens in
     * bVideoModeEx.
     */
    public String videoModeEx = null;							// Whole Video Mode String
    public String rightState = null;							// Privilege information string
    public String apkVersion = null;							// APK version information
    public String sIPDeviceListURL = null;						// SIP address getting URL
    public String reqNumberVerificationURL = null;				// Check Request Number Acquisition URL
    public String useVideoSharing = null;						// Use Maximum Video Sharing
    public String supportSmallVideo = null;                     // 작은화면 사용 가능여부 ( 앱설정에서 작은화면 사용 설정 가능여부 )
    public String useSmallVideo = null;						    // 최초 작은화면 사용 여부 ( ISupportingSmallVideo = true 일때만 적용)
    public String useWhiteboardSharing = null;					// Use maximum whiteboard sharing
    public String useWebSharing = null;							// Use maximum web sharing
    public String useMediaSharing = null;						// Use maximum media sharing
    public String useRecording = null;							// Use of Maximum Recording Function
    public String useDesktopShare = null;						// Maximum screen sharing support
    public String useFileSharing = null;						// Max File Sharing support
    public String useMessage = null;							// Use maximum message function
    public String useIPPBXCall = null;							// Using IPPBX
    public String useSIPCall = null;							// Using SIP
    /**
     * Counted in megabytes; Parse multiplies it by 1024 * 1024 into MAXSHAREFILE_SIZE.
     */
    public String fileShareMaxSize = null;						// File sharing size
    public String transferHostAuthorityMethod = null;			// Host authority transfer method
    /**
     * Parse maps the level to VideoParameter.g_nVideoQuality rather than storing it directly.
     */
    public String defaultVideoQtyLevel = null;                  // 0=very low, 1=low, 2=normal, 3=high,
    public String defaultVideoFPS = null;						// Default FPS
    public String defaultSpeexUseVBR = null;					// Default Use Audio VBR
    public String speexMaxVBR = null;							// Audio VBR Max bitrate
    public String languageURL = null;							// Language file URL
    public String defaultSlideWidth = null;						// PPT width
    public String defaultSlideHeight = null;					// PPT high
    public String docServerPageWidth = null;				    // Doc Server PageWidth
    /**
     * Not read from the launch URI; Parse fills a fixed list when it is null, and HttpRequestTask
     * may replace it later with the server response.
     */
    public String nationList = null;							// List of VOIPBX Report Numbers
    public String runMethod = null;								// Meeting operation method
    public String requirePW = null;								// DrawRoom Meeting operation method
    public String channelName = null;							// Channel Login channel name
    public String channelIcon = null;							// Channel Login channel image URL
    public String channelWeb = null;							// Channel Login Webpage URL
    /**
     * Parse maps the numeric IDs it knows to language codes in m_strLanguage and m_strCountry.
     */
    public String langID = null;								// App language Language ID
    public String usePantilt = null;							// Use Pantilt
    public String showNameOnFullScreen = null;					// Show Name On Full Screen Mode
    /**
     * Each Parse resets all 21 entries to false and then sets only indices 0 to 15, so the last
     * five entries always end up false after a parse.
     */
    public boolean[] bVideoModeEx = new boolean[21];			// Converted arrays of VideoModeEx
    /**
     * Intent data read at the start of each Parse; null means the activity was started without a
     * URI.
     */
    public Uri launchData = null;								// Connecting Scheme URL
    public String serverInfoURL = null;                         // 어플록 사용시 VOServer Info 가져오는 URL
    public String inviteVisible = null;                         // APP 에서 초대버튼 보일지 여부
    public String inviteUrl = null;                             // 초대버튼 눌렸을때 참가자 초대 URL
    /**
     * When present, Parse copies it into Global.g_bAudioInputMute, with only "true" in any case
     * meaning muted.
     */
    public String defaultMicMute = null;                        // APP 접속시 기본으로 MIC off 
    /**
     * When present, Parse copies it into Global.g_bAudioOutputMute in the same way.
     */
    public String defaultSpkMute = null;                        // APP 접속시 기본으로 Spk off
    /**
     * When present, Parse sets m_bShowVolumeIndicator from it.
     */
    public String showVolumeIndicator = null;                   // APP 접속시 볼륨 Indicator 표시
    
    /**
     * Parse raises a given slide width below 793 to 793, caps it at 4096, and restores 793 for
     * product levels 1 and below.
     */
    public static double WHITEBOARD_WIDTH = 793;                // 화이트보드 너비
    /**
     * Handled like the width, with 606 as the minimum and 4096 as the cap.
     */
    public static double WHITEBOARD_HEIGHT = 606;               // 화이트보드 높이
    /**
     * Parse keeps the larger of 750 and DocServerPageWidth, capped at 4096.
     */
    public static double DOCSERVERPAGE_WIDTH = 750;             // 문서 최대 너비
    /**
     * 100 * 1024 * 1024 = 104857600 bytes; Parse replaces it whenever FileShareMaxSize is given.
     */
    public static double MAXSHAREFILE_SIZE = 100*1024*1024;     // 최대 100MB
    
    /**
     * Parse forces this to false when SIPDeviceListURL is absent, even if UseSIPCall is "true".
     */
    public static boolean m_bUseSIPCall = false;                // APP 에서 사용할 SIP 지원 여부
    public static boolean m_bUseIPPBXCall = false;              // APP 에서 사용할 IP-PBX 지원 여부
    public static boolean m_bUseMediaSharing = false;           // APP 에서 사용할 동영상 공유 지원 여부
    public static boolean m_bUseVideoSharing = true;            // APP 에서 사용할 비디오 전송 기능
    public static boolean m_bSupportSmallVideo = false;         // APP 에서 사용할 작은화면 설정 기능 host 가 최초 수신이미지를 어떻게 처리할지 설정
    public static boolean m_bUseSmallVideo = true;              // APP 에서 사용할 작은화면 지원 기능
    public static boolean m_bUseWhiteboardSharing = true;       // APP 에서 사용할 화이트보드 지원 기능
    public static boolean m_bSuppoerWebSharing = false;         // APP 에서 사용할 웹공유 지원 기능 Host 전용
    public static boolean m_bUseWebSharing = true;              // APP 에서 사용할 웹공유 지원 기능
    public static boolean m_bUseDesktopSharing = true;          // APP 에서 사용할 데스크탑공유 기능
    public static boolean m_bUseRecording = true;               // APP 에서 사용할 레코딩 지원 기능
    public static boolean m_bSupportFileSharing = false;        // APP 에서 사용할 파일공유 기능 설정
    public static boolean m_bUseFileSharing = true;             // APP 에서 사용할 파일공유 기능
    public static boolean m_bUseDesktopShare = true;            // APP 에서 사용할 스크린공유 기능
    public static boolean m_bUseMyDesktopSharing = false;       // APP 에서 사용할 내 화면공유 기능 ( ROOM MIC 체크박스와 한세트임, 둘중하나만 있으면 버튼이 보임)
    public static boolean m_bUseRemoteAccess = true;            // APP 에서 사용할 원격접속 기능
    public static boolean m_bSupportRemoteAccess = false;       // APP 에서 사용할 원격접속 기능 설정
    public static boolean m_bSupportMediaFilePlay = false;      // AAP 에서 사용할 미디어파일 플레이 기능 Host 전용
    /**
     * Parse sets it true on API 21 and above and never sets it back to false; only initParams
     * does.
     */
    public static boolean m_bUseScreenRecord = false;           // APP 에서 사용할 리얼타임 스크린레코딩 기능
    public static boolean m_bUseMessage = true;                 // App 에서 사용할 메세지 지원 여부
    public static boolean m_bUseAudioVBR = true;                // APP 에서 사용할 오디오 VBR
    /**
     * Replaced by the parsed SpeexMaxVBR value; initParams does not reset it.
     */
    public static int m_nSpeexMaxVBR = 28000;                   // APP 에서 사용할 오디오 VBR 최대값
    /**
     * Parse recomputes it from runMethod and roomTitle, but the internal branch reads its earlier
     * value first to decide whether to clear the room title.
     */
    public static boolean m_bUseLobbyMode = false;              // APP 에서 로비모드로 사용할지 tob 모드로 사용할지
    public static boolean m_bUseChannelLoginMode = false;       // APP 에소 채널로그인을 사용할 건지 여부
    /**
     * Together with m_bDebugMode this chooses the branch of Parse: built-in values are used only
     * when m_bDebugMode is true, this flag is false and no URI arrived.
     */
    public static boolean m_bUseEasyLoginMode = true;         // APP 에서 간편로그인을 사용할 건지 여부

    /**
     * Parse forces this to false when the product level is below 5.
     */
    public static boolean m_bUsePantilt = true;                 // APP 에서 Pantilt 사용할 건지 여부
    public static boolean m_bShowVolumeIndicator = false;       // app 접속시 volume indicator 표시할건지 체크값
    public static boolean m_bShowNameOnFullScreen = true;       // 전체화면 Name 표시여부
    
/**
 * Left unchanged for LangID values outside the handled list, e.g. "6" or "8"; initParams resets it
 * to empty.
 */
static public String m_strLanguage = "";  // 현재 안드로이드에 적용된 언어표시
static public String m_strCountry = "";
static public boolean m_bDebugMode = false;
/**
 * Parse only ever turns this on, for user levels 98 and 99; it returns to false only through
 * initParams.
 */
static public boolean m_bObserverMode = false;          // DrawRoom 에서 사용하는 모드
/**
 * Ends up true only when InviteVisible is "true" and an InviteUrl is also present.
 */
static public boolean m_bInviteVisible = false;          // 초대버튼 표시모드

static public int m_nTartgetSDKVersion = 0;
    
static public boolean m_bSupportBottomToolbar = true;
static public boolean m_bSupportVideoModeToolbar = true;

/**
 * Restores the static feature flags, observer and invite modes and language settings to their
 * declared values, so the next Parse starts from a known state. It leaves m_bDebugMode,
 * m_bUseEasyLoginMode, m_bUseChannelLoginMode, m_nSpeexMaxVBR, the size limits and the toolbar
 * flags as they are.
 */
static public void initParams(){

    m_bObserverMode = false;
    m_bInviteVisible = false;

    m_bUseSIPCall = false;
    m_bUseIPPBXCall = false;
    m_bUseMediaSharing = false;

    m_bUseVideoSharing = true;
    
    m_bSupportSmallVideo = false;
    
    m_bUseSmallVideo = true;
    m_bUseWhiteboardSharing = true;
    
    m_bSuppoerWebSharing = false;
    m_bUseWebSharing = true;

    m_bUseDesktopSharing = true;
    m_bUseRecording = true;
    m_bSupportFileSharing = false;
    m_bUseFileSharing = true;
    
    m_bSupportRemoteAccess = false;
    m_bUseRemoteAccess = true;
    m_bUseDesktopShare = true;
    m_bUseMyDesktopSharing = false;
    m_bUseScreenRecord = false;         // Default False (enabled on API 21+ in Parse)
    m_bUseLobbyMode = false;
    m_bUseMessage = true;
    m_bUseAudioVBR = true;
    m_bUsePantilt = true;
    m_bShowVolumeIndicator = false;
    m_bShowNameOnFullScreen = true;
    
    m_strLanguage = "";
    m_strCountry = "";
}
    
    /**
     * class Constructor, the parameter can get the primary activity of the app
     *
     * @param hActivity primary activity of the app
     */
    public StartupParam(Activity hActivity) {
        // Parse reads the activity's intent, so the field must be set before the call; the boolean
        // result is discarded here, and the outcome must be checked through isValidParams.
        m_pMainActivity = hActivity;
        Parse(true);
    }

    /**
     * Parse and save web parameters.
     * @param bLog unused
     * @return true if the parameters were parsed successfully
     */
    public boolean Parse(boolean bLog) {
        // If you have not passed your primary activity, you can not get web parameters.
        if (m_pMainActivity == null)
            return false;
        
        // Reset so that a status from an earlier parse does not survive this one.
        m_nParamsValue = -1;
        
        // Method of accepting web parameters
        launchData = m_pMainActivity.getIntent().getData();
        
        // True unless debug mode is on with easy login off. Tracing it: m_bDebugMode false gives
        // true; debug true with easy login true gives true; only debug true with easy login false
        // gives false, and then the external branch still runs if a URI arrived.
        boolean bAbnormal = ( (m_bDebugMode && !m_bUseEasyLoginMode) == false ) ? true : false;
        
        //사용자 테스트 모드일때 외부연결 설정일때 거나 , 위에서 정상적으로 가져왔을때는 외부연결 모드임(bAbnormal == true)
        if(bAbnormal || (m_bDebugMode && launchData != null)) {
            // Service settings parameter You can specify the settings value operation method of your actual service here.
            // If nothing comes from outside the internal run mode, if it comes from outside the parent external mode run them
            if (launchData == null)
                return false;
            
            // Save parameter string when parsing web parameters
            Utility.saveToFile(StorageInfo.GetTempDirectory(true) + "WebParams.txt", launchData.toString().getBytes(), launchData.toString().getBytes().length);
            
            // Reaching here means launchData is non-null, since a null one returned false above
            // with the status left at -1. The raw URI has already been written to WebParams.txt in
            // the temp directory, and the map is reused if it survived an earlier parse.
            if (m_mapWebParams == null) {
                m_mapWebParams = new HashMap<String, String>();
            } else {
                m_mapWebParams.clear();
            }
            
            // On failure the fields keep whatever they held before, because none of the copies
            // below have run yet.
            if (splitParamsToKeyValue(launchData, m_mapWebParams, "WebParamsParse.txt") == false) {
                m_strParamsError = " (Parameter split error)";
                m_nParamsValue = -2;
                return false;
            }
            
            // Keys are case-sensitive exactly as written, e.g. "Webid" and "Right_State"; a
            // missing key or an empty value gives null, which the default block after this branch
            // replaces where a default exists.
            userName = m_mapWebParams.get("UserName");
            position = m_mapWebParams.get("Position");
            webID = m_mapWebParams.get("Webid");
            endTime = m_mapWebParams.get("EndTime");
            alertEndMinutes = m_mapWebParams.get("AlertEndMinutes");
            userLevel = m_mapWebParams.get("Userlevel");
            roomID = m_mapWebParams.get("Roomid");
            roomTitle = m_mapWebParams.get("Roomtitle");
            maxPerson = m_mapWebParams.get("MaxPerson");
            autoRight = m_mapWebParams.get("AutoRight");
            productVersion = m_mapWebParams.get("ProductVersion");
            videoCodecType = m_mapWebParams.get("VideoCodecType");
            audioCodecSubType = m_mapWebParams.get("AudioCodecSubType");
            voServerIP = m_mapWebParams.get("VOServerIP");
            voServerPort = m_mapWebParams.get("VOServerPort");
            companyIndex = m_mapWebParams.get("CompanyIndex");
            audioCount = m_mapWebParams.get("AudioCount");
            defaultVideoModeEx = m_mapWebParams.get("DefaultVideoModeEx");
            videoModeEx = m_mapWebParams.get("VideoModeEx");
            rightState = m_mapWebParams.get("Right_State");
            apkVersion = m_mapWebParams.get("APKVERSION");
            defaultSlideWidth = m_mapWebParams.get("DefaultSlideWidth");
            defaultSlideHeight = m_mapWebParams.get("DefaultSlideHeight");
            appSharePort = m_mapWebParams.get("AppSharePort");
            appShareVersion = m_mapWebParams.get("AppShareVersion");
            sIPDeviceListURL = m_mapWebParams.get("SIPDeviceListURL");
            reqNumberVerificationURL = m_mapWebParams.get("ReqNumberVerificationURL");
            useSIPCall = m_mapWebParams.get("UseSIPCall");
            useIPPBXCall = m_mapWebParams.get("UseIPPBXCall");
            transferHostAuthorityMethod = m_mapWebParams.get("TransferHostAuthorityMethod");
            defaultVideoQtyLevel = m_mapWebParams.get("DefaultVideoQtyLevel");
            defaultVideoFPS = m_mapWebParams.get("DefaultVideoFPS");
            languageURL = m_mapWebParams.get("MobileLanguageURL");
            runMethod = m_mapWebParams.get("RunMethod");
            requirePW = m_mapWebParams.get("RequirePW");
            langID = m_mapWebParams.get("LangID");
            usePantilt = m_mapWebParams.get("UsePantilt"); 
            showNameOnFullScreen = m_mapWebParams.get("ShowNameOnFullScreen");
            docServerPageWidth = m_mapWebParams.get("DocServerPageWidth");
            
            useVideoSharing = m_mapWebParams.get("UseVideoSharing");
            useWhiteboardSharing = m_mapWebParams.get("UseWhiteboardSharing");
            useMediaSharing = m_mapWebParams.get("UseMediaSharing");
            useWebSharing = m_mapWebParams.get("UseWebSharing");
            
            supportSmallVideo = m_mapWebParams.get("SupportSmallVideo");           // 작은화면 지원 설정 ( 앱 설정페이지에서 사용할건지 할지 여부 )
            useSmallVideo = m_mapWebParams.get("UseSmallVideo");                   // 작은화면 기본 설정 ( ISupportingSmallVideo상태에 따라서 적용여부 결정)
            useMessage = m_mapWebParams.get("UseMessage");
            useRecording = m_mapWebParams.get("UseRecording");
            channelName = m_mapWebParams.get("channel_name");
            channelIcon = m_mapWebParams.get("channel_icon");
            channelWeb = m_mapWebParams.get("channel_web");
            useFileSharing = m_mapWebParams.get("UseFileSharing");
            useDesktopShare = m_mapWebParams.get("UseDesktopShare");
            fileShareMaxSize = m_mapWebParams.get("FileShareMaxSize");
            
            // These two feed m_bUseAudioVBR and m_nSpeexMaxVBR further down.
            defaultSpeexUseVBR = m_mapWebParams.get("DefaultSpeexUseVBR");
            speexMaxVBR = m_mapWebParams.get("SpeexMaxVBR");
            
            serverInfoURL = m_mapWebParams.get("ServerInfoURL");
            inviteVisible = m_mapWebParams.get("InviteVisible");
            inviteUrl = m_mapWebParams.get("InviteUrl");
            
            defaultMicMute = m_mapWebParams.get("DefaultMicMute");
            defaultSpkMute = m_mapWebParams.get("DefaultSpkMute");
            
            showVolumeIndicator = m_mapWebParams.get("ShowVolumeIndicator");
            // Tracing it: "1200" gives 1200, "500" is raised to 793, and "5000" is kept here and
            // then capped to 4096 below. Taking the maximum before the cap keeps a given size
            // between its minimum and 4096.
            if (defaultSlideWidth != null) {
                WHITEBOARD_WIDTH = Math.max(Utility.parseInt(defaultSlideWidth), 793.0);
            }
            if (defaultSlideHeight != null) {
                WHITEBOARD_HEIGHT = Math.max(Utility.parseInt(defaultSlideHeight), 606.0);
            }
            
            if(docServerPageWidth != null){
                DOCSERVERPAGE_WIDTH = Math.max(Utility.parseInt(docServerPageWidth), 750.0);
            }
            
            if(WHITEBOARD_WIDTH > 4096){
                WHITEBOARD_WIDTH = 4096;
            }
            
            if(WHITEBOARD_HEIGHT > 4096){
                WHITEBOARD_HEIGHT = 4096;
            }
            
            if(DOCSERVERPAGE_WIDTH > 4096){
                DOCSERVERPAGE_WIDTH = 4096;
            }

            // Release the parameter map once the values have been copied out.
            if (m_mapWebParams != null) {
                // The values now live in the string fields, and nothing below reads the map again.
                m_mapWebParams.clear();
                m_mapWebParams = null;
            }
        }
        else {
            // Internal run mode: the connection parameters are generated here without going through the website.
            position = "";
            // Later assignments in this branch overwrite earlier ones, so only the last value of
            // each field counts. webID ends as "mobile_" plus the model, productVersion as
            // "6.8.4", voServerPort as "800", appSharePort as "850" and roomID as
            // "2020030210235500".
            webID = android.os.Build.MODEL;
            endTime = "20991231120000";
            userLevel = "1";        // Customizable
            maxPerson = "50";
            autoRight = "1";
            videoCodecType = "1";
            audioCodecSubType = "3";
            voServerIP = "203.0.113.18";
            companyIndex = "4NB";
            audioCount = "255";
            roomTitle = "VideoOffice 모바일 테스트 (1234567890)";
            rightState = "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTF";
            videoModeEx = "MHD, MHDP1, M2, M4, M5, M6, M8, M10, M13, M16, M25, M36, M46, M49, M52, M64, MA, MB, MC,S9,S2";
            defaultVideoModeEx = "M16";
            companyIndex = "4NB";
            roomID = "2016112309144200";
            
            // Set directly because this branch reads no slide size keys, and an earlier external
            // parse may have changed the static sizes.
            WHITEBOARD_WIDTH = 793;
            WHITEBOARD_HEIGHT = 606;
            
            // Version Test Settings
            voServerIP = "203.0.113.51";
            productVersion = "6.8.1";
            voServerPort = "6810";
            appSharePort = "6811";

            rightState = "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTFFF";
            
            // 6.8.2 버전 설정
            voServerIP = "203.0.113.51";
            productVersion = "6.8.2";
            voServerPort = "6820";
            appSharePort = "6821";
            roomID = "2017051613225900";
            
            // 6.8.3 버전 설정
            companyIndex = "4NB";
            voServerIP = "203.0.113.51";
            productVersion = "6.8.3";
            voServerPort = "6830";
            appSharePort = "6831";
            roomID = "2017092809170800";
            
            // DrawRoom Version Setup 6.8.4
            voServerIP = "203.0.113.51";
            productVersion = "6.8.4";
            voServerPort = "6840";
            appSharePort = "6841";
            roomID = "2017092809170800";
            
            webID = "test02";
            voServerIP = "203.0.113.57";
            productVersion = "6.8.4";
            voServerPort = "800";
            appSharePort = "850";
            roomID = "2020030210235500";
            
            // 초대버튼 설정
            companyIndex = "SECO";
            inviteVisible = "true";
            inviteUrl = "http://203.0.113.31:2930/menu/conference/participant_invite.php";
            
            supportSmallVideo = "true";
            
            // The method of conversion of hosts to host privileges in classes and multiparty meetings 0: host-to-host (hand-drop Hosts), Hosted-to-Host 1 (Hosting Failure / Privilege Loss)
            transferHostAuthorityMethod = "1";
            
            // Initial video image setting value Level settings: 0 ~ 3 FPS setting value specified
            defaultVideoQtyLevel = "1";
            defaultVideoFPS = "15";

            // m_bUseLobbyMode still holds its value from before this parse here; with an empty
            // roomTitle, the lobby test after the branch turns lobby mode on again.
            if (m_bUseLobbyMode && !m_bUseChannelLoginMode) {
                runMethod = "voffice";              // 로비 접속사용시 자동 로그인 설정값
                roomTitle = "";                     // 과 로비접속 사용시는 방번호가 없이 접속해야함.
            }
            
            // Voice IPPBX Call Test Setup
            useSIPCall = "true";
            useIPPBXCall = "true";

            // Multimedia sharing setup
            useVideoSharing = "true";
            useSmallVideo = "true";
            useWhiteboardSharing = "true";
            useWebSharing = "true";
            useMediaSharing = "true";
            useFileSharing = "true";
            
            // Audio VBR Settings
            defaultSpeexUseVBR = "true";
            speexMaxVBR = "28000";
            
            // Set Message Use
            useMessage = "true";
            
            // 녹화설정
            useRecording = "true";
            
            // Basic Settings
            usePantilt = "true";
            
            showNameOnFullScreen = "false"; 
            
            // Appending the device model keeps the account name distinct per device model.
            webID = "mobile_"+android.os.Build.MODEL;    // 유저이름이 겹치지 않게끔 변경
            userName = "모바일_"+android.os.Build.MODEL;
        }
        
        // The default "6.8.0" becomes 680 and therefore level 5.
        if ( productVersion == null )
            productVersion = "6.8.0";         // By default, this is set.
        
        // Set the current version
        int nCurVerValue = Utility.parseInt( productVersion.replace(".", "") );
        // Tracing it: "6.8.1" loses its dots to 681 and reaches level 5, "6.7.6" gives 676 and
        // level 3, "6.6.5" gives 665 and level 1, and "6.5.0" gives 650 and level 0. The
        // thresholds descend, so the first one met wins.
        if ( nCurVerValue >= 680 ){
            Global.g_nProductVersion = 5;
        }
        else if ( nCurVerValue >= 678 ){
            Global.g_nProductVersion = 4;
        }
        else if ( nCurVerValue >= 676 ){
            Global.g_nProductVersion = 3;
        }
        else if ( nCurVerValue >= 670 ) {
            Global.g_nProductVersion = 2;
        }
        else {
            if ( nCurVerValue >= 660 )
                Global.g_nProductVersion = 1;
            else
                Global.g_nProductVersion = 0;
        }
        
        // These defaults keep non-null every string that later code calls methods on: position and
        // userName at the name suffix, runMethod and roomTitle at the lobby test, and videoModeEx
        // at the split.
        if (userName == null)
            userName = "";
        if (position == null)
            position = "";
        if (webID == null)
            webID = "";
        if (endTime == null)
            endTime = "";
        if (alertEndMinutes == null)
            alertEndMinutes = "";
        // Tracing it: "5" or "" becomes "1", while "98" is kept and turns on observer mode further
        // down.
        if (userLevel == null || (userLevel != null && userLevel.equals("0") == false && userLevel.equals("1") == false && userLevel.equals("98") == false && userLevel.equals("99") == false) )
            userLevel = "1";
        if (userType == null)
            userType = "2";
        if (roomTitle == null)
            roomTitle = "";
        if (maxPerson == null)
            maxPerson = "50";
        if (autoRight == null)
            autoRight = "1";
        if (videoCodecType == null)
            videoCodecType = "1";
        if (audioCodecSubType == null)
            audioCodecSubType = "3";
        if (companyIndex == null)
            companyIndex = "0";
        if (audioCount == null)
            audioCount = "";
        if (defaultVideoModeEx == null)
            defaultVideoModeEx = "M16";
        // The default for level 5 and above has two extra trailing "F" entries compared with the
        // older one.
        if (rightState == null)
            rightState = (Global.g_nProductVersion >= 5) ? "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTFFF" : "TFTFTFTFTFTFTFTFTFTFTFTTTTTTTFTF";
        // Written without spaces, though the split below strips whitespace anyway.
        if (videoModeEx == null)
            videoModeEx = "MHD,MHDP1,M2,M4,M5,M6,M8,M10,M13,M16,MA,MB,MC";
        if (transferHostAuthorityMethod == null)
            transferHostAuthorityMethod = "0";
        if (defaultVideoQtyLevel == null)
            defaultVideoQtyLevel = "1";
        if (defaultVideoFPS == null)
            defaultVideoFPS = "15";
        if (runMethod == null)
            runMethod = "";
        if (requirePW == null)
            requirePW = "-1";
        
        // Indicates the language used by Android
        if ( langID != null ){
            // Each ID sets only the fields it names, so m_strCountry changes only for ID 5, which
            // gives "zh" with "TW".
            if( langID.equals("1") ){
                m_strLanguage = "ko";
            }
            else if( langID.equals("2") ){
                m_strLanguage = "en";
            }
            else if( langID.equals("3") ){
                m_strLanguage = "ja";
            }
            else if( langID.equals("4") ){
                m_strLanguage = "zh";
            }
            else if( langID.equals("5") ){
                m_strLanguage = "zh";
                m_strCountry = "TW";
            }
            else if( langID.equals("7") ){
                m_strLanguage = "th";
            }
            else if( langID.equals("9") ){
                m_strLanguage = "vi";
            }
            else if( langID.equals("10") ){
                m_strLanguage = "my";
            }
        }

        // 시작시 volume indicator 표시
        if( showVolumeIndicator != null )
        {
            // This and the conversions that follow touch a flag only when its string is present; a
            // missing key leaves the flag at its value from initParams or an earlier parse. Any
            // text other than "true" in any case, such as "yes" or "1", counts as false.
            if( showVolumeIndicator.equalsIgnoreCase("true") ){
                m_bShowVolumeIndicator =true;
            }
            else{
                m_bShowVolumeIndicator =false;
            }
        }
        
        // 초대버튼 사용여부
        if(inviteVisible != null)
        {
            if(inviteVisible.equalsIgnoreCase("true")){
                m_bInviteVisible = true;
            }else{
                m_bInviteVisible = false;
            }
            
            // Visibility is withdrawn when no invite address was supplied, even if InviteVisible
            // was "true".
            if(inviteUrl == null){
                m_bInviteVisible = false;
            }
        }
        
        // 입장시 Mic 음소거 여부
        if(defaultMicMute != null)
        {
            if(defaultMicMute.equalsIgnoreCase("true")){
                Global.g_bAudioInputMute = true;
            }else{
                Global.g_bAudioInputMute = false;
            }
        }
        
        // 입장시 Speaker 음소거 여부
        if(defaultSpkMute != null)
        {
            if(defaultSpkMute.equalsIgnoreCase("true")){
                Global.g_bAudioOutputMute = true;
            }else{
                Global.g_bAudioOutputMute = false;
            }
        }        

        // Converts the SIP call settings value to a boolean
        if ( useSIPCall != null )
        {
            if( useSIPCall.equalsIgnoreCase("true") ){
                m_bUseSIPCall = true;
            }
            else{
                m_bUseSIPCall = false;
            }
            
            // If you did not receive the SIP address acquisition URL, you can not generate a SIPCall.
            if ( sIPDeviceListURL == null ) {
                // Applied only inside the UseSIPCall block; when UseSIPCall is absent, the flag
                // keeps its previous value whatever the URL.
                m_bUseSIPCall = false;
            }
        }

        // 국가명 미입력일경우 기본값으로 대체
        if( nationList == null )
            nationList = "USA(1),Canada(1),England(44),Germany(49),Singapore(65),Thailand(66),Japan(81),*Korea(82),Hongkong(852),China(86),Turkey(90),";
        
        // Converts the IPPBX call setting value to a boolean
        if ( useIPPBXCall != null )
        {
            if( useIPPBXCall.equalsIgnoreCase("true") ){
                m_bUseIPPBXCall = true;
            }
            else{
                m_bUseIPPBXCall = false;
            }
        }
        
        // Converts the Video Sharing setting value to a boolean
        if ( useVideoSharing != null )
        {
            if( useVideoSharing.equalsIgnoreCase("true") ){
                m_bUseVideoSharing = true;
            }
            else{
                m_bUseVideoSharing = false;
            }
        }
           
        // Converts the Supprot SmallVideo setting value to a boolean
        if ( supportSmallVideo != null )
        {
            if( supportSmallVideo.equalsIgnoreCase("true") ){
                m_bSupportSmallVideo = true;
            }
            else{
                m_bSupportSmallVideo = false;
            }
        }
        
        // Converts the Suage SmallVideo setting value to a boolean
        if ( useSmallVideo != null )
        {
            if( useSmallVideo.equalsIgnoreCase("true") ){
                m_bUseSmallVideo = true;
            }
            else{
                m_bUseSmallVideo = false;
            }
        }
        
        // Converts the Whiteboard Sharing setting value to a boolean
        if ( useWhiteboardSharing != null )
        {
            if( useWhiteboardSharing.equalsIgnoreCase("true") ){
                m_bUseWhiteboardSharing = true;
            }
            else{
                m_bUseWhiteboardSharing = false;
            }
        }
        
        // Converts the Web Sharing setting value to a boolean
        if ( useWebSharing != null )
        {
            if( useWebSharing.equalsIgnoreCase("true") ){
                m_bUseWebSharing = true;
            }
            else{
                m_bUseWebSharing = false;
            }
        }
        
        // Converts Media Sharing settings to boolean
        if ( useMediaSharing != null ) {
            if( useMediaSharing.equalsIgnoreCase("true") ){
                m_bUseMediaSharing = true;
            }
            else{
                m_bUseMediaSharing = false;
            }
        }
        
        // Convert the screen sharing setting value to a boolean
        if ( useDesktopShare != null ) {
            if ( useDesktopShare.equalsIgnoreCase("true") ) {
                m_bUseDesktopShare = true;
            }
            else {
                m_bUseDesktopShare = false;
            }
        }
        
        // Converts the recording function setting value to a boolean otherwise convert it to a boolean value, the App stops recording
        if ( useRecording != null ) {
            if ( useRecording.equalsIgnoreCase("true") ) {
                m_bUseRecording = true;
            }
            else {
                m_bUseRecording = false;
            }
        }

        // Converts file sharing settings to boolean
        if ( useFileSharing != null ) {
            if( useFileSharing.equalsIgnoreCase("true") ) {
                m_bUseFileSharing = true;
            }
            else {
                m_bUseFileSharing = false;
            }
        }        
        
        // Converts the maximum size value of a file that can be shared to a real value
        if ( fileShareMaxSize != null ) {
            // Tracing it: "20" gives 1024 * 1024 * 20 = 20971520 bytes.
            StartupParam.MAXSHAREFILE_SIZE = 1024 * 1024 * Utility.parseInt(fileShareMaxSize); 
        }
        
        // 메세지 사용유무 설정 파싱
        if ( useMessage != null ) {
            if ( useMessage.equalsIgnoreCase("true") ) {
                m_bUseMessage = true;
            }
            else {
                m_bUseMessage = false;
            }
        }
        
        // Use Pantilt option value parsing
        if ( usePantilt != null ){
            if ( usePantilt.equalsIgnoreCase("true") ){
                m_bUsePantilt = true;
            }
            else{
                m_bUsePantilt = false;
            }
        }
        
        // 6.8.0 미만 버전에서는 Pantilt 기능 사용하지 않음 
        if( Global.g_nProductVersion < 5){
            // A level below 5 means a version value below 680, e.g. "6.7.8"; this overrides a
            // "true" UsePantilt.
            m_bUsePantilt = false;
        }
        
        // Use Show Name on Full Screen Mode option value parsing
        if ( showNameOnFullScreen != null ){
            if ( showNameOnFullScreen.equalsIgnoreCase("true") ){
                m_bShowNameOnFullScreen = true;
            }
            else{
                m_bShowNameOnFullScreen = false;
            }
        }

        // Settings for using Audio VBR
        if( defaultSpeexUseVBR != null ){
            if( defaultSpeexUseVBR.equalsIgnoreCase("true") ){
                m_bUseAudioVBR = true;
            }
            else{
                m_bUseAudioVBR = false;
            }
        }

        // Set Audio's VBR Max Bitrate Values
        if( speexMaxVBR != null ){
            // Replaces the default of 28000 with the parsed value.
            m_nSpeexMaxVBR = Utility.parseInt(speexMaxVBR);
        }
        
        // 오디오 코덱에 따라 달라지는 사용변수들 설정
        if( audioCodecSubType != null )
        {
            // The subtype is narrowed to short before the switch, and codes not listed below,
            // including 3, fall to the 16 kHz default.
            Global.g_nAudioCodec = (short) Utility.parseInt(audioCodecSubType);
            // In every case each buffer size is the sample rate divided by 25, e.g. 48000 / 25 =
            // 1920 and 8000 / 25 = 320; CELT and A-law share the 8 kHz settings.
            switch( Global.g_nAudioCodec )
            {
                case 4:  // PCMWaveULaw
                    Global.g_nEncSAMPLERATE = 32000;
                    Global.g_nDecSAMPLERATE = 32000;
                    Global.g_nMixerBUFSIZE = 1280;
                    Global.g_nDecBUFSIZE = 1280;
                    Global.g_nEncInBUFSIZE = 1280;
                    Global.g_nEncMaxBUFSIZE = 1280;
                    break;
                case 7:  // AAC-LD
                    Global.g_nEncSAMPLERATE = 24000;
                    Global.g_nDecSAMPLERATE = 24000;
                    Global.g_nMixerBUFSIZE = 960;
                    Global.g_nDecBUFSIZE = 960;
                    Global.g_nEncInBUFSIZE = 960;
                    Global.g_nEncMaxBUFSIZE = 960;
                    break;
                case 8:  // Opus
                    Global.g_nEncSAMPLERATE = 48000;
                    Global.g_nDecSAMPLERATE = 48000;
                    Global.g_nMixerBUFSIZE = 1920;
                    Global.g_nDecBUFSIZE = 1920;
                    Global.g_nEncInBUFSIZE = 1920;
                    Global.g_nEncMaxBUFSIZE = 1920;
                    break;
                case 2:  // CELT
                case 5:  // PCMWaveALaw
                    Global.g_nEncSAMPLERATE = 8000;
                    Global.g_nDecSAMPLERATE = 8000;
                    Global.g_nMixerBUFSIZE = 320;
                    Global.g_nDecBUFSIZE = 320;
                    Global.g_nEncInBUFSIZE = 320;
                    Global.g_nEncMaxBUFSIZE = 320;
                    break;
                // Code 3 and any unlisted value, e.g. 0 or 9, end up here.
                default:
                    Global.g_nEncSAMPLERATE = 16000;
                    Global.g_nDecSAMPLERATE = 16000;
                    Global.g_nMixerBUFSIZE = 640;
                    Global.g_nDecBUFSIZE = 640;
                    Global.g_nEncInBUFSIZE = 640;
                    Global.g_nEncMaxBUFSIZE = 640;
                    break;
            }
        }
                
        // Lobby mode unless a room title is given and the run method is not "voffice".
        if ( !runMethod.equalsIgnoreCase("voffice") && roomTitle.isEmpty()==false) {
            // Tracing it: runMethod "" with roomTitle "Weekly" gives false, while runMethod
            // "voffice" or an empty roomTitle gives true. Neither string can be null here because
            // of the defaults above.
            m_bUseLobbyMode = false;
        }
        else {
            m_bUseLobbyMode = true;
        }
        
        if ( roomID == null )
            roomID = "";
        
        // The internal branch always sets both values, so this failure and the next come only from
        // launch URIs lacking the keys. They return before any address is built, leaving mwAddress
        // and dsAddress as they were.
        if ( voServerIP == null ) {
            m_strParamsError = " (VOServerIP not defined)";
            m_nParamsValue = -4;
            return false;
        }
        
        if ( voServerPort == null ) {
            m_strParamsError = " (VOServerPort not defined)";
            m_nParamsValue = -5;
            return false;
        }
        
        // Sets the parameters given the permissible video mode values.
        if (bVideoModeEx != null) {
        	// Removes whitespace characters.
            videoModeEx = videoModeEx.replaceAll("\\s", "");
            // Separates with ",".
            String[] videoModesArray = videoModeEx.split(",");
            // Initializes the permissible mode items.
            for (int i = 0; (i < bVideoModeEx.length); i++)
                bVideoModeEx[i] = false;
            // Preparing acceptable video modes
            for (int i = 0; (i < videoModesArray.length); i++) {
                // Tracing it: "MHD, M2, M25" becomes "MHD,M2,M25" after whitespace removal; MHD
                // sets index 0, M2 sets index 5, and M25 matches nothing. Tokens outside the
                // sixteen listed, such as M36 or S9, are ignored, and matching ignores case.
                if (videoModesArray[i].equalsIgnoreCase("MHD"))
                    bVideoModeEx[0] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M1"))
                    bVideoModeEx[1] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M1S"))
                    bVideoModeEx[2] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M1P1"))
                    bVideoModeEx[3] = true;
                else if (videoModesArray[i].equalsIgnoreCase("MHDP1"))
                    bVideoModeEx[4] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M2"))
                    bVideoModeEx[5] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M4"))
                    bVideoModeEx[6] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M5"))
                    bVideoModeEx[7] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M6"))
                    bVideoModeEx[8] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M8"))
                    bVideoModeEx[9] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M10"))
                    bVideoModeEx[10] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M13"))
                    bVideoModeEx[11] = true;
                else if (videoModesArray[i].equalsIgnoreCase("M16"))
                    bVideoModeEx[12] = true;
                else if (videoModesArray[i].equalsIgnoreCase("MA"))
                    bVideoModeEx[13] = true;
                else if (videoModesArray[i].equalsIgnoreCase("MB"))
                    bVideoModeEx[14] = true;
                else if (videoModesArray[i].equalsIgnoreCase("MC"))
                    bVideoModeEx[15] = true;
            }
        }

        // Change the name of the user to avoid duplicate login register.
        if (position.equals("posw"))
            position = "";
        // Tracing it: userName "guest" with position "Manager" becomes "guest(Manager)", while
        // "posw" was emptied above and adds nothing.
        if (position.length() > 0)
            userName = userName + "(" + position + ")";

        // For old product versions, use the default white board size.
        if (Global.g_nProductVersion <= 1) {
            // Level 1 and below means version values under 670; this overrides any sizes taken
            // from the URI above.
            WHITEBOARD_WIDTH = 793;
            WHITEBOARD_HEIGHT = 606;
        }

        // Set the default FPS settings value.
        Global.g_nFPS = Utility.parseInt(defaultVideoFPS);

        // Set the default video image setup value.
        // Quality levels: 0: 15, 1: 28, 2: 33, 3: 40, others: 33
        int nQtyLevel = Utility.parseInt(defaultVideoQtyLevel);
        
        // Tracing it: "2" gives 33, "3" gives 40, and an out-of-range level such as "7" also gives
        // 33.
        if ( nQtyLevel == 0 ) 
            nQtyLevel = 15;
        else if ( nQtyLevel == 1 ) 
            nQtyLevel = 28;
        else if ( nQtyLevel == 2 ) 
            nQtyLevel = 33;
        else if ( nQtyLevel == 3 ) 
            nQtyLevel = 40;
        else
            nQtyLevel = 33;
        // Stores the mapped value, not the level itself.
        VideoParameter.g_nVideoQuality = nQtyLevel;

        // Screen recording is available from API 21.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // The comparison is against LOLLIPOP, API 21.
            m_bUseScreenRecord = true;
        }

        // If you receive a 98 or 99 account, turn on the observer mode.
        if ( userLevel.equals("98") || userLevel.equals("99") )
            m_bObserverMode = true;
        
        // In observer mode, you do not need the my screen sharing button
        if ( m_bObserverMode ) 
            m_bUseMyDesktopSharing = false;
        
        // Create the VideoOffice Main Server address
        if (voServerIP != null && voServerPort != null) {
            // InetSocketAddress rejects a port outside 0 to 65535 with IllegalArgumentException,
            // e.g. "70000", which lands in the catch. The null check always passes here, since
            // both values were checked above.
            try {
                mwAddress = new InetSocketAddress(voServerIP, Utility.parseInt(voServerPort));
                m_nParamsValue = 1;
            } catch (Exception e) {
                VOALogger.error("StartupParam", "StartupParam", "InetSocketAdress Exception");
                m_strParamsError = " (Socket address exception)";
                m_nParamsValue = -6;
            }
        }

        // Create a Desktop Sharing Server address
        if (voServerIP != null && appSharePort != null) {
            try {
                // A failure here sets -7 even after the main address succeeded, and a success sets
                // 1.
                dsAddress = new InetSocketAddress(voServerIP, Utility.parseInt(appSharePort));
                m_nParamsValue = 1;
            } catch (Exception e) {
                VOALogger.error("StartupParam", "StartupParam", "InetSocketAdress Exception");
                m_strParamsError = " (DSSocket address exception)";
                m_nParamsValue = -7;
            }
        }

        // ProtocolVersion 2 cases, since headers have increased, the header size changes for desktop sharing.
        if (appShareVersion != null && appShareVersion.equals("2")) 
            DSPacket.HEADER_SIZE = 28;
        
        // Returns true even when the status is -6 or -7, so callers must read isValidParams to
        // judge the result. DSPacket.HEADER_SIZE was set to 28 just above only for app share
        // version "2", and it is never set back.
        return true;

    }

    /**
     * Modules that must be started after the API request via the call parameter are processed in this function.
     */
    public void Start() {
        
        // When IPPBX calls are enabled and not in debug mode, request the nation list from reqNumberVerificationURL with "ReqType=nationlist".
        if ( m_bUseIPPBXCall && reqNumberVerificationURL != null && !m_bDebugMode) {
            (new HttpRequestTask(reqNumberVerificationURL + "?ReqType=nationlist")).execute();
        }
    }
    
    /**
     * Broadcasts the launcher install-shortcut action with a shortcut that opens strURL through
     * ACTION_VIEW and uses the app's launcher icon. The "duplicate" extra set to false asks the
     * launcher not to add a second copy, and whether a shortcut appears depends on the launcher
     * that receives the broadcast.
     */
    public void createShortcut(Context context, String strURL){
        Intent shortcutIntent;
        // Uri.parse does not validate, so any string is accepted here.
        shortcutIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "test.example");
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
        intent.putExtra("duplicate", false);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        
        context.sendBroadcast(intent);
    }

    /**
     * If there is a problem with the startup parameters, a text to hold for a while is set up to be output to UI.
     *
     * @return error text of the startup parameters
     */
    public String getParamsError() {
        // Empty until a failure is recorded; Parse never clears it, so text from an earlier failed
        // parse remains after a later success.
        return m_strParamsError;
    }
    
    /**
     * Returns whether all the startup parameters are valid. If it is equal to or greater than 0, it indicates that there is no problem in receiving the parameters.
     *
     * @return parameter state value
     */
    public int isValidParams() {
        // Any value of 0 or more means success; Parse only ever stores 1, -1, -2, -4, -5, -6 or
        // -7.
        return m_nParamsValue;
    }

    /**
     * Receives the value of the launchData parameter passed from outside and returns it to the key of pUserInfo and the corresponding value of key.
     *
     * @param pUri
     * @param pUserInfo
     * @param strSaveFilename
     * @return bSuccess
     */
    public boolean splitParamsToKeyValue(Uri pUri, HashMap<String, String> pUserInfo, String strSaveFilename) {
        // A null URI fails before the scheme is recorded or the map is touched.
        if (pUri == null) {
            return false;
        }
        
        // Any exception below, such as a null host or a host with no "=", is caught and turned
        // into a false return.
        try {
            // Define a value for each iteration to output the parsing results.
            StringBuffer sb = new StringBuffer();
            // Set the returned scheme value.
            m_strScheme = pUri.getScheme();
            String strHost = pUri.getHost();
            // To avoid errors of URI when there are not encrypted characters of ASCII such as space,
            // UTF-8 code value is used.
            if (strHost.equalsIgnoreCase("launch")) {
                strHost = pUri.toString();
                // The replacements are literal and uppercase only, so a lowercase "%2f" or "%3d"
                // stays encoded.
                strHost = strHost.replace("%2F", "/").replace("%3D", "=").replace("launch?", "");
                pUri = Uri.parse(strHost);
                strHost = pUri.getHost();
            } else {
                // Other hosts already carry the first pair, so only the decoding of "%2F" and
                // "%3D" is applied.
                strHost = strHost.replace("%2F", "/").replace("%3D", "=");
            }
            // Returns an index where there is an answer in the strHost string.
            // A parameter that cannot be easily parsed includes "=" in the url of the value (url, etc.).
            // This is how you need to change.
            // However, if a parameter is delivered as "key1 = value1 & key2 = value2", this function must be rewritten.
            int nCut = strHost.indexOf("=");
            // indexOf returns -1 when there is no "=", and substring(0, -1) then throws, which the
            // catch turns into false. Only the first "=" splits, so a value keeps any later "=",
            // such as base64 padding.
            String strKey = strHost.substring(0, nCut);
            String strVal = strHost.substring(nCut + 1);
            
            // Non-empty values are base64-decoded and then unescaped; an empty value, as in
            // "Key=", is stored as null, so Parse treats it like a missing key.
            if (strVal.length() > 0)
                strVal = Utility.unescape(Utility.base64Decoding(strVal));
            else
                strVal = null;
            // Clears previously stored parameters.
            pUserInfo.clear();
            // The log text starts with the full URI and a blank line, followed by one "key =
            // value" line per pair.
            sb.append(pUri.toString() + "\r\n\r\n");
            if (strVal == null)
                sb.append(strKey + " = null" + "\r\n");
            else
                sb.append(strKey + " = " + strVal + "\r\n");
            // The host pair is stored first, and a path segment with the same key overwrites it
            // because put replaces the value.
            pUserInfo.put(strKey, strVal);

            // Path segments follow the host pair; a segment without "=", such as a trailing
            // "extra", is skipped rather than failing the split.
            List<String> segList = pUri.getPathSegments();
            for (int i = 0; i < segList.size(); i++) {
                String strPathSegment = segList.get(i);
                int nPathCut = strPathSegment.indexOf("=");
                if (nPathCut < 0)
                    continue;
                strKey = strPathSegment.substring(0, nPathCut);
                strVal = strPathSegment.substring(nPathCut + 1);
                if (strVal.length() > 0)
                    strVal = Utility.unescape(Utility.base64Decoding(strVal));
                else
                    strVal = null;
                if (strVal == null)
                    sb.append(strKey + " = null" + "\r\n");
                else
                    sb.append(strKey + " = " + strVal + "\r\n");
                pUserInfo.put(strKey, strVal);
            }
            
            // Writes the results of parsing to a file.
            if (strSaveFilename != null) {
                // The log is written only when a file name is given; Parse passes
                // "WebParamsParse.txt".
                Utility.saveToFile(StorageInfo.GetTempDirectory(true) + strSaveFilename, sb.toString().getBytes(), sb.toString().getBytes().length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        // True means every pair was decoded, though the map may still lack keys that Parse
        // expects.
        return true;
    }
    
    /*
     * Requests the nation list from the server and stores it in nationList.
     */
    class HttpRequestTask extends AsyncTask<Void, Integer, Integer> {
        
        /**
         * Full request address, including the query string built by Start.
         */
        String m_strRequestUrl = null;
        
        public HttpRequestTask(String strRequest) {
            super();
            m_strRequestUrl = strRequest;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Integer doInBackground(Void... params) {
            // This gives you all the returns that you asked for.
            String strResult = Utility.getHttpConnect(m_strRequestUrl);
            // The value is NationList = "nation name (nation code), ...".
            if ( strResult != null && strResult.contains("NationList") )
            {
                // contains only shows that "NationList" appears somewhere, so the text before the
                // first "=" is compared again below. A response such as
                // NationList="USA(1),Japan(81)," yields USA(1),Japan(81), once the quotes are
                // removed.
                int nCut = strResult.indexOf("=");
                String strKey = strResult.substring(0, nCut);
                String strVal = strResult.substring(nCut + 1);
                if( strKey.equalsIgnoreCase("NationList") )
                {
                    // Writes the outer instance's field, replacing the fixed list that Parse set
                    // when the field was null.
                    nationList = strVal.replace("\"", "");
                }
            }
            // The return value is not used, since onPostExecute is empty.
            return 0;
        }
        
        @Override
        protected void onPostExecute(final Integer nResult) {
        }
    }

}
