/*
 * Binds a caller-owned list of ChatItem records to chat rows in a list view. Each item's m_nType
 * picks one of four row layouts, and the row is filled with the item's message text, sender name,
 * icon, colour and bold/italic style. Receive-style rows (types 0 and 2) and send-style rows
 * (types 1 and 3) differ in which fields they show. Click handlers call the parent ChatDialog's
 * onUserSelected unless its lobby is open: types 2 and 3 pass the sender's channel and the others
 * pass null. A long press on a message opens a popup menu that can copy its text to the clipboard.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

//////////////////////////////////////////////////////////////////////////
//	ChatListAdapter																
//////////////////////////////////////////////////////////////////////////
public class ChatListAdapter extends BaseAdapter			
{
	/**
	 * The caller's list is held by reference, not copied, so any change the owner makes to it is
	 * what getCount and getView read next.
	 */
	ArrayList<ChatItem> m_arrayList;
	LayoutInflater		m_Inflater;	
	/**
	 * The dialog that receives row selections; it is also asked whether its lobby is open before
	 * any click is acted on.
	 */
	ChatDialog			m_Parent;

	//////////////////////////////////////////////////////////////////////////
	//	ChatListAdapter construction				 			
	//////////////////////////////////////////////////////////////////////////
	public ChatListAdapter(ChatDialog parent, Context context, ArrayList<ChatItem> list)
	{
		m_Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_arrayList = list;
		m_Parent = parent;
	}

	@Override
	public int getCount() 
	{
		return m_arrayList.size();
	}

	@Override
	public String getItem(int position) 
	{
		// Returns only the message string of the item, not the ChatItem itself.
		return m_arrayList.get(position).m_strMessage;
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are plain positions, so they do not stay with an item when rows are inserted before
		// it.
		return position;
	}

	@Override
    public int getViewTypeCount() 
    {
        // getItemViewType returns m_nType unchanged, so every item's type must lie in 0 to 3 for
        // the list's view recycling to work.
        return 4;
    }
    
	@Override
	public int getItemViewType(int position) 
	{
		return m_arrayList.get(position).m_nType;
    }
	
	/**
	 * Compares case-insensitively: "speaker" yields authority_speaker, while null or any value
	 * other than Captain or Speaker yields the general icon.
	 */
	public int getRightIcon(String right)
	{
		int rightIcon = R.drawable.authority_general;
		
		if (right != null)
		{
			if (right.equalsIgnoreCase("Captain"))
				rightIcon = R.drawable.authority_captain;
			else if (right.equalsIgnoreCase("Speaker"))
				rightIcon = R.drawable.authority_speaker;
		}
    	
    	return rightIcon;
	}
	
	//////////////////////////////////////////////////////////////////////////
	//	getView							 					
	//////////////////////////////////////////////////////////////////////////
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		int nType;
		TextView tvView = null;
		
    	try
    	{
    		nType = m_arrayList.get(position).m_nType;
    		
    		// A row is inflated only when the list offers none to recycle; a recycled convertView
    		// already has this type's layout, because the list reuses views only within the same
    		// view type.
    		if (convertView == null) 
    		{
    			int resId = 0;
    			
    			switch (nType) 
    			{
	    			case 0:		resId = R.layout.chatting_receive_item;	break;
	    			case 1:		resId = R.layout.chatting_send_item;	break;
	    			case 2:		resId = R.layout.message_receive_item;	break;
	    			case 3:		resId = R.layout.message_send_item;		break;
    			}
    			// attachToRoot is false because the list view adds the row itself.
    			convertView = m_Inflater.inflate(resId, parent, false);
    			
	            if (convertView != null)
			    {
	            	// The row click listener is attached only when the view is first inflated. It
	            	// asks the list for the row's current position, as a recycled row shows another
	            	// item of the same type.
	            	convertView.setOnClickListener (new View.OnClickListener() 
		            {
		                @Override
		                public void onClick(View v) 
		                {
		                	if (Global.g_pVideoMain != null && !m_Parent.IsLobbyOpen())
		                	{
			                	// nType here is the value captured at inflation; it still matches
			                	// later items bound into this row, since the row is only recycled
			                	// for items of the same type.
			                	if (nType == 2 || nType == 3)		// 1:1 채팅 메시지
			                	{
									// The channel is looked up by the sender name of the item now
									// shown in the clicked row.
									ChannelInfo channelInfo = Global.g_pVideoMain.GetChannelFromName(m_arrayList.get(((AdapterView<?>) parent).getPositionForView(v)).m_strName);
			                		m_Parent.onUserSelected(channelInfo);
			                	}
			                	else		// 전체 채팅 메시지
			                		m_Parent.onUserSelected(null);
		                	}
		                }
		            });
			    }
    		}
    		
    		// Default icon for one-to-one rows (types 2 and 3).
    		int nRightIcon = R.drawable.email;
    		
    		switch (nType) 
    		{
    			case 0:
    			case 2:
    				{
    					int nFontColor = m_arrayList.get(position).m_nTextColor;
        				boolean bBoldText = m_arrayList.get(position).m_bTextBold;
        				boolean bItalicText = m_arrayList.get(position).m_bTextItalic;
        				int nIcon = m_arrayList.get(position).m_nIcon;
    					
    					ImageView imgIcon = (ImageView)convertView.findViewById(R.id.profile_image);
    					
    					// A positive m_nIcon is used as a drawable resource id and overrides the
    					// default; otherwise type 0 shows the sender's authority icon and type 2
    					// the email icon.
    					if (nIcon > 0)
    						imgIcon.setImageResource(nIcon);
    					else
    						imgIcon.setImageResource(nType == 0 ? getRightIcon(m_arrayList.get(position).m_strRight) : nRightIcon); 
    					
    					tvView = (TextView)convertView.findViewById(R.id.recv_message);
				        tvView.setText(m_arrayList.get(position).m_strMessage);
				        tvView.setTextColor(nFontColor);
				        // A new long-click listener is set on every bind, so the popup acts on
				        // this row's text view.
				        tvView.setOnLongClickListener(new OnMessageLongClickListener(tvView));
				        
    					// Every branch sets a typeface, so a recycled view never keeps the style
    					// of the item it showed before.
    					if (bItalicText && bBoldText)
    						tvView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
    					else if (bItalicText)
    						tvView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
    					else if (bBoldText)
    						tvView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
    					else
    						tvView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);

		        		TextView tvName = (TextView)convertView.findViewById(R.id.user_name);
				        tvName.setText(m_arrayList.get(position).m_strName);
    				}
    				break;
    			case 1:
    			case 3:
    				{
    					// Only one-to-one sent rows show a name; the name field is not set for
    					// type 1.
    					if (nType == 3)
    					{
    						TextView tvName = (TextView)convertView.findViewById(R.id.user_name);
					        tvName.setText(m_arrayList.get(position).m_strName);
    					}
    					
    					tvView = (TextView)convertView.findViewById(R.id.send_message);
    					tvView.setText(m_arrayList.get(position).m_strMessage);
    					tvView.setOnLongClickListener(new OnMessageLongClickListener(tvView));
    					
    					// Only type 1 applies the item's colour and bold/italic flags; type 3
    					// keeps the layout's own text style.
    					if (nType == 1)
    					{
    						int nFontColor = m_arrayList.get(position).m_nTextColor;
            				boolean bBoldText = m_arrayList.get(position).m_bTextBold;
            				boolean bItalicText = m_arrayList.get(position).m_bTextItalic;
            				
            				tvView.setTextColor(nFontColor);
            				
        					if (bItalicText && bBoldText)
        						tvView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC), Typeface.BOLD_ITALIC);
        					else if (bItalicText)
        						tvView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
        					else if (bBoldText)
        						tvView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.BOLD);
        					else
        						tvView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL), Typeface.NORMAL);
    					}
    					
    					ImageView imgIcon = (ImageView)convertView.findViewById(R.id.profile_image);
    					// Type 1 shows the authority icon for m_strRight; type 3 always shows the
    					// email icon and has no per-item icon override.
    					imgIcon.setImageResource(nType == 1 ? getRightIcon(m_arrayList.get(position).m_strRight) : nRightIcon);
    				}
    				break;	
    		}
    		
    		// This listener is rebuilt on every bind, so a click on the message text always uses
    		// the current position.
    		if (tvView != null) 
		    {
		    	tvView.setOnClickListener (new View.OnClickListener() 
	            {
	                @Override
	                public void onClick(View v)  
	                {
	                	if (Global.g_pVideoMain != null && !m_Parent.IsLobbyOpen())
	                	{
		                	if (nType == 2 || nType == 3)		// 1:1 채팅 메시지
		                	{
								ChannelInfo channelInfo = Global.g_pVideoMain.GetChannelFromName(m_arrayList.get(position).m_strName);
		                		m_Parent.onUserSelected(channelInfo);
		                	}
		                	else		// 전체 채팅 메시지
		                		m_Parent.onUserSelected(null);
	                	}
	                }
	            });
		    }
    	}
    	catch (final Exception e ) 
    	{
    		// A failure while binding is only logged, and the row is returned as far as it was
    		// filled.
    		e.printStackTrace();
    	}
    	return convertView;
	}
    
    //////////////////////////////////////////////////////////////////////////
	//	class OnMessageLongClickListener								
	//////////////////////////////////////////////////////////////////////////
    class OnMessageLongClickListener implements View.OnLongClickListener
    {
    	/**
    	 * The message view whose text the menu copies; the popup is also anchored to it.
    	 */
    	TextView	m_pParent = null;
    	
    	public OnMessageLongClickListener(TextView pParent)
    	{
    		this.m_pParent = pParent;
    	}

    	@Override
    	public boolean onLongClick(View v)
    	{
    		try
    		{
    			// A 35 ms vibration gives feedback for the long press when a vibrator is
    			// available.
    			if (Global.g_Vibrator != null)
    				Global.g_Vibrator.vibrate(35);
    			
    			if (m_pParent != null)
    			{
    				// The main activity is wrapped in the Holo Light theme, so the popup takes
    				// that theme whatever the activity's own theme is.
    				final Context context = new ContextThemeWrapper(Global.getMainActivity(), android.R.style.Theme_Holo_Light); 						    						
    					
    				PopupMenu pMenu = new PopupMenu(context, m_pParent);
    				pMenu.getMenuInflater().inflate(R.menu.chat_menu, pMenu.getMenu());
    	
    				// The copy item gets its localized title only when a resource handler exists;
    				// otherwise it keeps the title from the menu resource.
    				if (Global.g_pResourceHandler != null)
    				{
    					MenuItem menuItem = pMenu.getMenu().findItem(R.id.action_copy_clipboard);
    					if (menuItem != null)
    						menuItem.setTitle(Utility.getString(R.string.menu_copy_clipboard));
    				}
    					
    				pMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
    				{
    					public boolean onMenuItemClick(MenuItem item)
    					{
    						String strText = m_pParent.getText().toString();
    						// Empty text is not copied, and the click is reported as unhandled.
    						if (strText.isEmpty()) return false;
    							
    						int id = item.getItemId();

   							if (id == R.id.action_copy_clipboard)
   							{
   								ClipboardManager clipboard = (ClipboardManager)Global.getMainActivity().getSystemService(Context.CLIPBOARD_SERVICE);
   								// Builds a plain-text clip with a fixed label; it replaces the
   								// clipboard's current primary clip.
   								ClipData clip = ClipData.newPlainText("Copied Text", strText);
   								clipboard.setPrimaryClip(clip);
   							}
   							return true;
   						}
   					});	
   					pMenu.show();
    			}
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		// Returns true even if building the menu failed, so the long press is consumed and the
    		// text view's click listener does not also fire.
    		return true;
    	}
    }
}
