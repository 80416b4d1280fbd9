/*
 * On broadcast, reads SERVICE_CHECK_RATE in minutes (default 30) and schedules FridgeService to
 * start repeatedly through AlarmManager.
 */
package com.dalvetec.familyfridge;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {

	private int MINUTES = 30;

	@Override
	public void onReceive(Context context, Intent intent) {
		MINUTES = PreferenceManager.getDefaultSharedPreferences(context).getInt("SERVICE_CHECK_RATE", 30);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Or, use setRepeating() for smaller period
        Intent i = new Intent(context, FridgeService.class);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        // Cancelling first makes repeated broadcasts replace the alarm, not stack it; a rate of 0
        // or below leaves it off, and 30 gives 1,800,000 ms.
        am.cancel(pi);
        if(MINUTES > 0) am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (MINUTES*60*1000), MINUTES*60*1000, pi);
	}

}
