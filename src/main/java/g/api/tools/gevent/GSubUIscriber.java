package g.api.tools.gevent;

import android.os.Handler;
import android.os.Looper;

/**
 * A GSubscriber whose callbacks run on the main thread; once says whether it is dropped after
 * the first SUCC or FAIL.
 */
public abstract class GSubUIscriber extends GSubscriber {

    public GSubUIscriber(String tag, boolean once) {
        super(tag, once);
    }

    @Override
    void deliver(final GEvent event, final GEventStatus status) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GSubUIscriber.super.deliver(event, status);
            }
        });
    }
}
