/*
 * Feeds WBPageItem rows into a list view, inflating a document layout or a slide layout according
 * to each item's type. Every row's delete button is enabled only when the local authority allows
 * document sharing. It is hidden for whiteboard rows; otherwise it passes its position to the
 * parent menu's OnDeleteButtonCliecked. Slide rows also ask the socket thread how many pages their
 * document has, and they highlight the row whose page ID equals WBGlobal.g_nCurrPageID. The list
 * is held by reference, not copied.
 */
package com.selvevo.VideoOffice.Whiteboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

/**
 * Whiteboard page리스트(좌측 ListView) Adapter.
 */
public class WBPageListAdapter extends BaseAdapter {

    private WhiteboardMenu m_Parent = null;
    private ArrayList<WBPageItem> m_arrayList;
    /**
     * Obtained from the main activity's base context when the adapter is constructed, so the main
     * activity must already exist.
     */
    private LayoutInflater m_Inflater = (LayoutInflater) Global.getMainActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    public WBPageListAdapter(WhiteboardMenu parent, ArrayList<WBPageItem> arrayList) {
        m_arrayList = arrayList;
        m_Parent = parent;
    }

    @Override
    public int getCount() {
        return m_arrayList.size();
    }

    @Override
    public String getItem(int position) {
        return m_arrayList.get(position).m_strPageName;
    }

    @Override
    public long getItemId(int position) {
        // The row ID is simply the position.
        return position;
    }

    /**
     * Returns m_nType as is. This is valid only because the types are 0 and 1, both below
     * getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        return m_arrayList.get(position).m_nType;
    }

    @Override
    public int getViewTypeCount() {
        return 2; //view type은 두 가지고 각각 레이아웃이 다름.
    }

    /**
     * Matches case-insensitively: "Captain" and "Speaker" get their own icons, while null or any
     * other name gets the general icon.
     */
    public int getRightIcon(String authorityName)
    {
        if(authorityName!=null)
        {
            if(authorityName.equalsIgnoreCase("Captain"))
                return R.drawable.authority_captain;
            else if(authorityName.equalsIgnoreCase("Speaker"))
                return R.drawable.authority_speaker;
            else
                return R.drawable.authority_general;
        }
        else
            return R.drawable.authority_general;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int viewType = getItemViewType(position);

        // Inflates only when nothing is recycled. A recycled view already has the right layout
        // because getItemViewType keeps the two types apart.
        if (convertView == null) {
            int resID = 0;

            switch (viewType) {
                case WBPageItem.PAGE_TYPE_DOCUMENT:
                    resID =  R.layout.list_item_wb_document;
                    break;

                case WBPageItem.PAGE_TYPE_SLIDE:
                    resID =  R.layout.list_item_wb_slide;
                    break;
            }

            convertView = m_Inflater.inflate(resID, parent, false);
        }

        // Both layouts must contain btn_delete and document_name. Making the button non-focusable
        // lets clicks on the row still reach the list.
        Button btn_delete = (Button)convertView.findViewById(R.id.btn_delete);
        btn_delete.setFocusable(false);

        // Set on every bind because a recycled view keeps the previous row's state.
        btn_delete.setEnabled(Global.g_MyAuthority.bDocumentShare);

        switch (viewType) {
            case WBPageItem.PAGE_TYPE_DOCUMENT:
                ((TextView) convertView.findViewById(R.id.document_name)).setText(m_arrayList.get(position).m_strDocName);
                if(m_arrayList.get(position).m_bWBPage)
                    btn_delete.setVisibility(View.INVISIBLE);
                else {
                    btn_delete.setVisibility(View.VISIBLE);
                    // The listener is reattached on each bind with the final position, so a
                    // recycled view reports its current row.
                    btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_Parent.OnDeleteButtonCliecked(position);
                        }
                    });
                }
                break;

            case WBPageItem.PAGE_TYPE_SLIDE:
                TextView txtName = (TextView) convertView.findViewById(R.id.document_name);
                txtName.setText(m_arrayList.get(position).m_strPageName);

                // Stays 0 when there is no socket thread or no document info, which counts as at
                // most one page below.
                int pageCount = 0;
                if (Global.g_pSocketWBThread != null)
                {
                    PacketMDDIB docInfo = Global.g_pSocketWBThread.GetDocInfo(m_arrayList.get(position).m_nDocID);
                    if(docInfo!=null)
                        pageCount = docInfo.tblPageInfo.size();
                }

                // A whiteboard slide row shows delete only when its document has two or more
                // pages; pageCount 1 hides the button and 2 shows it.
                if(m_arrayList.get(position).m_bWBPage && pageCount<=1)
                    btn_delete.setVisibility(View.INVISIBLE);
                else {
                    btn_delete.setVisibility(View.VISIBLE);
                    btn_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            m_Parent.OnDeleteButtonCliecked(position);
                        }
                    });
                }

                // When either ID is 0, the background is left as it was.
                if( (WBGlobal.g_nCurrPageID > 0) && (m_arrayList.get(position).m_nPageID > 0) )
                {
                    // The cast requires the root of the slide layout to be a RelativeLayout.
                    RelativeLayout relativeLayout = (RelativeLayout)convertView;

                    if(relativeLayout != null)
                    {
                        if(m_arrayList.get(position).m_nPageID == WBGlobal.g_nCurrPageID)
                        {
                            relativeLayout.setBackgroundResource(R.drawable.list_item_bg_selected);
                        }
                        else
                        {
                            // Resource 0 removes the highlight.
                            relativeLayout.setBackgroundResource(0);
                        }
                    }
                }
                break;
        }

        return convertView;
    }
}
