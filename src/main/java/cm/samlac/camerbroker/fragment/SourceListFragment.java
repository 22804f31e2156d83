package cm.samlac.camerbroker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.adapter.SingleRow;
import cm.samlac.camerbroker.adapter.SourceListAdapter;
import cm.samlac.camerbroker.communication.AsyncDBTask;
import cm.samlac.camerbroker.communication.FeedItemLoader;
import cm.samlac.camerbroker.utils.Constants;

import java.util.List;

/**
 * Lists feed rows from a loader. A long press opens a contextual action bar that can save the
 * chosen row for offline reading.
 */
public class SourceListFragment extends ListFragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<List<SingleRow>> {
    /**
     * Interface to communicate with activities and fragments
     */
    public interface OnHeadlineSelectedListener {
        /**
         * This method gets triggered when an article is clicked
         *
         * @param parent   : the parent Adapter
         * @param view     : the view of the clicked element
         * @param position : the index of the clicked article
         * @param id       : the id of the clicked article
         */
        public void onArticleSelected(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Kept as Object and cast to the support ActionMode where it is used. It is non-null only
     * while the contextual bar is open.
     */
    protected Object mActionMode; // the object to open ActionMode
    OnHeadlineSelectedListener mCallback; // notifies the Activity that an Item has been selected

    int mLastFirstVisibleItem = 0;
    float startY = 0f;
    int THRESHOLD = 50;

    boolean STATE_REFRESH_ENABLED = false;
    boolean STATE_REFRESHING = false;

    /**
     * The adapter position chosen by long press, or -1 when none is chosen.
     */
    public int selectedItem = -1;

    private SourceListAdapter mAdapter;
    /**
     * When true, closing the action mode keeps selectedItem instead of resetting it to -1.
     */
    public boolean ignore = false;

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

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_main, container, false);
        return v;
    }

    public static Fragment newInstance(String source) {
        SourceListFragment fragment = new SourceListFragment();
        Bundle args = new Bundle();
        // The loader reads "source_name" from the host activity's intent extras, not from these
        // arguments.
        args.putString(Constants.ARG_SOURCE_NAME, source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new SourceListAdapter(getActivity());
        setListAdapter(mAdapter);
        // Loader id 0 is the only loader this fragment uses.
        getLoaderManager().initLoader(0, null, this);

        // Shows the progress bar while the first load runs. This relies on getView(), which is
        // available because onCreateView has already returned.
        setIsEmptyInit();
        getListView().setOnItemClickListener(this);

        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                // Returning false while a bar is already open leaves the long press unconsumed and
                // keeps the current selection.
                if (mActionMode != null) {
                    return false;
                } else {
                    selectedItem = position;
                    // Start the CAB using the ActionMode.Callback defined below
                    mActionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(mActionModeCallback);
                    view.setSelected(true);
                    return true;
                }
            }
        });
    }

    // Define the callback when the user selects an Item in the list
    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        mCallback.onArticleSelected(adapter, v, position, id);
    }

    // Saves the selected feed for offline reading
    private void readLater() {
        // Saving needs a network connection. When offline, only a message is shown.
        CamerBroker cb = (CamerBroker) CamerBroker.getAppContext();
        if (!cb.isOnline()) {
            Toast.makeText(getActivity(), getString(R.string.quit_message), Toast.LENGTH_LONG).show();
        } else {
            // Uses the position stored on long press, which must still be valid in the adapter.
            SingleRow sr = mAdapter.getItem(selectedItem);
            AsyncDBTask.getInstance().saveFeed(sr.getId());
            // Flags the row as saved at once, so the list can show it before the background save
            // finishes.
            sr.setSaved(true);
            mAdapter.notifyDataSetChanged();
            Toast.makeText(getActivity(), getString(R.string.read_later), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closing the bar here runs onDestroyActionMode, which clears mActionMode and the
        // selection unless ignore is set.
        if (mActionMode != null) {
            ((ActionMode) mActionMode).finish();
        }
    }

    // Callback for the contextual action bar
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_actionmode, menu);
            MenuItem deleteMenuItem = menu.findItem(R.id.menu_actionmode_delete);
            // The shared action-mode menu also has a delete item, which is hidden in this list.
            deleteMenuItem.setVisible(false);
            return true; // Return true if the action mode should be shown
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_actionmode_offline:
                    readLater();
                    mode.finish(); // Action picked, so close the CAB
                    return true;

                default:
                    return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            // Keeps the selection when closing is driven by other code that sets ignore.
            if (!ignore) {
                selectedItem = -1;
            }
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false signals that the menu was not changed.
            return false;
        }
    };

    public void setIsEmpty() {
        getView().findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.empty_progressbar).setVisibility(View.GONE);
    }

    public void setIsEmptyInit() {
        getView().findViewById(R.id.empty_text).setVisibility(View.GONE);
        getView().findViewById(R.id.empty_progressbar).setVisibility(View.VISIBLE);
    }

    @Override
    public Loader<List<SingleRow>> onCreateLoader(int id, Bundle bundle) {
        String sourceName = getActivity().getIntent().getExtras().getString(Constants.ARG_SOURCE_NAME);
        return new FeedItemLoader(getActivity(), sourceName);
    }

    @Override
    public void onLoadFinished(Loader<List<SingleRow>> listLoader, List<SingleRow> fetchedList) {
        // Only the first delivered list fills the adapter. Later results are ignored while the
        // adapter still has rows.
        if (mAdapter.isEmpty()) {
            mAdapter.setData(fetchedList);
        }
        setIsEmpty();
    }

    @Override
    public void onLoaderReset(Loader<List<SingleRow>> listLoader) {
        // Drops the rows when the loader's data is no longer valid.
        mAdapter.setData(null);
    }
}
