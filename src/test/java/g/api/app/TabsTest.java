/*
 * Subclasses three tab hosts (AbsTabFragment, AbsTabStateFragment and AbsTabStateActivity) with
 * the same two pages, and builds their pager and title indicator in code. Each host is opened with
 * a "tab" value of 1. checkTabs then verifies the titles, the selection and the visible page, and
 * that clicking a title moves the pager. The test also checks that removing a tab fragment leaves
 * the shell with no fragments. It also checks that AbsTabInfoFragment receives a position sent as
 * a broadcast whose action is its class name.
 */
package g.api.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import g.api.R;
import g.api.views.viewpager.TabInfo;
import g.api.views.viewpager.TabTitleIndicator;

/** Example tab screens: two pages "A" and "B" over a pager and title row added in code. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Each page shows its "t" argument as text, so checkTabs can tell which page is on screen.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            text.setText(getArguments().getString("t"));
            return text;
        }
    }

    /**
     * Pages are added in order, so position 0 is "A" and 1 is "B"; the returned initial tab is 0,
     * yet the tests expect tab 1 whenever "tab" is passed as 1.
     */
    static int addTabs(List<TabInfo> tabs) {
        for (String t : new String[]{"A", "B"}) {
            Bundle args = new Bundle();
            args.putString("t", t);
            tabs.add(new TabInfo(t, Page.class, args));
        }
        return 0;
    }

    static ViewPager addPager(View root) {
        ViewPager pager = new ViewPager(root.getContext());
        // A view built in code has no id; one is generated, because fragment-backed pagers need a
        // container with an id.
        pager.setId(View.generateViewId());
        ((ViewGroup) root).addView(pager);
        return pager;
    }

    static TabTitleIndicator addIndicator(View root) {
        // A null attribute set is passed, since no XML describes this view.
        TabTitleIndicator indicator = new TabTitleIndicator(root.getContext(), null);
        ((ViewGroup) root).addView(indicator);
        return indicator;
    }

    public static class TabsFragment extends AbsTabFragment {
        @Override protected int getInitialTab(List<TabInfo> tabs) { return addTabs(tabs); }
        /**
         * The shell layout is reused, and addPager and addIndicator cast the root to ViewGroup, so
         * that root must be a ViewGroup.
         */
        @Override protected int getLayoutId() { return R.layout.activity_fragment_shell; }
        @Override protected void initViews(View rootView) { }
        @Override protected ViewPager createViewPager(View rootView) { return addPager(rootView); }
        @Override protected TabTitleIndicator createTabIndicator(View rootView) { return addIndicator(rootView); }
        /**
         * This keeps the highlighted title in step with the page the pager settles on.
         */
        @Override public void onPageSelected(int position) { tabIndicator.setCurrentTab(position); }
        @Override public void onPageScrolled(int position, float offset, int offsetPixels) { }
        @Override public void onPageScrollStateChanged(int state) { }
    }

    public static class TabsStateFragment extends AbsTabStateFragment {
        @Override protected int getInitialTab(List<TabInfo> tabs) { return addTabs(tabs); }
        @Override protected int getLayoutId() { return R.layout.activity_fragment_shell; }
        @Override protected void initViews(View rootView) { }
        @Override protected ViewPager createViewPager(View rootView) { return addPager(rootView); }
        @Override protected TabTitleIndicator createTabIndicator(View rootView) { return addIndicator(rootView); }
        @Override public void onPageSelected(int position) { tabIndicator.setCurrentTab(position); }
        @Override public void onPageScrolled(int position, float offset, int offsetPixels) { }
        @Override public void onPageScrollStateChanged(int state) { }
    }

    public static class TabsActivity extends AbsTabStateActivity {
        @Override protected int getInitialTab(List<TabInfo> tabs) { return addTabs(tabs); }
        @Override protected int getLayoutId() { return R.layout.activity_fragment_shell; }
        /**
         * The activity has no root view handed to it, so pager and indicator go into the shell's
         * content container, found by id.
         */
        @Override protected ViewPager createViewPager() { return addPager(findViewById(R.id.fragment_shell_content)); }
        @Override protected TabTitleIndicator createTabIndicator() { return addIndicator(findViewById(R.id.fragment_shell_content)); }
    }

    public static class InfoFragment extends AbsTabInfoFragment {
        /**
         * -1 means that no position has arrived yet.
         */
        int position = -1;
        @Override protected void onTabPositionReceived(Intent intent, int position) { this.position = position; }
    }

    /** Opens tab 1 ("B"), checks its page and titles, then picks "A" through its title. */
    private static void checkTabs(ViewPager pager, TabTitleIndicator indicator) {
        // Idling lets the pager create its pages and lay them out before anything is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, indicator.getChildCount());
        // Titles follow the order given by addTabs, so child 1 is "B".
        assertEquals("B", ((TextView) indicator.getChildAt(1)).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(1).isSelected());
        boolean shown = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is on screen when its left edge equals the pager's scroll offset, and that
            // page must be "B".
            shown |= page.getLeft() == pager.getScrollX() && "B".equals(((TextView) page).getText().toString());
        }
        assertTrue(shown);

        // No idling happens after the click, so the title must switch the pager at once.
        indicator.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(0).isSelected() && !indicator.getChildAt(1).isSelected());
    }

    /**
     * Starts the shell on cls with args and returns the fragment it shows in its content
     * container.
     */
    private static Fragment openInShell(Class<?> cls, Bundle args) {
        Intent intent = FragmentShellActivity.createIntent(RuntimeEnvironment.getApplication(), cls, args);
        FragmentShellActivity activity = Robolectric.buildActivity(FragmentShellActivity.class, intent).setup().get();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_shell_content);
    }

    @Test
    public void tabFragmentsShowPagesAndFollowTheirTitles() {
        Bundle args = new Bundle();
        // Passed as the fragment's arguments here; the activity gets the same value as an intent
        // extra.
        args.putInt("tab", 1);
        AbsTabFragment tabs = (AbsTabFragment) openInShell(TabsFragment.class, args);
        checkTabs(tabs.viewPager, tabs.tabIndicator);
        AbsTabStateFragment stateTabs = (AbsTabStateFragment) openInShell(TabsStateFragment.class, args);
        checkTabs(stateTabs.viewPager, stateTabs.tabIndicator);
        for (Fragment opened : new Fragment[]{tabs, stateTabs}) {
            // This is the shell activity's manager, the one that holds the tab host.
            FragmentManager shell = opened.getFragmentManager();
            // commitNow removes the host at once, so the check that follows sees the result.
            shell.beginTransaction().remove(opened).commitNow();
            assertTrue(shell.getFragments().isEmpty()); // the pages went with their tabs
        }
    }

    @Test
    public void tabActivityShowsPagesAndFollowsThem() {
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class,
                new Intent().putExtra("tab", 1)).setup().get();
        checkTabs(activity.viewPager, activity.tabIndicator);
    }

    @Test
    public void tabInfoFragmentGetsTabPosition() {
        InfoFragment info = (InfoFragment) openInShell(InfoFragment.class, null);
        // The action is AbsTabInfoFragment's class name, and the position travels under
        // TAB_POSITION.
        info.getActivity().sendBroadcast(new Intent(AbsTabInfoFragment.class.getName())
                .putExtra(AbsTabInfoFragment.TAB_POSITION, 2));
        // The broadcast is delivered on the main looper, so it must idle before the position is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, info.position);
    }
}
