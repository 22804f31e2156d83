/*
 * Shows one feed entry in full. The arguments set by newInstance say which entry to show and
 * whether it comes from the database or from the application's in-memory store. onCreateView loads
 * the entry, marks it read, and fills in the header image, title, article body, source logo, name
 * and date. It also wires the button to pass the entry's URL to the host activity, which is held
 * as the listener from onAttach until onDetach.
 */
package cm.samlac.camerbroker.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.communication.AsyncDBTask;
import cm.samlac.camerbroker.communication.Communicator;
import cm.samlac.camerbroker.db.DataBaseHandler;
import cm.samlac.camerbroker.db.FeedEntry;
import cm.samlac.camerbroker.utils.Constants;

import com.squareup.picasso.Picasso;

import java.util.Date;

public class DetailFragment extends Fragment {
    /**
     * Interface to communicate between Activities and Fragment
     */
    public interface OnSourceSelectedListener {
        /**
         * This method is triggered when the source is clicked
         */
        public void onSourceSelected(String url);
    }

    /**
     * Set in onAttach when the host activity implements the interface. It is null before attach,
     * after detach, or when the host does not implement it.
     */
    OnSourceSelectedListener mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_display_article, container, false);
        ImageView image = (ImageView) root.findViewById(R.id.image2);
        TextView title = (TextView) root.findViewById(R.id.text_image2);
        TextView article = (TextView) root.findViewById(R.id.text_fragement2);
        ImageView imageSource = (ImageView) root.findViewById(R.id.source_image2);
        TextView sourceName = (TextView) root.findViewById(R.id.source_name2);
        TextView date = (TextView) root.findViewById(R.id.source_date2);
        final Button button = (Button) root.findViewById(R.id.url_button);

        // Both values come from newInstance. A fragment built without it has no arguments Bundle,
        // and a missing key reads as 0 or false.
        int feedId = this.getArguments().getInt(Constants.ARG_FEED_ID);
        boolean isMain = this.getArguments().getBoolean(Constants.ARG_IS_MAIN);

        // When isMain is true the entry is read from the database singleton; otherwise it comes
        // from the application object's in-memory store.
        FeedEntry mFeedEntry;
        if (isMain) {
            mFeedEntry = DataBaseHandler.getInstance().getFeed(feedId);
        } else {
            mFeedEntry = ((CamerBroker) CamerBroker.getAppContext()).getFeedFromMemory(feedId);
        }

        // The read flag is set on the entry in both cases, but only main entries are written back
        // through AsyncDBTask.
        mFeedEntry.setReaded(true);
        if (isMain) {
            AsyncDBTask.getInstance().updateFeed(mFeedEntry);
        }

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        // The header image is shown only when the entry has a non-empty image URL and the
        // show-image preference is false, which is also the default when it is unset. Otherwise
        // the image is removed from the layout and the title gets a green rather than a black
        // translucent background.
        if (mFeedEntry.getImageUrl() != null && !mFeedEntry.getImageUrl().isEmpty() &&
                !SP.getBoolean(getActivity().getString(R.string.key_pref_show_image), false)) {
            image.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(mFeedEntry.getImageUrl()).into(image);
            title.setBackgroundResource(R.color.black_transparent);
        } else {
            image.setVisibility(View.GONE);
            title.setBackgroundResource(R.color.tori_green_transparent);
        }


        title.setText(mFeedEntry.getTitle());
        Communicator.getInstance().getContent(mFeedEntry, article);
        // Makes links inside the article text respond to taps.
        article.setMovementMethod(LinkMovementMethod.getInstance());
        Picasso.with(getActivity()).load(mFeedEntry.getSourceImageUrl()).into(imageSource);
        // getPubDate is passed to Date(long), so it is read as milliseconds since the epoch and
        // printed in Date's default format.
        date.setText(new Date(mFeedEntry.getPubDate()).toString());
        sourceName.setText(mFeedEntry.getSourceName());
        // Copied to a final local so the anonymous click listener can capture it.
        final String url = mFeedEntry.getUrl();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onSourceSelected(url);
            }
        });

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Use the container activity as callback if it implements the interface;
        // otherwise the callback is left unset
        try {
            mCallback = (OnSourceSelectedListener) activity;
        } catch (ClassCastException e) {
            return;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        mCallback = null;
    }

    /**
     * Stores the id and source flag in the arguments Bundle, which the system keeps when it
     * recreates the fragment.
     */
    public static DetailFragment newInstance(int feedId, boolean isMain) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putInt(Constants.ARG_FEED_ID, feedId);
        args.putBoolean(Constants.ARG_IS_MAIN, isMain);
        fragment.setArguments(args);
        return fragment;
    }
}
