// Stand-in for the ActionBar-PullToRefresh library's DefaultHeaderTransformer. This is
// NOT the real library: it is a small local replacement whose header is a thin,
// indeterminate horizontal progress bar shown only while refreshing.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

public class DefaultHeaderTransformer extends HeaderTransformer {

    private final ProgressBar progressBar;

    DefaultHeaderTransformer(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
    }

    /** A horizontal bar (style 0) is the only style this stand-in draws. */
    public void setProgressBarStyle(int style) {
    }

    /** Tints the progress bar. */
    public void setProgressBarColor(int color) {
        Drawable drawable = progressBar.getIndeterminateDrawable();
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

    @Override
    View getHeaderView() {
        return progressBar;
    }

    @Override
    void onRefreshStarted() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    void onRefreshComplete() {
        progressBar.setVisibility(View.GONE);
    }
}
