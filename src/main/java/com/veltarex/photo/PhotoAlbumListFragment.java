/*
 * Finds every .jpg, .jpeg and .png on the external storage and shows them newest first in a
 * four-column grid with multiple choice. It returns the checked ones when the done button is
 * tapped. The limit comes from the PHOTO_SELECT_TOTAL_NUM argument: the click listener undoes any
 * check that goes past it, and the done button shows the count against it. The photos list, the
 * grid positions and handBack share the same index, so the grid's checked state is the only record
 * of the pick.
 */
package com.veltarex.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veltarex.artemis04.R;
import com.veltarex.files.FilePickerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import g.api.app.AbsBaseFragment;
import g.api.tools.StringUtils;

/**
 * The photos on the external storage, newest first; up to PHOTO_SELECT_TOTAL_NUM of them are
 * picked and handed back as PhotoAlbumData under PHOTO_SELECT_DATAS_STR.
 */
public class PhotoAlbumListFragment extends AbsBaseFragment {

    private final List<File> photos = new ArrayList<>();
    private GridView grid;
    private TextView doneButton;
    /**
     * At least 1: a missing, zero or negative argument becomes 1.
     */
    private int max;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment_list, container, false);
        max = Math.max(1, getArguments().getInt("PHOTO_SELECT_TOTAL_NUM", 1));
        ((TextView) view.findViewById(R.id.tv_top_title)).setText("相册");
        view.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        doneButton = view.findViewById(R.id.tv_top_next);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handBack();
            }
        });

        photos.clear();
        FilePickerConfig.findFiles(Environment.getExternalStorageDirectory(), new String[]{".jpg", ".jpeg", ".png"}, photos);
        // Sorts by last-modified time, larger first, so the newest photo is at position 0.
        Collections.sort(photos, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        // Each cell is a square a quarter of the screen width less the dip2px(6) margin. For
        // example, with widthPixels 1080 and dip2px returning 18, (1080 - 18) / 4 = 265 pixels,
        // rounded down.
        final int size = (getResources().getDisplayMetrics().widthPixels - StringUtils.dip2px(getContext(), 6)) / 4;
        grid = view.findViewById(R.id.gv_list);
        grid.setNumColumns(4);
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public Object getItem(int position) {
                return photos.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are recycled, so the size, scale and dim state are set again on every
                // call.
                ImageView cell = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A picked photo shows dimmed.
                cell.setAlpha(grid.isItemChecked(position) ? 0.4F : 1.0F);
                ImageLoader.getInstance().displayImage("file://" + photos.get(position).getPath(), cell);
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has already toggled the tapped item when this runs, so a count over max
                // means this tap went one past. For example, with max 3 and 3 checked, a fourth
                // tap makes 4 and is unchecked again.
                if (grid.getCheckedItemCount() > max) {
                    grid.setItemChecked(position, false);
                    StringUtils.showToast(getContext(), "最多选择" + max + "张");
                }
                // Sets the tapped cell's alpha directly, since the adapter is not notified and
                // getView would not run for it.
                view.setAlpha(grid.isItemChecked(position) ? 0.4F : 1.0F);
                updateDoneButton();
            }
        });
        // Called once here so the button reads "完成(0/max)" before any tap.
        updateDoneButton();
        return view;
    }

    private void updateDoneButton() {
        doneButton.setText("完成(" + grid.getCheckedItemCount() + "/" + max + ")");
    }

    private void handBack() {
        List<PhotoData> datas = new ArrayList<>();
        // Collects in grid order, newest first, not in the order the user tapped.
        for (int i = 0; i < photos.size(); i++) {
            if (grid.isItemChecked(i)) {
                File photo = photos.get(i);
                // The file length is read now, in bytes, and every picked photo is stored with
                // selected true.
                datas.add(new PhotoData(photo.getPath(), 302, photo.length(), true));
            }
        }
        Intent data = new Intent();
        data.putExtra("PHOTO_SELECT_DATAS_STR", new PhotoAlbumData(datas));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
