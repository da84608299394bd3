/*
 * Fragment base that, while it exists, listens for broadcasts whose action is this class's full
 * name and passes the carried tab position to the subclass. The receiver is registered with the
 * host activity in onCreate and unregistered in onDestroy. Intents without a TAB_POSITION extra
 * are ignored.
 */
package g.api.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class AbsTabInfoFragment extends Fragment {
    public static String TAB_POSITION = "TAB_POSITION";
    private MyBroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(getActivity());
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(getActivity());
        super.onDestroy();
    }

    protected void registerReceiver(Context context) {

        if (null != context) {
            // A second register call is skipped while a receiver is held; unregistering clears it
            // so a later register call can create a new one.
            if (null == this.receiver) {
                this.receiver = new MyBroadcastReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(AbsTabInfoFragment.class.getName());
                context.registerReceiver(this.receiver, filter);
            }
        }

    }

    protected void unregisterReceiver(Context context) {
        if (null != context && null != this.receiver) {
            context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    protected class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent && intent.hasExtra(TAB_POSITION)) {
                onTabPositionReceived(intent, intent.getIntExtra(TAB_POSITION, -1));
            }
        }

    }

    protected abstract void onTabPositionReceived(Intent intent, int position);
}
