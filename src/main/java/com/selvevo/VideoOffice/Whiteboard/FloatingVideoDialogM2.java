/*
 * Shows a borderless floating video dialog with a title, a hidden close button and two fully bound
 * channel slots, and lets the user drag it. OpenDialog inflates the layout, fills
 * Global.g_ChannelLayout slots 0 and 1 with ChannelLayout objects, and shows a non-modal,
 * non-focusable window at the bottom-right. It then installs an anonymous drag listener that keeps
 * its own touch offset, plus a key listener, and schedules a delayed refresh on the video main
 * handler. CloseDialog closes every channel slot and dismisses the dialog, which must happen
 * before OpenDialog can rebuild it.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelLayout;
import com.selvevo.videooffice.standard.R;

public class FloatingVideoDialogM2 extends FloatingVideoDialog
{
    /**
     * Close icon from the layout, hidden when the dialog opens.
     */
    private ImageView           m_CloseButton   = null;
    private TextView            m_TitleText     = null;

    /**
     * Slot count bound by this layout and published as Global.g_nMaxVideoCount.
     */
    public static final short MAX_VIDEO_COUNT = 2;

    /**
     * Closes and nulls every non-null slot in the full Define.MAX_CHANNEL_COUNT range, then
     * dismisses the dialog. Clearing m_PopupDialog is what lets a later OpenDialog proceed.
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

        m_bIsMoveable = false;
        m_bIsOpen = false;
    }

    @SuppressLint({"RtlHardcoded", "InflateParams"})
    public void OpenDialog(View view) {
        // While a dialog exists, further calls do nothing and keep the current slots.
        if (m_PopupDialog != null) {
            return;
        }

        try {
            LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = inflater.inflate(R.layout.floating_video_dialog_m2, null, false);
            // MeasureSpec.UNSPECIFIED passed as a whole spec is 0, which decodes as unspecified
            // mode with size 0, so the view measures to its natural size.
            m_PopupWindowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            m_TitleText = m_PopupWindowView.findViewById(R.id.popup_title);
            // Title text comes from a string resource.
            m_TitleText.setText(R.string.video);

            m_CloseButton = m_PopupWindowView.findViewById(R.id.img_chat_close);
            // With the close icon hidden, the window is closed only through CloseDialog.
            m_CloseButton.setVisibility(View.GONE);

            if (Global.g_ChannelLayout != null) {
                for (int i = 0; i < MAX_VIDEO_COUNT; i++) {
                    // Unlike the other floating dialog, these ChannelLayout objects get null for
                    // both constructor arguments.
                    Global.g_ChannelLayout[i] = new ChannelLayout(null, null);
                }
                // Both slots get a video layout, volume control and user-name view.
                Global.g_ChannelLayout[0].m_VideoLayout = m_PopupWindowView.findViewById(R.id.video_layout_01);
                Global.g_ChannelLayout[1].m_VideoLayout = m_PopupWindowView.findViewById(R.id.video_layout_02);

                Global.g_ChannelLayout[0].m_VolumeCtrl = m_PopupWindowView.findViewById(R.id.video_volume_ctrl_01);
                Global.g_ChannelLayout[1].m_VolumeCtrl = m_PopupWindowView.findViewById(R.id.video_volume_ctrl_02);

                Global.g_ChannelLayout[0].m_UserName = m_PopupWindowView.findViewById(R.id.video_name_text_01);
                Global.g_ChannelLayout[1].m_UserName = m_PopupWindowView.findViewById(R.id.video_name_text_02);

                Global.g_nMaxVideoCount = MAX_VIDEO_COUNT;
            }

            m_PopupDialog = new Dialog(view.getContext());
            // The no-title feature must be requested before setContentView adds content.
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it. Unlike
            // the M1 dialog, no FULLSCREEN flag is set here.
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Back does not dismiss the dialog; back presses go through the key listener.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();

            m_bIsMoveable = true;
            m_bIsOpen = true;

            WindowManager.LayoutParams wmlp = m_PopupDialog.getWindow().getAttributes();
            // Starts in the bottom-right corner; dragging later switches the gravity to top-left.
            wmlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            m_PopupDialog.getWindow().setAttributes(wmlp);

            m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() {
                // Offset of the touch inside the view at ACTION_DOWN, kept per listener and
                // subtracted during moves so the grabbed point stays under the finger.
                private int dx = 0;
                private int dy = 0;

                @Override
                @SuppressLint({"ClickableViewAccessibility"})
                public boolean onTouch(View view, MotionEvent motionEvent) {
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
                            // Top-left gravity makes x and y absolute from the screen's top-left.
                            // For example, grabbed at (30,20) with the finger at raw (500,400),
                            // the window goes to (470,380).
                            mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                            mLayoutParams.x = curX;
                            mLayoutParams.y = curY;
                            m_PopupDialog.getWindow().setAttributes(mLayoutParams);
                            break;
                        }
                    }

                    // Every event is consumed so the MOVE events of the gesture keep arriving.
                    return true;
                }
            });
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are always consumed, but only the press is forwarded to the
                    // audio device manager, so each press changes the volume once.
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
                                // A back press is handed to the main activity, while the listener
                                // still returns false.
                                Global.getMainActivity().onBackPressed();
                            }
                        }
                        return false;
                    }
                }
            );

            if (Global.g_bVOInitialized && Global.g_pVideoMain != null) {
                Global.g_pVideoMain.m_hUpdateAllChannelView.removeMessages(0);
                // Pending what=0 messages are removed first, then one refresh is posted 1000 ms
                // later, so repeated opens give a single delayed refresh.
                Global.g_pVideoMain.m_hUpdateAllChannelView.sendEmptyMessageDelayed(0, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty body, so callers of this method get no change to the channel views.
     */
    public void UpdateChannelView() {

    }
}
