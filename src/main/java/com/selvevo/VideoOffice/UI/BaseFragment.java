/*
 * Drives the in-call bottom toolbar. onViewCreated binds the camera, mic, speaker, online and
 * settings buttons, and all of them go through one click listener that changes global call state.
 * Two main-thread handlers work together. m_hHideBottomToolbar slides the toolbar out after a 3000
 * ms idle delay, which each click or touch restarts. m_hChaneVideoStatus enables or greys the
 * camera-dependent buttons based on the camera surface state, then resyncs the audio toggles.
 * ShowBottomToolbar toggles the toolbar's visibility and, when showing it, starts both handlers.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.MediaEngine.CameraCapture;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

public class BaseFragment extends Fragment {

    public LinearLayout 			m_layoutBottomToolbar = null;

    public Button 					m_btnSwitchCamera = null;
    public ToggleButton 			m_btnSwitchMic = null;
    public ToggleButton 			m_btnSwitchSpeaker = null;
    public ToggleButton				m_btnSwitchOnline = null;
    public Button 					m_btnShowSettings = null;

    /**
     * While true, ShowBottomToolbar returns without doing anything.
     */
    public boolean 					m_bVideoDragPrcs = false;

    View.OnClickListener 	m_SwitchbuttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any toolbar click first closes an open settings menu.
            if (Global.g_pSettingsMenu != null && Global.g_pSettingsMenu.IsOpen())
            {
                Global.g_pSettingsMenu.CloseDialog();
            }
            if (v == m_btnSwitchCamera) {
                //	Selection between front and rear camera
                CameraCapture pCameraCapture = Global.g_pCameraCapture;
                // Switching is skipped while the camera is busy or its surface is not yet created,
                // and also when fewer than two cameras exist.
                if (pCameraCapture != null && pCameraCapture.IsBusy() == false &&
                        Global.g_pCameraCapture.IsSurfaceCreated()) {
                    int nCameraFacing = pCameraCapture.m_nCameraFacing;
                    if (pCameraCapture.m_nNumberOfCameras > 1) {
                        // Front becomes back and anything else becomes front; e.g. facing BACK
                        // gives FRONT. The facing constant is sent as the message's what value to
                        // the camera's own handler.
                        int nNewFacing = nCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
                        Global.g_pCameraCapture.m_hSetCameraFacing.sendEmptyMessage(nNewFacing);
                    }
                }
            } else  if (v == m_btnSwitchMic) {
                //	Audio Input for Media
                Global.g_bAudioInputMute = m_btnSwitchMic.isChecked();
            } else  if (v == m_btnSwitchSpeaker) {
                //	Audio Output from Media
                Global.g_bAudioOutputMute = m_btnSwitchSpeaker.isChecked();
            } else  if (v == m_btnSwitchOnline) {
                // Camera transmission existed or not.
                CameraCapture pCameraCapture = Global.g_pCameraCapture;
                if (pCameraCapture != null && pCameraCapture.IsSurfaceCreated()) {
                    // Flips the global online flag through the camera; the toggle's checked state
                    // means offline, matching its setup in onViewCreated.
                    Global.g_pCameraCapture.SetOnline(!Global.g_bOnline);
                }
            } else  if (v == m_btnShowSettings) {
                // Show Setting Dialog
                if (Global.g_pSettingsDialog != null)
                {
                    Global.g_pSettingsDialog.OpenDialog();
                }
            }
            // Clears pending what=0 messages before re-posting, so only the latest click's 3000 ms
            // countdown hides the toolbar.
            m_hHideBottomToolbar.removeMessages(0);
            m_hHideBottomToolbar.sendEmptyMessageDelayed(0, 3000);
        }
    };
    public Handler		m_hChaneVideoStatus = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean bIsSurfaceCreated = false;
            CameraCapture pCameraCapture = Global.g_pCameraCapture;
            if (pCameraCapture != null) {
                bIsSurfaceCreated = pCameraCapture.IsSurfaceCreated();
            }

            // Camera switching and going online need a created camera surface. Without one, both
            // buttons are disabled and tinted with a GRAY MULTIPLY filter; a null filter removes
            // the tint.
            if (bIsSurfaceCreated) {
                if (m_btnSwitchCamera != null) {
                    m_btnSwitchCamera.setEnabled(true);
                    m_btnSwitchCamera.getBackground().setColorFilter(null);
                }
                if (m_btnSwitchOnline != null) {
                    m_btnSwitchOnline.setEnabled(true);
                    m_btnSwitchOnline.getBackground().setColorFilter(null);
                }
            } else {
                if (m_btnSwitchCamera != null) {
                    m_btnSwitchCamera.setEnabled(false);
                    m_btnSwitchCamera.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }

                if (m_btnSwitchOnline != null) {
                    m_btnSwitchOnline.setEnabled(false);
                    m_btnSwitchOnline.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                }
            }
            // Also resyncs the mic and speaker toggles with the global mute flags.
            onSettingsChanged();
            return true;
        }
    });
    public Handler	 	m_hHideBottomToolbar = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Needs the main activity for the animation context; any exception, such as the
                // toolbar not yet being bound, is printed and the message still counts as handled.
                if (Global.getMainActivity() != null) {
                    Animation aniSlide = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_out_vertical_bottom);
                    m_layoutBottomToolbar.setAnimation(aniSlide);
                    m_layoutBottomToolbar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });
    public void ShowBottomToolbar(ViewGroup layoutURL)	{
        // Observer mode or a video drag in progress suppresses the toolbar entirely.
        if (m_bVideoDragPrcs == true || StartupParam.m_bObserverMode == true)
        	return;
        if (StartupParam.m_bSupportBottomToolbar) {
            try {
                boolean bShow = true;
                // bShow is false only when the toolbar is not forced always-on and the given URL
                // layout is hidden. In that case the toolbar is always shown, never hidden. E.g.
                // URL layout GONE and toolbar VISIBLE gives bShow false, so it slides in again and
                // the timer restarts.
                if (Global.g_bShowToolbarAlways == false && layoutURL != null && layoutURL.getVisibility() == LinearLayout.GONE) {
                    bShow = false;
                }
                if (bShow == true && m_layoutBottomToolbar.getVisibility() != View.GONE) {
                    m_layoutBottomToolbar.setVisibility(View.GONE);
                } else {
                    Animation aniSlide = AnimationUtils.loadAnimation(Global.getMainActivity().getApplicationContext(), R.anim.slide_in_vertical_bottom);
                    m_layoutBottomToolbar.setAnimation(aniSlide);
                    m_layoutBottomToolbar.setVisibility(View.VISIBLE);

                    // Showing restarts the 3000 ms auto-hide and asks m_hChaneVideoStatus to
                    // refresh the button states.
                    m_hHideBottomToolbar.removeMessages(0);
                    m_hHideBottomToolbar.sendEmptyMessageDelayed(0, 3000);

                    m_hChaneVideoStatus.sendEmptyMessage(0);
                }
            } catch (Exception e) {}
        }
    }
    /**
     * Writes a toggle only when it differs from its global mute flag; buttons still null before
     * onViewCreated are skipped.
     */
    public void onSettingsChanged() {
        //	Sync mic toggle with input mute state
        if (m_btnSwitchMic != null && Global.g_bAudioInputMute != m_btnSwitchMic.isChecked())
            m_btnSwitchMic.setChecked(Global.g_bAudioInputMute);

        //	Sync speaker toggle with output mute state
        if (m_btnSwitchSpeaker != null && Global.g_bAudioOutputMute != m_btnSwitchSpeaker.isChecked())
            m_btnSwitchSpeaker.setChecked(Global.g_bAudioOutputMute);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Each onViewCreated overwrites this, so the most recently created fragment is the one
        // held globally.
        Global.g_BaseFragment = this;

        m_layoutBottomToolbar = (LinearLayout) view.findViewById(R.id.bottom_layout);
        // Touching the toolbar consumes the event and postpones the auto-hide by another 3000 ms.
        m_layoutBottomToolbar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                m_hHideBottomToolbar.removeMessages(0);
                m_hHideBottomToolbar.sendEmptyMessageDelayed(0, 3000);
                return true;
            }
        });
        // Starts hidden; ShowBottomToolbar is what reveals it.
        m_layoutBottomToolbar.setVisibility(View.GONE);

        m_btnSwitchCamera = (Button) view.findViewById(R.id.btn_switch_camera);
        m_btnSwitchCamera.setOnClickListener(m_SwitchbuttonClickListener);

        m_btnSwitchMic = (ToggleButton) view.findViewById(R.id.btn_switch_mic);
        m_btnSwitchMic.setOnClickListener(m_SwitchbuttonClickListener);
        m_btnSwitchMic.setChecked(Global.g_bAudioInputMute);

        m_btnSwitchSpeaker = (ToggleButton) view.findViewById(R.id.btn_switch_speaker);
        m_btnSwitchSpeaker.setOnClickListener(m_SwitchbuttonClickListener);
        m_btnSwitchSpeaker.setChecked(Global.g_bAudioOutputMute);

        m_btnSwitchOnline = (ToggleButton) view.findViewById(R.id.btn_switch_online);
        m_btnSwitchOnline.setOnClickListener(m_SwitchbuttonClickListener);
        // Checked means offline, so the toggle starts as the inverse of g_bOnline.
        m_btnSwitchOnline.setChecked(!Global.g_bOnline);

        m_btnShowSettings = (Button) view.findViewById(R.id.btn_show_settings);
        m_btnShowSettings.setOnClickListener(m_SwitchbuttonClickListener);
    }
}
