package g.api.app;

import android.os.Bundle;

/**
 * Fragment 返回事件处理
 */
public abstract class BackHandledFragment extends AbsBaseFragment {

    protected BackHandledInterface handler;

    public abstract boolean handleBackPressed();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fails fast in onCreate with ClassCastException when the host lacks BackHandledInterface.
        if (!(getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.handler = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-registers on every start, so the host holds the most recently started fragment.
        handler.setSelectedFragment(this);
    }

}
