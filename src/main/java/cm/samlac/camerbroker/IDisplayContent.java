/*
 * Puts an article's detail view into a container of an activity.
 */
package cm.samlac.camerbroker;

import android.app.Activity;

public interface IDisplayContent {
	public void displayContent(Activity activity, String url, int feedId, boolean isMain, int target);
}
