/*
 * Supplies the rows of a user-info list from a list of ChannelInfo entries, each row showing the
 * user's name, an authority label and icon, and a button that opens a per-user popup menu. getView
 * inflates or reuses a row, binds the text and icon, and wires the button. On click it builds the
 * menu and enables, disables or hides items by their position in R.menu.user_menu, based on
 * Global.g_bIsCaptain, the target's m_nUserType and StartupParam flags. A chosen item opens the
 * chat dialog, sends a command through Global.g_pVOManager, or first asks for a yes/no
 * confirmation. The one open popup is kept in m_PopupMenu, which is cleared on dismiss or item
 * click and dismissed whenever notifyDataSetChanged runs.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Define;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.util.ArrayList;

public class UserInfoListAdapter extends BaseAdapter {
	/**
	 * Held by reference as passed in, so the caller's later edits show up here; the caller must
	 * call notifyDataSetChanged after changing it.
	 */
	private ArrayList<ChannelInfo> m_MenuListItems = null;
	/**
	 * The popup currently on screen, or null; at most one is tracked, and opening another
	 * overwrites the reference.
	 */
	private PopupMenu m_PopupMenu = null;
		
	/**
	 * Only the list is kept; with a null list, getCount throws a NullPointerException on its first
	 * call.
	 */
	public UserInfoListAdapter(final UserInfoDialog dialog, ArrayList<ChannelInfo> itemList) {
		m_MenuListItems = itemList;	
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
		// The id is just the row position, so an id does not follow its entry when the list is
		// reordered.
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// A new row is inflated only when the list offers no recycled view; with a null parent,
		// the layout attributes on the row's root element are not applied.
		if (convertView == null) { 
			LayoutInflater inflater = (LayoutInflater)Global.getMainActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_item_userinfo, null);
		}
		
        // Any exception while binding is printed, and the partly bound row is still returned.
        try {
        	view = convertView;
           
        	final TextView list_item_text = (TextView)view.findViewById(R.id.authority_text);            
        	final ImageView list_item_icon = (ImageView)view.findViewById(R.id.authority_icon);
                        
            final Button menuButton = (Button)view.findViewById(R.id.authority_select);            
            // A focusable button inside a ListView row would take focus and stop the row itself
            // from receiving item clicks.
            menuButton.setFocusable(false);
            // Each bind replaces the previous listener, so a recycled row always acts on the
            // position it currently shows.
            menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The entry is read when the button is clicked, not when the row was bound.
					final ChannelInfo channelInfo = m_MenuListItems.get(position);
					
					// No menu opens for a null entry or for the local user's own entry, which is
					// recognised by its text socket handle matching Global.g_nMySocketH.
					if (channelInfo != null && channelInfo.m_nTextSockH != Global.g_nMySocketH) {
						// Wraps the main activity in the Holo Light theme and anchors the popup to
						// the row's button.
						ContextThemeWrapper ctw = new ContextThemeWrapper(Global.getMainActivity(), android.R.style.Theme_Holo_Light);
						m_PopupMenu = new PopupMenu(ctw, menuButton);						 
						
						MenuInflater inflater = m_PopupMenu.getMenuInflater();
						inflater.inflate(R.menu.user_menu, m_PopupMenu.getMenu());
						
						// Titles are replaced with strings from Utility.getString only when
						// g_pResourceHandler exists; otherwise the menu keeps the titles from the
						// XML. A failure is printed, and the menu is still shown.
						if (Global.g_pResourceHandler != null) {
							if (m_PopupMenu != null) {
								try {
									MenuItem menuItem = m_PopupMenu.getMenu().findItem(R.id.action_give_authority);
									if (menuItem != null) menuItem.setTitle(Utility.getString(R.string.menu_give_authority));
									menuItem = m_PopupMenu.getMenu().findItem(R.id.action_release_authority);
									if (menuItem != null) menuItem.setTitle(Utility.getString(R.string.menu_release_authority));
									menuItem = m_PopupMenu.getMenu().findItem(R.id.action_give_captain);
									if (menuItem != null) menuItem.setTitle(Utility.getString(R.string.menu_give_captain));
									menuItem = m_PopupMenu.getMenu().findItem(R.id.action_force_close);
									if (menuItem != null) menuItem.setTitle(Utility.getString(R.string.MLMSG_220));
									menuItem = m_PopupMenu.getMenu().findItem(R.id.action_remote_access);
									if (menuItem != null) menuItem.setTitle(Utility.getString(R.string.MLMSG_411));
									
									menuItem = m_PopupMenu.getMenu().findItem(R.id.action_hangup);
									if (menuItem != null) menuItem.setTitle(Utility.getString(R.string.MLMSG_673));
									
									menuItem = m_PopupMenu.getMenu().findItem(R.id.action_remote_access);
									if (menuItem != null) menuItem.setTitle(Utility.getString(R.string.MLMSG_411));
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}							
						}
						
						// Captain case: index 2 is disabled for a "General" user and index 1 for
						// anyone else. IPPBX and SIP users also lose indices 0 and 3; other users
						// lose index 0 only when messaging is off. Example: a captain opening the
						// menu for a "Speaker" desktop user with messaging on sees only index 1
						// disabled.
						if (Global.g_bIsCaptain) {
							// 권한 부여/해제
							if(channelInfo.GetRight().equalsIgnoreCase("General")) {
								m_PopupMenu.getMenu().getItem(2).setEnabled(false);
							}
							else {
								m_PopupMenu.getMenu().getItem(1).setEnabled(false);
							}
														
							// 선장위임 권한 부여 
							if(channelInfo.m_nUserType == Define.USER_KIND_IPPBX || channelInfo.m_nUserType == Define.USER_KIND_SIP) {
								m_PopupMenu.getMenu().getItem(0).setEnabled(false);								
								m_PopupMenu.getMenu().getItem(3).setEnabled(false);
							}
							else if (!StartupParam.m_bUseMessage) {
								m_PopupMenu.getMenu().getItem(0).setEnabled(false);
							}
						}
						else {
							// 메시지 기능 지원여부
							if (!StartupParam.m_bUseMessage || channelInfo.m_nUserType == Define.USER_KIND_IPPBX || channelInfo.m_nUserType == Define.USER_KIND_SIP) {
								// A non-captain gets indices 1 to 4 and 6 disabled below for any
								// target, so only index 0 (messaging on, target not IPPBX or SIP)
								// and index 5 can stay enabled.
								m_PopupMenu.getMenu().getItem(0).setEnabled(false);							
							}
																	
							// 권한 부여/해제
							m_PopupMenu.getMenu().getItem(1).setEnabled(false);
							m_PopupMenu.getMenu().getItem(2).setEnabled(false);
																																											
							// 선장위임 권한 부여 
							m_PopupMenu.getMenu().getItem(3).setEnabled(false);
							
							// 강제종료 권한
							m_PopupMenu.getMenu().getItem(4).setEnabled(false);
							
							// 나가기
							m_PopupMenu.getMenu().getItem(6).setEnabled(false);
						}
						
						// 원격 지원 설정
						if(StartupParam.m_bSupportRemoteAccess && StartupParam.m_bUseRemoteAccess) {
							// With remote access both supported and in use, index 5 is enabled
							// only for desktop users; otherwise it is hidden for every user.
							if(channelInfo.m_nUserType != Define.USER_KIND_DESKTOP) {
								m_PopupMenu.getMenu().getItem(5).setEnabled(false);
							}
						}
						else {
							m_PopupMenu.getMenu().getItem(5).setVisible(false);
						}
						
						// Index 6 is shown only for IPPBX and SIP targets; for a non-captain it is
						// then visible but disabled.
						if (!(channelInfo.m_nUserType == Define.USER_KIND_IPPBX || channelInfo.m_nUserType == Define.USER_KIND_SIP)) {
							m_PopupMenu.getMenu().getItem(6).setVisible(false);
						}
						
						// Clearing the field on dismiss stops notifyDataSetChanged from dismissing
						// a menu that is already closed.
						m_PopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {							 
							@Override
							public void onDismiss(PopupMenu menu) {
								m_PopupMenu = null;
							}
						});
						
						m_PopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								// The Send_ calls take the socket handle as a string, so it is
								// converted once for every case.
								final String textSockH = Integer.toString(channelInfo.m_nTextSockH);
								
								switch (item.getItemId()) {
								// Closes any open chat dialog and the user-info dialog before
								// opening chat for this entry; nothing happens if g_pChatDialog is
								// null.
								case R.id.action_send_message:
									if(Global.g_pChatDialog != null) {
										if(Global.g_pChatDialog.IsOpen()) {
											Global.g_pChatDialog.CloseDialog();
										}
										
										if(Global.g_pUserInfoDialog.IsOpen()) {
											Global.g_pUserInfoDialog.CloseDialog();
										}
										
										Global.g_pChatDialog.OpenDialog(channelInfo, false);
									}
									break;
									
								case R.id.action_give_authority:
									// Captain status is checked again at click time; if it is
									// false, a toast is shown and nothing is sent.
									if (Global.g_bIsCaptain) {
										if (Global.g_pVOManager != null) {
											Global.g_pVOManager.Send_CSCO(textSockH, channelInfo.m_strName);
										}
									}
									else {
										Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
									}
									break;
									
								case R.id.action_release_authority:
									if (Global.g_bIsCaptain) {
										if (Global.g_pVOManager != null) {
											Global.g_pVOManager.Send_CSCS(textSockH, channelInfo.m_strName);
										}
									}
									else {
										Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
									}
									break;
									
								// Asks for confirmation with the user's name formatted into the
								// message; Yes sends Send_CAA, and No only closes the dialog.
								case R.id.action_give_captain:
									if (Global.g_bIsCaptain) {
										ContextThemeWrapper ctw = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);            
				                		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
				                		alert.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
				                		alert.setMessage(String.format(Utility.getString(R.string.msg_confirmation_for_captain_change), channelInfo.m_strName));
				                		alert.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
				                			@Override
				                			public void onClick(DialogInterface dialog, int which) {
				                				dialog.dismiss();
				                				if (Global.g_pVOManager != null) {
				                					Global.g_pVOManager.Send_CAA(textSockH, channelInfo.m_strName);
				                				}
				                			}
				                		});
				                		alert.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
				                			@Override
				                			public void onClick(DialogInterface dialog, int which) {
				                				dialog.dismiss();
				                			}
				                		});
				                		
				                		final AlertDialog dlg = alert.create();
				                		// Key codes 24 and 25 are Android's volume up and down
				                		// keys. They go to the audio device manager on ACTION_DOWN
				                		// only and are consumed on both down and up. Back on
				                		// ACTION_DOWN dismisses the dialog, and false is still
				                		// returned.
				                		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				                			@Override
				                			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				                				if (keyCode == 25 || keyCode == 24) {
				                					if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				                						Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
				                					}
				                					
				                					return true;
				                				}
				                				else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				                					dlg.dismiss();
				                				}
				                				
				                				return false;
				                			}
				                		});
				                		
				                		// Hardware volume keys then act on the app's output stream
				                		// type instead of the default stream.
				                		dlg.setVolumeControlStream(Global.g_nOutputStreamType);
				                		dlg.show();
									}
									else {
										Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
									}
									break;
									
								// Same confirmation pattern as the captain hand-over, but Yes
								// sends Send_CBA for this user.
								case R.id.action_force_close:
									if (Global.g_bIsCaptain) {
										ContextThemeWrapper ctw = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);            
				                		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
				                		alert.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
				                		alert.setMessage(String.format(Utility.getString(R.string.msg_confirmation_for_force_terminate), channelInfo.m_strName));
				                		alert.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
				                			@Override
				                			public void onClick(DialogInterface dialog, int which) {
				                				dialog.dismiss();				                				
				                				if (Global.g_pVOManager != null) {
				                					Global.g_pVOManager.Send_CBA(textSockH, channelInfo.m_strName);
				                				}
				                			}
				                		});
				                		alert.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
				                			@Override
				                			public void onClick(DialogInterface dialog, int which) {
				                				dialog.dismiss();
				                			}
				                		});
				                		
				                		final AlertDialog dlg = alert.create();
				                		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				                			@Override
				                			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {				                				
				                				if (keyCode == 25 || keyCode == 24) {
				                					if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				                						Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
				                					}
				                					
				                					return true;
				                				}
				                				else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				                					dlg.dismiss();
				                				}
				                				
				                				return false;
				                			}
				                		});
				                		
				                		dlg.setVolumeControlStream(Global.g_nOutputStreamType);
				                		dlg.show();
									}
									else {
										Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
									}
									break;
									
								// Yes sends Send_CREQHANG for an IPPBX user and
								// Send_CSIP_DISCONNECT for a SIP user; for any other type, the
								// dialog closes and nothing is sent.
								case R.id.action_hangup:
									if (Global.g_bIsCaptain) {
										ContextThemeWrapper ctw = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);
				                		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
				                		alert.setTitle(Utility.getString(R.string.MLMSG_CONFIRMATION));
				                		alert.setMessage(String.format(Utility.getString(R.string.MLMSG_674), channelInfo.m_strName));
				                		alert.setPositiveButton(Utility.getString(R.string.select_yes), new DialogInterface.OnClickListener() {
				                			@Override
				                			public void onClick(DialogInterface dialog, int which) {
				                				dialog.dismiss();
				                				
				                				if(Global.g_pVOManager != null) {
				                					if (channelInfo.m_nUserType == Define.USER_KIND_IPPBX) {
				                						Global.g_pVOManager.Send_CREQHANG(Integer.toString(channelInfo.m_nTextSockH));	
				                					}
				                					else if(channelInfo.m_nUserType == Define.USER_KIND_SIP) {
				                						Global.g_pVOManager.Send_CSIP_DISCONNECT(Integer.toString(channelInfo.m_nTextSockH));
				                					}				                					
				                				}
				                			}
				                		});
				                		
				                		alert.setNegativeButton(Utility.getString(R.string.select_no), new DialogInterface.OnClickListener() {
				                			@Override
				                			public void onClick(DialogInterface dialog, int which) {
				                				dialog.dismiss();
				                			}
				                		});
				                		
				                		final AlertDialog dlg = alert.create();
				                		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
				                			@Override
				                			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				                				if (keyCode == 25 || keyCode == 24) {
				                					if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				                						Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
				                					}
				                					
				                					return true;
				                				}
				                				else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				                					dlg.dismiss();
				                				}
				                				
				                				return false;
				                			}
				                		});
				                		
				                		dlg.setVolumeControlStream(Global.g_nOutputStreamType);
				                		dlg.show();
									}
									else {
										Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_authority_no_authority), Toast.LENGTH_LONG, false);
									}
									break;
									
								// The remote-access flags are checked again here; if either is
								// false, the selection does nothing except clear m_PopupMenu
								// below.
								case R.id.action_remote_access:
									if(StartupParam.m_bSupportRemoteAccess && StartupParam.m_bUseRemoteAccess) {
                				      	ContextThemeWrapper ctw = new ContextThemeWrapper(Global.getMainActivity(), R.style.DefaultMaterialAlertDialog);            
                                		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
                                		alert.setTitle(Utility.getString(R.string.MLMSG_629));
                                        alert.setMessage(String.format(Utility.getString(R.string.MLMSG_630), channelInfo.m_strName));    
           					            // The dialog's only button is Cancel, which answers with
           					            // Send_CRET and "0" and then clears the global dialog
           					            // reference.
           					            alert.setNegativeButton(Utility.getString(R.string.MLMSG_CANCEL), new DialogInterface.OnClickListener() {
           					            	@Override
           					            	public void onClick(DialogInterface dialog, int which) {           					            		
           					            		if(Global.g_pVOManager != null) {
           					            			Global.g_pVOManager.Send_CRET(textSockH, channelInfo.m_strName, "0");           					            			
           					            		}
           					            		
           					            		dialog.dismiss();
           					            		Global.g_pRemoteRequestAlertDlg = null;
           					            	}
           					            });
                                		
                                		// The target's handle and name are stored globally before
                                		// the request goes out, so other code can match a later
                                		// reply to this request.
                                		Global.g_strLastReqTextSockH = textSockH;
                                		Global.g_strLastReqUserName = channelInfo.m_strName;
                                		
                                		// The dialog is kept in a global instead of a local so
                                		// that code outside this listener can reach and close it.
                                		Global.g_pRemoteRequestAlertDlg = alert.create();
                                		Global.g_pRemoteRequestAlertDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
        	            		        	@Override
        	            		    	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        	            		    	    	if (keyCode == 25 || keyCode == 24) {
            	            		            	if(Global.g_pAudioDeviceManager != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            	            		    			    Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
            	            		            	}
            	            		            	
            	            		            	return true;
        	            		    	    	}
        	            		    	    	else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
        	            		    	    		// Back dismisses the dialog through the global
        	            		    	    		// reference, but only the Cancel button sets that
        	            		    	    		// reference back to null.
        	            		    	    		Global.g_pRemoteRequestAlertDlg.dismiss();
        	            		    	    	}
        		    	            			
        		    	            			return false;
        	            		    	    }
                                        });
                                		
                                		Global.g_pRemoteRequestAlertDlg.setVolumeControlStream(Global.g_nOutputStreamType);
                                		Global.g_pRemoteRequestAlertDlg.show();
                						
                						if(Global.g_pVOManager != null) {
                							// The request is sent only after the waiting dialog is
                							// shown, so any reply finds g_pRemoteRequestAlertDlg
                							// already set.
                							Global.g_pVOManager.Send_CRCR(textSockH, channelInfo.m_strName);
                						}
                					}
									break;
								}
								
								// The field is cleared after every item, and true marks the click
								// as handled.
								m_PopupMenu = null;
								return true;
							}
						});

						m_PopupMenu.show();						 
					}
				}
			});
            
            // Matching ignores case: "Captain" shows green, "Speaker" shows white, and any other
            // value shows the general label in dark gray. A null right throws an exception that
            // the catch below prints.
            String strAuthority = m_MenuListItems.get(position).GetRight();
            
            if(strAuthority.equalsIgnoreCase("Captain")) {
            	list_item_text.setText(Utility.getString(R.string.auth_captain));
            	list_item_text.setTextColor(Color.GREEN);
            	list_item_icon.setImageResource(R.drawable.authority_captain);
            }
            else if(strAuthority.equalsIgnoreCase("Speaker")) {
            	list_item_text.setText(Utility.getString(R.string.auth_speaker));
            	list_item_text.setTextColor(Color.WHITE);
            	list_item_icon.setImageResource(R.drawable.authority_speaker);
            }
            else {
            	list_item_text.setText(Utility.getString(R.string.auth_general));
            	list_item_text.setTextColor(Color.DKGRAY);
            	list_item_icon.setImageResource(R.drawable.authority_general);
            }
                        
            TextView username = (TextView)view.findViewById(R.id.user_name);
            username.setText(m_MenuListItems.get(position).m_strName);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        
        // This is the reused or newly inflated row, returned even when binding failed partway.
        return view;
    }
	
	@Override
	public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (m_PopupMenu != null) {
        	m_PopupMenu.dismiss();
        	m_PopupMenu = null;
        }
	}
}
