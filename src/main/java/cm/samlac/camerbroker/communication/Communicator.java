/*
 * Singleton that talks to the news server. Each URL is the host resource plus a path resource
 * filled with the user id, update id, article id or app version from StatePref. Responses are
 * fetched through InternetConnector, mapped with Gson and stored through DataBaseHandler. Most
 * public methods start an AbsAsyncTask that does the network or database work in doInBackground
 * and updates a list fragment, text view or dialog in onPostExecute. downloadAndSaveFeeds is the
 * shared synchronous step behind readFeadJson and the update service. It advances the stored
 * update id after each accepted batch, so the next request asks only for newer news. The
 * CamerBroker registration flag and MainActivity.dSignal coordinate the tasks.
 */
package cm.samlac.camerbroker.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.widget.Adapter;
import android.widget.TextView;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.MainActivity;
import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.StatePref;
import cm.samlac.camerbroker.adapter.ListBrokerAdapter;
import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.fragment.CamerListFragment;
import cm.samlac.camerbroker.utils.Tools;
import cm.samlac.news.dto.AppInfoDTO;
import cm.samlac.news.dto.Enums;
import cm.samlac.news.dto.FeedDTO;
import cm.samlac.news.dto.FeedEntryDTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * All synchronized access to the web services
 *
 */
public class Communicator {
    /**
     * Prefix of every request URL, read from the live host resource in the constructor.
     */
    private String HOST_URL;
    private InternetConnector iConnector;
    private static final boolean useTestServer = false;
    private Gson mGson;
    /**
     * The constructor reads a resource through CamerBroker.getAppContext(), so the first
     * getInstance call must happen after the application context exists.
     */
    private static final Communicator INSTANCE = new Communicator();

    private Communicator() {
        iConnector = new InternetConnector();
        mGson = (new GsonBuilder()).create();
        HOST_URL = CamerBroker.getAppContext().getString(R.string.url_host_live);
    }

    public static Communicator getInstance() {
        return INSTANCE;
    }

    public String getHost() {
        return HOST_URL;
    }

