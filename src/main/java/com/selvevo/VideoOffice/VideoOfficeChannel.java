/*
 * Keeps a list of web channels (name, URL, optional web parameter, icon URL and fallback icon
 * resource), stores it in TinyDB and shows it as a grid in a full-screen popup dialog. The
 * constructor loads the stored list, or three built-in entries on first run; OpenDialog builds the
 * popup and binds the grid to a ChannelListAdapter that shares the same list object. Channels
 * arrive three ways: AddChannelInfo, the site dialog behind a long press on the register button,
 * or a ChannelRegisterTask that fetches JSON for a code; the last two both go through
 * m_hChannelRegister. Each add or delete rewrites every indexed key and then refreshes the
 * visibility of the grid and the help text. Tapping a tile either parses its web parameter as
 * startup parameters or opens a VideoOfficeWebLogin for its URL.
 */
package com.selvevo.VideoOffice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.TinyDB;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.UI.Dialog.ChannelRegisterDialog;
import com.selvevo.VideoOffice.UI.Dialog.ChannelRegisterSiteDialog;
import com.selvevo.videooffice.standard.R;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class VideoOfficeChannel
{
    private ChannelRegisterSiteDialog m_pChannelRegisterSiteDialog = null;
    private ChannelRegisterDialog m_pChannelRegisterDialog = null;

    /**
     * The one list that ChannelListAdapter reads and that SaveChannelInfo writes out, so any
     * change made here shows in the grid after notifyDataSetChanged.
     */
    private ArrayList<ChannelItem> m_listChannel = null;	//	채널 정보
    private TinyDB m_TinyDB = null;

    private Dialog m_PopupDialog = null;    // 팝업 다이얼로그
    private ViewGroup m_MainLayout = null;
    private View m_PopupWindowView = null;  // 팝업 다이얼로그 view
    private ViewGroup m_ParentView;         // 부모 View
    private TextView m_ChannelMsgText = null;   // 채널 추가 방법 안내 TextView
    private TextView m_TitleText = null;    // 팝업창 Title
    private ImageView m_CloseButton = null;

    private ChannelListAdapter m_ListAdapter = null;
    private GridView m_GridView = null;

    private Button m_ChannelRegisterButton = null;

    /**
     * Set when showQuitDialog shows the confirmation and cleared by each way it closes (yes, no,
     * cancel, back key), so the close icon and back key cannot stack a second confirmation.
     */
    private boolean m_bOpenQuitDialog = false;  //	종료 다이얼로그가 오픈 중인지 여부
    /**
     * True only between a successful OpenDialog and the next CloseDialog; IsOpen reports it.
     */
    private boolean m_bIsOpen = false;

    @SuppressLint("HandlerLeak")
    private Handler m_hChannelRegister = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // msg.obj carries the new ChannelItem; a message without one changes nothing but is
            // still reported as handled.
            ChannelItem pChannelItem = (ChannelItem) msg.obj;
            if (pChannelItem != null)
            {
                //	아이콘 URL 이 없으면 기본 아이콘을 사용한다.
                if (pChannelItem.m_strIconURL == null) {
                    pChannelItem.m_nIconIndex = R.drawable.icon_chrome;
                }

                final String strIconURL = pChannelItem.m_strIconURL;
                if (strIconURL != null && strIconURL.isEmpty() == true) {
                    pChannelItem.m_nIconIndex = R.drawable.icon_chrome;
                }

                // Unlike AddChannelInfo, this path does not check for an existing channel with the
                // same name, so repeats are appended.
                m_listChannel.add(pChannelItem);
                m_ListAdapter.notifyDataSetChanged();
                // Passing true also calls SetChannelLayout, so this runs only after OpenDialog has
                // assigned the grid and help-text views, which is the case for both senders
                // because they are started from the open popup.
                SaveChannelInfo(true);
            }

            return true;
        }
    });

    /*************************************************
     * 함 수 : 생성자
     *************************************************/
    public VideoOfficeChannel(ViewGroup parent)
    {
        // The parent supplies the Context for inflating and creating the popup and is handed on to
        // VideoOfficeWebLogin.
        m_ParentView = parent;

        m_listChannel = new ArrayList<ChannelItem>();
        // The adapter keeps this same list reference, so later adds and removes on m_listChannel
        // are what the grid shows.
        m_ListAdapter = new ChannelListAdapter(m_listChannel);

        m_TinyDB = new TinyDB(Global.getMainActivity());

        if (m_TinyDB != null)
        {
            //	등록된 채널 정보 파일 다시 로딩
            final int nChannelCount = m_TinyDB.getInt("ChannelNum");

            // Keys are numbered from 1 with three-digit padding, so list index 0 reads
            // "Channel_Name_001"; keys numbered above ChannelNum from earlier, longer saves are
            // simply not read.
            for (int nIdx = 0; nIdx < nChannelCount; nIdx++)
            {
                // Placeholder item whose fields are all overwritten from TinyDB on the lines
                // below.
                ChannelItem channelItem = new ChannelItem(false, null, null, null, null, 0);
                channelItem.m_bDirectConnect = m_TinyDB.getBoolean(String.format("Channel_DirectConnect_%03d", nIdx + 1));
                channelItem.m_strChannelName = m_TinyDB.getString(String.format("Channel_Name_%03d", nIdx + 1));
                channelItem.m_strChannelURL = m_TinyDB.getString(String.format("Channel_URL_%03d", nIdx + 1));
                channelItem.m_strWebParam = m_TinyDB.getString(String.format("Channel_WebParam_%03d", nIdx + 1));
                channelItem.m_strIconURL = m_TinyDB.getString(String.format("Channel_IconURL_%03d", nIdx + 1));
                channelItem.m_nIconIndex = m_TinyDB.getInt(String.format("Channel_IconIndex_%03d", nIdx + 1));
                m_listChannel.add(channelItem);
            }

            // A stored count of zero or less (including a first run with nothing saved) seeds
            // built-in channels; they exist only in memory until some later add or delete calls
            // SaveChannelInfo.
            if (nChannelCount <= 0)
            {
                //	초기 실행 시 무조건 기본 채널 2개는 등록해 준다.
                m_listChannel.add(new ChannelItem(false, "primary.example", "https://www.primary.example", null, null, R.drawable.icon_china));
                m_listChannel.add(new ChannelItem(false, "secondary.example", "https://www.secondary.example", null, null, R.drawable.icon_japan));
                // The third built-in channel is added only when StartupParam.m_bDebugMode is set.
                if (StartupParam.m_bDebugMode == true)
                {
                    m_listChannel.add(new ChannelItem(false, "test.example", "http://test.example/linkage/demo.asp", null, null, R.drawable.icon_korea));
                }
            }
        }
    }

    /***************************************
     함 수 : 채널정보 저장
     ***************************************/
    private void SaveChannelInfo(boolean bNeedShowGrid)
    {
        // Writes the count first and then all six fields of every item under 1-based keys, the
        // same layout the constructor reads back; removing an item shifts later items down one
        // number.
        if (m_TinyDB != null && m_listChannel != null)
        {
            final int nChannelCount = m_listChannel.size();

            m_TinyDB.putInt("ChannelNum", nChannelCount);

            //	등록된 채널 저장하기
            for (int nIdx = 0; nIdx < nChannelCount; nIdx++)
            {
                ChannelItem pChannelItem = m_listChannel.get(nIdx);
                m_TinyDB.putBoolean(String.format("Channel_DirectConnect_%03d", nIdx + 1), pChannelItem.m_bDirectConnect);
                m_TinyDB.putString(String.format("Channel_Name_%03d", nIdx + 1), pChannelItem.m_strChannelName);
                m_TinyDB.putString(String.format("Channel_URL_%03d", nIdx + 1), pChannelItem.m_strChannelURL);
                m_TinyDB.putString(String.format("Channel_WebParam_%03d", nIdx + 1), pChannelItem.m_strWebParam);
                m_TinyDB.putString(String.format("Channel_IconURL_%03d", nIdx + 1), pChannelItem.m_strIconURL);
                m_TinyDB.putInt(String.format("Channel_IconIndex_%03d", nIdx + 1), pChannelItem.m_nIconIndex);
            }
        }

        // The layout refresh is skipped when the caller passes false, so AddChannelInfo can
        // persist without touching the popup's views.
        if (bNeedShowGrid)
        {
            //	등록된 채널 정보에 따른 화면 처리
            SetChannelLayout();
        }
    }

    //	등록된 채널 정보에 따른 화면 처리
    private void SetChannelLayout()
    {
        // Reads views that only OpenDialog assigns, so this must run after the popup has been
        // built at least once.
        final int nChannelCount = m_listChannel.size();

        // One or more channels shows the grid; an empty list hides it and shows the text that
        // explains how to add a channel.
        if (nChannelCount > 0)
        {
            m_ChannelMsgText.setVisibility(View.GONE);
            m_GridView.setVisibility(View.VISIBLE);
        }
        else
        {
            m_ChannelMsgText.setVisibility(View.VISIBLE);
            m_GridView.setVisibility(View.GONE);
        }
    }

    /**
     * @brief back key 처리
     */
    private void onBackPressed()
    {
        // Back only asks for confirmation to quit the app; it never just dismisses the popup,
        // which is created non-cancelable.
        if (m_bOpenQuitDialog == false)
        {
            showQuitDialog();
        }
    }

    /**
     * Returns true only when the item has a non-empty name and URL and no stored channel already
     * has exactly the same name (case-sensitive); otherwise the list is left unchanged and false
     * is returned.
     */
    public boolean AddChannelInfo(ChannelItem pNewChannelItem, boolean bNeedShowGrid)
    {
        if (pNewChannelItem.m_strChannelName == null || pNewChannelItem.m_strChannelName.isEmpty() == true ||
                pNewChannelItem.m_strChannelURL == null || pNewChannelItem.m_strChannelURL.isEmpty() == true)
            return false;

        final int nChannelCount = m_listChannel.size();
        boolean bSameItem = false;

        ChannelItem pChannelItem = null;

        // Linear scan by name; the first match stops the loop and the new item is rejected.
        for (int nIdx = 0; nIdx < nChannelCount; nIdx++)
        {
            pChannelItem = m_listChannel.get(nIdx);
            if (pNewChannelItem.m_strChannelName.equals(pChannelItem.m_strChannelName) == true)
            {
                bSameItem = true;
                break;
            }
        }

        if (bSameItem == false)
        {
            //	같은 이름의 채널이 없을 때만 새 채널을 추가한다.
            m_listChannel.add(pNewChannelItem);
            // This path persists the list but does not call notifyDataSetChanged, so the grid
            // picks up the item on its next rebind.
            SaveChannelInfo(bNeedShowGrid);

            return true;
        }

        return false;
    }

    /***************************************
     함 수 : 화면에서 안보이게 한다.
     ***************************************/
    public void CloseDialog()
    {
        // A web login opened from a tile is closed along with this popup and the global cleared,
        // so the next tile tap can open a fresh one.
        if (Global.g_pVideoOfficeWebLogin != null && Global.g_pVideoOfficeWebLogin.IsOpen() == true)
        {
            Global.g_pVideoOfficeWebLogin.CloseDialog();
            Global.g_pVideoOfficeWebLogin = null;
        }

        // Nulling the dialog makes the next OpenDialog inflate the layout again and rebind all
        // views; the channel list and adapter are kept.
        if (m_PopupDialog != null)
        {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }
    }

    public boolean IsOpen()
    {
        return m_bIsOpen;
    }

    /***************************************
     함 수 : 해당 Layer를 화면에 보여준다.
     ***************************************/
    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    public void OpenDialog()
    {
        // Does nothing while a popup already exists, so repeated calls show only one dialog.
        if (m_PopupDialog == null)
        {
            //	Inflate the float windows layout from XML
            LayoutInflater layoutInflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with the parent for layout params but not attached, since the view becomes
            // the Dialog's content below.
            m_PopupWindowView = layoutInflater.inflate(R.layout.dialog_channel_select, m_ParentView, false);
            m_MainLayout = m_PopupWindowView.findViewById(R.id.main_layout);

            m_TitleText = m_PopupWindowView.findViewById(R.id.popup_title);
            m_TitleText.setText(Utility.getString(R.string.channel_select));

            m_CloseButton = m_PopupWindowView.findViewById(R.id.img_chat_close);
            // The close icon does not close the popup; it opens the same quit-app confirmation as
            // the back key.
            m_CloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    if (m_bOpenQuitDialog == false) {
                        showQuitDialog();
                    }
                }
            });

            m_ChannelMsgText = m_PopupWindowView.findViewById(R.id.channel_register_text);
            m_GridView = m_PopupWindowView.findViewById(R.id.channel_grid);
            // The adapter was created in the constructor, so a reopened popup shows the current
            // list straight away.
            m_GridView.setAdapter(m_ListAdapter);

            SetChannelLayout();

            m_ChannelRegisterButton = m_PopupWindowView.findViewById(R.id.btn_register);
            m_ChannelRegisterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(@NonNull View v) {
                    // A short press asks for a registration code; the code string is used as the
                    // request URL by ChannelRegisterTask.
                    m_pChannelRegisterDialog = new ChannelRegisterDialog(m_MainLayout);

                    m_pChannelRegisterDialog.OpenDialog(new ChannelRegisterDialog.OnResultListener() {
                        @Override
                        public void onOK(String strCode) {
                            // The reference is dropped on both outcomes so a later press builds a
                            // new register dialog.
                            m_pChannelRegisterDialog = null;

                            // The progress indicator shown here is hidden by
                            // ChannelRegisterTask.onPostExecute whether or not a channel was
                            // found.
                            if (Global.g_pCircleProgressDialog != null) {
                                Global.g_pCircleProgressDialog.Show();
                            }

                            new ChannelRegisterTask(strCode).execute();
                        }

                        @Override
                        public void onCancel() {
                            m_pChannelRegisterDialog = null;
                        }
                    });
                }
            });

            // A long press instead asks for a site name and URL and adds that channel directly,
            // with no network request.
            m_ChannelRegisterButton.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    m_pChannelRegisterSiteDialog = new ChannelRegisterSiteDialog(m_MainLayout);

                    m_pChannelRegisterSiteDialog.OpenDialog(new ChannelRegisterSiteDialog.OnSiteResultListener()
                    {
                        @Override
                        public void onOK(String strSiteName, String strSiteURL)
                        {
                            m_pChannelRegisterSiteDialog = null;

                            Message msg = m_hChannelRegister.obtainMessage();
                            msg.what = 0;
                            // Sent through the same handler as the network path, so the null icon
                            // URL is replaced by the default icon there.
                            msg.obj = new ChannelItem(false, strSiteName, strSiteURL, null, null, R.drawable.icon_ie);
                            m_hChannelRegister.sendMessage(msg);
                        }

                        @Override
                        public void onCancel()
                        {
                            m_pChannelRegisterSiteDialog = null;
                        }
                    });

                    return true;
                }
            });

            // A plain Dialog with no title, transparent background, no dimming, full-screen flags
            // and match-parent size, so the inflated layout fills the screen.
            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // Non-cancelable, so back never dismisses it; the key listener below turns back into
            // the quit confirmation instead.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();

            // Set only after show() so IsOpen turns true once the dialog is on screen.
            m_bIsOpen = true;

            //	취소(back key) 이벤트 수신 다이얼로그
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                // Empty on purpose: with setCancelable(false) the back key is handled in the key
                // listener below.
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys go to the shared audio device manager on key-down only, and both
                    // down and up are consumed so the dialog does not apply its own volume change.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if (Global.g_pAudioDeviceManager != null) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            }
                        }

                        return true;
                    }
                    else {
                        // Back is acted on at key-down; false is still returned so the event
                        // continues to the Dialog's default handling, which does nothing here
                        // because it is not cancelable.
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                            onBackPressed();
                        }

                        return false;
                    }
                }
            });

            // Hardware volume keys adjust the app's chosen output stream while this popup has
            // focus.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        }
    }

    /**
     * @brief back key 누르면 종료 여부
     */
    public void showQuitDialog() {
        // Themed through ContextThemeWrapper on the main activity, not on the popup's context.
        final ContextThemeWrapper contextThemedWrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(contextThemedWrapper);
        alert_confirm.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
        alert_confirm.setMessage(Utility.getString(R.string.MLMSG_295));
        // "Yes" sets the global close flag and asks the main activity to finish via its
        // m_hPreFinish handler after a 100 ms delay.
        alert_confirm.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                m_bOpenQuitDialog = false;

                Global.g_bWantClose = true;

                Global.getMainActivity().m_hPreFinish.sendEmptyMessageDelayed(0, 100);
            }
        });
        // "No" only closes the confirmation and clears the open flag; the channel popup stays.
        alert_confirm.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                m_bOpenQuitDialog = false;
            }
        });

        final AlertDialog alert = alert_confirm.create();
        // Cancel (for example a touch outside) also clears the flag so the confirmation can be
        // opened again.
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alert.dismiss();
                m_bOpenQuitDialog = false;
            }
        });

        // Same volume-key forwarding as the popup; back at key-down closes only this confirmation.
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (Global.g_pAudioDeviceManager != null) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        }
                    }
                    return true;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        alert.dismiss();
                        m_bOpenQuitDialog = false;
                    }

                    return false;
                }
            }
        });

        alert.setVolumeControlStream(Global.g_nOutputStreamType);

        alert.show();
        // Set after show() and reset by each dismissal path above, which is what the guards in
        // onBackPressed and the close icon test.
        m_bOpenQuitDialog = true;
    }

    /**
     * Binds each channel to a grid tile with its name, icon and a delete button that a long press
     * reveals; tile taps either start a session or open a web login.
     */
    class ChannelListAdapter extends BaseAdapter {
        /**
         * The same list object as the outer m_listChannel, so removing here is what
         * SaveChannelInfo then writes.
         */
        private ArrayList<ChannelItem> m_listChannel;

        public ChannelListAdapter(ArrayList<ChannelItem> listChannel) {
            m_listChannel = listChannel;
        }

        // 항목 삭제 버튼 이벤트
        public void DeleteButtonsetOnClick(final int i) {
            // Asks before deleting; "Yes" removes the item at index i, refreshes the grid and
            // rewrites storage, which renumbers the keys of every later item.
            final ContextThemeWrapper contextThemedWrapper = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(contextThemedWrapper);
            alert_confirm.setTitle(Utility.getString(R.string.channel_title_delete_item));
            alert_confirm.setMessage(Utility.getString(R.string.channel_msg_delete_item));
            alert_confirm.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    m_listChannel.remove(i);
                    m_ListAdapter.notifyDataSetChanged();
                    SaveChannelInfo(true);
                }
            });
            alert_confirm.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Refreshing even on "No" rebinds the tiles, which hides a delete button left
                    // visible on a recycled view.
                    m_ListAdapter.notifyDataSetChanged();
                }
            });
            // The index was captured when the tile was bound, so the removal uses the position the
            // tile had then.
            alert_confirm.create().show();
        }

        @Override
        public int getCount() {
            return m_listChannel.size();
        }

        @Override
        public ChannelItem getItem(int i) {
            return m_listChannel.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; nothing here looks items up by id.
            return 0;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final ViewHolder holder;

            LayoutInflater inflater = Global.getMainActivity().getLayoutInflater();

            // Tiles are inflated once and their child views cached in a ViewHolder tag; recycled
            // tiles reuse that holder.
            if (view == null) {
                holder = new ViewHolder();

                view = inflater.inflate(R.layout.channel_gridview_item, null);
                holder.txtViewTitle = (TextView) view.findViewById(R.id.channel_text);
                holder.imgViewFlag = (ImageView) view.findViewById(R.id.channel_image);
                holder.deleteButton = (Button) view.findViewById(R.id.btn_delete);
                view.setTag(holder);
            } else {
                // A recycled tile starts with its delete button hidden, so the revealed state set
                // by a long press does not move to another channel.
                holder = (ViewHolder) view.getTag();
                if (holder != null && holder.deleteButton != null) {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }

            holder.txtViewTitle.setText(m_listChannel.get(position).m_strChannelName);

            try {
                // A non-empty icon URL is loaded asynchronously with Picasso, falling back to the
                // stored resource index on error; otherwise the resource is set directly.
                if (m_listChannel.get(position).m_strIconURL != null && m_listChannel.get(position).m_strIconURL.isEmpty() != true) {
                    new Picasso.Builder(Global.getMainActivity()).build().load(m_listChannel.get(position).m_strIconURL).error(m_listChannel.get(position).m_nIconIndex).into(holder.imgViewFlag);
                } else {
                    holder.imgViewFlag.setImageResource(m_listChannel.get(position).m_nIconIndex);
                }
            } catch (Exception e) {
                // Any failure while setting the icon is only logged, so the tile still gets its
                // listeners and is returned.
                e.printStackTrace();
            }

            if (holder.deleteButton != null) {
                // The listener is reattached on every bind so a recycled button deletes the
                // channel at its current position.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeleteButtonsetOnClick(position);
                    }
                });
            }

            final ViewHolder viewHolder = holder;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The refresh comes before the branch below; the branch chooses between
                    // opening the channel and deleting it from the button's visibility.
                    m_ListAdapter.notifyDataSetChanged();
                    // While the delete button is shown, tapping the tile asks to delete instead of
                    // opening the channel.
                    if (viewHolder.deleteButton.getVisibility() != View.VISIBLE) {
                        // Direct-connect tiles skip the web login: their web parameter is put into
                        // the activity's intent as a URI and parsed as startup parameters.
                        if (m_ListAdapter.getItem(position).m_bDirectConnect == true) {
                            final String strPath = m_ListAdapter.getItem(position).m_strWebParam;
                            Global.getMainActivity().getIntent().setData(Uri.parse(strPath));

                            if (Global.g_pStartupParam != null) {
                                Global.getMainActivity().getIntent().setData(Uri.parse(strPath));

                                // false is passed to StartupParam.Parse as its web-view flag; on
                                // success the main view's m_hStartClient handler is signalled to
                                // start the client.
                                final boolean bWebviewParam = false;
                                if (Global.g_pStartupParam.Parse(bWebviewParam) == true) {
                                    Global.g_pVOMain.m_hStartClient.sendEmptyMessage(0);
                                } else {
                                    // On a parse failure the notice shows the invalid-parameters
                                    // title followed by the text from getParamsError.
                                    Global.getMainActivity().showNoticeHandler(R.string.MLMSG_ERROR, Utility.getString(R.string.err_msg_invalid_web_parameters_title) + Global.g_pStartupParam.getParamsError(), false);
                                }
                            }
                        } else {
                            // Only one web login exists at a time; while one is set, further taps
                            // on non-direct tiles do nothing.
                            if (Global.g_pVideoOfficeWebLogin == null) {
                                final String strChannelName = m_ListAdapter.getItem(position).m_strChannelName;
                                final String strChannelURL = m_ListAdapter.getItem(position).m_strChannelURL;

                                // A tile with an empty or null URL opens nothing.
                                if (strChannelURL != null && strChannelURL.isEmpty() == false) {
                                    Global.g_pVideoOfficeWebLogin = new VideoOfficeWebLogin(m_ParentView);
                                    Global.g_pVideoOfficeWebLogin.OpenDialog(strChannelName, strChannelURL);
                                }
                            }
                        }
                    } else {
                        DeleteButtonsetOnClick(position);
                    }
                }
            });

            // A long press vibrates for 35 ms when a vibrator is available and reveals this tile's
            // delete button, consuming the event so no click follows.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Vibrator vibrator = Global.g_Vibrator;
                    if (vibrator != null) {
                        vibrator.vibrate(35);
                    }

                    // The holder is read back from the view's tag, which getView set when the tile
                    // was inflated.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    holder.deleteButton.setVisibility(View.VISIBLE);

                    return true;
                }
            });

            return view;
        }

        /**
         * Cached child views of one grid tile, stored as that tile's tag.
         */
        class ViewHolder {
            public TextView txtViewTitle;
            public ImageView imgViewFlag;
            public Button deleteButton;
        }
    }

    /*************************************************
     * 함 수 : 채널 등록하기 Task
     *************************************************/
    class ChannelRegisterTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Text from the register dialog, used as the request URL after a scheme is added if it has
         * none.
         */
        String m_strRequestUrl = null;

        /***************************************
         함 수 : 생성자
         ***************************************/
        public ChannelRegisterTask(String strRequestUrl) {
            m_strRequestUrl = strRequestUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // Runs on a worker thread; every outcome returns 0 and any added channel reaches
                // the list only through m_hChannelRegister.
                String strURL = m_strRequestUrl;
                if (strURL.contains("http://") == false && strURL.contains("https://") == false) {
                    strURL = "https://" + strURL;
                }

                URL url = new URL(strURL);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // Waits up to 5 seconds to connect and 10 seconds for each read before the call
                // throws, which the outer catch logs.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);

                // 연결 실행
                conn.connect();

                // Only a 200 response has its body read; any other code leaves the page empty and
                // the task ends without adding a channel.
                int nResponseCode = conn.getResponseCode();

                InputStream is;
                BufferedReader br;
                String line;
                StringBuilder page = new StringBuilder();

                if (nResponseCode == HttpURLConnection.HTTP_OK) {
                    is = new BufferedInputStream(conn.getInputStream());
                    br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                    // Lines are appended without separators, which does not matter to the JSON
                    // parser.
                    while ((line = br.readLine()) != null) {
                        page.append(line);
                    }

                    // 응답 닫기
                    br.close();
                }
                conn.disconnect();

                // An empty body, text that is not a JSON object, or a missing or non-true
                // "success" field all end the task without a message.
                String strJSON = page.toString();
                if (strJSON != null && strJSON.isEmpty() == false) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(strJSON);
                    } catch (Exception e) {
                        jsonObject = null;
                    }

                    if (jsonObject != null) {
                        // Starts empty so a missing "success" key, which makes getString throw,
                        // falls through the comparison below as false.
                        String strSuccess = "";

                        try {
                            strSuccess = jsonObject.getString("success");
                        } catch (Exception e) {

                        }

                        // Compared ignoring case, so "true", "TRUE" or a boolean true read back as
                        // a string all succeed.
                        if (strSuccess.equalsIgnoreCase("true") == true) {
                            // All three fields are required; if any is missing getString throws,
                            // the outer catch logs it and no channel is added.
                            String strChannelName = jsonObject.getString("channel_name");
                            String strChannelIconURL = jsonObject.getString("channel_icon");
                            String strChannelURL = jsonObject.getString("channel_web");

                            Message msg = m_hChannelRegister.obtainMessage();
                            msg.what = 0;
                            // The icon URL from the response is kept; the handler swaps in the
                            // default icon only if that URL is empty.
                            msg.obj = new ChannelItem(false, strChannelName, strChannelURL, null, strChannelIconURL, R.drawable.icon_ie);
                            m_hChannelRegister.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed URLs, network errors and missing JSON fields all end here and are only
                // logged; the caller sees nothing beyond the progress indicator closing.
                e.printStackTrace();
            }

            // The return value is not inspected; onPostExecute only hides the progress indicator.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer nValue) {
            // Runs on the UI thread after every attempt, successful or not, and hides the
            // indicator that the register dialog's onOK showed.
            if (Global.g_pCircleProgressDialog != null && Global.g_pCircleProgressDialog.isShowing() == true) {
                Global.g_pCircleProgressDialog.Hide();
            }
        }
    }
}
