/*
 * Activity base that builds a tabbed pager over a state-saving fragment adapter, with a title
 * indicator that follows the pager's scroll. onCreate sets the layout, then initTabs lets the
 * subclass fill the tab list and pick the start tab (a "tab" intent extra overrides it) and binds
 * adapter, pager and indicator; only then do initViews and the page margin run. Page callbacks
 * drive the indicator and are passed on to an optional extra listener, and onDestroy clears the
 * tabs and detaches the adapter.
 */
package g.api.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import g.api.views.viewpager.TabFragmentStatePagerAdapter;
import g.api.views.viewpager.TabInfo;
import g.api.views.viewpager.TabTitleIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsTabStateActivity extends AbsBaseActivity implements
        ViewPager.OnPageChangeListener {

    protected int currentTab = 0;

    /**
     * Page the pager last settled on when scrolling went idle; -1 before initTabs.
     */
    protected int selectedTab = -1;
    protected ViewPager viewPager;
    protected TabTitleIndicator tabIndicator;
    protected ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
    protected TabFragmentStatePagerAdapter pagerAdapter = null;
    /**
     * Optional listener that gets every page callback after this class has handled it.
     */
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * Sets the page changed listener.
     *
     * @param aPageListener new value of pageListener
     */
    public void setPageListener(ViewPager.OnPageChangeListener aPageListener) {
        pageListener = aPageListener;
    }

    protected abstract int getInitialTab(List<TabInfo> tabs);

    protected abstract int getLayoutId();

    protected void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        initTabs();
        initViews();
        viewPager.setPageMargin(this.getPageMargin());
        viewPager.setPageMarginDrawable(this.getPageMarginDrawable());
    }

    @Override protected void onDestroy() {
        tabs.clear();
        tabs = null;
        // The adapter is told about the now-empty list before it is dropped and detached from the
        // pager.
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;
        viewPager.setAdapter(null);
        viewPager = null;
        tabIndicator = null;
        super.onDestroy();
    }

    private final void initTabs() {
        currentTab = getInitialTab(tabs);
        Intent intent = getIntent();
        if (null != intent) {
            currentTab = intent.getIntExtra("tab", currentTab);
        }

        pagerAdapter = new TabFragmentStatePagerAdapter(this,
                getSupportFragmentManager(), tabs);

        viewPager = createViewPager();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // The offscreen limit equals the tab count, so every page stays created.
        viewPager.setOffscreenPageLimit(tabs.size());

        tabIndicator = createTabIndicator();
        tabIndicator.bindTabs(currentTab, tabs, viewPager);

        viewPager.setCurrentItem(currentTab);

        selectedTab = currentTab;
    }

    protected abstract ViewPager createViewPager();

    protected abstract TabTitleIndicator createTabIndicator();

    @Override
    public void onPageScrolled(int aPosition, float positionOffset, int offsetPixel) {
        // One page step in pixels is the pager width plus the margin; for example, width 720 and
        // margin 0 on page 2 with offset 100 scroll the indicator to 720 * 2 + 100 = 1540.
        int tabViewWidth = viewPager.getWidth() + viewPager.getPageMargin();
        tabIndicator.updateScroll(tabViewWidth * aPosition + offsetPixel);

        if (null != pageListener) {
            pageListener.onPageScrolled(aPosition, positionOffset, offsetPixel);
        }
    }

    @Override
    public void onPageSelected(int position) {
        tabIndicator.setCurrentTab(position);

        currentTab = position;

        if (null != pageListener) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int statusCode) {
        if (statusCode == ViewPager.SCROLL_STATE_IDLE) {
            // Only an idle pager commits the selection, so selectedTab lags behind currentTab
            // during a swipe.
            selectedTab = currentTab;
        }
        if (null != pageListener) {
            pageListener.onPageScrollStateChanged(statusCode);
        }

    }

    @Override public void onBackPressed() {
        // Goes through finish(), so the finish callback runs, but the back-press handler of the
        // base class is never consulted.
        finish();
    }

    protected int getPageMargin() {
        return 0;
    }

    protected Drawable getPageMarginDrawable() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

}
