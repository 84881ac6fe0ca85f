/*
 * Feeds the authority dialog's ListView from the same item list the dialog holds, inflating one
 * row per item with a label and two check boxes. The boxes write their state straight into the
 * item, so the dialog reads the edits without any callback.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.selvevo.VideoOffice.Global;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class AuthoritySettingListAdapter extends BaseAdapter
{
	private ArrayList<AuthoritySettingItem>	m_MenuListItems	= null;
	
	public AuthoritySettingListAdapter (ArrayList<AuthoritySettingItem> authorityList) {
		m_MenuListItems = authorityList;
	}
	
	@Override
	public int getCount() {
		return m_MenuListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return m_MenuListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View view;
		
		// A recycled row is reused; its text, listeners and checks are all reset below, so nothing
		// from its earlier item remains.
		if (convertView == null) {
			// Inflates with the main activity's context and no parent, so the row root's XML
			// layout params are not applied until the ListView adds it.
			final LayoutInflater inflater = (LayoutInflater)Global.getMainActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.list_item_authority_setting, null);
		} else {
			view = convertView;
		}
		
		try {
			final AuthoritySettingItem item = m_MenuListItems.get(position);
			
			TextView	functionText	= (TextView)view.findViewById(R.id.function_text);
			functionText.setText(item.m_strFunction);
			
			CheckBox	speakerCheck = (CheckBox)view.findViewById(R.id.speaker_check);
			// The new listener is set before setChecked: on a recycled row the old listener
			// belongs to another item, and calling setChecked first would write this row's value
			// into that item.
			speakerCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.m_bSpeakerAuthority = isChecked;
				}
			});
			speakerCheck.setChecked(item.m_bSpeakerAuthority);
			
			CheckBox	participantCheck = (CheckBox)view.findViewById(R.id.participant_check);
			participantCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.m_bGeneralAuthority = isChecked;
				}
			});
			participantCheck.setChecked(item.m_bGeneralAuthority);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

}
