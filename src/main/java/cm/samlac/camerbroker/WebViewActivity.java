/*
 * Opens the page given by the ARG_FEED_URL extra in a WebView with JavaScript and zoom enabled,
 * and shows load progress in the window progress bar and title. A load error shows a short toast
 * and closes the activity. When the show-image preference is on (the same one that makes the list
 * adapters hide thumbnails), a warning toast is shown. An ad view is added to the layout and
 * follows the activity lifecycle.
 */
package cm.samlac.camerbroker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import cm.samlac.camerbroker.utils.Constants;

/**
 * This activity display article from the web by repositioning to the URL.
 */
public class WebViewActivity extends Activity{
    private WebView webView;
    private View adView;
    /**
     * Called when the activity is first created.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView; the progress bar is made visible
        // afterwards.
        this.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_webview);
        this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        webView = (WebView) findViewById(R.id.webViewContainer);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Passing true also clears disk files, so each visit fetches the page again.
        webView.clearCache(true);
        Bundle extras = this.getIntent().getExtras();
        String feedUrl = extras.getString(Constants.ARG_FEED_URL);
        final Activity activity = this;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView reports 0 to 100 while the window progress bar spans 0 to 10000, so 45
                // becomes 4500. The title shows the loading text until progress reaches 100, then
                // returns to the app name.
                activity.setProgress(progress * 100);
                activity.setTitle(getString(R.string.loading));
                if (progress == 100)
                    activity.setTitle(R.string.app_name);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error reported during the load ends the activity after the toast, so the
                // user is returned to the previous screen.
                Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        webView.loadUrl(feedUrl);
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        if (SP.getBoolean(getString(R.string.key_pref_show_image), false)) {
            Toast.makeText(this, getString(R.string.warning_eco_mode), Toast.LENGTH_LONG).show();
        }
        final LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
        adView=((CamerBroker) CamerBroker.getAppContext()).onCreateAd(this, layout);
        layout.addView(adView);
    }

    /**
     * Pauses the ad before super.onPause; the ad is resumed after super.onResume and destroyed
     * before super.onDestroy.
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
}
