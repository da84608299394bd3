/*
 * Lists files of the requested types found anywhere on the external storage, lets the user check
 * several and returns their paths. The caller sets up one instance with the with-methods and calls
 * start, which packs only the types into arguments and opens the fragment through
 * FragmentShellActivity. onCreateView reads the types back from those arguments. The files list
 * and the adapter's names list share indexes, so a checked position maps straight back to its
 * file.
 */
package com.veltarex.files;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.veltarex.artemis04.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import g.api.app.AbsBaseFragment;
import g.api.app.FragmentShellActivity;

/**
 * Lets the user pick files of the given types from the external storage. Built fluently and
 * started for a result; the picked paths come back under FilePickerConfig.RESULT_PATHS.
 */
public class FilePicker extends AbsBaseFragment {

    /**
     * Set only by the with-methods and read only by start; onCreateView reads none of these three
     * fields.
     */
    private Activity activity;
    /**
     * Stays 0 when withRequestCode is not called; the caller's onActivityResult receives this
     * code.
     */
    private int requestCode;
    private String[] fileTypes;
    private final List<File> files = new ArrayList<>();

    public FilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public FilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public FilePicker withFileTypes(String[] fileTypes) {
        this.fileTypes = fileTypes;
        return this;
    }

    public void start() {
        Bundle args = new Bundle();
        args.putStringArray(FilePickerConfig.FILE_TYPES, fileTypes);
        // The intent may be null, in which case nothing starts and no result comes back.
        Intent intent = FragmentShellActivity.createIntent(activity, FilePicker.class, args);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.service_fragment_list, container, false);
        ((TextView) view.findViewById(R.id.tv_top_title)).setText("选择文件");
        view.findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Cleared first so a re-created view does not list each file twice.
        files.clear();
        // Matching lower-cases the file name but not the types, so types must be given in lower
        // case: ".pdf" matches "A.PDF", while ".PDF" matches nothing.
        FilePickerConfig.findFiles(Environment.getExternalStorageDirectory(),
                getArguments().getStringArray(FilePickerConfig.FILE_TYPES), files);
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        final GridView list = view.findViewById(R.id.gv_list);
        list.setNumColumns(1);
        // Multiple choice keeps the checked state in the grid itself, and the done handler reads
        // it from there.
        list.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_multiple_choice, names));

        TextView done = view.findViewById(R.id.tv_top_next);
        done.setText("完成");
        done.setVisibility(View.VISIBLE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> paths = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                // Loops over files rather than over the checked array, so index i is the same file
                // in files, names and the grid.
                for (int i = 0; i < files.size(); i++) {
                    if (checked.get(i)) {
                        paths.add(files.get(i).getPath());
                    }
                }
                // When nothing is checked this still returns RESULT_OK, with an empty list.
                getActivity().setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(FilePickerConfig.RESULT_PATHS, paths));
                getActivity().finish();
            }
        });
        return view;
    }
}
