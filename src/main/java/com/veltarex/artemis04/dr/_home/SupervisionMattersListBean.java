/*
 * Shapes of one row in a supervision matter list: its title, type, status, days remaining and
 * progress, plus Opers flags for whether the user may delete, edit or close it. OrganizationInfo
 * describes one person by id, name, department and post.
 */
package com.veltarex.artemis04.dr._home;

public class SupervisionMattersListBean {

    public static class DataBean {
        public Opers opers;
        /** "company" or "department" */
        public String typecode;
        public String status;
        public String title;
        /** yyyy-MM-dd */
        public String createtime;
        public int daysremaining;
        /** percent */
        public int progress;
    }

    /** what the user may do with the matter */
    public static class Opers {
        public boolean del;
        public boolean edit;
        public boolean close;
    }

    public static class OrganizationInfo {
        public String uid;
        public String uname;
        public String department;
        public String post;
    }
}
