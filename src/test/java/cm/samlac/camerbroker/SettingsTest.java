/*
 * Robolectric tests that drive the settings screen, the about screen, the web view screen and a
 * comment fragment, checking what each one shows and stores. The settings tests build
 * SettingsActivity through settings(), reach a preference by key in the PreferenceFragment held in
 * android.R.id.content, and tap its row through click(), which then returns the latest
 * AlertDialog. Choices land in the default SharedPreferences, so several tests check a setting by
 * its effect elsewhere: the alarm interval, the main screen's tabs, or hidden images and a warning
 * toast.
 */
package cm.samlac.camerbroker;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.background.AlarmReceiver;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.fragment.CommentFragment;
import cm.samlac.news.dto.Enums;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void settingsShowVersionIntervalAndCategories() throws Exception {
        SettingsActivity settings = settings(null);
        assertEquals("Version 1.0", preference(settings, R.string.key_version).getSummary());
        assertEquals("Every hour", preference(settings, R.string.key_pref_interval).getSummary());

        // Item 1 of the interval dialog is the second choice. Its summary reads "Every 3 hours",
        // and an alarm set afterwards must repeat every 3 * 3600000 ms, which is 10,800,000 ms.
        AlertDialog intervals = click(settings, R.string.key_pref_interval);
        intervals.getListView().performItemClick(null, 1, 1);
        // Idling runs any work the click posted to the main looper before the summary is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Every 3 hours", preference(settings, R.string.key_pref_interval).getSummary());
        // The alarm is set only after the choice is stored, so its interval reflects the new value
        // rather than the default.
        new AlarmReceiver().setAlarm(app());
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(3 * 3600000L, shadowOf(alarms).getNextScheduledAlarm().interval);

        // A fresh install has every category chosen, as the main screen shows them.
        ListView categories = click(settings, R.string.key_pref_category).getListView();
        // The dialog must list the names of the resource array in the same order, with every row
        // checked.
        String[] names = settings.getResources().getStringArray(R.array.article_category);
        assertEquals(names.length, categories.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], categories.getItemAtPosition(i));
            assertTrue(categories.isItemChecked(i));
        }
    }

    @Test
    public void unknownStoredIntervalFallsBackToTheFirst() throws Exception {
        // "5" is not one of the offered values. On opening, the screen falls back to the first
        // choice and also rewrites the stored value to "3600000", one hour in milliseconds.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.key_pref_interval), "5").commit();
        SettingsActivity settings = settings(null);
        assertEquals("Every hour", preference(settings, R.string.key_pref_interval).getSummary());
        assertEquals("3600000", PreferenceManager.getDefaultSharedPreferences(app())
                .getString(app().getString(R.string.key_pref_interval), null));
    }

    @Test
    public void chosenCategoriesBecomeTheTabsOnReturn() throws Exception {
        ActivityController<MainActivity> main = startMain(null);
        // Settings are opened from the main screen's menu. The main activity is then paused and
        // stopped, as when the settings screen covers it, so that restart().resume() later runs
        // its return path.
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        AlertDialog dialog = click(settings(intent), R.string.key_pref_category);
        ListView list = dialog.getListView();
        // Only rows whose check state differs from the wanted one are clicked, leaving exactly
        // positions 2 and 3 checked. On a fresh install every row starts checked, so every row
        // except 2 and 3 gets one click.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if (list.isItemChecked(i) != (i == 2 || i == 3)) {
                list.performItemClick(null, i, i);
            }
        }
        // The positive button commits the multi-choice selection. The looper is idled so the save
        // finishes before the main screen resumes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.restart().resume();

        ViewPager pager = (ViewPager) main.get().findViewById(R.id.content_frame);
        // With categories 2 and 3 chosen, the pager has two pages, titled in category order.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("Economy", pager.getAdapter().getPageTitle(0));
        assertEquals("Sport", pager.getAdapter().getPageTitle(1));
        // tabList matches by category position, not page index, so it is given 2 and 3 although
        // the pages are 0 and 1. Each list must hold only articles of its own category: 2 rows for
        // one and 3 for the other.
        assertCategory(StartTest.tabList(main.get(), 2), Enums.ArticleCategory.ECONOMY, 2);
        assertCategory(StartTest.tabList(main.get(), 3), Enums.ArticleCategory.SPORT, 3);
    }

    @Test
    public void ecoModeHidesImagesAndWarns() throws Exception {
        // This single tap turns image display off, which the rest of the test relies on. The
        // returned dialog is ignored.
        click(settings(null), R.string.key_pref_show_image);

        MainActivity main = startMain(null).get();
        ((ViewPager) main.findViewById(R.id.content_frame)).setCurrentItem(3);
        ListView sport = StartTest.tabList(main, 3);
        // After idling, all three rows are laid out, and each row's image view must be GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, sport.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, sport.getChildAt(i).findViewById(R.id.single_row_image).getVisibility());
        }
        // Tapping the first row starts DisplayArticleActivity. The article screen is then built
        // from the intent the main activity recorded.
        sport.performItemClick(sport.getChildAt(0), 0, 0);
        final DisplayArticleActivity article = Robolectric.buildActivity(DisplayArticleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The article views are filled asynchronously, so the test polls until image2 exists
        // before checking the title and that the image stays hidden.
        waitFor(new Condition() {
            public boolean holds() {
                return article.findViewById(R.id.image2) != null;
            }
        });
        assertEquals("Local club wins the cup final on penalties", text(article, R.id.text_image2));
        assertEquals(View.GONE, article.findViewById(R.id.image2).getVisibility());

        // Opening any page in the web view while images are off must raise the eco-mode warning
        // toast.
        webView("http://127.0.0.1:8089/page/12");
        assertEquals(app().getString(R.string.warning_eco_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        MainActivity main = startMain(null).get();
        shadowOf(main).clickMenuItem(R.id.action_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The about text is the first child of the content view: the app name, a line break, then
        // the version.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("CamerBroker\nVersion 1.0", text.getText().toString());
    }

    @Test
    public void webViewLoadsTitlesAndClosesOnError() throws Exception {
        // The manifest must declare WebViewActivity, or the explicit intent would not resolve.
        assertNotNull(app().getPackageManager().resolveActivity(new Intent(app(), WebViewActivity.class), 0));
        WebViewActivity activity = webView("http://127.0.0.1:8089/page/3");
        WebView web = (WebView) activity.findViewById(R.id.webViewContainer);
        assertEquals("http://127.0.0.1:8089/page/3", shadowOf(web).getLastLoadedUrl());
        assertTrue(((LinearLayout) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);

        // The chrome client's progress callback drives the title. Below 100 it shows the loading
        // string; at 100 it returns to the app name without finishing the activity.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(activity.getString(R.string.loading), activity.getTitle().toString());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("CamerBroker", activity.getTitle().toString());
        assertFalse(activity.isFinishing());

        // A load error shows a toast made of a fixed prefix and the error description, then
        // finishes the activity.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup failed",
                "http://127.0.0.1:8089/page/3");
        assertEquals("Oh no! host lookup failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void commentShowsEachValue() throws Exception {
        // A bare FragmentActivity hosts the fragment. commitNow attaches it synchronously, so its
        // views can be read at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                CommentFragment.newInstance(R.drawable.ic_notification, "Amina", "2 d",
                        "Good news for Garoua", 7, 2)).commitNow();
        // The picture is checked by the drawable resource it was created from. The two counts must
        // appear as their decimal text.
        assertEquals(R.drawable.ic_notification, shadowOf(((ImageView) host.findViewById(
                R.id.comment_picture)).getDrawable()).getCreatedFromResId());
        assertEquals("Amina", text(host, R.id.comment_uname));
        assertEquals("2 d", text(host, R.id.comment_date));
        assertEquals("Good news for Garoua", text(host, R.id.comment_com));
        assertEquals("7", text(host, R.id.comment_likes));
        assertEquals("2", text(host, R.id.comment_unlikes));
    }

    /**
     * The URL is passed in the feed_url extra, the key the web view screen reads it from.
     */
    private static WebViewActivity webView(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("feed_url", url)).setup().get();
    }

    /**
     * A null intent lets Robolectric supply a default one. chosenCategoriesBecomeTheTabsOnReturn
     * instead passes the intent the main screen started.
     */
    private static SettingsActivity settings(Intent intent) {
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the fragment has no preference with that key.
     */
    private static Preference preference(SettingsActivity settings, int key) {
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content))
                .findPreference(settings.getString(key));
    }

    /**
     * Taps the preference's row on the settings screen and returns the dialog it opened, if any.
     */
    private static AlertDialog click(SettingsActivity settings, int key) {
        // Idling first lets the preference list be built before its rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows hold the Preference objects themselves, so an identity comparison finds the row
            // for the key. If none matches, nothing is clicked.
            if (list.getItemAtPosition(i) == preference(settings, key)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // This is the latest dialog shown so far. For a preference that opens no dialog, it can be
        // one left over from earlier in the test.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertCategory(ListView list, Enums.ArticleCategory category, int rows) throws Exception {
        // drain() runs first so pending background work is done. Each row's id is then looked up
        // in the database to check its stored category.
        drain();
        assertEquals(rows, list.getCount());
        for (int i = 0; i < rows; i++) {
            int id = ((SingleRow) list.getItemAtPosition(i)).getId();
            assertEquals(category, DataBaseHandler.getInstance().getFeed(id).getCategory());
        }
    }
}
