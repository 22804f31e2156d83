/*
 * Launcher screen with a navigation drawer and a MainFragment pager of article lists. When
 * content_frame_details exists (tablet layout), it also has a detail pane. Taps on list rows and a
 * feed id in the launch intent go through openArticle. That method either starts
 * DisplayArticleActivity or fills the pane and rebinds the favorite and share menu to the chosen
 * entry. Drawer choices and category-preference changes found in onResume rebuild the pager and
 * reset the pane to SelectItemFragment. Banner calls are forwarded to CamerBroker.
 */
package cm.samlac.camerbroker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cm.samlac.camerbroker.adapter.ListBrokerAdapter;
import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.communication.AsyncDBTask;
import cm.samlac.camerbroker.communication.Communicator;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.fragment.CamerListFragment;
import cm.samlac.camerbroker.fragment.DetailFragment;
import cm.samlac.camerbroker.fragment.MainFragment;
import cm.samlac.camerbroker.fragment.MyWebViewFragment;
import cm.samlac.camerbroker.fragment.NavigationDrawerFragment;
import cm.samlac.camerbroker.fragment.SelectItemFragment;
import cm.samlac.camerbroker.utils.Constants;
import cm.samlac.camerbroker.utils.DataSignal;
import cm.samlac.camerbroker.utils.RateThisApp;
import cm.samlac.camerbroker.utils.Tools;

import java.util.Set;

