package com.veltarex.service.dr._random;

import com.veltarex.service.util.BaseBean;

public class ImageCodeBean extends BaseBean {

    public ResultBean result;

    public static class ResultBean {
        /** image URL */
        public String randimage;
        /** hint for the code field */
        public String description;
        public String randimagesessionid;
    }
}
