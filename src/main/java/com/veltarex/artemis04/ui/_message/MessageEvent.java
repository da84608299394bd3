package com.veltarex.artemis04.ui._message;

/**
 * EventBus event: what is its code (11, 23 and 25 are posted), obj its payload.
 */
public class MessageEvent {
    public final int what;
    public final String msg;
    public final Object obj;

    public MessageEvent(int what, String msg, Object obj) {
        this.what = what;
        this.msg = msg;
        this.obj = obj;
    }
}
