package com.veltarex.service.dr._html5;

/**
 * A native page to open: path.className, an Activity or a Fragment, with its properties.
 */
public class WebViewJSBean {

    public String className;
    public String path;
    public boolean needLogin;
    public Properties properties;

    public static class Properties {
        public String USER_ID;
        public String user_nickName;
        public String user_header;
        public String title;
        public String url;
        public String newsid;
        public String id;
        public boolean isSingleSelect;
        public boolean isHideNewHeader;
    }
}
