// Stand-in for the ActionBar-PullToRefresh library's HeaderTransformer. This is NOT the
// real library: it is a small local replacement; the layout uses it to show and hide
// its header while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.view.View;

public abstract class HeaderTransformer {

    /** The view the layout places at its top. */
    abstract View getHeaderView();

    /** A refresh started: show the header. */
    abstract void onRefreshStarted();

    /** The refresh is over: hide the header. */
    abstract void onRefreshComplete();
}