    /**
     * Fetch the latest news and store them in database
     */
    public synchronized void readFeadJson() {
        // The background step spins until the application's registration flag is cleared, which
        // doRegistration does once its request ends, successful or not. Feeds are therefore only
        // requested after a user id attempt has finished.
        final InternetConnector.AbsAsyncTask<Void> aTask = new InternetConnector.AbsAsyncTask<Void>() {
            @Override
            protected Void doInBackground(Void... urls) {
            	//Wait until the user ID is generated
            	while(((CamerBroker) CamerBroker.getAppContext()).isDoRegistration()){
            		
            	}
            	
                try {
                    // True makes downloadAndSaveFeeds hold MainActivity.dSignal busy during its
                    // insert, so readFeadByCategory waits for the batch.
                    downloadAndSaveFeeds(true);
                } catch (IOException e) {
                    if (e instanceof ConnectionException) {
                        // A 401 resets the stored user id to the init value; other status codes
                        // and non-connection errors are only logged or dropped.
                        if (((ConnectionException) e).getStatusCode() == 401) {
                            //The user has been refused by the servers
                            StatePref.getInstance().setUserId(CamerBroker.getAppContext().getString(R.string.init));
                        }
                    } else {
                        e.printStackTrace();
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        aTask.execute((Void) null);
    }

    /**
     * Pull-to-refresh path: downloads new news as downloadAndSaveFeeds does, but without the busy
     * signal, then reloads the first page of the category at position from the database.
     */
    public synchronized void readFeadJsonAndDB(final CamerListFragment camerListFragment,
                                                  final PullToRefreshLayout pullToRefresh, final int position) {
        final InternetConnector.AbsAsyncTask<ArrayList<SingleRow>> aTask = new InternetConnector.AbsAsyncTask<ArrayList<SingleRow>>() {
            @Override
            protected ArrayList<SingleRow> doInBackground(Void... urls) {
                try {

                    JSONObject jsonObject = iConnector.doGetJson(HOST_URL +
                            CamerBroker.getAppContext().getString(R.string.url_feed,
                                    StatePref.getInstance().getUserId(),
                                    StatePref.getInstance().getUpdateId()));

                    FeedDTO feed = mGson.fromJson(jsonObject.toString(), FeedDTO.class);

                    // Unlike downloadAndSaveFeeds, the update id only advances when the batch has
                    // entries; a batch with only sources leaves it unchanged.
                    if (feed != null && feed.getEntries() != null) {
                        // One timestamp is shared by every entry cleaned in this batch.
                        Date date = new Date();

                        ArrayList<FeedEntry> aList = new ArrayList<FeedEntry>();

                        for (FeedEntryDTO f : feed.getEntries()) {
                            aList.add(Tools.doCleanFeed(f, date));
                        }
                        StatePref.getInstance().setUpdateId(feed.getUpdateId());

                        DataBaseHandler.getInstance().bulkInsert(aList);
                    }

                    ArrayList<SingleRow> list = new ArrayList<SingleRow>();

                    // position indexes Enums.ArticleCategory.values(), so it must lie between zero
                    // and the number of categories minus one. Page 0 is the first page.
                    ArrayList<FeedEntry> feeds =
                            DataBaseHandler.getInstance().getFeedsByCategory(Enums.ArticleCategory.values()[position], 0);

                    if (feeds != null && !feeds.isEmpty()) {
                        for (FeedEntry f : feeds) {
                            list.add(new SingleRow(f.getId(), f.getTitle(), f.getShortDescription(),
                                    f.getSourceName(), Tools.doRemainTime(f.getPubDate()), f.getImageUrl(),
                                    f.isReaded(), f.isSaved()));
                        }
                        // A category with no stored rows falls through to null, so the current
                        // list is kept.
                        return list;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // Errors also end here with null.
                return null;
            }


            @Override
            protected void onPostExecute(ArrayList<SingleRow> list) {
                if (list != null) {
                    // The new adapter replaces the whole list with the fresh first page.
                    camerListFragment.setListAdapter(new ListBrokerAdapter(camerListFragment.getActivity(), list));
                }
                // The refresh indicator is stopped on every path, failures included.
                pullToRefresh.setRefreshComplete();

            }
        };
        aTask.execute((Void) null);
    }

    /**
     * Ask the servers for a new user ID
     */
    public void doRegistration() {
        // A failed request yields null and keeps the earlier user id. The registration flag is
        // cleared either way, which releases the wait in readFeadJson.
        final InternetConnector.AbsAsyncTask<String> aTask = new InternetConnector.AbsAsyncTask<String>() {
            @Override
            protected String doInBackground(Void... urls) {
                try {
                    return iConnector.doGet(HOST_URL + CamerBroker.getAppContext().getString(R.string.url_init_user));
            
                } catch (IOException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(String userId) {
                if (userId != null) {
                    StatePref.getInstance().setUserId(userId);
                }
                ((CamerBroker) CamerBroker.getAppContext()).setDoRegistration(false);
            }
        };
        aTask.execute((Void) null);
    }

    /**
     * Extract the full text from server
     *
     * @param feed The news whose content is displayed
     * @param textView The view receiving the content
     */
    public void getContent(final FeedEntry feed, final TextView textView) {
        final InternetConnector.AbsAsyncTask<String> aTask = new InternetConnector.AbsAsyncTask<String>() {
            @Override
            protected String doInBackground(Void... urls) {
                String content = null;
                try {
                    // Saved articles come from the stored text without any network call; others
                    // are downloaded every time they are opened.
                    content = (feed.isSaved()) ? feed.getArticle() : downloadContent(feed.getId());
                } catch (IOException e) {
                }

                return content;
            }

            @Override
            protected void onPostExecute(String content) {
                // Null or empty content leaves the text view unchanged, but the progress indicator
                // is still hidden.
                if (content != null && !content.isEmpty()) {
                    textView.setText(Html
                            .fromHtml(content, new MyImageGetter(textView), null));
                }
                ((CamerBroker) CamerBroker.getAppContext()).hideInfiniteProgress();
            }
        };
        aTask.execute((Void) null);

    }

    /**
     * Protected access gives AsyncDBTask in the same package this call for saving articles.
     */
    protected String downloadContent(final int articleId) throws IOException {

        return iConnector.doGet(HOST_URL + CamerBroker.getAppContext().getString(R.string.url_feed_content,
                StatePref.getInstance().getUserId(), articleId));
    }

    /**
     * Refreshes a category list from the database, adding only the entries newer than the row
     * currently on top, or building the list when there is none.
     */
    public synchronized void readFeadByCategory(final CamerListFragment camerListFragment, final int position) {


        final InternetConnector.AbsAsyncTask<ArrayList<SingleRow>> aTask = new InternetConnector.AbsAsyncTask<ArrayList<SingleRow>>() {
            @Override
            protected void onPreExecute() {
                ((ActionBarActivity) camerListFragment.getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                super.onPreExecute();
            }


            @Override
            protected ArrayList<SingleRow> doInBackground(Void... v) {


                // Spins while the app's downloadAndSaveFeeds is inserting a batch, so the category
                // is not read half-written; the waiting flag is set on each pass and cleared once
                // the batch is done.
                while (MainActivity.dSignal.isBusy()) {
                    MainActivity.dSignal.isWaiting(true);
                }
                MainActivity.dSignal.isWaiting(false);

                ArrayList<FeedEntry> feeds =
                        DataBaseHandler.getInstance().getFeedsByCategory(Enums.ArticleCategory.values()[position], 0);

                ArrayList<SingleRow> list = null;

                Adapter adapter = camerListFragment.getListAdapter();

                if (feeds != null && !feeds.isEmpty()) {

                    if (adapter != null) {

                        SingleRow sr = (SingleRow) adapter.getItem(0);

                        FeedEntry fe = feeds.get(0);


                        // When the top row already is the newest stored entry, null comes back and
                        // the list is left untouched.
                        if (sr == null || sr.getId() == fe.getId()) {

                            return null;
                        }
                    }

                    list = new ArrayList<SingleRow>();

                    for (FeedEntry f : feeds) {
                        // Only news newer than the row shown on top is prepended.
                        if (adapter != null && f.getId() == ((SingleRow) adapter.getItem(0)).getId()) {
                            break;
                        }
                        list.add(new SingleRow(f.getId(), f.getTitle(), f.getShortDescription(),
                                f.getSourceName(), Tools.doRemainTime(f.getPubDate()), f.getImageUrl(),
                                f.isReaded(), f.isSaved()));
                    }


                }

                // Stays null when the category has no stored rows.
                return list;
            }


            @Override
            protected void onPostExecute(ArrayList<SingleRow> list) {

                ListBrokerAdapter adapter = (ListBrokerAdapter) camerListFragment.getListAdapter();
                if (list != null) {
                    if (adapter == null) {
                        adapter = new ListBrokerAdapter(camerListFragment.getActivity(), list);
                        camerListFragment.setListAdapter(adapter);
                    } else {
                        // Walking from the end with addToBegin keeps the database order: adding 8
                        // and then 9 leaves 9 on top, above 8.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            adapter.addToBegin(list.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                if (camerListFragment != null && camerListFragment.getActivity() != null) {
                    ((ActionBarActivity) camerListFragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                }

                // With no adapter or an empty one, the fragment switches to its empty state.
                if (adapter == null || adapter.isEmpty()) {
                    camerListFragment.setIsEmpty();

                }

            }

        };
        aTask.execute((Void) null);
    }

    /**
     * Appends the given page of a category's stored entries to the existing list, for endless
     * scrolling.
     */
    public synchronized void loadMoreByCategory(final CamerListFragment camerListFragment,
                                                   final int position, final int page) {

        final InternetConnector.AbsAsyncTask<ArrayList<SingleRow>> aTask = new InternetConnector.AbsAsyncTask<ArrayList<SingleRow>>() {

            @Override
            protected void onPreExecute() {
                ((ActionBarActivity) camerListFragment.getActivity()).setSupportProgressBarIndeterminateVisibility(true);
                super.onPreExecute();
            }

            @Override
            protected ArrayList<SingleRow> doInBackground(Void... v) {

                ArrayList<FeedEntry> feeds =
                        DataBaseHandler.getInstance().getFeedsByCategory(Enums.ArticleCategory.values()[position], page);

                ArrayList<SingleRow> list = new ArrayList<SingleRow>();

                for (FeedEntry f : feeds) {
                    list.add(new SingleRow(f.getId(), f.getTitle(), f.getShortDescription(),
                            f.getSourceName(), Tools.doRemainTime(f.getPubDate()), f.getImageUrl(),
                            f.isReaded(), f.isSaved()));
                }
                return list;
            }


            @Override
            protected void onPostExecute(ArrayList<SingleRow> list) {
                ListBrokerAdapter adapter = (ListBrokerAdapter) camerListFragment.getListAdapter();

                // The list fragment must already have an adapter, since rows are only appended to
                // it.
                for (int i = 0; i < list.size(); i++) {
                    adapter.addToEnd(list.get(i));
                    adapter.notifyDataSetChanged();
                }

                if (camerListFragment != null && camerListFragment.getActivity() != null) {
                    ((ActionBarActivity) camerListFragment.getActivity()).setSupportProgressBarIndeterminateVisibility(false);
                }
            }

        };
        aTask.execute((Void) null);
    }

    /**
     * Check is server has a more recent version of the app
     *
     * @param context The calling context
     */
    public void checkUpdate(final Context context) {
        final InternetConnector.AbsAsyncTask<AppInfoDTO> aTask = new InternetConnector.AbsAsyncTask<AppInfoDTO>() {


            @Override
            protected AppInfoDTO doInBackground(Void... v) {

                // A stored version of 0 skips the server check entirely.
                int version = StatePref.getInstance().getVersion();

                if (version == 0) {
                    return null;

                } else {
                    try {
                        JSONObject jsonObject = iConnector.doGetJson(HOST_URL +
                                CamerBroker.getAppContext().getString(R.string.url_app_version, version));

                        return mGson.fromJson(jsonObject.toString(), AppInfoDTO.class);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(final AppInfoDTO info) {
                // The dialog appears only when the server sends a release note and a non-zero
                // version.
                if (info != null && info.getReleaseNote() != null && info.getVersion() != 0) {
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
                    dlgAlert.setMessage(info.getReleaseNote());
                    dlgAlert.setTitle(context.getString(R.string.update_dialog_title));
                    dlgAlert.setCancelable(true);
                    dlgAlert.setIcon(context.getResources().getDrawable(android.R.drawable.ic_dialog_info));
                    dlgAlert.setPositiveButton(context.getString(R.string.update_dialog_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String appPackage = context.getPackageName();
                                    // The store link is the app_link resource followed by this
                                    // app's package name.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.app_link)
                                            + appPackage));
                                    context.startActivity(intent);
                                }
                            });

                    dlgAlert.setNegativeButton(context.getString(R.string.update_dialog_no),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    dlgAlert.create().show();

                    // The update-later flag is set as soon as the dialog is shown, whichever
                    // button is pressed later.
                    StatePref.getInstance().setUpdateLater(true);

                }


            }
        };
        aTask.execute((Void) null);
    }

    /**
     * Get from the server a list of news that are published after the update id stored in the SharedPreferences
     *
     * @return an array of new news or null
     * @throws IOException
     */
    public synchronized ArrayList<FeedEntry> downloadAndSaveFeeds(boolean isApp) throws IOException {

        // Synchronized for the whole download and insert, so the app task and the update service
        // never run it at the same time.
        JSONObject jsonObject = iConnector.doGetJson(HOST_URL +
                CamerBroker.getAppContext().getString(R.string.url_feed,
                        StatePref.getInstance().getUserId(),
                        StatePref.getInstance().getUpdateId()));

        FeedDTO feed = mGson.fromJson(jsonObject.toString(), FeedDTO.class);
        Date date;

        // A batch is accepted when entries or sources are present. With sources only, an empty
        // list is inserted, the update id still advances, and the caller gets an empty list.
        if (feed != null && (feed.getEntries() != null || feed.getSources() != null)) {

            if (isApp) {
                // Only app calls raise the busy signal that readFeadByCategory waits on.
                MainActivity.dSignal.isBusy(true);
            }
            ArrayList<FeedEntry> aList = new ArrayList<FeedEntry>();

            date = new Date();

            if (feed.getEntries() != null) {
                for (FeedEntryDTO f : feed.getEntries()) {


                    aList.add(Tools.doCleanFeed(f, date));
                }
            }
            DataBaseHandler.getInstance().bulkInsert(aList);
            if (isApp) {

                MainActivity.dSignal.isBusy(false);
            }
            // The update id advances only after the insert returns, so if the insert throws, the
            // next request asks for the same batch again.
            StatePref.getInstance().setUpdateId(feed.getUpdateId());
            return aList;
        }
        // Null when the server sent neither entries nor sources.
        return null;
    }

}
