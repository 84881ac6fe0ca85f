/*
 * Asks the local user to accept or refuse an incoming lobby chat request and reports the answer to
 * the manager as a CPCR message. OpenDialog stores the requester's handle and name, builds a
 * Yes/No alert and arms a 10-second timer. Yes sends "OK" and posts message 1 to the start-client
 * handler. No or a cancel sends "Cancel", and an unanswered request sends "Timeout". Each path
 * first calls CloseDialog, which stops the timer, dismisses the alert and clears
 * Global.g_pLobbyChatResponseDialog.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.util.Timer;
import java.util.TimerTask;

public class LobbyChatResponseDialog
{
    private AlertDialog             m_AlertDlg                  = null;
    /**
     * One-shot timeout timer. It is non-null only between OpenDialog and CloseDialog.
     */
    private Timer                   m_TimeoutTimer              = null;
    private AlertDialog.Builder     m_AlertDialogBuilder        = null;

    private boolean                 m_bIsOpen                   = false;
    private String                  m_strTextSockH              = null;
    private String                  m_strUserName               = null;

    public  void    CloseDialog ()
    {
        // The timer is cancelled first, so a pending timeout does not also send "Timeout" after
        // the user has already answered.
        if(m_TimeoutTimer != null)
        {
            m_TimeoutTimer.cancel();
            m_TimeoutTimer      = null;
        }

        if(m_AlertDlg != null)
        {
            m_AlertDlg.dismiss();
            m_AlertDlg      = null;
            m_bIsOpen       = false;
        }

        // Nulled so the next OpenDialog call rebuilds the alert and arms a new timer.
        m_AlertDialogBuilder        = null;

        Global.g_pLobbyChatResponseDialog    = null;
    }

    public boolean IsOpen ()
    {
        return m_bIsOpen;
    }

    public void    OpenDialog (String strTextSockH, String strUserName)
    {
        m_strTextSockH  = strTextSockH;
        m_strUserName   = strUserName;

        if(m_AlertDialogBuilder == null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
            m_AlertDialogBuilder = new AlertDialog.Builder(wrapper);
            m_AlertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_87));

            // Joins four parts with single spaces: the requester's name followed by three
            // localized phrases.
            String strMsg   = String.format("%s %s %s %s", strUserName, Utility.getString(R.string.MLMSG_112), Utility.getString(R.string.MLMSG_114), Utility.getString(R.string.MLMSG_115));

            m_AlertDialogBuilder.setMessage(strMsg);

            m_AlertDialogBuilder.setPositiveButton(Utility.getString(R.string.select_yes), new DialogClickListener(strTextSockH, strUserName) {

                public void onClick(DialogInterface dialog, int which) {

                    CloseDialog();

                    // The requester's handle and name go first and the local ones second. This is
                    // the reverse of the request dialog, so both sides put the requester in the
                    // same position.
                    if(Global.g_pVOManager != null)
                        Global.g_pVOManager.Send_CPCR(m_TextSockH, m_UserName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "OK");

                    // After accepting, message 1 is posted to the start-client handler. This runs
                    // even when the manager is null and nothing was sent.
                    Global.g_pVOMain.m_hStartClient.sendEmptyMessage(1);
                }
            });
            m_AlertDialogBuilder.setNegativeButton(Utility.getString(R.string.select_no), new DialogClickListener(strTextSockH, strUserName) {

                public void onClick(DialogInterface dialog, int which) {

                    CloseDialog();

                    if (Global.g_pVOManager != null)
                        Global.g_pVOManager.Send_CPCR(m_TextSockH, m_UserName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Cancel");
                }
            });

            if(m_AlertDialogBuilder != null)
            {
                m_AlertDlg      = m_AlertDialogBuilder.create();
                m_AlertDlg.show();
                m_AlertDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        CloseDialog();

                        if(Global.g_pVOManager != null)
                            Global.g_pVOManager.Send_CPCR(m_strTextSockH, m_strUserName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Cancel");
                    }
                });

                // The task runs once, 10000 ms after the alert is shown, unless CloseDialog
                // cancels the timer first.
                if(m_TimeoutTimer == null) {
                    m_TimeoutTimer  = new Timer();

                    m_TimeoutTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            CloseDialog();

                            if (Global.g_pVOManager != null)
                                Global.g_pVOManager.Send_CPCR(m_strTextSockH, m_strUserName, Global.g_MyTSockH, Global.g_pStartupParam.userName, "Timeout");
                        }
                    }, 10000L);
                }
            }
        }
    }

    /**
     * Captures the handle and name for each button. The Yes and No subclasses read these copies,
     * while the cancel listener and the timer read the outer fields when they fire.
     */
    private class DialogClickListener implements DialogInterface.OnClickListener
    {
        public String m_TextSockH;
        public String m_UserName;

        DialogClickListener(String strTextSockH, String strUserName) {
            m_TextSockH = strTextSockH;
            m_UserName  = strUserName;
        }

        @Override
        public void onClick(DialogInterface dialog, int i) {
        }
    };
}
