/*
 * Shows a small transient popup with a speaker icon and a circular progress wheel for the current
 * volume. OpenDialog builds and shows the window when none exists. SetVolume updates the wheel and
 * icon while the window stays up. Each call arms a 1.5 second message on m_hCloseDialog whose
 * handler calls CloseDialog, and SetVolume pushes that deadline back every time. CloseDialog
 * dismisses and clears the inherited dialog, so the next OpenDialog builds a fresh one; the window
 * can be dragged by touch and forwards hardware volume keys.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selvevo.VideoOffice.Common.UI.ProgressWheel;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

public class VolumeDialog extends DialogBase {

    private ViewGroup m_ParentView = null;

    private ProgressWheel m_ProgressWheel = null;
    private ImageView m_SpeakerImage = null;

    /**
     * Kept as a double so the volume-to-max ratio in the progress math is computed in floating
     * point rather than by truncating integer division.
     */
    private double m_nMaxVolume = 100.0;
    private int m_nVolume = 0;
    /**
     * Set true only after show() succeeds and false only in CloseDialog; IsOpen reports it.
     */
    private boolean m_bIsOpen = false;

    // 메시지 핸들러
    private Handler m_hCloseDialog = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Any message closes the popup; the only ones posted are the delayed what=0 messages
            // from OpenDialog and SetVolume.
            CloseDialog();
            return true;
        }
    });

    public VolumeDialog(ViewGroup parentView)
    {
        // The parent supplies the Context for the inflater and the Dialog, and is passed to
        // inflate only for layout params, never attached to.
        m_ParentView = parentView;
    }

    public void CloseDialog()
    {
        // The null check makes repeated calls harmless, for example when the timed message arrives
        // after a cancel already closed the dialog.
        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    public boolean IsOpen()
    {
        return m_bIsOpen;
    }

    /**
     * The values are stored first, but the popup is built only when no dialog exists. If one is
     * already showing, nothing on screen changes and the close timer is not rearmed, so live
     * updates go through SetVolume.
     */
    public void OpenDialog(int volume, int maxVolume)
    {
        m_nMaxVolume = maxVolume;
        m_nVolume = volume;

        if (m_PopupDialog == null) {
            LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = inflater.inflate(R.layout.dialog_volume, m_ParentView, false);
            View view = m_PopupWindowView;

            try {
                view.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                // UNSPECIFIED specs let the layout report its natural size, which is later copied
                // into the window's width and height so the dialog wraps its content.
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_SpeakerImage = (ImageView) view.findViewById(R.id.image_speaker);
            m_SpeakerImage.setBackgroundResource(m_nVolume > 0 ?
                    R.drawable.speaker_on : R.drawable.speaker_off);

            m_ProgressWheel = (ProgressWheel) view.findViewById(R.id.volume_progresswheel);
            m_ProgressWheel.resetCount();
            m_ProgressWheel.setMaxProgress((int)m_nMaxVolume);
            // The bar color switches once the volume exceeds 100, regardless of maxVolume.
            m_ProgressWheel.setBarColor(Color.parseColor(m_nVolume > 100 ? "#FF0080" : "#0D9BD8"));
            // Progress is a fraction of 360: volume 30 of max 120 gives 30 / 120 * 360 = 90.
            m_ProgressWheel.setProgress((int)((double)m_nVolume / m_nMaxVolume * 360));

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(view);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Without dimming and with NOT_TOUCH_MODAL, touches outside the popup reach the
            // windows behind it; NOT_FOCUSABLE leaves focus with the underlying activity.
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            WindowManager.LayoutParams layoutParams = m_PopupDialog.getWindow().getAttributes();
            layoutParams.width = view.getMeasuredWidth();
            layoutParams.height = view.getMeasuredHeight();
            m_PopupDialog.getWindow().setAttributes(layoutParams);

            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();
            m_bIsOpen = true;

            // Gravity is centered after show(); the first drag replaces it with LEFT|TOP so that x
            // and y become absolute screen offsets.
            WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            m_PopupDialog.getWindow().setAttributes(lp);

            view.setOnTouchListener(new View.OnTouchListener() {

                // The finger's offset inside the popup, captured on ACTION_DOWN, keeps the same
                // point of the popup under the finger while dragging.
                private int dx = 0;
                private int dy = 0;

                @SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
                public boolean onTouch(View v, MotionEvent motionevent) {
                    switch (motionevent.getAction()) {
                        default:
                            break;

                        case MotionEvent.ACTION_DOWN:
                            dx = (int) motionevent.getX();
                            dy = (int) motionevent.getY();
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int x = (int) motionevent.getRawX();
                            int y = (int) motionevent.getRawY();
                            // For example, pressing at (20,10) inside the view with the finger now
                            // at raw (300,400) puts the window's top-left corner at (280,390).
                            int nPosX = x - dx;
                            int nPosY = y - dy;

                            WindowManager.LayoutParams lp1 = m_PopupDialog.getWindow().getAttributes();
                            lp1.gravity = Gravity.LEFT | Gravity.TOP;
                            lp1.x = nPosX;
                            lp1.y = nPosY;
                            m_PopupDialog.getWindow().setAttributes(lp1);
                            break;

                        case MotionEvent.ACTION_UP:
                            break;
                    }
                    // Consuming every event keeps the DOWN and MOVE sequence flowing to this
                    // listener.
                    return true;
                }
            });
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    CloseDialog();
                }
            });
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are forwarded to the audio device manager on key-down only, but
                    // both down and up are consumed, so the dialog does not also change the volume
                    // itself.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        return true;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back is relayed to the main activity because the dialog is not
                        // cancelable; returning false still lets the dialog see the key.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Global.getMainActivity().onBackPressed();
                        }
                    }
                    return false;
                }
            });
            // Routes any volume keys the dialog window handles itself to the configured output
            // stream.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
            m_hCloseDialog.sendEmptyMessageDelayed(0, 1500);
        }
    }

    public void SetVolume(int volume)
    {
        m_nVolume = volume;
        // Only the upper end is clamped: with max 15, a volume of 20 is stored as 15. Negative
        // values pass through unchanged.
        if (m_nVolume > m_nMaxVolume)
            m_nVolume = (int)m_nMaxVolume;

        // Null before the first OpenDialog, in which case only the stored value changes.
        if (m_ProgressWheel != null) {
            m_ProgressWheel.setBarColor(Color.parseColor(m_nVolume > 100 ? "#FF0080" : "#0D9BD8"));
            m_ProgressWheel.setProgress((int) ((double) m_nVolume / m_nMaxVolume * 360));
        }
        if (m_SpeakerImage != null)
            m_SpeakerImage.setBackgroundResource(m_nVolume > 0 ?
                    R.drawable.speaker_on : R.drawable.speaker_off);

        // Removing pending what=0 messages before posting keeps a single deadline, 1.5 s after the
        // latest change.
        m_hCloseDialog.removeMessages(0);
        m_hCloseDialog.sendEmptyMessageDelayed(0, 1500);
    }

    public void setVolumeControlStream(int streamType) {
        // Calls through only when a dialog exists and the requested stream differs from the
        // current one.
        if (m_PopupDialog != null && m_PopupDialog.getVolumeControlStream() != streamType)
            m_PopupDialog.setVolumeControlStream(streamType);
    }

}
