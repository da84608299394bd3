/*
 * Shows up to three cascading list columns (levels) for picking an item from hierarchical data;
 * tapping an entry loads its children into the next column until a leaf or the last column is
 * reached. The constructor reads dslv_selectable, inflates the layout, gets a DAO for getDataType
 * and runs setup, which wires every column and starts level 0 when the DAO has rows. From then on
 * onItemClick and selectLevel drive the flow: a row that can go deeper fills the next column and
 * fires DataNotSelectListener, while a leaf fires DataSelectListener with the picked item in a
 * Bundle. Subclasses provide the data, adapters and level count.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.service.dr._mobile.DataType;
import com.veltarex.service.util.DbManager;

import org.greenrobot.greendao.AbstractDao;

import g.api.tools.adapter.BaseListAdapter;
import g.api.tools.adapter.ViewHolder;

import java.io.Serializable;
import java.util.List;

public abstract class DataSelectListView<T extends Serializable> extends RelativeLayout implements AdapterView.OnItemClickListener {

    protected AbstractDao dataCounter;

    protected DataSelectListener selectListener;
    protected DataNotSelectListener notSelectListener;
    /**
     * The arrays hold three slots, one per column, so getLevelCounts must return at most 3.
     */
    private LinearLayout[] levelLayouts = new LinearLayout[]{null, null, null};
    private TextView[] levelTitles = new TextView[]{null, null, null};
    protected ListView[] levelListViews = new ListView[]{null, null, null};
    protected LevelAdapter[] levelAdapters = new LevelAdapter[]{null, null, null};
    protected boolean selectable;

    public DataSelectListView(Context context) {
        super(context);
        init(context);
    }

    public DataSelectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init, so selectable is already set when setup and
        // createAdapter run.
        if (attrs != null) {
            TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.DataSelectListView);
            selectable = typedArray.getBoolean(R.styleable.DataSelectListView_dslv_selectable, false);
            this.setTag(R.id.tag_0, selectable);
            typedArray.recycle();
        }
        init(context);
    }

    /**
     * Called from the constructors, so getDataType, getLevelCounts and createAdapter run before
     * subclass fields are initialised and must not depend on them.
     */
    private void init(Context context) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.service_view_item_data_select, this);
        if (getDataType() != null) {
            dataCounter = DbManager.getInstance(context)
                    .getDao(getDataType());
        }
        setup(this);
    }

    protected DataType getDataType() {
        return null;
    }

    protected List<T> getLevelData(int level) {
        return null;
    }

    protected List<T> getChildDatas(int level, T data) {
        return null;
    }

    protected boolean canSelect(int level, T data) {
        return true;
    }

    protected void setup(View root) {
        Resources res = root.getContext().getResources();
        String packageName = root.getContext().getPackageName();
        for (int i = 0; i < getLevelCounts(); i++) {
            // IDs are looked up by name, so the layout must define ll_list_i, tv_list_i and
            // lv_list_i for every level i below getLevelCounts.
            levelLayouts[i] = root.findViewById(res.getIdentifier("ll_list_" + i, "id", packageName));
            levelTitles[i] = root.findViewById(res.getIdentifier("tv_list_" + i, "id", packageName));
            levelListViews[i] = root.findViewById(res.getIdentifier("lv_list_" + i, "id", packageName));
            LinearLayout.LayoutParams levelTitlesLp = (LinearLayout.LayoutParams) levelTitles[i].getLayoutParams();
            LinearLayout.LayoutParams levelListViewLp = (LinearLayout.LayoutParams) levelListViews[i].getLayoutParams();
            // Weights shift space between title and list by depth: with 3 levels, column 0 gets
            // title weight 0 and list weight 3, column 2 gets 2 and 1.
            levelTitlesLp.weight = i;
            levelListViewLp.weight = getLevelCounts() - i;
            // The tag holds the column index that onItemClick reads back to know which level was
            // tapped.
            levelListViews[i].setTag(i);
            levelListViews[i].setOnItemClickListener(this);
            // Single choice mode lets the ListView check one row at a time, which reaches
            // SingleSelectView.setChecked and drives the row highlight.
            levelListViews[i].setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            levelAdapters[i] = createAdapter(i);
            levelListViews[i].setAdapter(levelAdapters[i]);
        }
        if (dataCounter != null && dataCounter.count() > 0) {
            selectLevel(0, null, 0);
        }
    }

    /**
     * level is the column to fill and data the item picked in the column before it (null for level
     * 0). Example with 3 levels: tapping row 2 in column 0 calls selectLevel(1, item, 2), which
     * shows columns 0 and 1, unchecks column 1 and loads getChildDatas(1, item); a tap in column 2
     * calls selectLevel(3, ...) and ends with a result.
     */
    protected void selectLevel(int level, T data, int position) {
        // A refused child or a level past the last column ends the selection; the listener then
        // gets this level, one more than the tapped column.
        if (!canSelect(level, data) || level >= getLevelCounts()) {
            notifySelectResult(level, data, position);
            return;
        }
        // Shows columns 0 to level, hides deeper ones, and unchecks the column about to be
        // refilled so an old check does not land on new rows.
        setLevelVisible(level + 1, true);
        if (level == 0) {
            levelAdapters[level].setDatas(getLevelData(level));
            levelAdapters[level].notifyDataSetChanged();
        } else {
            levelAdapters[level].setDatas(getChildDatas(level, data));
            levelAdapters[level].notifyDataSetChanged();
        }
        if (notSelectListener != null) {
            notSelectListener.onNotSelected(this, level, position);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag set in setup is an Integer; toString and parseInt recover the column index.
        int level = Integer.parseInt(parent.getTag().toString());
        T data = getSelectedData(levelAdapters[level], position);
        selectLevel(level + 1, data, position);
    }

    private void notifySelectResult(int level, T data, int position) {
        // Shows only the columns before level; after a tap in the last column all of them stay
        // visible.
        setLevelVisible(level, false);
        if (selectListener != null) {
            Bundle bundle = new Bundle();
            // Listeners read the picked item under this key; it is null when canSelect refused the
            // initial level-0 load.
            bundle.putSerializable("DATA_SELECT_RESULT_DATA", data);
            selectListener.onSelected(this, level, position, bundle);
        }
    }

    protected void setLevelVisible(int visLevel, boolean clearSelection) {
        for (int i = 0; i < getLevelCounts(); i++) {
            if (i < visLevel) {
                levelLayouts[i].setVisibility(VISIBLE);
                if (clearSelection && i == visLevel - 1) {
                    levelListViews[i].setItemChecked(levelListViews[i].getCheckedItemPosition(), false);
                }
            } else {
                levelLayouts[i].setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Attaches the listener to each column's ListView instead of to this layout itself.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        for (int i = 0; i < getLevelCounts(); i++) {
            levelListViews[i].setOnTouchListener(l);
        }
    }

    public void setDataSelectListener(DataSelectListener listener) {
        selectListener = listener;
    }

    public void setDataNotSelectListener(DataNotSelectListener listener) {
        notSelectListener = listener;
    }

    protected abstract LevelAdapter createAdapter(int level);

    protected abstract T getSelectedData(LevelAdapter adapter, int position);

    protected abstract int getLevelCounts();

    public abstract static class LevelAdapter<T> extends BaseListAdapter<T> {

        private int level;
        /**
         * Checked-row background per level, indexed by the constructor's level, so level must be
         * 0, 1 or 2; unchecked rows use a transparent background.
         */
        private int[] colors = new int[]{0xFFEEEEEE, Color.WHITE, Color.WHITE};

        public LevelAdapter(Context context, int level) {
            super(context);
            this.level = level;
        }

        @Override
        public int getCount() {
            return getRealCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // New rows are SingleSelectView so the ListView's single choice mode can check them;
            // the holder is kept in the tag for reuse.
            if (convertView == null) {
                SingleSelectView ssv = new SingleSelectView(context);
                convertView = ssv;
                ssv.setBackgrounds(R.layout.service_list_adapter_data_select, new ColorDrawable(colors[level]), new ColorDrawable(Color.TRANSPARENT));
                holder = new ItemHolder(ssv);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.textView.setText(getItemText(position));
            return convertView;
        }

        protected abstract String getItemText(int position);

        private class ItemHolder extends ViewHolder implements SingleSelectView.OnCheckListener {

            private TextView textView;
            private TextView lineView;

            public ItemHolder(SingleSelectView convertView) {
                super(convertView.getContext());
                this.setConvertView(convertView);
                this.textView = this.findViewById(R.id.tv_item);
                this.lineView = this.findViewById(R.id.tv_line_select);
                lineView.setVisibility(INVISIBLE);
                convertView.setOnCheckListener(this);
            }

            @Override
            protected int onSetConvertViewResId() {
                return 0;
            }

            /**
             * Called by SingleSelectView on each check change: a checked row shows its selection
             * line and a white label background.
             */
            @Override
            public void onCheckChanged(View checkedView, boolean checked) {
                lineView.setVisibility(checked ? VISIBLE : INVISIBLE);
                textView.setBackgroundColor(checked ? Color.WHITE : Color.TRANSPARENT);
            }
        }

    }

    public interface DataSelectListener {
        void onSelected(View selectedView, int level, int position, Bundle result);
    }

    public interface DataNotSelectListener {
        void onNotSelected(DataSelectListView notSelectedView, int level, int position);
    }

}
