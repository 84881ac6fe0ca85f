/*
 * Adapts the sidebar's shared ChannelInfo list to ListView rows, each showing a role icon and the
 * participant's name. It keeps a reference to the caller's list rather than a copy, so the
 * sidebar's in-place refills followed by notifyDataSetChanged are what update the rows.
 */
package com.selvevo.VideoOffice.UI;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class UserInfoSidebarListAdapter extends BaseAdapter 
{
	/**
	 * Owned by UserInfoSidebar; getCount and getView read it live on each call.
	 */
	private ArrayList<ChannelInfo> m_MenuListItems = null;

	public UserInfoSidebarListAdapter(UserInfoSidebar sidebar, ArrayList<ChannelInfo> items) 
	{
		m_MenuListItems = items;
	}

	@Override
	public int getCount() 
	{
		return m_MenuListItems.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return m_MenuListItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids shift whenever the list is refilled in a
		// different order.
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View renderView = convertView;

		// Reuses a recycled row when the ListView offers one and inflates only otherwise, with no
		// parent, so no parent layout params are applied at inflation.
		if (null == renderView) 
		{
			LayoutInflater mInflater = (LayoutInflater) Global.getMainActivity().getBaseContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			renderView = mInflater.inflate(R.layout.list_item_userinfo_sidebar, null);
		}
        
        try
        {
		    ImageView im = (ImageView)renderView.findViewById(R.id.authority_icon);
		    Button bt = (Button)renderView.findViewById(R.id.authority_select);
		    // A focusable button inside a row would keep the ListView from receiving item clicks
		    // and long clicks, which the sidebar's drag depends on.
		    bt.setFocusable(false);

		    String strRight = m_MenuListItems.get(position).GetRight();
		    // The match ignores case, so "captain" and "CAPTAIN" both get the captain icon; any
		    // other value, including an empty string, gets the general icon.
		    if(strRight.equalsIgnoreCase("Captain"))
		    {
		    	im.setImageResource(R.drawable.authority_captain);
		    }
		    else if(strRight.equalsIgnoreCase("Speaker"))
		    {
		    	im.setImageResource(R.drawable.authority_speaker);
		    }
		    else
		    {
		    	im.setImageResource(R.drawable.authority_general);
		    }
		    
		    TextView tv = (TextView)renderView.findViewById(R.id.user_name);
		    tv.setText(m_MenuListItems.get(position).m_strName);
        }
        catch(Exception e)
        {
        	// Any failure while binding, such as a null right string, is printed and the row is
        	// returned as it was, which for a recycled row keeps the previous participant's icon
        	// or name.
        	e.printStackTrace();
        }
		return renderView;
	}
}
