/*
 * Shapes of a comment thread. Each comment has its creator, date, text and replies, and a reply
 * has the same fields but no replies of its own, so nesting stops at one level.
 */
package com.veltarex.artemis04.dr._home;

import java.util.List;

public class SupervisionMattersCommentListBean {

    public static class DataBean {
        public Creater creater;
        /** yyyy-MM-dd */
        public String createtime;
        public String content;
        public List<Reply> reply;
    }

    public static class Reply {
        public Creater creater;
        public String createtime;
        public String content;
    }

    public static class Creater {
        public String header;
        public String depaterment;
        public String post;
        public String uname;
    }
}
