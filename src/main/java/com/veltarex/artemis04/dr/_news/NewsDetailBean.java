/*
 * Parsed reply carrying one News item; the same News type is what NewsBeanList lists.
 */
package com.veltarex.artemis04.dr._news;

import com.veltarex.service.util.BaseBean;

public class NewsDetailBean extends BaseBean {

    public News result;

    public static class News {
        public String newsid;
        public String title;
        public String author;
        public String publishtime;
        /** HTML */
        public String content;
    }
}
