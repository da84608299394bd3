/*
 * Shows a grid of text options and marks each chosen option by setting its TextView to the
 * selected state. The view builds its own RequiredAdapter when it is constructed and ignores any
 * adapter passed in from outside. The public methods forward to that adapter, which keeps a map
 * from position to a selected flag. Each getView reuses a RequiredItemHolder stored in the view
 * tag, reads the flag for that position and lets the subclass's bindItem fill in the text. No tap
 * handling is set up here: callers set selection through setSelected or the adapter, then call
 * refresh to redraw.
 */
package com.veltarex.service.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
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
 * 选项GridView
 *
 * @param <T> 数据类型
 */
@SuppressWarnings({"UnusedDeclaration"})
public abstract class RequiredSelectGridView<T> extends AddGridView {

    // Created once in setup and never replaced, so every public method works on the same adapter
    // and the same selection map.
    private RequiredAdapter adapter;
    private boolean singleSelectMode = false;

    public RequiredSelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        adapter = new RequiredAdapter(context);
        super.setAdapter(adapter);
    }

    /** do not use */
    @Override
    @Deprecated
    public void setAdapter(ListAdapter adapter) {
    }

    public void setDatas(List<T> datas) {
        adapter.setDatas(datas);
    }

    // Returns the adapter's own map, not a copy, so edits made through it change the selection.
    // Its keys are positions, and a key maps to false once its item has been drawn unselected.
    public Map<Integer, Boolean> getSelected() {
        return adapter.getSelectionMap();
    }

    public void setSelected(int key, boolean value) {
        adapter.setItemSelected(key, value);
    }

    public void setSelectedPos(int selectedPos) {
        adapter.setSelectedPosition(selectedPos);
    }

    public boolean isSingleSelectMode() {
        return singleSelectMode;
    }

    public void setSingleSelectMode(boolean singleSelectMode) {
        this.singleSelectMode = singleSelectMode;
    }

    public List<T> getSelectedDatas() {
        return adapter.getSelectedItems();
    }

    public List<T> getDatas() {
        return adapter.getDatas();
    }

    // Needed after setSelected or setSelectedPos, because those only change the adapter's state
    // and do not redraw the grid.
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public RequiredAdapter getGridViewAdapter() {
        return adapter;
    }

    /**
     * 绑定TextView逻辑可以在这里实现，
     * 也可以直接通过getGridViewAdapter()获取到Adapter直接自己实现
     */
    protected abstract void bindItem(T object, TextView tv);

    /**
     * 带有TextView的选项grid的Adapter
     */
    public class RequiredAdapter extends BaseListAdapter<T> {

        private int selectedPosition = -1;
        /**
         * Insertion order is the order in which positions were first read or set, and
         * getSelectedItems returns items in that order.
         */
        private Map<Integer, Boolean> selectedMap = new LinkedHashMap<Integer, Boolean>();

        public RequiredAdapter(Context context) {
            super(context);
        }

        @Override
        public void setDatas(List<T> datas) {
            super.setDatas(datas);
            // Old positions would point at the wrong items in the new list, so every selection is
            // dropped along with the old data.
            selectedMap.clear();
        }

        public Map<Integer, Boolean> getSelectedMap() {
            return selectedMap;
        }

        private Map<Integer, Boolean> getSelectionMap() {
            return selectedMap;
        }

        /**
         * 这个返回的是真选中的
         */
        private List<T> getSelectedItems() {
            List<T> selectedList = new ArrayList<T>();
            // Example: position 3 is drawn first (stored as false) and later set true, then
            // position 1 is set true. The list holds item 3 and then item 1, because putting a key
            // again keeps its first place in the map.
            for (int index : selectedMap.keySet()) {
                if (selectedMap.get(index)) {
                    selectedList.add(getItem(index));
                }
            }
            return selectedList;
        }

        /**
         * Besides answering, this stores an unseen position as false, so the map grows as items
         * are drawn. A position that is absent reads as unselected.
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

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            RequiredItemHolder holder = null;
            // A null view means there is nothing to recycle. A new holder inflates the layout and
            // is stored as the tag, so a later reuse of that view gets the same holder back.
            if (view == null) {
                holder = new RequiredItemHolder(context);
                view = holder.getConvertView();
                view.setTag(holder);
            } else {
                holder = (RequiredItemHolder) view.getTag();
            }

            holder.bindItem(getItem(i), i, isItemSelected(i), selectedPosition);

            return view;
        }

    }

    private class RequiredItemHolder extends ViewHolder {
        private TextView textView;

        public RequiredItemHolder(Context context) {
            super(context);
            textView = findViewById(R.id.tv_item);
            // ColorStateList uses the first entry whose states all match. A selected view is white
            // even when disabled, any other disabled view is grey, and the empty set catches
            // everything else, also in grey.
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{}
            };
            int[] colors = new int[]{
                    Color.WHITE,
                    0xFF808080,
                    0xFF808080,
            };
            ColorStateList myList = new ColorStateList(states, colors);
            textView.setTextColor(myList);
        }

        @Override
        protected int onSetConvertViewResId() {
            return R.layout.service_item_required_grid_select;
        }

        public void bindItem(T object, int position, boolean checked, int selectedPosition) {
            // The selected state drives the colour list above, so a selected item's text is white
            // when the subclass sets it.
            textView.setSelected(checked);
            RequiredSelectGridView.this.bindItem(object, textView);
        }
    }
}
