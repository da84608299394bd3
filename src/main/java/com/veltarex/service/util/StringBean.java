/*
 * A reply bean whose result field holds a plain string.
 */
package com.veltarex.service.util;

public class StringBean extends BaseBean {

    public String result;
}
