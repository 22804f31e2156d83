/*
 * Shows the feed list for one category tab. The tab index is kept in the fragment arguments and
 * passed to Communicator for the first load, for each further page the endless scroll listener
 * asks for, and for pull-to-refresh. Item clicks go to the host activity, which must implement
 * OnHeadlineSelectedListener. A long press stores the row in selectedItem and opens a contextual
 * action mode whose delete and read-later actions act on that row, and the ignore flag keeps
 * selectedItem through the mode's teardown until the delete confirmation is answered.
 */
package cm.samlac.camerbroker.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Toast;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.adapter.ListBrokerAdapter;
import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.communication.AsyncDBTask;
import cm.samlac.camerbroker.communication.Communicator;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class CamerListFragment extends ListFragment
        implements AdapterView.OnItemClickListener, OnRefreshListener {
    private static final String ARG_POSITION = "position";
    /**
     * Non-null while the contextual action mode is open; it is held as Object and cast to
     * ActionMode where it is finished.
     */
    protected Object mActionMode;
    OnHeadlineSelectedListener mCallback;
    boolean STATE_REFRESHING = false;
    /**
     * Position of the long-pressed row, or -1 when there is none; the delete and read-later
     * actions read it.
     */
    public int selectedItem = -1;
    /**
     * Set by the delete action so that onDestroyActionMode, which runs when the mode finishes and
     * before the dialog is answered, does not reset selectedItem.
     */
    public boolean ignore = false;
    /**
     * Lets the anonymous scroll listener pass this fragment on, since inside the listener this
     * refers to the listener itself.
     */
    private CamerListFragment listFragment;
    public ListAdapter tmpBrokerAdapter;
    int mLastFirstVisibleItem = 0;
    float startY = 0;
    int THRESHOLD = 50;
    boolean STATE_REFRESH_ENABLED = false;
    private PullToRefreshLayout mPullToRefreshLayout;
    private int page = 1;

    private int currentFirstVisibleItem = 0;
    private int currentVisibleItemCount = 0;
    private int currentScrollState = 0;
    private boolean isLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_main, container,
                                     false);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            mCallback = (OnHeadlineSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                                                 + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Drops the activity reference so the fragment does not keep a detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        mCallback = null;
    }

    /**
     * The tab position goes into the arguments, which the framework restores when it recreates the
     * fragment, and every Communicator call reads it from there.
     */
    public static Fragment newInstance(int position) {
        CamerListFragment f = new CamerListFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run at this point, so getView is available; the progress bar is
        // shown and the empty text hidden before the first load starts.
        setIsEmptyInit();

        // Read tab content
        Communicator.getInstance()
                .readFeadByCategory(this, getArguments().getInt(ARG_POSITION));

        getListView().setOnItemClickListener(this);

        listFragment = this;
        // Each page the scroll listener requests is loaded for the same category through
        // Communicator.
        getListView().setOnScrollListener(new EndlessScrollListener(4, -1) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                Communicator.getInstance()
                        .loadMoreByCategory(listFragment, getArguments().getInt(ARG_POSITION), page);
            }
        });

        // Long click opens the contextual action mode
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position,
                                           long arg3) {
                boolean ret = true;
                // While a mode is already open, the long press is not consumed and no second mode
                // is started.
                if (mActionMode != null) {
                    ret = false;
                } else {

                    selectedItem = position;
                    tmpBrokerAdapter = (ListAdapter) adapter.getAdapter();
                    mActionMode =
                            ((ActionBarActivity) getActivity()).startSupportActionMode(
                                    mActionModeCallback);
                    view.setSelected(true);
                    ret = true;

                }
                return ret;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // We need to create a PullToRefreshLayout manually
        ViewGroup viewGroup = (ViewGroup) view;
        mPullToRefreshLayout = new PullToRefreshLayout(viewGroup.getContext());

        // We can now setup the PullToRefreshLayout
        ActionBarPullToRefresh.from(getActivity())
                // We need to insert the PullToRefreshLayout into the Fragment's ViewGroup
                .options(Options.create().build())
                .insertLayoutInto(viewGroup)
                        // Here we mark just the ListView and it's Empty View as pullable
                .theseChildrenArePullable(getListView(),
                                          getListView().getEmptyView())
                .listener(this)
                .setup(mPullToRefreshLayout);

        // The cast relies on the default header transformer, since the setup above sets no other
        // one.
        DefaultHeaderTransformer dht = (DefaultHeaderTransformer) mPullToRefreshLayout
                .getHeaderTransformer();

        dht.setProgressBarStyle(0);
        dht.setProgressBarColor(getResources().getColor(R.color.tori_pull_to_refresh_line));
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        mCallback.onArticleSelected(adapter, view, position, id);
    }

    @Override
    public void onRefreshStarted(View view) {
        // Hands the layout to Communicator together with the category; this method never stops the
        // refresh indicator itself.
        Communicator.getInstance()
                .readFeadJsonAndDB(this, mPullToRefreshLayout, getArguments().getInt(ARG_POSITION));
    }

    /**
     * Callback for the mode started on long press; both actions finish the mode, and finishing
     * runs onDestroyActionMode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_actionmode, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret;
            if (item.getItemId() == R.id.menu_actionmode_delete) {
                // Must be set before mode.finish, because finishing runs onDestroyActionMode,
                // which would otherwise clear selectedItem before the dialog's yes button reads
                // it.
                ignore = true;
                delete();
                mode.finish(); // Action picked, so close the CAB
                ret = true;
            } else if (item.getItemId() == R.id.menu_actionmode_offline) {
                // readLater runs to completion before finish, so it still sees selectedItem; the
                // mode's teardown then resets it to -1.
                readLater();
                mode.finish(); // Action picked, so close the CAB
                ret = true;
            } else {
                ret = false;
            }

            return ret;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            if (!ignore) {
                selectedItem = -1;
            }
        }
    };

    /**
     * Only opens the confirmation dialog. The yes handler removes the row from the adapter,
     * deletes the stored entry by id through AsyncDBTask, refreshes the list, and then clears
     * ignore and selectedItem.
     */
    private void delete() {
        // Confirm delete dialog
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.delete_confirmation))
                .setPositiveButton(getString(R.string.yes), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                ListBrokerAdapter listAdapter =
                                        (ListBrokerAdapter) getListAdapter();
                                // The item is read before remove, because after removal the same
                                // position points at the following row.
                                SingleRow sr = (SingleRow) listAdapter.getItem(selectedItem);
                                listAdapter.remove(selectedItem);
                                AsyncDBTask.getInstance().deleteFeed(sr.getId());
                                listAdapter.notifyDataSetChanged();
                                Toast.makeText(getActivity(), getString(R.string.delete),
                                               Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                ignore = false;
                                selectedItem = -1;
                            }
                        }
                )
                .setNegativeButton(getString(R.string.no), new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).create().show();
    }

    /**
     * When offline, it only shows a message and saves nothing. When online, it flags the entry as
     * saved in storage through AsyncDBTask and marks the row object saved, so the list shows the
     * change without reloading.
     */
    private void readLater() {
        if (!((CamerBroker) CamerBroker.getAppContext()).isOnline()) {
            Toast.makeText(getActivity(), getString(R.string.quit_message),
                           Toast.LENGTH_LONG).show();
        } else {
            ListBrokerAdapter listAdapter = (ListBrokerAdapter) getListAdapter();
            SingleRow sr = (SingleRow) listAdapter.getItem(selectedItem);

            AsyncDBTask.getInstance().saveFeed(sr.getId());
            sr.setSaved(true);
            listAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.read_later),
                           Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing the mode runs onDestroyActionMode, which sets mActionMode back to null.
        if (mActionMode != null) {
            ((ActionMode) mActionMode).finish();
        }

    }

    /**
     * Both views are looked up in the fragment's own view, so this must only run while that view
     * exists.
     */
    public void setIsEmpty() {
        getView().findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.empty_progressbar).setVisibility(View.GONE);
    }

    /**
     * Opposite of setIsEmpty: hides the empty text and shows the progress bar while a load is
     * pending.
     */
    public void setIsEmptyInit() {
        getView().findViewById(R.id.empty_text).setVisibility(View.GONE);
        getView().findViewById(R.id.empty_progressbar).setVisibility(View.VISIBLE);
    }

    public interface OnHeadlineSelectedListener {
        public void onArticleSelected(AdapterView<?> adapter, View view, int position, long id);
    }
}
