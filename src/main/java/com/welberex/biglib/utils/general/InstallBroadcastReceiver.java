/*
 * Hands each broadcast it receives to a newly created AppsFlyerLib instance, passing the context
 * and intent through unchanged.
 */
package com.welberex.biglib.utils.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;

public class InstallBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		new AppsFlyerLib().onReceive(context, intent);
	}
}
