package com.veltarex.files;

import java.io.File;
import java.util.List;

public class FilePickerConfig {

    /** result extra: ArrayList&lt;String&gt; of the picked files' paths */
    public static final String RESULT_PATHS = "paths";
    static final String FILE_TYPES = "fileTypes";

    /**
     * Adds the files under dir (its subfolders too) whose names end with one of the types.
     */
    public static void findFiles(File dir, String[] types, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                findFiles(child, types, found);
            } else {
                for (String type : types) {
                    if (child.getName().toLowerCase().endsWith(type)) {
                        found.add(child);
                        break;
                    }
                }
            }
        }
    }
}
