/*
 * Maps a share-link response holding two serializable entries, an invite and an app download, each
 * with a URL, a title and content.
 */
package com.veltarex.service.dr._data;

import com.veltarex.service.util.BaseBean;

import java.io.Serializable;

public class ShareUrlBean extends BaseBean {

    public ResultBean result;

    public static class ResultBean implements Serializable {
        public ItemBean invite;
        public ItemBean app_download;
    }

    public static class ItemBean implements Serializable {
        public String url;
        public String title;
        public String content;
    }
}
