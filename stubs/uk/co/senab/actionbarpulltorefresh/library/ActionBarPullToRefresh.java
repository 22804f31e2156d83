// Stand-in for the ActionBar-PullToRefresh library's ActionBarPullToRefresh. This is NOT
// the real library: it is a small local replacement with only what the app calls.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {

    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity activity;
        private Options options;
        private ViewGroup insertInto;
        private final List<View> pullables = new ArrayList<View>();
        private OnRefreshListener listener;

        SetupWizard(Activity activity) {
            this.activity = activity;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        /** On setup, the layout takes over all of {@code viewGroup}'s children and goes in their place. */
        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            this.insertInto = viewGroup;
            return this;
        }

        /** Views a pull can start on; null entries are ignored. */
        public SetupWizard theseChildrenArePullable(View... views) {
            if (views != null) {
                for (View view : views) {
                    if (view != null) {
                        pullables.add(view);
                    }
                }
            }
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            if (insertInto != null) {
                layout.takeChildrenOf(insertInto);
            }
            layout.setUp(options != null ? options : Options.create().build(), pullables, listener);
        }
    }
}
