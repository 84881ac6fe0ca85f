/*
 * Shows a dial pad for placing phone calls. Digit keys build a number in an edit box. The dial key
 * checks the number against an optional HTTP service on a worker thread, then asks
 * Global.g_pVOManager to place the call; while connected, the same key sends the typed digits as
 * DTMF. The constructor loads the key tones into a SoundPool and, when call audio is not on the
 * music stream, sets music volume to half its maximum, which CloseDialog restores. OpenDialog
 * builds the views whenever no dialog exists, and the country spinner keeps m_strCountryCode and
 * m_bIsDefaultCountry current for the call request.
 */
package com.selvevo.VideoOffice.UI.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.UI.ChannelInfo;
import com.selvevo.videooffice.standard.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Implements View.OnClickListener so the twelve digit and symbol keys share one onClick; the dial,
 * hangup, delete and close keys each get their own listener.
 */
public class PhoneCallDialog extends DialogBase implements View.OnClickListener {
    private RelativeLayout m_DialogLayout = null;

    private ImageView    m_CloseButton     = null;
    private ImageView    m_TitleIcon       = null;
    private EditText     m_CallNumberEdit  = null;
    private TextView     m_TitleText       = null;
	private ViewGroup    m_ParentView      = null;
	
    private ArrayAdapter<CharSequence>	m_arrCountry = null;
	private Spinner						m_CountrySelect = null;
	private ImageButton	 m_CallButton = null;
	private ImageButton	 m_HangupButton = null;
	private ImageButton m_BackButton = null;
	
	/**
	 * Number of the last call requested, used as the channel name passed to GetChannelFromName for
	 * hangup and DTMF; cleared by OpenDialog and by a hangup that finds its channel.
	 */
	private String m_LastCallNumber = null;
	
	/**
	 * Country calling code sent with the call and the check request; it starts as "82" and is
	 * replaced by the text between the first "(" and ")" of the chosen spinner entry.
	 */
	private String m_strCountryCode = null;
	/**
	 * Values for m_nCallState: the dial key acts only in DISCONNECTED and CONNECTED, and does
	 * nothing in CALLING.
	 */
	public static final byte CALL_STATE_DISCONNECTED = 0;
	public static final byte CALL_STATE_CALLING = 1;
	public static final byte CALL_STATE_CONNECTED = 2;

	private int m_nCallState = CALL_STATE_DISCONNECTED;
	/**
	 * Spinner position of the first entry marked with "*"; choosing that position sends the call
	 * with an empty country code.
	 */
	private int m_nDefaultCountry = 0;
	/**
	 * Music volume saved by the constructor and written back by CloseDialog, both only when call
	 * output is not on the music stream.
	 */
	private int m_nMusicVolume = 0;

	private SoundPool m_DTMFSoundPool = null;
	/**
	 * Sound IDs returned by SoundPool.load: slots 0 to 8 hold keys one to nine, 9 zero, 10 star,
	 * 11 pound, 12 the connect sound and 13 the disconnect sound.
	 */
	private int[] m_DTMFSoundIndex = null;
	private boolean m_bIsDefaultCountry = false;
	private boolean m_bIsOpen = false;
	/**
	 * True on non-tablet devices, where the dialog fills the screen; otherwise it is a movable,
	 * non-modal window sized to its content.
	 */
	private boolean m_bIsFullScreen = false;

	@SuppressLint("NewApi")
	public PhoneCallDialog(ViewGroup parentView) {
		super();
		m_strCountryCode = "82";
		m_ParentView = parentView;
		m_bIsFullScreen = !Utility.isTabletDevice();

		// From API 21 the builder with audio attributes is used, otherwise the older constructor;
		// either way the pool plays at most one sound at a time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes attributes = new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.build();
			m_DTMFSoundPool = new SoundPool.Builder()
					.setMaxStreams(1)
					.setAudioAttributes(attributes)
					.build();
		} else {
			m_DTMFSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		}

