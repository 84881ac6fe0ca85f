/*
 * Shows a floating or full-screen dialog that lists shared files and lets the user upload,
 * download or delete them. The dialog is built on the first OpenDialog and only hidden by
 * CloseDialog, so later opens reuse the same views. Entries live in m_ArrFileInfo, which the
 * adapter reads directly. AddFile, DeleteFile and Clear change the list and then post to
 * m_hRefreshFileInfo so the adapter is notified on that handler's thread; setProgressValue posts
 * only when a tracked row exists. Each of upload, download and delete first refuses to run while
 * Global.g_pSocketFSThread reports an upload or download in progress. Download and delete send
 * their requests through Global.g_pVOManager, and progress updates then go to the row held in
 * m_nProgressItemPosition.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.UI.FilePickerActivity;
import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

/**
 * Holds the dialog's views, the file list and the selection and progress indices; its popup window
 * fields come from DialogBase.
 */
public class FileShareDialog extends DialogBase {

    /**
     * Looked up only in floating (non-full-screen) mode, where it receives the shadowed border.
     */
    private RelativeLayout m_DialogLayout = null;
    private ImageView m_CloseButton = null;

    private ImageView m_TitleIcon = null;
    private TextView m_TitleText = null;

    /**
     * Supplies the context for inflation and for the Dialog; the inflated view is given it as
     * layout parent but is not attached to it.
     */
    private ViewGroup m_ParentView = null;
    private ListView m_FileListView = null;
    private Button m_FileUploadButton = null;
    private Button m_FileDownloadButton = null;

    /**
     * The adapter is given this same list object, so the list must be changed in place rather than
     * replaced once the dialog exists.
     */
    private ArrayList<FileInfo> m_ArrFileInfo = null;
    private FileShareListAdapter m_FileListAdapter = null;

    /**
     * Set by OpenDialog and cleared by CloseDialog; it reflects those calls, not the window's real
     * visibility.
     */
    private boolean m_bIsOpen = false;
    /**
     * Chosen once in the constructor: false on tablets, which get a sized, draggable window
     * without dimming; true elsewhere, which gives a window filling the screen.
     */
    private boolean m_bIsFullScreen = false;

    /**
     * Row index chosen by the user for download; -1 when nothing is selected.
     */
    private int m_nSelectedItemPosition = -1;
    /**
     * Row whose progress setProgressValue updates; -1 when no transfer is tracked.
     */
    private int m_nProgressItemPosition = -1;

