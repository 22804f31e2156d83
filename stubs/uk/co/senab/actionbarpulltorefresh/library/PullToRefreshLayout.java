// Stand-in for the ActionBar-PullToRefresh library's PullToRefreshLayout. This is NOT the
// real library: it is a small local replacement. Pulling one of the pullable views down
// (while it is scrolled to its top) far enough starts a refresh: the header progress bar
// shows and the listener is told, until setRefreshComplete() is called.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private final DefaultHeaderTransformer headerTransformer;
    private final int touchSlop;
    private final List<View> pullables = new ArrayList<View>();
    private OnRefreshListener listener;
    private float refreshDistancePx;

    private boolean refreshing;
    private View pullTarget;
    private float initialY;
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerTransformer = new DefaultHeaderTransformer(context);
        addView(headerTransformer.getHeaderView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public HeaderTransformer getHeaderTransformer() {
        return headerTransformer;
    }

    /** Ends the current refresh and hides the header. */
    public void setRefreshComplete() {
        refreshing = false;
        headerTransformer.onRefreshComplete();
    }

    /** Moves the children of {@code viewGroup} (in order, under the header) into this layout, which takes their place. */
    void takeChildrenOf(ViewGroup viewGroup) {
        while (viewGroup.getChildCount() > 0) {
            View child = viewGroup.getChildAt(0);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            viewGroup.removeViewAt(0);
            int index = indexOfChild(headerTransformer.getHeaderView());
            if (params != null) {
                addView(child, index, params); // converted to FrameLayout params if need be
            } else {
                addView(child, index);
            }
        }
        viewGroup.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    void setUp(Options options, List<View> pullableViews, OnRefreshListener refreshListener) {
        refreshDistancePx = options.refreshScrollDistanceDp * getResources().getDisplayMetrics().density;
        pullables.clear();
        pullables.addAll(pullableViews);
        listener = refreshListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Reached only when no child took the touch, or after we intercepted it.
        handleTouch(ev);
        return pullTarget != null;
    }

    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pulling = false;
                pullTarget = isEnabled() && listener != null ? findPullableAt(ev.getX(), ev.getY()) : null;
                initialY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return handleMove(ev.getY());
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasPulling = pulling;
                pulling = false;
                pullTarget = null;
                return wasPulling;
            default:
                return pulling;
        }
    }

    /** True once this gesture is a pull (so it is taken away from the children). */
    private boolean handleMove(float y) {
        if (pullTarget == null) {
            return false;
        }
        if (!pulling) {
            if (refreshing) {
                return false;
            }
            if (pullTarget.canScrollVertically(-1)) {
                initialY = y; // not at its top yet: a pull counts from where it gets there
                return false;
            }
            if (y - initialY <= touchSlop) {
                return false;
            }
            pulling = true;
        }
        if (!refreshing && y - initialY >= refreshDistancePx) {
            refreshing = true;
            headerTransformer.onRefreshStarted();
            listener.onRefreshStarted(pullTarget);
        }
        return true;
    }

    private View findPullableAt(float x, float y) {
        int[] here = new int[2];
        int[] there = new int[2];
        getLocationInWindow(here);
        float windowX = x + here[0];
        float windowY = y + here[1];
        for (View view : pullables) {
            if (!view.isShown()) {
                continue;
            }
            view.getLocationInWindow(there);
            if (windowX >= there[0] && windowX < there[0] + view.getWidth()
                    && windowY >= there[1] && windowY < there[1] + view.getHeight()) {
                return view;
            }
        }
        return null;
    }
}
