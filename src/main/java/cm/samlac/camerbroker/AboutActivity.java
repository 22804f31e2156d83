package cm.samlac.camerbroker;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the application name and its version.
 */
public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView text = new TextView(this);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		// The version name is set by CamerBroker.onCreate; it reads "null" if the lookup failed.
		text.setText(getString(R.string.app_name) + "\n" + getString(R.string.pref_version) + " "
				+ StatePref.getInstance().getVersionName());
		setContentView(text);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation only closes this activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
