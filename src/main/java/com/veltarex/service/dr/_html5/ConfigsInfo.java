/*
 * Holds a single public field with a function id.
 */
package com.veltarex.service.dr._html5;

public class ConfigsInfo {

    public String functionid;
}
