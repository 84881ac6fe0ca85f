/*
 * Routes call audio for the activity between the loudspeaker, a wired headset and a Bluetooth
 * headset, and controls the output volume. The constructor saves the current audio mode, switches
 * to communication mode unless screen mirroring is on, and turns the speakerphone on. It sets the
 * starting volume, starts SCO if a Bluetooth headset is already connected, and registers a
 * wired-headset plug receiver. Plug events and BluetoothHelper callbacks update m_nMicState and
 * m_bBluetooth and then call SetStreamMode, which picks speaker or headset from those two fields.
 * Volume goes either to the system stream or to Global.g_pAudioMixer, depending on
 * Global.g_bUseSystemVolume. onPause and Close restore the saved mode.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;

import com.selvevo.VideoOffice.Common.Utility;
import com.selvevo.VideoOffice.Common.VOALogger;
import com.selvevo.VideoOffice.Global;
import com.selvevo.VideoOffice.Network.AudioMixer;
import com.selvevo.VideoOffice.StartupParam;
import com.selvevo.VideoOffice.UI.Dialog.VolumeDialog;
import com.selvevo.VideoOffice.VideoOfficeActivity;
import com.selvevo.videooffice.standard.R;

import java.lang.reflect.Method;
import java.util.Set;

public class AudioDeviceManager {
	/**
	 * Used to register and unregister the plug receiver and to bind the hardware volume keys to
	 * the output stream.
	 */
	private VideoOfficeActivity m_VOActivity = null;
	
	private BroadcastReceiver m_BTHeadsetReceiver = null;
	private BroadcastReceiver m_HeadsetReceiver = null;
	
	private BluetoothAdapter m_BluetoothAdapter = null;
	
	private AudioManager m_AudioManager = null;
	
	/**
	 * Set true only after registerReceiver succeeds; Close checks it so it unregisters at most
	 * once.
	 */
	private boolean m_bHeadsetReceiver = false;
	private boolean m_bBTHeadsetReceiver = false;
	/**
	 * True while a Bluetooth headset carries SCO audio; together with m_nMicState it decides
	 * speaker routing in SetStreamMode.
	 */
	private boolean m_bBluetooth = false;
	
	private int m_nMicState = 0; // headset state - 0: unplugged, otherwise plugged
	/**
	 * Captured in the constructor before any setMode call, then restored by onPause and Close.
	 */
	private int m_nLastAudioMode = 0;
	
	/**
	 * Stays 200 when the mixer controls volume and is the VolumeUp ceiling; with system volume it
	 * is replaced by the stream's own maximum index.
	 */
	private int m_nOutputMaxVolume = 200;
	private boolean m_bIsScreenMirroring = false;
	
	private BluetoothHelper m_BluetoothHelper = null;
	
	/**
	 * Started by the constructor and onResume, stopped by onPause and Close; its callbacks change
	 * m_bBluetooth and re-run SetStreamMode.
	 */
	private class BluetoothHelper extends BluetoothHeadsetUtils {
		public BluetoothHelper(Context context) {
			super(context);
		}
		
		@Override
		public void onHeadsetConnected() {
			VOALogger.error("BluetoothHelper", "onHeadsetConnected", "Headset connected...");
		}
	
		@Override
		public void onHeadsetDisconnected() {
			VOALogger.error("BluetoothHelper", "onHeadsetDisconnected", "Bluetooth headset disconnected !!!");
			
			/* Turn off the BluetoothSCO_ON option */
			m_bBluetooth = false;
			
			// m_bBluetooth is cleared first, so the SetStreamMode call below routes back to
			// speaker or wired headset.
			if (m_AudioManager != null) {
				VOALogger.error("BluetoothHelper", "onHeadsetDisconnected", "setBluetoothScoOn(false)");
				m_AudioManager.setBluetoothScoOn(false);
				m_AudioManager.stopBluetoothSco();
				SetStreamMode();
			}
		}
		
		@Override
		public void onScoAudioConnected() {
			VOALogger.error("BluetoothHelper", "onHeadsetDisconnected", "onScoAudioConnected()");
			
			m_bBluetooth = true;
			SetStreamMode();
		}
	
		@Override
		public void onScoAudioDisconnected() {
			VOALogger.error("BluetoothHelper", "onHeadsetDisconnected", "onScoAudioDisconnected()");
		}
	}; // End of BluetoothHelper
	
	@SuppressLint("NewApi")
	public AudioDeviceManager(AudioManager pAudioManager, VideoOfficeActivity activity, boolean bIsScreenMirroring) {
		this.m_AudioManager = pAudioManager;
		this.m_VOActivity = activity;
		this.m_bIsScreenMirroring = bIsScreenMirroring;
		
		this.m_BluetoothHelper = new BluetoothHelper(activity);
		if (m_BluetoothHelper != null)
			m_BluetoothHelper.start();
		
		VOALogger.error("AudioDeviceManager", "AudioDeviceManager", "setSpeakerphoneOn(true)");
		
		if (m_AudioManager != null) {
			// Must be read before the setMode below, or the communication mode would be saved and
			// restored later.
			m_nLastAudioMode = m_AudioManager.getMode();	
			
			// Mirroring outputs on the music stream and keeps the current audio mode.
			if (m_bIsScreenMirroring == true) {
				Global.g_nOutputStreamType = AudioManager.STREAM_MUSIC;
			} else {
				m_AudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
			
			m_AudioManager.setSpeakerphoneOn(true);
			
			// With system volume the max and current values come from the stream; otherwise the
			// stream is pinned at its max and the mixer scales volume from a starting value of
			// 100.
			if (Global.g_bUseSystemVolume) {
				m_nOutputMaxVolume = m_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType);			
				Global.g_nOutputVolume = m_AudioManager.getStreamVolume(Global.g_nOutputStreamType);
			} else {
				int nMaxVolume = m_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType);
				m_AudioManager.setStreamVolume(Global.g_nOutputStreamType, nMaxVolume, 8);
				Global.g_nOutputVolume = 100;
			}
			
			// getOutputLatency is found by reflection; if it is missing or fails, the exception is
			// caught and Global.g_nOutputLatency keeps its earlier value.
			try {
				Method m = m_AudioManager.getClass().getMethod("getOutputLatency", int.class);
				if (m != null)
					Global.g_nOutputLatency = (Integer)m.invoke(m_AudioManager, Global.g_nOutputStreamType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
			if (m_BluetoothAdapter != null) {
				Set<BluetoothDevice> instSet = m_BluetoothAdapter.getBondedDevices();
				// SCO is started only when at least one device is bonded and the headset profile
				// reports connected.
				if (instSet.size() > 0) {
					if (m_BluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
						VOALogger.error("AudioDeviceManager", "AudioDeviceManager", "Bluetooth device already connected !!!");
						
						/* Turn on the BluetoothSCO_ON option */
						m_bBluetooth = true;
						
						// Skipped when SCO is already on, so a running SCO link is not restarted.
						if (m_AudioManager != null && m_AudioManager.isBluetoothScoOn() == false) {
							VOALogger.error("AudioDeviceManager", "AudioDeviceManager", "setBluetoothScoOn(true)");
							m_AudioManager.setBluetoothScoOn(true);
							m_AudioManager.startBluetoothSco();
						}
					} else {
						m_bBluetooth = false;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			m_HeadsetReceiver = new BroadcastReceiver() {
				@Override
		        public void onReceive(Context context, Intent intent)
		        {
					VOALogger.error("HeadsetReceiverandler", "onReceive", String.format("HeadsetReceiverandler action : %s", intent.getAction()));
					
		            // A missing state extra gives -1, which counts as plugged because any nonzero
		            // value does.
		            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG))
		            {
		            	// headset state - 0: unplugged, otherwise plugged
		            	m_nMicState = intent.getIntExtra("state", -1);
		                String headsetName = intent.getStringExtra("name");
		                int nMicExist = intent.getIntExtra("microphone", -1);
		                

		                VOALogger.info("HeadsetHandler", "onReceive", String.format("Mic %s (Name:%s, nMic:%d)", (m_nMicState != 0) ? "on" : "off", headsetName, nMicExist));
		                SetStreamMode();
		             }
		        }
		    };
			
		    if (m_HeadsetReceiver != null) {
				activity.registerReceiver(m_HeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
				m_bHeadsetReceiver = true;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	public static void SetOutputStreamType() {
		Global.g_nInputStreamType = 7;
		
		if (Build.MODEL.contains("LG-F260")) {
			Global.g_nInputStreamType = 4;
		}
		
		Global.g_nOutputStreamType = 0;
	}
	
	/**
	 * Type 0 selects communication mode and any other type selects normal mode; the mixer's
	 * m_hAudioRestart handler is then sent an empty message.
	 */
	public void ChangeOutputStreamType(int nOutputStreamType) {
		Global.g_nOutputStreamType = nOutputStreamType;
		
		if (m_AudioManager != null) {
			if (Global.g_nOutputStreamType == 0)
				m_AudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			else
				m_AudioManager.setMode(AudioManager.MODE_NORMAL);
		}
		
		if (Global.g_pAudioMixer != null)
			Global.g_pAudioMixer.m_hAudioRestart.sendEmptyMessage(0);
	}
	
	/**
	 * Stops SCO, unregisters receivers, restores the mode, turns off the speaker and stops the
	 * helper, in that order; an exception in the outer try skips the remaining steps without
	 * logging.
	 */
	public void Close() {
		if (StartupParam.m_bDebugMode) {
			VOALogger.info("AudioDeviceManager", "Close", "Close() called");
		}
		
		try {
			if (m_AudioManager != null) { 
				if (m_AudioManager.isBluetoothScoOn() == true) {
					VOALogger.error("AudioDeviceManager", "AudioDeviceManager", "setBluetoothScoOn(false)");
					m_AudioManager.setBluetoothScoOn(false);
					m_AudioManager.stopBluetoothSco();
				}
			}
			
			if (m_bHeadsetReceiver == true && m_HeadsetReceiver != null) { 
				// The flag is cleared before unregistering, so a failed unregister is not retried
				// on a second Close.
				m_bHeadsetReceiver = false;
				try {
					m_VOActivity.unregisterReceiver(m_HeadsetReceiver);
					m_HeadsetReceiver = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (m_bBTHeadsetReceiver == true && m_BTHeadsetReceiver != null) {
				m_bBTHeadsetReceiver = false;
				try {
					m_VOActivity.unregisterReceiver(m_BTHeadsetReceiver);
					m_BTHeadsetReceiver = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// The mode is left alone for the music stream, matching the constructor, which does
			// not change the mode when mirroring.
			if (m_AudioManager != null && Global.g_nOutputStreamType != AudioManager.STREAM_MUSIC)
				m_AudioManager.setMode(m_nLastAudioMode);
			
			if (m_AudioManager != null && m_AudioManager.isSpeakerphoneOn() == true)
				m_AudioManager.setSpeakerphoneOn(false);
			
			if (m_BluetoothHelper != null)
				m_BluetoothHelper.stop();
		} catch (Exception e) {
		}
	}
	
	public int GetMaxVolume() {
		return m_nOutputMaxVolume;
	}
	
	/**
	 * The scale depends on the source: a system stream index, or the mixer value that starts at
	 * 100. Returns 0 when that source is null.
	 */
	public int GetVolume() {
		int nVolume = 0;
		
		if (Global.g_bUseSystemVolume) {
			if (m_AudioManager != null) {
				nVolume = m_AudioManager.getStreamVolume(Global.g_nOutputStreamType);
			}
		} else {
			if (Global.g_pAudioMixer != null) {
				nVolume = Global.g_pAudioMixer.GetVolume();
			}
		}
		
		return nVolume;
	}
	
	public void SetStreamMode() {
		try {
			// Any nonzero plug state or a Bluetooth link turns the speaker off; toasts appear only
			// after Global.g_bVOInitialized is set.
			if (m_nMicState != 0 || m_bBluetooth) {
				VOALogger.error("AudioDeviceManager", "setStreamMode", "setSpeakerphoneOn(false)");
				
				if (m_AudioManager != null)
					m_AudioManager.setSpeakerphoneOn(false);
				
				if (Global.g_bVOInitialized == true) {
					// The Bluetooth message wins when both headsets are present.
					if (m_bBluetooth == true)
						Global.getMainActivity().toastMsgInformation(Utility.getString(R.string.msg_btheadset_plugged));
					else
						Global.getMainActivity().toastMsgInformation(Utility.getString(R.string.msg_headset_plugged));
				}
			} else {
				VOALogger.error("AudioDeviceManager", "setStreamMode", "setSpeakerphoneOn(true)");
				if (m_AudioManager != null)
					m_AudioManager.setSpeakerphoneOn(true);
				
				// The unplugged toast is suppressed while mirroring.
				if (m_bIsScreenMirroring == false && Global.g_bVOInitialized == true)
					Global.getMainActivity().toastMsg(Utility.getString(R.string.msg_headset_unplugged), 1, false);
			}
			
			// Keeps the hardware volume keys bound to the current output stream, which
			// ChangeOutputStreamType may have changed.
			if (m_VOActivity.getVolumeControlStream() != Global.g_nOutputStreamType)
				m_VOActivity.setVolumeControlStream(Global.g_nOutputStreamType);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Global.g_nOutputVolume is updated before the volume is applied; the dialog is opened with
	 * m_nOutputMaxVolume as its range, or only updated if it is already open.
	 */
	public void SetVolume(int nVolume, boolean bShowDialog) {
		Global.g_nOutputVolume = nVolume;
		
		if (Global.g_bUseSystemVolume) {
			if (m_AudioManager != null) {
				m_AudioManager.setStreamVolume(Global.g_nOutputStreamType, nVolume, 8);
			}
		} else {
			if (Global.g_pAudioMixer != null) {
				Global.g_pAudioMixer.SetVolume(nVolume);
			}
		}
		
		VOALogger.info("AudioDeviceManager", "setVolume", String.format("volume : %d", nVolume));		
		
		if (Global.g_pVolumeDialog != null && bShowDialog == true) {
			if (Global.g_pVolumeDialog.IsOpen() == false) {
				Global.g_pVolumeDialog.OpenDialog(nVolume, m_nOutputMaxVolume);
			} else {
				Global.g_pVolumeDialog.SetVolume(nVolume);
			}
		}
	}
	
	/**
	 * Steps by 1 system index or by 10 mixer units, floored at 0; for example, mixer 5 becomes -5
	 * and is clamped to 0.
	 */
	public void VolumeDown() {
		int nVolume = GetVolume();
		
		if (Global.g_bUseSystemVolume)
			--nVolume;
		else
			nVolume -= 10;
		
		nVolume = Math.max(nVolume, 0);
		
		SetVolume(nVolume, true);
	}
	
	/**
	 * Capped at m_nOutputMaxVolume; for example, mixer 195 becomes 205 and is clamped to 200, and
	 * system 15 with max 15 stays 15.
	 */
	public void VolumeUp() {
		int nVolume = GetVolume();
		
		if (Global.g_bUseSystemVolume)
			++nVolume;
		else
			nVolume += 10;
		
		nVolume = Math.min(nVolume, m_nOutputMaxVolume);
		
		SetVolume(nVolume, true);
	}
	
	/**
	 * Key codes other than volume up and down are ignored.
	 */
	public void onKeyVolume(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			VolumeDown();
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			VolumeUp();
	}
	
	/**
	 * Restores the saved mode even when mirroring, unlike Close.
	 */
	public void onPause() {
		if (m_BluetoothHelper != null)
			m_BluetoothHelper.stop();
		
		if (m_AudioManager != null)
			m_AudioManager.setMode(m_nLastAudioMode);
	}
	
	/**
	 * Reverses onPause, pins the stream at its max again in mixer mode as the constructor does,
	 * then reapplies routing from the last known m_nMicState and m_bBluetooth.
	 */
	public void onResume() {
		if (m_bIsScreenMirroring == false && m_AudioManager != null)
			m_AudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		
		if (m_BluetoothHelper != null)
			m_BluetoothHelper.start();
		
		if (Global.g_bUseSystemVolume == false && m_AudioManager != null) {
			int nMaxVolume = m_AudioManager.getStreamMaxVolume(Global.g_nOutputStreamType);
			m_AudioManager.setStreamVolume(Global.g_nOutputStreamType, nMaxVolume, 8);
		}
		
		SetStreamMode();
	}
}
