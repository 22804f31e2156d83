/*
 * Single-pane article screen. It reads the feed id and isMain from the launch extras and loads the
 * entry from the database when isMain is true, or from CamerBroker's memory map otherwise. It then
 * asks CamerBroker to put a DetailFragment in display_container. The favorite and share menu is
 * bound to that entry through ActivityHelper, and the banner ad follows the activity's lifecycle.
 */
package cm.samlac.camerbroker;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.fragment.DetailFragment;
import cm.samlac.camerbroker.fragment.MyWebViewFragment;
import cm.samlac.camerbroker.utils.Constants;

public class DisplayArticleActivity extends ActionBarActivity implements
		DetailFragment.OnSourceSelectedListener {
	private FeedEntry mFeedEntry;
	private View adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content; the visibility
		// setting is applied after it.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.activity_display);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the extra is missing.
		int feedId = bundle.getInt(Constants.ARG_FEED_ID);
		boolean isMain = bundle.getBoolean(Constants.ARG_IS_MAIN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    ((CamerBroker) CamerBroker.getAppContext()).hideInfiniteProgress();
		mFeedEntry = isMain ? DataBaseHandler.getInstance().getFeed(feedId)
				: ((CamerBroker) CamerBroker.getAppContext()).getFeedFromMemory(feedId);
		((CamerBroker) CamerBroker.getAppContext()).displayContent(
				this, mFeedEntry.getUrl(), feedId, isMain, R.id.display_container);
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
   		adView = ((CamerBroker) CamerBroker.getAppContext()).onCreateAd(this, adLayout);
    	adLayout.addView(adView);   		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		// Up finishes this activity and does not start a new parent.
		if (item.getItemId() == android.R.id.home) {
			finish();
			handled = true;
		} else {
			handled = ActivityHelper.handleMenu(mFeedEntry, item, this);
		}
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_article, menu);
		ActivityHelper.configureOnItemSelect(menu, mFeedEntry, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
    public void onPause() {
		((CamerBroker) CamerBroker.getAppContext()).onPauseAd(adView);	
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();   
		((CamerBroker) CamerBroker.getAppContext()).onResumeAd(adView);	
    }
    
	@Override
	protected void onDestroy() {	
		((CamerBroker) CamerBroker.getAppContext()).onDestroyAd(adView);		
		super.onDestroy();
	}
	
	@Override
	public void onSourceSelected(String url) {
		// add with a back-stack entry keeps the article fragment underneath, so Back removes the
		// web view and shows the article again.
		getFragmentManager().beginTransaction()
				.addToBackStack(null)
				.add(R.id.display_container,
						MyWebViewFragment.newInstance(url)).commit();
	}
}
