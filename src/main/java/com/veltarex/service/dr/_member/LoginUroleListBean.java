/*
 * Maps a list of user roles, each a role key with a display name.
 */
package com.veltarex.service.dr._member;

import java.util.List;

public class LoginUroleListBean {

    public List<LoginUroleBean> result;

    public static class LoginUroleBean {
        /** "user", "worker", … */
        public String urole;
        public String name;
    }
}
