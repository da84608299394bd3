package com.veltarex.artemis04.dr._message;

/**
 * greenDAO entity (CMDMessageContentDao).
 */
public class CMDMessageContent {
    private Long id;
}
