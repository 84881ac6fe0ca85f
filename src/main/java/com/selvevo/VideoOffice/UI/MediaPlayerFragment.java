/*
 * Plays a shared movie or music file in channel slot 256 and drives a bottom control bar with
 * play, stop, eject, position and volume controls. Player callbacks (MediaPlaystatusCallback) and
 * status strings passed to SetStatus are both turned into messages for m_hPlayStatus, which
 * updates the time labels, status text and button states on the handler's thread. The player view,
 * channel slot, floating dialog and media share are held in Global fields that other code reads,
 * so setup and teardown order matters. onCreateView creates the player, onViewCreated builds slot
 * 256, onActivityCreated attaches the player to it, and onDestroyPrcs undoes all of these. Any
 * control interaction restarts a 3000 ms timer that slides the bar out.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.DesktopShare.DesktopShareSidebar;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.MediaCapture;
import com.selvevo.VideoOffice.Network.ChannelView;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videooffice.standard.R;

/**
 * Registered as the touch listener of the top frame so that a touch-down on the video area brings
 * the control bar back.
 */
public class MediaPlayerFragment extends BaseFragment implements View.OnTouchListener {
	public static final short MAX_VIDEO_COUNT = 1;
	private LinearLayout m_ControlbarLayout = null;
	private View m_RootView = null;
	private FrameLayout m_TopLayout = null;
	private TextView m_RunningTimeText = null;
	private TextView m_EndTimeText = null;
	/**
	 * Static so it outlives the fragment's views: PAUSE and STOP store text here, START and RESUME
	 * clear it, and onCreateView shows it again when the view is rebuilt; null means nothing to
	 * show.
	 */
	public static String m_strPlayStatusText;
	private TextView m_PlayStatusText = null;
	private SeekBar m_PlayTimeSeekBar = null;
	private RelativeLayout m_btnPlay = null;
	private RelativeLayout m_btnStop = null;
	private RelativeLayout m_btnEject = null;
	private ImageView m_imgPlay = null;
	private ImageView m_imgStop = null;
	private ImageView m_imgEject = null;
	private SeekBar m_SeekBar = null;
	/**
	 * Set only by SetStatus when the kind word is MOVIE or MUSIC, and otherwise left unchanged; it
	 * decides the player's audio-only mode.
	 */
	public static byte m_nMediaType = 0;

	/**
	 * Polls every 500 ms until Global.g_bVOInitialized is true, then opens the floating video
	 * dialog anchored on the top frame.
	 */
	private Handler m_hOpenVideoDialog = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			if (Global.g_bVOInitialized == true) {
				if (Global.g_pFloatingVideoDialog != null)
					Global.g_pFloatingVideoDialog.OpenDialog(m_TopLayout);
				return true;
			}

