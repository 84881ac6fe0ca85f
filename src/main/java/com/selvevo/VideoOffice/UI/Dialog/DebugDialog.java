/*
 * Builds and shows a developer popup over a parent view group. Its checkboxes, buttons and radio
 * groups read and flip app-wide state held in static fields of Global and StartupParam. OpenDialog
 * inflates the layout and measures it at its natural size. It then wires one click listener per
 * control and picks each control's visibility from whether the lobby is open, whether observer
 * mode is on, and the SDK level. Finally it sizes a title-less dialog to the measured view and
 * shows it. Every control handler calls CloseDialog first, so each action ends the popup, and the
 * next OpenDialog rebuilds everything from the current global state.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.UI.FilePickerActivity;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.AudioInputThread;
import com.selvevo.VideoOffice.MediaEngine.HWVideoDecoder;
import com.selvevo.VideoOffice.Native;
import com.selvevo.VideoOffice.Network.VONetManager;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.VideoOffice.Whiteboard.SocketWBThread;
import com.selvevo.VideoOffice.Whiteboard.WBGlobal;
import com.selvevo.videooffice.standard.R;

import java.io.File;

/**
 * Owns one popup at a time for one parent view. The widget fields are rebound on every OpenDialog
 * and are only valid while that dialog exists.
 */
public class DebugDialog
{
    /**
     * The dialog currently shown, or null. OpenDialog treats non-null as already open and returns
     * without rebuilding. CloseDialog sets it back to null, which is what allows the next open.
     */
    private Dialog m_PopupDialog = null;
    /**
     * Content view inflated on each open. Its measured width and height become the window size, so
     * the window wraps the layout instead of taking the default dialog width.
     */
    private View m_PopupWindowView = null;
    /**
     * Supplies the Context for inflation and for the Dialog. It is also the inflate root, used
     * only to resolve the XML root's layout parameters, since attachToRoot is false.
     */
    private ViewGroup m_ParentView = null;

    // Checkbox
    private CheckBox m_chkToggleSystemInfo = null;
    /**
     * The handlers below flip global flags with the ! operator rather than reading isChecked().
     * The checked mark therefore only mirrors the global value as it was when the popup was built.
     */
    private CheckBox m_chkShowFPS = null;
    private CheckBox m_chkUseHWEncoder = null;
    private CheckBox m_chkUseHWDecoder = null;
    private CheckBox m_chkUseAudioVBREncode = null;
    private CheckBox m_chkUseAGC = null;
    private CheckBox m_chkUseAEC = null;
    private CheckBox m_chkUseNoiseSuppressor = null;

    // Button
    private Button m_btnShowFileList = null;
    /**
     * Most of these buttons are hidden while the lobby is open, and several are also hidden in
     * observer mode, decided in OpenDialog.
     */
    private Button m_btnSelectFile = null;
    private Button m_btnDownloadAPKInstall = null;
    private Button m_btnGetHostAuthority = null;
    private Button m_btnScreenRecord = null;
    private Button m_btnDesktopSharing = null;
    private Button m_btnMediaSelect = null;
    private Button m_btnScreenCapture = null;
    private Button m_btnVideoReconnect = null;
    private Button m_btnAudioReconnect = null;
    private Button m_btnWhiteboardReconnect = null;
    private Button m_btnDesktopShareReconnect = null;
    private Button m_btnNetworkCrashTest = null;
    private Button m_btnCrashTest = null;

    // RadioButton
    private RadioButton m_RadioButtonUserTypeMobile = null;
    /**
     * Shown only in lobby mode 0. Choosing one rewrites the startup user type and restarts the
     * client.
     */
    private RadioButton m_RadioButtonUserTypePC = null;

    /**
     * Shown under the same lobby condition as the user type pair. Choosing one rewrites the
     * startup user level and the static observer flag.
     */
    private RadioButton m_RadioButtonUserLevelGeneral = null;
    private RadioButton m_RadioButtonUserLevelObserver = null;

    /**
     * Each codec choice updates Global.g_nAudioCodec and pushes the same value to native code, so
     * the two stay equal.
     */
    private RadioButton m_RadioButtonAudioCodecSPEEX = null;
    private RadioButton m_RadioButtonAudioCodecOPUS = null;
    private RadioButton m_RadioButtonAudioCodecAMRWB = null;

    /**
     * Each language choice writes the startup language and country, then asks the main activity to
     * change locale and refreshes the open screens.
     */
    private RadioButton m_RadioButtonLanguageEn = null;
    private RadioButton m_RadioButtonLanguageKo = null;
    private RadioButton m_RadioButtonLanguageJa = null;
    private RadioButton m_RadioButtonLanguageZh = null;
    private RadioButton m_RadioButtonLanguageZhTW = null;
    private RadioButton m_RadioButtonLanguageTr = null;
    private RadioButton m_RadioButtonLanguageTh = null;
    private RadioButton m_RadioButtonLanguageVi = null;
    private RadioButton m_RadioButtonLanguageMy = null;

    /**
     * Map to camera fix modes 0, 1 and 2 in Global.g_nCameraFixMode. Each one pokes the camera
     * capture handler after storing the mode.
     */
    private RadioButton m_RadioButtonFixCameraNone = null;
    private RadioButton m_RadioButtonFixCameraVGA = null;
    private RadioButton m_RadioButtonFixCameraHD = null;

    // Flag
    private boolean m_bIsOpen = false;

    /**
     * Only stores the parent; nothing is inflated or shown until OpenDialog is called.
     */
    public DebugDialog(ViewGroup parentView)
    {
        m_ParentView = parentView;
    }

