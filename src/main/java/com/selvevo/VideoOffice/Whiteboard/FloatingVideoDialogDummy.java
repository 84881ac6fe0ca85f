/*
 * A concrete floating video popup with two video slots and a camera surface, anchored at the
 * bottom-right corner. OpenDialog inflates the layout once and fills the first two entries of the
 * shared Global.g_ChannelLayout array with new ChannelLayout objects bound to the layout's video
 * containers. It then shows a non-dimming, non-focusable dialog, asks the main video object to
 * refresh all channel views a second later, and places the camera capture in slot 1 when its video
 * index qualifies. UpdateChannelView repeats that camera placement later, and CloseDialog closes
 * and clears every channel slot before dismissing.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.DesktopShare.ForwardEditText;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.videooffice.standard.R;

public class FloatingVideoDialogDummy extends FloatingVideoDialog {

    /**
     * The number of slots this layout provides; also published as Global.g_nMaxVideoCount on open.
     */
    public static final short MAX_VIDEO_COUNT = 2;

    public FloatingVideoDialogDummy() {
        super();
    }

    @Override
    public void CloseDialog() {

        // Walks the full MAX_CHANNEL_COUNT range, not just the two slots filled here, and nulls
        // each closed slot so UpdateChannelView's null check treats it as gone.
        for (int i = 0; i < Define.MAX_CHANNEL_COUNT; i++) {
            if (Global.g_ChannelLayout[i] != null) {
                Global.g_ChannelLayout[i].Close();
                Global.g_ChannelLayout[i] = null;
            }
        }

        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
        }
        // Reset together with the open flag so that both IsOpen and the surface reference reflect
        // the dismissed state.
        m_CameraSurfaceView = null;
        m_bIsOpen = false;
    }

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    @Override
    public void OpenDialog(View view) {
        // An existing dialog means the popup is already open, so the call returns without touching
        // the channel slots.
        if (m_PopupDialog != null)
            return;

        ChannelLayout l_ChannelLayout;
        try {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context
                            .LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, which is why the InflateParams lint warning is suppressed.
            m_PopupWindowView = inflater.inflate(R.layout.floating_video_dialog_dummy, null,
                    false);
            // With soft keys hidden, this object listens for the navigation bar returning and
            // restarts its immersive timer.
            if (Global.g_bHideSoftkey && m_PopupWindowView != null) {
                m_PopupWindowView.setOnSystemUiVisibilityChangeListener(FloatingVideoDialogDummy.this);
                enableFullScreen(true);
            }
            if (Global.g_ChannelLayout != null) {
                // The array must hold at least MAX_VIDEO_COUNT entries; slot 0 gets
                // video_layout_01 and slot 1 gets video_layout_02.
                for (int i = 0; i < MAX_VIDEO_COUNT; i++) {
                    Global.g_ChannelLayout[i] = new ChannelLayout();
                }
                Global.g_ChannelLayout[0].m_VideoLayout = (RelativeLayout) m_PopupWindowView.findViewById(R.id.video_layout_01);
                Global.g_ChannelLayout[1].m_VideoLayout = (RelativeLayout) m_PopupWindowView.findViewById(R.id.video_layout_02);
                Global.g_nMaxVideoCount = MAX_VIDEO_COUNT;
            }

            m_CameraSurfaceView = (SurfaceView) m_PopupWindowView.findViewById(R.id.camera_surfaceview);
            m_ForwardEditText = (ForwardEditText) m_PopupWindowView.findViewById(R.id.ds_edittext);

            m_PopupDialog = new Dialog(view.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            // Not touch-modal and not focusable, so touches outside the popup and key focus stay
            // with the activity beneath.
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();
            m_bIsOpen = true;

            WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
            // Bottom-right gravity with zero offsets pins the popup flush to that corner.
            lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            lp.x = 0;
            lp.y = 0;
            m_PopupDialog.getWindow().setAttributes(lp);

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // Volume keys are forwarded on key-down and always consumed; back is relayed
                    // to the main activity on key-down and left unconsumed.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        return true;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Global.getMainActivity().onBackPressed();
                        }
                    }
                    return false;
                }
            });


            if (Global.g_bVOInitialized) {
                if (Global.g_pVideoMain != null) {
                    // Replacing any pending message coalesces repeated opens into one refresh,
                    // 1000 ms after the latest.
                    Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
                    Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 1000);
                }
            }

            if (Global.g_pCameraCapture != null) {
                short l_VideoIndex = Global.g_pCameraCapture.GetVideoIndex();
                // Index 0, or anything at or above g_nMaxVideoCountM, leaves slot 1 empty; for
                // example, index 1 with a limit of 4 attaches the camera there.
                if (l_VideoIndex >= 1 && l_VideoIndex < Global.g_nMaxVideoCountM) {
                    l_ChannelLayout = Global.g_ChannelLayout[1];
                    l_ChannelLayout.SetVideoView(Global.g_pCameraCapture, null, null, 0);
                }
            }
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

        } catch (Exception e) {
            // Any failure is only printed; fields set before it, including m_PopupDialog, keep
            // their values.
            e.printStackTrace();
        }
    }

    @Override
    public void UpdateChannelView() {
        // Nothing happens until channel slots exist; with no camera capture, slot 1 is left as it
        // is.
        if (Global.g_ChannelLayout == null)
            return;
        if (Global.g_pCameraCapture != null) {
            short l_VideoIndex = Global.g_pCameraCapture.GetVideoIndex();
            if (Global.g_ChannelLayout[1] != null) {
                if (l_VideoIndex >= 1 && l_VideoIndex < Global.g_nMaxVideoCountM) {
                    // Slot 1 is cleared before reattaching, so each call rebuilds it from the
                    // current index; an out-of-range index such as 0 leaves it cleared.
                    Global.g_ChannelLayout[1].RemoveVideoView(false, false);
                    Global.g_ChannelLayout[1].SetVideoView(Global.g_pCameraCapture, null, null, 0);
                } else {
                    Global.g_ChannelLayout[1].RemoveVideoView(false, false);
                }
            }
        }
    }

    @Override
    public void setVolumeControlStream(int streamType) {
        // Updates the stream only when a dialog exists and the value actually changes.
        if (m_PopupDialog != null && m_PopupDialog.getVolumeControlStream() != streamType)
            m_PopupDialog.setVolumeControlStream(streamType);
    }
}
