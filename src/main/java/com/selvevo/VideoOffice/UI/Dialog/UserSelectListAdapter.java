/*
 * Adapter that backs the user list with ChannelInfo entries, showing each entry's name in a
 * list_item_user row. Item ids are list positions, and rows are reused when the list view hands
 * one back.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class UserSelectListAdapter extends BaseAdapter {
    private ArrayList<ChannelInfo> m_MenuListItems = null;


    public UserSelectListAdapter(ArrayList<ChannelInfo> aryMenu) {
        m_MenuListItems = aryMenu;
    }

    @Override
    public int getCount() {
        // The list given to the constructor must not be null.
        return m_MenuListItems.size();
    }

    @Override
    public Object getItem(int position) {
        return m_MenuListItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position; UserSelectDialog works from checked positions, not ids.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled row is passed, using the main activity's
        // base context.
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)Global.getMainActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_user, null);
        }

        // If setting the name fails, the error is printed and a recycled row keeps its previous
        // text.
        try {
            String strUserName = m_MenuListItems.get(position).m_strName;
            TextView mt1 = convertView.findViewById(R.id.text1);
            mt1.setText(strUserName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }
}
