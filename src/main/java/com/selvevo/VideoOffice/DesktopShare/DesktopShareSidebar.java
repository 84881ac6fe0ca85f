/*
 * Builds an overlay on the activity's main layout. It holds a black panel with the desktop image,
 * a hidden input box and a top toolbar, plus an edge tab that stays while the panel is hidden.
 * StartDesktopShare picks the channel, shows the panel, sets capture mode and connects on a
 * background thread through the shared SocketDSManager; StopDesktopShare undoes all of it. Frame
 * and reconnect messages arrive through the three public Handlers, all on the main looper, and
 * they ignore messages once m_bStarted is false. Control requests, releases and keys go out
 * through Global.g_pSocketDSThread.
 */
package com.selvevo.VideoOffice.DesktopShare;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeMain;
import com.selvevo.videooffice.standard.R;

/**
 * Viewer side of desktop sharing: connects to the desktop-share server as a viewer and shows
 * the shared desktop (DSImageView) over the meeting screen. With control granted (capture mode)
 * touches and the soft keyboard are sent to the sharer. Hiding it leaves a tab on the screen
 * edge to open it again while the share goes on.
 */
public class DesktopShareSidebar
{
	private static final int MAX_RECONNECT = 10;
	private static final int RECONNECT_DELAY = 3000;

	/**
	 * Static so IsOpen works without an instance; it follows whether the panel is showing
	 * (ShowSidebar, HideSidebar, StopDesktopShare), not whether the connection runs.
	 */
	private static boolean m_bIsOpen = false;

	private VideoOfficeMain m_Activity = null;
	private String m_strUserName = null;

	private FrameLayout m_RootLayout = null;
	private FrameLayout m_PanelLayout = null;
	private DSImageView m_ImageView = null;
	private ForwardEditText m_EditText = null;
	private TextView m_TitleText = null;
	private ImageButton m_ControlButton = null;
	private ImageButton m_KeyboardButton = null;
	private ImageButton m_CloseButton = null;
	private ImageButton m_OpenButton = null;

	private int m_nChannel = 0;
	/**
	 * Reset on a fresh start and on each successful connect, so MAX_RECONNECT bounds consecutive
	 * failures only.
	 */
	private int m_nReconnectCount = 0;
	private boolean m_bRemoteAccess = false;
	private boolean m_bKeyboardShown = false;
	/**
	 * Read by the connect thread to find out whether the viewer was stopped while it connected, so
	 * it must be volatile.
	 */
	private volatile boolean m_bStarted = false;
	private volatile boolean m_bCaptureMode = false;

	private final Handler m_hUIHandler = new Handler(Looper.getMainLooper());

