package g.api.app;

/**
 * This interface must be implemented by activities that contain a BackHandledFragment, so the
 * fragment can register itself with the hosting activity.
 */
public interface BackHandledInterface{

    /**
     * BackHandledFragment calls this from onStart every time it starts.
     */
    public void setSelectedFragment(BackHandledFragment selectedFragment);
}
