package com.veltarex.artemis04.dr._home;

public class HomeMenuListBean {

    public static class MenuBean {
        /** string resource of the icon-font glyph */
        public int fontIcon;
        /** colour resource of the icon's circle */
        public int tintColor;
        public String name;
    }
}
