/*
 * Shows, updates and hides a single progress dialog for one activity. All dialog work is posted to
 * Handlers bound to the constructing thread's Looper, so the public methods can be called from
 * other threads. The most recently constructed instance becomes a static singleton, and its
 * monitor guards the public methods. m_bShowProgressDialog is set as soon as a show is requested,
 * before the dialog exists, and cleared on dismissal, which blocks a second show while one is
 * pending or visible. Hiding is either immediate or deferred through a one-second delayed message,
 * and show calls can schedule an automatic hide after a timeout.
 */
package com.selvevo.VideoOffice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videooffice.standard.R;

public class ProgressDialogManager {

    /**
     * Each constructor overwrites this, so getInstance returns the latest manager and every
     * instance's synchronized blocks lock on that same object.
     */
    private static ProgressDialogManager m_pThis = null;

    /**
     * The activity is used both as the dialog's context and for looking up resource strings.
     */
    private	Activity						m_pActivity			= null;
    private ProgressDialog					m_ProgressDialog	= null;		// 메시지 표시를 위한 대화상자 객체
    /**
     * True from the moment a show is requested until a hide completes, even though
     * m_ProgressDialog is still null while the show message waits in the queue.
     */
    private boolean							m_bShowProgressDialog	= false;

    public ProgressDialogManager(Activity activity) {
        m_pThis = this;
        m_pActivity = activity;
    }

    public static ProgressDialogManager getInstance() {
        return m_pThis;
    }

