package cm.samlac.camerbroker.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cm.samlac.camerbroker.CamerBroker;
import cm.samlac.camerbroker.fragment.CamerListFragment;

/**
 * Class representing the fragment adapter use to display information in each tab
 * and to make the view swipable in every tab
 */
public class TabScrollerAdapter extends FragmentStatePagerAdapter {
    private String[] listTitle;
    public TabScrollerAdapter(FragmentManager fm) {
        super(fm);
        // Titles are read once, so categories added later do not appear until a new adapter is
        // built.
        listTitle= ((CamerBroker) CamerBroker.getAppContext()).getCategories();
    }

    /**
     * Called to return fragment that will be displayed at the present position
     */
    @Override
    public Fragment getItem(int i) {
        // The tab position selects a category name, and the fragment gets that category's id.
        String sCat=listTitle[i];
        return CamerListFragment.newInstance(((CamerBroker)CamerBroker.getAppContext()).getCategoryId(sCat));
    }

    /**
     * Get the size of the total number of categories
     */
    @Override
    public int getCount() {
        return listTitle.length;
    }

    /**
     * Return the page title of each tab
     * @param position the position of the tab
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Out-of-range positions give a null title instead of throwing.
        return (position < listTitle.length)?listTitle[position]:null;
    }
}
