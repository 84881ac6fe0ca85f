/*
 * Hosts the conference screen: it builds shared objects in Global, swaps the video, whiteboard,
 * web-share and media-player fragments inside frame_container, and tears everything down on exit.
 * Startup runs as a chain of handler messages. onCreate posts m_hPreStartClient, which validates
 * StartupParam, checks the network and creates the shared dialogs. That handler then opens a
 * channel or lobby dialog or posts m_hStartClient, which creates the capture objects and connects
 * VONetManager. Exit goes through PreFinish, PreFinishPrcs and PreClose, then Close and
 * PreDestroy, run either from onDestroy or from m_hDestroyApp three seconds after finish(). Most
 * state sits in static Global fields that other classes also read, so the order in which they are
 * created and nulled matters.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.UI.BadgeView;
import com.selvevo.VideoOffice.Common.UI.CircleProgressDialog;
import com.selvevo.VideoOffice.Common.UI.FilePickerParcelObject;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.DesktopShare.DSGlobal;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.DesktopShare.MyDesktopSharing;
import com.selvevo.VideoOffice.EasyLogin.EasyLoginRegister;
import com.selvevo.VideoOffice.Lobby.VideoOfficeLobby;
import com.selvevo.VideoOffice.MediaEngine.AudioDeviceManager;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.MediaEngine.MediaCapture;
import com.selvevo.VideoOffice.MediaEngine.ScreenRecorder;
import com.selvevo.VideoOffice.Network.AudioMixer;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.UI.BaseFragment;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.VideoOffice.UI.Dialog.AuthoritySettingDialog;
import com.selvevo.VideoOffice.UI.Dialog.ChatDialog;
import com.selvevo.VideoOffice.UI.Dialog.ConfInfoDialog;
import com.selvevo.VideoOffice.UI.Dialog.DebugDialog;
import com.selvevo.VideoOffice.UI.Dialog.FileShareDialog;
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
import com.selvevo.VideoOffice.UI.VideoConfFragment;
import com.selvevo.VideoOffice.UI.VideoConfFullScreen;
import com.selvevo.VideoOffice.UI.UserInfoSidebar;
import com.selvevo.VideoOffice.UI.VideoConfMain;
import com.selvevo.VideoOffice.UI.WebShareFragment;
import com.selvevo.VideoOffice.Whiteboard.FloatingVideoDialogDummy;
import com.selvevo.VideoOffice.Whiteboard.FloatingVideoDialogM1;
import com.selvevo.VideoOffice.Whiteboard.WhiteboardFragment;
import com.selvevo.videooffice.standard.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements OnSystemUiVisibilityChangeListener so it can hide the navigation bar again after the
 * user reveals it. It is registered only when the device draws a soft navigation bar and
 * g_bHideSoftkey is set.
 */
