/*
 * Fills the pane with one centered line of text asking the user to pick an article, built in code
 * with no layout file.
 */
package cm.samlac.camerbroker.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cm.samlac.camerbroker.R;

/**
 * Placeholder of the tablet detail pane, shown until an article is chosen.
 */
public class SelectItemFragment extends Fragment {

	/**
	 * Keeps no state, so a recreated fragment just builds the same view again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.select_article);
		return text;
	}
}
