/*
 * Shows a modal password prompt with OK, Cancel and close controls and reports the result through
 * a one-shot listener. OpenDialog stores the listener, builds the window sized to its measured
 * content, and shows it. Each button, and the back key, dismisses the window first and then calls
 * onOK with the entered text or onCancel. The listener is cleared after it fires, so each opening
 * yields at most one callback, and the last entered password stays readable through GetPassword.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

public class PasswordInputDialog {

    /**
     * One of these is called per opened dialog, unless the dialog is closed by calling CloseDialog
     * directly, which notifies no one.
     */
    public interface OnResultListener {
        public void onOK(String strPassword);

        public void onCancel();
    }

    /**
     * Cleared after the first callback, so later clicks or back presses cannot report a second
     * time.
     */
    private OnResultListener m_Listener = null;

    private Dialog m_PopupDialog = null;
    private View m_PopupWindowView = null;
    private View m_ParentView = null;

    private ImageView m_CloseButton = null;
    private TextView m_TitleText = null;
    private Button m_OKButton = null;
    private Button m_CancelButton = null;

    private EditText m_PasswordEdit = null;

    /**
     * Null until OK is first pressed; keeps the last value after the dialog closes.
     */
    private String m_strPassword = null;

    private boolean m_bIsOpen = false;

    public PasswordInputDialog(View vParentView) {
        m_ParentView = vParentView;
    }

    /**
     * Closing before notifying means IsOpen already returns false inside the listener callback.
     * The close icon is handled exactly like Cancel.
     */
    private View.OnClickListener m_ButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 확인버튼 클릭
            if (v == m_OKButton) {
                CloseDialog();
                OnOK();
            }

            // 취소 버튼 클릭
            else if (v == m_CancelButton) {
                CloseDialog();
                OnCancel();
            } else if (v == m_CloseButton) {
                CloseDialog();
                OnCancel();
            }
        }
    };

    /**
     * Reads the edit text after the window is dismissed; the view is still held, so its text
     * remains available. The null guard makes sure the listener receives a non-null string.
     */
    private void OnOK() {
        m_strPassword = m_PasswordEdit.getText().toString();
        if (m_strPassword == null) {
            m_strPassword = "";
        }

        if (m_Listener != null) {
            m_Listener.onOK(m_strPassword);
            m_Listener = null;
        }
    }

    private void OnCancel() {
        if (m_Listener != null) {
            m_Listener.onCancel();
            m_Listener = null;
        }
    }

    /**
     * Dismisses without calling the listener, so a caller closing the dialog this way gets neither
     * onOK nor onCancel; the listener stays set until the next OpenDialog replaces it.
     */
    public void CloseDialog() {
        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;

            m_bIsOpen = false;
        }
    }

    public String GetPassword() {
        return m_strPassword;
    }

    public boolean IsOpen() {
        return m_bIsOpen;
    }

    @SuppressLint("InflateParams")
    public void OpenDialog(OnResultListener pListener) {
        // The listener is replaced even when the dialog is already showing; in that case no new
        // window is built, and the new listener receives the result.
        m_Listener = pListener;

        if (m_PopupDialog == null) {
            LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, then measured with UNSPECIFIED specs to get the natural
            // size that the window is given below.
            m_PopupWindowView = inflater.inflate(R.layout.dialog_passward_input, null, false);
            try {
                m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                m_PopupWindowView.measure(
                        android.view.View.MeasureSpec.makeMeasureSpec(0,
                                android.view.View.MeasureSpec.UNSPECIFIED),
                        android.view.View.MeasureSpec.makeMeasureSpec(0,
                                android.view.View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(),
                        m_PopupWindowView.getMeasuredHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            m_TitleText = (TextView) m_PopupWindowView.findViewById(R.id.popup_title);
            m_TitleText.setText(Utility.getString(R.string.MLMSG_283));

            m_CloseButton = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_close);
            m_CloseButton.setOnClickListener(m_ButtonListener);

            m_OKButton = (Button) m_PopupWindowView.findViewById(R.id.btn_ok);
            m_OKButton.setOnClickListener(m_ButtonListener);

            m_CancelButton = (Button) m_PopupWindowView.findViewById(R.id.btn_cancel);
            m_CancelButton.setOnClickListener(m_ButtonListener);

            m_PasswordEdit = (EditText) m_PopupWindowView.findViewById(R.id.edit_password);

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            ViewGroup.LayoutParams windowParams = m_PopupDialog.getWindow().getAttributes();
            windowParams.width = m_PopupWindowView.getMeasuredWidth();
            windowParams.height = m_PopupWindowView.getMeasuredHeight();
            m_PopupDialog.getWindow().setAttributes((WindowManager.LayoutParams) windowParams);
            // The dialog is not cancelable, so touching outside it does nothing; back is handled
            // in the key listener instead.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();

            m_bIsOpen = true;

            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are consumed and forwarded only on key-down. Back on key-down
                    // closes the dialog and reports Cancel.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            if (Global.g_pAudioDeviceManager != null
                                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            }
                            return true;

                        default:
                            break;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            CloseDialog();
                            OnCancel();
                        }
                    }

                    return false;
                }
            });

            // 볼륨 조절이 되도록 하기 위해 Dialog로 Stream type 설정
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

            // The prompt and button labels are filled in from string resources after the window is
            // shown.
            Utility.TextView_SetText(m_PopupWindowView, R.id.text_prompt_message, R.string.MLMSG_45);
            Utility.Button_SetText(m_PopupWindowView, R.id.btn_ok, R.string.MLMSG_OK);
            Utility.Button_SetText(m_PopupWindowView, R.id.btn_cancel, R.string.MLMSG_CANCEL);
        }
    }
}