			// Not initialized yet, so the same message is posted again; the poll continues until
			// initialization is seen.
			m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);

			return true;
		}
	});

	/**
	 * Single dispatcher for player status, keyed on the case-insensitive string in msg.obj. For
	 * state messages arg2 carries the media kind; for TIMEPOS arg1 is the position and arg2 the
	 * duration. Messages with what == 1 are the throttled TIMEPOS updates that other code cancels
	 * by that id.
	 */
	private Handler m_hPlayStatus = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			String strStatus = (String) msg.obj;

			// OPENOK is acted on in SetStatus before posting, so the UI has nothing to change.
			if (strStatus.equalsIgnoreCase("OPENOK")) {
				return true;
			} else if (strStatus.equalsIgnoreCase("START")) {
				if (Global.g_pMediaPlayer != null) {
					Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == Define.MEDIA_KIND_MUSIC);
					Global.g_pMediaPlayer.SetVideoRender(true);
					Global.g_pMediaPlayer.ClearView();
				}

				if (m_PlayTimeSeekBar != null)
					m_PlayTimeSeekBar.setProgress(0);

				if (m_PlayStatusText != null) {
					// Messages from MediaPlaystatusCallback and the stop button set arg2 to 0, so
					// the audio label appears only when SetStatus passed MUSIC.
					if (msg.arg2 == Define.MEDIA_KIND_MUSIC) {
						m_PlayStatusText.setVisibility(View.VISIBLE);
						m_PlayStatusText.setText("▶ Audio Playing");
					} else
						m_PlayStatusText.setVisibility(View.GONE);
				}

				// The buttons and images are looked up only in the file-play layout, so they are
				// touched only under the same flag. While playing, play and stop are enabled and
				// eject is disabled.
				if (StartupParam.m_bSupportMediaFilePlay == true && Global.g_bMediaPlayerPlay == true) {
					m_imgPlay.setColorFilter(Color.WHITE, Mode.MULTIPLY);
					m_imgStop.setColorFilter(Color.WHITE, Mode.MULTIPLY);
					m_imgEject.setColorFilter(Color.GRAY, Mode.MULTIPLY);
					m_btnPlay.setEnabled(true);
					m_btnStop.setEnabled(true);
					m_btnEject.setEnabled(false);
					m_PlayTimeSeekBar.setEnabled(true);
				}
				// Cleared so a rebuilt view does not show an old paused or stopped label.
				m_strPlayStatusText = null;
			} else if (strStatus.equalsIgnoreCase("RESUME")) {
				if (Global.g_pMediaPlayer != null) {
					Global.g_pMediaPlayer.SetVideoRender(true);
					Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == Define.MEDIA_KIND_MUSIC);
				}
				if (m_PlayStatusText != null) {
					if (msg.arg2 == Define.MEDIA_KIND_MUSIC) {
						m_PlayStatusText.setVisibility(View.VISIBLE);
						m_PlayStatusText.setText("▶ Audio Playing");
					} else
						m_PlayStatusText.setVisibility(View.GONE);
				}
				m_strPlayStatusText = null;
			} else if (strStatus.equalsIgnoreCase("PAUSE")) {
				if (Global.g_pMediaPlayer != null)
					Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == Define.MEDIA_KIND_MUSIC ? true : false);
				// Stored before the view check so that, with no live fragment view, onCreateView
				// can still show the label later.
				m_strPlayStatusText = (msg.arg2 == Define.MEDIA_KIND_MUSIC) ? "▣ Audio Paused" : "▣ Paused";
				if (Global.g_pMediaPlayerView == null) {
					return true;
				}
				if (m_PlayStatusText != null) {
					m_PlayStatusText.setVisibility(View.VISIBLE);
					m_PlayStatusText.setText(m_strPlayStatusText);
					if (Global.g_pMediaPlayer != null) {
						Global.g_pMediaPlayer.postInvalidate();
					}
				}
			} else if (strStatus.equalsIgnoreCase("STOP")) {
				if (Global.g_pMediaPlayer != null) {
					Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == Define.MEDIA_KIND_MUSIC);
					Global.g_pMediaPlayer.SetVideoRender(false);
					Global.g_pMediaPlayer.ClearView();
				}
				if (m_PlayTimeSeekBar != null)
					m_PlayTimeSeekBar.setProgress(0);
				if (m_RunningTimeText != null)
					m_RunningTimeText.setText("00:00:00");
				if (m_EndTimeText != null)
					m_EndTimeText.setText("00:00:00");
				if (m_PlayStatusText != null) {
					m_PlayStatusText.setVisibility(View.VISIBLE);
					// The label is stored only when the status text view exists.
					m_strPlayStatusText = (msg.arg2 == Define.MEDIA_KIND_MUSIC) ? "▣ Audio Stopped" : "▣ Stopped";
					m_PlayStatusText.setText(m_strPlayStatusText);
					if (Global.g_pMediaPlayer != null)
						Global.g_pMediaPlayer.postInvalidate();
				}
				// Once stopped, only eject stays usable, so a new file can be picked.
				if (StartupParam.m_bSupportMediaFilePlay == true) {
					m_imgPlay.setColorFilter(Color.GRAY, Mode.MULTIPLY);
					m_imgStop.setColorFilter(Color.GRAY, Mode.MULTIPLY);
					m_imgEject.setColorFilter(Color.WHITE, Mode.MULTIPLY);
					m_btnPlay.setEnabled(false);
					m_btnStop.setEnabled(false);
					m_btnEject.setEnabled(true);
					m_PlayTimeSeekBar.setEnabled(false);
				}
			} else if (strStatus.equalsIgnoreCase("TIMEPOS")) {
				// The formatting treats both values as seconds; for example nPos 3725 gives 3725 %
				// 60 = 5, (3725 / 60) % 60 = 2 and 3725 / 3600 = 1, which is shown as "01:02:05".
				int nPos = msg.arg1;
				int nDrn = msg.arg2;

				if (m_PlayTimeSeekBar != null) {
					// The bar's maximum follows the duration, so progress maps one unit per
					// second.
					if (m_PlayTimeSeekBar.getMax() != nDrn) {
						m_PlayTimeSeekBar.setMax(nDrn);
					}
					m_PlayTimeSeekBar.setProgress(nPos);
				}

				int second = 0;
				int minute = 0;
				int hour = 0;
				if (m_RunningTimeText != null) {
					second = nPos % 60;
					minute = (nPos / 60) % 60;
					hour = nPos / 3600;

					String strTime = String.format("%02d:%02d:%02d", hour, minute, second);

					m_RunningTimeText.setText(strTime);
				}

				if (m_EndTimeText != null) {
					second = nDrn % 60;
					minute = (nDrn / 60) % 60;
					hour = nDrn / 3600;

					String strTime = String.format("%02d:%02d:%02d", hour, minute, second);

					m_EndTimeText.setText(strTime);
				}

				// Music has no video frames to redraw the view, so it is repainted on each
				// position tick.
				if (Global.g_pMediaPlayer != null && m_nMediaType == Define.MEDIA_KIND_MUSIC) {
					Global.g_pMediaPlayer.postInvalidate();
				}
			}

			return true;
		}
	});

	/**
	 * Slides the control bar out. Callers remove message 0 before posting it again with a 3000 ms
	 * delay, so each interaction restarts the countdown instead of queuing several hides.
	 */
	public Handler m_hHideControlBar = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			try {
				if (Global.getMainActivity() != null) {
					Animation animation = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_out_vertical);
					m_ControlbarLayout.setAnimation(animation);
					m_ControlbarLayout.setVisibility(View.GONE);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	});

	private View.OnClickListener m_ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Any button press keeps the bar on screen for another 3 s.
			m_hHideControlBar.removeMessages(0);
			m_hHideControlBar.sendEmptyMessageDelayed(0, 3000);

			if (v == m_btnPlay) {
			} else if (v == m_btnStop) {
				if (Global.g_pMediaPlayer != null)
					Global.g_pMediaPlayer.StopMediaShare();

				// The stop is applied locally at once with arg2 0, so the label reads "▣ Stopped"
				// whatever the media kind.
				Message msg = m_hPlayStatus.obtainMessage();
				if (msg != null) {
					msg.what = 2;
					msg.obj = "STOP";
					msg.arg1 = 0;
					msg.arg2 = 0;
					m_hPlayStatus.sendMessage(msg);
				}
			} else if (v == m_btnEject) {
				// The flag is set before the picker starts; the activity receives the chosen file
				// under REQ_CODE_PICK_VIDEO.
				Global.g_bOpenOtherActivity = true;

				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
				Global.getMainActivity().startActivityForResult(intent, VideoOfficeActivity.REQ_CODE_PICK_VIDEO);
				Global.getMainActivity().overridePendingTransition(0, 0);
			}
		}
	};

	/**
	 * Takes status fields as strings and forwards them to m_hPlayStatus. strDrn means different
	 * things per status: a kind word (MOVIE or MUSIC) for START, RESUME, PAUSE and STOP, and a
	 * duration for TIMEPOS. Any other status is still posted, and the handler ignores it.
	 */
	public void SetStatus(String strSockHandle, String strStatus, String strPos, String strDrn) {
		Message msg = new Message();
		msg.what = 0;
		msg.obj = strStatus;

		if (strStatus.equalsIgnoreCase("OPENOK")) {
			// Sends the start-movie command only for this client's own socket handle, when play
			// was requested and not yet started; setting the playing flag stops a repeated OPENOK
			// from sending it again.
			if (Global.g_MyTSockH.equals(strSockHandle) == true && Global.g_bMediaPlayerPlay == true && Global.g_bMediaPlayerPlaying == false) {
				if (Global.g_pVOManager != null)
					Global.g_pVOManager.Send_CMS_START_MOVIE();

				Global.g_bMediaPlayerPlaying = true;
			}
		} else if (strStatus.equalsIgnoreCase("START") || strStatus.equalsIgnoreCase("RESUME") || strStatus.equalsIgnoreCase("PAUSE") || strStatus.equalsIgnoreCase("STOP")) {
			if (strDrn.equalsIgnoreCase("MOVIE")) {
				m_nMediaType = Define.MEDIA_KIND_MOVIE;
				msg.arg2 = Define.MEDIA_KIND_MOVIE;
			} else if (strDrn.equalsIgnoreCase("MUSIC")) {
				m_nMediaType = Define.MEDIA_KIND_MUSIC;
				msg.arg2 = Define.MEDIA_KIND_MUSIC;
			} else
				msg.arg2 = 0;
		} else if (strStatus.equalsIgnoreCase("TIMEPOS")) {
			int nPos = Utility.parseInt(strPos);
			int nDrn = Utility.parseInt(strDrn);
			msg.arg1 = nPos;
			msg.arg2 = nDrn;
		}

		m_hPlayStatus.sendMessage(msg);
	}

	/**
	 * Acts only when the bar is hidden; a visible bar keeps its running hide timer.
	 */
	public void ShowToolbar() {
		if (m_ControlbarLayout.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_in_vertical);
			m_ControlbarLayout.setAnimation(animation);
			m_ControlbarLayout.setVisibility(View.VISIBLE);

			m_hHideControlBar.removeMessages(0);
			m_hHideControlBar.sendEmptyMessageDelayed(0, 3000);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (Global.g_pMediaPlayer == null)
			return;

		// Slot 256 holds the media player channel
		if (Global.g_ChannelLayout[256] == null)
			return;

		// The player is attached to the slot once; the slot's flag prevents a second attach when
		// the activity is created again.
		if (Global.g_ChannelLayout[256].m_bIsSetVideoView == true)
			return;

		Global.g_pMediaPlayer.SetAudioOnlyMode(m_nMediaType == Define.MEDIA_KIND_MUSIC ? true : false);
		Global.g_ChannelLayout[256].SetVideoView(Global.g_pMediaPlayer, null, null, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered before inflating; the PAUSE handling checks this global to decide whether a
		// view exists to update.
		Global.g_pMediaPlayerView = this;

		// Inflate the layout for this fragment
		try {
			// Without file-play support a simpler layout is used, and the buttons, images and
			// volume bar below are never looked up.
			m_RootView = (StartupParam.m_bSupportMediaFilePlay == true) ? inflater.inflate(R.layout.fragment_media_player, container, false) : inflater.inflate(R.layout.fragment_media, container, false);
		} catch (Exception e) {
			m_RootView = null;
		}

		if (m_RootView == null)
			return null;

		m_TopLayout = (FrameLayout) m_RootView.findViewById(R.id.frame_container);

		// The player is shared across fragment instances and created only once. If Init fails it
		// is closed and set to null, so every later use skips it.
		if (Global.g_pMediaPlayer == null) {
			Global.g_pMediaPlayer = new ChannelView(m_RootView.getContext(), null, false);
			if (Global.g_pMediaPlayer.Init(0, (short) 256, (short) 256) == false) {
				Global.g_pMediaPlayer.Close(true);
				Global.g_pMediaPlayer = null;
			}
		}

		if (Global.g_pMediaPlayer != null)
			Global.g_pMediaPlayer.setMediaPlayStatusCallback(new MediaPlaystatusCallback());

		m_PlayStatusText = (TextView) m_RootView.findViewById(R.id.play_status_text);

		m_ControlbarLayout = (LinearLayout) m_RootView.findViewById(R.id.player_contorl_layout);

		m_RunningTimeText = (TextView) m_RootView.findViewById(R.id.player_time_running_time);
		m_EndTimeText = (TextView) m_RootView.findViewById(R.id.player_time_end_time);
		m_PlayTimeSeekBar = (SeekBar) m_RootView.findViewById(R.id.player_time_seekbar);
		// Stays disabled until a START status enables it.
		m_PlayTimeSeekBar.setEnabled(false);

		if (StartupParam.m_bSupportMediaFilePlay == true) {
			m_PlayTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Tells user drags apart from the setProgress calls made by TIMEPOS updates, so
				// only drags seek the media.
				boolean m_bStartTracking = false;

				public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
					if (m_bStartTracking == true) {
						// Drops the pending throttled position update so an older position does
						// not move the thumb back after the seek.
						if (m_hPlayStatus.hasMessages(1) == true)
							m_hPlayStatus.removeMessages(1);

						if (Global.g_pMediaShare != null)
							Global.g_pMediaShare.SeekTo(value);

						m_hHideControlBar.removeMessages(0);
						m_hHideControlBar.sendEmptyMessageDelayed(0, 3000);
					}
				}

				public void onStartTrackingTouch(SeekBar arg0) {
					m_bStartTracking = true;
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
					m_bStartTracking = false;
				}
			});

			m_btnPlay = (RelativeLayout) m_RootView.findViewById(R.id.btn_play);
			m_btnPlay.setOnClickListener(m_ClickListener);

			m_btnStop = (RelativeLayout) m_RootView.findViewById(R.id.btn_stop);
			m_btnStop.setOnClickListener(m_ClickListener);

			m_btnEject = (RelativeLayout) m_RootView.findViewById(R.id.btn_eject);
			m_btnEject.setOnClickListener(m_ClickListener);

			m_imgPlay = (ImageView) m_RootView.findViewById(R.id.img_play);
			m_imgStop = (ImageView) m_RootView.findViewById(R.id.img_stop);
			m_imgEject = (ImageView) m_RootView.findViewById(R.id.img_eject);

			m_imgPlay.setColorFilter(Color.GRAY, Mode.MULTIPLY);
			m_btnPlay.setEnabled(false);
			m_imgStop.setColorFilter(Color.GRAY, Mode.MULTIPLY);
			m_btnStop.setEnabled(false);

			m_SeekBar = (SeekBar) m_RootView.findViewById(R.id.seek_volume);
			// The volume range is 0 to 100, starting at 50 when no media share exists.
			m_SeekBar.setMax(100);
			if (Global.g_pMediaShare != null)
				m_SeekBar.setProgress(Global.g_pMediaShare.GetVolume());
			else
				m_SeekBar.setProgress(50);

			m_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar arg0, int value, boolean arg2) {
					if (Global.g_pMediaShare != null)
						Global.g_pMediaShare.SetVolume(value);

					m_hHideControlBar.removeMessages(0);
					m_hHideControlBar.sendEmptyMessageDelayed(0, 3000);
				}

				public void onStartTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}
			});
		}

		// Shows a paused or stopped label saved while no view existed.
		if (m_strPlayStatusText != null) {
			m_PlayStatusText.setVisibility(View.VISIBLE);
			m_PlayStatusText.setText(m_strPlayStatusText);
		}

		return m_RootView;
	}

	@Override
	public void onDestroy() {
		if (StartupParam.m_bDebugMode == true) {
			VOALogger.debug("MediaPlayerFragment", "onDestroy", "onDestroy() called");
		}

		super.onDestroy();

		// Cleanup runs after the framework's own onDestroy handling.
		onDestroyPrcs();
	}

	/**
	 * Stops sharing, detaches the player from slot 256 before closing and clearing the slot,
	 * closes the floating dialog and unregisters the view. Each step checks for null, so it can be
	 * called more than once.
	 */
	public void onDestroyPrcs() {
		if (Global.g_pMediaPlayer != null) {
			Global.g_pMediaPlayer.StopMediaShare();
			Global.g_pMediaPlayer.ClearView();
		}

		if (Global.g_ChannelLayout[256] != null)
			Global.g_ChannelLayout[256].RemoveVideoView(false, false);

		if (Global.g_ChannelLayout[256] != null) {
			Global.g_ChannelLayout[256].Close();
			Global.g_ChannelLayout[256] = null;
		}

		if (Global.g_pFloatingVideoDialog != null && Global.g_pFloatingVideoDialog.IsOpen() == true)
			Global.g_pFloatingVideoDialog.CloseDialog();

		Global.g_pMediaPlayerView = null;
	}

	@Override
	public void onPause() {
		VOALogger.debug("MediaPlayerFragment", "onPause", "onPause() called");

		super.onPause();

		// The dialog is closed while paused and reopened by the poll that onResume starts.
		if (Global.g_pFloatingVideoDialog != null && Global.g_pFloatingVideoDialog.IsOpen() == true)
			Global.g_pFloatingVideoDialog.CloseDialog();
	}

	@Override
	public void onResume() {
		VOALogger.debug("MediaPlayerFragment", "onResume", "onResume() called");

		Global.g_bModeChange = false;

		super.onResume();

		// Opens the dialog at once if initialized; otherwise the handler keeps polling every 500
		// ms.
		if (Global.g_bVOInitialized == true)
			m_hOpenVideoDialog.sendEmptyMessage(0);
		else
			m_hOpenVideoDialog.sendEmptyMessageDelayed(0, 500);
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View view, MotionEvent event) {
		// Any touch closes an open settings menu. While the desktop-share sidebar is open, the
		// control bar is not shown. Returning false leaves the touch for other handlers.
		if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen() == true)
			Global.g_pSettingsMenu.CloseDialog();

		if (Global.g_pDesktopShareSidebar != null && DesktopShareSidebar.IsOpen() == true)
			return false;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ShowBottomToolbar(m_ControlbarLayout);
			ShowToolbar();
		}

		return false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A fresh slot-256 layout is created each time the view is built, replacing any earlier
		// one; onActivityCreated then attaches the player to it.
		Global.g_ChannelLayout[256] = new ChannelLayout();
		Global.g_ChannelLayout[256].m_VideoLayout = (RelativeLayout) view.findViewById(R.id.video_layout_01);

		m_TopLayout.setOnTouchListener(this);
		// The bar starts hidden, and the first touch-down on the top frame reveals it.
		m_ControlbarLayout.setVisibility(View.GONE);
	}

	/**
	 * Converts the player's numeric callbacks into m_hPlayStatus messages and also reports the
	 * position over the network.
	 */
	class MediaPlaystatusCallback implements MediaCapture.PlayStatusCallback {
		private int m_nPosition = 0;
		private int m_nDuration = 0;

		public void onPlayPosition(int Position, int Duration) {
			// Repeated reports of the same position and duration are ignored.
			if (m_nPosition != Position || m_nDuration != Duration) {
				m_nPosition = Position;
				m_nDuration = Duration;

				// At most one TIMEPOS message is pending. It carries the values at posting time
				// and is delivered 900 ms later. For example, reports every 100 ms give about one
				// label update and one network report per 900 ms.
				if (m_hPlayStatus.hasMessages(1) == false) {
					Message msg = m_hPlayStatus.obtainMessage();
					if (msg != null) {
						msg.what = 1;
						msg.obj = "TIMEPOS";
						msg.arg1 = m_nPosition;
						msg.arg2 = m_nDuration;
						m_hPlayStatus.sendMessageDelayed(msg, 900);
					}

					if (Global.g_pVOManager != null)
						Global.g_pVOManager.Send_CMS_TIMEPOS(Integer.toString(m_nPosition), Integer.toString(m_nDuration));
				}
			}
		}

		public void onPlayStatus(int nStatus) {
			Message msg = null;

			// Code 1 maps to START, 2 to PAUSE and 3 to STOP; any other code is ignored.
			switch (nStatus) {
			case 1:
				msg = m_hPlayStatus.obtainMessage();
				if (msg == null)
					break;

				msg.what = 2;
				msg.obj = "START";
				msg.arg1 = 0;
				msg.arg2 = 0;
				m_hPlayStatus.sendMessage(msg);
				break;
			case 2:
				// A pending position update is discarded so it cannot overwrite the paused state
				// with an old position.
				if (m_hPlayStatus.hasMessages(1) == true) {
					m_hPlayStatus.removeMessages(1);
				}

				msg = m_hPlayStatus.obtainMessage();
				if (msg == null)
					break;

				msg.what = 2;
				msg.obj = "PAUSE";
				msg.arg1 = 0;
				msg.arg2 = 0;
				m_hPlayStatus.sendMessage(msg);
				break;
			case 3:
				if (Global.g_pMediaPlayer != null)
					Global.g_pMediaPlayer.StopMediaShare();

				// Reset so the first report after a restart counts as a change, even if it repeats
				// the last values.
				m_nPosition = 0;
				m_nDuration = 0;

				if (m_hPlayStatus.hasMessages(1) == true) {
					m_hPlayStatus.removeMessages(1);
				}

				msg = m_hPlayStatus.obtainMessage();
				if (msg == null)
					break;

				msg.what = 2;
				msg.obj = "STOP";
				msg.arg1 = 0;
				msg.arg2 = 0;
				m_hPlayStatus.sendMessage(msg);
				break;
			}
		}
	}
}
