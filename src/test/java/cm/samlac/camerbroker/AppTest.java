package cm.samlac.camerbroker;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cm.samlac.camerbroker.db.DataBaseHandler;
import newsserver.NewsServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared ground of the tests: the news server stand-in on the port of R.string.url_host_live,
 * the app's singletons made anew for each test, and a wait that keeps the main looper running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static NewsServer server;

    public interface Condition {
        boolean holds() throws Exception;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new NewsServer(8089, new File("stubs/newsserver/news.json"));
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Lets the tasks still queued finish, then drops the singletons that hold this test's context.
     */
    @After
    public void resetSingletons() throws Exception {
        drain();
        setStatic(StatePref.class, "INSTANCE", null);
        setStatic(DataBaseHandler.class, "sInstance", null);
    }

    /**
     * Waits until the background tasks queued so far have run and posted their results, and no task
     * queued meanwhile runs: the app's database work all goes through AsyncTask's serial executor,
     * whose writers close the shared connection. Only then may a test use the database itself.
     */
    protected static void drain() throws Exception {
        final AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute();
        final Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
        active.setAccessible(true);
        waitFor(new Condition() {
            public boolean holds() throws Exception {
                synchronized (AsyncTask.SERIAL_EXECUTOR) {
                    return last.getStatus() == AsyncTask.Status.FINISHED && active.get(AsyncTask.SERIAL_EXECUTOR) == null;
                }
            }
        });
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, ten milliseconds of its clock a step, until the condition holds.
     */
    protected static void waitFor(Condition condition) throws Exception {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.holds()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Waits until the start's registration is done.
     */
    protected static void registered() throws Exception {
        waitFor(new Condition() {
            public boolean holds() {
                return !app().isDoRegistration();
            }
        });
    }

    protected static CamerBroker app() {
        return (CamerBroker) CamerBroker.getAppContext();
    }

    /**
     * Starts MainActivity as the launcher does, waits until the first tab lists its rows and its
     * background tasks are done.
     */
    protected static ActivityController<MainActivity> startMain(Intent extras) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("cm.samlac.camerbroker", MainActivity.class.getName());
        if (extras != null) {
            launcher.putExtras(extras);
        }
        final ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launcher).setup();
        waitFor(new Condition() {
            public boolean holds() {
                ListView list = firstList(controller.get());
                return list != null && list.getCount() > 0;
            }
        });
        drain();
        return controller;
    }

    /**
     * The list of the first tab: the pager lays out its pages in order.
     */
    protected static ListView firstList(MainActivity activity) {
        return find(activity.findViewById(R.id.content_frame), ListView.class);
    }

    /**
     * The first shown view of the type in the tree under view, or null.
     */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
