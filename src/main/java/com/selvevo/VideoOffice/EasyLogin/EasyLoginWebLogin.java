/*
 * Shows a full-screen dialog holding a WebView that loads a service's sign-in page and checks each
 * navigation for a URL carrying meeting parameters. OpenDialog builds the view once, attaches
 * WebViewClientImpl and WebChromeClientImpl, and shows the dialog. When shouldOverrideUrlLoading
 * sees a matching URL, processUrlLoading stores it in the main activity's intent, parses it
 * through the global startup parameters, and either reports mode 4 to the listener or shows an
 * error and closes. A page that opens a new window gets a nested instance, whose web view is
 * handed back through the transport message. CloseDialog cancels the page-finish timer, closes any
 * nested popup and dismisses the dialog.
 */
package com.selvevo.VideoOffice.EasyLogin;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.m4ntis.blinkingloader.BlinkingLoader;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.videooffice.standard.R;

/**
 * Each instance owns at most one dialog. After the first OpenDialog, later calls only overwrite
 * the stored title, URL and service info until CloseDialog clears m_PopupDialog.
 */
public class EasyLoginWebLogin {

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //PUBLIC MEMBER FUNCTIONS
    public EasyLoginWebLogin(View ParentView, EasyLoginInputDialog.OnModeChangeListener listener) {
        // The parent view supplies the Context for inflating the layout and creating the dialog.
        // The listener is passed on unchanged to nested popup instances.
        m_ParentView = ParentView;
        this.m_Listener = listener;
    }

    /**
     * True from the show in OpenDialog until CloseDialog dismisses the dialog.
     */
    public boolean IsOpen() {
        return m_bIsOpen;
    }

