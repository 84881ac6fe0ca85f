/*
 * Shows a small floating, non-modal window that refreshes once per second with upload and download
 * rates, Wi-Fi signal strength and CPU usage. The constructor looks up a WifiManager only when the
 * network active at that moment is Wi-Fi, so the signal row is updated only in that case.
 * OpenDialog builds and shows the window, starts the shared CPUMonitor if none is running, and
 * posts the first message to each of two self-repeating handlers. CloseDialog stops the monitor,
 * clears Global.g_bCheckNetwork and removes pending messages. Traffic figures come from
 * SocketUtility's byte counters, which each network tick reads and then resets to zero.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.CPUMonitor;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.SocketUtility;
import com.selvevo.videooffice.standard.R;

public class NetworkStatusDialog extends DialogBase {

    private ConnectivityManager m_ConnectivityManager = null;
    /**
     * Non-null only if the network active when the dialog was constructed was Wi-Fi; while it is
     * null the handler skips the whole signal section.
     */
    private WifiManager m_WifiManager = null;

    private ViewGroup m_ParentView = null;
    /**
     * Hold the last upload and download figures in whichever unit was displayed: KB/s, Mbps or
     * Kbps.
     */
    private double m_ulSentBytePerSec = 0;
    private double m_ulRecvBytePerSec = 0;

    private TextView m_TxText = null;
    private TextView m_RxText = null;
    private TextView m_RssiText = null;
    private TextView m_CPUText = null;

    private ImageView m_RssiImage = null;

    /**
     * False shows kilobytes (bytes / 1000, labelled KB/s); true shows bits, in Mbps above 1 Mbps
     * and in Kbps otherwise. Each touch release on the window flips it.
     */
    private boolean m_bShowMbps = true;// Mbps : True , Kbps : False

    /**
     * Set after show and cleared in CloseDialog, so it reflects only a window opened through
     * OpenDialog.
     */
    private boolean m_bIsOpen = false;

    /**
     * Needs Global.getMainActivity() to be set; without it both managers stay null and only the
     * traffic and CPU rows are updated.
     */
    public NetworkStatusDialog(ViewGroup vParentView) {
        m_ParentView = vParentView;
        if (Global.getMainActivity() != null) {
            m_ConnectivityManager = (ConnectivityManager) Global.getMainActivity()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (m_ConnectivityManager != null) {
                NetworkInfo pNetInfo = m_ConnectivityManager.getActiveNetworkInfo();
                if (pNetInfo != null) {
                    int nType = pNetInfo.getType();
                    pNetInfo.getSubtype();
                    pNetInfo.getSubtypeName();

                    if (nType == ConnectivityManager.TYPE_WIFI) {
                        m_WifiManager = (WifiManager) Global.getMainActivity()
                                .getSystemService(Context.WIFI_SERVICE);
                    }
                }
            }
        }
    }

    /******************************
     * Network Bandwidth 모니터링
     ******************************************/
    private Handler m_hCheckNetwork = new Handler(new Handler.Callback() {
        // Caches the last level drawn, so the icon resource is swapped only when the level
        // changes; it starts at 0.
        private int nWifiLevel = 0;

        // Runs about once per second while Global.g_bCheckNetwork is true. The SocketUtility
        // counters are zeroed here after each read, so each figure is the byte count since the
        // previous tick, not an exact per-second rate.
        @Override
        public boolean handleMessage(Message msg) {
            // byte 정보를 KB 로 변환하여 보여준다.
            if (!m_bShowMbps) {
                // Example: 150,000 bytes counted gives 150.00 KB/s, shown white; anything above
                // 200 KB/s is shown red.
                m_ulSentBytePerSec = SocketUtility.m_ulSentDataSize / 1000.0;
                if (m_ulSentBytePerSec > 200) {
                    m_TxText.setTextColor(Color.RED);
                } else {
                    m_TxText.setTextColor(Color.WHITE);
                }
                m_TxText.setText(String.format("%.2f KB/s", m_ulSentBytePerSec));
                // Reset so the next tick counts only new traffic; the receive counter is reset
                // once, after both unit branches.
                SocketUtility.m_ulSentDataSize = 0;

                m_ulRecvBytePerSec = SocketUtility.m_ulRecvDataSize / 1000.0;
                if (m_ulRecvBytePerSec > 200) {
                    m_RxText.setTextColor(Color.RED);
                } else {
                    m_RxText.setTextColor(Color.WHITE);
                }
                m_RxText.setText(String.format("%.2f KB/s", m_ulRecvBytePerSec));
            } else {
                // Megabits: 250,000 bytes × 8 / 1,000,000 = 2.000 Mbps, shown red because it is
                // above 1.6.
                m_ulSentBytePerSec = (SocketUtility.m_ulSentDataSize * 8.0) / 1000000.0;
                if (m_ulSentBytePerSec > 1) {
                    if (m_ulSentBytePerSec > 1.6) {
                        m_TxText.setTextColor(Color.RED);
                    } else {
                        m_TxText.setTextColor(Color.WHITE);
                    }
                    m_TxText.setText(String.format("%.3f Mbps", m_ulSentBytePerSec));
                } else {
                    // At or below 1 Mbps the same count is shown in kilobits: 100,000 bytes × 8 /
                    // 1000 = 800.0 Kbps, red because it is above 500.
                    m_ulSentBytePerSec = (SocketUtility.m_ulSentDataSize * 8.0) / 1000.0;
                    if (m_ulSentBytePerSec > 500) {
                        m_TxText.setTextColor(Color.RED);
                    } else {
                        m_TxText.setTextColor(Color.WHITE);
                    }
                    m_TxText.setText(String.format("%.1f Kbps", m_ulSentBytePerSec));
                }

                // Zeroed only after both the Mbps and the Kbps forms have read it.
                SocketUtility.m_ulSentDataSize = 0;

                // Download uses the same thresholds as upload: above 1 Mbps it is shown in Mbps
                // and turns red over 1.6; otherwise it is shown in Kbps and turns red over 500.
                m_ulRecvBytePerSec = (SocketUtility.m_ulRecvDataSize * 8.0) / 1000000.0;
                if (m_ulRecvBytePerSec > 1) {
                    if (m_ulRecvBytePerSec > 1.6) {
                        m_RxText.setTextColor(Color.RED);
                    } else {
                        m_RxText.setTextColor(Color.WHITE);
                    }
                    m_RxText.setText(String.format("%.3f Mbps", m_ulRecvBytePerSec));
                } else {
                    m_ulRecvBytePerSec = (SocketUtility.m_ulRecvDataSize * 8.0) / 1000.0;
                    if (m_ulRecvBytePerSec > 500) {
                        m_RxText.setTextColor(Color.RED);
                    } else {
                        m_RxText.setTextColor(Color.WHITE);
                    }
                    m_RxText.setText(String.format("%.1f Kbps", m_ulRecvBytePerSec));
                }
            }
            // Sits outside both unit branches, so the receive counter is zeroed on every tick.
            SocketUtility.m_ulRecvDataSize = 0;

            // WIFI 상태 표시
            if (m_WifiManager != null) {
                int nWifiState = m_WifiManager.getWifiState();
                // When Wi-Fi is not enabled the signal row is left untouched and keeps its last
                // values.
                if (nWifiState == WifiManager.WIFI_STATE_ENABLED) {
                    WifiManager wifi = (WifiManager) Global.getMainActivity().getSystemService(
                            Context.WIFI_SERVICE);
                    if (wifi != null) {
                        WifiInfo wifiInfo = wifi.getConnectionInfo();
                        if (wifiInfo != null) {

                            int nRssi = wifiInfo.getRssi();
                            // Maps the RSSI to a level from 0 to 4, which selects one of five
                            // icons.
                            int nLevel = WifiManager.calculateSignalLevel(nRssi, 5);

                            if (m_RssiImage != null && nWifiLevel != nLevel) {
                                if (nLevel == 4) {
                                    m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_4);
                                } else if (nLevel == 3) {
                                    m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_3);
                                } else if (nLevel == 2) {
                                    m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_2);
                                } else if (nLevel == 1) {
                                    m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_1);
                                } else {
                                    m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_0);
                                }
                                nWifiLevel = nLevel;
                            }

                            // Levels 0 and 1 are shown red.
                            if (nLevel <= 1) {
                                m_RssiText.setTextColor(Color.RED);
                            } else {
                                m_RssiText.setTextColor(Color.WHITE);
                            }

                            // Shows the raw RSSI and the level; for example, an RSSI of -60 at
                            // level 3 reads "-60 dBm [ 3 ]".
                            m_RssiText.setText(String.format("%d dBm [ %d ]", nRssi, nLevel));
                        } else {
                            // Without connection info the row falls back to the empty icon and "0
                            // dBm [ 0 ]".
                            m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_0);
                            m_RssiText.setText(String.format("%d dBm [ %d ]", 0, 0));
                        }
                    } else {
                        m_RssiImage.setImageResource(R.drawable.ic_signal_wifi_0);
                        m_RssiText.setText(String.format("%d dBm [ %d ]", 0, 0));
                    }
                }
            }

            // Re-posting keeps the loop going; CloseDialog clears this flag and removes any
            // pending message to stop it.
            if (Global.g_bCheckNetwork) {
                m_hCheckNetwork.sendEmptyMessageDelayed(0, 1000);
            }

            return true;
        }
    });

    /**
     * Stops and clears the global CPUMonitor that OpenDialog starts, then halts both update loops
     * before dismissing. When no dialog is showing, only the monitor and loop steps take effect.
     */
    public void CloseDialog() {
        if (Global.g_pCPUMonitor != null) {
            Global.g_pCPUMonitor.Stop();
            Global.g_pCPUMonitor = null;
        }
        // Cleared so that the network tick does not re-post even if it runs once more.
        Global.g_bCheckNetwork = false;
        m_hCheckNetwork.removeMessages(0);
        m_hUpdateCPUUsage.removeMessages(0);

        if (m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;

            m_bIsOpen = false;
        }

    }

    public boolean IsOpen() {
        return m_bIsOpen;
    }

    /**
     * Starts the global CPUMonitor if it is absent, even when the window already exists.
     * Everything else runs only when no dialog is showing, so repeated calls do not stack windows
     * or loops.
     */
    @SuppressLint("RtlHardcoded")
    public void OpenDialog() {
        if (Global.g_pCPUMonitor == null) {
            Global.g_pCPUMonitor = new CPUMonitor();
            Global.g_pCPUMonitor.Start();
        }

        if (m_PopupDialog == null) {
            LayoutInflater inflater = (LayoutInflater) m_ParentView.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // The parent supplies layout params, but the view is not attached to it (false). The
            // view is then measured with UNSPECIFIED specs so that its natural size can be used as
            // the window size.
            m_PopupWindowView = inflater.inflate(R.layout.dialog_network, m_ParentView, false);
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

            m_TxText = (TextView) m_PopupWindowView.findViewById(R.id.text_tx);
            m_RxText = (TextView) m_PopupWindowView.findViewById(R.id.text_rx);
            m_RssiText = (TextView) m_PopupWindowView.findViewById(R.id.text_rssi);
            m_CPUText = (TextView) m_PopupWindowView.findViewById(R.id.text_cpu);

            m_RssiImage = (ImageView) m_PopupWindowView.findViewById(R.id.image_rssi);

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            // A transparent, undimmed window that does not take focus and, through
            // FLAG_NOT_TOUCH_MODAL, lets touches outside it reach the windows behind, so the
            // screen underneath stays usable.
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            m_PopupDialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            // The window is sized to the measured content instead of the dialog's default width.
            ViewGroup.LayoutParams windowParams = m_PopupDialog.getWindow().getAttributes();
            windowParams.width = m_PopupWindowView.getMeasuredWidth();
            windowParams.height = m_PopupWindowView.getMeasuredHeight();
            m_PopupDialog.getWindow().setAttributes((WindowManager.LayoutParams) windowParams);
            // The window is not cancelable, so only CloseDialog removes it.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();

            m_bIsOpen = true;

            // The flag must be set before the first tick; otherwise that tick would run once and
            // not re-post.
            Global.g_bCheckNetwork = true;
            m_hCheckNetwork.sendEmptyMessageDelayed(0, 1000);

            WindowManager.LayoutParams pLayoutParams = m_PopupDialog.getWindow().getAttributes();
            // The window starts in the bottom-right corner; dragging later switches gravity to
            // top-left.
            pLayoutParams.gravity = (Gravity.RIGHT | Gravity.BOTTOM);
            m_PopupDialog.getWindow().setAttributes(pLayoutParams);

            // Every touch sequence ends in ACTION_UP, so each tap, and also the end of each drag,
            // switches between KB/s and bit rates.
            m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() {

                private int dx = 0;
                private int dy = 0;

                @SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            m_bShowMbps = !m_bShowMbps;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            // Records where inside the window the finger landed, so that point
                            // stays under the finger while dragging.
                            dx = (int) event.getX();
                            dy = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Example: a finger at screen (500, 300) that landed 20, 10 into the
                            // view places the window's top-left at (480, 290).
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            x -= dx;
                            y -= dy;
                            WindowManager.LayoutParams pLayoutParams = m_PopupDialog.getWindow()
                                    .getAttributes();
                            // With LEFT|TOP gravity, x and y are offsets from the screen's
                            // top-left, which matches the raw coordinates.
                            pLayoutParams.gravity = (Gravity.LEFT | Gravity.TOP);
                            pLayoutParams.x = x;
                            pLayoutParams.y = y;

                            m_PopupDialog.getWindow().setAttributes(pLayoutParams);
                            break;
                    }
                    // Consumes every touch on the content view.
                    return true;
                }
            });

            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    CloseDialog();
                }
            });
            // Volume keys are consumed and forwarded only on key-down, so each press changes the
            // volume once. Back on key-down goes to the main activity instead of closing this
            // window, and every other key is left unhandled.
            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
                            Global.getMainActivity().onBackPressed();
                        }
                    }

                    return false;
                }
            });

            // 볼륨 조절이 되도록 하기 위해 Dialog로 Stream type 설정
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

            // The CPU loop starts only when a monitor exists; it then re-posts itself until
            // CloseDialog removes it.
            if (Global.g_pCPUMonitor != null) {
                m_hUpdateCPUUsage.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /******************************
     * CPU 모니터링
     ******************************************/
    private Handler m_hUpdateCPUUsage = new Handler(new Handler.Callback() {
        // Shows CPUMonitor.m_cPUVOA with CPUMonitor.m_cPUTotalP in brackets, both cut to whole
        // percents; 62.7 and 80.2 read "62 % ( 80 % )", in red because the first value exceeds 50.
        @Override
        public boolean handleMessage(Message msg) {
            if (CPUMonitor.m_cPUVOA > 50) {
                m_CPUText.setTextColor(Color.RED);
            } else {
                m_CPUText.setTextColor(Color.WHITE);
            }
            m_CPUText.setText(String.format("%d %% ( %d %% ) ", (int) CPUMonitor.m_cPUVOA,
                    (int) CPUMonitor.m_cPUTotalP));
            // Re-posts unconditionally, so only removeMessages in CloseDialog ends this loop.
            m_hUpdateCPUUsage.sendEmptyMessageDelayed(0, 1000);

            return true;
        }
    });

    /**
     * Does nothing when no dialog exists or the stream already matches.
     */
    public void setVolumeControlStream(int streamType) {
        if (m_PopupDialog != null) {
            if (m_PopupDialog.getVolumeControlStream() != streamType) {
                m_PopupDialog.setVolumeControlStream(streamType);
            }
        }
    }
}