	public DesktopShareSidebar(VideoOfficeMain activity, String userName)
	{
		m_Activity = activity;
		m_strUserName = userName != null ? userName : "";
		// 44 dp in pixels: at density 2.0 this is 88, used for every button's width and height,
		// and a quarter of it (22) pads the title.
		int nButtonSize = (int)(44 * activity.getResources().getDisplayMetrics().density);

		m_RootLayout = new FrameLayout(activity);
		m_PanelLayout = new FrameLayout(activity);
		m_PanelLayout.setBackgroundColor(Color.BLACK);
		m_PanelLayout.setClickable(true);
		m_RootLayout.addView(m_PanelLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		m_ImageView = new DSImageView(activity);
		m_ImageView.setId(R.id.ds_image);
		m_PanelLayout.addView(m_ImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Invisible edit box that takes the soft keyboard input and forwards it as key messages
		m_EditText = new ForwardEditText(activity);
		m_EditText.setId(R.id.ds_input);
		m_EditText.setAlpha(0.0f);
		// A GONE view cannot take focus for the soft keyboard, so the box stays visible, only 1x1
		// and transparent.
		m_PanelLayout.addView(m_EditText, new FrameLayout.LayoutParams(1, 1));

		LinearLayout toolbar = new LinearLayout(activity);
		toolbar.setOrientation(LinearLayout.HORIZONTAL);
		toolbar.setGravity(Gravity.CENTER_VERTICAL);
		toolbar.setBackgroundColor(0x80000000);
		m_TitleText = new TextView(activity);
		m_TitleText.setTextColor(Color.WHITE);
		m_TitleText.setSingleLine(true);
		m_TitleText.setPadding(nButtonSize / 4, 0, 0, 0);
		toolbar.addView(m_TitleText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		m_ControlButton = AddButton(toolbar, android.R.drawable.ic_menu_manage, nButtonSize);
		m_ControlButton.setId(R.id.ds_control);
		m_KeyboardButton = AddButton(toolbar, android.R.drawable.ic_menu_edit, nButtonSize);
		m_CloseButton = AddButton(toolbar, android.R.drawable.ic_menu_close_clear_cancel, nButtonSize);
		m_PanelLayout.addView(toolbar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		m_OpenButton = new ImageButton(activity);
		m_OpenButton.setImageResource(android.R.drawable.ic_menu_slideshow);
		m_OpenButton.setBackgroundColor(0x80000000);
		m_OpenButton.setOnClickListener(m_ButtonListener);
		m_OpenButton.setVisibility(View.GONE);
		m_RootLayout.addView(m_OpenButton, new FrameLayout.LayoutParams(nButtonSize, nButtonSize, Gravity.RIGHT | Gravity.CENTER_VERTICAL));

		UpdateTitle();
	}

	/**
	 * Every toolbar button shares m_ButtonListener, which tells them apart by reference, so a new
	 * button also needs its own branch there.
	 */
	private ImageButton AddButton(LinearLayout toolbar, int nIcon, int nSize)
	{
		ImageButton button = new ImageButton(m_Activity);
		button.setImageResource(nIcon);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setOnClickListener(m_ButtonListener);
		toolbar.addView(button, new LinearLayout.LayoutParams(nSize, nSize));
		return button;
	}

	public static boolean IsOpen()
	{
		return m_bIsOpen;
	}

	/** Opens the viewer and connects to the share of the room, or of the remote-access channel. */
	public void StartDesktopShare(boolean bRemoteAccess)
	{
		// Our own screen share announced back to us: there is nothing to view
		if (Global.g_pMyDesktopSharing != null && Global.g_pMyDesktopSharing.IsRunning())
			return;

		// A remote-access sharer sends to the channel named by our text socket handle
		int nChannel = Utility.parseInt(bRemoteAccess ? Global.g_MyTSockH : Global.g_RoomNO);
		// True only for a viewer already running that is sent to another channel, e.g. started on
		// room 12 and then asked for remote access on handle 34; that case reconnects below.
		boolean bChannelChanged = m_bStarted && nChannel != m_nChannel;
		m_nChannel = nChannel;
		m_bRemoteAccess = bRemoteAccess;

		ShowSidebar();
		// Capture mode is reset only on a fresh start or a channel switch, so reopening the same
		// share keeps control already granted; remote access starts with control.
		if (!m_bStarted || bChannelChanged)
			SetCaptureMode(bRemoteAccess);

		if (!m_bStarted) {
			m_bStarted = true;
			m_nReconnectCount = 0;
			if (Global.g_pSocketDSManager == null)
				Global.g_pSocketDSManager = new SocketDSManager();
			Connect();
		} else if (bChannelChanged) {
			// Switching goes through the reconnect handler so the old connection is stopped and
			// the image cleared before Connect picks up the new m_nChannel.
			m_hDSSocketReconnect.sendEmptyMessage(0);
		}
	}

	/**
	 * m_bStarted drops first so the handlers and a connect thread still running ignore late work;
	 * then queued reconnects and redraws are removed, the manager stops and the overlay is
	 * detached, so a later start adds it again.
	 */
	public void StopDesktopShare()
	{
		m_bStarted = false;
		m_bCaptureMode = false;
		m_hDSSocketReconnect.removeMessages(0);
		// m_hBitmapChange messages stay queued, but its handler checks m_bStarted and ignores
		// them.
		m_hBitmapUpdate.removeMessages(1);
		m_hBitmapUpdate.removeMessages(2);

		HideKeyboard();
		// The socket thread recycles the desktop bitmap when it stops
		m_ImageView.SetImageBitmap(null);
		if (Global.g_pSocketDSManager != null)
			Global.g_pSocketDSManager.Stop();

		ViewGroup parent = (ViewGroup)m_RootLayout.getParent();
		if (parent != null)
			parent.removeView(m_RootLayout);
		m_bIsOpen = false;
	}

	/**
	 * Attaches the overlay on first use or after StopDesktopShare removed it; with no main layout
	 * yet it returns before showing anything, leaving m_bIsOpen unchanged.
	 */
	private void ShowSidebar()
	{
		if (m_RootLayout.getParent() == null) {
			ViewGroup mainLayout = m_Activity.GetMainLayout();
			if (mainLayout == null)
				return;
			mainLayout.addView(m_RootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		m_RootLayout.bringToFront();
		m_PanelLayout.setVisibility(View.VISIBLE);
		m_OpenButton.setVisibility(View.GONE);
		// Reopening shows the last desktop at once instead of a black panel until the next frame;
		// drawing a recycled bitmap throws, hence the check.
		if (DSGlobal.g_ImageBitmap != null && !DSGlobal.g_ImageBitmap.isRecycled())
			m_ImageView.SetImageBitmap(DSGlobal.g_ImageBitmap);
		m_bIsOpen = true;
		UpdateButtons();
	}

	/**
	 * Hides only the panel: the connection and frame updates go on, which is why the edge tab
	 * appears only while m_bStarted is set.
	 */
	public void HideSidebar()
	{
		HideKeyboard();
		m_PanelLayout.setVisibility(View.GONE);
		m_OpenButton.setVisibility(m_bStarted ? View.VISIBLE : View.GONE);
		m_bIsOpen = false;
	}

	public boolean IsCaptureMode()
	{
		return m_bCaptureMode;
	}

	/** Control of the remote desktop granted or taken back; called from the socket thread too. */
	public void SetCaptureMode(final boolean bCaptureMode)
	{
		// The flag changes at once on the calling thread, so SendKeyboardMsg and the control
		// button see it immediately; the view changes wait for the main thread.
		m_bCaptureMode = bCaptureMode;
		m_hUIHandler.post(new Runnable() {
			@Override
			public void run() {
				m_ImageView.setCaptureMode(bCaptureMode);
				if (!bCaptureMode)
					HideKeyboard();
				UpdateButtons();
			}
		});
	}

	/** Remote cursor position in desktop pixels (socket thread). */
	public void SetMousePosition(int nX, int nY)
	{
		m_ImageView.SetCursor(nX, nY);
	}

	public void SendKeyboardMsg(int nKeyCode, int nScanCode, byte btState, byte btShift)
	{
		if (!m_bCaptureMode || Global.g_pSocketDSThread == null)
			return;
		Global.g_pSocketDSThread.SendKeyboardMsg(nKeyCode, nScanCode, btState, btShift);
	}

	// Connects in the background; a failed connect is retried through m_hDSSocketReconnect
	private void Connect()
	{
		// Manager and channel are taken now, so a channel change while this thread runs does not
		// alter this attempt.
		final SocketDSManager manager = Global.g_pSocketDSManager;
		final int nChannel = m_nChannel;
		if (manager == null || Global.g_pStartupParam == null || Global.g_pStartupParam.dsAddress == null) {
			VOALogger.error("DesktopShareSidebar", "Connect", "No desktop share server");
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean bConnected = manager.Start(nChannel, DSPacket.DS_USERTYPE_VIEWMODE);
				// The viewer may have been stopped while this thread connected; the new connection
				// is then closed instead of kept.
				if (!m_bStarted) {
					manager.Stop();
				} else if (bConnected) {
					m_nReconnectCount = 0;
				} else if (m_nReconnectCount++ < MAX_RECONNECT) {
					m_hDSSocketReconnect.sendEmptyMessageDelayed(0, RECONNECT_DELAY);
				} else {
					VOALogger.error("DesktopShareSidebar", "Connect", String.format("Connect failed (channel: %d)", nChannel));
				}
			}
		}, "DSConnect").start();
	}

	private void ShowKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null)
			return;
		m_EditText.requestFocus();
		imm.showSoftInput(m_EditText, InputMethodManager.SHOW_FORCED);
		m_bKeyboardShown = true;
	}

	private void HideKeyboard()
	{
		if (!m_bKeyboardShown)
			return;
		InputMethodManager imm = (InputMethodManager)m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(m_EditText.getWindowToken(), 0);
		m_EditText.clearFocus();
		m_bKeyboardShown = false;
	}

	private void UpdateButtons()
	{
		// Asking for control goes with remote access support; a remote-access viewer has it already
		boolean bCanRequest = !m_bRemoteAccess && StartupParam.m_bSupportRemoteAccess && StartupParam.m_bUseRemoteAccess;
		m_ControlButton.setVisibility(bCanRequest ? View.VISIBLE : View.GONE);
		// The same button requests or releases control; it is dimmed while control is not held.
		m_ControlButton.setAlpha(m_bCaptureMode ? 1.0f : 0.5f);
		m_KeyboardButton.setVisibility(m_bCaptureMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs on every frame update, so with g_bShowFPS the rate follows DSGlobal.g_ulRecvBytePerSec;
	 * e.g. 12.345 shows as 'name  (12.3 KB/s)'.
	 */
	private void UpdateTitle()
	{
		if (Global.g_bShowFPS)
			m_TitleText.setText(String.format("%s  (%.1f KB/s)", m_strUserName, DSGlobal.g_ulRecvBytePerSec));
		else
			m_TitleText.setText(m_strUserName);
	}

	private View.OnClickListener m_ButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == m_CloseButton) {
				HideSidebar();
			} else if (v == m_OpenButton) {
				ShowSidebar();
			} else if (v == m_KeyboardButton) {
				if (m_bKeyboardShown)
					HideKeyboard();
				else
					ShowKeyboard();
			} else if (v == m_ControlButton && Global.g_pSocketDSThread != null) {
				// Control is granted by the sharer (SRRR), given back at once
				if (m_bCaptureMode) {
					// Release is sent first, then capture mode drops here without waiting for a
					// reply; a request changes nothing locally.
					Global.g_pSocketDSThread.Send_CRRL();
					SetCaptureMode(false);
				} else {
					Global.g_pSocketDSThread.Send_CRR();
				}
			}
		}
	};

	/** what 0: the desktop bitmap was created anew (first frame or new desktop size). */
	public Handler m_hBitmapChange = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// A late message after a stop is ignored so the cleared view is not given the bitmap
			// again.
			if (msg.what == 0 && m_bStarted) {
				m_ImageView.SetImageBitmap(DSGlobal.g_ImageBitmap);
				UpdateTitle();
			}
			return true;
		}
	});

	/** what 1: a full frame was drawn, what 2: changed tiles were drawn. */
	public Handler m_hBitmapUpdate = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if ((msg.what == 1 || msg.what == 2) && m_bStarted) {
				// The bitmap can be replaced for a new desktop size; rebinding here shows a frame
				// drawn into the new one even if the view still holds the old.
				if (m_ImageView.GetImageBitmap() != DSGlobal.g_ImageBitmap)
					m_ImageView.SetImageBitmap(DSGlobal.g_ImageBitmap);
				m_ImageView.invalidate();
				UpdateTitle();
			}
			return true;
		}
	});

	/** what 0: drop the desktop-share connection and connect again (receive errors, debug menu). */
	public Handler m_hDSSocketReconnect = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what != 0 || !m_bStarted || Global.g_pSocketDSManager == null)
				return true;
			VOALogger.info("DesktopShareSidebar", "m_hDSSocketReconnect", String.format("Reconnect (channel: %d)", m_nChannel));
			m_ImageView.SetImageBitmap(null);
			Global.g_pSocketDSManager.Stop();
			// The retry count is not reset here, so reconnects from this handler share the
			// MAX_RECONNECT budget until a connect succeeds.
			Connect();
			return true;
		}
	});
}
