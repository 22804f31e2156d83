/*
 * Hosts a tabbed ViewPager. onCreateView inflates the layout, styles the tab strip, and fills the
 * pager through updatePager, which callers can run again later to rebuild the tabs.
 */
package cm.samlac.camerbroker.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cm.samlac.camerbroker.R;
import cm.samlac.camerbroker.adapter.TabScrollerAdapter;

/**
 * A fragment representing the pager which holds all the contents
 */
public class MainFragment extends Fragment {
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_content_list, container, false);
        PagerTabStrip pagerTabStrip = (PagerTabStrip) root.findViewById(R.id.title);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTextColor(getResources().getColor(R.color.tori_green));
        pagerTabStrip.setTabIndicatorColorResource(R.color.tori_red);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) root.findViewById(R.id.container);

        updatePager();
        return root;
    }

    /**
     * Installs a fresh TabScrollerAdapter so every tab is rebuilt, then returns to the first tab.
     * viewPager is assigned in onCreateView, so this must run after it. The child fragment manager
     * is used because the pages live inside this fragment.
     */
    public void updatePager() {
        viewPager.setAdapter(new TabScrollerAdapter(getChildFragmentManager()));
        viewPager.setCurrentItem(0);
    }
}
