/*
 * Builds each page's fragment from the TabInfo at that position and uses its title field as the
 * page title. FragmentPagerAdapter calls getItem only when the manager has no fragment for that
 * position, so createFragment is not called for a page the manager still holds.
 */
package g.api.views.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per TabInfo; pages stay in the fragment manager once created.
 */
public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final Context context;
    /**
     * Held by reference as passed. A caller who changes the list must call notifyDataSetChanged so
     * getCount is read again.
     */
    private final ArrayList<TabInfo> tabs;

    public TabFragmentPagerAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
        super(fm);
        this.context = context;
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.get(position).createFragment(context);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }
}
