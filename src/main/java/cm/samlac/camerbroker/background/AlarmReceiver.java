package cm.samlac.camerbroker.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import cm.samlac.camerbroker.R;

/**
 * BroadcastReceiver used to add a alarm that will periodically capture new news
 * for the user
 *
 */
public class AlarmReceiver extends WakefulBroadcastReceiver {
	private AlarmManager alarmMgr;
	private PendingIntent alarmIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, UpdateService.class);
		// The wake lock taken here is held until UpdateService calls completeWakefulIntent.
		startWakefulService(context, service);
	}

	/**
	 * Activate the whole refresh mechanism for the time retrieve from the
	 * SharedPreferences
	 */
	public void setAlarm(Context context) {
		alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// FLAG_CANCEL_CURRENT replaces any earlier alarm intent, so calling setAlarm again does
		// not stack a second alarm.
		alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);

		// The interval preference is kept as a string and read as milliseconds. A non-numeric
		// value throws NumberFormatException.
		long delay = Integer.parseInt(SP.getString(context.getString(R.string.key_pref_interval),
				context.getResources().getStringArray(R.array.update_interval_values)[0]));

		// The alarm wakes the device, and the inexact timing lets the system batch it with other
		// alarms.
		alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, delay, delay, alarmIntent);
	}

	/**
	 * Discard the repeating sequence
	 */
	public void cancelAlarm(Context context) {
		// Only setAlarm on this same instance sets alarmMgr, so a fresh receiver cancels nothing.
		if (alarmMgr != null) {
			alarmMgr.cancel(alarmIntent);
		}
	}
}
