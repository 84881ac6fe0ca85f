/*
 * Shows a popup menu under an anchor view that lists whiteboard documents with their pages and
 * lets the user jump to a page, delete a document or page, create a slide or insert one from the
 * gallery. OpenDialog builds a flat list from the document table held by the whiteboard socket
 * thread: first the first content document (DocType "1") and its pages, then every other document
 * and its pages. Each action closes the popup through CloseDialog before it sends a request on the
 * socket thread or opens other UI. CloseDialog also drops the list and restarts the toolbar hide
 * timer. m_bIsOpen mirrors whether the popup is showing.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.LongSparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.Dialog.DialogBase;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class WhiteboardMenu extends DialogBase
{
    /**
     * Flat list of document rows followed by their page rows, in display order. It is rebuilt on
     * each OpenDialog and cleared and set to null by CloseDialog, so it is only usable while the
     * popup is open.
     */
    private ArrayList<WBPageItem>   m_WBPageArrayList = null;
    private WBPageListAdapter       m_WBPageArrayAdapter = null;

    private ListView                m_SlideListView = null;
    /**
     * Anchor view: it supplies the Context for inflation and the dialog, and its on-screen
     * position places the popup.
     */
    private View                    m_ParentView = null;
    private Button                  m_NewButton = null;
    private Button                  m_InsertButton = null;
    private boolean                 m_bIsOpen = false;

    /**
     * Only stores the anchor. The popup, list and buttons are not created until OpenDialog.
     */
    public WhiteboardMenu(View parent)
    {
        m_ParentView = parent;
    }

    /**
     * Safe to call when nothing is open: the dismiss and reset steps are skipped while
     * m_PopupDialog is null. The toolbar step still runs whenever bHideToolbar is true and the
     * toolbar is not pinned.
     */
    public void CloseDialog(boolean bHideToolbar)
    {
        if(m_PopupDialog != null) {
            m_PopupDialog.dismiss();
            m_PopupDialog = null;
            m_bIsOpen = false;
        }

        if(m_WBPageArrayList != null){
            m_WBPageArrayList.clear();
            m_WBPageArrayList = null;
        }

        m_WBPageArrayAdapter = null;

        // Removes any pending hide message before posting a new one, so only one 2000 ms countdown
        // runs. OpenDialog cancelled the countdown so the toolbar stays visible while the menu is
        // up.
        if(!Global.g_bShowToolbarAlways && bHideToolbar) {
            Global.g_pWhiteboardMain.m_hHideToolbar.removeMessages(0);
            Global.g_pWhiteboardMain.m_hHideToolbar.sendEmptyMessageDelayed(0, 2000);
        }
    }

    public boolean IsOpen()
    {
        return m_bIsOpen;
    }

    /**
     * nPos indexes m_WBPageArrayList, so this must run while the popup is open. Type 0 rows are
     * handled as whole documents and type 1 rows as single pages. Any other type builds no alert,
     * and nothing happens.
     */
    public void OnDeleteButtonCliecked(final int nPos)
    {
        AlertDialog.Builder alertDialog = null;
        // Captured as a final local because CloseDialog below clears the list before the user
        // answers, and the listeners still need the IDs.
        final WBPageItem WBPage = m_WBPageArrayList.get(nPos);
        switch(WBPage.m_nType)
        {
            case 0:
            {
                // 삭제 시
                ContextThemeWrapper themedContext = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
                alertDialog = new AlertDialog.Builder(themedContext);

                alertDialog.setTitle(Utility.getString(R.string.whiteboard_delete_document));
                String strMsg = String.format(Utility.getString(R.string.msg_whiteboard_delete_document), WBPage.m_strDocName);
                alertDialog.setMessage(strMsg);
                alertDialog.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener(){
                    public void onClick (DialogInterface dialog, int which){

                        dialog.dismiss();

                        // The request goes out only if the socket thread still exists when "yes"
                        // is pressed. Otherwise the confirmation just closes.
                        if(Global.g_pSocketWBThread != null)
                            Global.g_pSocketWBThread.Send_MDDDI(Long.toString(WBPage.m_nDocID));
                    }
                });

                alertDialog.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener(){
                    public void onClick (DialogInterface dialog, int which){

                        dialog.dismiss();
                    }
                });
                break;
            }
            case 1:
            {
                // 삭제 시
                ContextThemeWrapper themedContext = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
                alertDialog = new AlertDialog.Builder(themedContext);

                alertDialog.setTitle(Utility.getString(R.string.whiteboard_delete_slide));
                String strMsg = String.format(Utility.getString(R.string.msg_whiteboard_delete_slide), WBPage.m_strPageName);
                alertDialog.setMessage(strMsg);
                alertDialog.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener(){
                    public void onClick (DialogInterface dialog, int which){

                        dialog.dismiss();

                        if(Global.g_pSocketWBThread != null)
                            Global.g_pSocketWBThread.Send_MDDPI(Long.toString(WBPage.m_nDocID),Long.toString(WBPage.m_nPageID));
                    }
                });

                alertDialog.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener(){
                    public void onClick (DialogInterface dialog, int which){

                        dialog.dismiss();
                    }
                });
                break;
            }
        }

        if(alertDialog != null){
            // The menu is closed before the confirmation appears, so the two never show together.
            // The list is then gone, and the item is kept alive only by the captured WBPage.
            CloseDialog(true);

            AlertDialog pAlertDialog = alertDialog.create();
            pAlertDialog.show();
        }
    }

    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public void OpenDialog()
    {
        // Returns at once if a popup is already showing, so repeated taps never stack dialogs or
        // rebuild the list.
        if(m_PopupDialog != null)
            return;

        if(!Global.g_bShowToolbarAlways) {
            WhiteboardFragment pWhiteboard = Global.g_pWhiteboardMain;

            if(pWhiteboard != null) {
                pWhiteboard.ShowToolbarImmediately();
                pWhiteboard.m_hHideToolbar.removeMessages(0);
            }
        }

        LayoutInflater layoutInflater = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_PopupWindowView = layoutInflater.inflate(R.layout.menu_whiteboard, null, false);

        m_WBPageArrayList = new ArrayList<>();
        // The adapter is bound to the same list object that is filled below, so rows added
        // afterwards are what the ListView shows.
        m_WBPageArrayAdapter = new WBPageListAdapter(this, m_WBPageArrayList);

        // After the loops this holds the current page's list index plus one, because size() is
        // read right after the add. It stays -1 if no listed page matches WBGlobal.g_nCurrPageID.
        int nPosition = -1;

        if(Global.g_pMediaNetManager != null && Global.g_pSocketWBThread != null) {

            LongSparseArray DocInfoTbl = Global.g_pSocketWBThread.GetDocInfoTbl();

            // The table is read under its own monitor, and each page table under its monitor
            // inside that. Any code that synchronizes on these objects cannot change them
            // mid-iteration.
            synchronized (DocInfoTbl) {
                // SS파일들을 맨 앞으로 옮기기

                for (int i = 0; i < DocInfoTbl.size(); i++) {
                    PacketMDDIB mddib = (PacketMDDIB) DocInfoTbl.valueAt(i);

                    if (mddib != null && mddib.tblPageInfo != null) {
                        synchronized (mddib.tblPageInfo) {
                            //콘텐츠 파일인 경우
                            if (mddib.DocType.equals("1")) {
                                String strDocName = mddib.DocName;

                                // From product version 3, the placeholder in the name is replaced
                                // with a localized string. The replaced document name is also used
                                // for this document's page rows.
                                if(Global.g_nProductVersion >= 3){
                                    if(strDocName.contains("~whiteboard#"))
                                        strDocName = mddib.DocName.replace("~whiteboard#", Utility.getString(R.string.MLMSG_531));
                                }

                                m_WBPageArrayList.add(new WBPageItem(strDocName, mddib.nDocID, null, 0, true, true));

                                for (int j = 0; j < mddib.tblPageInfo.size(); j++) {
                                    PacketMDPI mdpi = mddib.tblPageInfo.valueAt(j);

                                    // Pages whose nDocID differs from their document's are left
                                    // out of the list.
                                    if (mdpi != null && mddib.nDocID == mdpi.nDocID) {
                                        String strPageName = mdpi.PageName;

                                        if(Global.g_nProductVersion >= 3){
                                            if(strPageName.contains("~slide#"))
                                                strPageName = mdpi.PageName.replace("~slide#", Utility.getString(R.string.slide));
                                        }

                                        m_WBPageArrayList.add(new WBPageItem(strDocName, mddib.nDocID, strPageName, mdpi.nPageID, false, true));

                                        if(mdpi.nPageID == WBGlobal.g_nCurrPageID)
                                            nPosition = m_WBPageArrayList.size();
                                    }
                                }
                                // Leaves the outer loop, so only the first DocType "1" document
                                // found is listed. Any later ones are shown in neither loop.
                                break;
                            }
                        }
                    }
                }

                // 일반 문서 파일들
                for (int i = 0; i < DocInfoTbl.size(); i++) {
                    PacketMDDIB mddib = (PacketMDDIB) DocInfoTbl.valueAt(i);

                    if (mddib != null && mddib.tblPageInfo != null) {
                        synchronized (mddib.tblPageInfo) {
                            //콘텐츠 파일이 아닌 경우
                            if (!mddib.DocType.equals("1")) {
                                // Unlike the content document, these rows keep the raw DocName,
                                // and only page names get placeholder replacement.
                                m_WBPageArrayList.add(new WBPageItem(mddib.DocName, mddib.nDocID, null, 0, true, false));

                                for (int j = 0; j < mddib.tblPageInfo.size(); j++) {
                                    PacketMDPI mdpi = mddib.tblPageInfo.valueAt(j);

                                    if (mdpi != null && mddib.nDocID == mdpi.nDocID) {
                                        String strPageName = mdpi.PageName;

                                        if(Global.g_nProductVersion >= 3){
                                            if(strPageName.contains("~page#"))
                                                strPageName = mdpi.PageName.replace("~page#", Utility.getString(R.string.page));
                                        }

                                        m_WBPageArrayList.add(new WBPageItem(mddib.DocName, mddib.nDocID, strPageName, mdpi.nPageID, false, false));

                                        if(mdpi.nPageID == WBGlobal.g_nCurrPageID)
                                            nPosition = m_WBPageArrayList.size();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        m_SlideListView = (ListView)m_PopupWindowView.findViewById(R.id.document_list);
        m_SlideListView.setAdapter(m_WBPageArrayAdapter);

        m_SlideListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        m_SlideListView.setOnItemClickListener(new MenuClickListener());

        // Scrolls so the row above the current page sits at the top. For example, a current page
        // at index 5 gives nPosition 6 and selection 4. Index 0 is always a document row, so any
        // matched page has nPosition 2 or more.
        if(nPosition >= 2)
            m_SlideListView.setSelection(nPosition - 2);

        m_NewButton = (Button)m_PopupWindowView.findViewById(R.id.new_slide);
        m_NewButton.setOnClickListener(m_ButtonListener);

        m_InsertButton = (Button)m_PopupWindowView.findViewById(R.id.insert_slide);
        m_InsertButton.setOnClickListener(m_ButtonListener);

        // Without document-share authority, both buttons are shown but disabled.
        if(!Global.g_MyAuthority.bDocumentShare) {
            m_NewButton.setEnabled(false);
            m_InsertButton.setEnabled(false);
        }

        // Measures with UNSPECIFIED specs and lays out at that size, so the view has its natural
        // size before the dialog takes it. A failure is only logged, and the dialog is still
        // shown.
        try {
            m_PopupWindowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0/* any */, View.MeasureSpec.UNSPECIFIED));
            m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
        } catch(Exception e){
            e.printStackTrace();
        }

        m_PopupDialog = new Dialog(m_ParentView.getContext());
        m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_PopupDialog.setContentView(m_PopupWindowView);
        // A transparent background and no dimming make the dialog look like a dropdown over the
        // whiteboard rather than a modal box.
        m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        m_PopupDialog.show();
        m_bIsOpen = true;

        int[] location = new int[2];
        m_ParentView.getLocationInWindow(location);
        //해당 버튼 view의 x,y 좌표

        Rect anchorRect = new Rect(location[0], location[1], location[0] + m_ParentView.getWidth(), location[1] + m_ParentView.getHeight());
        WindowManager.LayoutParams lp = m_PopupDialog.getWindow().getAttributes();

        // Places the window relative to the anchor's window coordinates: 37 dp left of its left
        // edge and 2 dp below its bottom. For example, an anchor at (100, 50) sized 40x40 on a 2x
        // density screen gives x = 100 - 74 = 26 and y = 90 + 4 = 94.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = anchorRect.left - Utility.dipToPixels(37);
        lp.y = anchorRect.bottom + Utility.dipToPixels(2);
        m_PopupDialog.getWindow().setAttributes(lp);

        // A tap outside or a cancel goes through the same cleanup as the buttons, including the
        // toolbar hide timer.
        m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                CloseDialog(true);
            }
        });

        m_PopupDialog.setOnKeyListener(new Dialog.OnKeyListener(){
            public boolean onKey(DialogInterface dialog, int keyCode, @NonNull KeyEvent event)
            {
                // Volume keys go to the audio manager only on key down. Both down and up are
                // consumed by returning true so the dialog does nothing else with them.
                if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
                    if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
                    return true;
                }
                else if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch(keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back closes the menu on key down. The listener still returns false,
                            // so the dialog's default key handling runs afterwards.
                            CloseDialog(true);
                            break;
                    }
                }
                return false;
            }
        });

        // While the popup has focus, volume keys adjust this stream instead of the default one.
        m_PopupDialog.setVolumeControlStream(Global.g_nOutputStreamType);

        // 버튼 이름 설정
        Utility.Button_SetText(m_PopupWindowView, R.id.new_slide,       R.string.new_slide);
        Utility.Button_SetText(m_PopupWindowView, R.id.insert_slide,    R.string.insert_slide);
    }

    /**
     * Only page rows (type 1) react to a tap. Document rows do nothing and leave the menu open.
     */
    private class MenuClickListener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            WBPageItem WBDocument = m_WBPageArrayList.get(position);

            if(WBDocument.m_nType == 1) {
                // Closes before the authority check, so the menu also closes when the user lacks
                // authority and only sees the toast.
                CloseDialog(true);

                if(Global.g_MyAuthority.bDocumentShare == true){
                    // No request is sent for the page that is already current.
                    if(Global.g_pSocketWBThread != null && WBDocument.m_nPageID != WBGlobal.g_nCurrPageID)
                        Global.g_pSocketWBThread.Send_MDRCCDP(Long.toString(WBDocument.m_nDocID), Long.toString(WBDocument.m_nPageID));
                } else {
                    Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
                }
            }
        }
    }

    /**
     * Tells the two buttons apart by reference against the stored fields. Both close the menu
     * first, then either ask the socket thread for a new slide or open the main activity's
     * gallery.
     */
    private Button.OnClickListener m_ButtonListener = new Button.OnClickListener()
    {
        public void onClick(View v)
        {
            if(v == m_NewButton){
                CloseDialog(true);

                if(Global.g_pSocketWBThread != null)
                    Global.g_pSocketWBThread.NewSlide();
            }
            else if(v == m_InsertButton){
                CloseDialog(true);

                Global.getMainActivity().showGallery();
            }
        }
    };
}
