/*
 * Serializable bean with getter and setter pairs for the four permission fields of
 * PermissionListBean.DataBean.
 */
package com.veltarex.artemis04.dr._home;

import java.io.Serializable;

/**
 * A cached permission: operids as the text of its list.
 */
public class PermitBean implements Serializable {

    private String resid;
    private String resname;
    private String restype;
    /**
     * Here operids is a single String, whereas DataBean holds a List<String>, so copying between
     * the two needs the list turned into text and back.
     */
    private String operids;

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getResname() {
        return resname;
    }

    public void setResname(String resname) {
        this.resname = resname;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public String getOperids() {
        return operids;
    }

    public void setOperids(String operids) {
        this.operids = operids;
    }
}
