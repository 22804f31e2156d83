/*
 * Robolectric tests for the screen listing one news source's articles, reached from a row's source
 * label or from an intent carrying source_name. startSource builds SourceActivity and polls until
 * the list fragment's loaders stop, so the list holds whatever the load produced, even nothing.
 * Articles fetched here are kept in the app's memory, not the database, until one is saved through
 * the long-press menu; the tests check this via app().getFeedFromMemory and DataBaseHandler.
 * started() consumes the next intent an activity launched and asserts its target class.
 */
package cm.samlac.camerbroker;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SourceTest extends AppTest {

    @Test
    public void rowSourceListsThatSourceNewestFirst() throws Exception {
        MainActivity main = startMain(null).get();
        // The first tab's second row is article 3 of "Cameroon Tribune", a name with a space.
        firstList(main).getChildAt(1).findViewById(R.id.single_row_source).performClick();
        SourceActivity source = startSource(started(main, SourceActivity.class));
        assertEquals("Cameroon Tribune", source.getSupportActionBar().getSubtitle());
        ListView list = sourceList(source);
        // ids() gives each id followed by one space, so four rows read as four numbers, highest
        // first.
        assertEquals("11 8 4 3 ", ids(list));
        assertEquals("L'équipe nationale en stage à Yaoundé",
                ((SingleRow) list.getItemAtPosition(2)).getTitle());
        // The source list also puts its fetched articles into the app's memory, where article 8
        // can then be found by id.
        assertEquals("Port of Kribi records a busy month", app().getFeedFromMemory(8).getTitle());
    }

    @Test
    public void tappedArticleOpensFromMemory() throws Exception {
        // No main screen: the database is empty, so the article can only come from memory.
        SourceActivity source = openSource("Mutations");
        ListView list = sourceList(source);
        assertEquals("10 7 6 1 ", ids(list));
        // Position 2 of the ids 10, 7, 6, 1 is article 6, which the started intent's feedId must
        // carry.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent intent = started(source, DisplayArticleActivity.class);
        assertEquals(6, intent.getIntExtra("feedId", 0));
        assertFalse(intent.getBooleanExtra("main", true));
        // The row is marked read as soon as it is tapped, before the article screen exists.
        assertTrue(((SingleRow) list.getItemAtPosition(2)).isReaded());

        DisplayArticleActivity article =
                Robolectric.buildActivity(DisplayArticleActivity.class, intent).setup().get();
        final TextView content = (TextView) article.findViewById(R.id.text_fragement2);
        // The article body is filled asynchronously, so the test polls until the text view is
        // non-empty.
        waitFor(new Condition() {
            public boolean holds() {
                return content.length() > 0;
            }
        });
        assertTrue(content.getText().toString().startsWith("Leaders from the region met"));
        assertEquals("Regional leaders meet on trade & transport", text(article, R.id.text_image2));
        assertEquals("Mutations", text(article, R.id.source_name2));
        // Reading marks the memory copy as read but stores nothing; after drain() the database
        // still has no feeds.
        assertTrue(app().getFeedFromMemory(6).isReaded());
        drain();
        assertEquals(0, DataBaseHandler.getInstance().getAllFeeds().size());
    }

    @Test
    public void longPressOffersOnlySaveWhichStoresTheContent() throws Exception {
        // No main screen: row 2 of "Mutations", article 6, is only in memory, not stored yet.
        SourceActivity source = openSource("Mutations");
        ListView list = sourceList(source);
        // The long-press listener is called directly with the row's view. Idling then lets the
        // menu it opens be laid out.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        View decor = source.getWindow().getDecorView();
        // For an article that is not stored, the menu offers no delete action, so findText finds
        // nothing.
        assertNull(findText(decor, source.getString(R.string.action_delete)));
        findText(decor, source.getString(R.string.read_later)).performClick();
        // drain() lets the save finish before the toast, the row's read-later marker and the
        // stored content are checked.
        drain();
        assertEquals(source.getString(R.string.read_later), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE,
                list.getChildAt(2).findViewById(R.id.single_row_read_later).getVisibility());
        FeedEntry saved = DataBaseHandler.getInstance().getFeed(6);
        assertTrue(saved.isSaved() && saved.getArticle().startsWith("<p>Leaders from the region met"));
        // Only this one article is in the database.
        assertEquals(1, DataBaseHandler.getInstance().getAllFeeds().size());
    }

    @Test
    public void unknownSourceOrServerErrorLeavesTheListEmpty() throws Exception {
        SourceActivity unknown = openSource("Nobody Here");
        // An unknown source yields an empty list, with the empty-text view shown.
        assertEquals(0, sourceList(unknown).getCount());
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.empty_text).getVisibility());

        // The server refuses an unknown user with 401.
        StatePref.getInstance().setUserId("stranger");
        // startSource is called directly rather than openSource, so registered() does not run
        // after the refused id is set. The load still ends empty with the progress bar hidden.
        SourceActivity refused = startSource(sourceIntent("Mutations"));
        assertEquals(0, sourceList(refused).getCount());
        assertEquals(View.VISIBLE, refused.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.empty_progressbar).getVisibility());
    }

    @Test
    public void menuOpensSettingsAndAboutAndUpReturns() throws Exception {
        SourceActivity source = openSource("Mutations");
        ShadowActivity shadow = shadowOf(source);
        shadow.clickMenuItem(R.id.action_settings);
        // Building each started intent checks that both screens can be created from it.
        Robolectric.buildActivity(SettingsActivity.class, started(source, SettingsActivity.class)).setup();
        shadow.clickMenuItem(R.id.action_about);
        Robolectric.buildActivity(AboutActivity.class, started(source, AboutActivity.class)).setup();
        assertFalse(source.isFinishing());
        // The Up item must finish the source screen.
        shadow.clickMenuItem(android.R.id.home);
        assertTrue(source.isFinishing());
    }

    private static Intent sourceIntent(String name) {
        return new Intent(app(), SourceActivity.class).putExtra("source_name", name);
    }

    /** Opens a source screen once the start's registration is done, as after the main screen. */
    private static SourceActivity openSource(String name) throws Exception {
        registered();
        return startSource(sourceIntent(name));
    }

    /** Starts the source screen and waits until its loader has delivered. */
    private static SourceActivity startSource(Intent intent) throws Exception {
        // Waiting for the loaders to stop, rather than for rows, lets the empty-list cases
        // complete too.
        SourceActivity activity = Robolectric.buildActivity(SourceActivity.class, intent).setup().get();
        final ListFragment list =
                (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(new Condition() {
            public boolean holds() {
                return !list.getLoaderManager().hasRunningLoaders();
            }
        });
        return activity;
    }

    /**
     * The list fragment sits in content_frame; its ListView exists only once the fragment's view
     * is created.
     */
    private static ListView sourceList(SourceActivity activity) {
        return ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame)).getListView();
    }

    /**
     * Each call consumes one recorded intent, so repeated calls see successive launches. It fails
     * if the target is not the expected class.
     */
    private static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String ids(ListView list) {
        // For example, ids 11 and 8 give "11 8 ", the trailing-space form the assertions compare
        // against.
        String ids = "";
        for (int i = 0; i < list.getCount(); i++) {
            ids += ((SingleRow) list.getItemAtPosition(i)).getId() + " ";
        }
        return ids;
    }

    /** The shown view whose text is the given one (the action bar's items are TextViews). */
    private static View findText(View view, String text) {
        // Only shown TextViews count, so hidden entries with the same text are skipped. The search
        // is depth-first, returns the first match, and returns null if there is none.
        if (view instanceof TextView && view.isShown()
                && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
