/*
 * Shows the sender of a lobby chat request a message that names the invitee, with one button to
 * withdraw the request. OpenDialog stores the peer's socket handle and name and builds the alert.
 * The Cancel button and a back-key or outside-touch cancel both run CloseDialog and then send a
 * "SenderCancel" CPCR message. CloseDialog also clears Global.g_pLobbyChatRequestDialog.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

public class LobbyChatRequestDialog
{
    private AlertDialog             m_AlertDlg                  = null;
    private AlertDialog.Builder     m_AlertDialogBuilder        = null;

    private boolean                 m_bIsOpen                   = false;
    private String                  m_strTextSockH              = null;
    private String                  m_strUserName               = null;

    public  void    CloseDialog ()
    {
        if(m_AlertDlg != null)
        {
            m_AlertDlg.dismiss();
            m_AlertDlg      = null;
            m_bIsOpen       = false;
        }

        // Nulled every time, so the next OpenDialog rebuilds the alert instead of skipping the
        // whole setup block.
        m_AlertDialogBuilder        = null;

        Global.g_pLobbyChatRequestDialog    = null;
    }

    public boolean IsOpen ()
    {
        return m_bIsOpen;
    }

    public void    OpenDialog (String strTextSockH, String strUserName)
    {
        m_strTextSockH  = strTextSockH;
        m_strUserName   = strUserName;

        // While a builder exists, a repeat call only updates the two fields above. The title,
        // message and button keep the values from the first build.
        if(m_AlertDialogBuilder == null) {
            ContextThemeWrapper wrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
            m_AlertDialogBuilder = new AlertDialog.Builder(wrapper);
            m_AlertDialogBuilder.setTitle(Utility.getString(R.string.MLMSG_87));

            String strMsg   = String.format(Utility.getString(R.string.MLMSG_597), strUserName);

            m_AlertDialogBuilder.setMessage(strMsg);

            m_AlertDialogBuilder.setNegativeButton(Utility.getString(R.string.MLMSG_CANCEL), new DialogClickListener(strTextSockH, strUserName) {

                public void onClick(DialogInterface dialog, int which) {

                    // A button click dismisses the dialog without firing the cancel listener, so
                    // this path sends one message.
                    CloseDialog();

                    // The own handle and name come first and the peer's second, which marks this
                    // side as the sender of the request.
                    if (Global.g_pVOManager != null)
                        Global.g_pVOManager.Send_CPCR(Global.g_MyTSockH, Global.g_pStartupParam.userName, m_TextSockH, m_UserName, "SenderCancel");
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
                            Global.g_pVOManager.Send_CPCR(Global.g_MyTSockH, Global.g_pStartupParam.userName, m_strTextSockH, m_strUserName, "SenderCancel");
                    }
                });
            }
        }
    }

    /**
     * Carries the handle and name captured when the button is built. The anonymous subclass reads
     * these copies, not the outer fields.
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
