package com.veltarex.service.util;

import android.content.Context;

import g.api.tools.gevent.GEvent;

/**
 * Sends a request's event to the login: it gets SUCC at once while the login is valid, otherwise
 * after the next login (or FAIL when that is given up).
 */
public class EventSender {

    private static final EventSender instance = new EventSender();

    public static EventSender getInstance() {
        return instance;
    }

    public void post(Context context, GEvent event) {
        ServiceUtil.tryAutoLogin(context, event);
    }
}
