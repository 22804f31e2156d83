/*
 * Shows the article list of one source, named by the ARG_SOURCE_NAME extra, and reacts to the list
 * and detail fragments through their listener interfaces. In the two-pane layout, where
 * content_frame_details exists, a chosen article or source page replaces the fragment in that
 * pane, and the options menu is configured for the chosen feed entry. In the single-pane layout, a
 * chosen article opens DisplayArticleActivity instead. An ad view from the application object is
 * created in onCreate and is then paused, resumed and destroyed alongside the activity's
 * lifecycle.
 */
package cm.samlac.camerbroker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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

import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.adapter.SourceListAdapter;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.fragment.DetailFragment;
import cm.samlac.camerbroker.fragment.MyWebViewFragment;
import cm.samlac.camerbroker.fragment.SelectItemFragment;
import cm.samlac.camerbroker.fragment.SourceListFragment;
import cm.samlac.camerbroker.utils.Constants;

/**
 * This Activity displays the articles of a single source, whose name is passed
 * in the "source_name" extra
 */
public class SourceActivity extends ActionBarActivity implements SourceListFragment.OnHeadlineSelectedListener, DetailFragment.OnSourceSelectedListener {
    /**
     * Subtitle that restoreActionBar shows in the action bar; read once from the intent extras in
     * onCreate.
     */
    private String sourceName;
    private FrameLayout frameLayout;
    /**
     * Menu kept from onCreateOptionsMenu so that onArticleSelected can reconfigure its items; null
     * until the menu has been created.
     */
    private Menu mMenu;
    /**
     * Ad view built in onCreate and handed back to the application object at each pause, resume
     * and destroy.
     */
    private View adView;
    /**
     * Feed entry of the article shown in the detail pane, passed to ActivityHelper.handleMenu for
     * menu items not handled here; it is only set in the two-pane branch of onArticleSelected, so
     * it stays null while articles open in DisplayArticleActivity.
     */
    private FeedEntry cFeedEntry;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws;
        // setFeatureInt then turns the progress bar on after the layout is set.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_source);
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle extras = getIntent().getExtras();
        sourceName = extras.getString(Constants.ARG_SOURCE_NAME);
        frameLayout = (FrameLayout) findViewById(R.id.content_frame_details);
        // Both frames exist only in the two-pane layout, where the detail pane starts with
        // SelectItemFragment until an article is chosen.
        if (findViewById(R.id.content_frame) != null) {
            if (frameLayout != null) {
                getFragmentManager().beginTransaction().replace(R.id.content_frame_details, new SelectItemFragment()).commit();
            }
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
        // The application object builds the ad for this activity and container, and the returned
        // view is then attached to the adView layout.
        adView=((CamerBroker) CamerBroker.getAppContext()).onCreateAd(this, layout);
        layout.addView(adView);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Pauses the ad before super.onPause; onResume mirrors this by resuming it after
     * super.onResume, and onDestroy releases it before super.onDestroy.
     */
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

    /**
     * Puts the action bar in standard navigation with its title visible and the source name as
     * subtitle; runs each time the options menu is created.
     */
    public void restoreActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setSubtitle(sourceName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        //Set the action bar
        restoreActionBar();
        mMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        final int id = item.getItemId();
        // Up navigation finishes this activity and returns to whatever started it; any item not
        // matched here goes to ActivityHelper.handleMenu with the current feed entry, and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else {
            result = ActivityHelper.handleMenu(cFeedEntry, item, this);
        }
        return result;

    }

    /**
     * Handle the click on an article of the source
     */
    @Override
    public void onArticleSelected(AdapterView<?> adapter, final View v, int i, long id) {
        // The listener receives the list's AdapterView, so its adapter is expected to be this
        // activity's SourceListAdapter.
        SourceListAdapter brokerAdapter = (SourceListAdapter) adapter.getAdapter();
        // Non-null only in the two-pane layout; it decides below between replacing the detail
        // fragment and starting a new activity.
        View detailFrame = findViewById(R.id.content_frame_details);
        final SingleRow sr = brokerAdapter.getItem(i);
        // An article is blocked only when isOnline returns false and the row is not saved; for
        // example, a saved row still opens while offline. The dialog cannot be cancelled with back
        // or an outside touch, and its OK button only dismisses it.
        if (!((CamerBroker) CamerBroker.getAppContext()).isOnline()&&!sr.isSaved()) {
            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
            dlgAlert.setMessage(getString(R.string.internet_message));
            dlgAlert.setTitle(getString(R.string.internet_error));
            dlgAlert.setCancelable(false);
            dlgAlert.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert));
            dlgAlert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dlgAlert.create().show();
        } else {
            ((CamerBroker) CamerBroker.getAppContext()).showInfiniteProgress(this);
            if (detailFrame == null) {
                Intent intent = new Intent(this, DisplayArticleActivity.class);
                intent.putExtra(Constants.ARG_FEED_ID, sr.getId());
                intent.putExtra(Constants.ARG_IS_MAIN, false);
                startActivity(intent);
            } else {
                getFragmentManager().beginTransaction().replace(R.id.content_frame_details, DetailFragment.newInstance(sr.getId(),false)).commit();
                // The entry is looked up by the same id given to the fragment, so the menu matches
                // the article now displayed.
                cFeedEntry = ((CamerBroker) CamerBroker.getAppContext()).getFeedFromMemory(sr.getId());

                //Config Menu
                ActivityHelper.configureOnItemSelect(mMenu,cFeedEntry,this);
            }
            // Recolours the tapped row at once to the read style that getView uses. It then marks
            // the row read and notifies the adapter, so any later rebinding keeps that style.
            v.setActivated(false);
            final TextView summary, title, uptime;
            summary = ((TextView) v.findViewById(R.id.single_row_summary));
            summary.setTextColor(getResources().getColor(R.color.tori_grey_text));
            title = ((TextView) v.findViewById(R.id.single_row_title));
            title.setTextColor(getResources().getColor(R.color.tori_grey_text));
            uptime = ((TextView) v.findViewById(R.id.single_row_uptime));
            uptime.setTextColor(getResources().getColor(R.color.tori_grey_text));

            sr.setReaded(true);
            brokerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Method that select what webPage will be displaying in the browser
     *
     * @param url the address of the page to display
     */
    @Override
    public void onSourceSelected(String url) {
        // Only the two-pane layout has a place for the web page; in the single-pane layout this
        // call does nothing.
        if (findViewById(R.id.content_frame_details) != null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame_details, MyWebViewFragment.newInstance(url)).commit();
        }
    }

}
