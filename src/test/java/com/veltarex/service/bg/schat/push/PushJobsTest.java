/*
 * Robolectric tests for the push receiver broadcasts, PushDealService,
 * ServiceUtil.dispatchPushAction, the message centre and the JS configuration helpers, with the
 * local API server started for each test. push() sends a broadcast shaped like the push SDK's,
 * with a fixed title and description, and idles the main looper so the receiver has run before any
 * assertion. Results are read back as calls made to JS through a built MyReactActivity's React
 * context, the next started activity or service recorded by Robolectric, and values saved in
 * CacheManager and SettingsManager. WORK_CONFIG, delivered through the work-config broadcast,
 * supplies the function ids, form ids, icons and colours used by the message centre and the lookup
 * helpers.
 */
package com.veltarex.service.bg.schat.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.veltarex.TestSupport;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.ui._home.MyReactActivity;
import com.veltarex.baidu.push.BDPushReceiver;
import com.veltarex.service.bg.schat.receive.ReceiveBean;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._html5.ConfigsInfo;
import com.veltarex.service.dr._html5.ConfigsInfoList;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.stub.server.ApiServer;

import g.api.app.FragmentShellActivity;
import g.api.tools.cache.CacheManager;
import g.api.tools.storage.SettingsManager;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push callbacks, push actions, the message centre and the JS config lookups. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /** A work configuration as RN posts it (postDataToPage). */
    private static final String WORK_CONFIG = "{\"list\":["
            + "{\"functionid\":\"AQWH\",\"formid\":\"form_aqwh\",\"formtype\":[\"STORE_WF_AQWH\"],\"icon\":\"fa-shield\",\"color\":\"#E7505A\"},"
            + "{\"functionid\":\"XXZX\",\"formid\":\"form_xxzx\",\"formtype\":[\"STORE_WF_XXZX\"],\"icon\":\"fa-envelope\",\"color\":\"#2AA9B5\"}]}";

    /**
     * The Robolectric application, used both to send push broadcasts and to reach caches and
     * preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown, so tests do not share server state.
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private void push(String action, String extra, String value) {
        // setPackage makes the broadcast explicit to this app, so only its own receivers get it.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        intent.putExtra(BDPushReceiver.TITLE, "通知").putExtra(BDPushReceiver.DESCRIPTION, "有新公告");
        app.sendBroadcast(intent.putExtra(extra, value));
        // The receiver runs on the main looper, so it is idled before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationClickSavesPayloadAndTellsJs() throws Exception {
        MyReactActivity host = Robolectric.buildActivity(MyReactActivity.class).setup().get();
        List<Object[]> calls = host.getReactContext().getJSCalls();
        push(BDPushReceiver.ACTION_NOTIFICATION_CLICKED, BDPushReceiver.CUSTOM_CONTENT,
                "{\"func\":\"notice\",\"android_local_msg_id\":\"m1\"}");

        // Each recorded JS call is [eventName, payload]. The newest one is the event raised by
        // this click.
        Object[] last = calls.get(calls.size() - 1);
        assertEquals("ReceivePushMessage", last[0]);
        JSONObject sent = new JSONObject((String) last[1]);
        // The payload combines launchFromNotification, the broadcast title and description, and
        // the fields of the custom content such as func.
        assertTrue(sent.getBoolean("launchFromNotification"));
        assertEquals("通知", sent.getString("title"));
        assertEquals("有新公告", sent.getString("content"));
        assertEquals("notice", sent.getString("func"));
        CacheManager cache = CacheManager.getInstance(app);
        assertEquals("m1", ((ReceiveBean.MsgItemExt) cache.getAsObject("cache_key_push_data")).android_local_msg_id);

        // The cached payload is removed first, so the null check below shows the invalid payload
        // wrote nothing.
        cache.remove("cache_key_push_data");
        int count = calls.size();
        push(BDPushReceiver.ACTION_NOTIFICATION_CLICKED, BDPushReceiver.CUSTOM_CONTENT, "not json");
        // Custom content that is not JSON produces no JS call at all.
        assertEquals(count, calls.size());
        assertNull(cache.getAsObject("cache_key_push_data"));
    }

    @Test
    public void channelIdIsStoredWhenNew() {
        SettingsManager settings = new SettingsManager(app);
        push(BDPushReceiver.ACTION_BIND, BDPushReceiver.CHANNEL_ID, "ch-1");
        assertEquals("ch-1", settings.getString("channel_id", ""));
        // An empty channel id is ignored and keeps the stored one. A different non-empty id
        // replaces it, as "ch-2" shows.
        push(BDPushReceiver.ACTION_BIND, BDPushReceiver.CHANNEL_ID, "");
        assertEquals("ch-1", settings.getString("channel_id", ""));
        push(BDPushReceiver.ACTION_BIND, BDPushReceiver.CHANNEL_ID, "ch-2");
        assertEquals("ch-2", settings.getString("channel_id", ""));
    }

    @Test
    public void pushDealServiceHandsDataToJs() throws Exception {
        MyReactActivity host = Robolectric.buildActivity(MyReactActivity.class).setup().get();
        // Only starts the service. Robolectric records the intent, and the test builds and runs
        // the service from it.
        PushDealService.toPushDealService(host, "{\"func\":\"notice\"}");
        Intent started = shadowOf(host).getNextStartedService();
        Robolectric.buildService(PushDealService.class, started).create().startCommand(0, 1);

        final List<Object[]> calls = host.getReactContext().getJSCalls();
        TestSupport.idleUntil(() -> !calls.isEmpty() && "ReceivePushNotification".equals(calls.get(calls.size() - 1)[0]));
        // The payload reaches JS unchanged under ReceivePushNotification.
        assertArrayEquals(new Object[]{"ReceivePushNotification", "{\"func\":\"notice\"}"}, calls.get(calls.size() - 1));
    }

    /** The RN page the push action opened, as pageName=value pairs of its extras (null when none). */
    private String opened(Activity host, String payload) {
        // Returns null when the push action starts nothing. Otherwise the target must be
        // MyReactActivity, and only the listed extras that are present are joined in a fixed
        // order, for example "pageName=TaskDetail taskId=t1 functionId=AQWH".
        ServiceUtil.dispatchPushAction(host, payload);
        Intent intent = shadowOf(host).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(MyReactActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"pageName", "taskId", "functionId", "instanceId", "tellid", "meetingid"}) {
            if (extras.containsKey(key)) {
                text.append(text.length() == 0 ? "" : " ").append(key).append('=').append(extras.getString(key));
            }
        }
        return text.toString();
    }

    @Test
    public void pushActionsOpenTheirPages() {
        Activity host = Robolectric.buildActivity(MyReactActivity.class).setup().get();
        // A workflow push opens TaskDetail with the business id as taskId. functionId is added
        // only when the form type resolves, so STORE_WF_NONE gives none, and a contact form type
        // opens InformationList instead.
        assertEquals("pageName=TaskDetail taskId=t1 functionId=AQWH",
                opened(host, "{\"func\":\"wf_todo\",\"formtype\":\"STORE_WF_AQWH\",\"bizid\":\"t1\"}"));
        assertEquals("pageName=TaskDetail taskId=t2",
                opened(host, "{\"func\":\"wf_cc\",\"formtype\":\"STORE_WF_NONE\",\"bizid\":\"t2\"}"));
        assertEquals("pageName=InformationList",
                opened(host, "{\"func\":\"wf_cc\",\"formtype\":\"STORE_WF_CONTACT\",\"bizid\":\"t3\"}"));
        // A custom-form push without wfcode opens ConfigureablePageDetail by instance id. With
        // wfcode it becomes a TaskDetail whose functionId comes from its form type.
        assertEquals("pageName=ConfigureablePageDetail instanceId=f1",
                opened(host, "{\"func\":\"module_hlmc_custom_form\",\"bizid\":\"f1\"}"));
        assertEquals("pageName=TaskDetail taskId=f2 functionId=XXZX", opened(host,
                "{\"func\":\"module_hlmc_custom_form\",\"wfcode\":\"w1\",\"formtype\":\"STORE_WF_XXZX\",\"bizid\":\"f2\"}"));
        // The two labor functions map bizid to tellid and meetingid on their own detail pages.
        assertEquals("pageName=TeamDiscloseDetails tellid=d1",
                opened(host, "{\"func\":\"module_hlmc_labor_04\",\"bizid\":\"d1\"}"));
        assertEquals("pageName=TeamMeetingDetails meetingid=d2",
                opened(host, "{\"func\":\"module_hlmc_labor_05\",\"bizid\":\"d2\"}"));
        // A payload that is not JSON opens nothing.
        assertNull(opened(host, "not json"));
    }

    @Test
    public void noticePushOpensMessageCentreWithStyledNotices() throws Exception {
        // The configuration is broadcast and the looper idled first, so the cached configuration
        // exists before the message centre styles its rows.
        BroadcastReceiverTools.sendWorkConfigBroadcastReceiver(app, WORK_CONFIG);
        shadowOf(Looper.getMainLooper()).idle();
        Activity host = Robolectric.buildActivity(MyReactActivity.class).setup().get();
        ServiceUtil.dispatchPushAction(host, "{\"func\":\"notice\"}");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // A notice push opens a FragmentShellActivity, which is built from the recorded intent.
        FragmentShellActivity centre = Robolectric.buildActivity(FragmentShellActivity.class, intent).setup().get();

        final GridView list = centre.findViewById(R.id.gv_list);
        // The list is filled asynchronously from the server, so the test waits for three notices.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("端午节放假安排", ((TextView) row.findViewById(R.id.tv_file_title)).getText().toString());
        assertEquals("综合办公室", ((TextView) row.findViewById(R.id.tv_file_bzdw)).getText().toString());
        assertEquals("2024-06-01", ((TextView) row.findViewById(R.id.tv_file_bzsj)).getText().toString());
        TextView icon = row.findViewById(R.id.tv_file_icon);
        assertEquals(app.getString(R.string.fa_envelope), icon.getText().toString());
        // Worked case: STORE_WF_XXZX maps to the XXZX entry with color "#2AA9B5". Parsed as a
        // colour int, that becomes the opaque 0xFF2AA9B5, and the fa-envelope icon becomes the
        // R.string.fa_envelope glyph.
        assertEquals(0xFF2AA9B5, ((GradientDrawable) icon.getBackground()).getColor().getDefaultColor());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_bottom_line_short).getVisibility());
        View lastRow = list.getAdapter().getView(2, null, list);
        // Rows before the last show the short bottom line, and the last row shows the long one.
        assertEquals(View.VISIBLE, lastRow.findViewById(R.id.tv_bottom_line_long).getVisibility());
    }

    @Test
    public void jsConfigLookups() {
        // Runs the named JS function from the raw jscode resource with the given arguments and
        // maps the result onto ConfigsInfo.
        assertEquals("XXZX", ServiceUtil.loadConfigsInfo(app, R.raw.jscode, ConfigsInfo.class,
                new String[]{"STORE_WF_XXZX"}, "getFunctionConfigsWithFormType").functionid);
        assertEquals("{\"id\":\"x\"}", ServiceUtil.evalJsFunction(app, "function f(a) { return {id: a}; }", "f",
                new Object[]{"x"}));
        // Naming something that is not a function gives a result that is not a JSON object.
        assertFalse(ServiceUtil.evalJsFunction(app, "var f = 1;", "f", new Object[0]).startsWith("{"));

        BroadcastReceiverTools.sendWorkConfigBroadcastReceiver(app, WORK_CONFIG);
        shadowOf(Looper.getMainLooper()).idle();
        // The work-config broadcast leaves a ConfigsInfoList in the cache under this key.
        ConfigsInfoList configs = (ConfigsInfoList) CacheManager.getInstance(app).getAsObject("ConfigsInfoList");
        assertEquals("XXZX", ServiceUtil.getFunctionIdByFormType(configs, "STORE_WF_XXZX"));
        // Both lookups return an empty string, not null, when nothing matches.
        assertEquals("", ServiceUtil.getFunctionIdByFormType(configs, "STORE_WF_NONE"));
        assertEquals("form_aqwh", ServiceUtil.getFormIdByFunctionId(configs, "AQWH"));
        assertEquals("", ServiceUtil.getFormIdByFunctionId(configs, "NONE"));
    }
}
