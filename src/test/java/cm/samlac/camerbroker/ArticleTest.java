/*
 * Tests the article screen, DisplayArticleActivity, and the two-pane detail view of MainActivity
 * under Robolectric. They cover opening an article from a list row or a launch intent, offline
 * behaviour, the original-page button, Back and Up, and the favourite and share menu items. A test
 * either starts the main screen and passes the intent it started through assertOpens to open, or
 * builds the article screen directly with open(feedId). Article text loads asynchronously, so
 * every open waits in content until the text view fills. Database checks come after drain, and
 * installMailApp is called before a screen is opened so the share item can list the mail app.
 */
package cm.samlac.camerbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.fragment.DetailFragment;
import cm.samlac.camerbroker.fragment.MyWebViewFragment;
import cm.samlac.camerbroker.fragment.SelectItemFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

public class ArticleTest extends AppTest {

    /** Android's own Back of an Activity, which Robolectric's shadow replaces by finish(). */
    @ForType(Activity.class)
    interface AndroidBack {
        @Direct
        void onBackPressed();
    }

    /**
     * Component of a fake activity that installMailApp registers for text/plain ACTION_SEND;
     * assertShare expects the share intent to be addressed to exactly this component, so both
     * places must use the same name.
     */
    private static final ComponentName MAIL = new ComponentName("mail.app", "mail.app.Send");

    @Test
    public void tappedRowOpensArticleWithImagesAndContentAndMarksItRead() throws Exception {
        MainActivity main = startMain(null).get();
        ((ViewPager) main.findViewById(R.id.content_frame)).setCurrentItem(3);
        shadowOf(StartTest.tabList(main, 3)).performItemClick(1);
        // assertOpens checks the started intent and open launches exactly that intent, so the
        // article runs with the extras the list put in.
        final Activity article = open(assertOpens(main, 7));
        final TextView content = (TextView) article.findViewById(R.id.text_fragement2);
        // Images arrive asynchronously, so the wait goes on until there is one inline ImageSpan
        // with the picture's bounds, plus the header image and the source logo.
        waitFor(new Condition() {
            public boolean holds() {
                ImageSpan[] inline = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
                // The server's stadium.png is 64 x 48.
                return inline.length == 1 && inline[0].getDrawable().getBounds().equals(new Rect(0, 0, 64, 48))
                        && ((ImageView) article.findViewById(R.id.image2)).getDrawable() != null
                        && ((ImageView) article.findViewById(R.id.source_image2)).getDrawable() != null;
            }
        });
        // drain runs before the database read so that the read flag written when the article
        // opened is visible.
        drain();
        FeedEntry feed = DataBaseHandler.getInstance().getFeed(7);
        assertTrue(feed.isReaded());
        assertEquals(View.VISIBLE, article.findViewById(R.id.image2).getVisibility());
        assertEquals("Stadium renovation finished ahead of schedule", text(article, R.id.text_image2));
        assertEquals("Mutations", text(article, R.id.source_name2));
        // The expected date text is Date.toString of the stored pubDate, so it follows the test
        // JVM's default time zone.
        assertEquals(new Date(feed.getPubDate()).toString(), text(article, R.id.source_date2));
        assertTrue(content.getText().toString().startsWith("Work on the stadium ended two weeks early."));
        // Any dialog shown while loading must already be dismissed; the loop checks every dialog
        // Robolectric recorded.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void headerImageOnlyWhenArticleHasOneAndEcoModeIsOff() throws Exception {
        startMain(null);
        // With the preferences still at their defaults, feed 10's header image is expected to be
        // GONE.
        assertEquals(View.GONE, open(10).findViewById(R.id.image2).getVisibility());
        // commit writes the show-image preference synchronously, so the screen built next already
        // reads it; feed 12 still shows no header.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.key_pref_show_image), true).commit();
        assertEquals(View.GONE, open(12).findViewById(R.id.image2).getVisibility());
    }