    public void CloseDialog() {

        // Cancels a pending timeout so it cannot touch the progress bar after closing.
        if (m_hPageFinishTimeout != null) {
            if (m_hPageFinishTimeout.hasMessages(0))
                m_hPageFinishTimeout.removeMessages(0);
        }
        if (m_ProgressBar != null)
            m_ProgressBar.setVisibility(View.INVISIBLE);

        // A nested popup is closed and forgotten only if it still reports itself open.
        if (m_PopUpLoginDialog != null) {
            if (m_PopUpLoginDialog.IsOpen()) {
                m_PopUpLoginDialog.CloseDialog();
                m_PopUpLoginDialog = null;
            }
        }

        try {
            if (m_WebView != null) {
                // Detaching the chrome client stops window, close and progress callbacks from
                // reaching this instance. Clearing the field makes the refresh and back-key
                // handlers skip the web view.
                m_WebView.setWebChromeClient(null);
                m_WebView = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // m_bIsOpen is reset only when a dialog existed, so calling this on a never-opened
        // instance changes nothing.
        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    /**
     * Callers either pass a URL and a null resultMsg for the main sign-in page, or pass a null URL
     * and the window-creation message for a popup, as onCreateWindow does.
     */
    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    @SuppressWarnings("deprecation")
    public void OpenDialog(String title, String url, EasyLoginServiceInfo selServiceInfo, final Message resultMsg) {

        m_strChannelName = title;
        m_strSiteURL = url;
        m_SelServiceInfo = selServiceInfo;

        // The view tree, clients and dialog are built only on the first call.
        if (m_PopupDialog == null) {

            LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = inflater.inflate(R.layout.dialog_easy_web_login, null, false);

            m_TitleText = (TextView) m_PopupWindowView.findViewById(R.id.text_title);

            if (m_strChannelName != null)
                m_TitleText.setText(m_strChannelName);

            m_BackButton = (ImageView) m_PopupWindowView.findViewById(R.id.btn_back);

            m_BackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CloseDialog();
                }
            });

            m_RefreshButton = (ImageView) m_PopupWindowView.findViewById(R.id.btn_refresh);

            m_RefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (m_WebView != null)
                            m_WebView.reload();
                    }
                    catch (Exception e) {
                    }
                }
            });

            m_ProgressBar = (ProgressBar) m_PopupWindowView.findViewById(R.id.progressbar);
            m_ProgressBar.setMax(100);

            m_BlinkingLoader = (BlinkingLoader) m_PopupWindowView.findViewById(R.id.blinking_loader);

            m_WebView = (WebView) m_PopupWindowView.findViewById(R.id.webview);

            if (m_WebView != null) {

                // A popup has no URL to load, because its content arrives through the transport
                // handed back below.
                if (m_strSiteURL != null)
                    m_WebView.loadUrl(m_strSiteURL);

                m_WebView.setWebViewClient(new WebViewClientImpl());
                m_WebView.setWebChromeClient(new WebChromeClientImpl());

                WebSettings ws = m_WebView.getSettings();
                ws.setJavaScriptEnabled(true);
                // Automatic window opening together with multiple-window support is what lets
                // window.open in the page reach onCreateWindow.
                ws.setJavaScriptCanOpenWindowsAutomatically(true);
                ws.setBuiltInZoomControls(true);
                ws.setDisplayZoomControls(false);
                ws.setSupportMultipleWindows(true);
                ws.setSupportZoom(true);
                ws.setBlockNetworkImage(false);
                ws.setLoadsImagesAutomatically(true);
                ws.setUseWideViewPort(true);
                ws.setLoadWithOverviewMode(true);

                // With LOAD_NO_CACHE, each load and reload asks the network again rather than
                // reusing cached pages.
                ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
            m_PopupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // Because the dialog cannot be cancelled, the back key does not dismiss it on its own;
            // only the key listener below acts on it.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();
            m_bIsOpen = true;

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK: {
                                // On the main dialog, back reloads the starting sign-in URL
                                // instead of closing. On a popup (non-null resultMsg) back closes
                                // just that popup.
                                if (resultMsg == null) {
                                    if (m_WebView != null && m_strSiteURL != null)
                                        m_WebView.loadUrl(m_strSiteURL);
                                }
                                else {
                                    CloseDialog();
                                }
                                break;
                            }
                        }
                    }
                    // Returning false leaves the event to the dialog's default handling, which
                    // does not dismiss a non-cancelable dialog.
                    return false;
                }
            });

            // A popup window opened by the page gets this dialog's web view
            if (resultMsg != null) {
                // The creating WebView puts a WebViewTransport in obj; sending the message back
                // lets it finish the new window inside this dialog's web view.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(m_WebView);
                resultMsg.sendToTarget();
            }
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //PRIVATE FUNCTIONS
    private class WebViewClientImpl extends WebViewClient {

        /**
         * Returning true when processUrlLoading consumed the URL keeps the web view from
         * navigating to it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (processUrlLoading(view, url))
                return true;

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

            // Every requested resource URL is logged only in debug mode.
            if (StartupParam.m_bDebugMode) {
                if (url != null) {
                    VOALogger.error("shouldInterceptRequest", "", String.format("url: %s", url));
                }
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // The blinking loader is hidden one second after each page start. The handler is
            // created on the thread that runs this callback.
            if (m_BlinkingLoader != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (m_BlinkingLoader != null) {
                            m_BlinkingLoader.stoptBlinking();
                            m_BlinkingLoader.setVisibility(View.GONE);
                        }
                    }
                }, 1000);
            }

            if (m_ProgressBar != null) {

                m_ProgressBar.setVisibility(View.VISIBLE);
                m_ProgressBar.setProgress(0);

                // Any earlier timer is removed before a new 5000 ms one is sent, so only the
                // latest page start can hide the bar by timeout.
                if (m_hPageFinishTimeout.hasMessages(0))
                    m_hPageFinishTimeout.removeMessages(0);
                m_hPageFinishTimeout.sendEmptyMessageDelayed(0, WAIT_PAGEFINISH_TIMEOUT);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Cookies set by the sign-in page are written to storage, using CookieSyncManager
            // before Lollipop and CookieManager.flush from Lollipop on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                CookieSyncManager.getInstance().sync();
            else
                CookieManager.getInstance().flush();

            // A page that finishes in time cancels the timeout and hides the bar itself.
            if (m_hPageFinishTimeout.hasMessages(0))
                m_hPageFinishTimeout.removeMessages(0);

            if (m_ProgressBar != null)
                m_ProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private class WebChromeClientImpl extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            // The popup gets the same parent and listener, the title with a trailing "*", and no
            // URL. Returning true tells the WebView the window is being created.
            m_PopUpLoginDialog = new EasyLoginWebLogin(m_ParentView, m_Listener);
            m_PopUpLoginDialog.OpenDialog(m_strChannelName + "*", null, m_SelServiceInfo, resultMsg);

            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onCloseWindow(WebView window) {

            // When the page calls window.close, this instance's dialog closes; for a popup this is
            // the nested instance.
            CloseDialog();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // newProgress runs from 0 to 100, which matches the setMax(100) set in OpenDialog.
            if (m_ProgressBar != null)
                m_ProgressBar.setProgress(newProgress);

            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Returns true only when the URL held the meeting parameters and was handled here; false lets
     * the web view load it normally.
     */
    private boolean processUrlLoading(WebView view, String url) {

        if (StartupParam.m_bDebugMode) {
            if (url != null) {
                VOALogger.error("processUrlLoading", "", String.format("url: %s", url));
            }
        }

        // For intent:// links, use the data URI they carry
        if (url != null && url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                final String fallbackUrl = intent.getDataString();
                if (fallbackUrl != null)
                    url = fallbackUrl;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only a page on the host of the service's sign-in site hands over the meeting's parameters
        if (url != null && (url.contains("VOServerIP") && url.contains("VOServerPort")) && Global.g_pStartupParam != null
                && m_SelServiceInfo != null && Utility.isSameHost(view.getUrl(), m_SelServiceInfo.m_strServiceDomain)) {

            // Both parameter names must appear in the URL. The host check uses view.getUrl(), the
            // page doing the navigation, not the target URL.
            Global.g_bRegisterEasyLoginService = false;

            // The parameter URL is stored as the main activity's intent data before the global
            // startup parameters parse it.
            Global.getMainActivity().getIntent().setData(Uri.parse(url));

            if (Global.g_pStartupParam.Parse(false)) {

                // Goes ahead when either version string is missing or the comparison result is
                // zero or more. A negative result shows the version error and closes the dialog.
                if (Global.g_strAPKVersion == null || Global.g_pStartupParam.apkVersion == null
                        || Utility.compareVersions(Global.g_strAPKVersion, Global.g_pStartupParam.apkVersion) >= 0) {

                    if (m_SelServiceInfo != null)
                        m_SelServiceInfo.m_strParameter = url;

                    // The listener receives mode 4 and the service info, whose m_strParameter now
                    // holds the full parameter URL.
                    if (m_Listener != null)
                        m_Listener.onSetModeChange((byte) 4, m_SelServiceInfo);
                } else {

                    EasyLoginActivity.getInstance().showNoticeHandler(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_not_match_version), false);

                    CloseDialog();
                }
            }
            else {

                // The parser's own error text is appended to the invalid-parameters title.
                EasyLoginActivity.getInstance().showNoticeHandler(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_invalid_web_parameters_title) + Global.g_pStartupParam.getParamsError(), false);

                CloseDialog();
            }

            // All three outcomes consume the URL, so the web view never loads a parameter URL.
            return true;
        }

        return false;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //MEMBER VALUES
    private EasyLoginInputDialog.OnModeChangeListener m_Listener = null;
    /**
     * The nested instance created for a page's new window; it is closed together with this one.
     */
    private EasyLoginWebLogin m_PopUpLoginDialog = null;
    private Dialog m_PopupDialog = null;

    private ImageView m_BackButton = null;
    private ImageView m_RefreshButton = null;
    private TextView m_TitleText = null;

    /**
     * The domain of this service info decides which page may hand over parameters.
     */
    private EasyLoginServiceInfo m_SelServiceInfo = null;

    /**
     * Shown as the title; popups reuse it with a "*" suffix.
     */
    private String m_strChannelName = null;
    private String m_strSiteURL = null;

    private View m_PopupWindowView = null;
    private View m_ParentView = null;

    private ProgressBar m_ProgressBar = null;
    private BlinkingLoader m_BlinkingLoader = null;

    private WebView m_WebView = null;
    private boolean m_bIsOpen = false;

    /**
     * Milliseconds a page may take before the progress bar is hidden regardless.
     */
    private static final int WAIT_PAGEFINISH_TIMEOUT = 5000;
    // Hides the progress bar when a page does not finish loading in time
    private Handler m_hPageFinishTimeout = new Handler(new Handler.Callback() {
        // Every send and remove on this handler uses what 0. Returning true marks the message as
        // handled.
        @Override
        public boolean handleMessage(Message msg) {

            if (m_ProgressBar != null)
                m_ProgressBar.setVisibility(View.INVISIBLE);

            return true;
        }
    });
}
