/*
 * Application object holding app-wide state that activities reach by casting getAppContext() to
 * this class: the registration flag, the in-memory feed map and one shared progress dialog. Its
 * onCreate writes preference defaults, schedules the alarm, starts registration while the stored
 * user id still equals the init string, and records the app version. It also builds AdMob banners
 * and their lifecycle, and places a DetailFragment into a container for displayContent.
 */
package cm.samlac.camerbroker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import cm.samlac.camerbroker.background.AlarmReceiver;
import cm.samlac.camerbroker.communication.Communicator;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.fragment.DetailFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class CamerBroker extends Application implements AdViewInterface, IDisplayContent {
	/**
	 * Static so getAppContext() works from any class; it stays null until onCreate runs.
	 */
	private static Context mContext;
	/**
	 * Volatile, so a value written on one thread is seen when read on another.
	 */
	private volatile boolean doRegistration = false;
	private HashMap<Integer, FeedEntry> memoryFeeds = new HashMap<Integer, FeedEntry>();
	/**
	 * Only the most recently shown dialog is kept; hideInfiniteProgress dismisses that one.
	 */
	private static ProgressDialog dialog;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// With readAgain false, defaults are written only on the first run, so later user choices
		// are kept; this is what gives the category preference a value before MainActivity reads
		// it.
		PreferenceManager.setDefaultValues(this, R.xml.preference, false);
		AlarmReceiver alarm = new AlarmReceiver();
		alarm.setAlarm(mContext);
		// compareTo returning 0 means the stored id equals the init string exactly.
		if (StatePref.getInstance().getUserId()
				.compareTo(getString(R.string.init)) == 0) {
			doRegistration = true;
			Communicator.getInstance().doRegistration();
		}

		// A failed lookup of the app's own package is only printed, and the stored version is left
		// unchanged.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			StatePref.getInstance().setVersion(pinfo.versionCode);
			StatePref.getInstance().setVersionName(pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The preference stores category indices as strings, and they are mapped to names from
	 * article_category. The strings are sorted as text, so {"2","0"} gives names at indices 0 and
	 * 2, while {"10","2"} keeps 10 first. A missing or empty selection returns the whole array. An
	 * entry that is not a number, or is outside the array, throws.
	 */
	public String[] getCategories() {
		SharedPreferences SP = PreferenceManager.
				getDefaultSharedPreferences(getBaseContext());
        Set<String> tmpCat = SP.getStringSet(getString(R.string.key_pref_category), null);
        String[] categories = getResources().getStringArray(R.array.article_category);
        String[] arr;

    	if (tmpCat != null && !tmpCat.isEmpty()) {
    		ArrayList<String> list = new ArrayList<String> (tmpCat);
			Collections.sort(list);
    		arr = new String[tmpCat.size()];
    		
    		int i = 0;
    		for (String c : list) {
    			int n = Integer.parseInt(c);
    			arr[i] = categories[n];        			
    			i++;
    		}
    	} else {
    		arr = categories;
    	}
    	return arr;
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static Context getAppContext() {
		return mContext;
	}

	/**
	 * Exact-match linear search; the result is the index in article_category, and -1 if the name
	 * is absent.
	 */
	public int getCategoryId(String sCat){
		String[] arr = getResources().getStringArray(R.array.article_category);
		for (int i=0; i<arr.length; i++) {
			if(arr[i].compareTo(sCat) == 0){
				return i;
			}
		}
		
		return -1;
	}
	
	public boolean isDoRegistration() {
		return doRegistration;
	}

	public void setDoRegistration(boolean registration) {
		doRegistration = registration;
	}
	
	public boolean isOnline() {
		 ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		 NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		 // Also true while a connection is still being set up.
		 return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	public void showInfiniteProgress(Activity activity) {
		dialog = ProgressDialog.show(activity, "",
				getString(R.string.loading), true);
	}

	public void hideInfiniteProgress() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public FeedEntry getFeedFromMemory(int key) {
		// Returns null when no entry is stored under the key.
		return memoryFeeds.get(key);
	}
	
	public void setMemoryFeeds(HashMap<Integer, FeedEntry> memoryFeeds) {
		// Stores the caller's map itself, so later changes to that map show up here.
		this.memoryFeeds = memoryFeeds;
	}

	@Override
	public View onCreateAd(Context context, LinearLayout layout) {		
		// Smart-banner size fits the screen width. The listener hides the view when a load fails
		// and shows it once an ad arrives, so an empty banner takes no space.
		final AdView adView = new AdView(context);
		adView.setAdSize(AdSize.SMART_BANNER);		
		adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));
		
		adView.setAdListener(new AdListener() {
		
			@Override
		    public void onAdFailedToLoad(int errorCode) {		
		        super.onAdFailedToLoad(errorCode);
		        adView.setVisibility(View.GONE);
		    }
			@Override
			public void onAdLoaded() {		
		        super.onAdLoaded();		      
		        adView.setVisibility(View.VISIBLE);		
			}
		});

		// The emulator is registered as a test device in the request.
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("YOUR_TEST_DEVICE_ID")
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		    .build();
		adView.loadAd(adRequest);
		
		return adView;
	}

	@Override
	public void onPauseAd(View view) {
		// The view must be the one returned by onCreateAd, or the cast fails.
		AdView adView = (AdView) view;
		adView.pause();	
	}

	@Override
	public void onDestroyAd(View view) {
		AdView adView = (AdView) view;
		if (adView != null){
			adView.destroy();
		}		
	}

	@Override
	public void onResumeAd(View view) {
		AdView adView = (AdView) view;
		// A banner hidden after a failed load is made visible again; every banner is resumed, as
		// onPauseAd paused it.
		if(adView.getVisibility() == View.GONE) {			
			adView.setVisibility(View.VISIBLE);
		}
		adView.resume();
	}
	
	@Override
	public void displayContent(Activity activity, String url, int feedId, boolean isMain, int target) {
		// Only the single-article screen gets a dialog here; MainActivity's tablet pane already
		// showed one in openArticle.
		if(target == R.id.display_container) {
			showInfiniteProgress(activity);
		}

		// replace without a back stack, so Back does not return to the previous detail fragment.
		activity.getFragmentManager().beginTransaction()
        	.replace(target, DetailFragment.newInstance(feedId, isMain)).commit();		
	}
}
