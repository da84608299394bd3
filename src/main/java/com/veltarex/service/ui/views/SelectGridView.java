/*
 * Shows a grid of checkbox options for single or multiple choice, where tapping an item's CheckBox
 * changes its state. The view builds its own SelectAdapter and turns off outside adapters and
 * AdapterView item listeners. Each CheckBox carries its position as a tag and shares one click
 * listener in the adapter. That listener first calls any listener given to
 * setOnItemClickListener(OnClickListener), then updates the position-to-flag map according to the
 * single-select flag, and then redraws. Replacing the data clears all selections.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.veltarex.artemis04.R;

import g.api.tools.adapter.BaseListAdapter;
import g.api.tools.adapter.ViewHolder;
import g.api.views.gridview.AddGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于可多选的GridView&普通文本
 *
 * @param <T> 数据类型
 */
@SuppressWarnings({"UnusedDeclaration"})
abstract class SelectGridView<T> extends AddGridView {

    private SelectAdapter selectAdapter;
    // The adapter's click listener reads this on each tap; changing it does not alter selections
    // already stored in the map.
    private boolean singleSelectMode = false;

    public SelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        selectAdapter = new SelectAdapter(context);
        super.setAdapter(selectAdapter);
    }

    /** do not use */
    @Override
    @Deprecated
    public void setAdapter(ListAdapter adapter) {
    }

    /** do not use */
    @Override
    @Deprecated
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    }

    public void setDatas(List<T> datas) {
        selectAdapter.setDatas(datas);
    }

    // Returns the adapter's own map, so edits to it change the selection; the grid shows them on
    // the next tap or data change.
    public Map<Integer, Boolean> getSelected() {
        return selectAdapter.getSelectedMap();
    }

    public void setSelected(int key, boolean value) {
        selectAdapter.setItemSelected(key, value);
    }

    public List<T> getSelectedDatas() {
        return selectAdapter.getSelectedItems();
    }

    public List<T> getDatas() {
        return selectAdapter.getDatas();
    }

    public boolean isSingleSelectMode() {
        return singleSelectMode;
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }

    /** 这个OnClickListener会在onItemCllick[处理逻辑]前触发, 用来做些预处理 */
    public void setOnItemClickListener(OnClickListener listener) {
        selectAdapter.setItemClickListener(listener);
    }

    @SuppressWarnings("unchecked")
    public SelectAdapter getGridViewAdapter() {
        return this.selectAdapter;
    }

    /**
     * 绑定TextView逻辑可以在这里实现，
     * 也可以直接通过getGridViewAdapter()获取到Adapter直接自己实现
     */
    protected abstract void bindItem(T object, TextView tv);

    /**
     * 带有CheckBox的选项grid的Adapter
     */
    public class SelectAdapter extends BaseListAdapter<T> {

        private View.OnClickListener itemClickListener;
        private Map<Integer, Boolean> selectedMap = new LinkedHashMap<Integer, Boolean>();
        /**
         * One listener is shared by every CheckBox. It reads the position from the tag that
         * SelectItemHolder.bindItem sets, so that tag must stay a position.
         */
        private OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outside listener runs first, so it sees the map as it was before this tap.
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
                int position = Integer.parseInt(v.getTag().toString());
                // Single mode example: item 2 is chosen and item 5 is tapped. wasSelect is false,
                // so the map is cleared and 5 is set true. Tapping 5 again clears the map and sets
                // nothing, so a tap can leave no item chosen.
                if (isSingleSelectMode()) {
                    boolean wasSelect = isItemSelected(position);
                    selectedMap.clear();
                    if (!wasSelect) {
                        setItemSelected(position, true);
                    }
                } else {
                    // Multiple mode flips only the tapped position and keeps every other entry.
                    setItemSelected(position, !isItemSelected(position));
                }
                // The redraw rebinds every visible CheckBox from the map, so the map, not the
                // box's own click toggle, decides what shows as checked.
                notifyDataSetChanged();
            }
        };

        public SelectAdapter(Context context) {
            super(context);
        }

        public void setItemClickListener(View.OnClickListener listener) {
            this.itemClickListener = listener;
        }

        @Override
        public void setDatas(List<T> datas) {
            super.setDatas(datas);
            // Old positions would point at the wrong items in the new list, so every selection is
            // dropped along with the data.
            selectedMap.clear();
        }

        private Map<Integer, Boolean> getSelectedMap() {
            return selectedMap;
        }

        private List<T> getSelectedItems() {
            List<T> selectedList = new ArrayList<T>();
            for (int index : selectedMap.keySet()) {
                if (selectedMap.get(index)) {
                    selectedList.add(getItem(index));
                }
            }
            return selectedList;
        }

        /**
         * Stores an unseen position as false, so after a single-mode clear the map fills up again
         * with false entries as items are redrawn.
         */
        public boolean isItemSelected(int index) {
            boolean checked = false;
            if (selectedMap.containsKey(index)) {
                checked = selectedMap.get(index);
            } else {
                selectedMap.put(index, false);
            }

            return checked;
        }

        public void setItemSelected(int index, boolean selected) {
            selectedMap.put(index, selected);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SelectItemHolder holder = null;
            if (view == null) {
                holder = new SelectItemHolder(context, clickListener);
                view = holder.getConvertView();
                view.setTag(holder);
            } else {
                holder = (SelectItemHolder) view.getTag();
            }

            // Runs for both new and recycled views, so the tag and the checked state always match
            // position i.
            holder.bindItem(getItem(i), i, isItemSelected(i));

            return view;
        }

        /**
         * Returning false turns off the grid's own item clicks, so the CheckBox listener is the
         * only path here that changes selection.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

    }

    private class SelectItemHolder extends ViewHolder {
        private CheckBox checkBox;

        public SelectItemHolder(Context context, OnClickListener clickListener) {
            super(context);
            checkBox = findViewById(R.id.cb_item);
            checkBox.setOnClickListener(clickListener);
            // The first matching entry wins: a checked box is white, an unchecked disabled box is
            // grey, and every other state falls to the grey default.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{}
            };
            int[] colors = new int[]{
                    Color.WHITE,
                    0xFF808080,
                    0xFF808080,
            };
            ColorStateList myList = new ColorStateList(states, colors);
            checkBox.setTextColor(myList);

        }

        @Override
        protected int onSetConvertViewResId() {
            return R.layout.service_grid_adapter_data_select;
        }

        public void bindItem(T object, int position, boolean checked) {
            // The tag is rewritten on every bind, because a recycled CheckBox would otherwise keep
            // the position of its previous item.
            checkBox.setTag(position);
            checkBox.setChecked(checked);
            SelectGridView.this.bindItem(object, checkBox);
        }
    }
}
