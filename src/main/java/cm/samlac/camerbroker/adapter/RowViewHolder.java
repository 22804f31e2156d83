package cm.samlac.camerbroker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cm.samlac.camerbroker.R;

/**
 * Looks up the six child views of an item_single_row layout once per inflated row, so getView in
 * both list adapters can rebind a recycled row without searching its views again.
 */
class RowViewHolder {
    TextView title;
    TextView summary;
    TextView source;
    TextView upTime;
    ImageView sticked;
    ImageView image;

    public RowViewHolder(View v){
        title=(TextView)v.findViewById(R.id.single_row_title);
        summary=(TextView)v.findViewById(R.id.single_row_summary);
        source=(TextView)v.findViewById(R.id.single_row_source);
        upTime=(TextView)v.findViewById(R.id.single_row_uptime);
        image=(ImageView)v.findViewById(R.id.single_row_image);
        sticked=(ImageView)v.findViewById(R.id.single_row_read_later);
    }
}