    /**
     * Refreshes the file list on the thread whose looper this handler was built on. what > 0
     * invalidates the whole list, as for progress updates; any other value only reports changed
     * data. arg1 > 0 re-applies the stored selection highlight and scrolls to row arg2.
     */
    public Handler m_hRefreshFileInfo = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message m) {

            if (m_FileListView != null && m_FileListAdapter != null) {

                // Invalidation makes the list redraw every row, which progress updates use to
                // refresh bars.
                if (m.what > 0)
                    m_FileListAdapter.notifyDataSetInvalidated();
                else
                    m_FileListAdapter.notifyDataSetChanged();

                // arg1 acts only as a flag. The highlight follows the stored download selection,
                // while the scroll target is arg2.
                if (m.arg1 > 0) {
                    m_FileListAdapter.setSelectedItemPosition(m_nSelectedItemPosition);
                    m_FileListView.setSelection(m.arg2);
                }
            }

            return true;
        }
    });

    /**
     * Attached to the list view in OpenDialog; a tap only records and highlights the row and does
     * not start a transfer.
     */
    private class MenuClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            // The chosen index is stored here and later used by the download button to pick the
            // entry from m_ArrFileInfo. It is -1 while no row is selected.
            m_nSelectedItemPosition = position;
            m_FileListAdapter.setSelectedItemPosition(m_nSelectedItemPosition);
            // Invalidated rather than changed so every visible row redraws and the old highlight
            // is cleared.
            m_FileListAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * One listener serves the upload, download and close views and tells them apart by object
     * identity.
     */
    private View.OnClickListener m_ButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            VideoOfficeActivity MainActivity = null;
            String strTemp;

            if (v == m_FileUploadButton) {


                // When no socket thread exists the busy checks are skipped and the action goes
                // ahead.
                if (Global.g_pSocketFSThread != null) {

                    if (Global.g_pSocketFSThread.IsOnUploading()) {

                        MainActivity = Global.getMainActivity();
                        strTemp = Utility.getString(R.string.MLMSG_167);
                        {
                            int ReqResId = R.string.MLMSG_INFORMATION;

                            MainActivity.showNoticeHandler(
                                    ReqResId,
                                    strTemp,
                                    false);
                        }
                        return;
                    } else if (Global.g_pSocketFSThread.IsOnDownloading()) {

                        MainActivity = Global.getMainActivity();
                        strTemp = Utility.getString(R.string.MLMSG_168); //이미 다운로드 중입니다.
                        {
                            int ReqResId = R.string.MLMSG_INFORMATION;

                            MainActivity.showNoticeHandler(
                                    ReqResId,
                                    strTemp,
                                    false);
                        }
                        return;
                    }
                }

                // The picker result goes back to the main activity under REQ_CODE_PICK_FILE_SHARE;
                // the extras limit the picker to one item and switch off folder creation and
                // sorting.
                Intent intent = new Intent(Global.getMainActivity().getBaseContext(), FilePickerActivity.class);
                intent.putExtra("ViewType", 1);
                intent.putExtra("OnlyOneItem", true);
                intent.putExtra("DisableNewFolderButton", true);
                intent.putExtra("DisableSortButton", true);
                intent.putExtra("EnableCancelButton", true);

                // Reopens the picker in the last used folder when one is known; otherwise the
                // picker's default start folder is used.
                if (Global.g_strLastFilePath != null) {
                    intent.putExtra("StartDirectory", Global.g_strLastFilePath);
                }
                Global.getMainActivity().startActivityForResult(intent, VideoOfficeActivity.REQ_CODE_PICK_FILE_SHARE);


            } else if (v == m_FileDownloadButton) {

                // The same busy checks as for upload, so only one transfer runs at a time.
                if (Global.g_pSocketFSThread != null) {

                    if (Global.g_pSocketFSThread.IsOnUploading()) {

                        MainActivity = Global.getMainActivity();
                        strTemp = Utility.getString(R.string.MLMSG_167);
                        {
                            int ReqResId = R.string.MLMSG_INFORMATION;

                            MainActivity.showNoticeHandler(
                                    ReqResId,
                                    strTemp,
                                    false);
                        }
                        return;
                    } else if (Global.g_pSocketFSThread.IsOnDownloading()) {

                        MainActivity = Global.getMainActivity();
                        strTemp = Utility.getString(R.string.MLMSG_168); //이미 다운로드 중입니다.
                        {
                            int ReqResId = R.string.MLMSG_INFORMATION;

                            MainActivity.showNoticeHandler(
                                    ReqResId,
                                    strTemp,
                                    false);
                        }
                        return;
                    }
                }

                // A position of -1 means no row is selected.
                if (m_nSelectedItemPosition < 0) {

                    MainActivity = Global.getMainActivity();
                    strTemp = Utility.getString(R.string.MLMSG_427); //선택된 파일이 없습니다.
                    {
                        int ReqResId = R.string.MLMSG_ERROR;

                        MainActivity.showNoticeHandler(
                                ReqResId,
                                strTemp, false);
                    }
                    return;
                }

                // This index is reset or shifted whenever entries are removed, so it stays within
                // the list.
                FileInfo fInfo = m_ArrFileInfo.get(m_nSelectedItemPosition);

                // Marks the selected row as the transfer target before the request goes out, so
                // later setProgressValue calls fill that row; for example, selecting row 2 makes
                // progress go to m_ArrFileInfo entry 2.
                m_nProgressItemPosition = m_nSelectedItemPosition;

                // Without a manager nothing is sent, but the progress target has already been set.
                if (Global.g_pVOManager != null) {

                    Global.g_pVOManager.Send_CFDS(fInfo.fileName);
                }


            } else if (v == m_CloseButton) {

                // Hides the dialog and keeps its views for reuse.
                CloseDialog(); // close
            }
        }

    };

    /**
     * Only state is set up here; views are created lazily in OpenDialog, so AddFile can be called
     * before the dialog has ever been shown.
     */
    public FileShareDialog(ViewGroup parentView) {

        m_ParentView = parentView;

        // Tablets get the floating window; other devices get the full-screen layout.
        m_bIsFullScreen = !Utility.isTabletDevice();

        m_ArrFileInfo = new ArrayList<>();

    }

    /**
     * Appends an entry with size and progress 0. With bProgress it also becomes the progress
     * target and the list scrolls to it: with two entries present, the new one is index 2, so
     * m_nProgressItemPosition and arg2 are both 2.
     */
    public void AddFile(String strFilePath, boolean bProgress) {

        if (m_ArrFileInfo != null) {
            FileInfo fInfo = new FileInfo(strFilePath, 0, 0, bProgress);
            m_ArrFileInfo.add(fInfo);
        }

        if (bProgress) {
            m_nProgressItemPosition = m_ArrFileInfo.size() - 1;
            Message m = m_hRefreshFileInfo.obtainMessage();
            if (m != null) {
                m.what = 0;
                m.arg1 = 1;
                m.arg2 = m_ArrFileInfo.size() - 1;
                m_hRefreshFileInfo.sendMessage(m);
            }
        } else {
            // what 0 and arg1 0 only report changed data, with no highlight refresh or scroll.
            m_hRefreshFileInfo.sendEmptyMessage(0);
        }
    }

    /**
     * Empties the list in place, keeping the adapter's reference valid, and drops the selection.
     */
    public void Clear() {

        if (m_ArrFileInfo != null) {

            m_ArrFileInfo.clear();
            m_nSelectedItemPosition = -1;
            m_hRefreshFileInfo.sendEmptyMessage(0);
        }
    }

    /**
     * Uses hide rather than dismiss so OpenDialog can show the same window again without
     * rebuilding it.
     */
    public void CloseDialog() {

        if (m_PopupDialog != null) {

            m_PopupDialog.hide();
            m_bIsOpen = false;
        }
    }

    /**
     * Removes only the first entry whose name equals strFilePath. The selection index follows
     * the removal; the tracked progress index is not adjusted, so it can point at a different row
     * afterwards.
     */
    public void DeleteFile(String strFilePath) {

        // Stays -1 when no name matches, and then no refresh or toast happens.
        int nDeleteItemIndex = -1;

        try {

            if (m_ArrFileInfo != null) {

                for (int i = 0; i < m_ArrFileInfo.size(); i++) {

                    if (m_ArrFileInfo.get(i).fileName.equals(strFilePath)) {
                        m_ArrFileInfo.remove(i);
                        nDeleteItemIndex = i;
                        // Keeps the selection on the same file: with row 3 selected, deleting row
                        // 1 moves the selection to 2; deleting the selected row clears it.
                        if (m_nSelectedItemPosition == i)
                            m_nSelectedItemPosition = -1;
                        else if (m_nSelectedItemPosition > i)
                            m_nSelectedItemPosition--;
                        break;
                    }
                }
            }

            if (nDeleteItemIndex >= 0) {

                Message m = m_hRefreshFileInfo.obtainMessage();
                if (m != null) {
                    m.what = 0;
                    m.arg1 = 1;
                    // Scrolls to the row above the removed one: deleting index 4 scrolls to 3,
                    // deleting index 0 stays at 0.
                    m.arg2 = Math.max(nDeleteItemIndex - 1, 0);
                    m_hRefreshFileInfo.sendMessage(m);

                    // The deletion toast is shown only after a refresh message was obtained and
                    // sent.
                    String TempMessage = String.format(Utility.getString(R.string.MLMSG_385), strFilePath); //(%s) 파일이 삭제되었습니다.
                    VideoOfficeActivity MainActivity = Global.getMainActivity();
                    MainActivity.toastMsg(TempMessage, 3,
                            false);
                }
            }

        } catch (Exception e) {
            // Any exception here, including from the lookup or the toast, is only printed, so a
            // failed delete leaves the list partly or wholly unchanged without notice.
            e.printStackTrace();
        }
    }

    /**
     * Tracks the last OpenDialog or CloseDialog call.
     */
    public boolean IsOpen() {
        return m_bIsOpen;
    }

    /**
     * Called from a row's delete button with that row's index. After confirmation it sends the
     * index and file name to the manager; the local list is not changed here.
     */
    public void OnDeleteButtonCliecked(final int position) {

        VideoOfficeActivity MainActivity = null;
        String strTemp;

        if (Global.g_pSocketFSThread != null) {

            if (Global.g_pSocketFSThread.IsOnUploading()) {

                MainActivity = Global.getMainActivity();
                strTemp = Utility.getString(R.string.MLMSG_167);
                {
                    int ReqResId = R.string.MLMSG_INFORMATION;
                    MainActivity.showNoticeHandler(
                            ReqResId,
                            strTemp,
                            false);
                }

                return;
            } else if (Global.g_pSocketFSThread.IsOnDownloading()) {

                MainActivity = Global.getMainActivity();
                strTemp = Utility.getString(R.string.MLMSG_168); //이미 다운로드 중입니다.
                {
                    int ReqResId = R.string.MLMSG_INFORMATION;
                    MainActivity.showNoticeHandler(
                            ReqResId,
                            strTemp,
                            false);
                }

                return;
            }
        }

        // The entry is read when the button is pressed, so the name shown in the question and sent
        // on "yes" is that row's name at that moment.
        final FileInfo fInfo = m_ArrFileInfo.get(position);

        // Wraps the main activity in the dialog theme so the AlertDialog uses that style.
        ContextThemeWrapper currentContext = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
        builder.setTitle(Utility.getString(R.string.MLMSG_383)); //파일 삭제
        builder.setMessage(String.format(Utility.getString(R.string.MLMSG_384), fInfo.fileName)); //(%s) 파일을 삭제하시겠습니까?

        String temp = Utility.getString(R.string.select_yes); //예

        builder.setPositiveButton(temp,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Global.g_pVOManager != null) {

                            Global.g_pVOManager.Send_DELFLE(position, fInfo.fileName);
                        }
                    }
                });

        temp = Utility.getString(R.string.select_no); //아니요

        builder.setNegativeButton(temp,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * The first call builds the whole window; later calls only show it again.
     */
    public void OpenDialog() {

        if (m_PopupDialog == null) {

            // inflate the layout

            m_PopupWindowView = ((LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.dialog_file_share, m_ParentView, false);

            try {

                // Wrap-content parameters plus an unbounded measure give the layout its natural
                // size, which floating mode later uses as the window size.
                @SuppressLint("WrongConstant") WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                m_PopupWindowView.setLayoutParams(params);

                m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                // Layout is run by hand so the measured width and height are available before the
                // dialog is created.
                m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the floating window gets the border and shadow background.
            if (!m_bIsFullScreen) {

                m_DialogLayout = (RelativeLayout) m_PopupWindowView.findViewById(R.id.layout_dialog);
                m_DialogLayout.setBackgroundResource(R.drawable.dialog_border_shadow);

            }

            m_TitleText = (TextView) m_PopupWindowView.findViewById(R.id.popup_title);
            m_TitleText.setText(Utility.getString(R.string.menu_file_share));

            m_FileListView = (ListView) m_PopupWindowView.findViewById(R.id.user_info_list);
            m_FileListView.setOnItemClickListener(new MenuClickListener());

            // Guards against a missing list so the adapter always receives one.
            if (m_ArrFileInfo == null)
                m_ArrFileInfo = new ArrayList<FileInfo>();

            // The adapter shares m_ArrFileInfo and gets this dialog so row delete buttons can call
            // OnDeleteButtonCliecked.
            m_FileListAdapter = new FileShareListAdapter(m_ArrFileInfo, this);
            m_FileListView.setAdapter(m_FileListAdapter);

            m_CloseButton = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_close);
            m_CloseButton.setOnClickListener(m_ButtonListener);

            m_TitleIcon = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_icon);
            m_TitleIcon.setImageResource(R.drawable.menu_13);

            m_FileUploadButton = (Button) m_PopupWindowView.findViewById(R.id.btn_file_upload);
            m_FileUploadButton.setOnClickListener(m_ButtonListener);

            m_FileDownloadButton = (Button) m_PopupWindowView.findViewById(R.id.btn_file_download);
            m_FileDownloadButton.setOnClickListener(m_ButtonListener);

            m_PopupDialog = new Dialog(m_ParentView.getContext());
            m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            m_PopupDialog.setContentView(m_PopupWindowView);
            // A transparent window background lets the layout's own background, such as the
            // border, show through.
            m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (!m_bIsFullScreen) {

                // In floating mode the screen behind is not dimmed, and NOT_TOUCH_MODAL lets
                // touches outside the window reach the windows behind it.
                m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

                // Sizes the window to the measured view so it hugs the content instead of using
                // the dialog's default width.
                WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
                lp.width = m_PopupWindowView.getMeasuredWidth();
                lp.height = m_PopupWindowView.getMeasuredHeight();
                m_PopupDialog.getWindow().setAttributes(lp);


                // dragging the view moves the dialog window
                m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() {
                    // Finger offset inside the view, taken at ACTION_DOWN, so the window moves
                    // without jumping under the finger.
                    private int dx, dy;

                    @SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        int action = event.getAction();
                        if (action == MotionEvent.ACTION_DOWN) {
                            dx = (int) event.getX();
                            dy = (int) event.getY();
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            // Moves the window's top-left corner so the grab point stays under the
                            // finger: raw (500, 300) with a down offset of (40, 20) puts the
                            // window at (460, 280).
                            x = x - dx;
                            y = y - dy;

                            WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();
                            // Left and top gravity make x and y offsets from the screen's top-left
                            // corner.
                            lp.gravity = (Gravity.LEFT | Gravity.TOP);
                            lp.x = x;
                            lp.y = y;
                            m_PopupDialog.getWindow().setAttributes(lp);
                        }
                        return true;
                    }
                });


            } else {

                // Full-screen mode stretches the window to both screen dimensions.
                m_PopupDialog.getWindow()
                        .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }

            // Not cancelable, so back and outside touches do not cancel it; back is handled by the
            // key listener below, which hides the window.
            m_PopupDialog.setCancelable(false);
            m_PopupDialog.show();
            m_bIsOpen = true;

            m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                    CloseDialog();
                }
            });

            m_PopupDialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                    // Volume keys go to the audio device manager on key down only, but both down
                    // and up are consumed so the system does not also change volume.
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

                        if (Global.g_pAudioDeviceManager != null) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                            }
                        }
                        return true;
                    }

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {

                        // Back hides the dialog; the method still returns false, and because the
                        // dialog is not cancelable the default handling does not cancel it.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            CloseDialog();
                        }
                    }

                    return false;
                }
            });

            // Hardware volume keys act on the app's chosen output stream while the dialog has
            // focus.
            m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);


            Utility.Button_SetText(m_PopupWindowView, R.id.btn_file_upload, R.string.MLMSG_320); // 파일 공유
            Utility.Button_SetText(m_PopupWindowView, R.id.btn_file_download, R.string.MLMSG_321); // 파일 다운로드

        } else {

            // Reuses the views built on the first call, and the list keeps its entries and
            // selection.
            m_PopupDialog.show();
            m_bIsOpen = true;
        }

    }


    /**
     * Writes progress and size into the tracked row and posts a full invalidation. Returns true
     * only when a tracked row was updated; it returns false when none is tracked or when the
     * lookup throws, for example for an index outside the list.
     */
    public boolean setProgressValue(int item_progress, int item_size) {

        boolean bResult = false;

        try {

            if (m_nProgressItemPosition >= 0) {

                Message m = m_hRefreshFileInfo.obtainMessage();

                if (m != null) {

                    FileInfo fInfo = m_ArrFileInfo.get(m_nProgressItemPosition);
                    fInfo.progressValue = item_progress;
                    fInfo.fileSize = item_size;
                    fInfo.bProgress = true;
                    bResult = true;

                    // what 1 makes the handler invalidate the list so the progress bars redraw.
                    m.what = 1;
                    m_hRefreshFileInfo.sendMessage(m);

                    // Tracking stops once progress reaches a positive size, for example 1024 of
                    // 1024; with a size of 0 it never stops here.
                    if (item_size > 0 && item_progress >= item_size) {
                        m_nProgressItemPosition = -1;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bResult;
    }

}
