/*
 * Parsed reply listing permissions; each DataBean names a resource by id, name and type and lists
 * its operation ids.
 */
package com.veltarex.artemis04.dr._home;

import com.veltarex.service.util.BaseBean;

import java.util.List;

public class PermissionListBean extends BaseBean {

    public List<DataBean> result;

    public static class DataBean {
        public String resid;
        public String resname;
        public String restype;
        public List<String> operids;
    }
}
