package g.api.tools.gevent;

import java.io.Serializable;

/**
 * An event addressed by its tag: postWithType hands it to the subscribers of that tag. It can
 * travel in a Bundle; a copy reaches the same subscribers.
 */
public class GEvent implements Serializable {

    private final String tag;
    private GEventStatus status;
    private Object obj;

    public GEvent(String tag) {
        this.tag = tag;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public void postWithType(GEventStatus status) {
        this.status = status;
        GSubscriber.dispatch(tag, this, status);
    }

    @Override
    public String toString() {
        return "GEvent{tag=" + tag + ", status=" + status + ", obj=" + obj + "}";
    }
}
