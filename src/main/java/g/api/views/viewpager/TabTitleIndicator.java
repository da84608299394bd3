/*
 * Draws a row of equal-width tab titles for a ViewPager, with an accent underline beneath the
 * current one. bindTabs builds one clickable TextView per tab, where a click moves the pager to
 * that tab, and then selects the starting tab. setCurrentTab and updateScroll both set lineOffset,
 * a position counted in tabs, and onDraw multiplies it by the tab width. updateScroll reads the
 * pager, so bindTabs must be called first.
 */
package g.api.views.viewpager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Row of tab titles over a ViewPager, with a line under the current one; a click on a title
 * shows its page. The host reports page changes through setCurrentTab and updateScroll.
 */
public class TabTitleIndicator extends LinearLayout {

    private static final int ACCENT = 0xFF1E88E5;
    private final Paint linePaint = new Paint();
    private final int lineHeight;
    private ViewPager viewPager;
    /** Position of the line, in tabs. */
    private float lineOffset;

    public TabTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // A LinearLayout skips onDraw by default, so without this the underline would never be
        // painted.
        setWillNotDraw(false);
        linePaint.setColor(ACCENT);
        // 3 dp converted to pixels through the screen density, for example 9 px at density 3.
        lineHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void bindTabs(int currentTab, ArrayList<TabInfo> tabs, final ViewPager viewPager) {
        this.viewPager = viewPager;
        removeAllViews();
        // Selected titles take the accent colour and all others gray; the empty state set matches
        // every view, so it must stay last.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}}, new int[]{ACCENT, Color.GRAY});
        for (int i = 0; i < tabs.size(); i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(tabs.get(i).title);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(colors);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every title an equal share of the row, which is the
            // tabWidth that onDraw assumes.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(currentTab);
    }

    public void setCurrentTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        lineOffset = position;
        invalidate();
    }

    /**
     * @param scrollX the pager's scroll in pixels, each page spanning its width plus page margin
     */
    public void updateScroll(int scrollX) {
        int pageWidth = viewPager.getWidth() + viewPager.getPageMargin();
        // Skips a zero page width, as before layout, which would otherwise divide by zero.
        if (pageWidth > 0) {
            // Converts pixels to tabs: with a page width of 1080 and scrollX 1620, the line sits
            // at 1.5, halfway between tab 1 and tab 2.
            lineOffset = scrollX / (float) pageWidth;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() > 0) {
            float tabWidth = getWidth() / (float) getChildCount();
            float left = lineOffset * tabWidth;
            canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
        }
    }
}