    //-------------------------------------------------------------------------
    private Handler m_hShowProgressDialog = new Handler(new Handler.Callback()
    {
        // Reads the text from obj, the timeout in milliseconds from arg1 and the style from arg2,
        // and the rest from the data bundle, where a missing key reads as null or false. When
        // showProgressDialog is given neither a title nor a format, no bundle is attached, so
        // set_cancelable reads as false.
        @Override
        public boolean handleMessage(Message msg)
        {
            int	nTimeout;
            String	message, title, number_format;
            boolean set_cancelable;

            message = (String)msg.obj;
            title = msg.getData().getString("title");
            number_format = msg.getData().getString("number_format");
            set_cancelable = msg.getData().getBoolean("set_cancelable");

            nTimeout = msg.arg1;
            int nStyle = msg.arg2;

            // If an immediate hide cleared the flag after this message was posted, the pending
            // show is dropped.
            if (m_bShowProgressDialog  == false) {
                return false;
            }

            try
            {
                // From API 21 the dialog uses the material dialog style.
                if (Build.VERSION.SDK_INT >= 21)
                    m_ProgressDialog = new ProgressDialog(m_pActivity, R.style.DefaultMaterialDialog );
                else
                    m_ProgressDialog = new ProgressDialog(m_pActivity);
                m_ProgressDialog.setMessage(message);
                m_ProgressDialog.setProgressStyle(nStyle);

                m_ProgressDialog.setCancelable(set_cancelable);
                m_ProgressDialog.setCanceledOnTouchOutside(false);

                if (number_format != null && !number_format.isEmpty())
                    m_ProgressDialog.setProgressNumberFormat(number_format);

                if (title != null && !title.isEmpty()) {
                    m_ProgressDialog.setTitle(title);
                }

                m_ProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Volume keys are always consumed, so they bypass the dialog's default
                        // handling, and only ACTION_DOWN is forwarded to the audio device manager.
                        // All other keys return false and keep their default behaviour.
                        if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)
                                || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
                            if (Global.g_pAudioDeviceManager == null)
                                return true;
                            if (event.getAction() == KeyEvent.ACTION_DOWN)
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            return true;
                        }
                        return false;
                    }
                });
                // Cancelling goes through hideWaitDialog(true), so the show flag is cleared and
                // any pending auto-hide is removed along with the dialog.
                m_ProgressDialog.setOnCancelListener( new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface arg0)
                    {
                        try
                        {
                            ProgressDialogManager.getInstance().hideWaitDialog(true);
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                });

                m_ProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                m_ProgressDialog.setVolumeControlStream(Global.g_nOutputStreamType);
                m_ProgressDialog.show();
                // A timeout of zero or less schedules no automatic hide.
                if (nTimeout > 0)
                    m_hAutoHideWaitDialog.sendEmptyMessageDelayed(0, nTimeout);
            }
            catch (Exception e) { }

            return true;
        }});

    private Handler m_hShowProgressValue = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // The maximum is set only when it differs from the current one, then the progress
            // value is applied.
            synchronized(m_pThis)
            {
                int nValue = msg.getData().getInt("value");
                int nMaxValue = msg.getData().getInt("max_value");

                if (m_ProgressDialog != null)
                {
                    if( m_ProgressDialog.getMax() != nMaxValue )
                        m_ProgressDialog.setMax(nMaxValue);
                    m_ProgressDialog.setProgress(nValue);
                }

                return true;
            }
        }
    });

    private Handler m_hChangeProgressDialog = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            String	message;

            message = (String)msg.obj;

            if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
                m_ProgressDialog.setMessage(message);

            return true;
        }});

    /**
     * Handles the auto-hide message (what 0). It tries up to 100 times, sleeping 10 ms between
     * tries (about one second), to find a showing dialog and dismiss it. It clears the flag
     * afterwards even if no dialog was found, so a show that never appeared cannot block later
     * shows.
     */
    private Handler		m_hAutoHideWaitDialog	= new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            synchronized( m_pThis )
            {
                try
                {
                    if ( m_bShowProgressDialog )
                    {
                        for (int i = 0; i < 100; i++)
                        {
                            if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
                            {
                                m_ProgressDialog.dismiss();
                                m_ProgressDialog = null;
                                break;
                            }
                            else
                                Utility.Sleep(10);
                        }

                        m_bShowProgressDialog = false;
                    }
                }
                catch(Exception e) { }
            }

            return true;
        }
    });


    /**
     * With hideImmediately, any pending auto-hide is removed and the dialog is dismissed on the
     * calling thread, and the result is true only if a showing dialog was dismissed. Otherwise,
     * any pending auto-hide is replaced by one firing 1000 ms later, and the result is false.
     */
    public boolean hideWaitDialog(boolean hideImmediately)
    {
        synchronized(m_pThis)
        {
            boolean isHide = false;

            try
            {
                if( m_bShowProgressDialog )
                {
                    if( hideImmediately )
                    {
                        m_hAutoHideWaitDialog.removeMessages(0);
                        // If the dialog is still null or not showing, each try sleeps 10 ms, so
                        // the calling thread can block for about one second before the flag is
                        // cleared anyway.
                        for( int i = 0; i < 100; i++ )
                        {
                            if( m_ProgressDialog != null && m_ProgressDialog.isShowing() )
                            {
                                m_ProgressDialog.dismiss();
                                m_ProgressDialog = null;
                                isHide = true;
                                break;
                            }
                            else
                                Utility.Sleep(10);
                        }

                        m_bShowProgressDialog = false;
                    }
                    else
                    {
                        if( m_hAutoHideWaitDialog.hasMessages(0) )
                            m_hAutoHideWaitDialog.removeMessages(0);

                        m_hAutoHideWaitDialog.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            }
            catch(Exception e) { e.printStackTrace(); }
            return isHide;
        }
    }

    /**
     * Reports true only after the show handler has created and shown the dialog; a requested but
     * still pending show reports false here even though m_bShowProgressDialog is already true.
     */
    public boolean isWaitDialogShowing()
    {
        synchronized(m_pThis)
        {
            boolean bShowing = false;

            try
            {
                if (m_ProgressDialog != null && m_ProgressDialog.isShowing())
                    bShowing = true;
            }
            catch( Exception e ) { e.printStackTrace(); }
            return bShowing;
        }
    }

    /**
     * Does nothing unless a dialog is currently showing; otherwise the values are posted so the
     * update runs on the handlers' Looper thread.
     */
    public void setProgressValue( final int nValue, final int nMaxValue)
    {
        synchronized(m_pThis)
        {
            if( m_ProgressDialog != null && m_ProgressDialog.isShowing() )
            {
                Message msg = m_hShowProgressDialog.obtainMessage();

                Bundle bundle = new Bundle();
                bundle.putInt("value", nValue);
                bundle.putInt("max_value", nMaxValue);
                msg.setData(bundle);

                m_hShowProgressValue.sendMessage(msg);
            }
        }
    }

    /**
     * Uses the horizontal style. While a dialog is pending or shown, the call is ignored entirely,
     * with no queuing and no text change.
     */
    public void	showProgressDialog(String strText, final String strTitle, final String strNumberFormat, int nTimeout, boolean set_cancelable)
    {
        synchronized(m_pThis)
        {
            if( m_bShowProgressDialog == false )
            {
                m_bShowProgressDialog = true;

                Message msg = m_hShowProgressDialog.obtainMessage();

                msg.what = 0;
                msg.obj  = strText;
                msg.arg1 = nTimeout;
                msg.arg2 = ProgressDialog.STYLE_HORIZONTAL;

                // Empty strings are left out of the bundle, so the handler leaves the title and
                // number format unset.
                if ( strTitle != null || strNumberFormat != null)
                {
                    Bundle bundle = new Bundle();
                    if (strTitle != null && !strTitle.isEmpty())
                        bundle.putString("title", strTitle);
                    if (strNumberFormat != null && !strNumberFormat.isEmpty())
                        bundle.putString("number_format", strNumberFormat);
                    bundle.putBoolean("set_cancelable", set_cancelable);
                    msg.setData(bundle);
                }
                m_hShowProgressDialog.sendMessage(msg);
            }
        }
    }

    /**
     * Uses the spinner style. If a dialog is already pending or shown, this instead resets the
     * auto-hide timer and swaps the text. Example: showWaitDialog(A, 5000, …) followed by
     * showWaitDialog(B, 0, …) removes the five-second hide and shows B until something hides it.
     */
    public void	showWaitDialog(int textResId, int nTimeout, boolean set_cancelable)
    {
        synchronized(m_pThis)
        {
            if( m_bShowProgressDialog == false )
            {
                m_bShowProgressDialog = true;

                Message msg = m_hShowProgressDialog.obtainMessage();

                msg.what = 0;
                msg.obj  = Utility.getString(m_pActivity, textResId);
                msg.arg1 = nTimeout;
                msg.arg2 = ProgressDialog.STYLE_SPINNER;

                Bundle bundle = new Bundle();
                bundle.putBoolean("set_cancelable", set_cancelable);
                msg.setData(bundle);

                m_hShowProgressDialog.sendMessage(msg);
            }
            else
            {
                if( m_hAutoHideWaitDialog.hasMessages(0) )
                    m_hAutoHideWaitDialog.removeMessages(0);
                if( nTimeout > 0 ) m_hAutoHideWaitDialog.sendEmptyMessageDelayed(0, nTimeout);

                Message msg = m_hChangeProgressDialog.obtainMessage();

                msg.what = 0;
                msg.obj  = Utility.getString(m_pActivity, textResId);

                m_hChangeProgressDialog.sendMessage(msg);
            }
        }
    }

}
