/*
 * Tests the app's work outside the screens. This covers the repeating update alarm and the
 * notification it leads to, the start-up dialogs for a new version, no connection and rating, and
 * calls of Tools, BackgroundTask, AsyncDBTask and InternetConnector. Tests that need other server
 * data call startOtherServer, which stops the shared server and starts a NewsServer on the same
 * port from a JSON file it writes. restoreServer runs after each test and puts the shared server
 * back. update drives one alarm cycle by hand, while restarts and click count rate dialogs across
 * activity restarts as Robolectric's clock is moved on.
 */
package cm.samlac.camerbroker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import cm.samlac.camerbroker.background.AlarmReceiver;
import cm.samlac.camerbroker.background.UpdateService;
import cm.samlac.camerbroker.communication.AsyncDBTask;
import cm.samlac.camerbroker.communication.ConnectionException;
import cm.samlac.camerbroker.communication.InternetConnector;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.utils.BackgroundTask;
import cm.samlac.camerbroker.utils.DataSignal;
import cm.samlac.camerbroker.utils.Tools;
import cm.samlac.news.dto.FeedEntryDTO;
import newsserver.NewsServer;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Background update, the start's dialogs and the public calls. Instrumenting utils lets
 * RateThisApp read Robolectric's clock, so a week can pass.
 */
@Config(instrumentedPackages = "cm.samlac.camerbroker.utils")
public class BackgroundTest extends AppTest {
    /**
     * Milliseconds: MIN is 60000, HOUR 3600000 and DAY 86400000, used by the age and pub-date
     * checks.
     */
    private static final long MIN = 60000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    /**
     * Store link that both the update dialog and the rate dialog are expected to open.
     */
    private static final String STORE = "market://details?id=cm.samlac.camerbroker";
    /**
     * Replacement server while a test runs on startOtherServer's data; it is null otherwise, which
     * restoreServer checks.
     */
    private static NewsServer other;

