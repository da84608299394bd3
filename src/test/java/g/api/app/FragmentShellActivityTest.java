/*
 * Builds an intent with createIntent that names a fragment class and its arguments, and starts
 * FragmentShellActivity from it. The test checks that the named fragment fills the content
 * container with those arguments, then that showFragment replaces it and adds a back-stack entry
 * named by the new class.
 */
package g.api.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import g.api.R;

@RunWith(RobolectricTestRunner.class)
public class FragmentShellActivityTest {

    /**
     * Public and static with a no-argument constructor, so the shell can create it from its class.
     */
    public static class PageFragment extends Fragment {
    }

    public static class NextFragment extends Fragment {
    }

    @Test
    public void showsNamedFragmentAndStacksTheNext() {
        Bundle args = new Bundle();
        args.putString("id", "7");
        Intent intent = FragmentShellActivity.createIntent(RuntimeEnvironment.getApplication(), PageFragment.class, args);
        // A second identical call made right after the first returns null instead of an intent.
        assertNull(FragmentShellActivity.createIntent(RuntimeEnvironment.getApplication(), PageFragment.class, args));

        FragmentShellActivity activity = Robolectric.buildActivity(FragmentShellActivity.class, intent).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.fragment_shell_content);
        assertTrue(shown instanceof PageFragment);
        assertEquals("7", shown.getArguments().getString("id"));

        activity.showFragment(new NextFragment());
        // The showFragment change only shows up after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.fragment_shell_content) instanceof NextFragment);
        // Entry 0 is the new fragment, so the first fragment was shown without a back-stack entry.
        assertEquals(NextFragment.class.getName(), fm.getBackStackEntryAt(0).getName());
    }
}
