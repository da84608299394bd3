package g.api.tools.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List of items; subclasses make the views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    private List<T> datas;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify: callers call notifyDataSetChanged when done.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public List<T> getDatas() {
        return datas;
    }

    public int getRealCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public int getCount() {
        return getRealCount();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
