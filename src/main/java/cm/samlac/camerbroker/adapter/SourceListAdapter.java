/*
 * Binds SingleRow items held by the ArrayAdapter itself to list rows, using RowViewHolder to reuse
 * inflated rows. Binding follows the same rules as ListBrokerAdapter: read rows are grey, saved
 * rows show the marker, thumbnails load only while the show-image preference is off, and rows
 * slide in from below when scrolling forward. Unlike that adapter, the source label gets no click
 * action, and setData replaces the contents instead of appending to them.
 */
package cm.samlac.camerbroker.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.R;

import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

/**
 * The CamerBroker adapter is responsible for displaying the data into the listView
 * Support preference for image. Uses a view holder for more efficiency
 */
public class SourceListAdapter extends ArrayAdapter<SingleRow> {
    private Context context;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on first display.
     */
    private int mLastPosition = -1;

    /**
     * Constructor
     */
    public SourceListAdapter(Context context) {
        // getView inflates item_single_row itself, so the layout id given here is not used for the
        // rows.
        super(context,0);
        this.context = context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowViewHolder holder;
        // Recycled rows keep their holder in the tag. All properties below are set on both
        // branches so that no state from an earlier item remains.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_single_row, parent, false);
            holder=new RowViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (RowViewHolder) row.getTag();
        }
        // Items come from the ArrayAdapter's own storage, which setData fills.
        SingleRow tempRowValue = getItem(position);
        final String source;
        holder.title.setText(tempRowValue.getTitle());
        holder.summary.setText(tempRowValue.getSummary());
        holder.source.setText(tempRowValue.getSource());
        holder.upTime.setText(tempRowValue.getUpTime());
        row.setActivated(!tempRowValue.isReaded());
        source = tempRowValue.getSource();
        if (tempRowValue.isReaded()) {
            holder.summary.setTextColor(context.getResources().getColor(R.color.tori_grey_text));
            holder.title.setTextColor(context.getResources().getColor(R.color.tori_grey_text));
            holder.upTime.setTextColor(context.getResources().getColor(R.color.tori_grey_text));
        } else {
            holder.summary.setTextColor(context.getResources().getColor(android.R.color.black));
            holder.title.setTextColor(context.getResources().getColor(R.color.tori_green_dark));
            holder.upTime.setTextColor(context.getResources().getColor(R.color.tori_green));
        }
        if (tempRowValue.isSaved()) {
            holder.sticked.setVisibility(View.VISIBLE);
        } else {
            holder.sticked.setVisibility(View.INVISIBLE);
        }
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(CamerBroker.getAppContext());
        // A null or empty image URL hides the image with GONE so the row collapses. Otherwise
        // Picasso loads it, fits it inside the main image dimensions and shows the error drawable
        // on failure.
        if (tempRowValue.getImage() != null && !tempRowValue.getImage().isEmpty() && !SP.getBoolean(CamerBroker.getAppContext().getString(R.string.key_pref_show_image), false)) {
            Picasso.with(this.context).load(tempRowValue.getImage()).error(R.drawable.user_placeholder_error).resize(context.getResources().getDimensionPixelSize(R.dimen.main_image_width) ,context.getResources().getDimensionPixelSize(R.dimen.main_image_height)).centerInside().into(holder.image);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setVisibility(View.GONE);
        }
        //Animation
        if (position >= mLastPosition) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(600);
            row.startAnimation(animation);
            mLastPosition = position;
        }
        return row;
    }
    public void setData(List<SingleRow> data) {
        // Clears the adapter, then adds each row. ArrayAdapter notifies by default on clear and
        // add, so the list refreshes without a separate call. A null list leaves the adapter
        // empty.
        clear();
        if (data != null) {
            Iterator<SingleRow> iterator = data.iterator();
            while (iterator.hasNext()) {
                add(iterator.next());
            }
        }
    }

}
