/*
 * Backs a pager adapter with a caller-supplied list, reporting a page count of zero while the list
 * is null or empty.
 */
package g.api.tools.adapter;

import android.content.Context;

import g.api.views.viewpager.BasePagerAdapter;

import java.util.List;

public abstract class BaseListAdapter2<MyAdapterData> extends BasePagerAdapter {

    protected List<MyAdapterData> data;
    protected Context context;

    public BaseListAdapter2(Context context) {
        this.context = context;
    }

    public void setData(List<MyAdapterData> data) {
        this.data = data;
    }

    public boolean hasData() {
        return data != null && data.size() > 0;
    }

    public int getDataSize() {
        return hasData() ? data.size() : 0;
    }

    /**
     * Indexes the list directly, so data must be set and position must lie in 0 to
     * getDataSize()-1.
     */
    public MyAdapterData getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return getDataSize();
    }
}