public class VideoOfficeMain extends VideoOfficeActivity implements android.view.View.OnSystemUiVisibilityChangeListener
{
	/**
	 * Releases the conference. PreClose runs first so camera, media and audio capture stop before
	 * the dialogs and decoders that consume them are closed. After the common part there are two
	 * paths. In lobby mode without g_bWantClose, the lobby is reopened, the fragments are removed,
	 * only the meeting is closed and Global is cleared. Otherwise the audio mixer, audio device
	 * manager and VOManager are closed and nulled. Close can run from both m_hDestroyApp and
	 * onDestroy, so each step checks for null before acting.
	 */
	private void Close()
	{
		if(StartupParam.m_bDebugMode)
			VOALogger.error("VideoOfficeMain", "Close", "Close() called");

		PreClose();

		if(Global.g_pVideoOfficeChannel != null) {
			if(Global.g_pVideoOfficeChannel.IsOpen()) {
				Global.g_pVideoOfficeChannel.CloseDialog();
				Global.g_pVideoOfficeChannel = null;
			}
		}

		if(Global.g_pVideoOfficeWebLogin != null) {
			if(Global.g_pVideoOfficeWebLogin.IsOpen()) {
				Global.g_pVideoOfficeWebLogin.CloseDialog();
				Global.g_pVideoOfficeWebLogin = null;
			}
		}

		// DSGlobal is reinitialised only when a desktop share sidebar existed and was stopped.
		if(Global.g_pDesktopShareSidebar != null) {
			Global.g_pDesktopShareSidebar.StopDesktopShare();
			Global.g_pDesktopShareSidebar = null;
			DSGlobal.Init();
		}

		if(Global.g_pUserInviteDialog != null) {
			Global.g_pUserInviteDialog.CloseDialog();
			Global.g_pUserInviteDialog = null;
		}

		if(Global.g_pSipCallDialog != null) {
			Global.g_pSipCallDialog.CloseDialog();
			Global.g_pSipCallDialog = null;
		}

		if(Global.g_pPhoneCallDialog != null) {
			Global.g_pPhoneCallDialog.CloseDialog();
			Global.g_pPhoneCallDialog = null;
		}

		if(Global.g_pSettingsDialog != null) {
			Global.g_pSettingsDialog.CloseDialog();
			Global.g_pSettingsDialog = null;
		}

		if(Global.g_pSettingsMenu != null) {
			Global.g_pSettingsMenu.CloseDialog();
			Global.g_pSettingsMenu = null;
		}

		if(Global.g_pConfInfoDialog != null) {
			Global.g_pConfInfoDialog.CloseDialog();
			Global.g_pConfInfoDialog = null;
		}

		if(Global.g_pUserInfoDialog != null) {
			Global.g_pUserInfoDialog.CloseDialog();
			Global.g_pUserInfoDialog = null;
		}

		if(Global.g_pFileShareDialog != null) {
			Global.g_pFileShareDialog.CloseDialog();
			Global.g_pFileShareDialog = null;
		}

		if(Global.g_pFloatingVideoDialog != null) {
			Global.g_pFloatingVideoDialog.CloseDialog();
			Global.g_pFloatingVideoDialog = null;
		}

		if(Global.g_pAuthoritySettingDialog != null) {
			Global.g_pAuthoritySettingDialog.CloseDialog();
			Global.g_pAuthoritySettingDialog = null;
		}

		if(Global.g_pVideoMain != null) {
			Global.g_pVideoMain.Close(true);
			Global.g_pVideoMain = null;
		}

		// Only slots 0 and 1 of the decoder array are closed, then the whole array reference is
		// dropped.
		if(Global.g_pHWVideDecoder != null) {
			for(int i = 0; i < 2; i++) {
				if(Global.g_pHWVideDecoder[i] != null) {
					Global.g_pHWVideDecoder[i].closeVideoDecoder();
					Global.g_pHWVideDecoder[i] = null;
				}
			}
			Global.g_pHWVideDecoder = null;
		}

		// The network status, debug and chat dialogs are closed here but their references are
		// kept. The lobby branch reuses the chat dialog after Clear(), while the other branch
		// nulls the network status and chat references.
		if(Global.g_pNetworkStatusDialog != null) {
			if(Global.g_pNetworkStatusDialog.IsOpen()) {
				Global.g_pNetworkStatusDialog.CloseDialog();
			}
		}

		if(Global.g_pDebugDialog != null) {
			if(Global.g_pDebugDialog.IsOpen())
				Global.g_pDebugDialog.CloseDialog();
		}

		if(Global.g_pChatDialog != null) {
			if(Global.g_pChatDialog.IsOpen())
				Global.g_pChatDialog.CloseDialog();
		}

		// PreClose forces g_bWantClose to true outside lobby mode. This branch is therefore taken
		// only in lobby mode while no full exit has been requested.
		if(StartupParam.m_bUseLobbyMode && !Global.g_bWantClose)
		{
			if(Global.g_pChatDialog != null)
			{
				Global.g_pChatDialog.Clear();
			}

			if(Global.g_pVideoOfficeLobby != null) {
				if(Global.g_pVideoOfficeLobby.IsOpen())
					Global.g_pVideoOfficeLobby.CloseDialog();
			}

			if(Global.g_pVideoOfficeLobby == null)
				Global.g_pVideoOfficeLobby = new VideoOfficeLobby(GetMainLayout());

			if(Global.g_pVideoOfficeLobby != null)
				Global.g_pVideoOfficeLobby.OpenDialog(0);

			try
			{
				// All removals and the two visibility changes share one try block, so an exception
				// from any commit also skips hiding the frame and the left bar.
				FragmentManager Manager = getFragmentManager();
				if(Manager != null) {
					if(m_VideoConfMode != null)
						Manager.beginTransaction().remove(m_VideoConfMode).commit();

					if(m_WhiteboardMode != null)
						Manager.beginTransaction().remove(m_WhiteboardMode).commit();

					if(m_MediaPlayerMode != null)
						Manager.beginTransaction().remove(m_MediaPlayerMode).commit();

					if(m_WebShareMode != null)
						Manager.beginTransaction().remove(m_WebShareMode).commit();
				}

				if(m_FragmentLayout != null)
					m_FragmentLayout.setVisibility(View.INVISIBLE);

				if(m_LeftbarLayout != null)
					m_LeftbarLayout.setVisibility(View.GONE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// g_pVOManager is not nulled by this method in this branch, unlike the else branch.
			// Global.Clear runs only when a manager exists.
			if(Global.g_pVOManager != null) {
				Global.g_pVOManager.CloseMeetingOnly();
				Global.Clear();
			}

			// The temporary directory is emptied while the activity itself stays alive for the
			// lobby.
			StorageInfo.ClearApplicationData(StorageInfo.GetTempDirectory(false));
		}
		else
		{
			Global.g_pNetworkStatusDialog	= null;
			Global.g_pVolumeDialog			= null;

			if(Global.g_pCircleProgressDialog != null) {
				if(Global.g_pCircleProgressDialog.isShowing()) {
					Global.g_pCircleProgressDialog.Hide();
				}
				Global.g_pCircleProgressDialog = null;
			}

			if(Global.g_pChatDialog != null) {
				Global.g_pChatDialog.CloseDialog();
				Global.g_pChatDialog = null;
			}

			if(Global.g_pAudioMixer != null) {
				Global.g_pAudioMixer.Close();
				Global.g_pAudioMixer = null;
			}

			if(Global.g_pAudioDeviceManager != null) {
				Global.g_pAudioDeviceManager.Close();
				Global.g_pAudioDeviceManager = null;
			}

			if(Global.g_pVOManager != null) {
				Global.g_pVOManager.Close();
				Global.g_pVOManager = null;
			}
		}
	}

	/**
	 * Stops everything that produces media, ahead of the rest of the teardown. Outside lobby mode
	 * it marks a full exit through g_bWantClose, which later makes Close, onPause and onResume
	 * take their exit paths. The screen recorder and own desktop sharing are only created on
	 * Lollipop and later (in m_hPreStartClient and m_hStartClient), so they are only stopped
	 * there.
	 */
	private void PreClose()
	{
		if(StartupParam.m_bDebugMode)
			VOALogger.error("VideoOfficeMain", "PreClose", "PreClose() called");

		if(!StartupParam.m_bUseLobbyMode)
			Global.g_bWantClose = true;

		Global.g_bConfClose	= true;
		Global.g_bAppStarted= false;

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if(Global.g_pScreenRecorder != null) {
				Global.g_pScreenRecorder.Stop();
				Global.g_pScreenRecorder = null;
			}

			if(Global.g_pMyDesktopSharing != null) {
				Global.g_pMyDesktopSharing.StopDesktopShare();
				Global.g_pMyDesktopSharing = null;
			}
		}

		if(Global.g_pCameraCapture != null) {
			Global.g_pCameraCapture.Close();
			Global.g_pCameraCapture = null;
		}

		if(Global.g_pMediaCapture != null) {
			Global.g_pMediaCapture.Close();
			Global.g_pMediaCapture = null;
		}

		if(Global.g_pAudioInput != null) {
			Global.g_pAudioInput.Close();
			Global.g_pAudioInput = null;
		}
	}

	/**
	 * Final cleanup after Close. It removes the ongoing notification with id 1 posted by
	 * m_hNotificationHandler, drops the lobby, releases the wake lock acquired in onCreate, stops
	 * the logger and empties the temporary directory. The wake lock release sits in its own try so
	 * a failure there does not skip the logger and file cleanup.
	 */
	private void PreDestroy()
	{
		if(StartupParam.m_bDebugMode)
			VOALogger.error("VideoOfficeMain", "PreDestroy", "PreDestroy() called");

		if(Global.g_pNotificationManager != null) {
			try {
				Global.g_pNotificationManager.cancel(1);
			}
			catch (Exception e) {}
			Global.g_pNotificationManager= null;
		}

		if(Global.g_pVideoOfficeLobby != null) {
			if(Global.g_pVideoOfficeLobby.IsOpen())
				Global.g_pVideoOfficeLobby.CloseDialog();
			Global.g_pVideoOfficeLobby = null;
		}

		try {
			if(m_WakeLock != null) {
				m_WakeLock.release();
				m_WakeLock = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		VOALogger.stopVOALogger();
		StorageInfo.ClearApplicationData(StorageInfo.GetTempDirectory(false));
	}

	/**
	 * Chooses between leaving a room and leaving the app. In lobby mode without a full-exit
	 * request it only calls Close, which returns to the lobby. Otherwise it cancels the
	 * notification, stops capture, calls finish() and schedules m_hDestroyApp 3000 ms later.
	 * onDestroy removes that pending message, so the delayed teardown only runs if onDestroy has
	 * not happened within those three seconds.
	 */
	private void PreFinishPrcs()
	{
		if(StartupParam.m_bDebugMode)
			VOALogger.error("VideoOfficeMain", "PreFinishPrcs", "PreFinishPrcs() called");

		if(StartupParam.m_bUseLobbyMode && !Global.g_bWantClose) {
			Close();
		}
		else {
			if(Global.g_pNotificationManager != null) {
				try {
					Global.g_pNotificationManager.cancel(1);
				}
				catch (Exception e) {}
				Global.g_pNotificationManager= null;
			}

			PreClose();
			finish();
			m_hDestroyApp.sendEmptyMessageDelayed(0, 3000);
		}
	}

	/**
	 * The three LAYOUT flags are always applied, so content keeps laying out beneath the system
	 * bars with stable insets. With bEnable true the navigation and status bars are hidden as
	 * well, and from KitKat the IMMERSIVE flag keeps them hidden until the user swipes. With false
	 * only the layout flags remain, so the bars reappear over the content without resizing it.
	 */
	@SuppressLint("NewApi")
	private void enableFullScreen(boolean bEnable) {
		try {
			int nImmersiveFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

			if(bEnable) {
				nImmersiveFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					nImmersiveFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
				}
			}

			if(m_MainLayout != null)
				m_MainLayout.setSystemUiVisibility(nImmersiveFlags);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the 1500 ms countdown to m_EnterLeanback. Removing the pending callback first means
	 * repeated calls postpone the re-hide instead of queuing several runs.
	 */
	private void resetHideTimer()
	{
		m_LeanBackHandler.removeCallbacks(m_EnterLeanback);
		m_LeanBackHandler.postDelayed(m_EnterLeanback, 1500);
	}

	/**
	 * Resolves the UI language and calls SetLocale only when something differs. A non-empty
	 * StartupParam language or country overrides the device default whenever it differs from it.
	 * Without a languageURL, or when bForce is false, the language is only mapped to a display
	 * code. With bForce and a languageURL, strings_<code>.xml is also downloaded into a
	 * ResourceHandler. The method returns early before StartupParam exists and only logs
	 * exceptions.
	 */
	public void ChangeLocale(boolean bForce)
	{
		if(Global.g_pStartupParam == null)
			return;

		try
		{
			String strLanguage;
			String strCountry;
			// nChanged is used as a flag: 0 keeps the current locale, 1 triggers SetLocale at the
			// end.
			int nChanged = 0;

			strLanguage	= Locale.getDefault().getLanguage();
			strCountry	= Locale.getDefault().getCountry();

			if(StartupParam.m_strLanguage != null && !StartupParam.m_strLanguage.isEmpty()
					&& !StartupParam.m_strLanguage.equalsIgnoreCase(strLanguage)) {
				strLanguage = StartupParam.m_strLanguage;
				nChanged = 1;
			}

			if(StartupParam.m_strCountry != null && !StartupParam.m_strCountry.isEmpty()
					&& !StartupParam.m_strCountry.equalsIgnoreCase(strCountry)) {
				strCountry = StartupParam.m_strCountry;
				nChanged = 1;
			}

			VOALogger.error("VideoOfficeMain", "Start", String.format("ScreenType: %s (Density: %d), Language: %s (%s)",
					Utility.getString(R.string.screen_type), Global.g_nScreenDensity, strLanguage, strCountry));

			// Display language (e.g. "zhTW") and the country passed on to SetLocale
			String strDispLanguage;
			// Stays empty unless a country must reach SetLocale. Only zh with TW, and languages
			// outside the listed set, pass one.
			String strLocaleCountry = "";

			// Examples: device zh_TW without bForce gives zhTW with country TW, and zh_CN gives zh
			// with no country. ko_KR gives ko with no country, while de_DE, not listed, gives de
			// with country DE.
			if(Global.g_pStartupParam.languageURL == null || strLanguage == null || bForce == false)
			{
				if(strLanguage.equalsIgnoreCase("en"))
					strDispLanguage = strLanguage;
				else if(strLanguage.equalsIgnoreCase("ko"))
					strDispLanguage = strLanguage;
				else if(strLanguage.equalsIgnoreCase("ja"))
					strDispLanguage = strLanguage;
				else if(strLanguage.equalsIgnoreCase("th"))
					strDispLanguage = strLanguage;
				else if(strLanguage.equalsIgnoreCase("tr"))
					strDispLanguage = strLanguage;
				else if(strLanguage.equalsIgnoreCase("vi"))
					strDispLanguage = strLanguage;
				else if(strLanguage.equalsIgnoreCase("my"))
					strDispLanguage = strLanguage;
				else if(strLanguage.equalsIgnoreCase("zh")) {
					if(strCountry != null && strCountry.equalsIgnoreCase("TW")) {
						strDispLanguage = strLanguage + strCountry;
						strLocaleCountry = strCountry;
					}
					else
						strDispLanguage = strLanguage;
				}
				else {
					strDispLanguage = strLanguage;
					strLocaleCountry = strCountry;
				}

				// A first call, when no display language has been recorded yet, always counts as a
				// change.
				if(Global.g_strDispLanguage == null) {
					nChanged = 1;
				}
				else if(!Global.g_strDispLanguage.equals(strDispLanguage))
					nChanged = 1;
			}
			else
			{
				// Forced path. A fresh ResourceHandler is created for the seven listed languages.
				// For zh and any unlisted language no new handler is made, and whatever Global
				// already holds is used for the download.
				strDispLanguage = strLanguage;

				if(strLanguage.equalsIgnoreCase("en"))
					Global.g_pResourceHandler = new ResourceHandler();
				else if(strLanguage.equalsIgnoreCase("ko"))
					Global.g_pResourceHandler = new ResourceHandler();
				else if(strLanguage.equalsIgnoreCase("ja"))
					Global.g_pResourceHandler = new ResourceHandler();
				else if(strLanguage.equalsIgnoreCase("th"))
					Global.g_pResourceHandler = new ResourceHandler();
				else if(strLanguage.equalsIgnoreCase("tr"))
					Global.g_pResourceHandler = new ResourceHandler();
				else if(strLanguage.equalsIgnoreCase("vi"))
					Global.g_pResourceHandler = new ResourceHandler();
				else if(strLanguage.equalsIgnoreCase("my"))
					Global.g_pResourceHandler = new ResourceHandler();
				else if(strLanguage.equalsIgnoreCase("zh")) {
					if(strCountry != null && strCountry.equalsIgnoreCase("TW")) {
						strDispLanguage = strLanguage + strCountry;
						strLocaleCountry = strCountry;
					}
				}
				else
					strLocaleCountry = strCountry;

				if(Global.g_pResourceHandler != null)
				{
					// Example: a languageURL of L with display code ja requests L/strings_ja.xml.
					// If parsing fails, the handler is discarded and Global holds none afterwards.
					String strURL = String.format("%s/strings_%s.xml", Global.g_pStartupParam.languageURL, strDispLanguage);
					if(!Global.g_pResourceHandler.parseResource(strURL))
						Global.g_pResourceHandler = null;
				}

				if(Global.g_strDispLanguage == null || !Global.g_strDispLanguage.equals(strDispLanguage))
					nChanged = 1;
			}

			if(nChanged != 0)
			{
				SetLocale(strLanguage, strLocaleCountry);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Switches the main area to the mode named by strState (VIDEO, DOC, WEB or MOVIE, each as MAX
	 * or MIN) and records the choice in Global. A new fragment is built only when the mode type
	 * changes or bForcedChange is set, or, for video, when the normalised video mode differs.
	 * Otherwise a changed strVideoModeM just refreshes the floating video dialog. A mode whose
	 * feature is disabled in StartupParam only records g_nOrgViewMode, and unknown states build no
	 * fragment.
	 */
	public synchronized void ChangeView(String strState, String strVideoModeM, String strVideoMode, boolean bForcedChange)
	{
		VOALogger.info("VideoOfficeMain", "ChangeView", String.format("%s / %s / %s", strState, strVideoModeM, strVideoMode));

		// g_bAllowDrag is reset on every call, even when the null check below returns early.
		Global.g_bAllowDrag = false;
		if(strState == null || strVideoModeM == null)
			return;

		BaseFragment newFragment = null;
		Global.g_bVideoFullScreenMode = false;
		m_strWBState	= strState;

		// The other modes' fragment fields are nulled, so m_hSetAuthority and Close no longer act
		// on those fragments.
		if (strState.equalsIgnoreCase("VIDEOMAX") || strState.equalsIgnoreCase("VIDEOMIN")) {
			m_WhiteboardMode= null;
			m_MediaPlayerMode= null;
			m_WebShareMode	= null;
			Global.g_nOrgViewMode	= Define.VIEW_MODE_VIDEO;
			if(StartupParam.m_bUseVideoSharing) {
				// Example: M1_320 normalises to M1. If the view is already video with
				// g_strVideoMode M1, nothing is rebuilt unless bForcedChange is set.
				String strTempVideoMode = getSupportedVideoMode(strVideoModeM);
				if(bForcedChange || Global.g_nViewMode != Define.VIEW_MODE_VIDEO
						|| !strTempVideoMode.equalsIgnoreCase(Global.g_strVideoMode)) {
					Global.g_bModeChange	= true;
					Global.g_nViewMode		= Define.VIEW_MODE_VIDEO;
					Global.g_strViewMode	= strState;
					Global.g_strVideoMode	= strTempVideoMode;
					Global.g_strVideoModeOrg= strVideoModeM;

					m_VideoConfMode = new VideoConfFragment(Global.g_strVideoMode);
					newFragment		= m_VideoConfMode;
					m_nToobarPosition = 0;
					m_VideoButton.setChecked(true);
					m_WhiteboardButton.setChecked(false);
					m_MediaButton.setChecked(false);
				}
			}
		} else {
			m_VideoConfMode	= null;

			boolean bModeChanged = false;
			// S1, S2, S4 and S9 set g_nMaxVideoCountM to 1, 2, 4 or 9. Any other value leaves the
			// count as it is but still marks the M-mode as changed.
			if(!Global.g_strVideoModeM.equals(strVideoModeM)) {
				if(strVideoModeM.equalsIgnoreCase("S1"))
					Global.g_nMaxVideoCountM = 1;
				else if(strVideoModeM.equalsIgnoreCase("S2"))
					Global.g_nMaxVideoCountM = 2;
				else if(strVideoModeM.equalsIgnoreCase("S4"))
					Global.g_nMaxVideoCountM = 4;
				else if(strVideoModeM.equalsIgnoreCase("S9"))
					Global.g_nMaxVideoCountM = 9;
				bModeChanged = true;
			}

			if (strState.equalsIgnoreCase("DOCMAX") || strState.equalsIgnoreCase("DOCMIN")) {
				m_MediaPlayerMode = null;
				m_WebShareMode	= null;
				Global.g_nOrgViewMode	= Define.VIEW_MODE_WHITEBOARD;
				if(StartupParam.m_bUseWhiteboardSharing) {
					Global.g_strVideoModeM	= strVideoModeM;
					Global.g_strVideoMode	= strVideoMode;
					Global.g_strVideoModeOrg= strVideoMode;

					// Returning to document mode without force keeps the current
					// WhiteboardFragment. If the M-mode changed, only the floating video dialog is
					// refreshed.
					if(Define.VIEW_MODE_WHITEBOARD != Global.g_nViewMode || bForcedChange) {
						Global.g_bModeChange = true;
						Global.g_nViewMode = Define.VIEW_MODE_WHITEBOARD;
						Global.g_strViewMode = strState;

						m_WhiteboardMode = new WhiteboardFragment();
						newFragment = m_WhiteboardMode;
						Global.g_pWhiteboardMain = m_WhiteboardMode;

						m_nToobarPosition = 1;
						m_VideoButton.setChecked(false);
						m_WhiteboardButton.setChecked(true);
						m_MediaButton.setChecked(false);
					}
					else if(bModeChanged) {
						if(Global.g_pFloatingVideoDialog != null) {
							Global.g_pFloatingVideoDialog.UpdateChannelView();
						}
					}
				}
			} else if (strState.equalsIgnoreCase("WEBMAX") || strState.equalsIgnoreCase("WEBMIN")) {
				m_WhiteboardMode= null;
				m_MediaPlayerMode= null;
				Global.g_nOrgViewMode	= Define.VIEW_MODE_WEBSHARE;
				if(StartupParam.m_bUseWebSharing) {
					Global.g_strVideoModeM	= strVideoModeM;
					Global.g_strVideoMode	= strVideoMode;
					Global.g_strVideoModeOrg= strVideoMode;

					// Same rule as the document branch. Web sharing leaves m_nToobarPosition
					// unchanged and unchecks all three mode buttons.
					if(Define.VIEW_MODE_WEBSHARE != Global.g_nViewMode || bForcedChange) {
						Global.g_bModeChange = true;
						Global.g_nViewMode = Define.VIEW_MODE_WEBSHARE;
						Global.g_strViewMode = strState;

						m_WebShareMode = new WebShareFragment();
						newFragment = m_WebShareMode;
						Global.g_pWebShareView = m_WebShareMode;

						m_VideoButton.setChecked(false);
						m_WhiteboardButton.setChecked(false);
						m_MediaButton.setChecked(false);
					}
					else if(bModeChanged) {
						if(Global.g_pFloatingVideoDialog != null) {
							Global.g_pFloatingVideoDialog.UpdateChannelView();
						}
					}
				}
			} else if (strState.equalsIgnoreCase("MOVIEMAX") || strState.equalsIgnoreCase("MOVIEMIN")) {
				m_WhiteboardMode= null;
				m_WebShareMode	= null;
				Global.g_nOrgViewMode	= Define.VIEW_MODE_MEDIAPLAYER;
				if(StartupParam.m_bUseMediaSharing) {
					Global.g_strVideoModeM	= strVideoModeM;
					Global.g_strVideoMode	= strVideoMode;
					Global.g_strVideoModeOrg= strVideoMode;

					if(Define.VIEW_MODE_MEDIAPLAYER != Global.g_nViewMode || bForcedChange) {
						Global.g_bModeChange = true;
						Global.g_nViewMode = Define.VIEW_MODE_MEDIAPLAYER;
						Global.g_strViewMode = strState;

						m_MediaPlayerMode = new MediaPlayerFragment();
						newFragment = m_MediaPlayerMode;

						m_nToobarPosition = 2;
						m_VideoButton.setChecked(false);
						m_WhiteboardButton.setChecked(false);
						m_MediaButton.setChecked(true);
					}
					else if(bModeChanged) {
						if(Global.g_pFloatingVideoDialog != null) {
							Global.g_pFloatingVideoDialog.UpdateChannelView();
						}
					}
				}
			}
		}

		// commitAllowingStateLoss lets the replace go through even after the activity state was
		// saved. On O and later, setReorderingAllowed(false) keeps the transaction's operations in
		// strict order.
		if (newFragment != null) {
			FragmentTransaction Transaction = getFragmentManager().beginTransaction();

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				Transaction.setReorderingAllowed(false);
			}

			Transaction.replace(R.id.frame_container, newFragment).commitAllowingStateLoss();
		}
	}

	public ViewGroup GetMainLayout() { return m_MainLayout; }

	/**
	 * Detaches the keyboard layout listener installed by ShowUtilityBar. The JELLY_BEAN check
	 * picks between the two names of the removal method.
	 */
	@SuppressLint("NewApi")
	public void HideUtilityBar()
	{
		try {
			if(m_GlobalLayoutListener != null) {
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					m_MainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(m_GlobalLayoutListener);
				}
				else {
					m_MainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(m_GlobalLayoutListener);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the leave notice to the server before shutting down, and always ends in PreFinishPrcs.
	 * A captain whose transferHostAuthorityMethod is 2 sends COA with reason 2 and returns at
	 * once. Anyone else, including a captain with another method, sends reason 0 only when
	 * g_bQuitSendCOA is set. Nothing is sent before the manager reports it is initialised.
	 */
	@Override
	public void PreFinish()
	{
		if(StartupParam.m_bDebugMode)
			VOALogger.error("VideoOfficeMain", "PreFinish", "PreFinish() called");

		super.PreFinish();
		if(Global.g_pVOManager != null && Global.g_bVOInitialized)
		{
			if(Global.g_bIsCaptain) {
				if(Global.g_pStartupParam.transferHostAuthorityMethod.equals("2")) {
					Global.g_pVOManager.Send_COA("2", "-1", true);
					PreFinishPrcs();
					return;
				}
			}

			if(Global.g_bQuitSendCOA) {
				Global.g_pVOManager.Send_COA("0", "-1", true);
			}
		}
		PreFinishPrcs();
	}

	/**
	 * Variant for callers that supply the COA reason. A captain sends strCOAReason and strExtData
	 * as given, while others fall back to reason 0 when g_bQuitSendCOA is set.
	 */
	@Override
	public void PreFinish(String strCOAReason, String strExtData)
	{
		if(StartupParam.m_bDebugMode)
			VOALogger.error("VideoOfficeMain", "PreFinishPrcs", "PreFinishPrcs() called");

		super.PreFinish(strCOAReason, strExtData);
		if(Global.g_pVOManager != null && Global.g_bVOInitialized)
		{
			if(Global.g_bIsCaptain) {
				Global.g_pVOManager.Send_COA(strCOAReason, strExtData, true);
			}
			else {
				if(Global.g_bQuitSendCOA) {
					Global.g_pVOManager.Send_COA("0", "-1", true);
				}
			}
		}
		PreFinishPrcs();
	}

	/**
	 * Acts only while the video fragment exists. Entering pauses the fragment and opens
	 * VideoConfFullScreen over the main layout, once. Leaving closes it and resumes the fragment
	 * only when bToolbar is true; with false the fragment stays paused.
	 */
	public void SetVideoFullScreen(boolean bMode, boolean bToolbar)
	{
		if(m_VideoConfMode == null) return;
		Global.g_bVideoFullScreenMode = bMode;

		if(bMode) {
			if(Global.g_pVideoFullScreen == null) {
				m_VideoConfMode.onPausePrcs();

				Global.g_pVideoFullScreen = new VideoConfFullScreen(Global.g_pVOMain.GetMainLayout());
				Global.g_pVideoFullScreen.OpenDialog();
			}
		}
		else {
			if(Global.g_pVideoFullScreen != null) {
				Global.g_pVideoFullScreen.CloseDialog();
				Global.g_pVideoFullScreen = null;

				if(bToolbar) {
					m_VideoConfMode.onResumePrcs();
				}
			}
		}
	}

	/**
	 * Animates only from GONE, so repeated calls while the bar is shown do not replay the
	 * slide-in. m_hHideLeftbar is the counterpart.
	 */
	public void ShowLeftbar() {
		if(m_LeftbarLayout.getVisibility() == View.GONE) {
			Animation Anim = AnimationUtils.loadAnimation(Global.g_pVOMain.getApplicationContext(), R.anim.slide_in_vertical_left);
			m_LeftbarLayout.setAnimation(Anim);
			m_LeftbarLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A captain with transferHostAuthorityMethod 1 gets QuitDialog filled with a non-empty list
	 * from GetChannelInfoArrayList. The yes/no AlertDialog is used whenever QuitDialog is missing
	 * or already open, the list is empty, or the caller is not such a captain. m_bOpenQuitDialog
	 * is set once that dialog shows and cleared on every way it can close, which lets
	 * onBackPressed avoid opening a second one.
	 */
	public void ShowQuitDialog()
	{
		boolean bCallBaseQuitDlg = true;
		if(Global.g_bIsCaptain) {
			if(Global.g_pStartupParam.transferHostAuthorityMethod.equals("1")) {
				if(Global.g_pQuitDialog != null) {
					if(!Global.g_pQuitDialog.IsOpen()) {
						ArrayList<ChannelInfo> arrUsers = Global.g_pVideoMain.GetChannelInfoArrayList(null, false, false);
						if(arrUsers != null && arrUsers.size() > 0) {
							bCallBaseQuitDlg = false;
							Global.g_pQuitDialog.OpenDialog(arrUsers);
						}
					}
				}
			}
		}

		if(bCallBaseQuitDlg) {
			ContextThemeWrapper ctw = new ContextThemeWrapper(Global.g_pVOMain, R.style.DefaultMaterialAlertDialog);
			AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
			alert.setTitle(Utility.getString(R.string.exit));
			alert.setMessage(Utility.getString(R.string.msg_confirmation_for_terminate_msg));
			alert.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
					m_bOpenQuitDialog = false;
					if(Global.g_pMediaPlayer != null) {
						Global.g_pMediaPlayer.StopMediaShare();
					}

					if(StartupParam.m_bUseLobbyMode) {
						if(Global.g_pCircleProgressDialog != null)
							Global.g_pCircleProgressDialog.Show();
						m_hPreFinish.sendEmptyMessageDelayed(0, 100);
					}
					else
						PreFinish();
				}
			});

			alert.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					m_bOpenQuitDialog = false;
				}
			});

			final AlertDialog Quit = alert.create();
			Quit.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					Quit.dismiss();
					m_bOpenQuitDialog = false;
				}
			});

			// Volume keys are passed to AudioDeviceManager on key down and consumed on both down
			// and up. Back on key down dismisses the dialog and still returns false.
			Quit.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if(Global.g_pAudioDeviceManager != null) {
							if(event.getAction() == KeyEvent.ACTION_DOWN) {
								Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
							}
						}
						return true;
					}

					if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						Quit.dismiss();
						m_bOpenQuitDialog = false;
					}
					return false;
				}
			});

			// Button styling waits for onShow because AlertDialog only creates its buttons when it
			// is shown.
			Quit.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {
					AlertDialog alert = (AlertDialog) dialog;
					Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
					btnPositive.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					btnPositive.setTextSize(16);
					Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
					btnNegative.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
					btnNegative.setTextSize(16);
				}
			});

			Quit.setVolumeControlStream(Global.g_nOutputStreamType);
			Quit.show();
			m_bOpenQuitDialog = true;
		}
	}

	/**
	 * Installs a global layout listener that tracks whether the soft keyboard or the custom
	 * KeyboardView covers the screen. It keeps m_ButtonLayout just above whichever is up, and
	 * hides the button layout when neither is. Only the latest listener is stored in
	 * m_GlobalLayoutListener, so HideUtilityBar can detach only that one; pair each call with
	 * HideUtilityBar.
	 */
	public void ShowUtilityBar()
	{
		try {
			m_GlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				private Rect m_LayoutRect = new Rect();

				@Override
				public void onGlobalLayout()
				{
					try {
						m_MainLayout.getWindowVisibleDisplayFrame(m_LayoutRect);
						int nScreenHeight 	= m_MainLayout.getRootView().getHeight();
						// Example: a root height of 1920 and a visible frame height of 1100 give a
						// hidden part of 820. That is above 1920 / 3 = 640, so the soft keyboard
						// counts as on.
						int nKeypadHeight 	= nScreenHeight - m_LayoutRect.height();
						int nCampareHeight 	= nScreenHeight / 3;
						Global.g_bIsSoftkeyOn		= (nKeypadHeight > nCampareHeight);
						boolean bCustomKeyboard 	= false;
						int nCustomKeyboardHeight 	= 0;

						if (m_KeyboardView != null && m_KeyboardView.getVisibility() == View.VISIBLE) {
							bCustomKeyboard = true;
							nCustomKeyboardHeight = m_KeyboardView.getMeasuredHeight();
						}

						if(m_ButtonLayout != null) {
							if(Global.g_bIsSoftkeyOn || bCustomKeyboard) {
								FrameLayout.LayoutParams Param = (FrameLayout.LayoutParams) m_ButtonLayout.getLayoutParams();
								// Example: a visible bottom of 1100, no custom keyboard and a
								// layout height of 120 give a topMargin of 980. When the custom
								// keyboard is visible, its measured height is subtracted and
								// nKeypadHeight is added back.
								int nNewPosition = m_LayoutRect.bottom - nCustomKeyboardHeight - Param.height;

								if(bCustomKeyboard)
									nNewPosition += nKeypadHeight;

								// LayoutParams are reapplied only when the margin really moves.
								// setLayoutParams requests another layout pass, which fires this
								// listener again.
								if(Param.topMargin != nNewPosition) {
									Param.topMargin = nNewPosition;
									m_ButtonLayout.setLayoutParams(Param);
								}
							}
							else {
								if(m_ButtonLayout.getVisibility() == View.VISIBLE) {
									m_ButtonLayout.setVisibility(View.GONE);
								}
							}
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			m_MainLayout.getViewTreeObserver().addOnGlobalLayoutListener(m_GlobalLayoutListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the ongoing notification posted from onPause. It shows the program name as title and
	 * the room title as text, is not auto-cancelled, and tapping it returns to this activity. It
	 * also fetches the NotificationManager into Global when missing, which m_hNotificationHandler
	 * relies on when posting. On O and later the channel named by default_notification_channel_id
	 * is created. Below Jelly Bean, or without StartupParam, it returns null.
	 */
	public Notification createNotification()
	{
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return null;

		if(Global.g_pNotificationManager == null)
			Global.g_pNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

		if(Global.g_pStartupParam == null || Global.g_pNotificationManager == null)
			return null;

		String strTitle = Global.g_pStartupParam.roomTitle;
		Intent launchIntent = new Intent(getApplicationContext(), VideoOfficeMain.class);

		PendingIntent ActionIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, 4194304);

		NotificationCompat.Builder CompatBuilder;
		String CHANNEL_ID = getString(R.string.default_notification_channel_id);
		CompatBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher_small_transperent)
				.setContentTitle(Utility.getString(Global.g_pVOMain, R.string.program_name))
				.setContentText(strTitle)
				.setAutoCancel(false)
				.setOngoing(true)
				.setContentIntent(ActionIntent);

		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence CName = "Channel human readable title";
			int NImportance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel Channel = new NotificationChannel(CHANNEL_ID, CName, NImportance);
			Global.g_pNotificationManager.createNotificationChannel(Channel);
		}

		return CompatBuilder.build();
	}

	/**
	 * Uses the root view height when the layout exists, and Utility.getHeight before
	 * setContentView has run.
	 */
	public int getActivityHeight()
	{
		if(m_MainLayout != null)
			return m_MainLayout.getRootView().getHeight();

		return Utility.getHeight(this);
	}

	/**
	 * Normalises a server video mode name and, as a side effect, resets and then sets
	 * g_bVideoPIPMode and g_bVideoHDMode. Examples: M1_32 gives M1, M1S_160 gives M1S, and MHDP1
	 * sets both flags. MHD sets only HD and is returned as passed. The listed modes M2 through MC
	 * come back unchanged, letter case included, and anything else becomes M16. strMode must not
	 * be null.
	 */
	public String getSupportedVideoMode(String strMode)
	{
		Global.g_bVideoPIPMode = false;
		Global.g_bVideoHDMode = false;
		if (strMode.equalsIgnoreCase("MHD"))
			Global.g_bVideoHDMode = true;
		else if (strMode.equalsIgnoreCase("M1")
				|| strMode.equalsIgnoreCase("M1_32")
				|| strMode.equalsIgnoreCase("M1_320"))
			strMode = "M1";
		else if (strMode.equalsIgnoreCase("M1S")
				|| strMode.equalsIgnoreCase("M1S_16")
				|| strMode.equalsIgnoreCase("M1S_160"))
			strMode = "M1S";
		else if (strMode.equalsIgnoreCase("M1P1")) {
			strMode = "M1P1";
			Global.g_bVideoPIPMode = true;
		} else if (strMode.equalsIgnoreCase("MHDP1")) {
			strMode = "MHDP1";
			Global.g_bVideoPIPMode = true;
			Global.g_bVideoHDMode = true;
		} else if (strMode.equalsIgnoreCase("M2")
				|| strMode.equalsIgnoreCase("M4")
				|| strMode.equalsIgnoreCase("M5")
				|| strMode.equalsIgnoreCase("M6")
				|| strMode.equalsIgnoreCase("M8")
				|| strMode.equalsIgnoreCase("M10")
				|| strMode.equalsIgnoreCase("M13") || strMode.equalsIgnoreCase("M16")
				|| strMode.equalsIgnoreCase("MA")|| strMode.equalsIgnoreCase("MB")
				|| strMode.equalsIgnoreCase("MC")) ;
		else
			strMode = "M16";

		return strMode;
	}

	/**
	 * Routes picker results by request code, for RESULT_OK only; a cancelled pick reaches only the
	 * superclass. As a result, the screen recorder and desktop sharing receive OnResult only with
	 * RESULT_OK. The gallery branch returns before super.onActivityResult, while every other
	 * branch falls through to it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode == RESULT_OK) {
			if(requestCode == REQ_CODE_PICK_GALLERY && data != null) {
				Uri TempImageUri= data.getData();
				// The gallery image is copied into a temporary file first. The slide is inserted
				// only when the copy and doFinalProcess both succeed and the whiteboard socket
				// thread exists.
				File TempImageFile	= getTempImageFile(TempImageUri, null);

				if(TempImageFile != null) {
					if(copyUriToFile(TempImageUri, TempImageFile)) {
						if(doFinalProcess()) {
							if(Global.g_pSocketWBThread != null)
								Global.g_pSocketWBThread.InsertSlide(TempImageFile);
						}
					}
				} else toastMsg(Utility.getString(R.string.err_msg_failed_to_get_imagefile), 2, false);
				return;
			} else if(requestCode == REQ_CODE_PICK_VIDEO && data != null) {
				String strFullFileName = Utility.getRealPathFromURI(this, data.getData());
				if(strFullFileName != null) {
					if(Global.g_pMediaPlayer != null)
						Global.g_pMediaPlayer.StartMediaShare(strFullFileName);
				}
			} else if(requestCode == REQ_CODE_PICK_FILE_VIDEO && data != null) {
				FilePickerParcelObject pickerObj = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
				// Only single selections are handled. m_strPath and the name are joined directly,
				// and the directory is remembered in preferences under LastSelectedFilePath for
				// the next picker.
				if(pickerObj.m_nCount == 1 && pickerObj.m_strPath != null) {
					String strFileName = pickerObj.m_strPath + pickerObj.m_arrNames.get(0);
					Global.g_strLastFilePath = pickerObj.m_strPath;
					SharedPreferences.Editor Editor = Global.g_Preferences.edit();
					if(Editor != null) {
						Editor.putString("LastSelectedFilePath", Global.g_strLastFilePath);
						Editor.commit();
					}

					// Marks media capture and hands the file to camera capture and to audio input,
					// which also gets SetUseVRB(false).
					Global.g_bMediaCapture = true;
					if(Global.g_pCameraCapture != null)
						Global.g_pCameraCapture.SetMediaCapture(strFileName);
					if(Global.g_pAudioInput != null) {
						Global.g_pAudioInput.SetMediaCapture(true);
						Global.g_pAudioInput.SetUseVRB(false);
					}
				}
			} else if(requestCode == REQ_CODE_PICK_FILE && data != null) {
				FilePickerParcelObject pickerObj = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
				if(pickerObj.m_nCount == 1 && pickerObj.m_strPath != null) {
					String strFileName = pickerObj.m_strPath + pickerObj.m_arrNames.get(0);
					Global.g_strLastFilePath = pickerObj.m_strPath;
					SharedPreferences.Editor Editor = Global.g_Preferences.edit();
					if(Editor != null) {
						Editor.putString("LastSelectedFilePath", Global.g_strLastFilePath);
						Editor.commit();
					}

					String strExtension = Utility.getFileExtension(pickerObj.m_arrNames.get(0));
					// Image extensions (jpg, png, gif, bmp) become whiteboard slides. mp4 goes to
					// media capture as in REQ_CODE_PICK_FILE_VIDEO, and any other extension only
					// shows an information toast with the path.
					if(strExtension.equalsIgnoreCase("jpg") || strExtension.equalsIgnoreCase("png")
							|| strExtension.equalsIgnoreCase("gif") || strExtension.equalsIgnoreCase("bmp")) {
						File TempImageFile = new File(strFileName);
						Uri TempImageUri = null;
						// From Android N a content URI from the app's FileProvider authority is
						// used; older versions use a plain file URI. The image is then copied into
						// a temporary file named after the original before insertion.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							TempImageUri = FileProvider.getUriForFile(Global.getMainActivity(), "com.selvevo.videooffice.standard.fileprovider", TempImageFile);
						}
						else {
							TempImageUri = Uri.fromFile(TempImageFile);
						}

						if (TempImageUri != null) {
							File TempImageFile2 = getTempImageFile(TempImageUri, TempImageFile.getName());
							if(TempImageFile2 != null) {
								if(copyUriToFile(TempImageUri, TempImageFile2)) {
									if(doFinalProcess()) {
										if(Global.g_pSocketWBThread != null)
											Global.g_pSocketWBThread.InsertSlide(TempImageFile2);
									}
								}
							}
						}
					} else if(!strExtension.equalsIgnoreCase("mp4")) {
						toastMsgInformation(strFileName);
					} else {
						Global.g_bMediaCapture = true;
						if(Global.g_pCameraCapture != null)
							Global.g_pCameraCapture.SetMediaCapture(strFileName);
						if(Global.g_pAudioInput != null) {
							Global.g_pAudioInput.SetMediaCapture(true);
							Global.g_pAudioInput.SetUseVRB(false);
						}
					}
				}
			} else if(requestCode == REQ_CODE_PICK_FILE_SHARE && data != null) {
				FilePickerParcelObject pickerObj = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
				if(pickerObj.m_nCount == 1 && pickerObj.m_strPath != null) {
					String strFileName = pickerObj.m_arrNames.get(0);
					String strFullFileName = pickerObj.m_strPath + strFileName;
					Global.g_strLastFilePath = pickerObj.m_strPath;
					SharedPreferences.Editor Editor = Global.g_Preferences.edit();
					if(Editor != null) {
						Editor.putString("LastSelectedFilePath", Global.g_strLastFilePath);
						Editor.commit();
					}

					// Both the bare name and the full path go to the file share socket thread,
					// which starts the upload.
					if(Global.g_pSocketFSThread != null)
						Global.g_pSocketFSThread.OnUploadFileSelected(strFullFileName, strFileName);
				}
			} else if(requestCode == REQ_CODE_PICK_SCREENRECORD) {
				if(Global.g_pScreenRecorder != null)
					Global.g_pScreenRecorder.OnResult(resultCode, data);
			} else if(requestCode == REQ_CODE_PICK_MYDESKTOPSHARE) {
				if(Global.g_pMyDesktopSharing != null)
					Global.g_pMyDesktopSharing.OnResult(resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back closes one layer per press, checked in a fixed order. The order is: progress wait
	 * dialog, settings menu, chat, invite, SIP call, phone call, settings, user info, file share,
	 * conference info, authority settings, quit dialog, user sidebar, desktop share sidebar. Only
	 * when none is open, and no yes/no quit dialog is already up, does it ask whether to quit.
	 * super.onBackPressed is not called anywhere here, so back never finishes the activity
	 * directly.
	 */
	@Override
	public void onBackPressed()
	{
		if(Global.g_pProgressManager != null) {
			if (Global.g_pProgressManager.hideWaitDialog(true))
				return;
		}

		if(Global.g_pSettingsMenu != null) {
			if(Global.g_pSettingsMenu.IsOpen()) {
				Global.g_pSettingsMenu.CloseDialog();
				return;
			}
		}

		if(Global.g_pChatDialog != null) {
			if(Global.g_pChatDialog.IsOpen()) {
				Global.g_pChatDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pUserInviteDialog != null) {
			if(Global.g_pUserInviteDialog.IsOpen()) {
				Global.g_pUserInviteDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pSipCallDialog != null) {
			if(Global.g_pSipCallDialog.IsOpen()) {
				Global.g_pSipCallDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pPhoneCallDialog != null) {
			if(Global.g_pPhoneCallDialog.IsOpen()) {
				Global.g_pPhoneCallDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pSettingsDialog != null) {
			if(Global.g_pSettingsDialog.IsOpen()) {
				Global.g_pSettingsDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pUserInfoDialog != null) {
			if(Global.g_pUserInfoDialog.IsOpen()) {
				Global.g_pUserInfoDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pFileShareDialog != null) {
			if(Global.g_pFileShareDialog.IsOpen()) {
				Global.g_pFileShareDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pConfInfoDialog != null) {
			if(Global.g_pConfInfoDialog.IsOpen()) {
				Global.g_pConfInfoDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pAuthoritySettingDialog != null) {
			if(Global.g_pAuthoritySettingDialog.IsOpen()) {
				Global.g_pAuthoritySettingDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pQuitDialog != null) {
			if(Global.g_pQuitDialog.IsOpen()) {
				Global.g_pQuitDialog.CloseDialog();
				return;
			}
		}

		if(Global.g_pUserInfoSidebar != null) {
			if(Global.g_pUserInfoSidebar.IsOpen()) {
				Global.g_pUserInfoSidebar.HideSidebar();
				return;
			}
		}

		if(Global.g_pDesktopShareSidebar != null) {
			// Openness of the desktop share sidebar is read through a static IsOpen on the class,
			// not on the instance.
			if(DesktopShareSidebar.IsOpen()) {
				Global.g_pDesktopShareSidebar.HideSidebar();
				return;
			}
		}

		if(!m_bOpenQuitDialog)
			ShowQuitDialog();
	}

	/**
	 * Only a real orientation change in video state has an effect. The video fragment is then
	 * rebuilt as VIDEOMIN with force set, passing the current video mode as both modes, so a
	 * VIDEOMAX view also comes back as VIDEOMIN. Whiteboard, web and media states keep their
	 * fragment.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation != Global.g_nOrientation) {
			Global.g_nOrientation = newConfig.orientation;

			if(m_strWBState.equalsIgnoreCase("VIDEOMAX") || m_strWBState.equalsIgnoreCase("VIDEOMIN")) {
				ChangeView("VIDEOMIN", Global.g_strVideoMode, Global.g_strVideoMode, true);
			}
		}
	}

	/**
	 * Preferences are loaded and g_pVOMain is set before super.onCreate. The rest of startup is
	 * deferred to m_hPreStartClient, posted 20 ms later. When Global was not initialised, the
	 * method only cancels notification 1 and returns without inflating a layout.
	 */
	@SuppressLint("Wakelock")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Global.g_Preferences = getSharedPreferences("VideoOffice", MODE_PRIVATE);
		if(Global.g_Preferences != null) {
			Global.InitPreferences();
		}

		Global.g_pVOMain = this;
		Global.g_bWantClose	= false;
		Global.g_bIsMainRunning	= true;
		super.onCreate(savedInstanceState);
		
		if(!Global.g_bGlobalInitialized) {
			if(Global.g_pNotificationManager == null)
				Global.g_pNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			if(Global.g_pNotificationManager != null) {
				try {
					Global.g_pNotificationManager.cancel(1);
				}
				catch (Exception e) { }
				Global.g_pNotificationManager = null;
			}
			return;
		}

		if(Global.g_bShowFPS && Global.g_FPSPaint == null) {
			Global.g_FPSPaint = new Paint();
			Global.g_FPSPaint.setDither(true);
			Global.g_FPSPaint.setColor(Color.WHITE);
			Global.g_FPSPaint.setStyle(Paint.Style.FILL);
			Global.g_FPSPaint.setTextSize(Utility.dipToPixels(10));
			Global.g_FPSPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
			Global.g_FPSPaint.setShadowLayer(2, 2, 2, Color.BLACK);
		}

		// Stored so onConfigurationChanged can tell a real orientation change from other
		// configuration changes.
		Global.g_nOrientation = getResources().getConfiguration().orientation;
		Global.g_pProgressManager = new ProgressDialogManager(this);

		if(!ViewConfiguration.get(this).hasPermanentMenuKey())
		{
			Global.g_bHideSoftkey = true;
		}

		// The window flags and requestWindowFeature come before setContentView, which Android
		// requires for window features.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_IS_FORWARD_NAVIGATION);

		Global.g_Vibrator		= (Vibrator) getSystemService(VIBRATOR_SERVICE);
		Global.g_AudioManager	= (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.activity_main_no_quit);
		m_PowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		if(m_PowerManager != null) {
			// The full wake lock keeps the screen on for the whole session and is released in
			// PreDestroy.
			m_WakeLock = m_PowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "id:WakeAlways");
			if (m_WakeLock != null)
				m_WakeLock.acquire();
		}

		m_MainLayout		= (ViewGroup) findViewById(R.id.main_layout);
		m_LeftbarLayout		= (RelativeLayout) findViewById(R.id.left_bar);
		m_FragmentLayout 	= (FrameLayout) findViewById(R.id.frame_container);
		m_CameraSurfaceView	= (SurfaceView) findViewById(R.id.camera_surfaceview);

		m_LogoButton		= (ImageView) 	findViewById(R.id.btn_logo);
		m_LogoButton.setOnLongClickListener(m_LongClickListener);

		m_VideoButton		= (CheckBox) 	findViewById(R.id.btn_mode_video);
		m_VideoButton.setOnClickListener(m_ClickListener);
		m_WhiteboardButton	= (CheckBox) 	findViewById(R.id.btn_mode_whiteboard);
		m_WhiteboardButton.setOnClickListener(m_ClickListener);
		m_MediaButton		= (CheckBox) 	findViewById(R.id.btn_mode_media);
		m_MediaButton.setOnClickListener(m_ClickListener);

		m_ChattingButton	= (ToggleButton) findViewById(R.id.btn_mode_chatting);
		m_ChattingButton.setOnClickListener(m_ClickListener);

		m_SettingsButton	= (ToggleButton) findViewById(R.id.btn_settins_menu);
		m_SettingsButton.setOnClickListener(m_ClickListener);
		m_SettingsButton.setOnLongClickListener(m_LongClickListener);

		m_ButtonLayout		= (LinearLayout) findViewById(R.id.ds_buttonlayout);
		m_KeyboardView		= (KeyboardView) findViewById(R.id.custom_keyboard);

		if(m_ChattingButton != null) {
			m_ChattingBadge = new BadgeView(this, m_ChattingButton);
			m_ChattingBadge.setTextSize(12);
		}

		Global.g_bHaveSoftkey = isHasNavBar(this);
		VOALogger.error("VideoOfficeMain", "onCreate", String.format("Has Navigation Bar: %s", (Global.g_bHaveSoftkey ? "true" : "false")));

		// Immersive hiding is used only when the device has a soft navigation bar and no permanent
		// menu key (g_bHideSoftkey).
		if(Global.g_bHaveSoftkey && Global.g_bHideSoftkey) {
			if(m_MainLayout != null) {
				m_MainLayout.setOnSystemUiVisibilityChangeListener(this);
				enableFullScreen(true);
			}
		}

		m_hPreStartClient.sendEmptyMessageDelayed(0, 20);
		try {
			// TaskService is started here so its onTaskRemoved runs when the task is removed. A
			// failure to start it is only logged.
			Intent intent = new Intent(VideoOfficeMain.this, TaskService.class);
			startService(intent);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Full teardown. A pending m_hDestroyApp message is removed first so the same cleanup does not
	 * run again later. Close, PreDestroy and Global.Clear then reset the shared state, and
	 * StartupParam is reinitialised. In easy-login mode Global is initialised again; otherwise the
	 * process exits when g_bSystemExit is set.
	 */
	@Override
	protected void onDestroy()
	{
		VOALogger.error("VideoOfficeMain", "onDestroy", "onDestroy() called");
		super.onDestroy();

		if(m_hDestroyApp != null) {
			if(m_hDestroyApp.hasMessages(0)) {
				m_hDestroyApp.removeMessages(0);
			}
		}

		Close();
		PreDestroy();
		Global.Clear();
		Global.g_bGlobalInitialized	= false;
		Global.g_bIsMainRunning		= false;
		Global.g_pVOMain			= null;
		StartupParam.initParams();

		if(StartupParam.m_bUseEasyLoginMode)
			Global.Init();
		else {
			if(Global.g_bSystemExit)
				System.exit(0);
		}
	}

	/**
	 * Video rendering stops on every pause, but media work is touched only during a started
	 * conference that is not closing. When g_bOpenOtherActivity is set, capture and audio keep
	 * running. Otherwise the camera stops, audio pauses and m_hNotificationHandler posts the
	 * ongoing notification.
	 */
	@Override
	public void onPause()
	{
		VOALogger.error("VideoOfficeMain", "onPause", "onPause() called");
		Global.g_bAppPaused = true;
		Global.g_bVideoRender = false;
		super.onPause();

		if(!Global.g_bAppStarted || Global.g_bWantClose)
			return;

		if(Global.g_bOpenOtherActivity)
			return;

		Global.g_bAudioRender = false;
		if(Global.g_pCameraCapture != null)
			Global.g_pCameraCapture.StopCapture(true);

		if(Global.g_pAudioDeviceManager != null)
			Global.g_pAudioDeviceManager.onPause();

		if(Global.g_pAudioInput != null)
			Global.g_pAudioInput.onPause();

		if(Global.g_pAudioMixer != null)
			Global.g_pAudioMixer.onPause();

		m_hNotificationHandler.sendEmptyMessage(0);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Mirrors onPause. The rendering flags come back first, the locale is re-checked without
	 * forcing a download, and notification 1 is cancelled. Unless a full exit is under way, audio
	 * resumes when no other activity was opened; otherwise the g_bOpenOtherActivity flag is just
	 * cleared.
	 */
	@Override
	public void onResume()
	{
		VOALogger.error("VideoOfficeMain", "onResume", "onResume() called");
		Global.g_bAppPaused = false;
		Global.g_bVideoRender = true;
		Global.g_bAudioRender = true;
		super.onResume();

		ChangeLocale(false);

		if(Global.g_pNotificationManager != null) {
			try {
				Global.g_pNotificationManager.cancel(1);
			}
			catch (Exception e) {}
			Global.g_pNotificationManager= null;
		}

		if(!Global.g_bWantClose) {
			if(!Global.g_bOpenOtherActivity) {
				if(Global.g_pAudioDeviceManager != null)
					Global.g_pAudioDeviceManager.onResume();

				if(Global.g_pAudioInput != null)
					Global.g_pAudioInput.onResume();

				if(Global.g_pAudioMixer != null)
					Global.g_pAudioMixer.onResume();
			} else Global.g_bOpenOtherActivity = false;

			if(Global.g_pCameraCapture != null)
				Global.g_pCameraCapture.makeKeyFrame();

			// Unless the system volume is used, the output stream is set to its maximum on each
			// resume. A negative stream type skips this step.
			if(!Global.g_bUseSystemVolume && Global.g_nOutputStreamType >= 0 && Global.g_AudioManager != null) {
				Global.g_AudioManager.setStreamVolume(Global.g_nOutputStreamType, Global.g_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reacts only to the navigation bar going from hidden to shown, comparing against the previous
	 * visibility, and then schedules the re-hide through resetHideTimer.
	 */
	@Override
	public void onSystemUiVisibilityChange(int visibility) {
		if((m_nLastSystemUIVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
			if((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
				resetHideTimer();
			}
		}
		m_nLastSystemUIVisibility = visibility;
	}

	/**
	 * Regaining window focus restarts the re-hide countdown, but only when the navigation bar is
	 * being hidden at all.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(Global.g_bHaveSoftkey && Global.g_bHideSoftkey) {
			if(hasFocus)
				resetHideTimer();
		}
	}

	/**
	 * Set when a presentation display is found on the live video route at startup, and passed to
	 * AudioDeviceManager.
	 */
	public boolean					m_bIsScreenMirroring	= false;

	private final Handler m_LeanBackHandler			= new Handler();
	private final Runnable m_EnterLeanback			= new Runnable() {
		@Override
		public void run() {
			enableFullScreen(true);
		}
	};

	private PowerManager 			m_PowerManager			= null;
	private PowerManager.WakeLock 	m_WakeLock				= null;

	/**
	 * Index of the checked mode button: 0 video, 1 whiteboard, 2 media. It is -1 before the first
	 * switch, and web sharing leaves it unchanged.
	 */
	private int						m_nToobarPosition		= -1;
	public ViewGroup 				m_MainLayout			= null;
	private FrameLayout				m_FragmentLayout 		= null;
	private RelativeLayout			m_LeftbarLayout			= null;
	private ImageView				m_LogoButton			= null;
	private CheckBox				m_VideoButton			= null;
	private CheckBox				m_WhiteboardButton		= null;
	private CheckBox				m_MediaButton			= null;
	public ToggleButton				m_ChattingButton		= null;
	public BadgeView				m_ChattingBadge			= null;
	public ToggleButton				m_SettingsButton		= null;
	private LinearLayout			m_ButtonLayout			= null;
	private KeyboardView			m_KeyboardView			= null;

	public VideoConfFragment 		m_VideoConfMode			= null;
	public WhiteboardFragment 		m_WhiteboardMode		= null;
	public WebShareFragment 		m_WebShareMode			= null;
	public MediaPlayerFragment 		m_MediaPlayerMode		= null;
	public SurfaceView				m_CameraSurfaceView		= null;

	/**
	 * Last state passed to ChangeView. The click handlers and onConfigurationChanged compare
	 * against it.
	 */
	public String					m_strWBState			= "VIDEOMIN";
	/**
	 * True while the yes/no quit dialog is showing, so onBackPressed does not open it twice.
	 */
	public boolean					m_bOpenQuitDialog		= false;

	/**
	 * Listener added by ShowUtilityBar and removed by HideUtilityBar.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener m_GlobalLayoutListener = null;
	/**
	 * Previous system UI visibility, used to detect the navigation bar reappearing.
	 */
	private int 					m_nLastSystemUIVisibility = 0;

	/**
	 * Second stage of startup, run from the message posted in onCreate. It builds StartupParam,
	 * and with valid parameters or channel login mode it applies the forced locale and checks the
	 * APK version. It then detects screen mirroring, creates AudioDeviceManager, checks the
	 * network and creates the dialogs used by later stages. It ends by opening the channel dialog
	 * or the lobby, or by posting m_hStartClient. Parameter or network failures show a notice and
	 * stop the chain.
	 */
	public Handler m_hPreStartClient = new Handler(new Handler.Callback() {
		@SuppressLint({ "InlinedApi", "NewApi" })
		public boolean handleMessage(Message msg) {
			Global.g_pStartupParam = new StartupParam(Global.g_pVOMain);
			Global.g_nScreenDensity = Utility.getScreenDensity(Global.getMainActivity());
			if (Global.g_pStartupParam != null) {
				if (StartupParam.m_bUseChannelLoginMode || Global.g_pStartupParam.isValidParams() > 0) {
					ChangeLocale(true);
					Global.g_pCircleProgressDialog = new CircleProgressDialog(Global.g_pVOMain);

					// A negative result from compareVersions means the installed version is below
					// the one in the parameters. A notice is then shown and startup stops.
					if(Global.g_strAPKVersion != null && Global.g_pStartupParam.apkVersion != null
							&& Utility.compareVersions(Global.g_strAPKVersion, Global.g_pStartupParam.apkVersion) < 0) {
						Global.getMainActivity().showNotice(R.string.MLMSG_INFORMATION, Utility.getString(R.string.err_msg_not_match_version), true);
						return false;
					} else {
						try
						{
							// Mirroring is detected when the selected live video route has a
							// presentation display. Failures here are only logged and startup
							// continues.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
								MediaRouter MR = (MediaRouter) getSystemService(MEDIA_ROUTER_SERVICE);
								Display PresentationDisplay = null;
								MediaRouter.RouteInfo selectedRoute = MR.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);

								if(selectedRoute != null)
									PresentationDisplay = selectedRoute.getPresentationDisplay();

								if (PresentationDisplay != null) {
									VOALogger.error("VideoOfficeMain", "Start", "Screen mirroring detected: " + PresentationDisplay.getName());
									m_bIsScreenMirroring = true;
									toastMsgInformation(Utility.getString(R.string.err_msg_detect_screen_mirroring_change_audio));
								}
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}

						Global.g_pAudioDeviceManager = new AudioDeviceManager(Global.g_AudioManager, Global.getMainActivity(), m_bIsScreenMirroring);

						Global.g_pConnectivityManager = (ConnectivityManager) Global.getMainActivity().getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
						if (Global.g_pConnectivityManager != null) {
							NetworkInfo NetInfo = Global.g_pConnectivityManager.getActiveNetworkInfo();
							// Without an active network nothing else is created. In lobby mode
							// g_bWantClose is set too, so later teardown takes the full-exit path.
							if (NetInfo == null) {
								if(StartupParam.m_bUseLobbyMode)
									Global.g_bWantClose = true;
								Global.getMainActivity().showNotice(R.string.MLMSG_INFORMATION, Utility.getString(R.string.err_msg_failed_to_no_network_msg), true);
								return false;
							}

							String Type = null;
							String SubType = null;
							Global.g_nNetworkType = NetInfo.getType();
							Global.g_nNetworkSubType = NetInfo.getSubtype();
							Type = NetInfo.getTypeName();
							SubType = NetInfo.getSubtypeName(); if(SubType == null) SubType = "none";
							if(Global.g_nNetworkType == ConnectivityManager.TYPE_MOBILE) {
								VOALogger.error("VideoOfficeMain", "Start", String.format("Network - > %s (%s)", Type, SubType));
								toastMsg(Utility.getString(R.string.err_msg_mobile_network_message), 1, true);
							}
							else
								VOALogger.error("VideoOfficeMain", "Start", String.format("Network - > %s", Type));
							// The local IP address is read only when a ConnectivityManager was
							// obtained.
							Global.g_LocalIpAddress = SocketUtility.getLocalIpAddress();
						}

						Global.g_pAudioMixer			= new AudioMixer();
						Global.g_pVolumeDialog			= new VolumeDialog(GetMainLayout());
						Global.g_pChatDialog			= new ChatDialog(GetMainLayout());
						Global.g_pNetworkStatusDialog	= new NetworkStatusDialog(GetMainLayout());
						Global.g_pDebugDialog			= new DebugDialog(GetMainLayout());
						Global.g_pVideoOfficeChannel	= new VideoOfficeChannel(GetMainLayout());

						String strWebLinkTitle = Global.g_pStartupParam.channelName;
						String strWebLink = Global.g_pStartupParam.channelWeb;
						// A channel entry is added only when both the channel name and its web
						// address are non-empty.
						if(strWebLinkTitle != null && !strWebLinkTitle.isEmpty() && strWebLink != null && !strWebLink.isEmpty())
							Global.g_pVideoOfficeChannel.AddChannelInfo(new ChannelItem(false, Global.g_pStartupParam.channelName, Global.g_pStartupParam.channelWeb, null, Global.g_pStartupParam.channelIcon, R.drawable.icon_chrome), false);

						if(Global.g_bRegisterEasyLoginService && Global.g_pStartupParam.serverInfoURL != null && !Global.g_pStartupParam.serverInfoURL.isEmpty())
							Global.g_pEasyLoginRegister = new EasyLoginRegister(Global.getMainActivity(), Global.g_pStartupParam.serverInfoURL);

						if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							Global.g_pScreenRecorder	= new ScreenRecorder(Global.g_pVOMain);
						}

						// Outside lobby mode, channel login without launch data waits for the user
						// in the channel dialog. Every other case starts the client right away
						// with what = 0.
						if(!StartupParam.m_bUseLobbyMode) {
							if(Global.g_pStartupParam.launchData == null && StartupParam.m_bUseChannelLoginMode)
								Global.g_pVideoOfficeChannel.OpenDialog();
							else
								m_hStartClient.sendEmptyMessage(0);
						}
						else {
							Global.g_pVideoOfficeLobby = new VideoOfficeLobby(GetMainLayout());
							Global.g_pVideoOfficeLobby.OpenDialog(0);
						}
						return true;
					}
				}
				else {
					// isValidParams above 0 means the parameters are valid. Below -1 the detailed
					// error from getParamsError is shown; 0 and -1 show the generic message.
					if(Global.g_pStartupParam.isValidParams() < -1) {
						Global.getMainActivity().showNotice(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_invalid_web_parameters_title) + Global.g_pStartupParam.getParamsError(), true);
					}
					else {
						Global.getMainActivity().showNotice(R.string.MLMSG_INFORMATION, Utility.getString(R.string.err_msg_invalid_web_parameters_msg), true);
					}
				}
			}
			return false;
		}
	});

	/**
	 * Third stage: builds the conference objects and connects. If the channel dialog is still open
	 * it is closed first; in lobby mode the lobby is then opened and nothing else happens for this
	 * message. Capture objects and call dialogs are created only outside observer mode. The
	 * floating video dialog is the M1 variant only when small video is both supported and enabled,
	 * and a dummy otherwise.
	 */
	public Handler m_hStartClient = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if(Global.g_pVideoOfficeChannel != null) {
				if(Global.g_pVideoOfficeChannel.IsOpen()) {
					Global.g_pVideoOfficeChannel.CloseDialog();
					Global.g_pVideoOfficeChannel = null;

					if(StartupParam.m_bUseLobbyMode) {
						Global.g_pVideoOfficeLobby = new VideoOfficeLobby(GetMainLayout());
						Global.g_pVideoOfficeLobby.OpenDialog(0);
						return true;
					}
				}
			}

			// what == 0: room parameters are taken from the launching intent
			boolean bIsLobbyMode = false;
			if(msg.what == 0) {
				bIsLobbyMode = true;
			}
			Global.g_bConfClose	= false;

			if(m_FragmentLayout.getVisibility() != View.VISIBLE)
				m_FragmentLayout.setVisibility(View.VISIBLE);

			ShowLeftbar();

			if(!StartupParam.m_bUseVideoSharing)
				m_VideoButton.setVisibility(View.GONE);

			if(!StartupParam.m_bUseWhiteboardSharing)
				m_WhiteboardButton.setVisibility(View.GONE);

			if(!StartupParam.m_bUseMediaSharing)
				m_MediaButton.setVisibility(View.GONE);

			// The startup default video mode becomes both the current and the original mode before
			// VideoConfMain is created.
			Global.g_strVideoMode	= Global.g_pStartupParam.defaultVideoModeEx;
			Global.g_strVideoModeOrg= Global.g_strVideoMode;
			Global.g_pVideoMain 	= new VideoConfMain(Global.g_pVOMain);
			Global.g_pUserInfoSidebar	= new UserInfoSidebar(VideoOfficeMain.this);

			if(!StartupParam.m_bObserverMode) {
				Global.g_pMediaCapture	= new MediaCapture(true);
				Global.g_pCameraCapture	= new CameraCapture(getApplicationContext());
				Global.g_pAudioInput	= new AudioInputThread();

				if(StartupParam.m_bInviteVisible)
					Global.g_pUserInviteDialog = new UserInviteDialog(GetMainLayout());

				if(StartupParam.m_bUseSIPCall)
					Global.g_pSipCallDialog = new SipCallDialog(GetMainLayout());

				if(StartupParam.m_bUseIPPBXCall)
					Global.g_pPhoneCallDialog = new PhoneCallDialog(GetMainLayout());

				if(StartupParam.m_bSupportSmallVideo && StartupParam.m_bUseSmallVideo)
					Global.g_pFloatingVideoDialog = new FloatingVideoDialogM1();
				else
					Global.g_pFloatingVideoDialog = new FloatingVideoDialogDummy();
			}

			Global.g_pSettingsDialog		= new SettingsDialog(GetMainLayout());
			Global.g_pSettingsMenu			= new SettingsMenu(GetMainLayout());
			Global.g_pConfInfoDialog		= new ConfInfoDialog(GetMainLayout());
			Global.g_pUserInfoDialog	   	= new UserInfoDialog(GetMainLayout());
			Global.g_pAuthoritySettingDialog= new AuthoritySettingDialog(GetMainLayout());
			Global.g_pQuitDialog			= new QuitDialog(GetMainLayout());

			if(StartupParam.m_bSupportFileSharing && StartupParam.m_bUseFileSharing)
				Global.g_pFileShareDialog = new FileShareDialog(GetMainLayout());

			if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Global.g_pMyDesktopSharing = new MyDesktopSharing();
			}

			// Authority is applied to the buttons and toolbars before any connection or room
			// request below.
			m_hSetAuthority.sendEmptyMessage(0);
			// In lobby mode with an existing manager, the room comes from the lobby_* intent
			// extras. A non-empty lobby_RoomNum sends Send_CER with it. An empty one sends
			// Send_CMR with the title, user limit, password, auto-right value and video mode.
			if(StartupParam.m_bUseLobbyMode && Global.g_pVOManager != null) {
				if(Global.g_pVideoOfficeLobby != null)
					Global.g_pVideoOfficeLobby.CloseDialog();

				if(bIsLobbyMode) {
					Intent Intent = getIntent();
					String strRoomTitle = Intent.getStringExtra("lobby_RoomTitle");
					String strConfNOE = Intent.getStringExtra("lobby_RoomNum");
					String strCompanyID = Intent.getStringExtra("lobby_CompanyIndex");
					String strMaxUser = Intent.getStringExtra("lobby_MaxPerson");
					String strPassword = Intent.getStringExtra("lobby_Password");
					String strAutoRight = Intent.getStringExtra("lobby_AutoRight");
					String strVideoMode = Intent.getStringExtra("lobby_VideoMode");

					Global.g_pStartupParam.roomTitle = strRoomTitle;

					if (Global.g_pVOManager != null) {
						if (!strConfNOE.isEmpty())
							Global.g_pVOManager.Send_CER(strRoomTitle, "", strConfNOE, strCompanyID, strMaxUser, strPassword);
						else
							Global.g_pVOManager.Send_CMR(strRoomTitle, strMaxUser, strPassword, strAutoRight, strVideoMode);
					}
				}
			}
			else {
				// Otherwise the first call creates VONetManager, parses rightState into the
				// authority state and connects. When a manager already exists outside lobby mode,
				// nothing further happens here.
				if (Global.g_pVOManager == null) {
					Global.g_pVOManager = new VONetManager(Global.g_pVOMain);
					Global.parseAuthority(Global.g_pStartupParam.rightState);
					if (Global.g_pVOManager != null)
						Global.g_pVOManager.Connect(true);
				}
			}
			return true;
		}
	});

	/**
	 * Applies g_MyAuthority to the controls. The three mode buttons are enabled, or disabled and
	 * grayed with a multiply filter, according to bShareModeChange. The video and whiteboard
	 * toolbars follow bVideoModeChange and bWhiteboardDraw, an open settings menu is closed, and
	 * any exception is only logged.
	 */
	public Handler m_hSetAuthority = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				if (Global.g_MyAuthority.bShareModeChange) {
					m_VideoButton.setEnabled(true);
					m_VideoButton.getBackground().setColorFilter(null);
					m_WhiteboardButton.setEnabled(true);
					m_WhiteboardButton.getBackground().setColorFilter(null);
					m_MediaButton.setEnabled(true);
					m_MediaButton.getBackground().setColorFilter(null);
				} else {
					m_VideoButton.setEnabled(false);
					m_VideoButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					m_WhiteboardButton.setEnabled(false);
					m_WhiteboardButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
					m_MediaButton.setEnabled(false);
					m_MediaButton.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				}

				if(Global.g_MyAuthority.bVideoModeChange) {
					if(m_VideoConfMode != null)
						m_VideoConfMode.EnableToolbar();
				}
				else {
					if(m_VideoConfMode != null)
						m_VideoConfMode.DisableToolbar();
				}

				if(Global.g_MyAuthority.bWhiteboardDraw) {
					if(m_WhiteboardMode != null)
						m_WhiteboardMode.EnableToolbar();
				}
				else {
					if(m_WhiteboardMode != null)
						m_WhiteboardMode.DisableToolbar();
				}

				if (Global.g_pSettingsMenu != null) {
					if (Global.g_pSettingsMenu.IsOpen())
						Global.g_pSettingsMenu.CloseDialog();
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	});

	/**
	 * Applies a change of the user's own role. A captain gets the video full-screen button; anyone
	 * else loses it, and an open authority settings dialog is closed. The General and Observer
	 * roles also have their audio volume cleared. In every case the settings menu closes and the
	 * file share dialog is asked to refresh its file information.
	 */
	public Handler m_hChangeMyRight	= new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try
			{
				if(Global.g_bIsCaptain) {
					if(m_VideoConfMode != null) {
						if(m_VideoConfMode.m_FullScreenButton != null) {
							m_VideoConfMode.m_FullScreenButton.setVisibility(View.VISIBLE);
						}
					}
				}
				else
				{
					if(m_VideoConfMode != null) {
						if(m_VideoConfMode.m_FullScreenButton != null) {
							m_VideoConfMode.m_FullScreenButton.setVisibility(View.GONE);
						}
					}

					if((Global.g_MyRight.equalsIgnoreCase("General")
							|| Global.g_MyRight.equalsIgnoreCase("Observer"))
							&& Global.g_pAudioInput != null) {
						Global.g_pAudioInput.ClearAudioVolume();
					}

					if(Global.g_pAuthoritySettingDialog != null) {
						if(Global.g_pAuthoritySettingDialog.IsOpen()) {
							Global.g_pAuthoritySettingDialog.CloseDialog();
						}
					}
				}

				if (Global.g_pSettingsMenu != null) {
					if (Global.g_pSettingsMenu.IsOpen())
						Global.g_pSettingsMenu.CloseDialog();
				}

				if(Global.g_pFileShareDialog != null) {
					Global.g_pFileShareDialog.m_hRefreshFileInfo.sendEmptyMessage(0);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	});

	/**
	 * Slides the left bar out unless g_bShowToolbarAlways is set; ShowLeftbar brings it back.
	 */
	public Handler m_hHideLeftbar = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				if(Global.g_pVOMain != null && !Global.g_bShowToolbarAlways) {
					Animation Anim = AnimationUtils.loadAnimation(Global.g_pVOMain.getApplicationContext(), R.anim.slide_out_vertical_left);
					m_LeftbarLayout.setAnimation(Anim);
					m_LeftbarLayout.setVisibility(View.GONE);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return true;
		}
	});

	/**
	 * Posts the notification from createNotification under id 1, the id every cancel in this class
	 * uses. It is triggered from onPause.
	 */
	public Handler m_hNotificationHandler= new Handler(new Handler.Callback() {
		@SuppressLint({ "NewApi" })
		public boolean handleMessage(Message msg) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
				Notification notification = createNotification();
				if(notification != null)
					Global.g_pNotificationManager.notify(1, notification);
			}
			return true;
		}
	});

	/**
	 * Fallback teardown posted by PreFinishPrcs 3000 ms after finish(). It runs Close and
	 * PreDestroy and may exit the process, and runs only if onDestroy has not removed the message
	 * first.
	 */
	private Handler m_hDestroyApp		= new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			VOALogger.error("VideoOfficeMain", "DestroyApp", "DestroyApp() called");
			Close();
			PreDestroy();
			Global.g_pVOMain = null;

			if(!StartupParam.m_bUseEasyLoginMode && Global.g_bSystemExit)
				System.exit(0);
			return true;
		}
	});

	/**
	 * Mode buttons require bShareModeChange. Tapping the mode already shown re-checks its box,
	 * because the CheckBox unchecked itself on the click, and returns. Otherwise the new state is
	 * sent with Send_CWS and applied locally with ChangeView, always as the MIN variant.
	 */
	private View.OnClickListener m_ClickListener	= new View.OnClickListener() {
		public void onClick(View v)
		{
			if(v == m_VideoButton) {
				if(!Global.g_MyAuthority.bShareModeChange)
					return;

				if(m_strWBState.equalsIgnoreCase("VIDEOMAX") || m_strWBState.equalsIgnoreCase("VIDEOMIN")) {
					m_VideoButton.setChecked(true);
					return;
				}

				// A video switch sends no M-mode and passes g_strVideoMode for both modes.
				// Whiteboard and media switches pass the stored g_strVideoModeM.
				String strNewState = "VIDEOMIN";
				if(Global.g_pVOManager != null)
					Global.g_pVOManager.Send_CWS(strNewState, null);

				ChangeView(strNewState, Global.g_strVideoMode, Global.g_strVideoMode, false);
			}
			else if(v == m_WhiteboardButton) {
				if(!Global.g_MyAuthority.bShareModeChange)
					return;

				if(m_strWBState.equalsIgnoreCase("DOCMAX")) {
					m_WhiteboardButton.setChecked(true);
					return;
				}

				if(m_strWBState.equalsIgnoreCase("DOCMIN")) {
					m_WhiteboardButton.setChecked(true);
					return;
				}

				String strNewState = "DOCMIN";
				if(Global.g_pVOManager != null)
					Global.g_pVOManager.Send_CWS(strNewState, Global.g_strVideoModeM);
				ChangeView(strNewState, Global.g_strVideoModeM, Global.g_strVideoMode, false);
			}
			else if(v == m_MediaButton) {
				if(!Global.g_MyAuthority.bShareModeChange)
					return;

				if(m_strWBState.equalsIgnoreCase("MOVIEMAX")) {
					m_MediaButton.setChecked(true);
					return;
				}

				if(m_strWBState.equalsIgnoreCase("MOVIEMIN")) {
					m_MediaButton.setChecked(true);
					return;
				}

				String strNewState = "MOVIEMIN";
				if(Global.g_pVOManager != null)
					Global.g_pVOManager.Send_CWS(strNewState, Global.g_strVideoModeM);
				ChangeView(strNewState, Global.g_strVideoModeM, Global.g_strVideoMode, false);
			}
			else if(v == m_ChattingButton) {
				// The chat and settings buttons toggle their dialog open or closed. The settings
				// menu receives the button view in OpenDialog.
				if(Global.g_pChatDialog != null) {
					if(!Global.g_pChatDialog.IsOpen())
						Global.g_pChatDialog.OpenDialog(null,false);
					else
						Global.g_pChatDialog.CloseDialog();
				}
			}
			else if(v == m_SettingsButton) {
				if(Global.g_pSettingsMenu != null) {
					if(!Global.g_pSettingsMenu.IsOpen())
						Global.g_pSettingsMenu.OpenDialog(v);
					else
						Global.g_pSettingsMenu.CloseDialog();
				}
			}
		}
	};

	/**
	 * Set once the debug password has been accepted, so later long presses on the logo open the
	 * debug dialog directly.
	 */
	private boolean m_bPasswordInput = false;
	/**
	 * Every long press vibrates for 35 ms. The logo opens the debug dialog, asking for a password
	 * first unless debug mode is on or the password was already accepted. The settings button
	 * toggles the network status dialog.
	 */
	private View.OnLongClickListener m_LongClickListener	= new View.OnLongClickListener() {
		public boolean onLongClick(View v)
		{
			if(Global.g_Vibrator != null)
				Global.g_Vibrator.vibrate(35);

			if(v == m_LogoButton)
			{
				if(!StartupParam.m_bDebugMode && !m_bPasswordInput) {
					Global.g_pPasswordInputDialog = new PasswordInputDialog(m_MainLayout);
					Global.g_pPasswordInputDialog.OpenDialog(new PasswordInputDialog.OnResultListener() {
						@Override
						public void onCancel() {
							Global.g_pPasswordInputDialog = null;
						}

						@Override
						public void onOK(String strPassword) {
							// A wrong or empty entry shows the MLMSG_19 toast; a null result only
							// clears the dialog reference.
							if (strPassword != null) {
								if (!strPassword.isEmpty()
										&& strPassword.equals("qwe123")) {
									m_bPasswordInput = true;
									if(Global.g_pDebugDialog != null)
										Global.g_pDebugDialog.OpenDialog();
								}
								else Global.getMainActivity().toastMsg(Utility.getString(R.string.MLMSG_19), 1, false);
							}
							Global.g_pPasswordInputDialog = null;
						}
					});
				}
				else {
					if(Global.g_pDebugDialog != null)
						Global.g_pDebugDialog.OpenDialog();
				}
			}
			else if(v == m_SettingsButton) {
				if(Global.g_pNetworkStatusDialog.IsOpen())
					Global.g_pNetworkStatusDialog.CloseDialog();
				else
					Global.g_pNetworkStatusDialog.OpenDialog();
			}
			return true;
		}
	};

	/**
	 * Started-only service (onBind returns null), launched from onCreate. When the task is removed
	 * it logs this and stops itself.
	 */
	public static class TaskService extends Service {
		public TaskService() {
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onTaskRemoved(Intent rootIntent)
		{
			VOALogger.error("VideoOfficeMain", "onTaskRemoved", "Task Removed !!!");
			stopSelf();
		}
	}
}
