package cm.samlac.camerbroker;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cm.samlac.camerbroker.adapter.SingleRow;
import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, not a test: the news server stand-in, then the Application and the launcher
 * activity as Android makes them. Prints the main screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The port of R.string.url_host_live.
        NewsServer server = new NewsServer(8089,
                new File(System.getProperty("newsData", "stubs/newsserver/news.json")));
        server.start();
        try {
            // The Application is made here, after the server is up, as Android makes it on the
            // first launch; the launcher intent is the manifest's.
            Application app = RuntimeEnvironment.getApplication();
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher)
                    .setup().get();
            ListView list = null;
            for (int i = 0; i < 1000 && (list == null || list.getCount() == 0); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                list = AppTest.firstList(activity);
            }
            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            // The fragment tag gives MainFragment's root, the pager, the id content_frame.
            ViewPager pager = (ViewPager) activity.findViewById(R.id.content_frame);
            StringBuilder tabs = new StringBuilder();
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                tabs.append(i > 0 ? " | " : "").append(pager.getAdapter().getPageTitle(i));
            }
            System.out.println("Tabs: " + tabs);
            System.out.println("User id: " + StatePref.getInstance().getUserId());
            for (int i = 0; list != null && i < list.getCount(); i++) {
                SingleRow row = (SingleRow) list.getItemAtPosition(i);
                System.out.println("  " + row.getTitle() + " | " + row.getSource() + " | "
                        + row.getUpTime());
            }
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream("target/start.png");
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: target/start.png");
        } finally {
            server.stop();
        }
    }
}
