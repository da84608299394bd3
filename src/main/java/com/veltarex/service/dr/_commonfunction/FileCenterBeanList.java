/*
 * Maps a file-center list response; each entry holds published content (name, title, compiling
 * unit) and its publish date.
 */
package com.veltarex.service.dr._commonfunction;

import com.veltarex.service.util.BaseBean;

import java.util.List;

public class FileCenterBeanList extends BaseBean {

    public List<Data> result;

    public static class Data {
        public Content content;
        /** yyyy-MM-dd */
        public String publishtime;
    }

    public static class Content {
        public String name;
        public String title;
        /** 编制单位 */
        public String bzdw;
    }
}
