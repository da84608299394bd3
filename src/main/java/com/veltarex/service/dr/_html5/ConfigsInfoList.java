package com.veltarex.service.dr._html5;

import java.io.Serializable;
import java.util.List;

/**
 * The work configuration: one Info per function.
 */
public class ConfigsInfoList implements Serializable {

    public List<Info> list;

    public static class Info implements Serializable {
        public String functionid;
        /** #RRGGBB */
        public String color;
        /** name of an icon-font string resource */
        public String icon;
        public String formid;
        public List<String> formtype;
    }
}
