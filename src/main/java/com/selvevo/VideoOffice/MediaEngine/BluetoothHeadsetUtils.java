/*
 * Tracks whether a Bluetooth headset and its SCO audio link are up, and reports each change once
 * to the subclass. start seeds both flags from the current adapter and AudioManager state and
 * registers one receiver for both broadcasts. The receiver updates the flags, switches Bluetooth
 * SCO routing to match, and requests SCO when a headset appears. stop unregisters the receiver, so
 * callbacks arrive only while started.
 */
package com.selvevo.VideoOffice.MediaEngine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.selvevo.VideoOffice.Common.VOALogger;

/**
 * Watches Bluetooth headset connections and the SCO audio link between start() and stop(). When
 * a headset connects it asks for the SCO link; the subclass hears about headset and SCO changes
 * through the on* callbacks (called on the main thread).
 */
public abstract class BluetoothHeadsetUtils
{
	private static final String TAG = "BluetoothHeadsetUtils";

	private final Context		m_Context;
	private final AudioManager	m_AudioManager;

	/**
	 * The two state flags make each callback fire only when a state flips, so repeated broadcasts
	 * of the same state are ignored.
	 */
	private boolean m_bStarted			= false;
	private boolean m_bHeadsetConnected	= false;
	private boolean m_bScoConnected		= false;

	private final BroadcastReceiver m_Receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			if(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(strAction)) {
				int nState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
				// States other than connected and disconnected, such as connecting, are ignored.
				// SCO is requested after the callback, and only when it is not already on.
				if(nState == BluetoothProfile.STATE_CONNECTED && !m_bHeadsetConnected) {
					m_bHeadsetConnected = true;
					onHeadsetConnected();
					startSco();
				}
				else if(nState == BluetoothProfile.STATE_DISCONNECTED && m_bHeadsetConnected) {
					m_bHeadsetConnected = false;
					onHeadsetDisconnected();
				}
			}
			else if(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(strAction)) {
				// The sticky broadcast delivered on registration reports the current state, so
				// only real changes are passed on.
				int nState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
				if(nState == AudioManager.SCO_AUDIO_STATE_CONNECTED && !m_bScoConnected) {
					m_bScoConnected = true;
					if(m_AudioManager != null)
						m_AudioManager.setBluetoothScoOn(true);
					onScoAudioConnected();
				}
				else if(nState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED && m_bScoConnected) {
					m_bScoConnected = false;
					if(m_AudioManager != null)
						m_AudioManager.setBluetoothScoOn(false);
					onScoAudioDisconnected();
				}
			}
		}
	};

	public BluetoothHeadsetUtils(Context context)
	{
		// The application context is used when there is one, so the registered receiver is not
		// tied to the caller's activity.
		m_Context		= context.getApplicationContext() != null ? context.getApplicationContext() : context;
		m_AudioManager	= (AudioManager) m_Context.getSystemService(Context.AUDIO_SERVICE);
	}

	/** Starts watching; a headset that is already connected counts as connected. */
	public void start()
	{
		// A second start is ignored; the flags are re-read only on a start that follows stop.
		if(m_bStarted)
			return;

		try {
			BluetoothAdapter Adapter = BluetoothAdapter.getDefaultAdapter();
			m_bHeadsetConnected = Adapter != null && Adapter.isEnabled()
					&& Adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
		}
		catch (Exception e) {
			// No Bluetooth permission or adapter: only later broadcasts are used.
			m_bHeadsetConnected = false;
		}
		// No on* callback runs for states found here, so the subclass must check them itself if it
		// needs them.
		m_bScoConnected = m_AudioManager != null && m_AudioManager.isBluetoothScoOn();

		try {
			IntentFilter Filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
			Filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
			m_Context.registerReceiver(m_Receiver, Filter);
			// m_bStarted is set only after a successful registration. A failed start can therefore
			// be retried, and stop never unregisters a receiver that was not registered.
			m_bStarted = true;
		}
		catch (Exception e) {
			VOALogger.error(TAG, "start", "registerReceiver failed: " + e);
		}
	}

	/** Stops watching. The SCO link itself is left to the owner. */
	public void stop()
	{
		if(!m_bStarted)
			return;

		// The flags keep their last values; the next start overwrites them.
		m_bStarted = false;
		try {
			m_Context.unregisterReceiver(m_Receiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startSco()
	{
		try {
			// Skipped when SCO is already on, so no second request is made for a link that exists.
			if(m_AudioManager != null && !m_AudioManager.isBluetoothScoOn())
				m_AudioManager.startBluetoothSco();
		}
		catch (Exception e) {
			VOALogger.error(TAG, "startSco", "startBluetoothSco failed: " + e);
		}
	}

	public abstract void onHeadsetConnected();

	public abstract void onHeadsetDisconnected();

	public abstract void onScoAudioConnected();

	public abstract void onScoAudioDisconnected();
}