public class MainActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks,
		CamerListFragment.OnHeadlineSelectedListener,
		DetailFragment.OnSourceSelectedListener {

	private View adView;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	private MainFragment mMainFragment;

	private CharSequence mTitle;
	/**
	 * Shared with other classes through static access; it is created in onCreate only when
	 * content_frame exists. navSection holds the drawer section counted from 1.
	 */
	public static DataSignal dSignal;
	public static int navSection = 0;

	private FrameLayout frameLayout;
	/**
	 * Entry shown in the tablet pane; only openArticle's tablet branch sets it, and the default
	 * menu branch uses it.
	 */
	private FeedEntry cFeedEntry;
	private Menu mMenu;
	/**
	 * Category selection seen on the last resume; it stays null until the first onResume.
	 */
	private Set<String> currentCategories;
	
	/**
	 * True from onCreate until the first drawer callback, which then only records navSection and
	 * does not rebuild the pager.
	 */
	boolean onCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window features must be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		Tools.checkUpdate(this);
		Tools.checkInternetConnection(this);
						
		onCreate = true;
		
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		mTitle = getString(R.string.app_name);
		frameLayout = (FrameLayout) findViewById(R.id.content_frame_details);

		// The drawer and pager are set up only when the layout has content_frame; the pane gets
		// its placeholder only in the tablet layout.
		if (findViewById(R.id.content_frame) != null) {
			if (frameLayout != null) {
				getFragmentManager().beginTransaction()
						.replace(R.id.content_frame_details, new SelectItemFragment())
						.commit();
			}
			dSignal = new DataSignal();
			Communicator.getInstance().readFeadJson();
			mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.navigation_drawer);
			mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Set up the drawer.
			onSectionAttached(1);
			mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
					(DrawerLayout) findViewById(R.id.drawer_layout));
		}
		
	   	LinearLayout adLayout = (LinearLayout) findViewById(R.id.adView);
    	adView = ((CamerBroker) CamerBroker.getAppContext()).onCreateAd(this, adLayout);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT);
    	adLayout.addView(adView, lp);	
	   	
	   	Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
    		// getInt returns 0 when the id is absent, and only positive ids open an article. They
    		// open with saved false, so when offline the alert is shown instead.
    		int feedId = bundle.getInt(Constants.ARG_FEED_ID);
    		
    		if(feedId > 0) {
    			openArticle(feedId, false);
    		}
        }
	}

	@Override
	protected void onDestroy() {
		// Clean-up of the database task runs before the banner is destroyed.
		AsyncDBTask.getInstance().doCleanUp();
		((CamerBroker) CamerBroker.getAppContext()).onDestroyAd(adView);
		super.onDestroy();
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
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                
        // The first resume only records the category selection. Later resumes compare it by size
        // and contents; on a change the pager is rebuilt and the tablet pane reset. The app's start
        // writes the preference's default (all categories), so the selection is never null here.
        if(currentCategories == null) {
        	currentCategories = SP.getStringSet(getString(R.string.key_pref_category), null);
        } else {
        	Set<String> tmpSet = SP.getStringSet(getString(R.string.key_pref_category), null);
        	if(tmpSet.size() != currentCategories.size() || 
        			!tmpSet.containsAll(currentCategories)) {
        		currentCategories = SP.getStringSet(getString(R.string.key_pref_category), null);
        		mMainFragment.updatePager();
        		if (frameLayout != null) {
        			getFragmentManager().beginTransaction()
						.replace(R.id.content_frame_details, new SelectItemFragment())
						.commit();
        		}
        	}
        }
    }
    
	@Override
	public void onNavigationDrawerItemSelected(int position) {

		// Position 1 gives navSection 2, the read_later title and SelectTyp.values()[1]. Drawer
		// positions must follow the order of SelectTyp.
		navSection = position + 1;
		if(!onCreate) {
			onSectionAttached(position + 1);
			StatePref.getInstance().setSelectionType(
					DataBaseHandler.SelectTyp.values()[position]);
			mMainFragment.updatePager();
			if (frameLayout != null) {
				// Open Tablet layout
				getFragmentManager().beginTransaction()
						.replace(R.id.content_frame_details, new SelectItemFragment())
						.commit();
			}
		}
		onCreate = false;
	}

	/**
	 * Only sections 1 and 2 set a title; any other number keeps the previous one.
	 */
	public void onSectionAttached(int number) {
		switch (number) {
		case 1:
			mTitle = getString(R.string.new_articles);
			break;
		case 2:
			mTitle = getString(R.string.read_later);
			break;
		}

	}

	/**
	 * Called from onCreateOptionsMenu, so the title is set again each time the menu is rebuilt
	 * with the drawer closed.
	 */
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean handled = false;
		// mMenu is only set while the drawer is closed. openArticle passes it on in the tablet
		// layout once it exists.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			// Only show items in the action bar relevant to this screen
			// if the drawer is not showing. Otherwise, let the drawer
			// decide what to show in the action bar.
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			mMenu = menu;
			handled = true;
		} else {
			handled = super.onCreateOptionsMenu(menu);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = true;

		// Unknown ids, favorite and share among them, go to ActivityHelper with the pane's entry.
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.action_about:
			Intent intent1 = new Intent(this, AboutActivity.class);
			startActivity(intent1);
			break;
		case R.id.action_recommend:
			// The text is the recommend string, a line break, then app_link followed by this
			// package name.
			Intent sendIntent = ShareCompat.IntentBuilder
					.from(this)
					.setType("text/plain")
					.setText(
							getString(R.string.recommend_text) + "\n"
									+ getString(R.string.app_link) + getPackageName())
					.setSubject(getString(R.string.app_name)).getIntent();
			startActivity(sendIntent);
			break;
		default:
			handled = ActivityHelper.handleMenu(cFeedEntry, item,
					this);
			break;
		}
		return handled;
	}

	@Override
	public void onArticleSelected(AdapterView<?> adapter, View v, int position,
			long id) {
		// Shows the article in the detail pane or in a separate activity
		ListBrokerAdapter brokerAdapter = (ListBrokerAdapter) adapter
				.getAdapter();
		// The row's saved flag is passed on, so a saved article can be opened offline.
		SingleRow sr = (SingleRow) brokerAdapter.getItem(position);
		openArticle(sr.getId(), sr.isSaved());
		
		//Set visited
		v.setActivated(false);			
		((TextView) v.findViewById(R.id.single_row_summary))
				.setTextColor(getResources().getColor(R.color.tori_grey_text));
		((TextView) v.findViewById(R.id.single_row_title))
				.setTextColor(getResources().getColor(R.color.tori_grey_text));
		((TextView) v.findViewById(R.id.single_row_uptime))
				.setTextColor(getResources().getColor(R.color.tori_grey_text));
		// The row is marked read and greyed at once, without waiting for the list to reload.
		sr.setReaded(true);
		brokerAdapter.notifyDataSetChanged();		
	}

	/**
	 * Offline and unsaved articles only get an alert whose OK button just closes it. Otherwise a
	 * progress dialog is shown, and the article opens either in DisplayArticleActivity or in the
	 * tablet pane, depending on whether content_frame_details exists.
	 */
	private void openArticle(int feedId, boolean saved) {

		View detailFrame = findViewById(R.id.content_frame_details);
		
		if (!((CamerBroker) CamerBroker.getAppContext()).isOnline() && !saved) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
			dlgAlert.setMessage(getString(R.string.internet_message));
			dlgAlert.setTitle(getString(R.string.internet_error));
			dlgAlert.setCancelable(false);
			dlgAlert.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
			dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {	
				}
			});
			dlgAlert.create().show();
		} else {			
			((CamerBroker) CamerBroker.getAppContext()).showInfiniteProgress(this);
		
			if (detailFrame == null) {
				// Open portrait layout
				Intent intent = new Intent(this, DisplayArticleActivity.class);
				intent.putExtra(Constants.ARG_FEED_ID, feedId);
				// isMain true makes DisplayArticleActivity load the entry from the database and
				// not from the memory map.
				intent.putExtra(Constants.ARG_IS_MAIN, true);
				startActivity(intent);
			} else {
				// Open Tablet layout
				cFeedEntry = DataBaseHandler.getInstance().getFeed(feedId);				
				((CamerBroker) CamerBroker.getAppContext()).displayContent(
						this, cFeedEntry.getUrl(), feedId, true, R.id.content_frame_details);
				// A launch intent opens the article from onCreate, before the menu exists.
				if (mMenu != null) {
					ActivityHelper.configureOnItemSelect(mMenu, cFeedEntry, this);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Recording the start before the check lets the dialog criteria count this launch.
		RateThisApp.onStart(this);
		// If the criteria are met, show the RateMyApp Message
		RateThisApp.showRateDialogIfNeeded(this);
	}

	@Override
	public void onSourceSelected(String url) {
		// Sources are handled only in the tablet pane; replacing without a back stack means Back
		// does not return to the article.
		if (findViewById(R.id.content_frame_details) != null) {
			getFragmentManager().beginTransaction()				
					.replace(R.id.content_frame_details,
							MyWebViewFragment.newInstance(url)).commit();
		}
	}
}