    // Close Window
    public void CloseDialog()
    {
        // Repeated calls do nothing after the first, because the guard fails once the field is
        // null. This matters because the back key and the cancel listener can both end up here.
        if(m_PopupDialog != null)
        {
            m_PopupDialog.dismiss();
            // Clearing the reference before the flag lets the next OpenDialog pass its null guard
            // and build a fresh view.
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    /**
     * Reports only the popup owned by this instance. It becomes true right after show() and false
     * in CloseDialog.
     */
    public boolean IsOpen()
    {
        return m_bIsOpen;
    }

    // Open Window
    @SuppressLint("NewApi")
    public void OpenDialog()
    {
        // A second OpenDialog while the popup exists is ignored, so a double tap cannot stack two
        // dialogs.
        if(m_PopupDialog == null)
        {
            // Inflated against the parent without attaching. The dialog becomes the view's only
            // parent when setContentView runs later.
            m_PopupWindowView = ((LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_debug, m_ParentView, false);
            try
            {
                // WRAP_CONTENT params plus an UNSPECIFIED measure in both directions give the
                // layout's natural size. A manual layout pass then fixes that size before the
                // window is created. Any failure here is only printed, and the measured size may
                // then stay zero.
                m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            }
            catch(Exception e) { e.printStackTrace(); }

            // Set Layout
            LinearLayout layout_checkbox = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_checkbox);
            // The first two checkbox rows are hidden together when the lobby is open or observer
            // mode is on, and shown otherwise.
            LinearLayout layout_checkbox2 = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_checkbox2);
            if((null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) || StartupParam.m_bObserverMode)
            {
                // VideoOffice Lobby시 미노출
                layout_checkbox.setVisibility(View.GONE);
                layout_checkbox2.setVisibility(View.GONE);
            }
            else
            {
                layout_checkbox.setVisibility(View.VISIBLE);
                layout_checkbox2.setVisibility(View.VISIBLE);
            }
            // This runs after the lobby check, so below JELLY_BEAN the second row stays hidden
            // even when the previous branch made it visible.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                layout_checkbox2.setVisibility(View.GONE);


            // Show System Status Window
            m_chkToggleSystemInfo = (CheckBox)m_PopupWindowView.findViewById(R.id.show_system_status_window_checkbox);
            // Global.g_pNetworkStatusDialog is used here and in the handler without a null check,
            // so it has to exist before OpenDialog runs.
            m_chkToggleSystemInfo.setChecked(Global.g_pNetworkStatusDialog.IsOpen());
            m_chkToggleSystemInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The debug popup closes first, then the status window toggles: closed becomes
                    // open and open becomes closed.
                    CloseDialog();
                    if( Global.g_pNetworkStatusDialog.IsOpen() ) {
                        Global.g_pNetworkStatusDialog.CloseDialog();
                    }else{
                        Global.g_pNetworkStatusDialog.OpenDialog();
                    }
                }
            });


            // Show FPS Info
            m_chkShowFPS = (CheckBox)m_PopupWindowView.findViewById(R.id.show_video_fps_checkbox);
            // Mirrors Global.g_bShowFPS. Clicking inverts the flag, so one click turns the overlay
            // and debug logging on, and the next turns them off.
            m_chkShowFPS.setChecked(Global.g_bShowFPS);
            m_chkShowFPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // 디버깅 정보 On/Off
                    Global.g_bShowFPS = !Global.g_bShowFPS;

                    // 디버깅 정보용 Paint 객체 생성
                    if( null == Global.g_FPSPaint ) {
                        // The paint is created lazily on the first toggle and kept afterwards, so
                        // later toggles reuse it. Text size is 10 dip converted to pixels for the
                        // current screen density.
                        Global.g_FPSPaint = new Paint();
                        Global.g_FPSPaint.setDither(true);
                        Global.g_FPSPaint.setColor(Color.WHITE);
                        Global.g_FPSPaint.setStyle(Paint.Style.FILL);
                        Global.g_FPSPaint.setTextSize(Utility.dipToPixels(10.0f));
                        Global.g_FPSPaint.setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
                        // Black shadow with radius 2, offset 2 pixels right and 2 down, so white
                        // text stays readable over bright video.
                        Global.g_FPSPaint.setShadowLayer(2, 2, 2, Color.BLACK);
                    }

