/*
 * Binds a caller-supplied list of SingleRow items to list rows, reusing inflated rows through
 * RowViewHolder. Each bind sets the text, the read or unread colours, the saved marker and an
 * optional thumbnail loaded with Picasso, and makes the source label open SourceActivity for that
 * source. The add, remove and setData methods change the shared list directly without notifying,
 * so the list view sees those changes only after notifyDataSetChanged. Rows at or past the
 * furthest position shown so far slide in from below.
 */
package cm.samlac.camerbroker.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.SourceActivity;
import cm.samlac.camerbroker.utils.Constants;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The CamerBroker adapter is responsible for displaying the data into the listView
 * Support preference for image. Uses a view holder for more efficiency
 */
public class ListBrokerAdapter extends BaseAdapter {
    /**
     * The list passed to the constructor is used as is, so a change made by either the caller or
     * this adapter is seen by both.
     */
    private ArrayList<SingleRow> list;
    private Context context;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private int mLastPosition = -1;

    /**
     * Constructor
     */
    public ListBrokerAdapter(Context context, ArrayList<SingleRow> list) {
        this.list = list;
        this.context = context;
    }

    /**
     * Insert an element at the beginning of the list
     */
    public void addToBegin(SingleRow row) {
        list.add(0, row);
    }

    /**
     * append a element at the end of the list
     */
    public void addToEnd(SingleRow row) {
        list.add(row);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so addToBegin shifts the id of every existing row by one.
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowViewHolder holder;
        // Only a new row is inflated and given a holder, while a recycled row reuses the holder
        // stored in its tag. Every visual property below is therefore set on both branches to
        // clear the previous item's state.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.item_single_row, parent, false);
            holder=new RowViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (RowViewHolder) row.getTag();
        }
        SingleRow tempRowValue = list.get(position);
        final String source;
        holder.title.setText(tempRowValue.getTitle());
        holder.summary.setText(tempRowValue.getSummary());
        holder.source.setText(tempRowValue.getSource());
        holder.upTime.setText(tempRowValue.getUpTime());
        row.setActivated(!tempRowValue.isReaded());
        source = tempRowValue.getSource();
        // A new listener is set on each bind, so a recycled row opens the source of the item it
        // now shows rather than its earlier one.
        holder.source.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListBrokerAdapter.this.context, SourceActivity.class);
                intent.putExtra(Constants.ARG_SOURCE_NAME, source);
                ListBrokerAdapter.this.context.startActivity(intent);
            }
        });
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
        // Thumbnails load only for a non-empty image URL while the show-image preference is off.
        // The image is scaled to fit inside the main image dimensions, and a failed load shows the
        // error drawable.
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
    /**
     * Delete the element at given Position
     */
    public void remove(int position) {
        list.remove(position);
    }

    /**
     * Appends the given rows after the existing ones without clearing them; null adds nothing.
     */
    public void setData(List<SingleRow> data) {
        if (data != null) {
            Iterator<SingleRow> iterator = data.iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
        }
    }

}
