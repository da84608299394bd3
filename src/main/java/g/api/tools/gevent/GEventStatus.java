/*
 * The three states a GEvent can be posted with.
 */
package g.api.tools.gevent;

public enum GEventStatus {
    /**
     * WAIT leaves one-shot subscribers registered; SUCC and FAIL drop them.
     */
    SUCC, WAIT, FAIL
}
