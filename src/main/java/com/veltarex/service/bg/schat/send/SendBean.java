package com.veltarex.service.bg.schat.send;

/**
 * The hub's answer to Send: status "-1" / "-100" / "-2" fail, any other succeeds.
 */
public class SendBean {
    public String status;

    @Override
    public String toString() {
        return "SendBean{status=" + status + "}";
    }
}
