package cm.samlac.camerbroker.fragment;

import android.widget.AbsListView;

/**
 * Asks for the next page when the user scrolls within visibleThreshold rows of the end. A page
 * counts as loaded once the list has grown, and no new page is asked for before that.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	private int visibleThreshold;
	/**
	 * The last page shown. The first rows that arrive count as page startPage + 1, so with -1
	 * they are page 0 and the first request is for page 1.
	 */
	private int currentPage;
	private int previousTotalItemCount = 0;
	private boolean loading = true;
	private int startingPageIndex;

	public EndlessScrollListener(int visibleThreshold, int startPage) {
		this.visibleThreshold = visibleThreshold;
		this.startingPageIndex = startPage;
		this.currentPage = startPage;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// A shorter list means it was replaced: start over as if it were new, so its rows count
		// as the first page again.
		if (totalItemCount < previousTotalItemCount) {
			currentPage = startingPageIndex;
			previousTotalItemCount = 0;
			loading = true;
		}
		// The list has grown, so the page asked for (or the first one) has arrived.
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}
		if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
			onLoadMore(currentPage + 1, totalItemCount);
			loading = true;
		}
	}

	/**
	 * Loads the given page; the list must grow by its rows for the next page to be asked for.
	 */
	public abstract void onLoadMore(int page, int totalItemsCount);

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