    @Test
    public void alarmStartsUpdateThatNotifiesNewestInChosenCategory() throws Exception {
        // 10800000 ms is three hours; the scheduled alarm must repeat with exactly that interval
        // and wake the device.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_interval", "10800000").commit();
        startOtherServer();
        // The user id and registration are set before onCreate runs again, so the alarm is
        // scheduled as it is for a known user.
        StatePref.getInstance().setUserId("init");
        app().onCreate();
        registered();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(10800000, alarm.interval);
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, alarm.getWindowLengthMs());
        ShadowNotificationManager notes =
                shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));

        update(alarms, "4"); // no CULTURE news
        assertEquals(0, notes.size());
        update(alarms, "2"); // the SPORT news is newer, but only ECONOMY is chosen
        // Only the ECONOMY news, id 3, is notified; its big text puts the category in brackets
        // before the title.
        Notification note = notes.getAllNotifications().get(0);
        assertEquals("Breaking news!", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[Economy] Fuel prices fall", note.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The large icon is expected from market.png, the image startOtherServer gives to news 3.
        assertNotNull(note.getLargeIcon());
        drain();
        // All three server news are stored, not only the notified one.
        assertEquals(3, DataBaseHandler.getInstance().getAllFeeds().size());
        // Sending the content intent starts MainActivity with feedId 3, the launch path
        // ArticleTest checks for a feed id.
        note.contentIntent.send();
        Intent tap = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(3, tap.getIntExtra("feedId", 0));

        // setAlarm followed by cancelAlarm on a fresh receiver must leave no alarm at all,
        // including the one onCreate set.
        AlarmReceiver receiver = new AlarmReceiver();
        receiver.setAlarm(app());
        receiver.cancelAlarm(app());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void newerVersionShowsUpdateDialogOncePerRun() throws Exception {
        startOtherServer();
        // Against version 2 the main screen shows a dialog carrying the release note once drain
        // has let the version check finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 2", shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(main).getNextStartedActivity().getDataString());
        // A second MainActivity in the same run shows no new dialog, so the latest dialog is still
        // the same object.
        Robolectric.buildActivity(MainActivity.class).setup();
        drain();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineFirstStartShowsBlockingDialog() throws Exception {
        registered();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline with a registered user, no dialog appears.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        StatePref.getInstance().setUserId("init");
        // With the user id set to init the start counts as a first start, and offline it shows a
        // no-internet dialog that cannot be cancelled.
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No internet connection", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void rateDialogAfterTenStartsAndAWeekUntilNever() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup is the first start and nine restarts make ten, but no week has passed, so no
        // dialog is shown.
        assertNull(restarts(main, 9));
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        // After the week the eleventh start shows the dialog. The neutral button postpones it and
        // the count starts again: nine more starts show nothing and the tenth does.
        click(restarts(main, 1), AlertDialog.BUTTON_NEUTRAL);
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        assertNull(restarts(main, 9));
        // The negative button means never: even ten more starts after another week bring no
        // dialog.
        click(restarts(main, 1), AlertDialog.BUTTON_NEGATIVE);
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        assertNull(restarts(main, 10));
    }

    @Test
    public void rateNowOpensTheStore() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofDays(7));
        // Here the week passes first, so the ninth restart, the tenth start counting setup,
        // already shows the dialog.
        click(restarts(main, 9), AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE, shadowOf(main.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void playServicesCheckNeedsTheirPackage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without the com.google.android.gms package the check fails and shows a dialog;
        // cancelling it finishes the activity once the main looper runs.
        assertFalse(Tools.checkGooglePlaySevices(activity));
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // With a package of that name installed, the check passes on a fresh activity.
        shadowOf(app().getPackageManager()).installPackage(gms);
        assertTrue(Tools.checkGooglePlaySevices(Robolectric.buildActivity(Activity.class).setup().get()));
    }

    @Test
    public void backgroundTaskDownloadsAndDatabaseTasksStore() throws Exception {
        MainActivity.dSignal = new DataSignal(); // as MainActivity, the task's caller, does
        // Called with null, the task downloads at once; afterwards the stored update id is
        // expected to be 12.
        new BackgroundTask(null).run();
        drain();
        assertEquals("12", StatePref.getInstance().getUpdateId());
        // 201 older NATIONAL news, the oldest saved: with news 3 and 10, 202 unsaved ones.
        ArrayList<FeedEntry> old = new ArrayList<FeedEntry>();
        // Ids 100 to 300 get pubDates of 0 to 200 seconds after the epoch, so id 100 is the
        // oldest.
        for (int i = 0; i <= 200; i++) {
            old.add(entry(100 + i, 1000L * i, new Date(), "old"));
        }
        old.get(0).setSaved(true);
        DataBaseHandler db = DataBaseHandler.getInstance();
        db.bulkInsert(old);
        FeedEntry read = db.getFeed(9);
        read.setReaded(true);
        AsyncDBTask tasks = AsyncDBTask.getInstance();
        tasks.addIntoFavorite(3);
        tasks.saveFeed(7);
        tasks.deleteFeed(5);
        tasks.updateFeed(read);
        // The five tasks queue their work; a single drain afterwards waits for all of it before
        // the checks.
        tasks.doCleanUp();
        drain();
        assertTrue(db.getFeed(3).isFavorite() && db.getFeed(9).isReaded());
        // Saving feed 7 stores its article, and the stored copy keeps img tags.
        assertTrue(db.getFeed(7).isSaved() && db.getFeed(7).getArticle().contains("<img"));
        assertNull(db.getFeed(5));
        // 12 - 1 + 201 - 2 = 210: the server feeds lose feed 5 and the old ones lose two; saved
        // 100 stays, 102 goes and 103 stays.
        assertEquals(12 - 1 + 201 - 2, db.getAllFeeds().size());
        assertNotNull(db.getFeed(100));
        assertNull(db.getFeed(102));
        assertNotNull(db.getFeed(103));
    }

    @Test
    public void ageHalfHourAndSampleSizeRules() throws Exception {
        long now = System.currentTimeMillis();
        // Each pair straddles a unit boundary by 30 s: 59.5 min shows 59 min and 60 min shows 1 h;
        // just under a day shows 23 h and a day 1 d; just under 32 days shows 31 d and 32 days
        // over a month.
        long[] ago = {59 * MIN + 30000, HOUR, DAY - 30000, DAY, 32 * DAY - 30000, 32 * DAY};
        String[] shown = {"59 min", "1 h", "23 h", "1 d", "31 d", "over a month"};
        for (int i = 0; i < ago.length; i++) {
            assertEquals(shown[i], Tools.doRemainTime(now - ago[i]));
        }
        Date date = new Date(1500000000000L);
        long t = date.getTime();
        FeedEntry ahead = entry(1, t + 10 * MIN, date, "Caf&#xE9; &amp; th&eacute; &unknown;");
        // Both future dates come out 30 min earlier: t + 10 min becomes t - 20 min and t + 30 min
        // becomes t. Known HTML entities in the title are decoded and unknown ones kept.
        assertEquals(t - 20 * MIN, ahead.getPubDate());
        assertEquals("Café & thé &unknown;", ahead.getTitle());
        assertEquals(t, entry(2, t + 30 * MIN, date, "x").getPubDate());
        assertEquals(t - 5 * HOUR, entry(3, t - 5 * HOUR, date, "x").getPubDate());

        // Each row is width, height, requested width, requested height and the expected sample
        // size; for example, 4000 x 3000 asked to fit 1000 x 750 gives 2.
        int[][] sizes = {{4000, 3000, 1000, 750, 2}, {4000, 3000, 400, 300, 8}, {500, 400, 1000, 750, 1},
                {100, 2000, 100, 100, 1}};
        for (int[] s : sizes) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = s[0];
            options.outHeight = s[1];
            assertEquals(s[4], Tools.calculateInSampleSize(options, s[2], s[3]));
        }
    }

    @Test
    public void connectionStateAndConnector() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network that is only CONNECTING already counts as connected; no active network
        // counts as not connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(Tools.checkConnection(app()));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Tools.checkConnection(app()));

        InternetConnector connector = new InternetConnector();
        String host = app().getString(R.string.url_host_live);
        // version/0 answers 1 and version/1 answers 0, and the connector still works after
        // dispose.
        assertEquals(1, connector.doGetJson(host + "version/0").getInt("version"));
        connector.dispose();
        assertEquals(0, connector.doGetJson(host + "version/1").getInt("version"));
        try {
            // For an unknown user the server's error text reaches the caller as the message of a
            // ConnectionException.
            connector.doGetJsonArray(host + "source/stranger/Mutations/0");
            fail();
        } catch (ConnectionException e) {
            assertEquals("Unknown user: stranger", e.getMessage());
        }
    }

    /**
     * Only when startOtherServer replaced the server does this stop the replacement and restart
     * the shared one, so later tests find the usual data on the port.
     */
    @After
    public void restoreServer() throws Exception {
        if (other != null) {
            other.stop();
            other = null;
            server.start();
        }
    }

    /**
     * Version 2, and three news: SPORT, the newest, NATIONAL, then ECONOMY with an image.
     */
    private static void startOtherServer() throws Exception {
        registered();
        // market.png is copied under target/bg so that the replacement server has the image news 3
        // refers to.
        File images = new File("target/bg/images");
        images.mkdirs();
        Files.copy(new File("stubs/newsserver/images/market.png").toPath(), new File(images, "market.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        File data = new File("target/bg/news.json");
        // Single quotes are turned into double quotes before writing. minutesAgo orders the news:
        // SPORT 1 min, ECONOMY 2 min, NATIONAL 5 min ago.
        Files.write(data.toPath(), ("{'version': 2, 'releaseNote': 'Version 2', 'articles': ["
                + "{'id': 1, 'minutesAgo': 1, 'category': 'SPORT', 'source': 'M', 'title': 'Cup'},"
                + "{'id': 2, 'minutesAgo': 5, 'category': 'NATIONAL', 'source': 'M', 'title': 'Census'},"
                + "{'id': 3, 'minutesAgo': 2, 'category': 'ECONOMY', 'source': 'M', 'title': 'Fuel prices fall',"
                + " 'image': 'market.png'}]}").replace('\'', '"').getBytes("UTF-8"));
        // The shared server stops first so that the new one can bind port 8089.
        server.stop();
        other = new NewsServer(8089, data);
        other.start();
    }

    /**
     * Chooses one category, fires the alarm and runs the update it starts until the wake lock is let go.
     */
    private static void update(ShadowAlarmManager alarms, String category) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putStringSet("pref_category", new HashSet<String>(Arrays.asList(category))).commit();
        // The update id is reset to 0 before each cycle, so the two calls in the alarm test start
        // from the same state.
        StatePref.getInstance().setUpdateId("0");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling delivers the alarm, which starts UpdateService; Robolectric only records that
        // start, so the service is then built and started by hand.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(UpdateService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
        waitFor(new Condition() {
            public boolean holds() {
                // The cycle counts as finished when the latest wake lock is no longer held.
                return !ShadowPowerManager.getLatestWakeLock().isHeld();
            }
        });
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click runs what the button posted, such as starting the store activity,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops and starts the activity n times; gives the rate dialog shown meanwhile, or null.
     */
    private static AlertDialog restarts(ActivityController<MainActivity> main, int n) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < n; i++) {
            main.pause().stop().restart().resume();
        }
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing with the dialog from before shows whether a new one appeared; only the latest
        // is returned.
        return latest == before ? null : latest;
    }

    private static FeedEntry entry(int id, long pubDate, Date now, String title) {
        // Builds a DTO from JSON and passes it through Tools.doCleanFeed with the given now. The
        // category is NATIONAL and url and source are placeholders; the title goes in unescaped,
        // so it must not contain a quote.
        return Tools.doCleanFeed(new Gson().fromJson(("{'id': " + id + ", 'pubDate': " + pubDate + ", 'title': '" + title
                + "', 'category': 'NATIONAL', 'url': 'u', 'sourceName': 's', 'sourceImageUrl': '', 'shortDescription': ''}")
                .replace('\'', '"'), FeedEntryDTO.class), now);
    }
}
