/*
 * Shows a borderless floating dialog with two video slots over the app window and lets the user
 * drag it around. OpenDialog inflates the layout, fills the shared Global.g_ChannelLayout array
 * with new ChannelLayout objects bound to the layout's views, and shows a non-modal dialog
 * anchored bottom-right. It then asks the video main handler to refresh all channels and puts the
 * camera capture into the second slot. Touches on the content view reach onTouch, which moves the
 * window, and UpdateChannelView re-adds or removes the camera view in slot 1. CloseDialog closes
 * every channel slot and dismisses the dialog, after which OpenDialog can build it again.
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
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.videooffice.standard.R;

public class FloatingVideoDialogM1 extends FloatingVideoDialog
{
    /**
     * Number of slots this layout binds: OpenDialog creates this many ChannelLayout entries and
     * publishes the count as Global.g_nMaxVideoCount.
     */
    public static final short MAX_VIDEO_COUNT = 2;

    /**
     * Tears down in order: every non-null slot across the whole Define.MAX_CHANNEL_COUNT range is
     * closed and nulled, not just the two created here, and then the dialog is dismissed. Setting
     * m_PopupDialog back to null is what lets a later OpenDialog run, because OpenDialog returns
     * early while it is set.
     */
    public void CloseDialog(){
        for (int i = 0; i < Define.MAX_CHANNEL_COUNT; i++) {
            if(Global.g_ChannelLayout[i] != null) {
                Global.g_ChannelLayout[i].Close();
                Global.g_ChannelLayout[i] = null;
            }
        }

        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
        }

        // The reset flags tell other code that the dialog is closed and can no longer be dragged.
        m_CameraSurfaceView = null;
        m_bIsMoveable = false;
        m_bIsOpen = false;
    }


    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public void OpenDialog(View view) {
        // A second call while the dialog is open does nothing, so the existing channel slots and
        // window are kept.
        if (m_PopupDialog != null) {
            return;
        }

        try {
            LayoutInflater inflater = (LayoutInflater) view.getContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view gets its parent when it is set as the dialog's
            // content below.
            m_PopupWindowView = inflater.inflate(R.layout.floating_video_dialog_m1, null, false);

            // Slots are bound only when the shared array exists. Slot 0 gets video, volume
            // control, name and optional indicator views, while slot 1 gets only a video layout.
            if (Global.g_ChannelLayout != null) {
                for (int i = 0; i < MAX_VIDEO_COUNT; i++) {
                    // Indices 0 and 1 get fresh ChannelLayout objects owned by this dialog,
                    // replacing whatever the array held there.
                    Global.g_ChannelLayout[i] = new ChannelLayout(this, null);
                }
                Global.g_ChannelLayout[0].m_VideoLayout = m_PopupWindowView.findViewById(R.id.video_layout_01);
                Global.g_ChannelLayout[0].m_VolumeCtrl = m_PopupWindowView.findViewById(R.id.video_volume_ctrl_01);
                // The indicator view is bound only when the startup parameter enables it;
                // otherwise the new ChannelLayout keeps its default for that field.
                if (StartupParam.m_bShowVolumeIndicator) Global.g_ChannelLayout[0].m_VolumeIndicator = m_PopupWindowView.findViewById(R.id.video_volume_indicator_01);
                Global.g_ChannelLayout[0].m_UserName = m_PopupWindowView.findViewById(R.id.video_name_text_01);
                Global.g_ChannelLayout[1].m_VideoLayout = m_PopupWindowView.findViewById(R.id.video_layout_02);

                Global.g_nMaxVideoCount = MAX_VIDEO_COUNT;
            }
            // Kept so that CloseDialog can clear it.
            m_CameraSurfaceView = (SurfaceView) m_PopupWindowView.findViewById(R.id.camera_surfaceview);

            try {
                // Measure and lay out the view before it is attached to the dialog
                m_PopupWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // A spec of size 0 with UNSPECIFIED mode lets the view take its natural size, and
                // layout then places it at the origin with that size. Failures here are only
                // logged, and building the dialog goes on.
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_PopupDialog = new Dialog(view.getContext());
            // The no-title feature must be requested before setContentView, because Android
            // rejects window features once content is added.
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // NOT_TOUCH_MODAL passes touches outside the dialog to the windows behind it.
            // FULLSCREEN hides the status bar for this window, and NOT_FOCUSABLE keeps it from
            // taking input focus.
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Not cancelable, so the back key does not dismiss the dialog. Back presses go through
            // the key listener instead.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();

            m_bIsOpen = true;
            m_bIsMoveable = true;

            int iLocation[] = new int[2];
            view.getLocationInWindow(iLocation);
            WindowManager.LayoutParams wmlp = m_PopupDialog.getWindow().getAttributes();
            // Initial placement is the bottom-right corner. onTouch later switches gravity to
            // top-left so that x and y become absolute offsets.
            wmlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            m_PopupDialog.getWindow().setAttributes(wmlp);

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are consumed on both press and release, but only ACTION_DOWN
                    // reaches the audio device manager, so one press changes the volume once. The
                    // key is still consumed when the manager is null.
                    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ||
                            (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                        if (Global.g_pAudioDeviceManager != null)
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            }
                        return true;
                    } else {
                        // 백키가 눌러진 경우
                        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                            // A back press is forwarded to the main activity, but the listener
                            // still returns false for it.
                            Global.getMainActivity().onBackPressed();
                        }
                    }
                    return false;
                }
            });
            // This object is the touch listener, so drags are handled by onTouch below.
            m_PopupWindowView.setOnTouchListener(this);


            if (Global.g_bVOInitialized && Global.g_pVideoMain != null) {
                // Removing pending what=0 messages before sending one merges repeated requests
                // into a single immediate refresh.
                Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
                Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessage(0);
            }
            // The camera capture is always shown in the second slot
            if (Global.g_pCameraCapture != null && Global.g_pCameraCapture.GetVideoIndex() > 0) {
                // Only a positive video index counts; with index 0 or below, slot 1 stays empty.
                Global.g_ChannelLayout[1].SetVideoView(Global.g_pCameraCapture, null, null, 0);
            }

            // While the dialog is showing, hardware volume keys act on Global.g_nOutputStreamType.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Touch point inside the view at ACTION_DOWN. Moves subtract it from the raw screen position
     * so the grabbed point stays under the finger: grabbed at (30,20), finger at raw (500,400),
     * window goes to (470,380).
     */
    private int dx = 0;
    private int dy = 0;

    @SuppressLint({"ClickableViewAccessibility"})
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // With no dialog the event is not consumed.
        if (m_PopupDialog == null) {
            return false;
        }

        int eventaction = motionEvent.getAction();
        switch (eventaction) {
            case MotionEvent.ACTION_DOWN: {
                dx = (int) motionEvent.getX();
                dy = (int) motionEvent.getY();
                break;
            }
            // touch overlay view
            case MotionEvent.ACTION_MOVE: {
                int curX = (int) motionEvent.getRawX();
                int curY = (int) motionEvent.getRawY();
                curX = curX - dx;
                curY = curY - dy;
                WindowManager.LayoutParams mLayoutParams = m_PopupDialog.getWindow().getAttributes();
                // With top-left gravity, x and y count from the screen's top-left. Under the
                // initial bottom-right gravity they would count from the right and bottom edges,
                // and the window would move against the finger.
                mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                mLayoutParams.x = curX;
                mLayoutParams.y = curY;
                m_PopupDialog.getWindow().setAttributes(mLayoutParams);
                break;
            }
        }

        // Every event is consumed, including ACTION_DOWN, so the view keeps getting the MOVE
        // events of the gesture.
        return true;
    }

    /**
     * Puts the camera capture into slot 1 or clears that slot, depending on the capture's video
     * index.
     */
    public void UpdateChannelView() {
        if (Global.g_ChannelLayout != null && Global.g_pCameraCapture != null) {
            short idx = Global.g_pCameraCapture.GetVideoIndex();

            if (Global.g_ChannelLayout[1] != null) {
                // Shown only for indices from 1 up to, but not including,
                // Global.g_nMaxVideoCountM. For example, with a limit of 2, index 1 is shown,
                // while index 0 or 2 clears the slot.
                if (idx >= 1 && idx < Global.g_nMaxVideoCountM) {
                    // The old view is removed first so the capture is never attached twice.
                    Global.g_ChannelLayout[1].RemoveVideoView(false, false);

                    Global.g_ChannelLayout[1].SetVideoView(Global.g_pCameraCapture, null, null, 0);
                }
                else {
                    Global.g_ChannelLayout[1].RemoveVideoView(false, false);
                }
            }
        }
    }

    /**
     * Updates the dialog's volume stream only when it differs; does nothing when no dialog is
     * open.
     */
    public void setVolumeControlStream(int streamType) {
        if ((m_PopupDialog != null) && (m_PopupDialog.getVolumeControlStream() != streamType)) {
            m_PopupDialog.setVolumeControlStream(streamType);
        }
    }
}
