/*
 * Supplies the fixed name of the chat hub through a static getter.
 */
package com.veltarex.service.bg.schat;

public class ChatConstant {

    public static String getSchatHubName() {
        return "schatHub";
    }
}
