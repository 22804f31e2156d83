/*
 * Builds the settings screen from the preference XML and puts the app version into the version
 * entry's summary. It also keeps the refresh-interval list's summary showing the label of its
 * current choice, both when the screen opens and whenever the choice changes.
 */
package cm.samlac.camerbroker.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.StatePref;

/**
 * The preference generated screens will be shown using these PreferenceFragment
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

        // The summary reads "Version " followed by the name reported by StatePref.
        findPreference(getString(R.string.key_version)).setSummary("Version " + StatePref.getInstance().getVersionName());

        ListPreference listPreference = (ListPreference) findPreference(getString(R.string.key_pref_interval));
        if (listPreference.getValue() == null) {
            // to ensure we don't get a null value
            // set first value by default
            listPreference.setValueIndex(0);
        }
        // A stored value that is not among the list's values gives -1, so the first choice is
        // selected instead. Together with the null check above, this guarantees a valid index
        // below.
        int selectIndex = listPreference.findIndexOfValue(listPreference.getValue().toString());
        if (selectIndex < 0) {
            selectIndex = 0;
            listPreference.setValueIndex(selectIndex);
        }

        // The summary shows the label at the same index as the value; for example, a value at
        // index 2 shows entries[2].
        listPreference.setSummary(listPreference.getEntries()[selectIndex]);
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ListPreference listPre = (ListPreference) preference;
                // newValue is not stored yet, so its own index is looked up to show the new label.
                // Returning true lets the change be saved.
                int index = listPre.findIndexOfValue(newValue.toString());
                preference.setSummary(listPre.getEntries()[index]);
                return true;
            }
        });
    }
}
