/*
 * Throws an exception on a background thread that has no handler of its own, and expects exactly
 * one crash log in the app's storage dir. The log must start with the crash time, then give
 * package, version name and version code, API level, and the stack trace. TestApplication is set
 * as the application so that the base application's setup runs before the thread starts.
 */
package g.api.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import g.api.tools.StringUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionIsWrittenToACrashLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Phone-state permission is denied, so the report must still be written without that
        // access.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        // The uncaught handler runs on the dying thread, so join waits until the log has been
        // written.
        thread.start();
        thread.join();
        // Names are crash_, then digits and underscores, then .log.
        File[] logs = StringUtils.getStorageDir(context).listFiles((dir, name) -> name.matches("crash_[\\d_]+\\.log"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.startsWith("crashtime:"));
        assertTrue(log, log.contains("package:" + context.getPackageName() + "\nversionname:V1.0\nversioncode:1\n"));
        // The level is the SDK level this test runs under.
        assertTrue(log, log.contains("apilevel:35\n"));
        assertTrue(log, log.contains("java.lang.IllegalStateException: boom\n\tat "));
    }
}
