package com.veltarex.photo;

import java.io.Serializable;
import java.util.List;

/**
 * The photos picked in the album, handed back under "PHOTO_SELECT_DATAS_STR".
 */
public class PhotoAlbumData implements Serializable {

    public List<PhotoData> datas;

    public PhotoAlbumData(List<PhotoData> datas) {
        this.datas = datas;
    }
}
