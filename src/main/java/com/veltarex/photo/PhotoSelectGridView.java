/*
 * Holds the paths of picked photos in datas and shows them through one adapter, with a trailing
 * add cell while there is room and editing is allowed. Tapping the add cell opens PhotoUtils'
 * camera-or-album choice on the holder fragment. The holder must forward the choice to
 * onItemSelected and the later result to onActivityResult, in that order, because the camera file
 * kept in the first call is read in the second. Every setter that changes what is shown notifies
 * the adapter.
 */
package com.veltarex.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import g.api.views.gridview.AddGridView;

/**
 * A grid of picked photos with an add cell while fewer than the total are picked. The holder
 * fragment passes its item picks and activity results on to onItemSelected and onActivityResult.
 * While editing is allowed, a tap on a photo removes it.
 */
public class PhotoSelectGridView extends AddGridView {

    private final List<String> datas = new ArrayList<>();
    private Fragment holder;
    private int itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int totalNum = 1;
    private boolean allowEdit;
    /**
     * Set by onItemSelected and read by onActivityResult; an album choice sets it to null.
     */
    private File cameraFile;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // For example, with totalNum 3, two photos and editing allowed there are 3 cells, and
            // position 2 is the add cell. With three photos, or with editing off, only the photos
            // show.
            return datas.size() < totalNum && allowEdit ? datas.size() + 1 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            // The add cell has no item, so it returns null.
            return position < datas.size() ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
            cell.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
            cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (position < datas.size()) {
                ImageLoader.getInstance().displayImage("file://" + datas.get(position), cell);
            } else {
                // A recycled cell may still have a photo load pending, which would otherwise
                // replace the add icon when it finishes.
                ImageLoader.getInstance().cancelDisplayTask(cell);
                cell.setImageResource(android.R.drawable.ic_input_add);
            }
            return cell;
        }
    };

    public PhotoSelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This index is the add cell, which exists only when getCount counted it.
                if (position == datas.size()) {
                    // holder must be set before the first tap.
                    PhotoUtils.showChoice(holder);
                } else if (allowEdit) {
                    // With editing off, a tap on a photo does nothing.
                    datas.remove(position);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        adapter.notifyDataSetChanged();
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
        adapter.notifyDataSetChanged();
    }

    public void setHolder(Fragment holder) {
        this.holder = holder;
    }

    public void setIsAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; a caller's change shows only after the adapter is next
     * notified.
     */
    public List<String> getDatas() {
        return datas;
    }

    public void onItemSelected(CharSequence item, int which, int requestCode) {
        if (requestCode == PhotoUtils.REQUEST_CHOOSE) {
            // Asks for only the free places; for example, totalNum 5 with 2 picked allows 3.
            cameraFile = PhotoUtils.startPick(holder, which, totalNum - datas.size());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            for (String path : PhotoUtils.readResult(requestCode, data, cameraFile)) {
                // Paths beyond totalNum are dropped when a result brings more than were free.
                if (datas.size() < totalNum) {
                    datas.add(path);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
