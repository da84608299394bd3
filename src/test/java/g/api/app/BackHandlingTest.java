/*
 * Robolectric tests of back handling. A BackHandledFragment registers itself when added to a host
 * that implements BackHandledInterface, and adding it to any other host throws ClassCastException.
 * AbsBaseActivity lets a back press handler consume the back key, so the activity stays open. Its
 * FinishCallback runs on both sides of finish().
 */
package g.api.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackHandlingTest {

    /**
     * Keeps whichever fragment registers through setSelectedFragment, so the test can check it.
     */
    public static class HostActivity extends AbsBaseActivity implements BackHandledInterface {
        BackHandledFragment selected;

        @Override
        public void setSelectedFragment(BackHandledFragment selectedFragment) {
            selected = selectedFragment;
        }
    }

    public static class PlainActivity extends FragmentActivity {
    }

    public static class BackFragment extends BackHandledFragment {
        @Override
        public boolean handleBackPressed() {
            return true;
        }
    }

    @Test
    public void fragmentRegistersWithBackHandledHostOnly() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        BackFragment fragment = new BackFragment();
        // commitNow attaches the fragment at once, so its registration is visible on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "back").commitNow();
        assertSame(fragment, host.selected);

        PlainActivity plain = Robolectric.buildActivity(PlainActivity.class).setup().get();
        // The cast to the host interface fails on a FragmentActivity that does not implement it.
        assertThrows(ClassCastException.class, () ->
                plain.getSupportFragmentManager().beginTransaction().add(new BackFragment(), "back").commitNow());
    }

    @Test
    public void finishCallbackBracketsFinishAndHandlerConsumesBack() {
        final HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        final StringBuilder calls = new StringBuilder();
        host.setFinishCallback(new FinishCallback() {
            @Override
            public void onBeforeFinish() {
                // Each callback records isFinishing. "before:false after:true" shows
                // onBeforeFinish runs before the activity is marked finishing and onAfterFinish
                // after.
                calls.append("before:").append(host.isFinishing());
            }

            @Override
            public void onAfterFinish() {
                calls.append(" after:").append(host.isFinishing());
            }
        });
        host.setBackPressHandler(new BackPressHandler() {
            @Override
            public boolean handleBackPressed() {
                return true;
            }
        });
        // The handler returns true, which consumes the back press, so the activity does not
        // finish.
        host.onBackPressed();
        assertFalse(host.isFinishing());

        host.finish();
        assertEquals("before:false after:true", calls.toString());
    }
}
