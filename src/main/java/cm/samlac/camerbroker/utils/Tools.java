/*
 * Static, stateless helpers: an age label for a publication time, conversion of a downloaded feed
 * DTO into a new database entry, checks for Play services, network and updates, and a bitmap
 * down-sampling factor. Several read strings through CamerBroker's application context, which must
 * already exist.
 */
package cm.samlac.camerbroker.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.StatePref;
import cm.samlac.camerbroker.communication.Communicator;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.news.dto.FeedEntryDTO;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Date;

public class Tools {

	private Tools() {
	}

	/**
	 * Converts the age of pubDate (epoch milliseconds) to truncated minutes, then hours, then
	 * days; e.g. 26 hours ago gives 1560 minutes, 26 hours, then "1 days". Over 31 days yields the
	 * fixed over-month string. A future pubDate yields a negative minutes label.
	 */
	public static String doRemainTime(long pubDate) {
		String remainTime;

		Date curdate = new Date();
		long elapsed = (curdate.getTime() - pubDate) / 60000L;

		if (elapsed >= 60) {
			elapsed /= 60L;
			if (elapsed >= 24) {
				elapsed /= 24L;
				if (elapsed > 31) {
					remainTime = CamerBroker.getAppContext().getResources().getString(R.string.over_month);
				} else {
					remainTime = elapsed
							+ " "
							+ CamerBroker.getAppContext().getResources()
									.getString(R.string.days);
				}
			} else {
				remainTime = elapsed
						+ " "
						+ CamerBroker.getAppContext().getResources()
								.getString(R.string.hours);
			}
		} else {
			remainTime = elapsed
					+ " "
					+ CamerBroker.getAppContext().getResources()
							.getString(R.string.minutes);
		}
		return remainTime;
	}

	/**
	 * Builds a new entry from the DTO with HTML entities decoded in the title, the readed,
	 * favorite and saved flags cleared, and an empty article.
	 */
	public static FeedEntry doCleanFeed(FeedEntryDTO feed, Date curdate) {

		final int MILISECONDS_IN_HOUR = 3600000;
		final int MILISECONDS_IN_HALF_HOUR = MILISECONDS_IN_HOUR / 2;
		FeedEntry entry = new FeedEntry();
		entry.setCategory(feed.getCategory());
		long tempDiff = (curdate.getTime() - feed.getPubDate());
		// Publication dates in the future are pulled back into the last half hour
		if (tempDiff < 0) {
			// Java's % keeps the dividend's sign, so the correction makes temp non-negative; e.g.
			// 40 minutes ahead gives -2400000 % 1800000 = -600000, plus 1800000 = 1200000, stored
			// as 20 minutes ago.
			long temp = (tempDiff) % MILISECONDS_IN_HALF_HOUR;
			if (temp < 0) {
				temp = temp + MILISECONDS_IN_HALF_HOUR;
			}
			entry.setPubDate(curdate.getTime() - temp);
		} else
			entry.setPubDate(feed.getPubDate());
		entry.setSourceName(feed.getSourceName());
		entry.setTitle(StringUtils.decodeHTMLEntities(feed.getTitle()));
		entry.setUrl(feed.getUrl());
		entry.setId(feed.getId());
		entry.setSourceImageUrl(feed.getSourceImageUrl());
		entry.setReaded(false);
		entry.setFavorite(false);
		entry.setSaved(false);
		entry.setContent(feed.isContent());
		entry.setShortDescription(feed.getShortDescription());
		entry.setArticle("");
		entry.setImageUrl(feed.getImageUrl());
		return entry;
	}

	/**
	 * Returns true only on SUCCESS; otherwise shows the library's error dialog, whose cancellation
	 * finishes the activity, and returns false at once without waiting for the user.
	 */
	public static boolean checkGooglePlaySevices(final Activity activity) {
		boolean hasGooglePlay = false;
		final int statusCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		switch (statusCode) {
		case ConnectionResult.SUCCESS:
			hasGooglePlay = true;
			break;
		default:
			final Dialog alert = GooglePlayServicesUtil.getErrorDialog(
					statusCode, activity, 0);
			alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(final DialogInterface dialog) {
					activity.finish();
				}
			});
			alert.show();
			break;
		}
		return hasGooglePlay;
	}

	/**
	 * Only when the app is offline and the stored user id still equals the init string does it
	 * show a non-cancelable alert whose OK ends the process via System.exit.
	 */
	public static void checkInternetConnection(final Context context) {
		if (!((CamerBroker) CamerBroker.getAppContext()).isOnline()
				&& StatePref
				.getInstance()
				.getUserId()
				.compareTo(
						context.getString(
								R.string.init))==0) {
			final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(
					context);
			dlgAlert.setMessage(context.getString(R.string.quit_message));
			dlgAlert.setTitle(context.getString(R.string.internet_error));
			dlgAlert.setCancelable(false);
			dlgAlert.setIcon(context.getResources().getDrawable(
					android.R.drawable.ic_dialog_alert));
			dlgAlert.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
							System.exit(0);
						}
					});
			final AlertDialog dlg = dlgAlert.create();
			dlg.show();
		}
	}

	/**
	 * Skips the update check when StatePref says the user chose to update later.
	 */
	public static void checkUpdate(final Context context) {
		if (!StatePref.getInstance().isUpdateLater()) {
			Communicator.getInstance().checkUpdate(
					context);
		}

	}

	/**
	 * Doubles the factor while both half dimensions divided by it exceed the request; e.g. a
	 * 2000x1000 image for 300x300 has halves 1000x500, 500>300 gives 2, then 250 fails, returning
	 * 2. Images within the request keep 1.
	 */
	public static int calculateInSampleSize(
			final BitmapFactory.Options options,
			final int reqWidth,
			final int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while (halfHeight / inSampleSize > reqHeight
					&& halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * A null active network, as when no network exists, gives false; connecting counts as online.
	 */
	public static boolean checkConnection(final Context context) {
		boolean isOnline = false;
		final ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo netInfo = connectivityManager
				.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			isOnline = true;
		} else {
			isOnline = false;
		}
		return isOnline;
	}

}
