package com.veltarex.service.dr._member;

import com.veltarex.service.util.BaseBean;

public class HomeInfoBean extends BaseBean {

    public ResultBean result;

    public static class ResultBean {
        /** null when the user has no organisation of the asked type */
        public Org org;
        public String orgname;
        public String jobname;
    }

    public static class Org {
        public String companyname;
        public String deptname;
        public String postname;
    }
}
