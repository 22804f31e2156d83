// Stand-in for the ActionBar-PullToRefresh library's Options. This is NOT the real
// library: it is a small local replacement with only what the app calls.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {

    /** How far (in dp) a pullable view must be pulled down to start a refresh. */
    final float refreshScrollDistanceDp;

    private Options(float refreshScrollDistanceDp) {
        this.refreshScrollDistanceDp = refreshScrollDistanceDp;
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private static final float DEFAULT_REFRESH_SCROLL_DISTANCE_DP = 64f;

        Builder() {
        }

        public Options build() {
            return new Options(DEFAULT_REFRESH_SCROLL_DISTANCE_DP);
        }
    }
}
