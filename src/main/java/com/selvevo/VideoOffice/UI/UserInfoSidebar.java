/*
 * Runs a slide-out drawer that lists the conference participants and lets a captain drag a
 * participant's video view out of it. The constructor binds the drawer's title, close button and
 * list views from the activity, and hands one ChannelInfo list to the adapter. Opening the drawer,
 * or any message to m_hRefreshUserInfo, empties that list and refills it from the video main's
 * channel list before notifying the adapter. m_bIsOpen follows the drawer state and is set by the
 * open and close callbacks and by HideSidebar.
 */
package com.selvevo.VideoOffice.UI;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.UI.SlidingDrawerEx;
import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class UserInfoSidebar
{
	private SlidingDrawerEx m_Drawer = null;
	private ImageView m_CloseButton = null;
	private ImageView m_TitleIcon = null;
	private TextView m_TitleText = null;
	private ListView m_UserListView = null;

	/**
	 * The adapter reads this same list instance, so it is refilled in place; assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	private ArrayList<ChannelInfo> m_ArrChannelInfo = null;
	private UserInfoSidebarListAdapter m_UserListAdapter = null;
	private boolean m_bIsOpen = false;
	
	/**
	 * Must run after the activity's content view holds these ids, because each findViewById result
	 * is used without a null check.
	 */
	public UserInfoSidebar(Activity activity)
	{
		m_TitleText = (TextView)activity.findViewById(R.id.popup_title);
		m_TitleText.setText(R.string.dialog_title_user_info);		
		m_UserListView = (ListView)activity.findViewById(R.id.user_info_list);
		m_TitleIcon = (ImageView)activity.findViewById(R.id.img_chat_icon);
		m_TitleIcon.setImageResource(R.drawable.menu_01);
		m_CloseButton = (ImageView)activity.findViewById(R.id.img_chat_close);
		m_CloseButton.setOnClickListener(m_ButtonListener);
		
		m_ArrChannelInfo = Global.g_pVideoMain.GetChannelInfoArrayList();
		m_UserListAdapter = new UserInfoSidebarListAdapter(this, m_ArrChannelInfo);
		m_UserListView.setAdapter(m_UserListAdapter);
		// The listener reads m_Drawer only when a long click happens, after the constructor has
		// assigned it further down.
		m_UserListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{				
				if(Global.g_bIsCaptain == false || Global.g_bAllowDrag == false) // 캡틴이 아니면
					return false;

				// position indexes the shared list, which matches the adapter rows because both
				// read the same instance.
				ChannelInfo channelInfo = m_ArrChannelInfo.get(position);
				if(channelInfo == null || channelInfo.m_VideoView == null)
					return false;
				
				// Marks the first slot, among the first g_nMaxVideoCount, whose view is the
				// dragged video view; if none matches, the drag still starts with no slot marked.
				int nMaxUserCount = Global.g_nMaxVideoCount;
				for (int i = 0; i < nMaxUserCount; i++)
				{
					if (Global.g_ChannelLayout[i].m_ChannelView == channelInfo.m_VideoView)
					{
						Global.g_ChannelLayout[i].m_bIsDragging = true;
						break;
					}
				}
				
				View.DragShadowBuilder shadow = new View.DragShadowBuilder(channelInfo.m_VideoView);
				// The video view itself is passed as the drag's local state, so a drop target can
				// tell which view is being moved.
				channelInfo.m_VideoView.startDrag(null, shadow, channelInfo.m_VideoView, 0);
				
				if(Global.g_Vibrator != null)
					Global.g_Vibrator.vibrate(35);
				
				// Closes without animation so the area under the drawer is uncovered at once;
				// returning false leaves the long click unconsumed.
				m_Drawer.close();
				
				return false;
			}
		});
		
		m_Drawer = (SlidingDrawerEx)activity.findViewById(R.id.userinfo_drawer);
		m_Drawer.setVisibility(View.VISIBLE);
		m_Drawer.setOnDrawerOpenListener(new SlidingDrawerEx.OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				m_bIsOpen = true;
				// Refilled on every open, so the list shows the channels as they are now rather
				// than at construction.
				m_ArrChannelInfo.clear();
				m_ArrChannelInfo.addAll(Global.g_pVideoMain.GetChannelInfoArrayList());
				m_UserListAdapter.notifyDataSetChanged();
			}
		});
		m_Drawer.setOnDrawerCloseListener(new SlidingDrawerEx.OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				m_bIsOpen = false;
			}			
		});
	}	
	
	public boolean IsOpen()
	{
		return m_bIsOpen;
	}
	
	//ButtonListener	
	private View.OnClickListener m_ButtonListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v == m_CloseButton)
			{
				m_Drawer.animateClose();
			}
		}		 
	};
	
	public void HideSidebar()
	{
		if(m_Drawer != null)
		{
			m_Drawer.animateClose();
			// Set here instead of waiting for the close callback, so IsOpen turns false as soon as
			// the close animation starts.
			m_bIsOpen = false;
		}
	}
	
	/**
	 * Uses the looper of the thread that constructs the sidebar, so a message posted from any
	 * thread refreshes the list on that thread; the message content is ignored.
	 */
	public Handler m_hRefreshUserInfo = new Handler(new Handler.Callback() 
	{     
		@Override
        public boolean handleMessage(Message msg) 
		{
			if(m_UserListView != null)
			{
				m_ArrChannelInfo.clear();
				m_ArrChannelInfo.addAll(Global.g_pVideoMain.GetChannelInfoArrayList());
				m_UserListAdapter.notifyDataSetChanged();
			}
			return true;
		}
	});
}
