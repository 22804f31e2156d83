/*
 * Shows a single comment (picture, author name, date, text, and like and unlike counts), reading
 * every value from the arguments bundle that newInstance fills, so the values survive recreation
 * of the fragment.
 */
package cm.samlac.camerbroker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cm.samlac.camerbroker.R;

public class CommentFragment extends Fragment {
    private static final String ARG_COMMENT_COM = "comment_com";
    private static final String ARG_COMMENT_DATE = "comment_date";
    private static final String ARG_COMMENT_IMAGE = "comment_image";
    private static final String ARG_COMMENT_LIKE = "comment_like";
    private static final String ARG_COMMENT_NAME = "comment_name";
    private static final String ARG_COMMENT_ULIKE = "comment_ulike";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comment, container,
                                     false);

        ImageView im = (ImageView) view.findViewById(R.id.comment_picture);
        // The image argument is a drawable resource id. The counts below are turned into strings
        // because TextView.setText with an int looks up a string resource by that id instead of
        // showing the number. A missing int argument reads as 0 and a missing string as null.
        im.setImageResource(getArguments().getInt(ARG_COMMENT_IMAGE));

        ((TextView) view.findViewById(R.id.comment_likes))
                .setText(getArguments().getInt(ARG_COMMENT_LIKE) + "");

        ((TextView) view.findViewById(R.id.comment_unlikes))
                .setText(getArguments().getInt(ARG_COMMENT_ULIKE) + "");

        ((TextView) view.findViewById(R.id.comment_uname))
                .setText(getArguments().getString(ARG_COMMENT_NAME));

        ((TextView) view.findViewById(R.id.comment_com))
                .setText(getArguments().getString(ARG_COMMENT_COM));

        ((TextView) view.findViewById(R.id.comment_date))
                .setText(getArguments().getString(ARG_COMMENT_DATE));

        return view;
    }

    /**
     * Values are put into the arguments bundle rather than into fields, because the framework
     * keeps the arguments when it recreates the fragment through its no-argument constructor.
     */
    public static Fragment newInstance(int imageId, String name, String date,
                                       String comment, int likes, int ulikes) {
        CommentFragment f = new CommentFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_COMMENT_IMAGE, imageId);
        b.putInt(ARG_COMMENT_LIKE, likes);
        b.putInt(ARG_COMMENT_ULIKE, ulikes);
        b.putString(ARG_COMMENT_NAME, name);
        b.putString(ARG_COMMENT_DATE, date);
        b.putString(ARG_COMMENT_COM, comment);

        f.setArguments(b);

        return f;
    }
}
