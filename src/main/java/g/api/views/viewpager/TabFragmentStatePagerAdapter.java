/*
 * Feeds a ViewPager from a list of TabInfo entries: the page count and titles are read straight
 * from the list, and a page's fragment is built by its TabInfo only when the pager asks for it.
 */
package g.api.views.viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * One page per TabInfo; pages out of reach are destroyed and keep only their saved state.
 */
public class TabFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    /**
     * Held by reference, so the pager sees later edits to the caller's list only after it is told
     * the data changed.
     */
    private final ArrayList<TabInfo> tabs;

    public TabFragmentStatePagerAdapter(Context context, FragmentManager fm, ArrayList<TabInfo> tabs) {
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
