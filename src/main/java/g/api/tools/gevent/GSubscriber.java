/*
 * Keeps a process-wide registry of subscribers grouped by tag. GEvent.postWithType calls dispatch,
 * which copies the tag's list under the lock and, on a final status, removes the one-shot
 * subscribers. It then calls deliver on the copy outside the lock. deliver maps the status to one
 * of three hooks, and GSubUIscriber reroutes that call to the main thread.
 */
package g.api.tools.gevent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the events posted under its tag; creating it registers it. Callbacks run on the
 * posting thread. WAIT may come any number of times; a one-shot subscriber is dropped after the
 * first SUCC or FAIL.
 */
public abstract class GSubscriber {

    /**
     * Guarded by its own monitor. A tag's entry is removed once its list empties, so tags with no
     * subscribers leave no key.
     */
    private static final Map<String, List<GSubscriber>> SUBSCRIBERS = new HashMap<>();

    private final String tag;
    private final boolean once;

    public GSubscriber(String tag) {
        this(tag, true);
    }

    GSubscriber(String tag, boolean once) {
        this.tag = tag;
        this.once = once;
        synchronized (SUBSCRIBERS) {
            List<GSubscriber> list = SUBSCRIBERS.get(tag);
            if (list == null) {
                SUBSCRIBERS.put(tag, list = new ArrayList<>());
            }
            list.add(this);
        }
    }

    static void dispatch(String tag, GEvent event, GEventStatus status) {
        List<GSubscriber> targets;
        synchronized (SUBSCRIBERS) {
            List<GSubscriber> list = SUBSCRIBERS.get(tag);
            if (list == null) {
                return;
            }
            // The copy lets callbacks run without the lock and keeps the removals below from
            // changing who receives this event, so a removed one-shot subscriber still gets this
            // final event.
            targets = new ArrayList<>(list);
            // Example: with one one-shot and one repeating subscriber, a SUCC reaches both, and
            // afterwards only the repeating one stays registered.
            if (status != GEventStatus.WAIT) {
                for (GSubscriber s : targets) {
                    if (s.once) {
                        list.remove(s);
                    }
                }
                if (list.isEmpty()) {
                    SUBSCRIBERS.remove(tag);
                }
            }
        }
        // Runs outside the lock, so a callback may create subscribers or post events without
        // waiting on the registry.
        for (GSubscriber s : targets) {
            s.deliver(event, status);
        }
    }

    void deliver(GEvent event, GEventStatus status) {
        switch (status) {
            case SUCC:
                onSucc(event);
                break;
            case FAIL:
                onFail(event);
                break;
            // Any other status, which here can only be WAIT, goes to onWait.
            default:
                onWait(event);
        }
    }

    protected void onWait(GEvent event) {
    }

    protected void onSucc(GEvent event) {
    }

    protected void onFail(GEvent event) {
    }
}
