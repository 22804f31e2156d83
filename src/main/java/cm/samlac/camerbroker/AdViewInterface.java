/*
 * Lifecycle of a banner ad view: create it inside a layout, then resume, pause and destroy it.
 */
package cm.samlac.camerbroker;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public interface AdViewInterface {
	View onCreateAd(Context context, LinearLayout layout);
	void onResumeAd(View adView);
	void onPauseAd(View adView);
	void onDestroyAd(View adView);
}
