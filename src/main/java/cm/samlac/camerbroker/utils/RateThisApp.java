package cm.samlac.camerbroker.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cm.samlac.camerbroker.R;

/**
 * Asks the user to rate the app once it has been used long and often enough. The counts live in
 * their own preference file.
 */
public class RateThisApp {
	private static final String PREF_NAME = "RateThisApp";
	private static final String KEY_INSTALL_DATE = "rta_install_date";
	private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
	private static final String KEY_OPT_OUT = "rta_opt_out";

	/**
	 * The dialog needs both: this many days since the first launch and this many launches.
	 */
	public static final int INSTALL_DAYS = 7;
	public static final int LAUNCH_TIMES = 10;

	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Counts one launch; the first call also records the install date.
	 */
	public static void onStart(Context context) {
		SharedPreferences pref = getPrefs(context);
		SharedPreferences.Editor editor = pref.edit();
		if (pref.getLong(KEY_INSTALL_DATE, 0) == 0) {
			editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		}
		editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
		editor.commit();
	}

	/**
	 * The context must be an activity, since it hosts the dialog.
	 */
	public static void showRateDialogIfNeeded(final Context context) {
		if (!shouldShowRateDialog(context)) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setOptOut(context);
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
								context.getString(R.string.app_link) + context.getPackageName())));
					}
				})
				.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Counting starts again from now.
						getPrefs(context).edit()
								.putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
								.putInt(KEY_LAUNCH_TIMES, 0)
								.commit();
					}
				})
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setOptOut(context);
					}
				})
				.show();
	}

	private static boolean shouldShowRateDialog(Context context) {
		SharedPreferences pref = getPrefs(context);
		long installDate = pref.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		return !pref.getBoolean(KEY_OPT_OUT, false)
				&& pref.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES
				&& System.currentTimeMillis() - installDate >= INSTALL_DAYS * DAY_MILLIS;
	}

	private static void setOptOut(Context context) {
		getPrefs(context).edit().putBoolean(KEY_OPT_OUT, true).commit();
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
