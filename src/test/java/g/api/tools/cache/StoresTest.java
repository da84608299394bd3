/*
 * Checks that CacheManager keeps strings and objects under keys, shared across getInstance calls,
 * until they are removed. It also checks that PreferencesHelper and SettingsManager each keep
 * values across new instances without seeing each other's keys.
 */
package g.api.tools.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import g.api.tools.storage.SettingsManager;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cacheKeepsStringsAndObjectsUntilRemoved() {
        // Writes made through separate getInstance calls are read back through a later one.
        CacheManager.getInstance(context).put("name", "张三");
        CacheManager.getInstance(context).put("list", new ArrayList<>(Arrays.asList(1, 2)));
        CacheManager cache = CacheManager.getInstance(context);
        assertEquals("张三", cache.getAsString("name"));
        assertEquals(Arrays.asList(1, 2), cache.getAsObject("list"));
        // A key that holds an object gives null when read as a string.
        assertNull(cache.getAsString("list"));
        cache.remove("list");
        assertNull(CacheManager.getInstance(context).getAsObject("list"));
    }

    @Test
    public void preferencesAndSettingsKeepValuesUntilRemoved() {
        new PreferencesHelper(context).putString("ALIDEVICEID", "d1");
        new SettingsManager(context).putString("channel_id", "c1");
        assertEquals("d1", new PreferencesHelper(context).getString("ALIDEVICEID", ""));
        assertEquals("c1", new SettingsManager(context).getString("channel_id", ""));
        // A key written through PreferencesHelper is not visible through SettingsManager, so the
        // two use different stores.
        assertEquals("", new SettingsManager(context).getString("ALIDEVICEID", ""));
        new PreferencesHelper(context).remove("ALIDEVICEID");
        assertEquals("", new PreferencesHelper(context).getString("ALIDEVICEID", ""));
        // An unset key returns the default that was given.
        assertFalse(new SettingsManager(context).getBoolean("RECEIVE_MSG_PLAY_SOUND", false));
    }
}
