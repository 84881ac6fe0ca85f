/*
 * Shows the invite web page in a full-screen dialog. The constructor builds the page URL once from
 * the global startup parameters. OpenDialog inflates the layout, loads that URL into a WebView and
 * shows the dialog; CloseDialog dismisses it. The two inner clients drive a progress bar from page
 * events, and a Handler hides that bar five seconds after a page starts if no finish event has
 * hidden it first. IsOpen reports the flag that OpenDialog and CloseDialog keep.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.net.URLEncoder;

public class UserInviteDialog extends DialogBase{
    //----------------------------------------------------------------------------------------------
    // Private
    //----------------------------------------------------------------------------------------------
    private Dialog        m_PopupDialog    = null;
    private ImageView     m_CloseButton    = null;
    private ImageView     m_TitleIcon      = null;
    private TextView      m_TitleText      = null;
    private ViewGroup     m_ParentView     = null;
    private ProgressBar   m_ProgressBar    = null;
    private WebView       m_WebView        = null;
    /**
     * Stays null if the startup parameters have no invite URL or building the URL throws;
     * OpenDialog then shows a blank WebView.
     */
    private String        m_strURL         = null;
    /**
     * Set right after the dialog is shown, and cleared only by CloseDialog when a dialog existed.
     */
    private boolean       m_bIsOpen        = false;
    /**
     * Any message it handles hides the progress bar. Only what 0 is used: onPageStarted sends it
     * with a 5000 ms delay, and onPageFinished and CloseDialog remove it.
     */
    private Handler       m_hPageFinishTimeout = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(m_ProgressBar != null)
                m_ProgressBar.setVisibility(View.INVISIBLE);
            return true;
        }
    });

    //----------------------------------------------------------------------------------------------
    // Public
    //----------------------------------------------------------------------------------------------

    public UserInviteDialog(ViewGroup parentview) {
        m_ParentView = parentview;

        // Stays null for an unknown or missing langID, and the Use_Language parameter is then left
        // out of the URL.
        String strLangCode = null;
        if(Global.g_pStartupParam.inviteUrl != null) {
            try {
                // Only ids 1 to 5, 7 and 9 map to a code; for example "6" or "8" yields no
                // language parameter.
                if(Global.g_pStartupParam.langID != null) {
                    if (Global.g_pStartupParam.langID.equals("1"))
                        strLangCode = "KOR";
                    else if (Global.g_pStartupParam.langID.equals("2"))
                        strLangCode = "ENG";
                    else if (Global.g_pStartupParam.langID.equals("3"))
                        strLangCode = "JPN";
                    else if (Global.g_pStartupParam.langID.equals("4"))
                        strLangCode = "CHN";
                    else if (Global.g_pStartupParam.langID.equals("5"))
                        strLangCode = "TWN";
                    else if (Global.g_pStartupParam.langID.equals("7"))
                        strLangCode = "THA";
                    else if (Global.g_pStartupParam.langID.equals("9"))
                        strLangCode = "VNM";

                }

                // Example: langID "2" gives inviteUrl + "?chkTocken=...&Use_Language=ENG&roomid="
                // + roomID + "&userid=" + the encoded id. webID is Base64-encoded and then
                // URL-encoded so '+', '/' and '=' survive the query string; roomID is inserted as
                // is.
                if(strLangCode != null)
                    m_strURL = String.format("%s?chkTocken=YOUR_CHECK_TOKEN&Use_Language=%s&roomid=%s&userid=%s", Global.g_pStartupParam.inviteUrl, strLangCode, Global.g_pStartupParam.roomID, URLEncoder.encode(Utility.base64Encoding(Global.g_pStartupParam.webID), "utf-8"));
                else
                    m_strURL = String.format("%s?chkTocken=YOUR_CHECK_TOKEN&roomid=%s&userid=%s", Global.g_pStartupParam.inviteUrl, Global.g_pStartupParam.roomID, URLEncoder.encode(Utility.base64Encoding(Global.g_pStartupParam.webID), "utf-8"));

            } catch (Exception e) {
                // An encoding failure is only printed, and m_strURL keeps its earlier value, which
                // is null here.
                e.printStackTrace();
            }

        }
    }

    public void CloseDialog() {
        // Cancels a pending hide so the timeout cannot fire after the dialog is gone.
        if(m_hPageFinishTimeout.hasMessages(0))
            m_hPageFinishTimeout.removeMessages(0);

        if(m_ProgressBar != null)
            m_ProgressBar.setVisibility(View.INVISIBLE);

        // Detaching the chrome client stops onProgressChanged from updating the bar after close.
        if(m_WebView != null)
            m_WebView.setWebChromeClient(null);

        // Nulling the dialog lets the next OpenDialog build a fresh one, with a newly inflated
        // layout and WebView.
        if(m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    public boolean IsOpen() {
        return m_bIsOpen;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void OpenDialog() {
        // Calling OpenDialog while a dialog exists does nothing.
        if(m_PopupDialog == null) {
            LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed so the root's layout params resolve, but the view is not
            // attached, because the Dialog hosts it.
            m_PopupWindowView = inflater.inflate(R.layout.dialog_user_invite, m_ParentView, false);

            m_TitleText = m_PopupWindowView.findViewById(R.id.popup_title);
            m_TitleText.setText(Utility.getString(R.string.menu_user_invite));
            m_ProgressBar = m_PopupWindowView.findViewById(R.id.progressbar);
            // Matches the 0 to 100 range that onProgressChanged reports.
            m_ProgressBar.setMax(100);

            // 닫기
            m_CloseButton = m_PopupWindowView.findViewById(R.id.img_chat_close);
            m_CloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CloseDialog();
                }
            });

            m_WebView = m_PopupWindowView.findViewById(R.id.webview);
            if(m_WebView != null) {
                if(m_strURL != null)
                    m_WebView.loadUrl(m_strURL);

                m_WebView.setWebViewClient(new WebViewClientImpl());
                m_WebView.setWebChromeClient(new WebChromeClientImpl());
                WebSettings settings = m_WebView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
                settings.setSupportMultipleWindows(false);
                settings.setSupportZoom(true);
                settings.setBlockNetworkImage(false);
                settings.setLoadsImagesAutomatically(true);
                // With no cache, every open fetches the page afresh.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }

            // 아이콘
            m_TitleIcon = m_PopupWindowView.findViewById(R.id.img_chat_icon);
            m_TitleIcon.setImageResource(R.drawable.menu_14);

            // 팝업 생성
            m_PopupDialog = new Dialog(m_ParentView.getContext());
            // Android requires window features to be requested before setContentView.
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Because the dialog is not cancelable, the back key does not dismiss it on its own;
            // the key listener calls CloseDialog instead, so the timeout and the flag are cleaned
            // up.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();
            m_bIsOpen = true;

            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            m_PopupDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are always consumed, but they are forwarded only on ACTION_DOWN,
                    // so one press changes the volume once.
                    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        return true;
                    }
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back closes the dialog on key down. Returning false still leaves the
                        // event to default handling, which cannot cancel a non-cancelable dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            CloseDialog();
                        }
                    }
                    return false;
                }
            });

            // While this dialog has focus, hardware volume keys act on the app's output stream.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Private Class
    //----------------------------------------------------------------------------------------------
    private class WebViewClientImpl extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            // Persists cookies the page set, using CookieSyncManager before API 21 and
            // CookieManager.flush from 21 on.
            if(Build.VERSION.SDK_INT < 21) {
                CookieSyncManager.getInstance().sync();
            } else
                CookieManager.getInstance().flush();

            // The page finished in time, so the pending five-second hide is no longer needed.
            if(m_hPageFinishTimeout.hasMessages(0))
                m_hPageFinishTimeout.removeMessages(0);

            if(m_ProgressBar != null)
                m_ProgressBar.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each start, including a redirect, resets the bar to 0 and restarts the timer. A page
            // started at time t with no finish by t+5 s has its bar hidden even though loading may
            // continue.
            if(m_ProgressBar != null) {
                m_ProgressBar.setVisibility(View.VISIBLE);
                m_ProgressBar.setProgress(0);
                if(m_hPageFinishTimeout.hasMessages(0))
                    m_hPageFinishTimeout.removeMessages(0);
                m_hPageFinishTimeout.sendEmptyMessageDelayed(0,5000);
            }

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation URL is logged at error level, then the default return lets the
            // WebView load it itself.
            VOALogger.error("WebViewClientImpl", "shouldOverrideUrlLoading", String.format("%s", url));
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class WebChromeClientImpl extends WebChromeClient{
        public WebChromeClientImpl() {
            super();

        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Both progress values use 0 to 100, so they can be passed straight through.
            if(m_ProgressBar != null)
                m_ProgressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }
}
