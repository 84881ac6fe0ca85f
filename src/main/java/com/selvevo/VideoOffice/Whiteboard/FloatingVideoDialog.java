/*
 * Base for a floating video popup that holds the dialog, its content view, a camera surface and an
 * edit text used for the soft keyboard. It provides default hooks for subclasses to override:
 * OpenDialog, CloseDialog, setVolumeControlStream and UpdateChannelView do nothing, and onTouch
 * returns false. It also supplies shared immersive-mode handling. enableFullScreen sets system UI
 * flags on the content view; as the system UI visibility listener, it notices when the navigation
 * bar reappears and, through resetHideTimer, re-enters full screen three seconds later. showIme
 * and toggleIme drive the keyboard for the edit text.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selvevo.VideoOffice.DesktopShare.ForwardEditText;
import com.selvevo.VideoOffice.Global;

public class FloatingVideoDialog implements View.OnSystemUiVisibilityChangeListener,
                                            View.OnTouchListener {

    public SurfaceView m_CameraSurfaceView = null;
    public Dialog m_PopupDialog = null;
    public View m_PopupWindowView = null;
    public ForwardEditText m_ForwardEditText = null;

    public boolean m_bIsOpen = false;
    public boolean m_bIsMoveable = false;

    public FloatingVideoDialog() {
    }

    public boolean IsOpen() {
        return m_bIsOpen;
    }
    public void CloseDialog() {}

    public boolean IsMoveable() {
        return m_bIsMoveable;
    }

    @SuppressLint("NewApi")
    public void enableFullScreen(boolean fullscreen) {
        int nvOpt = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        try {
            if (fullscreen) {
                nvOpt |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (Build.VERSION.SDK_INT >= 19)
                    nvOpt |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            }

            if (m_PopupWindowView != null)
                m_PopupWindowView.setSystemUiVisibility(nvOpt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------------------
    // OpenDialog
    //------------------------------------------------------------------------------------------
    public void OpenDialog(View view) {
    }

    //------------------------------------------------------------------------------------------
    // Android virtual keyboard.
    //------------------------------------------------------------------------------------------
    public void showIme(boolean show) {
        try {
            // Does nothing without the edit text; hiding goes through that view's window token.
            if (m_ForwardEditText != null) {
                InputMethodManager imm = (InputMethodManager) Global.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show)
                    imm.showSoftInput(m_ForwardEditText, 0);
                else
                    imm.hideSoftInputFromWindow(m_ForwardEditText.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleIme() {
        try {
            if (m_ForwardEditText != null) {
                InputMethodManager imm = (InputMethodManager) Global.getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(m_ForwardEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //------------------------------------------------------------------------------------------
    // This snippet hides the system bars.
    //------------------------------------------------------------------------------------------
    private int m_nLastSystemUIVisibility = 0;
    /**
     * Bound to the constructing thread's looper; the runnable re-enters full screen.
     */
    private final Handler m_LeanBackHandler = new Handler();
    private final Runnable m_EnterLeanback = new Runnable() {
        @Override
        public void run() {
            enableFullScreen(true);
        }
    };

    public void resetHideTimer() {
        // Dropping any pending run first means repeated calls postpone the re-entry rather than
        // stack it: the last call wins, 3000 ms later.
        m_LeanBackHandler.removeCallbacks(m_EnterLeanback);
        m_LeanBackHandler.postDelayed(m_EnterLeanback, 3000);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Detect when we go out of full-screen and start a timer to go back into full-screen mode.
        if ((m_nLastSystemUIVisibility
                & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0
                &&
                (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            // Fires only on a transition from navigation hidden to shown, such as the user swiping
            // the bar in; staying visible does not restart the timer.
            resetHideTimer();
        }
        // Stored on every callback so the next one compares against the latest state.
        m_nLastSystemUIVisibility = visibility;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void setVolumeControlStream(int streamType) {
    }

    public void UpdateChannelView() {
    }
}