    @Test
    public void offlineSavedArticleShowsStoredContentUnsavedOneOnlyAlerts() throws Exception {
        // A first start runs and is destroyed so that the edit below is read by a fresh main
        // screen.
        startMain(null).destroy();
        drain();
        // Feed 10 is marked saved and given a stored article, so it can be shown without the
        // network.
        FeedEntry saved = DataBaseHandler.getInstance().getFeed(10);
        saved.setSaved(true);
        saved.setArticle("<p>Stored copy for the road.</p>");
        DataBaseHandler.getInstance().addOrUpdateFeed(saved, true);
        MainActivity main = startMain(null).get();
        // With no active network, the app sees no connection for the rest of the test.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        ListView list = firstList(main);
        // Row 1 is not saved: the expected outcome is the internet alert and no started activity.
        shadowOf(list).performItemClick(1);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app().getString(R.string.internet_message), shadowOf(alert).getMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Row 0 is feed 10, the saved one; it opens even offline, and its text starts with the
        // stored copy.
        shadowOf(list).performItemClick(0);
        content(open(assertOpens(main, 10)), "Stored copy for the road.");
    }

    @Test
    public void buttonShowsOriginalPageOverArticleBackReturnsUpCloses() throws Exception {
        startMain(null);
        Activity article = open(3);
        // The button is expected to put a MyWebViewFragment into display_container;
        // executePendingTransactions makes the change visible to findFragmentById at once.
        article.findViewById(R.id.url_button).performClick();
        article.getFragmentManager().executePendingTransactions();
        MyWebViewFragment page = (MyWebViewFragment) article.getFragmentManager()
                .findFragmentById(R.id.display_container);
        assertEquals("http://127.0.0.1:8089/page/3", shadowOf((WebView) page.getView()).getLastLoadedUrl());

        // The real Back pops the web page and brings back DetailFragment without finishing; Up
        // then finishes the screen.
        reflector(AndroidBack.class, article).onBackPressed();
        assertTrue(article.getFragmentManager().findFragmentById(R.id.display_container) instanceof DetailFragment);
        assertFalse(article.isFinishing());
        shadowOf(article).clickMenuItem(android.R.id.home);
        assertTrue(article.isFinishing());
    }

    @Test
    public void favouriteMarksAndStaysShareCarriesTagUrlAndTitle() throws Exception {
        startMain(null);
        installMailApp();
        Activity article = open(9);
        Menu menu = MainScreenTest.menu(article);
        // Sharing is checked before the favourite click, while the icon still shows the unmarked
        // state.
        assertShare(article, menu, "Book fair draws large crowds in Douala", "http://127.0.0.1:8089/page/9");
        assertIcon(R.drawable.ic_action_favorite, menu);

        // The first favourite click is handled and toasts the like text; the second returns false
        // and shows no toast, so the count stays 1.
        assertTrue(menu.performIdentifierAction(R.id.menu_item_favorite, 0));
        assertEquals(app().getString(R.string.like), ShadowToast.getTextOfLatestToast());
        assertIcon(R.drawable.ic_action_favorite_tori, menu);
        assertFalse(menu.performIdentifierAction(R.id.menu_item_favorite, 0));
        assertEquals(1, ShadowToast.shownToastCount());
        drain();
        FeedEntry feed = DataBaseHandler.getInstance().getFeed(9);
        assertTrue(feed.isFavorite());
        assertTrue(feed.isReaded());
        // A newly opened screen for the same feed shows the marked icon, so the state comes back
        // from the database.
        assertIcon(R.drawable.ic_action_favorite_tori, MainScreenTest.menu(open(9)));
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPaneShowsArticleThenOriginalPageInDetailPane() throws Exception {
        // The mail app is installed before the main screen builds its menu so that the share list
        // can include it.
        installMailApp();
        MainActivity main = startMain(null).get();
        // On a large screen, SelectItemFragment fills the details pane until a row is chosen.
        assertTrue(main.getFragmentManager().findFragmentById(R.id.content_frame_details)
                instanceof SelectItemFragment);

        // In two-pane mode a row click starts no activity; the article appears in main's own
        // details pane.
        shadowOf(firstList(main)).performItemClick(0);
        main.getFragmentManager().executePendingTransactions();
        assertNull(shadowOf(main).getNextStartedActivity());
        content(main, "Crews worked overnight");
        assertEquals("Roads reopened near Bafoussam after heavy rain", text(main, R.id.text_image2));
        Menu menu = MainScreenTest.menu(main);
        assertTrue(menu.findItem(R.id.menu_item_favorite).isVisible());
        assertShare(main, menu, "Roads reopened near Bafoussam after heavy rain", "http://127.0.0.1:8089/page/10");
        assertTrue(menu.performIdentifierAction(R.id.menu_item_favorite, 0));
        drain();
        assertTrue(DataBaseHandler.getInstance().getFeed(10).isFavorite());

        // The page button in the pane swaps content_frame_details to the web view for feed 10.
        main.findViewById(R.id.url_button).performClick();
        main.getFragmentManager().executePendingTransactions();
        MyWebViewFragment page = (MyWebViewFragment) main.getFragmentManager()
                .findFragmentById(R.id.content_frame_details);
        assertEquals("http://127.0.0.1:8089/page/10", shadowOf((WebView) page.getView()).getLastLoadedUrl());

        // Launched with a feed id (a notification), the pane opens it before the menu exists.
        main = startMain(new Intent().putExtra("feedId", 10)).get();
        // Pending transactions run so that the pane's fragment is in place before its content is
        // awaited.
        main.getFragmentManager().executePendingTransactions();
        content(main, "Crews worked overnight");
    }

    @Test
    public void launchIntentWithFeedIdOpensThatArticle() throws Exception {
        // A first start runs and is destroyed; the second start, with a feedId extra, is expected
        // to start the article screen for feed 7.
        startMain(null).destroy();
        assertOpens(startMain(new Intent().putExtra("feedId", 7)).get(), 7);
    }

    /** The intent the activity started: the article screen for feedId, from the database. */
    private static Intent assertOpens(Activity activity, int feedId) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the next
        // started activity or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayArticleActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(feedId, intent.getIntExtra("feedId", 0));
        // The main extra must be true, as open(int) also sets it.
        assertTrue(intent.getBooleanExtra("main", false));
        return intent;
    }

