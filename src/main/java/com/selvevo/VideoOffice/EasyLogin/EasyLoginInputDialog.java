/*
 * Shows a full-screen dialog where the user types a site address. It posts to that site's
 * server-info endpoint on a background task and reports the parsed reply to a listener. OpenDialog
 * inflates and binds the views, and routes the enter key, the keyboard action and the action
 * button to onActionSend. That method normalizes the address, fills the request parameters of the
 * selected EasyLoginServiceInfo and starts WebConnect. WebConnectTask sends a POST (following at
 * most one redirect), writes the parsed JSON into that same service-info object and posts a
 * Message to m_hWebConnectResult, which clears the busy flag, hides the progress overlay, and then
 * either notifies the listener or shows an error notice.
 */
package com.selvevo.VideoOffice.EasyLogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.StorageInfo;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.videooffice.standard.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class EasyLoginInputDialog {
    /**
     * Receives a byte that is either a display mode or a result constant. After a successful
     * lookup it always gets MODE_CHECK_SITE first; in the input flow it then gets
     * RESULT_REGISTER_SITE as well, when the default title is non-empty.
     */
    public static interface OnModeChangeListener {
        public void onSetModeChange(byte nNextMode, EasyLoginServiceInfo serviceInfo);
    }

    /**
     * Display and check modes; the same values travel in Message.arg1 so the result handler knows
     * which flow started the request.
     */
    public static final byte MODE_NONE = 0;
    public static final byte MODE_CHECK_SITE = 1;
    public static final byte MODE_INPUT_SITE = 2;

    /**
     * Result values continue after the mode values, so one byte parameter of onSetModeChange can
     * carry either kind without overlap.
     */
    public static final byte RESULT_REGISTER_SITE = 3;
    public static final byte RESULT_START_MEETING = 4;

    private OnModeChangeListener m_Listener = null;

    private Dialog m_PopupDialog = null;

    /**
     * View references are cached across OpenDialog calls and reused while set; CloseDialog nulls
     * them all, so the next open inflates a fresh layout.
     */
    private View m_PopupWindowView = null;
    private ViewGroup m_ParentView = null;
    private ImageView m_BackButton = null;
    private TextView m_TitleText = null;
    private TextView m_InputText = null;
    private EditText m_InputEdit = null;
    private Button m_ActionButton = null;

    private RelativeLayout m_ProgressLayout = null;

    /**
     * Either passed in by OpenDialog or created lazily in onActionSend; the background task fills
     * it in place and the handler passes the same object to the listener.
     */
    private EasyLoginServiceInfo m_SelServiceInfo = null;

    /**
     * m_bIsOpen keeps OpenDialog from building a second Dialog; m_bOnWebConnectTask is true from
     * WebConnect until the result message is handled, allowing one request at a time.
     */
    private boolean m_bIsOpen = false;
    private boolean m_bOnWebConnectTask = false;

    /**
     * Set by OpenDialog; onActionSend only acts when this is MODE_INPUT_SITE.
     */
    private byte m_nDisplayMode = MODE_NONE;

    /**
     * The parent supplies the Context and the layout params for inflation; nothing is shown until
     * OpenDialog is called.
     */
    public EasyLoginInputDialog(ViewGroup parent, OnModeChangeListener listener) {
        m_ParentView = parent;
        m_Listener = listener;
    }

    public boolean IsOpen() {
        return m_bIsOpen;
    }

    /**
     * Returns true only when a request was actually started. It returns false for empty input, an
     * address that URL cannot parse, any mode other than MODE_INPUT_SITE, or a request already
     * running. Example: typed "x" becomes "x/", then "x/_api/get_server_info/".
     */
    private boolean onActionSend() {
        boolean bResult = false;

        String strSiteDomain = m_InputEdit.getText().toString();

        if (m_nDisplayMode == MODE_INPUT_SITE) {
            // getText().toString() yields a string, so the empty check is the one that matters;
            // whitespace-only text passes here even though the text watcher keeps the button
            // disabled for it, because the enter key still reaches this method.
            if (strSiteDomain == null || strSiteDomain.isEmpty()) {
                String msg = Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_register_service);
                EasyLoginActivity.getInstance().toastMsg(msg, 2, false);
                return bResult;
            }

            // Safe to index length - 1 because empty input has already returned; the trailing
            // slash lets the API path be appended directly.
            if (strSiteDomain.charAt(strSiteDomain.length() - 1) != '/')
                strSiteDomain += "/";

            String strSiteInfoURL = strSiteDomain + "_api/get_server_info/";

            URL url = null;

            // new URL throws for a missing or unknown protocol, leaving url null so the
            // invalid-URL toast below is shown instead of starting a request.
            try {
                url = new URL(strSiteInfoURL);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (url == null) {
                String msg = Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_invalid_url);
                EasyLoginActivity.getInstance().toastMsg(msg, 2, false);
                return bResult;
            }

            if (m_SelServiceInfo == null)
                m_SelServiceInfo = new EasyLoginServiceInfo();

            // Stores the normalized domain with its trailing slash; a successful reply later
            // overwrites it with the server's ServiceDomain.
            m_SelServiceInfo.m_strServiceDomain = strSiteDomain;

            // Clears the parameters so values from an earlier request are not posted again.
            m_SelServiceInfo.m_mapParams.clear();

            // These two pairs become the form body through Utility.getURLQuery inside the task.
            m_SelServiceInfo.m_mapParams.put("LangCode", EasyLoginActivity.getInstance().getLangCode());
            m_SelServiceInfo.m_mapParams.put("AuthCode", EasyLoginActivity.getInstance().getAuthCode());

            // The button is disabled and progress scheduled only when the task really started;
            // with the 500 ms delay, a reply arriving sooner never shows the overlay, because
            // hideProgress removes the pending message.
            if (WebConnect(strSiteInfoURL, m_SelServiceInfo, MODE_INPUT_SITE)) {
                setActionButtonEnabled(false);
                showProgress(500L);
                bResult = true;
            }
        }

        return bResult;
    }

    /**
     * Refuses to start while another request is pending, so a double press of enter and the button
     * cannot launch two tasks. It sets the flag before execute and clears m_mapResult so keys from
     * an earlier reply cannot survive. Returns true once the task is queued, not when it succeeds.
     */
    private boolean WebConnect(String strSiteInfoURL, EasyLoginServiceInfo serviceInfo, byte nCheckMode) {
        if (serviceInfo == null || m_bOnWebConnectTask)
            return false;

        m_bOnWebConnectTask = true;

        serviceInfo.m_mapResult.clear();

        WebConnectTask connectTask = new WebConnectTask(strSiteInfoURL, serviceInfo, nCheckMode);
        connectTask.execute();

        return true;
    }

    /**
     * Created in a field initializer, so it runs on the looper of the thread that constructed this
     * object. arg1 carries the check mode and arg2 the result code: 0 is success, negatives are
     * set by the task for local failures, and other values are the server's ResultCode.
     */
    private Handler m_hWebConnectResult = new Handler(new Callback() {
        @SuppressLint("DefaultLocale")
        @Override
        public boolean handleMessage(Message msg) {
            EasyLoginServiceInfo pServiceInfo = (EasyLoginServiceInfo)msg.obj;

            Bundle msgData = msg.getData();

            String strErrMsg = msgData.getString("error_message");

            int nCheckMode = msg.arg1;
            int nResultCode = msg.arg2;

            // Cleared before the null check, so a later request can start even when the message
            // carries no service info.
            m_bOnWebConnectTask = false;

            if (pServiceInfo == null)
                return true;

            // Undoes what onActionSend did when the request started: the pending or visible
            // overlay goes away and the button is enabled again.
            hideProgress();

            setActionButtonEnabled(true);

            if (nResultCode == 0 && m_Listener != null) {
                // Fires for both flows. Only the input flow adds RESULT_REGISTER_SITE; a success
                // in that flow implies a non-empty DEF title, because the task sets -2 when it is
                // empty.
                m_Listener.onSetModeChange(MODE_CHECK_SITE, pServiceInfo);

                if (nCheckMode == MODE_CHECK_SITE) {
                    // nop
                } else if (nCheckMode == MODE_INPUT_SITE) {
                    String strTitle = pServiceInfo.m_strTitleDEF;

                    if (strTitle != null && !strTitle.isEmpty())
                        m_Listener.onSetModeChange(RESULT_REGISTER_SITE, pServiceInfo);
                }

                return true;
            }

            // Fallback detail, for example result code 5 with no message becomes "Unknown error
            // (5)".
            if (strErrMsg == null || strErrMsg.isEmpty())
                strErrMsg = String.format("Unknown error (%d)", nResultCode);

            // The notice joins a localized prefix with the detail in brackets, such as "HTTP
            // response error (404)" or the server's ErrorMSG.
            EasyLoginActivity.getInstance().showNotice(R.string.MLMSG_ERROR,
                    String.format("%s [ %s ]", Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_cannot_connect_input_url), strErrMsg), false);
            return true;
        }
    });

    /**
     * A no-op once CloseDialog has nulled the button, so a result arriving after the dialog closed
     * touches no released view. The enabled and disabled states use different text colors.
     */
    private void setActionButtonEnabled(boolean bEnable) {
        if (m_ActionButton == null)
            return;

        if (bEnable) {
            m_ActionButton.setEnabled(true);
            m_ActionButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            m_ActionButton.setEnabled(false);
            m_ActionButton.setTextColor(Color.parseColor("#7faaca"));
        }
    }

    /**
     * Dismisses the dialog, resets the open flag and drops every cached view. A running task is
     * left alone; its result still reaches the handler, where the null checks on the views apply.
     */
    public void CloseDialog() {
        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }

        // Hidden before the reference is dropped, so a reused layout cannot come back with the
        // overlay showing.
        if (m_ProgressLayout != null) {
            if (m_ProgressLayout.getVisibility() != View.GONE)
                m_ProgressLayout.setVisibility(View.GONE);

            m_ProgressLayout = null;
        }

        m_PopupWindowView = null;

        m_TitleText = null;
        m_InputText = null;
        m_InputEdit = null;

        m_BackButton = null;
        m_ActionButton = null;
    }

    /**
     * May be called again while open: cached views are reused, their listeners are set again, and
     * a Dialog is built only when none is open.
     */
    @SuppressLint("RtlHardcoded")
    public void OpenDialog(byte nMode, EasyLoginServiceInfo serviceInfo) {
        m_nDisplayMode = nMode;
        m_SelServiceInfo = serviceInfo;

        // Inflated with the parent only for layout params (attachToRoot false); the view goes into
        // the Dialog, not into the parent.
        LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (m_PopupWindowView == null)
            m_PopupWindowView = inflater.inflate(R.layout.dialog_easy_login_input, m_ParentView, false);

        if (m_TitleText == null)
            m_TitleText = m_PopupWindowView.findViewById(R.id.text_title);

        if (m_InputText == null)
            m_InputText = m_PopupWindowView.findViewById(R.id.text_input_message);

        if (m_InputEdit == null)
            m_InputEdit = m_PopupWindowView.findViewById(R.id.edit_input);

        m_InputEdit.setTextColor(Color.parseColor("#212121"));

        // Acts on key-down only, so one press of a hardware enter key sends once rather than
        // twice.
        m_InputEdit.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    onActionSend();
                    return true;
                }

                return false;
            }
        });

        // The soft keyboard's Next or Done action also sends; any other action falls through to
        // default handling.
        m_InputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_NEXT &&
                        actionId != EditorInfo.IME_ACTION_DONE)
                    return false;

                onActionSend();

                return true;
            }
        });

        // Keeps the action button in step with the text: trimmed empty text disables it, so "  "
        // stays disabled and " a" enables it.
        m_InputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String strInput = m_InputEdit.getText().toString().trim();

                setActionButtonEnabled(strInput.isEmpty() ? false : true);
            }
        });

        if (m_BackButton == null)
            m_BackButton = m_PopupWindowView.findViewById(R.id.btn_back);

        m_BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialog();
            }
        });

        if (m_ProgressLayout == null)
            m_ProgressLayout = m_PopupWindowView.findViewById(R.id.progress_layout);

        // The visible overlay consumes every touch, so the field and buttons under it cannot be
        // used while a request runs.
        m_ProgressLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        m_ProgressLayout.setVisibility(View.GONE);

        if (m_ActionButton == null)
            m_ActionButton = m_PopupWindowView.findViewById(R.id.btn_input);

        m_ActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionSend();
            }
        });

        // Starts disabled; in input mode the setText below fires afterTextChanged, and because the
        // prefilled text is non-empty the button ends up enabled.
        setActionButtonEnabled(false);

        if (m_nDisplayMode == MODE_INPUT_SITE) {
            // The prefilled scheme lets new URL succeed; if the user deletes it, onActionSend
            // shows the invalid-URL toast.
            m_InputEdit.setHint("http(s)://");
            m_InputEdit.setText("http://");
            m_InputEdit.requestFocus();
        }

        if (!m_bIsOpen) {
            // Untitled, transparent, full-screen window filling the parent, with a custom
            // animation; SOFT_INPUT_ADJUST_PAN pans the window when the keyboard opens instead of
            // resizing it.
            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            m_PopupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

            // Not cancelable, so the default back handling does not close it; the key listener
            // below closes it on back through CloseDialog, which also releases the cached views.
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
                    if (event.getAction() != KeyEvent.ACTION_DOWN)
                        return false;

                    // Returning false lets default handling continue, which does nothing further
                    // because the dialog is not cancelable.
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        CloseDialog();
                    return false;
                }
            });
        }
    }

    /**
     * Handles a single delayed message with what 0; showProgress schedules it, hideProgress
     * removes it, and it shows the overlay only if it is still posted when the delay ends.
     */
    private Handler m_hShowProgress = new Handler(new Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (m_ProgressLayout != null)
                m_ProgressLayout.setVisibility(View.VISIBLE);
            return true;
        }
    });

    /**
     * Example: showProgress(500) followed by a reply at 200 ms removes the pending message, so the
     * overlay never appears.
     */
    public void hideProgress() {
        if (m_hShowProgress.hasMessages(0))
            m_hShowProgress.removeMessages(0);

        if (m_ProgressLayout != null) {
            if (m_ProgressLayout.getVisibility() != View.GONE)
                m_ProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any earlier pending message is removed first, so the delay restarts and only one show can be
     * pending.
     */
    public void showProgress(long delayUntilProgress) {
        if (m_hShowProgress.hasMessages(0))
            m_hShowProgress.removeMessages(0);

        m_hShowProgress.sendEmptyMessageDelayed(0, delayUntilProgress);
    }

    /**
     * Inner class that uses the outer handler to return results. All work happens in
     * doInBackground, and the result travels by Message rather than through onPostExecute.
     */
    class WebConnectTask extends AsyncTask<Void, Integer, Integer> {
            private EasyLoginServiceInfo m_ServiceInfo = null;

            private String m_strSiteInfoURL = null;

            private byte m_nCheckMode = MODE_NONE;

            /**
             * Starts at -1; it stays -1 when ResultCode is missing or empty, and is set back to -1
             * when it is not a number.
             */
            private int nResultCode = -1;

            public WebConnectTask(String strSiteInfoURL, EasyLoginServiceInfo serviceInfo, byte nCheckMode) {
                m_strSiteInfoURL = strSiteInfoURL;
                m_ServiceInfo = serviceInfo;
                m_nCheckMode = nCheckMode;
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected Integer doInBackground(Void... voids) {
                String strErrMsg = null;
                HttpURLConnection conn = null;
                // Parse JSON data

                try {
                    // Single pass; break skips the rest and goes to disconnect
                    do {
                        URL url = new URL(m_strSiteInfoURL);
                        HttpURLConnection urlConnection = null;

                        // Both branches call openConnection; for an https URL the connection is
                        // cast to HttpsURLConnection.
                        if (url.getProtocol().toLowerCase().equals("https")) {
                            HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                            urlConnection = httpsConnection;
                        } else {
                            urlConnection = (HttpURLConnection) url.openConnection();
                        }

                        // Connect timeout 5 s, read timeout 10 s; exceeding either throws and
                        // lands in the outer catch as -7.
                        urlConnection.setConnectTimeout(5000);       //timeout can be adjusted based on condition
                        urlConnection.setReadTimeout(10000);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);

                        // getOutputStream opens the connection and sends the form body, so the
                        // later connect() finds it already connected.
                        OutputStream outputStream = urlConnection.getOutputStream();
                        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                        writer.write(Utility.getURLQuery(m_ServiceInfo.m_mapParams));

                        writer.flush();
                        writer.close();
                        outputStream.close();

                        urlConnection.connect();

                        conn = urlConnection;

                        // Move to Redirect URL
                        int status = conn.getResponseCode();
                        // Only 301, 302 and 303 count as redirects; any other non-200 status goes
                        // straight to the -7 check below.
                        boolean redirect = false;
                        if (status != HttpURLConnection.HTTP_OK) {
                            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                                    || status == HttpURLConnection.HTTP_MOVED_PERM
                                    || status == HttpURLConnection.HTTP_SEE_OTHER)
                                redirect = true;
                        }

                        if (redirect) {
                            // Follows the Location header once and posts the same body again; a
                            // second redirect status is then reported as an HTTP error.
                            String newUrl = conn.getHeaderField("Location");

                            // open the new URL again and connect
                            url = new URL(newUrl);

                            HttpURLConnection httpConn = null;

                            if (url.getProtocol().toLowerCase().equals("https")) {
                                HttpsURLConnection httpsConnection = (HttpsURLConnection) url.openConnection();
                                httpConn = httpsConnection;
                            } else {
                                httpConn = (HttpURLConnection) url.openConnection();
                            }

                            conn = (HttpURLConnection) url.openConnection();
                            conn.setConnectTimeout(5000);       //timeout can be adjusted based on condition
                            conn.setReadTimeout(10000);
                            conn.setRequestMethod("POST");
                            conn.setDoInput(true);
                            conn.setDoOutput(true);

                            outputStream = conn.getOutputStream();
                            writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));

                            writer.write(Utility.getURLQuery(m_ServiceInfo.m_mapParams));

                            writer.flush();
                            writer.close();
                            outputStream.close();

                            conn.connect();

                            status = conn.getResponseCode();
                        }

                        // Example: a 404 gives code -7 with "HTTP response error (404)".
                        if (status != HttpURLConnection.HTTP_OK) {
                            this.nResultCode = -7;
                            strErrMsg = String.format("HTTP response error (%d)", status);
                            break;
                        }

                        // Reads the body line by line and appends a newline after each, so any
                        // non-empty reply ends with '\n'.
                        InputStream inputStream = new BufferedInputStream(conn.getInputStream());

                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));

                        StringBuilder response = new StringBuilder();
                        String line;

                        while ((line = bufferedReader.readLine()) != null)
                            response.append(line + "\n");

                        bufferedReader.close();

                        String strResult = response.toString();

                        // Covers a reply with no lines at all.
                        if (strResult == null || strResult.isEmpty()) {
                            this.nResultCode = -6;
                            strErrMsg = String.format("HTTP response data is not valid", status);
                            break;
                        }

                        if (m_nCheckMode == MODE_INPUT_SITE || m_nCheckMode == MODE_CHECK_SITE) {
                            // Writes the raw reply to a temp file before parsing, so it is kept
                            // even when parsing fails.
                            String strSavePath = StorageInfo.GetTempDirectory(true) + "GetServerInfo.txt";
                            byte pResultData[] = strResult.getBytes();
                            int nDataLength = pResultData.length;
                            Utility.saveToFile(strSavePath, pResultData, nDataLength);
                        }

                        JSONObject objJSON = null;

                        try {
                            objJSON = new JSONObject(strResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // A body that is not a JSON object, such as an HTML page, ends here as -5.
                        if (objJSON == null) {
                            this.nResultCode = -5;
                            strErrMsg = String.format("JSON parsing error (%d)", this.nResultCode);
                            break;
                        }

                        // ResultCode is read as a string and converted to an int; a missing or
                        // non-numeric value leaves -1.
                        try {
                            String strResultCode = objJSON.getString("ResultCode");

                            if (strResultCode != null && !strResultCode.isEmpty())
                                this.nResultCode = Integer.parseInt(strResultCode);
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.nResultCode = -1;
                        }

                        try {
                            // Failure path, and also taken for any check mode other than the two
                            // site modes: non-empty top-level values are copied into m_mapResult,
                            // ErrorMSG becomes the message, and the loop ends with the server's
                            // code. Example: {"ResultCode":"12","ErrorMSG":"x"} yields arg2 12 and
                            // the message "x".
                            if (this.nResultCode != 0 || (m_nCheckMode != MODE_INPUT_SITE && m_nCheckMode != MODE_CHECK_SITE)) {
                                // 결과 값을 Key, Value를 map에 저장한다.
                                String strKey = "";
                                String strValue = "";

                                try {
                                    Iterator<String> it = objJSON.keys();

                                    while (it.hasNext()) {
                                        strKey = it.next();
                                        strValue = objJSON.getString(strKey);

                                        if (strValue != null && !strValue.isEmpty()) {
                                            m_ServiceInfo.m_mapResult.put(strKey, strValue);
                                        }
                                    }

                                    strErrMsg = m_ServiceInfo.m_mapResult.get("ErrorMSG");

                                    if (strErrMsg == null || strErrMsg.isEmpty())
                                        strErrMsg = "Unknown error";

                                    break;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    this.nResultCode = -3;
                                    strErrMsg = String.format("JSON parsing error (%d)", this.nResultCode);
                                    break;
                                }
                            }

                            // Success path. The message is set even here, but the handler ignores
                            // it when the code is 0.
                            strErrMsg = "Unknown error";

                            JSONObject pJSONObject = null;

                            // ButtonCaption is optional; when present, each language key is read
                            // on its own, and a missing or empty key becomes "".
                            try {
                                pJSONObject = objJSON.getJSONObject("ButtonCaption");
                            } catch(Exception e) {
                                // ButtonCaption is optional
                            }

                            if (pJSONObject != null) {
                                try {
                                    String strTitle = pJSONObject.getString("DEFAULT");

                                    if (strTitle != null && !strTitle.isEmpty())
                                        m_ServiceInfo.m_strTitleDEF = strTitle;
                                    else
                                        m_ServiceInfo.m_strTitleDEF = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleDEF = "";
                                }

                                try {
                                    String strTitle = pJSONObject.getString("KOR");

                                    if (strTitle != null && !strTitle.isEmpty())
                                        m_ServiceInfo.m_strTitleKOR = strTitle;
                                    else
                                        m_ServiceInfo.m_strTitleKOR = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleKOR = "";
                                }

                                try {
                                    String strTitle = pJSONObject.getString("ENG");

                                    if (strTitle != null && !strTitle.isEmpty())
                                        m_ServiceInfo.m_strTitleENG = strTitle;
                                    else
                                        m_ServiceInfo.m_strTitleENG = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleENG = "";
                                }

                                try {
                                    String strTitle = pJSONObject.getString("JPN");

                                    if (strTitle != null && !strTitle.isEmpty())
                                        m_ServiceInfo.m_strTitleJPN = strTitle;
                                    else
                                        m_ServiceInfo.m_strTitleJPN = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleJPN = "";
                                }

                                try {
                                    String strTitle = pJSONObject.getString("CHN");

                                    if (strTitle != null && !strTitle.isEmpty())
                                        m_ServiceInfo.m_strTitleCHN = strTitle;
                                    else
                                        m_ServiceInfo.m_strTitleCHN = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleCHN = "";
                                }

                                try {
                                    String strTitle = pJSONObject.getString("TWN");

                                    if (strTitle != null && !strTitle.isEmpty())
                                        m_ServiceInfo.m_strTitleTWN = strTitle;
                                    else
                                        m_ServiceInfo.m_strTitleTWN = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleTWN = "";
                                }

                                // 태국어(THA), 베트남어(VNM)
                                try {
                                    String strTitle = pJSONObject.getString("THA");

                                    if (strTitle != null && !strTitle.isEmpty())
                                        m_ServiceInfo.m_strTitleTHA = strTitle;
                                    else
                                        m_ServiceInfo.m_strTitleTHA = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleTHA = "";
                                }

                                try {
                                    String strTitle = pJSONObject.getString("VNM");

                                    if (strTitle != null && !strTitle.isEmpty())
                                        m_ServiceInfo.m_strTitleVNM = strTitle;
                                    else
                                        m_ServiceInfo.m_strTitleVNM = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    m_ServiceInfo.m_strTitleVNM = "";
                                }
                            }

                            try {
                                // The server's ServiceDomain replaces the address the user typed;
                                // a missing or empty value becomes "" and fails the check below.
                                String strDomain = objJSON.getString("ServiceDomain");

                                if (strDomain != null && !strDomain.isEmpty())
                                    m_ServiceInfo.m_strServiceDomain = strDomain;
                                else
                                    m_ServiceInfo.m_strServiceDomain = "";
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_ServiceInfo.m_strServiceDomain = "";
                            }

                            try {
                                // Missing or empty colors fall back to fixed defaults; the back
                                // and over colors share one default.
                                String strTextColor = objJSON.getString("ButtonTextColor");

                                if (strTextColor != null && !strTextColor.isEmpty())
                                    m_ServiceInfo.m_strTextColor = strTextColor;
                                else
                                    m_ServiceInfo.m_strTextColor = "#FFFFFF";
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_ServiceInfo.m_strTextColor = "#FFFFFF";
                            }

                            try {
                                String strBackColor = objJSON.getString("ButtonBackColor");

                                if (strBackColor != null && !strBackColor.isEmpty())
                                    m_ServiceInfo.m_strBackColor = strBackColor;
                                else
                                    m_ServiceInfo.m_strBackColor = "#FF6D00";
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_ServiceInfo.m_strBackColor = "#FF6D00";
                            }

                            try {
                                String strOverColor = objJSON.getString("ButtonOverColor");

                                if (strOverColor != null && !strOverColor.isEmpty())
                                    m_ServiceInfo.m_strOverColor = strOverColor;
                                else
                                    m_ServiceInfo.m_strOverColor = "#FF6D00";
                            } catch (Exception e) {
                                e.printStackTrace();
                                m_ServiceInfo.m_strOverColor = "#FF6D00";
                            }

                            // Both checks give -2; the domain check runs second, so when both are
                            // missing the message names ServiceDomain.
                            if (m_ServiceInfo.m_strTitleDEF.isEmpty()) {
                                this.nResultCode = -2;
                                strErrMsg = String.format("%s [Title]", Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_connect_info_error));
                            }

                            if (m_ServiceInfo.m_strServiceDomain.isEmpty()) {
                                this.nResultCode = -2;
                                strErrMsg = String.format("%s [ServiceDomain]", Utility.getString(EasyLoginActivity.getInstance(), R.string.easy_login_msg_connect_info_error));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            this.nResultCode = -4;
                            strErrMsg = String.format("JSON exception occured (%d)", this.nResultCode);
                        }
                    } while (false);

                    // Reached after every break, so the connection is closed on the failure paths
                    // inside the loop as well.
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    this.nResultCode = -7;
                    strErrMsg = String.format("HTTP Exception occured (%d)", this.nResultCode);
                }

                // A result message is always sent, success or failure, so the busy flag is always
                // cleared; the Bundle is attached only when there is a message.
                Message msg = m_hWebConnectResult.obtainMessage();

                if (msg != null) {
                    msg.what = 0;
                    msg.obj = m_ServiceInfo;
                    msg.arg1 = m_nCheckMode;
                    msg.arg2 = this.nResultCode;

                    if (strErrMsg != null && !strErrMsg.isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("error_message", strErrMsg);
                        msg.setData(bundle);
                    }

                    m_hWebConnectResult.sendMessage(msg);
                }

                // The return value is unused; the handler message carries the result.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                m_bOnWebConnectTask = true;
            }

            @Override
            protected void onPostExecute(Integer integer) {
                super.onPostExecute(integer);
            }
        }
}
