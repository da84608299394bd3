/*
 * Maps a response whose result carries no fields of its own.
 */
package com.veltarex.service.dr._my;

import com.veltarex.service.util.BaseBean;

import java.io.Serializable;

public class InfoCommonBean extends BaseBean {

    public ResultBean result;

    public static class ResultBean implements Serializable {
    }
}