    /**
     * Builds the same intent the main screen sends, feedId plus main=true, so a test can open an
     * article without clicking a row.
     */
    private static Activity open(int feedId) throws Exception {
        return open(new Intent(app(), DisplayArticleActivity.class).putExtra("feedId", feedId)
                .putExtra("main", true));
    }

    /** Starts the article screen and waits until its content came. */
    private static Activity open(Intent intent) throws Exception {
        // setup runs create, start, resume and visible; the empty prefix passed to content means
        // it only waits for any text.
        Activity article = Robolectric.buildActivity(DisplayArticleActivity.class, intent).setup().get();
        content(article, "");
        return article;
    }

    /**
     * Waits until the article text view is non-empty and starts with start. The view is looked up
     * once, so the activity must already have its layout.
     */
    private static void content(Activity activity, final String start) throws Exception {
        final TextView content = (TextView) activity.findViewById(R.id.text_fragement2);
        waitFor(new Condition() {
            public boolean holds() {
                return content.length() > 0 && content.getText().toString().startsWith(start);
            }
        });
    }

    /** Installs an app that takes shared text; the share item lists the apps when it gets its intent. */
    private static void installMailApp() throws Exception {
        // The filter needs the default category as well as ACTION_SEND and text/plain, because
        // implicit intents resolve only to activities that declare CATEGORY_DEFAULT.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(MAIL);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(MAIL, filter);
    }

    /** Shares through the item's ShareActionProvider to the mail app, as its list offers it. */
    private static void assertShare(Activity activity, Menu menu, String title, String url) {
        MenuItem item = menu.findItem(R.id.menu_item_share);
        assertTrue(item.isVisible() && MenuItemCompat.getActionProvider(item) instanceof ShareActionProvider);
        // Invoking the share item lets its provider fill the submenu; item 0 of that submenu is
        // the first listed app, expected to be MAIL.
        menu.performIdentifierAction(R.id.menu_item_share, 0);
        item.getSubMenu().performIdentifierAction(0, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(MAIL, share.getComponent());
        assertEquals("text/plain", share.getType());
        assertEquals(title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("via #CamerBroker \n" + url, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void assertIcon(int drawable, Menu menu) {
        // The icon is identified by the drawable resource it was created from, which the shadow
        // drawable records.
        assertEquals(drawable, shadowOf(menu.findItem(R.id.menu_item_favorite).getIcon()).getCreatedFromResId());
    }
}
