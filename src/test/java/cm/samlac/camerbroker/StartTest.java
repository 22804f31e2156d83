/*
 * Robolectric tests of MainActivity's launches. They check that the pager has one tab per
 * category, that the first start replaces the "init" user id and stores every served article, and
 * that a later start fetches only articles after the stored update id. State is read through the
 * StatePref and DataBaseHandler singletons. tabList, also used by SettingsTest, polls the pager's
 * child fragments until the list for a category position has rows.
 */
package cm.samlac.camerbroker;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.fragment.CamerListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsOneTabPerCategory() throws Exception {
        assertEquals(MainActivity.class.getName(), app().getPackageManager()
                .getLaunchIntentForPackage(app().getPackageName()).getComponent().getClassName());
        MainActivity activity = startMain(null).get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.content_frame);
        String[] categories = activity.getResources().getStringArray(R.array.article_category);
        assertEquals(categories.length, pager.getAdapter().getCount());
        for (int i = 0; i < categories.length; i++) {
            assertEquals(categories[i], pager.getAdapter().getPageTitle(i));
        }
    }

    @Test
    public void firstStartRegistersAndListsEachCategoryNewestFirst() throws Exception {
        MainActivity activity = startMain(null).get();
        // After the first start, the stored update id is "12" and all 12 served articles are in
        // the database.
        assertNotEquals("init", StatePref.getInstance().getUserId());
        assertEquals("12", StatePref.getInstance().getUpdateId());
        assertEquals(12, DataBaseHandler.getInstance().getAllFeeds().size());

        // Each row is compared as title|source|age, newest first.
        assertRows(firstList(activity), "Roads reopened near Bafoussam after heavy rain|Mutations|45 min",
                "New bridge opens to traffic in Garoua|Cameroon Tribune|5 d");
        ((ViewPager) activity.findViewById(R.id.content_frame)).setCurrentItem(3);
        ListView sport = tabList(activity, 3);
        assertEquals(3, sport.getCount());
        assertEquals("Journal du Cameroun", ((SingleRow) sport.getItemAtPosition(0)).getSource());
        assertEquals("L'équipe nationale en stage à Yaoundé",
                ((SingleRow) sport.getItemAtPosition(2)).getTitle());
    }

    @Test
    public void secondStartDownloadsOnlyWhatIsNewer() throws Exception {
        // Destroying the first activity and draining lets its background work finish before the
        // database is edited.
        startMain(null).destroy();
        drain();
        DataBaseHandler db = DataBaseHandler.getInstance();
        FeedEntry older = db.getFeed(5);
        db.deleteFeed(older);
        // Articles 5 and 11 are removed and the update id is set back to 10. The second start must
        // restore 11, which is above 10, but not 5, leaving 11 feeds and update id 12 again.
        db.deleteFeed(db.getFeed(11));
        StatePref.getInstance().setUpdateId("10");

        startMain(null);
        assertEquals("12", StatePref.getInstance().getUpdateId());
        assertEquals(11, DataBaseHandler.getInstance().getAllFeeds().size());
        assertNotNull(db.getFeed(11));
        assertNull(db.getFeed(5));
    }

    @Test
    public void refusedUserIdIsReset() throws Exception {
        registered();
        // The refused id is set after registered(). The reset to "init" happens in the background,
        // so the test polls for it instead of asserting once.
        StatePref.getInstance().setUserId("stranger");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Condition() {
            public boolean holds() {
                return "init".equals(StatePref.getInstance().getUserId());
            }
        });
    }

    static void assertRows(ListView list, String... rows) {
        // The count is checked first. Then each row must match in the form title|source|age.
        assertEquals(rows.length, list.getCount());
        for (int i = 0; i < rows.length; i++) {
            SingleRow row = (SingleRow) list.getItemAtPosition(i);
            assertEquals(rows[i], row.getTitle() + "|" + row.getSource() + "|" + row.getUpTime());
        }
    }

    /**
     * The list of the tab showing category position, once it holds rows.
     */
    static ListView tabList(MainActivity activity, final int position) throws Exception {
        final Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A one-element array lets the anonymous Condition store the list it finds.
        final ListView[] list = new ListView[1];
        waitFor(new Condition() {
            public boolean holds() {
                // Pages are child fragments of the main fragment. A page matches by its position
                // argument, and only once its view exists; a later match for the same position
                // overwrites an earlier one.
                for (Fragment f : main.getChildFragmentManager().getFragments()) {
                    if (f instanceof CamerListFragment && f.getView() != null
                            && f.getArguments().getInt("position") == position) {
                        list[0] = ((CamerListFragment) f).getListView();
                    }
                }
                // The poll ends only when the matched list holds at least one row.
                return list[0] != null && list[0].getCount() > 0;
            }
        });
        return list[0];
    }
}
