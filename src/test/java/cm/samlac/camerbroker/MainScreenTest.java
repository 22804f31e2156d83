/*
 * Drives the main screen under Robolectric with synthetic input: switching drawer sections,
 * pull-to-refresh, paged loading on scroll, long-press delete and save-for-later, the options menu
 * and greying of opened rows. The static helpers are shared: ArticleTest reads the toolbar's menu
 * through menu. chooseSection, pull and longPress build on touch, which dispatches MotionEvents at
 * a view's window position. Nothing is animated on its own here, so the helpers advance the main
 * looper with idle or poll with waitFor until the expected state holds.
 */
package cm.samlac.camerbroker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.communication.Communicator;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.fragment.CamerListFragment;
import cm.samlac.news.dto.Enums;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    @Test
    public void drawerSwitchesToReadLaterAndBack() throws Exception {
        final MainActivity activity = startMain(null).get();
        // The drawer's first report at creation only recorded its section.
        assertEquals(1, MainActivity.navSection);
        assertNull(StatePref.getInstance().getSelectionType());
        assertEquals("New articles", activity.getSupportActionBar().getTitle());
        // Feed 3 is marked saved so that the Read later section has exactly one row.
        FeedEntry saved = DataBaseHandler.getInstance().getFeed(3);
        saved.setSaved(true);
        DataBaseHandler.getInstance().addOrUpdateFeed(saved, true);

        chooseSection(activity, 1);
        assertEquals("Read later", activity.getSupportActionBar().getTitle());
        assertEquals(DataBaseHandler.SelectTyp.BY_READ_LATER, StatePref.getInstance().getSelectionType());
        // Each row is given as title, source and age, separated by bars.
        StartTest.assertRows(StartTest.tabList(activity, 0), "New bridge opens to traffic in Garoua|Cameroon Tribune|5 d");

        chooseSection(activity, 0);
        assertEquals("New articles", activity.getSupportActionBar().getTitle());
        // Back in New articles, both rows show again.
        assertEquals(2, StartTest.tabList(activity, 0).getCount());
    }

    @Test
    public void pullRefreshesTheTabAndEndsAlsoWhenTheFetchFails() throws Exception {
        MainActivity activity = startMain(null).get();
        final ListView list = firstList(activity);
        // Feed 10 is deleted and the update id set to 9, so the pull fetches it again; afterwards
        // the new adapter's first row is 10 and the id is 12.
        DataBaseHandler.getInstance().deleteFeed(DataBaseHandler.getInstance().getFeed(10));
        StatePref.getInstance().setUpdateId("9");
        final ListAdapter before = list.getAdapter();
        final View header = pull(activity, list);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(new Condition() {
            public boolean holds() {
                return list.getAdapter() != before && header.getVisibility() == View.GONE;
            }
        });
        assertEquals("12", StatePref.getInstance().getUpdateId());
        assertEquals(10, ((SingleRow) list.getItemAtPosition(0)).getId());

        // With an unknown user the fetch fails; the header still hides and the list keeps the same
        // adapter.
        StatePref.getInstance().setUserId("stranger");
        final ListAdapter shown = list.getAdapter();
        pull(activity, list);
        assertEquals(View.VISIBLE, header.getVisibility());
        waitFor(new Condition() {
            public boolean holds() {
                return header.getVisibility() == View.GONE;
            }
        });
        assertTrue(shown == list.getAdapter());
    }

    @Test
    public void reloadedTabPrependsOnlyTheNewerNews() throws Exception {
        MainActivity activity = startMain(null).get();
        ListView list = firstList(activity);
        FeedEntry newer = DataBaseHandler.getInstance().getFeed(10);
        // Feed 10 is copied as id 50 with pubDate now, making it the newest feed.
        newer.setId(50);
        newer.setPubDate(System.currentTimeMillis());
        ArrayList<FeedEntry> rows = new ArrayList<FeedEntry>();
        rows.add(newer);
        DataBaseHandler.getInstance().bulkInsert(rows);
        for (Fragment tab : activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().getFragments()) {
            if (tab instanceof CamerListFragment && ((CamerListFragment) tab).getListView() == list) {
                // Only the tab showing this list is reloaded; page 0 is expected to put 50 in
                // front of 10 and 3 without repeating them.
                Communicator.getInstance().readFeadByCategory((CamerListFragment) tab, 0);
            }
        }
        drain();
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(new int[] {50, 10, 3}[i], ((SingleRow) list.getItemAtPosition(i)).getId());
        }
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPages() throws Exception {
        ArrayList<FeedEntry> rows = new ArrayList<FeedEntry>();
        // The 45 extra NATIONAL feeds are a day old and one minute apart, so 101 is the newest of
        // them and 145 the oldest.
        long day = System.currentTimeMillis() - 86400000L;
        for (int i = 1; i <= 45; i++) {
            FeedEntry f = new FeedEntry();
            f.setId(100 + i);
            f.setTitle("Local " + i);
            f.setArticle("");
            f.setUrl("");
            f.setCategory(Enums.ArticleCategory.NATIONAL);
            f.setPubDate(day - i * 60000L);
            f.setSourceName("Mutations");
            f.setSourceImageUrl("");
            f.setShortDescription("");
            rows.add(f);
        }
        DataBaseHandler.getInstance().bulkInsert(rows);
        final ListView list = firstList(startMain(null).get());
        // The first page holds 20 rows. Scrolling to the last row loads 20 more (40), then the
        // remaining 7 of 47 (45 extra plus 10 and 3).
        assertEquals(20, list.getCount());
        for (final int total : new int[] {40, 47}) {
            list.setSelection(list.getCount() - 1);
            waitFor(new Condition() {
                public boolean holds() {
                    return list.getCount() == total;
                }
            });
        }
        // Newest first: 10, then 101..145, then 3, each once.
        for (int i = 0; i < 47; i++) {
            assertEquals(i == 0 ? 10 : i == 46 ? 3 : 100 + i, ((SingleRow) list.getItemAtPosition(i)).getId());
        }
    }

    @Test
    public void longPressDeleteAsksFirst() throws Exception {
        MainActivity activity = startMain(null).get();
        ListView list = firstList(activity);
        // A long press on row 1, feed 3, opens the action mode.
        longPress(activity, list, 1);
        click(activity, R.id.menu_actionmode_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this article?", shadowOf(dialog).getMessage());
        // Declining keeps both rows.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(2, list.getCount());

        longPress(activity, list, 1);
        click(activity, R.id.menu_actionmode_delete);
        // Confirming removes feed 3 from the list at once, and from the database after drain.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, list.getCount());
        assertEquals(10, ((SingleRow) list.getItemAtPosition(0)).getId());
        drain();
        assertNull(DataBaseHandler.getInstance().getFeed(3));
    }

    @Test
    public void longPressSavesForLaterOnlyOnline() throws Exception {
        MainActivity activity = startMain(null).get();
        ListView list = firstList(activity);
        longPress(activity, list, 1);
        click(activity, R.id.menu_actionmode_offline);
        drain();
        // After saving, the row's read-later marker is VISIBLE.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.single_row_read_later).getVisibility());
        FeedEntry saved = DataBaseHandler.getInstance().getFeed(3);
        assertTrue(saved.isSaved() && saved.getArticle().startsWith("<p>The new bridge"));
        assertEquals("Read later", ShadowToast.getTextOfLatestToast());

        // Offline, saving is refused with a toast and row 0's marker stays INVISIBLE.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        longPress(activity, list, 0);
        click(activity, R.id.menu_actionmode_offline);
        assertEquals("Please connect to the internet and try again.", ShadowToast.getTextOfLatestToast());
        idle(100);
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.single_row_read_later).getVisibility());
    }

    @Test
    public void optionsMenuOpensSettingsAboutAndRecommend() throws Exception {
        MainActivity activity = startMain(null).get();
        Menu menu = menu(activity);
        menu.performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        menu.performIdentifierAction(R.id.action_recommend, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Read the news of Cameroon with CamerBroker:\nmarket://details?id=cm.samlac.camerbroker",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openedRowTurnsGreyAlsoAfterRedraw() throws Exception {
        MainActivity activity = startMain(null).get();
        ListView list = firstList(activity);
        // Clicking row 0 starts the article for feed 10; invalidateViews then rebinds the rows, so
        // the grey must survive the redraw.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(10, shadowOf(activity).getNextStartedActivity().getIntExtra("feedId", 0));
        list.invalidateViews();
        idle(100);
        int grey = activity.getResources().getColor(R.color.tori_grey_text);
        assertEquals(grey, ((TextView) list.getChildAt(0).findViewById(R.id.single_row_title)).getCurrentTextColor());
        // The opened row is not left activated, and the unopened row 1 keeps a different colour.
        assertFalse(list.getChildAt(0).isActivated());
        assertTrue(grey != ((TextView) list.getChildAt(1).findViewById(R.id.single_row_title)).getCurrentTextColor());
    }

    /**
     * Opens the drawer with the home button, checks that the bar's items are hidden meanwhile,
     * picks the section and waits until the drawer is closed and the items are back.
     */
    static void chooseSection(final MainActivity activity, int position) throws Exception {
        final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        waitFor(new Condition() {
            public boolean holds() {
                // Robolectric draws no frames: computeScroll moves the drawer as a frame would.
                drawer.computeScroll();
                return drawer.isDrawerOpen(GravityCompat.START) && menu(activity).size() == 0;
            }
        });
        ListView sections = (ListView) activity.findViewById(R.id.navigation_drawer);
        sections.performItemClick(sections.getChildAt(position), position, position);
        // The second wait ends only when the drawer is fully off screen, checked by
        // isDrawerVisible rather than isDrawerOpen, and the settings item is back.
        waitFor(new Condition() {
            public boolean holds() {
                drawer.computeScroll();
                return !drawer.isDrawerVisible(GravityCompat.START)
                        && menu(activity).findItem(R.id.action_settings) != null;
            }
        });
    }

    /** The options menu the activity made in its action bar. */
    static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    /**
     * Sends one event at the view's horizontal centre, 10 px below its top plus dy, in window
     * coordinates. Down and event times are both now, so a long press depends on the idle between
     * calls.
     */
    static void touch(MainActivity activity, View view, int action, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2, at[1] + 10 + dy, 0);
        activity.dispatchTouchEvent(event);
        // Events from obtain come from a pool, so each is recycled after dispatch.
        event.recycle();
    }

    /** Pulls the list down by 200 px; returns the refresh header, the layout's progress bar. */
    static View pull(MainActivity activity, ListView list) {
        // Down, a move 40 px lower, a move 200 px lower and up at 200 px make up the pull.
        touch(activity, list, MotionEvent.ACTION_DOWN, 0);
        touch(activity, list, MotionEvent.ACTION_MOVE, 40);
        touch(activity, list, MotionEvent.ACTION_MOVE, 200);
        touch(activity, list, MotionEvent.ACTION_UP, 200);
        ViewGroup layout = (ViewGroup) list.getParent();
        // The header is taken as the list parent's last child, so the layout must keep its
        // progress bar last.
        return layout.getChildAt(layout.getChildCount() - 1);
    }

    static void longPress(MainActivity activity, ListView list, int row) throws Exception {
        touch(activity, list.getChildAt(row), MotionEvent.ACTION_DOWN, 0);
        // A full second between down and up is longer than the default long-press timeout, so the
        // row's long click fires before the up.
        idle(1000);
        touch(activity, list.getChildAt(row), MotionEvent.ACTION_UP, 0);
        idle(100);
    }

    static void idle(long ms) {
        // Moves the main looper's clock on by ms and runs every task that becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Picks an item of the action mode's bar. */
    static void click(MainActivity activity, int item) {
        // find is expected to return the ActionMenuView inside action_context_bar, and the item is
        // invoked through its menu; the idle lets its handler finish.
        find(activity.findViewById(R.id.action_context_bar), ActionMenuView.class).getMenu()
                .performIdentifierAction(item, 0);
        idle(100);
    }
}
