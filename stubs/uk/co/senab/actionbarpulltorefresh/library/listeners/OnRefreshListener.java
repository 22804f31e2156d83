// Stand-in for the ActionBar-PullToRefresh library's OnRefreshListener. This is NOT the
// real library: it is a small local replacement with only what the app calls.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

    /** A pull on {@code view} went far enough: the app should refresh. */
    void onRefreshStarted(View view);
}