		// SoundPool.load works asynchronously, so a key pressed before its sample is ready may
		// play nothing.
		if (m_DTMFSoundPool != null) {
			m_DTMFSoundIndex = new int[14];
			m_DTMFSoundIndex[0] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.one, 1);
			m_DTMFSoundIndex[1] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.two, 1);
			m_DTMFSoundIndex[2] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.three, 1);
			m_DTMFSoundIndex[3] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.four, 1);
			m_DTMFSoundIndex[4] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.five, 1);
			m_DTMFSoundIndex[5] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.six, 1);
			m_DTMFSoundIndex[6] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.seven, 1);
			m_DTMFSoundIndex[7] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.eight, 1);
			m_DTMFSoundIndex[8] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.nine, 1);
			m_DTMFSoundIndex[9] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.zero, 1);
			m_DTMFSoundIndex[10] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.star, 1);
			m_DTMFSoundIndex[11] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.pound, 1);
			m_DTMFSoundIndex[12] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.call_connect, 1);
			m_DTMFSoundIndex[13] = m_DTMFSoundPool.load(Global.getMainActivity(), R.raw.call_disconnect, 1);
		}
		// When call audio goes to another stream, the music stream carrying the key tones is set
		// to half its maximum; a maximum of 15 gives (int) 7.5 = 7. The previous level is kept for
		// CloseDialog.
		if (Global.g_AudioManager != null) {
			if (Global.g_nOutputStreamType != AudioManager.STREAM_MUSIC) {
				m_nMusicVolume = Global.g_AudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				int _musicsize = Global.g_AudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				Global.g_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (_musicsize * 0.5f), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
	}

	/**
	 * Maps a key's view ID to its loaded sound and plays it once at full left and right volume,
	 * priority 0, no loop, normal rate. The dial and hangup IDs give the connect and disconnect
	 * sounds; any other ID returns without sound.
	 */
	private void PlayDTMF(int id) {
		if (m_DTMFSoundPool != null && m_DTMFSoundIndex != null) {
			int soundIndex = -1;
			if (id == R.id.one) soundIndex = m_DTMFSoundIndex[0];
			else if(id == R.id.two) soundIndex = m_DTMFSoundIndex[1];
			else if(id == R.id.three) soundIndex = m_DTMFSoundIndex[2];
			else if(id == R.id.four) soundIndex = m_DTMFSoundIndex[3];
			else if(id == R.id.five) soundIndex = m_DTMFSoundIndex[4];
			else if(id == R.id.six) soundIndex = m_DTMFSoundIndex[5];
			else if(id == R.id.seven) soundIndex = m_DTMFSoundIndex[6];
			else if(id == R.id.eight) soundIndex = m_DTMFSoundIndex[7];
			else if(id == R.id.nine) soundIndex = m_DTMFSoundIndex[8];
			else if(id == R.id.zero) soundIndex = m_DTMFSoundIndex[9];
			else if(id == R.id.star) soundIndex = m_DTMFSoundIndex[10];
			else if(id == R.id.pound) soundIndex = m_DTMFSoundIndex[11];
			else if(id == R.id.dial) soundIndex = m_DTMFSoundIndex[12];
			else if(id == R.id.hangup) soundIndex = m_DTMFSoundIndex[13];
			else return;
			m_DTMFSoundPool.play(soundIndex, 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	@SuppressLint("DefaultLocale")
	private boolean checkCallNumber(String callNumber, HashMap<String, String> resultMap) {
    	String numberVerificationURL = Global.g_pStartupParam.reqNumberVerificationURL;

    	if(numberVerificationURL == null)
    		return false;
	
    	boolean result = false;
    	
    	// The number is inserted without URL encoding.
    	String requestURL = String.format("%s?ReqType=callcheck&TelNum=%s&ICode=%s", numberVerificationURL, callNumber, m_strCountryCode);

    	try {
    		URL url = new URL(requestURL);
    		HttpURLConnection connection = null;

    		connection = (HttpURLConnection)url.openConnection();
    		    		
    		// Allows 5 s to connect and 10 s for each read.
    		connection.setConnectTimeout(5000);
    		connection.setReadTimeout(10000);
    		connection.setRequestMethod("GET");
    		connection.setDoInput(true);
    		connection.connect();

    		int responseCode = connection.getResponseCode();
    		// Only one redirect (301, 302 or 303) is followed, by hand, to the Location header; a
    		// second redirect leaves a non-200 code, so the reply is ignored.
    		boolean redirect = false;
    		if(responseCode != HttpURLConnection.HTTP_OK) {
    			if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP
    			 || responseCode == HttpURLConnection.HTTP_MOVED_PERM
    			 || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
    				redirect = true;
    			}
    		}
    		if(redirect) {
    			String newURL = connection.getHeaderField("Location");
    			url = new URL(newURL);
    			connection = (HttpURLConnection)url.openConnection();
        		connection.setConnectTimeout(5000);
        		connection.setReadTimeout(10000);
        		connection.setRequestMethod("GET");
        		connection.setDoInput(true);
        		connection.connect();
        		responseCode = connection.getResponseCode();
    		}
    		boolean found = false;
    		if(responseCode == HttpURLConnection.HTTP_OK) {
    			BufferedInputStream inStream = new BufferedInputStream(connection.getInputStream());
    			// The reply is decoded as EUC-KR, one pair per line; the key is the text before
    			// the first "=" and the value is everything after it, so "result=false" gives key
    			// "result" and value "false".
    			BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "euc-kr"));

    			String line = null;
    			while((line = reader.readLine()) != null) {        	    
    				int equalIndex = line.indexOf("=");
    				String key = line.substring(0, equalIndex);
    				String value = line.substring(equalIndex + 1, line.length());

    				if(key != null) {
    					resultMap.put(key, value);
    					// Only a "result" key makes the method return true; other keys are stored
    					// in the map but do not change the return value.
    					if(key.equalsIgnoreCase("result"))
    						found = true;
    				}
    			}
    			reader.close();
    		}

    		connection.disconnect();
    		// The map can hold entries even when false is returned, if the reply had lines but no
    		// result key.
    		result = found;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	return result;
    }
    
    /**
     * Restores the saved music volume, dismisses the dialog and drops the dial and hangup buttons.
     * Once m_PopupDialog is null, the next OpenDialog rebuilds every view; a repeat call while
     * closed only writes the volume again.
     */
    public void CloseDialog() {
		if (Global.g_AudioManager != null) {
			// 원래 상태 복구
			if (Global.g_nOutputStreamType != AudioManager.STREAM_MUSIC) {
				Global.g_AudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, m_nMusicVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
    	if( m_PopupDialog != null ) {
    		m_PopupDialog.dismiss();
    		m_PopupDialog = null;
			m_bIsOpen = false;
		}
		m_CallButton = null;
    	m_HangupButton = null;
    }
    
    /**
     * True from show() in OpenDialog until CloseDialog dismisses the dialog.
     */
    public boolean IsOpen() {
		return m_bIsOpen;
	}

    /**
     * Always resets the call state and the last number. Only when no dialog exists does it build
     * the view tree, wire the listeners, fill the country spinner and show the dialog, so a call
     * while open changes only the state.
     */
    public void OpenDialog() {
    	m_nCallState = CALL_STATE_DISCONNECTED;
    	m_LastCallNumber = null;

		if (m_PopupDialog == null) {
			// The startup nation list, split on commas after all whitespace is removed (also
			// inside names), fills the spinner; " A(1), B*(2)" gives the entries "A(1)" and
			// "B*(2)". Without it, the built-in country_calling_code array is used.
			if(Global.g_pStartupParam != null && Global.g_pStartupParam.nationList != null) {
				String removeSpace = Global.g_pStartupParam.nationList.replaceAll("\\s", "");
				String[] MyArray = removeSpace.split(",");
				if(MyArray != null) {
					m_arrCountry = new ArrayAdapter<>(Global.getMainActivity(), android.R.layout.simple_spinner_item);
					for (int i = 0; i < MyArray.length; i++) {
						m_arrCountry.add(MyArray[i]);
					}
				}
			}

			LayoutInflater inflate = (LayoutInflater) m_ParentView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_PopupWindowView = inflate.inflate(R.layout.dialog_dialpad, m_ParentView, false);
			try {
				// Measuring with UNSPECIFIED specs gives the layout's natural size, which later
				// sets the window size in floating mode.
				m_PopupWindowView.setLayoutParams(new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				m_PopupWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				m_PopupWindowView.layout(0, 0, m_PopupWindowView.getMeasuredWidth(), m_PopupWindowView.getMeasuredHeight());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Only the floating window gets the bordered shadow background.
			if (!m_bIsFullScreen) {
				m_DialogLayout = (RelativeLayout) m_PopupWindowView.findViewById(R.id.layout_dialog);
				m_DialogLayout.setBackgroundResource(R.drawable.dialog_border_shadow);
			}

			m_TitleText = (TextView) m_PopupWindowView.findViewById(R.id.popup_title);
			m_TitleText.setText(Utility.getString(R.string.menu_phone_call));

			m_CloseButton = (ImageView) m_PopupWindowView.findViewById(R.id.img_chat_close);
			m_CloseButton.setOnClickListener(m_CloseButtonListener);

			m_CallNumberEdit = (EditText) m_PopupWindowView.findViewById(R.id.call_number_edit);
			m_CallNumberEdit.setTextColor(Color.WHITE);
			m_CallNumberEdit.setInputType(0); // 키패드를 보이지 않게 설정
			
			m_PopupWindowView.findViewById(R.id.one).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.two).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.three).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.four).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.five).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.six).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.seven).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.eight).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.nine).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.zero).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.star).setOnClickListener(this);
			m_PopupWindowView.findViewById(R.id.pound).setOnClickListener(this);

			m_CallButton = (ImageButton) m_PopupWindowView.findViewById(R.id.dial);
			// What the dial key does depends on m_nCallState: when disconnected it starts a
			// checked call to the typed number, and when connected it sends the typed digits as
			// DTMF on the call's channel.
			m_CallButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					//전화걸이
					if( m_nCallState == CALL_STATE_DISCONNECTED )
					{
						// Empty input or a missing connection manager makes the key do nothing.
						// The number is stored in m_LastCallNumber before the check, so hangup can
						// find the call later.
						if (Global.g_pVOManager != null && m_CallNumberEdit.getText().length() > 0) {
                            m_LastCallNumber = m_CallNumberEdit.getText().toString();

                            // The number is checked on a worker thread, as the main thread may not
                            // make network requests. The call is then placed on the main thread.
                            final String strCallNumber = m_LastCallNumber;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The call goes ahead unless the server answers result=false;
                                    // a missing URL, a failed request or a reply with no result
                                    // key all let it proceed.
                                    boolean checkCallNumber = true;
                                    try {
                                        HashMap<String, String> queryResult = new HashMap<String, String>();
                                        // This blocking HTTP request takes up to 5 s to connect plus
                                        // 10 s to read, twice if redirected.
                                        boolean verified = checkCallNumber(strCallNumber, queryResult);
                                        // A reply of "result=FALSE" gives verified true and a
                                        // case-insensitive match, so a notice is shown and no call
                                        // is placed; "result=true" lets the call go ahead.
                                        if (verified && queryResult.get("result").equalsIgnoreCase("false")) {
                                            Global.getMainActivity().showNotice(R.string.menu_phone_call, Utility.getString(R.string.MLMSG_724), false);
                                            checkCallNumber = false;
                                        }
                                        queryResult.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    final boolean bPlaceCall = checkCallNumber;
                                    Global.getMainActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The meeting may have ended during the check.
                                            if (bPlaceCall && Global.g_pVOManager != null) {
                                                PlayDTMF(R.id.dial);
                                                //국가코드 추가
                                                if (!m_bIsDefaultCountry) {
                                                    Global.g_pVOManager.Send_CREQCALL(m_strCountryCode, strCallNumber);
                                                } else {
                                                    Global.g_pVOManager.Send_CREQCALL("", strCallNumber);
                                                }
                                            }
                                        }
                                    });
                                }
                            }).start();

                            // The box is cleared at once while the check is still running; the
                            // worker keeps its own copy of the number.
                            m_CallNumberEdit.getText().clear();
                        }
					}
					else if( m_nCallState == CALL_STATE_CONNECTED )
					{
						// While connected, each press sends the whole typed string as DTMF to the
						// channel named after the last number, identified by that channel's
						// m_nTextSockH as text. If no channel matches, the digits are cleared
						// without being sent.
						if (m_CallNumberEdit.getText().length() > 0) {
							String strNum = m_CallNumberEdit.getText().toString();

							if (Global.g_pVOManager != null && Global.g_pVideoMain != null && m_LastCallNumber != null) {
								ChannelInfo channelInfo = Global.g_pVideoMain.GetChannelFromName(m_LastCallNumber);
								if (channelInfo != null) {
									Global.g_pVOManager.Send_CREQDTMF(Integer.toString(channelInfo.m_nTextSockH), strNum);
								}
							}
							m_CallNumberEdit.getText().clear();
						}
					}
				}
			});
			m_HangupButton = (ImageButton) m_PopupWindowView.findViewById(R.id.hangup);
			// Hangs up only when a channel named after the last number exists; it then forgets the
			// number and plays the disconnect sound. The call state is left for SetCallState to
			// change.
			m_HangupButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					//전화끊기
					if (Global.g_pVOManager != null && Global.g_pVideoMain != null && m_LastCallNumber != null) {
						ChannelInfo channelInfo = Global.g_pVideoMain.GetChannelFromName(m_LastCallNumber);
						if (channelInfo != null) {
							Global.g_pVOManager.Send_CREQHANG(Integer.toString(channelInfo.m_nTextSockH));
							m_LastCallNumber = null;
							PlayDTMF(R.id.hangup);
						}
					}
				}
			});
			// Deletes the character before the cursor and plays the zero key's tone as feedback;
			// with the cursor at position 0 nothing is removed.
			m_BackButton = (ImageButton)m_PopupWindowView.findViewById(R.id.delete);
			m_BackButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( m_CallNumberEdit.getText().length() > 0 ) {
						int start = m_CallNumberEdit.getSelectionStart();
						if (start == -1) {
							start = m_CallNumberEdit.getEditableText().length() - 1;
						}

						if (start > 0) {
							m_CallNumberEdit.getEditableText().delete(start - 1, start);
							PlayDTMF(R.id.zero);
						}
					}
				}
			});

			m_CountrySelect = (Spinner)m_PopupWindowView.findViewById(R.id.country_select);
			if(m_CountrySelect != null) {
				if (m_arrCountry == null)
					m_arrCountry = ArrayAdapter.createFromResource(Global.getMainActivity(), R.array.country_calling_code, android.R.layout.simple_spinner_item);
				m_arrCountry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_CountrySelect.setAdapter(m_arrCountry);

				// Makes the first entry containing "*" the default: it becomes the first selection
				// and supplies the code between its brackets, so "AB*(44)" gives code "44". The
				// scan stops at the first match.
				for (int i = 0; i < m_arrCountry.getCount(); i++) {
					String scrarray = m_arrCountry.getItem(i).toString();
					if (scrarray.contains("*")) {
						m_nDefaultCountry = i;
						m_bIsDefaultCountry = true;
						if(scrarray != null && scrarray.contains("(") && scrarray.contains(")")) {
							int s = scrarray.indexOf("(");
							int e = scrarray.indexOf(")");

							if(s >= 0 && e >= 0) {
								// "("를 포함하지 않음
								m_strCountryCode = scrarray.substring(s + 1, e);
							}
						}
						break;
					}
				}

				// Picking the default position sets m_bIsDefaultCountry so calls go without a
				// code. Every selection still refreshes m_strCountryCode from the entry's
				// brackets, and an entry without brackets keeps the previous code.
				m_CountrySelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
						if(position == m_nDefaultCountry)
							m_bIsDefaultCountry = true;
						else
							m_bIsDefaultCountry = false;

						String scrarray = m_arrCountry.getItem(position).toString();
						if(scrarray != null && scrarray.contains("(") && scrarray.contains(")")) {
							int s = scrarray.indexOf("(");
							int e = scrarray.indexOf(")");

							if(s >= 0 && e >= 0) {
								// "("를 포함하지 않음
								m_strCountryCode = scrarray.substring(s + 1, e);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});
				m_CountrySelect.setSelection(m_nDefaultCountry);
			}
			m_TitleIcon  = (ImageView)  m_PopupWindowView.findViewById(R.id.img_chat_icon);
			m_TitleIcon.setImageResource(R.drawable.menu_08);


			// A plain Dialog hosts the view without a title and with a transparent window
			// background, so the layout's own drawable shows.
			m_PopupDialog = new Dialog(m_ParentView.getContext());
			m_PopupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			m_PopupDialog.setContentView(m_PopupWindowView);
			m_PopupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Floating mode does not dim the screen, lets touches outside the window reach the
			// window behind, and sizes the window to the measured content.
			if (!m_bIsFullScreen) {
				m_PopupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				m_PopupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				WindowManager.LayoutParams layoutParams = m_PopupDialog.getWindow().getAttributes();
				layoutParams.width = m_PopupWindowView.getMeasuredWidth();
				layoutParams.height = m_PopupWindowView.getMeasuredHeight();
				m_PopupDialog.getWindow().setAttributes(layoutParams);
				// Drags the window. On down it records the touch offset inside the view; on move
				// it puts the window's top-left at the raw screen point minus that offset, so
				// grabbing at (30, 20) and moving to raw (400, 300) places the window at (370,
				// 280). Returning true consumes every touch that reaches this view.
				m_PopupWindowView.setOnTouchListener(new View.OnTouchListener() {
					private int dx;
					private int dy;

					@SuppressLint({"ClickableViewAccessibility", "RtlHardcoded"})
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								dx = (int) event.getX();
								dy = (int) event.getY();
								break;
							case MotionEvent.ACTION_MOVE:
								int x = (int) event.getRawX();
								int y = (int) event.getRawY();
								int movex = x - dx;
								int movey = y - dy;
								WindowManager.LayoutParams layoutParams = m_PopupDialog.getWindow().getAttributes();
								layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
								layoutParams.x = movex;
								layoutParams.y = movey;
								m_PopupDialog.getWindow().setAttributes(layoutParams);
								break;
						}

						return true;
					}
				});
			} else {
				// Full-screen mode stretches the window to match its parent in both directions.
				m_PopupDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			}
			// Not cancelable, so the back key does not dismiss the dialog on its own; the key
			// listener below closes it through CloseDialog so the volume is restored.
			m_PopupDialog.setCancelable(false);
			m_PopupDialog.show();
			m_bIsOpen = true;
			m_PopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			// Volume keys go to the audio device manager on key-down only and are always consumed.
			// A back key-down closes the dialog, and the back event itself is not consumed.
			m_PopupDialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						if (Global.g_pAudioDeviceManager != null) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								Global.g_pAudioDeviceManager.onKeyVolume(keyCode, event);
							}
						}
						return true;
					}

					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						CloseDialog();
					}
					return false;
				}
			});
			// Points the dialog's volume control at the stream used for call output.
			m_PopupDialog.setVolumeControlStream((Global.g_nOutputStreamType));
		}
    }

    /**
     * Stores the state that decides the dial key's action; the value is not checked against the
     * three constants, and OpenDialog resets it to disconnected.
     */
    public void SetCallState( int nState )
    {
    	m_nCallState = nState;
    }

	//------------------------------------------------------------------------
	// Listener
    private View.OnClickListener m_CloseButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == m_CloseButton) {
                CloseDialog();
            }
        }

    };
    
    @Override
	public void onClick(View v) {
		String strNum = "0";
		int viewID = v.getId();
		
		if(viewID == R.id.one)
			strNum = "1";
		else if(viewID == R.id.two)
			strNum = "2";
		else if(viewID == R.id.three)
			strNum = "3";
		else if(viewID == R.id.four)
			strNum = "4";
		else if(viewID == R.id.five)
			strNum = "5";
		else if(viewID == R.id.six)
			strNum = "6";
		else if(viewID == R.id.seven)
			strNum = "7";
		else if(viewID == R.id.eight)
			strNum = "8";
		else if(viewID == R.id.nine)
			strNum = "9";
		else if(viewID == R.id.zero)
			strNum = "0";
		else if(viewID == R.id.star)
			strNum = "*";
		else if(viewID == R.id.pound)
			strNum = "#";

		if (m_CallNumberEdit != null) {
			int start = m_CallNumberEdit.getSelectionStart();
			if (start == -1) {
				start = m_CallNumberEdit.length();
			}

			if (start >= 0) {
				m_CallNumberEdit.getEditableText().insert(start, strNum.subSequence(0, 1));
				PlayDTMF(viewID);
			}
		}
	}
}
