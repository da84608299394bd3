/*
 * Fragment base that builds a tabbed pager. It inflates the subclass layout, lets the subclass
 * fill the tab list and choose the start tab, and wires a pager adapter over that list to a
 * ViewPager and a title indicator; initViews runs after that. Subclasses provide the layout, the
 * pager and indicator views, and the page-change callbacks the listener interface requires. A
 * "tab" value in the fragment arguments overrides the start tab.
 */
package g.api.app;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import g.api.tools.StringUtils;
import g.api.views.viewpager.TabFragmentPagerAdapter;
import g.api.views.viewpager.TabInfo;
import g.api.views.viewpager.TabTitleIndicator;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsTabFragment extends AbsBaseFragment implements ViewPager.OnPageChangeListener {

	/**
	 * Index of the page to show; set to the start tab in setupTabs.
	 */
	protected int currentTab = 0;

	/**
	 * -1 until setupTabs runs, then equal to the start tab.
	 */
	protected int selectedTab = -1;
	protected ViewPager viewPager;
	protected TabTitleIndicator tabIndicator;
	protected ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	protected TabFragmentPagerAdapter pagerAdapter = null;

	protected abstract int getInitialTab(List<TabInfo> tabs);

	protected abstract int getLayoutId();

	protected abstract void initViews(View rootView);

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
									   Bundle savedInstanceState) {
		return StringUtils.removeFromParent(createContentView(inflater, container, savedInstanceState));
	}

	protected View createContentView(LayoutInflater inflater, ViewGroup container,
									 Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(getLayoutId(), container, false);

		setupTabs(rootView);

		initViews(rootView);

		return rootView;
	}


	private void setupTabs(final View rootView) {
		// getInitialTab is handed the tabs list before anything else reads it; the adapter, the
		// offscreen limit and the indicator below all use whatever it holds by then.
		currentTab = getInitialTab(tabs);
		Bundle bundle = getArguments();
		if (null != bundle) {
			currentTab = bundle.getInt("tab", currentTab);
		}

		Log.d("DxFragmentActivity", "mTabs.size() == " + tabs.size() + ", cur: " + currentTab);

		// Pages go into this fragment's child manager, so they live and go with it.
		pagerAdapter = new TabFragmentPagerAdapter(rootView.getContext(), getChildFragmentManager(), tabs);

		viewPager = createViewPager(rootView);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Keeps every tab's page alive: with 4 tabs the limit is 4, so no page is destroyed while
		// swiping.
		viewPager.setOffscreenPageLimit(tabs.size());

		tabIndicator = createTabIndicator(rootView);
		tabIndicator.bindTabs(currentTab, tabs, viewPager);

		viewPager.setCurrentItem(currentTab);

		// After setup selectedTab and currentTab are equal, both the argument value or the
		// subclass's start tab.
		selectedTab = currentTab;

		// Margin and margin drawable come from overridable hooks whose defaults are 0 and a
		// transparent drawable.
		viewPager.setPageMargin(this.getPageMargin());
		viewPager.setPageMarginDrawable(this.getPageMarginDrawable());
	}

	protected abstract ViewPager createViewPager(View rootView);

	protected abstract TabTitleIndicator createTabIndicator(View rootView);

	protected int getPageMargin() {
		return 0;
	}

	protected Drawable getPageMarginDrawable() {
		return new ColorDrawable(Color.TRANSPARENT);
	}

}
