/*
 * Entity whose id and func fields CMDMessageExtendDao reads and writes by name.
 */
package com.veltarex.artemis04.dr._message;

/**
 * greenDAO entity (CMDMessageExtendDao).
 */
public class CMDMessageExtend {
    private Long id;
    private String func;
}
