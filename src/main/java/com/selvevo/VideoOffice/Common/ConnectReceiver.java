package com.selvevo.VideoOffice.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * NoNetwork, Network Notify Receiver
 */
public class ConnectReceiver extends BroadcastReceiver
{
	/**
	 * The receiver is registered, but it ignores every broadcast it receives.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// 수신한 Broadcast는 처리하지 않음
	}
}