                    // The same flag also drives the network manager log, the whiteboard socket log
                    // and the whiteboard debug flag. One click switches all of them together, and
                    // the overlay and logs never disagree.
                    VONetManager.m_bShowDebugLog = Global.g_bShowFPS;
                    SocketWBThread.m_bShowDebugLog = Global.g_bShowFPS;
                    WBGlobal.g_bDebug = Global.g_bShowFPS;
                }
            });


            // Use H/W Encoder
            m_chkUseHWEncoder = (CheckBox)m_PopupWindowView.findViewById(R.id.use_hw_encoder_checkbox);
            m_chkUseHWEncoder.setChecked(Global.g_bUseHWEncoder);
            m_chkUseHWEncoder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // The flag is flipped first so the camera capture sees the new value when it
                    // handles the message below.
                    Global.g_bUseHWEncoder = !Global.g_bUseHWEncoder;

                    if( null != Global.g_pCameraCapture )
                    {
                        // Sends message 99 to the camera facing handler, the same message the
                        // camera fix radio buttons send after changing their mode. Nothing is sent
                        // when no camera capture exists; only the flag changes.
                        Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(99);
                    }
                }
            });


            // Use H/W Decoder
            m_chkUseHWDecoder = (CheckBox)m_PopupWindowView.findViewById(R.id.use_hw_decoder_checkbox);
            m_chkUseHWDecoder.setChecked(Global.g_bUseHWDecoder);
            m_chkUseHWDecoder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    CloseDialog();

                    // H/w 디코더 생성상태 검사
                    if( null == Global.g_pHWVideDecoder ) {
                        HWVideoDecoder.CreateHWDecoder();
                    }

                    // H/W 사용여부설정
                    Global.g_bUseHWDecoder = !Global.g_bUseHWDecoder;
                }
            });

            // Audio VBR On/Off
            m_chkUseAudioVBREncode = (CheckBox)m_PopupWindowView.findViewById(R.id.use_audio_vbr_encode_checkbox);
            // The checked mark comes from the startup VBR setting. The handler passes the opposite
            // of that setting to the audio input thread, and does nothing when no audio input
            // thread exists.
            m_chkUseAudioVBREncode.setChecked( StartupParam.m_bUseAudioVBR );
            m_chkUseAudioVBREncode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    AudioInputThread pAudio = Global.g_pAudioInput;
                    if( null != pAudio ) {
                        pAudio.SetUseVRB( !StartupParam.m_bUseAudioVBR );
                    }
                }
            });

            // AEC On/Off
            m_chkUseAEC = (CheckBox)m_PopupWindowView.findViewById(R.id.use_aec_checkbox);
            // A do/while(false) used as a breakable block. With no audio input thread the checkbox
            // keeps its state from the XML layout, and the enable check below greys it out.
            do{
                AudioInputThread pAudio = Global.g_pAudioInput;
                if( null == pAudio )  {
                    break;
                }

                m_chkUseAEC.setChecked(  pAudio.GetEchoCancelerEnabled() );
            }while(false);

            m_chkUseAEC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    AudioInputThread pAudio = Global.g_pAudioInput;
                    // Reads Global.g_pAudioInput again at click time and inverts its current echo
                    // canceller state, not the checkbox state.
                    pAudio.SetEchoCancelerEnabled(!pAudio.GetEchoCancelerEnabled());
                }
            });

            // Enabled only when an audio input thread exists at open time and the SDK is
            // JELLY_BEAN or later. Otherwise the box is shown but greyed out.
            if( null != Global.g_pAudioInput && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                m_chkUseAEC.setEnabled(true);
            }else{
                m_chkUseAEC.setEnabled(false);
            }

            // AGC On/Off
            m_chkUseAGC = (CheckBox)m_PopupWindowView.findViewById(R.id.use_agc_checkbox);
            // Same breakable-block pattern as the echo canceller: the automatic gain control state
            // is read only when an audio input thread exists.
            do{
                AudioInputThread pAudio = Global.g_pAudioInput;
                if( null == pAudio )  {
                    break;
                }

                m_chkUseAGC.setChecked(  pAudio.GetGainControlEnabled() );
            }while(false);

            m_chkUseAGC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    AudioInputThread pAudio = Global.g_pAudioInput;
                    // Inverts the gain control state currently reported by the audio input thread.
                    pAudio.SetGainControlEnabled(!pAudio.GetGainControlEnabled());
                }
            });

            // Same rule as the echo canceller box: it needs an audio input thread and JELLY_BEAN
            // or later.
            if( null != Global.g_pAudioInput && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                m_chkUseAGC.setEnabled(true);
            }else{
                m_chkUseAGC.setEnabled(false);
            }


            // NR On/Off
            m_chkUseNoiseSuppressor = (CheckBox)m_PopupWindowView.findViewById(R.id.use_noise_suppressor_checkbox);
            // Same pattern again, this time for the noise suppressor state.
            do{
                AudioInputThread pAudio = Global.g_pAudioInput;
                if( null == pAudio )  {
                    break;
                }

                m_chkUseNoiseSuppressor.setChecked(  pAudio.GetNoiseSuppressorEnabled() );
            }while(false);

            m_chkUseNoiseSuppressor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    AudioInputThread pAudio = Global.g_pAudioInput;
                    // Inverts the noise suppressor state reported by the audio input thread at
                    // click time.
                    pAudio.SetNoiseSuppressorEnabled(!pAudio.GetNoiseSuppressorEnabled());
                }
            });

            // Enabled under the same audio thread and SDK condition as the other two audio effect
            // boxes.
            if( null != Global.g_pAudioInput && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
                m_chkUseNoiseSuppressor.setEnabled(true);
            }else{
                m_chkUseNoiseSuppressor.setEnabled(false);
            }


            // Show File List
            m_btnShowFileList = (Button)m_PopupWindowView.findViewById(R.id.btn_show_file_list);
            // Opens the file picker for a single item with no extension filter and with the
            // new-folder and sort buttons disabled. The result comes back to the main activity
            // under REQ_CODE_PICK_FILE.
            m_btnShowFileList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    CloseDialog();

                    Intent intent = new Intent(Global.g_pVOMain.getBaseContext(), com.selvevo.VideoOffice.Common.UI.FilePickerActivity.class);
                    intent.putExtra("ViewType", 1);
                    intent.putExtra("OnlyOneItem", true);
                    intent.putExtra("DisableNewFolderButton", true);
                    intent.putExtra("DisableSortButton", true);
                    intent.putExtra("EnableCancelButton", true);

                    if (null != Global.g_strLastFilePath) {
                        // Starts the picker in the last used directory when one is stored;
                        // otherwise the picker uses its own default.
                        intent.putExtra("StartDirectory", Global.g_strLastFilePath);
                    }

                    // Raised before startActivityForResult, so it is already true when the picker
                    // launch begins.
                    Global.g_bOpenOtherActivity = true;
                    Global.g_pVOMain.startActivityForResult(intent, VideoOfficeActivity.REQ_CODE_PICK_FILE);
                    // Both transition animations are zero, so the picker replaces the screen
                    // without animation.
                    Global.g_pVOMain.overridePendingTransition(0, 0);
                }
            });

            // Observer Mode
            if ( StartupParam.m_bObserverMode )
            {
                // Observer mode hides this button after it has been wired, so the listener exists
                // but cannot be reached.
                m_btnShowFileList.setVisibility(View.GONE);
            }


            // Select File
            m_btnSelectFile = (Button)m_PopupWindowView.findViewById(R.id.btn_select_file);
            m_btnSelectFile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CloseDialog();

					// Example: if the user may change the share mode and the whiteboard state is
					// "video", the server is sent DOCMIN and the view switches to DOCMIN before
					// the picker opens. A state of "docmax" or "DocMin" (compared ignoring case)
					// is left as it is.
					if (Global.g_MyAuthority.bShareModeChange) {
                        // 보기 모드로 변경
                        if (!Global.g_pVOMain.m_strWBState.equalsIgnoreCase("DOCMAX") && !Global.g_pVOMain.m_strWBState.equalsIgnoreCase("DOCMIN")) {
                            // VideoOffice Server에 전송
                            if (null != Global.g_pVOManager) {
                                // The server message is skipped when there is no manager, but the
                                // local view change below still happens.
                                Global.g_pVOManager.Send_CWS("DOCMIN", Global.g_strVideoModeM);
                            }

                            // 화면 전환
                            Global.g_pVOMain.ChangeView("DOCMIN", Global.g_strVideoModeM, Global.g_strVideoMode, false);
                        }
                    }

					Intent intent = new Intent(Global.g_pVOMain.getBaseContext(), com.selvevo.VideoOffice.Common.UI.FilePickerActivity.class);
					intent.putExtra("ViewType", 1);
                    intent.putExtra("OnlyOneItem", true);
                    intent.putExtra("DisableNewFolderButton", true);
                    intent.putExtra("DisableSortButton", true);
                    intent.putExtra("EnableCancelButton", true);

                    // Limits the picker to four image extensions. It uses the same request code as
                    // the plain file list, so both results arrive through one handler.
                    String[] listed = {"jpg", "png", "bmp", "gif"};
                    intent.putExtra("FilterListed", listed);

					if( null != Global.g_strLastFilePath )
                    {
                        intent.putExtra("StartDirectory", Global.g_strLastFilePath);
                    }

                    Global.g_bOpenOtherActivity = true;
					Global.g_pVOMain.startActivityForResult(intent, VideoOfficeActivity.REQ_CODE_PICK_FILE);
					Global.g_pVOMain.overridePendingTransition(0, 0);
				}
			});

            // Observer Mode
            if ( StartupParam.m_bObserverMode )
            {
                // Hidden in observer mode, like the plain file list.
                m_btnSelectFile.setVisibility(View.GONE);
            }


            // Download & Install APK
            m_btnDownloadAPKInstall = (Button)m_PopupWindowView.findViewById(R.id.btn_download_install_apk);
            m_btnDownloadAPKInstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    CloseDialog();
                }
            });
            m_btnDownloadAPKInstall.setEnabled(false);


            // Get Host Authority
            m_btnGetHostAuthority = (Button)m_PopupWindowView.findViewById(R.id.btn_get_host_authority);
            m_btnGetHostAuthority.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    CloseDialog();

                    // Only in debug mode is the request sent. A participant who is already captain
                    // gets a toast instead of a request, and outside debug mode every click just
                    // shows the no-authority toast.
                    if (StartupParam.m_bDebugMode) {
                        if (Global.g_bIsCaptain) {
                            // 이미 발언권이 있음
                            Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_already_have), Toast.LENGTH_LONG, false);
                        } else {
                            if (null != Global.g_pVOManager && null != Global.g_pStartupParam) {
                                // Sends the socket handle and user name. The request is skipped
                                // silently when either the manager or the startup parameters are
                                // null.
                                Global.g_pVOManager.Send_CAA(Global.g_MyTSockH, Global.g_pStartupParam.userName);
                            }
                        }
                    } else {
                        Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                    }
                }
            });

            // Lobby visibility is set first and observer mode is checked afterwards. An observer
            // therefore never sees the button, even when the lobby is closed.
            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnGetHostAuthority.setVisibility(View.GONE);
            }else{
                m_btnGetHostAuthority.setVisibility(View.VISIBLE);
            }

            // Observer Mode
            if ( StartupParam.m_bObserverMode )
            {
                m_btnGetHostAuthority.setVisibility(View.GONE);
            }


            // Screen Record (Android 5.0 later have only!)
            m_btnScreenRecord = (Button)m_PopupWindowView.findViewById(R.id.btn_screen_record);
            // Below LOLLIPOP or with no recorder, the button is disabled and the break skips both
            // the label and the listener. Its visibility is still decided by the lobby check that
            // follows.
            do{
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || null == Global.g_pScreenRecorder ) {
                    m_btnScreenRecord.setEnabled(false);
                    break;
                }
                // Record status
                if( Global.g_pScreenRecorder.IsRecording() ) {
                    // The label reflects the recording state at open time. The handler checks
                    // IsRecording again at click time, so a stale label cannot start a second
                    // recording.
                    m_btnScreenRecord.setText(Utility.getString(R.string.stop_screen_record));
                }else{
                    m_btnScreenRecord.setText(Utility.getString(R.string.start_screen_record));
                }


                m_btnScreenRecord.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CloseDialog();

						// Record status
						if( Global.g_pScreenRecorder.IsRecording() ) {
							Global.g_pScreenRecorder.Stop();
						}else{
							// Starting goes through Prepare with the main activity rather than
							// this dialog's context. Stopping calls Stop directly.
							Global.g_pScreenRecorder.Prepare(Global.getMainActivity());
						}
					}
				});
            }while(false);

            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnScreenRecord.setVisibility(View.GONE);
            }else{
                m_btnScreenRecord.setVisibility(View.VISIBLE);
            }


            // Desktop Sharing (Android 5.0 later have only!)
            m_btnDesktopSharing = (Button)m_PopupWindowView.findViewById(R.id.btn_desktop_share);
            do{
                // Same gating as screen record: LOLLIPOP or later and an existing desktop sharing
                // object; otherwise disabled, with no label change and no listener.
                if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || null == Global.g_pMyDesktopSharing ) {
                    m_btnDesktopSharing.setEnabled(false);
                    break;
                }
                // Sending status
                if( Global.g_pMyDesktopSharing.IsRunning() ) {
                    m_btnDesktopSharing.setText(Utility.getString(R.string.stop_desktop_sharing));
                }else{
                    m_btnDesktopSharing.setText(Utility.getString(R.string.start_desktop_sharing));
                }


                m_btnDesktopSharing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CloseDialog();

                        // Sending status
                        if( Global.g_pMyDesktopSharing.IsRunning() ) {
                            Global.g_pMyDesktopSharing.StopDesktopShare();
                        }else{
                            // The room number is stored as a string and parsed to an int here. The
                            // second argument is passed as false.
                            Global.g_pMyDesktopSharing.PrepareDesktopShare(Utility.parseInt(Global.g_RoomNO), false);
                        }

                    }
                });
            }while(false);

            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnDesktopSharing.setVisibility(View.GONE);
            }else{
                m_btnDesktopSharing.setVisibility(View.VISIBLE);
            }

            // Observer Mode
            if ( StartupParam.m_bObserverMode )
            {
                // Applied after the lobby check, so observer mode overrides a visible result.
                m_btnDesktopSharing.setVisibility(View.GONE);
            }


            // Media Select
            m_btnMediaSelect = (Button)m_PopupWindowView.findViewById(R.id.btn_play_media_file);
            // This do/while(false) contains no break, so the label and listener are always set.
            // The label follows Global.g_bMediaCapture as it was at open time.
            do{
                // Media capture status
                if( Global.g_bMediaCapture ) {
                    m_btnMediaSelect.setText(Utility.getString(R.string.stop_media_file_play));
                }else{
                    m_btnMediaSelect.setText(Utility.getString(R.string.play_media_file));
                }

                m_btnMediaSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CloseDialog();

                        // Media capture status
                        if( Global.g_bMediaCapture ) {
                            // Stopping media playback clears the hardware encoder flag, sends the
                            // camera handler its current facing, then turns off media capture in
                            // the audio thread and turns VBR back on.
                            Global.g_bUseHWEncoder = false;

                            // Change camera
                            if( null != Global.g_pCameraCapture ) {
                                // The current facing value itself is sent as the message code, so
                                // the camera reopens with the same facing.
                                Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(Global.g_pCameraCapture.m_nCameraFacing);
                            }

                            // Change audio
                            AudioInputThread pAudio = Global.g_pAudioInput;
                            if( null != pAudio ) {
                                pAudio.SetMediaCapture( false );
                                Global.g_pAudioInput.SetUseVRB( true );
                            }
                        }else{
                            // Starting playback opens the picker limited to mp4 files. Its result
                            // arrives under REQ_CODE_PICK_FILE_VIDEO, and no ViewType extra is
                            // passed, unlike the other pickers.
                            Intent intent = new Intent(Global.g_pVOMain.getBaseContext(), com.selvevo.VideoOffice.Common.UI.FilePickerActivity.class);
                            intent.putExtra("OnlyOneItem", true);
                            intent.putExtra("DisableNewFolderButton", true);
                            intent.putExtra("DisableSortButton", true);
                            intent.putExtra("EnableCancelButton", true);

                            String[] listed = {"mp4"};
                            intent.putExtra("FilterListed", listed);

                            if( null != Global.g_strLastFilePath )
                            {
                                intent.putExtra("StartDirectory", Global.g_strLastFilePath);
                            }

                            Global.g_bOpenOtherActivity = true;
                            Global.g_pVOMain.startActivityForResult(intent, VideoOfficeActivity.REQ_CODE_PICK_FILE_VIDEO);
                            Global.g_pVOMain.overridePendingTransition(0, 0);
                        }
                    }
                });
            }while(false);

            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnMediaSelect.setVisibility(View.GONE);
            }else{
                m_btnMediaSelect.setVisibility(View.VISIBLE);
            }

            // Observer Mode
            if ( StartupParam.m_bObserverMode )
            {
                // Observer mode hides media playback after the lobby rule has run.
                m_btnMediaSelect.setVisibility(View.GONE);
            }


			// Screen Capture
			m_btnScreenCapture = (Button)m_PopupWindowView.findViewById(R.id.btn_screen_capture);
			m_btnScreenCapture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CloseDialog();

					// Returns the captured file's name, or null. On null the handler ends with no
					// view change and no slide.
					String fileName = Utility.screenCapture();
					if( null != fileName ) {

						// The same DOCMIN switch as the image picker runs before the capture is
						// inserted, but only when the capture returned a file name.
						if (Global.g_MyAuthority.bShareModeChange) {
					        // 보기 모드로 변경
                            if (!Global.g_pVOMain.m_strWBState.equalsIgnoreCase("DOCMAX") && !Global.g_pVOMain.m_strWBState.equalsIgnoreCase("DOCMIN")) {
                                // VideoOffice Server에 전송
                                if( null != Global.g_pVOManager ) {
                                    Global.g_pVOManager.Send_CWS("DOCMIN", Global.g_strVideoModeM);
                                }

                                // 화면 전환
                                Global.g_pVOMain.ChangeView("DOCMIN", Global.g_strVideoModeM, Global.g_strVideoMode, false);
                            }
                        }

						// Call image resize process method!!
						final File srcFilePath = new File(StorageInfo.GetRecordDirectory(true), fileName);
						// Stays false unless the capture exists in the record directory and the
						// resize step reports success.
						boolean bDone = false;
						if( srcFilePath.exists() ) {
							bDone = Global.g_pVOMain.doImageResizeProcess(srcFilePath, fileName);
						}

						if( bDone ) {
							// Example: a capture named a.png is read from the record directory,
							// resized, and expected as a.png in the temp directory. Only if that
							// file exists and a whiteboard socket thread is running is it inserted
							// as a slide.
							File resultFile = new File(StorageInfo.GetTempDirectory(false), fileName);
							if( resultFile.exists() && null != Global.g_pSocketWBThread ) {
								Global.g_pSocketWBThread.InsertSlide(resultFile);
							}
						}
					}
				}
			});

            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnScreenCapture.setVisibility(View.GONE);
            }else{
                m_btnScreenCapture.setVisibility(View.VISIBLE);
            }

            // Observer Mode
            if ( StartupParam.m_bObserverMode )
            {
                // Hidden for observers regardless of the lobby state.
                m_btnScreenCapture.setVisibility(View.GONE);
            }


            // Video Reconnect
            m_btnVideoReconnect = (Button)m_PopupWindowView.findViewById(R.id.btn_video_reconnect);
            m_btnVideoReconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    if (null != Global.g_pMediaNetManager) {
                        // Skipped when no media network manager exists. The three arguments are
                        // passed through unchanged.
                        Global.g_pMediaNetManager.VideoSocketReconnect(true, 0, true);
                    }
                }
            });

            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnVideoReconnect.setVisibility(View.GONE);
            }else{
                m_btnVideoReconnect.setVisibility(View.VISIBLE);
            }


            // Audio Reconnect
            m_btnAudioReconnect = (Button)m_PopupWindowView.findViewById(R.id.btn_audio_reconnect);
            m_btnAudioReconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    if (null != Global.g_pMediaNetManager) {
                        // Same call shape as the video reconnect, aimed at the audio socket.
                        Global.g_pMediaNetManager.AudioSocketReconnect(true, 0, true);
                    }
                }
            });

            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnAudioReconnect.setVisibility(View.GONE);
            }else{
                m_btnAudioReconnect.setVisibility(View.VISIBLE);
            }


            // Whiteboard Reconnect
            m_btnWhiteboardReconnect = (Button)m_PopupWindowView.findViewById(R.id.btn_whiteboard_reconnect);
            m_btnWhiteboardReconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    if (null != Global.g_pMediaNetManager) {
                        // Posted as an empty message 0 to the manager's board reconnect handler,
                        // so the reconnect runs on that handler's thread rather than inside this
                        // click.
                        Global.g_pMediaNetManager.m_hBoardSocketReconnect.sendEmptyMessage(0);
                    }
                }
            });

            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnWhiteboardReconnect.setVisibility(View.GONE);
            }else{
                m_btnWhiteboardReconnect.setVisibility(View.VISIBLE);
            }

            // Desktop Sharing Reconnect
            m_btnDesktopShareReconnect = (Button)m_PopupWindowView.findViewById(R.id.btn_desktopshare_reconnect);
            // Enabled only when a desktop share sidebar existed at open time. The handler checks
            // again before posting, in case it is gone by click time.
            m_btnDesktopShareReconnect.setEnabled( null != Global.g_pDesktopShareSidebar );
            m_btnDesktopShareReconnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    if (null != Global.g_pDesktopShareSidebar) {
                        // Posted as message 0 to the sidebar's reconnect handler instead of
                        // reconnecting inline.
                        Global.g_pDesktopShareSidebar.m_hDSSocketReconnect.sendEmptyMessage(0);
                    }
                }
            });

            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) {
                m_btnDesktopShareReconnect.setVisibility(View.GONE);
            }else{
                m_btnDesktopShareReconnect.setVisibility(View.VISIBLE);
            }


            // Network Crash Test
            m_btnNetworkCrashTest = (Button)m_PopupWindowView.findViewById(R.id.btn_network_crash_test);
            m_btnNetworkCrashTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    CloseDialog();

                    // Posted to the main activity's handler, which shows the network crash restart
                    // dialog outside this click.
                    Global.g_pVOMain.m_hShowNetworkCrashRestartDialog.sendEmptyMessage(0);
                }
            });


            // Crash test
            m_btnCrashTest = (Button)m_PopupWindowView.findViewById(R.id.btn_crash_test);
            m_btnCrashTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Calls straight into native code right after the popup closes. No other state
                    // is changed first.
                    Native.CrashTest();
                }
            });


            // Select camera fix mode
            m_RadioButtonFixCameraNone = (RadioButton)m_PopupWindowView.findViewById(R.id.camera_fix_none);
            m_RadioButtonFixCameraNone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Mode 0 is stored before message 99 is sent, so the camera capture reads the
                    // new mode when it handles the message.
                    Global.g_nCameraFixMode = 0;

                    if (null != Global.g_pCameraCapture) {
                        Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(99);
                    }
                }
            });

            m_RadioButtonFixCameraVGA = (RadioButton)m_PopupWindowView.findViewById(R.id.camera_fix_vga);
            m_RadioButtonFixCameraVGA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Mode 1; same store-then-notify order as mode 0.
                    Global.g_nCameraFixMode = 1;

                    if (null != Global.g_pCameraCapture) {
                        Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(99);
                    }
                }
            });

            m_RadioButtonFixCameraHD = (RadioButton)m_PopupWindowView.findViewById(R.id.camera_fix_hd);
            m_RadioButtonFixCameraHD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Mode 2; same store-then-notify order.
                    Global.g_nCameraFixMode = 2;

                    if (null != Global.g_pCameraCapture) {
                        Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(99);
                    }
                }
            });

            // Preselects the radio for modes 0 to 2. Any other value leaves all three unchecked.
            if( Global.g_nCameraFixMode == 0 ) {
                m_RadioButtonFixCameraNone.setChecked(true);
            }else if( Global.g_nCameraFixMode == 1 ) {
                m_RadioButtonFixCameraVGA.setChecked(true);
            }else if( Global.g_nCameraFixMode == 2 ) {
                m_RadioButtonFixCameraHD.setChecked(true);
            }


            // Select user type
            LinearLayout layout_user_type = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_user_type);
            // The user type and user level rows are shown only while the lobby is open in lobby
            // mode 0. They are hidden in any other mode and outside the lobby.
            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() && Global.g_pVideoOfficeLobby.GetLobbyMode() == 0 ) {
                layout_user_type.setVisibility(View.VISIBLE);
            }else{
                layout_user_type.setVisibility(View.GONE);
            }

            m_RadioButtonUserTypeMobile = (RadioButton)m_PopupWindowView.findViewById(R.id.user_type_mobile);
            m_RadioButtonUserTypeMobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    if( null != Global.g_pStartupParam ) {
                        // Stores "2" for this choice and "0" for the PC choice. The restart
                        // request is sent even when the startup parameters are null.
                        Global.g_pStartupParam.userType = "2";
                    }

                    // 클라이언트 재시작
                    if( null != Global.g_pVideoOfficeLobby ) {
                        // An empty message 0 on the lobby's restart handler restarts the client so
                        // the new type takes effect.
                        Global.g_pVideoOfficeLobby.m_hRestartClient.sendEmptyMessage(0);
                    }
                }
            });

            m_RadioButtonUserTypePC = (RadioButton)m_PopupWindowView.findViewById(R.id.user_type_pc);
            m_RadioButtonUserTypePC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    if( null != Global.g_pStartupParam ) {
                        Global.g_pStartupParam.userType = "0";
                    }

                    // 클라이언트 재시작
                    if( null != Global.g_pVideoOfficeLobby ) {
                        Global.g_pVideoOfficeLobby.m_hRestartClient.sendEmptyMessage(0);
                    }
                }
            });

            // userType is compared with equals, so it must be non-null whenever the startup
            // parameters exist. A value other than "2" or "0" leaves both radios unchecked.
            if( null != Global.g_pStartupParam ) {

                if (Global.g_pStartupParam.userType.equals("2")) {
                    m_RadioButtonUserTypeMobile.setChecked(true);
                }else if (Global.g_pStartupParam.userType.equals("0")) {
                    m_RadioButtonUserTypePC.setChecked(true);
                }

            }


            // Select user level
            LinearLayout layout_user_level = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_user_level);
            if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() && Global.g_pVideoOfficeLobby.GetLobbyMode() == 0 ) {
                layout_user_level.setVisibility(View.VISIBLE);
            }else{
                layout_user_level.setVisibility(View.GONE);
            }

            m_RadioButtonUserLevelGeneral = (RadioButton)m_PopupWindowView.findViewById(R.id.user_level_general);
            m_RadioButtonUserLevelGeneral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    if( null != Global.g_pStartupParam ) {
                        // Level "1" also clears the static observer flag. Both writes are skipped
                        // when there are no startup parameters, but the restart below still runs.
                        Global.g_pStartupParam.userLevel = "1";

                        StartupParam.m_bObserverMode = false;
                    }

                    // 클라이언트 재시작
                    if( null != Global.g_pVideoOfficeLobby ) {
                        Global.g_pVideoOfficeLobby.m_hRestartClient.sendEmptyMessage(0);
                    }
                }
            });

            m_RadioButtonUserLevelObserver = (RadioButton)m_PopupWindowView.findViewById(R.id.user_level_observer);
            m_RadioButtonUserLevelObserver.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    if( null != Global.g_pStartupParam ) {
                        // Level "98" sets the static observer flag. After the restart, the
                        // observer checks in OpenDialog hide the file, capture, sharing and codec
                        // controls.
                        Global.g_pStartupParam.userLevel = "98";

                        StartupParam.m_bObserverMode = true;
                    }

                    // 클라이언트 재시작
                    if( null != Global.g_pVideoOfficeLobby ) {
                        Global.g_pVideoOfficeLobby.m_hRestartClient.sendEmptyMessage(0);
                    }
                }
            });

            if( null != Global.g_pStartupParam ) {

                // Preselects "1" or "98". Other levels leave both radios unchecked.
                if (Global.g_pStartupParam.userLevel.equals("1")) {
                    m_RadioButtonUserLevelGeneral.setChecked(true);
                }else if (Global.g_pStartupParam.userLevel.equals("98")) {
                    m_RadioButtonUserLevelObserver.setChecked(true);
                }

            }


            // Phone Audio codec
            LinearLayout layout_audio_codec = (LinearLayout)m_PopupWindowView.findViewById(R.id.layout_audio_codec);
            // The codec row uses the same lobby-or-observer rule as the checkbox rows, but is
            // hidden regardless of the SDK level.
            if( (null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen()) || StartupParam.m_bObserverMode) {
                layout_audio_codec.setVisibility(View.GONE);
            }else{
                layout_audio_codec.setVisibility(View.VISIBLE);
            }

            m_RadioButtonAudioCodecSPEEX = (RadioButton)m_PopupWindowView.findViewById(R.id.codec_speex);
            m_RadioButtonAudioCodecSPEEX.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // The global is written first, then passed to native code, so Java and native
                    // always get the same codec constant.
                    Global.g_nAudioCodec = Define.CODEC_TYPE_SPEEX_WB;

                    Native.setAudioCodec(Global.g_nAudioCodec);
                }
            });

            m_RadioButtonAudioCodecOPUS = (RadioButton)m_PopupWindowView.findViewById(R.id.codec_opus);
            m_RadioButtonAudioCodecOPUS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    Global.g_nAudioCodec = Define.CODEC_TYPE_OPUS_WB;

                    Native.setAudioCodec(Global.g_nAudioCodec);
                }
            });

            m_RadioButtonAudioCodecAMRWB = (RadioButton)m_PopupWindowView.findViewById(R.id.codec_amrwb);
            m_RadioButtonAudioCodecAMRWB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    Global.g_nAudioCodec = Define.CODEC_TYPE_AMR_WB;

                    Native.setAudioCodec(Global.g_nAudioCodec);
                }
            });

            // Preselects by comparing with the three codec constants. Any other codec value leaves
            // none checked.
            if( Global.g_nAudioCodec == Define.CODEC_TYPE_SPEEX_WB ) {
                m_RadioButtonAudioCodecSPEEX.setChecked(true);
            }else if( Global.g_nAudioCodec == Define.CODEC_TYPE_OPUS_WB ) {
                m_RadioButtonAudioCodecOPUS.setChecked(true);
            } else if( Global.g_nAudioCodec == Define.CODEC_TYPE_AMR_WB ) {
                m_RadioButtonAudioCodecAMRWB.setChecked(true);
            }


            // Select locale
            m_RadioButtonLanguageEn = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_en);
            m_RadioButtonLanguageEn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Each locale handler follows the same order: write the language with an empty
                    // country, apply it with ChangeLocale(false), mark the change as manual,
                    // refresh the lobby if it is open, then refresh the video channels if video
                    // mode is showing.
                    StartupParam.m_strLanguage = "en";
                    StartupParam.m_strCountry = "";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        // The channel view update is delayed by 100 ms, giving the locale change
                        // time to apply first. Global.g_pVideoMain is used without a null check
                        // whenever the view mode is video.
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            m_RadioButtonLanguageKo = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_ko);
            m_RadioButtonLanguageKo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Same sequence as English, with language "ko".
                    StartupParam.m_strLanguage = "ko";
                    StartupParam.m_strCountry = "";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            m_RadioButtonLanguageJa = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_ja);
            m_RadioButtonLanguageJa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Same sequence with language "ja".
                    StartupParam.m_strLanguage = "ja";
                    StartupParam.m_strCountry = "";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            m_RadioButtonLanguageZh = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_zhcn);
            m_RadioButtonLanguageZh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Simplified Chinese is "zh" with an empty country, which sets it apart from
                    // the next entry.
                    StartupParam.m_strLanguage = "zh";
                    StartupParam.m_strCountry = "";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            m_RadioButtonLanguageZhTW = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_zhtw);
            m_RadioButtonLanguageZhTW.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // The only entry that sets a country: "zh" plus "TW".
                    StartupParam.m_strLanguage = "zh";
                    StartupParam.m_strCountry = "TW";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });


            m_RadioButtonLanguageTh = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_th);
            m_RadioButtonLanguageTh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Same sequence with language "th".
                    StartupParam.m_strLanguage = "th";
                    StartupParam.m_strCountry = "";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            m_RadioButtonLanguageTr = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_tr);
            m_RadioButtonLanguageTr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Same sequence with language "tr".
                    StartupParam.m_strLanguage = "tr";
                    StartupParam.m_strCountry = "";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            m_RadioButtonLanguageVi = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_vi);
            m_RadioButtonLanguageVi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Same sequence with language "vi".
                    StartupParam.m_strLanguage = "vi";
                    StartupParam.m_strCountry = "";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            m_RadioButtonLanguageMy = (RadioButton)m_PopupWindowView.findViewById(R.id.locale_my);
            m_RadioButtonLanguageMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();

                    // Same sequence with language "my".
                    StartupParam.m_strLanguage = "my";
                    StartupParam.m_strCountry = "";
                    Global.g_pVOMain.ChangeLocale( false );
                    Global.g_bResourceManualChange = true;

                    // Update Lobby
                    if( null != Global.g_pVideoOfficeLobby && Global.g_pVideoOfficeLobby.IsOpen() ) {
                        Global.g_pVideoOfficeLobby.SetLocaleChange();
                    }

                    // Update Main Page
                    if( Define.VIEW_MODE_VIDEO == Global.g_nViewMode ) {
                        Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 100);
                    }
                }
            });

            // The preselection reads Global.g_strDispLanguage rather than the startup language,
            // and Taiwan is matched by the string "zhTW". Comparison ignores case, and an unknown
            // value leaves all nine radios unchecked.
            if( Global.g_strDispLanguage.equalsIgnoreCase("en") ) {
                m_RadioButtonLanguageEn.setChecked(true);
            }else if( Global.g_strDispLanguage.equalsIgnoreCase("ko") ) {
                m_RadioButtonLanguageKo.setChecked(true);
            }else if( Global.g_strDispLanguage.equalsIgnoreCase("ja") ) {
                m_RadioButtonLanguageJa.setChecked(true);
            }else if( Global.g_strDispLanguage.equalsIgnoreCase("zh") ) {
                m_RadioButtonLanguageZh.setChecked(true);
            }else if( Global.g_strDispLanguage.equalsIgnoreCase("zhTW") ) {
                m_RadioButtonLanguageZhTW.setChecked(true);
            }else if( Global.g_strDispLanguage.equalsIgnoreCase("th") ) {
                m_RadioButtonLanguageTh.setChecked(true);
            }else if( Global.g_strDispLanguage.equalsIgnoreCase("tr") ) {
                m_RadioButtonLanguageTr.setChecked(true);
            }else if( Global.g_strDispLanguage.equalsIgnoreCase("vi") ) {
                m_RadioButtonLanguageVi.setChecked(true);
            }else if( Global.g_strDispLanguage.equalsIgnoreCase("my") ) {
                m_RadioButtonLanguageMy.setChecked(true);
            }


            // Window생성
            m_PopupDialog = new Dialog(m_ParentView.getContext());
            // Must come before setContentView. Android throws if a window feature is requested
            // after content has been set.
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            // A transparent window background, so only the layout's own drawables show around the
            // content.
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Full-screen flags on the dialog window hide the status bar while the popup is up.
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
            // Copies the size measured at the start of OpenDialog into the window attributes. If
            // that measurement failed, these values may be zero.
            lp.width = m_PopupWindowView.getMeasuredWidth();
            lp.height = m_PopupWindowView.getMeasuredHeight();
            m_PopupDialog.getWindow().setAttributes(lp);

            m_PopupDialog.show();
            // The open flag is raised only after show() returns.
            m_bIsOpen = true;

            // Cancelling, for example by tapping outside, goes through CloseDialog so the fields
            // and flag are reset, not just the window dismissed.
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CloseDialog();
                }
            });
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Volume keys are consumed for both down and up events, but only the down
                    // event is forwarded to the audio device manager, and only when one exists.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                    {
                        if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);

                        return true;
                    }

                    // Back 키로 Dialog 종료
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        // Back on key down closes the popup, and false is returned so default
                        // handling still runs. A resulting cancel calls CloseDialog again, which
                        // then finds the field null and does nothing.
                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_BACK:
                                CloseDialog();
                                break;

                            default:
                                break;
                        }
                    }

                    return false;
                }
            });

            // The dialog's volume control stream is set to the app's output stream type, matching
            // the stream the rest of the app uses.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        }
    }
}
