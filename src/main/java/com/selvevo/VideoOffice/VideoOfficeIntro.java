/*
 * Shows the intro screen briefly and then hands off to the permission check screen. onCreate
 * stores the activity in a static field, makes the window full screen, initializes the shared
 * Global state and logging, checks whether the device uses on-screen navigation keys so it can
 * hide them, and shows the package version with a fixed build stamp. It ends by posting a delayed
 * message to m_hLaunch. That handler starts PermissionCheckActivity, passes along the launch URI,
 * and finishes this activity. The static instance is set first in onCreate, so it is always
 * non-null by the time the handler runs.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.LabelView;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.videooffice.standard.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipFile;

//=============================================================================================
/** 
 * 영상회의 시작 인트로화면 클래스
 */
//=============================================================================================
public class VideoOfficeIntro 
	extends Activity
{
	//=============================================================================================
	/** 개체 관련 선언 */
	//=============================================================================================
	private static		VideoOfficeIntro	g_ActivityInstance = null;			// 현재 Activity Handle
	//=============================================================================================
	//=============================================================================================
	/** Thread 관련 선언 */
	//=============================================================================================
	Thread				m_Thread = null;
	/**
	 * Filled only when the package version lookup succeeds; otherwise the layout's own text stays.
	 */
	TextView			m_VersionText = null;								// 버젼 정보 텍스트뷰
	//=============================================================================================
	//=============================================================================================
	/** View 관련 선언 */
	//=============================================================================================
	public ViewGroup	m_MainLayout = null;								// MainLayout View객체
	//=============================================================================================
	//=============================================================================================
	/** Handler 관련 선언 */
	//=============================================================================================
	public Handler   	m_hLaunch = new Handler(
							new Handler.Callback( )
							{
								@Override
								public boolean handleMessage( Message msg )
								{
									// The data URI from the intent that launched this screen is
									// copied to the next screen, so a launch link still reaches
									// the permission check flow.
									Uri uriData = getIntent( ).getData( );
									Intent intent = null;
									// getInstance() works as the Context here because onCreate set
									// it before posting the delayed message.
									intent = new Intent(VideoOfficeIntro.getInstance(), com.selvevo.VideoOffice.PermissionCheckActivity.class );
									if( uriData != null ) {
										intent.setData( uriData );
									}
									startActivity( intent );						// 권한 확인 화면을 시작합니다.
									// Passing zero animations makes the switch to the permission
									// screen instant.
									overridePendingTransition( 0, 0 );
									finish( );										// 인트로 화면 종료
									return( true );
								}
							}
						);
	//=============================================================================================
	/** 
	 * 현재 VideoOfficeInto Activity의 Handle 정보를 얻는다.
	 */
	public static VideoOfficeIntro getInstance( )
	{
		return( g_ActivityInstance );
	}
	//	getInstance : End
	//=============================================================================================
	/**
	 * 인트로 화면 생성 처리.
	 */
	@SuppressLint("InlinedApi")
	@Override
    protected void 	onCreate( Bundle savedInstanceState )
	{
		// Assigned before anything else so getInstance() is valid for the launch handler and any
		// other caller during startup.
		g_ActivityInstance = this;
		super.onCreate(savedInstanceState);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN );
		// 타이틀바를 제거합니다.
	    requestWindowFeature( Window.FEATURE_NO_TITLE );
		// Android only accepts requestWindowFeature before content is set, so the no-title request
		// must come before this call.
		setContentView( R.layout.activity_intro2 );
		
		// System변수, 기타 값 초기화합니다.
		Global.Init( );
		// Started after Global.Init() so logging begins with the shared state already reset.
		VOALogger.startVOALogger( );	// Android로그 파일을 기록합니다.
	    
		// 소프트키 존재 유무 확인
		try {
			// Starts as false, so devices below Ice Cream Sandwich are treated as having hardware
			// keys.
			Global.g_bHaveSoftkey = false;
			if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				boolean hasSoftwareKeys = false;
			  	Resources resources = getResources();
			  	// Looks up the framework's own navigation-bar flag by name; a returned id of 0
			  	// means the resource does not exist, and the key probe below is used instead.
			  	int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
			  	if (id > 0) {
			  	    hasSoftwareKeys = resources.getBoolean(id);
			  	}
			  	else {
			  	    boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
			  	    boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

			  	    // Fallback rule: a device with neither a permanent menu key nor a hardware
			  	    // back key is assumed to draw its keys on screen.
			  	    hasSoftwareKeys = !hasMenuKey && !hasBackKey;
			  	}
			  	Global.g_bHaveSoftkey = hasSoftwareKeys;
			}
			
			if( Global.g_bHaveSoftkey ) {
				// Lays the content out behind the status and navigation bars and hides both;
				// LAYOUT_STABLE keeps the content insets from changing when the bars appear.
				int uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_FULLSCREEN ;
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					// Without IMMERSIVE, the first touch would bring the hidden navigation bar
					// back; with it, the bars stay hidden until the user swipes from an edge.
					uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE;
				}
				
				ViewGroup mainLayout = (ViewGroup)findViewById( R.id.layout_main );
				if( mainLayout != null ) {
					mainLayout.setSystemUiVisibility( uiOption );
				}
			}
		}
		catch( Exception e ) {
			// A failure here is only printed; startup continues with whatever g_bHaveSoftkey value
			// was reached.
			e.printStackTrace( );
		}
		// 버젼 정보를 가져옵니다.
		try {
			PackageInfo pInfo = getPackageManager( ).getPackageInfo( getPackageName( ), 0 );
			Global.g_strAPKVersion = pInfo.versionName;
		}
		catch (final PackageManager.NameNotFoundException e) {
			// A null version hides the version text below and makes the web login skip its version
			// comparison.
			Global.g_strAPKVersion = null;
		}
		// 버젼정보 텍스트뷰를 설정합니다.
		m_VersionText = (TextView)findViewById( R.id.txt_version );
		if( Global.g_strAPKVersion != null ) {
			// 빌드 시각은 고정값을 사용합니다.
			String strBuildInfo = DateUtils.getDate("yyyyMMddHHmm", 1583126225766L );
			// For example, a versionName of "2.1" gives "Version 2.1 ( build " followed by the
			// 12-digit stamp and " )".
			m_VersionText.setText( String.format( "Version %s ( build %s )", Global.g_strAPKVersion, strBuildInfo ) );
		}
		
		// In debug mode a DEBUG ribbon is pinned to the top-left of layout_main, and the hand-off
		// delay drops from 1500 ms to 1000 ms.
		if( StartupParam.m_bDebugMode ) {
			LabelView labelView = new LabelView( this );
			labelView.setText( "DEBUG" );
			labelView.setBackgroundColor(0xFFE91E63);
			labelView.setTargetView(findViewById( R.id.layout_main), 15, LabelView.Gravity.LEFT_TOP );
		}

		// 잠시 후 권한 확인 화면을 시작합니다.
		m_hLaunch.sendEmptyMessageDelayed( 0, StartupParam.m_bDebugMode ? 1000 : 1500);
	}
	//	onCreate : End
	//=============================================================================================************************************************************
	/**
	 * Activity종료시 호출됩니다.
	 */
	@Override
    protected void onDestroy( )
    {
        super.onDestroy( );
    }	
	//    onDestroy : END
	//*******************************************************************************************************
	static class DateUtils {
		/**
		 * Reads the modification time of the classes.dex entry inside the installed APK. Any
		 * failure, including a missing entry that makes getEntry return null, returns 0.
		 */
		public static long getBuildDate( Context context ) {
			try {
				ApplicationInfo ai = context.getPackageManager( ).getApplicationInfo( context.getPackageName( ), 0);
				ZipFile zf = new ZipFile(ai.sourceDir);
				long time = zf.getEntry("classes.dex").getTime();
				zf.close( );
				return time;
			} catch (Exception e) {
			}
			return 0;
		}
		
		/**
		 * Formats the current time with the given pattern in the default locale.
		 */
		public static String getDate(String format) {
			Calendar cal = Calendar.getInstance( );
			SimpleDateFormat sdf = new SimpleDateFormat( format, Locale.getDefault( ) );
			return sdf.format( cal.getTime( ) );
		}
		
        public static String getDate(String format, long milliSeconds) {
        	SimpleDateFormat sdf = new SimpleDateFormat( format, Locale.getDefault( ) );
        	// SimpleDateFormat.format accepts a Number as epoch milliseconds, so the long is boxed
        	// instead of being wrapped in a Date.
        	return sdf.format( Long.valueOf( milliSeconds ) );
        }
	}
}
//	class : End
//=============================================================================================
