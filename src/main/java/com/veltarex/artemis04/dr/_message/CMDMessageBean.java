package com.veltarex.artemis04.dr._message;

/**
 * greenDAO entity (CMDMessageBeanDao).
 */
public class CMDMessageBean {
    private Long id;
}
