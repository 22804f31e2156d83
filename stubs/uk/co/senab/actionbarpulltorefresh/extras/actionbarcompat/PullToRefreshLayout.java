// Stand-in for the ActionBar-PullToRefresh library's ActionBarCompat PullToRefreshLayout.
// This is NOT the real library: it is a small local replacement that behaves exactly like
// the base layout.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;

public class PullToRefreshLayout extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
    }
}
