/*
 * One history entry: its content text, the user who created it and when.
 */
package com.veltarex.artemis04.dr._message;

public class SupervisionMattersHistoryListBean {

    public static class HistoryBean {
        /** may hold <br> */
        public String content;
        public String createuser;
        /** yyyy-MM-dd HH:mm:ss */
        public String createtime;
    }
}
