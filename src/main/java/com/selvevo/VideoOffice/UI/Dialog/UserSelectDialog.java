/*
 * Pops up a single-choice list of channel users just above an anchor view and reports the pick
 * through OnUserSelectedListener. OpenDialog records the preselected text-socket handle, builds
 * the list from Global.g_pVideoMain, measures the content to place the window, and wires the
 * listeners. Clicking an item stores its handle, calls the listener and closes the dialog.
 * GetSelected returns the last stored handle, which survives CloseDialog while the list is
 * dropped.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class UserSelectDialog {
    //----------------------------------------------------------------------------------------------
    // Private
    //----------------------------------------------------------------------------------------------
    private OnUserSelectedListener  m_Listener              = null;
    private Dialog                  m_PopupDialog           = null;
    private View                    m_PopupWindowView       = null;
    private ListView                m_UserListView          = null;
    private View                    m_ParentView            = null;
    private ArrayList<ChannelInfo>  m_UserNameList          = null;
    /**
     * Zero or less means no channel to look up: OpenDialog replaces it with the first entry's
     * handle, and a click on such an entry reports null.
     */
    private int                     m_nSelectedTSockH       = 0;
    /**
     * True on non-tablet devices, which changes how the anchor's position is read.
     */
    private boolean                 m_bIsFullScreen         = false;

    //----------------------------------------------------------------------------------------------
    // Public Interface
    //----------------------------------------------------------------------------------------------
    public interface OnUserSelectedListener {
        /**
         * Receives null when the chosen entry's handle is not positive; otherwise receives the
         * ChannelInfo looked up by handle.
         */
        public void onUserSelected(ChannelInfo info);
    }

    //----------------------------------------------------------------------------------------------
    // Public
    //----------------------------------------------------------------------------------------------

    public UserSelectDialog(View parentview, OnUserSelectedListener listener) {
        m_ParentView = parentview;
        m_Listener = listener;
        m_bIsFullScreen = !Utility.isTabletDevice();
    }

    //-----------------------------------------------------------------------
    // Method    : CloseDialog
    // Return    : void
    // Parameter :
    // Comment   :
    //-----------------------------------------------------------------------
    public void CloseDialog() {
        if(m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
        }
        // Dropping the list makes any late item click return early.
        m_UserNameList = null;
    }

    //-----------------------------------------------------------------------
    // Method    : GetSelected
    // Return    : int
    // Parameter :
    // Comment   :
    //-----------------------------------------------------------------------
    public int GetSelected() {
        return m_nSelectedTSockH;
    }

    //-----------------------------------------------------------------------
    // Method    : OpenDialog
    // Return    : void
    // Parameter :
    // Comment   :
    //-----------------------------------------------------------------------
    @SuppressLint({ "InflateParams", "RtlHardcoded" })
    public void OpenDialog(int nSelectedTSockH) {
        // Stored even when the dialog is already open or cannot open, so GetSelected reflects the
        // caller's value.
        m_nSelectedTSockH = nSelectedTSockH;
        // Nothing is built without a dialog-free state and a video main object to supply the
        // channel list.
        if(m_PopupDialog == null && Global.g_pVideoMain != null) {
            LayoutInflater inflater = (LayoutInflater)m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            m_PopupWindowView = inflater.inflate(R.layout.dialog_user_select, null, false);

            m_UserListView = m_PopupWindowView.findViewById(R.id.user_list);
            // The chat_send_all string is passed to the builder along with two false flags.
            m_UserNameList = Global.g_pVideoMain.GetChannelInfoArrayList(Utility.getString(R.string.chat_send_all), false, false);
            if(m_UserNameList != null) {
                // With no preselection, the first entry's handle becomes the default choice.
                if(m_nSelectedTSockH <= 0)
                    m_nSelectedTSockH = m_UserNameList.get(0).m_nTextSockH;

                m_UserListView.setAdapter(new UserSelectListAdapter(m_UserNameList));
                m_UserListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                m_UserListView.setOnItemClickListener(new MenuClickListener());
                // Checks only the first entry whose handle matches; if none matches, nothing is
                // checked.
                for(int nCount = 0; nCount < m_UserNameList.size(); nCount++) {
                    if(m_UserNameList.get(nCount).m_nTextSockH == m_nSelectedTSockH) {
                        m_UserListView.setItemChecked(nCount, true);
                        break;
                    }
                }
            }

            try {
                m_PopupWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Measuring with UNSPECIFIED specs gives the content's natural size before the
                // dialog exists, and that height is used below to place the window.
                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 팝업 생성
            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // 팝업 위치 지정
            m_PopupDialog.show();
            int [] location = new int[2];
            // Full-screen devices use window coordinates, others use screen coordinates, to match
            // where the dialog window is placed.
            if(m_bIsFullScreen)
                m_ParentView.getLocationInWindow(location);
            else
                m_ParentView.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + m_ParentView.getWidth(), location[1] + m_ParentView.getHeight());
            WindowManager.LayoutParams params = m_PopupDialog.getWindow().getAttributes();
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = anchorRect.left;
            // Places the popup's bottom 4 dp above the anchor's top. Example: anchor top 1000,
            // measured height 300, density 2 gives y = 1000 - 300 - 8 = 692.
            params.y = anchorRect.top - m_PopupWindowView.getMeasuredHeight() - Utility.dipToPixels(4.0F);
            m_PopupDialog.getWindow().setAttributes(params);

            // Cancel paths such as touching outside run CloseDialog, so m_PopupDialog is reset and
            // a later OpenDialog works.
            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CloseDialog();
                }
            });

            m_PopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Volume keys are always consumed and forwarded only on key down.
                    if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                            Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                        return true;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Back on key down runs CloseDialog before default handling also cancels
                        // the dialog.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            CloseDialog();
                        }
                    }
                    return false;
                }
            });
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);
        }
    }

    //----------------------------------------------------------------------------------------------
    // Private Class
    //----------------------------------------------------------------------------------------------
    // 사용자 목록 항목 클릭 리스너
    private class MenuClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (m_UserNameList == null)
                return;
            // With single-choice mode at most one position is checked, so the loop stops at the
            // first checked one.
            SparseBooleanArray checkItem = m_UserListView.getCheckedItemPositions();
            for(int nPos = 0; nPos < m_UserNameList.size(); nPos++) {
                if (checkItem.get(nPos)) {
                    m_nSelectedTSockH = m_UserNameList.get(nPos).m_nTextSockH;
                    if (m_Listener != null) {
                        // A positive handle is resolved through GetChannel rather than the list
                        // entry, so the listener gets the current channel object.
                        if(m_nSelectedTSockH > 0) {
                            ChannelInfo vChi = Global.g_pVideoMain.GetChannel(m_nSelectedTSockH);
                            m_Listener.onUserSelected(vChi);
                        } else {
                            m_Listener.onUserSelected(null);
                        }
                    }
                    // The listener runs before CloseDialog. The break is required because
                    // CloseDialog nulls m_UserNameList, which the loop condition reads.
                    CloseDialog();
                    break;
                }
            }
        }
    }
}
