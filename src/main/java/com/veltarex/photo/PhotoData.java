/*
 * A serializable record of one picked photo: its path, byte size, request code and a selected
 * flag. PhotoAlbumListFragment fills it, and PhotoUtils.readResult reads back only the path.
 */
package com.veltarex.photo;

import java.io.Serializable;

public class PhotoData implements Serializable {

    public String photoFilePath;
    /** the request that brought the photo: camera or album */
    public int requestCode;
    /**
     * Size in bytes, as File.length gave it.
     */
    public long fileSize;
    public boolean selected;

    public PhotoData(String photoFilePath, int requestCode, long fileSize, boolean selected) {
        this.photoFilePath = photoFilePath;
        this.requestCode = requestCode;
        this.fileSize = fileSize;
        this.selected = selected;
    }
}
