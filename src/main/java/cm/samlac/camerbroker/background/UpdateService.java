/*
 * Runs the background refresh that the alarm receiver starts with a wake lock. When an update id
 * other than the initial value is stored, it downloads new news through the communicator, picks
 * the newest entry that falls in the categories chosen in the preferences, and posts one
 * notification that opens the main screen on that entry. Download errors are ignored, and the wake
 * lock is released at the end whether or not anything was found.
 */
package cm.samlac.camerbroker.background;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cm.samlac.camerbroker.MainActivity;
import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.StatePref;
import cm.samlac.camerbroker.communication.Communicator;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.utils.Constants;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class UpdateService extends IntentService {

    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    /**
     * Every notification uses this fixed id, so a new one replaces the previous one instead of
     * stacking up.
     */
    public static final int NOTIFICATION_ID = 1;

    public UpdateService() {
        super("UpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	ArrayList<FeedEntry>retreivedFeeds=null;
    	try {
    		// No download happens while the stored update id still equals the init string
    		// resource, so the service only asks for news after an update id has been saved.
    		if (!StatePref.getInstance().getUpdateId().equals(getApplicationContext().getString(R.string.init))) {
    			
    			// Passing false keeps downloadAndSaveFeeds from raising or clearing
    			// MainActivity.dSignal, which only the app's own download uses.
    			retreivedFeeds=Communicator.getInstance().downloadAndSaveFeeds(false);
    			
    		}
    	} catch (IOException e) {
			//When there is errors offline mode does not warn the user
		}
        // A null list means the request failed or the server sent neither entries nor sources; an
        // empty list means nothing new, and in both cases no notification is posted.
        if(retreivedFeeds!=null && !retreivedFeeds.isEmpty()){
        	FeedEntry theFeed=getTheNew(retreivedFeeds);
        	if(theFeed!=null)
        		sendNotification(theFeed);
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        AlarmReceiver.completeWakefulIntent(intent);
    }
	
    /**
     * Identify the news to be notified to the user for a specific group of news
     * @param feeds All the news
     * @return The news to be brought to the user attention
     */
    private FeedEntry getTheNew(ArrayList<FeedEntry>feeds){
    	
    	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// The value is null when no category choice was ever saved, and isInCategory then treats
		// every entry as selected.
		Set<String> currentCategories = SP.getStringSet(getString(R.string.key_pref_category), null);
		
    	FeedEntry theNew=null;
    	// The newest entry in a selected category is the choice.
    	for (FeedEntry f: feeds) {
    		// The strict greater-than keeps the first of several entries with the same date: with
    		// dates 100, 300, 300 the first entry dated 300 is chosen.
    		if(isInCategory(currentCategories,f) && (theNew==null || f.getPubDate()>theNew.getPubDate())){
    			theNew=f;
    			
    		}
		}
    	
    	return theNew;
    }
    private boolean isInCategory(Set<String> currentCategories, FeedEntry feed){
    	
    	if(currentCategories!=null){
    		for (String sCat : currentCategories) {
				// Each stored string is a category ordinal; for a set of "0" and "2", entries
				// whose category ordinal is 0 or 2 match. A non-numeric string makes parseInt
				// throw.
				int cat=Integer.parseInt(sCat);
				if(feed.getCategory().ordinal()==cat)
					return true;
					
			}
    	}else{
    		// No saved choice means no filter.
    		return true;
    	}
    	
    	// A saved but empty set matches nothing, so no notification is posted.
    	return false;
    }
    
    /**
     * Generate a notification
     * @param content The news that will be displayed when the user click on the notification
     */
    private void sendNotification(FeedEntry content) {
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent contentIntent = new Intent(this, MainActivity.class);
        // The feed id extra is what tells MainActivity which entry to open.
        contentIntent.putExtra(Constants.ARG_FEED_ID, content.getId());

        Bitmap icon = null;

        try {
            // Picasso's get() blocks until the image loads, which works here because
            // onHandleIntent runs off the main thread; a failed load only leaves the large icon
            // out.
            if (!content.getImageUrl().isEmpty()) {
                icon = Picasso.with(getApplicationContext()).load(content.getImageUrl()).get();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The category label is read from the article_category array by ordinal, so that array
        // needs one entry for each category.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setAutoCancel(true)
                        .setContentTitle("Breaking news!")
                        .setStyle(new NotificationCompat.BigTextStyle().bigText("[" + getResources().
                                getStringArray(R.array.article_category)[content.getCategory().ordinal()] + "] " +
                                content.getTitle()))
                        .setContentText(content.getTitle());
        if (icon != null) {
            mBuilder.setLargeIcon(icon);
        }
        // The parent stack gives the opened screen the back navigation declared for MainActivity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(contentIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT the pending intent is reused, but its extras
        // are replaced with the newest feed id.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

}
