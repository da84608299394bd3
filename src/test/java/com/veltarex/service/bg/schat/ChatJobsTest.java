/*
 * Robolectric tests that drive the app's chat connection code (ChatUtils, Connector and the send
 * and receive paths) against a locally started API server and chat hub on their default ports.
 * setUp empties the message and conversation tables and registers the test on the default
 * EventBus, so the onEvent handlers collect conversation updates and MessageEvent codes into
 * posted. It then logs in, connects, and waits until the static connector in ChatUtils has its hub
 * handlers attached. Each test pushes hub messages or posts SendEvents, then polls with
 * TestSupport.idleUntil until database rows, broadcasts or the sound player reach the expected
 * state. tearDown logs out and reconnects, waits for the hub to report no connections for either
 * uid, and only then stops the servers, so the disconnects still have a hub to talk to.
 */
package com.veltarex.service.bg.schat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.github.signalr4j.client.ConnectionState;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;
import com.google.gson.JsonParser;
import com.veltarex.AppConfig;
import com.veltarex.ReactNativeManager;
import com.veltarex.TestSupport;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._message.MessageDataBean;
import com.veltarex.artemis04.dr._message.MessageUserBean;
import com.veltarex.artemis04.dr.greendao.MessageDataBeanDao;
import com.veltarex.artemis04.dr.greendao.MessageDataBeanDao.Properties;
import com.veltarex.artemis04.dr.greendao.MessageUserBeanDao;
import com.veltarex.artemis04.ui._home.MyReactActivity;
import com.veltarex.artemis04.ui._message.MessageChatActivity;
import com.veltarex.artemis04.ui._message.MessageEvent;
import com.veltarex.service.bg.schat.conn.Connector;
import com.veltarex.service.bg.schat.send.SendBean;
import com.veltarex.service.bg.schat.send.SendEvent;
import com.veltarex.service.bg.schat.send.Sender;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.util.DbManager;
import com.veltarex.service.util.ServiceUtil;
import com.veltarex.stub.chat.ChatHub;
import com.veltarex.stub.server.ApiServer;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import g.api.tools.cache.CacheManager;

/** The chat jobs against the hub stand-in, logged in as zhangsan and connected as the login screen does. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Uid used as the other side of every conversation. Pair keys, pushed messages and expected
     * rows are built from it, so it has to equal the uid the API server returns for the second
     * test account.
     */
    private static final String SUNQI = "u1005";
    private ApiServer api;
    private ChatHub hub;
    private Application app;
    private LoginResultBean me;
    /**
     * Second Connector logged in as the partner. Only the tests that need the partner to send
     * create it, and tearDown stops it when it is set.
     */
    private Connector other;
    private MessageDataBeanDao msgs;
    private MessageUserBeanDao users;
    /**
     * Synchronized because onEvent appends while idleUntil predicates read and count the list. It
     * holds MessageUserBean objects and Integer MessageEvent codes side by side.
     */
    private final List<Object> posted = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        TestSupport.allowSounds();
        app = RuntimeEnvironment.getApplication();
        api = ApiServer.start(ApiServer.DEFAULT_PORT);
        hub = ChatHub.start(ChatHub.DEFAULT_PORT, api);
        msgs = DbManager.getInstance(app).getDaoSession().getMessageDataBeanDao();
        users = DbManager.getInstance(app).getDaoSession().getMessageUserBeanDao();
        // Both tables are emptied so that count() and the per-pair conversation start from zero in
        // every test.
        msgs.deleteAll();
        users.deleteAll();
        // Registered before logging in and connecting, so events raised while the connection comes
        // up are captured too.
        EventBus.getDefault().register(this);
        me = TestSupport.login(app, "zhangsan");
        // Both variants are called, in this order. The first test then asserts exactly one hub
        // connection for the user.
        ChatUtils.connChatService(app, false);
        ChatUtils.connChatService(app, true);
        // Tests push to the hub straight away, so setup blocks until listening() holds for the
        // static connector.
        TestSupport.idleUntil(() -> listening(connector()));
    }

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.stop();
        }
        ServiceUtil.clearLoginResult(app);
        ChatUtils.connChatService(app, true);
        EventBus.getDefault().unregister(this);
        // Waits until both uids have zero hub connections before stopping the hub. This includes
        // the partner connector stopped above.
        TestSupport.idleUntil(() -> hub.connections(me.uid) + hub.connections(SUNQI) == 0);
        hub.stop();
        api.stop();
    }

    /**
     * EventBus 2 finds subscriber methods by the name onEvent and the parameter type. Conversation
     * objects posted after a stored message arrive here.
     */
    public void onEvent(MessageUserBean conversation) {
        posted.add(conversation);
    }

    /**
     * Only the what code is kept, so tests count codes such as 23 and 11 with
     * Collections.frequency.
     */
    public void onEvent(MessageEvent event) {
        posted.add(event.what);
    }

    @Test
    public void connectStartsOneConnectionThatComesBackAndStopsOnLogout() throws Exception {
        // Exactly one hub connection after setup, even though connChatService was called twice.
        assertEquals(1, hub.connections(me.uid));
        hub.drop(me.uid);
        // After the hub drops the connection, the connector must come back with a single
        // connection, not a second one.
        TestSupport.idleUntil(() -> hub.connections(me.uid) == 1);
        TestSupport.idleUntil(() -> listening(connector()));
        // A command push that yields code 23 proves that the reconnected connection has working
        // handlers, not just an open socket.
        pushCmd("wf_todo");
        TestSupport.idleUntil(() -> posted.contains(23));

        // The logout broadcast must both close the hub connection and clear the static connector
        // field.
        BroadcastReceiverTools.sendLogoutBroadcastReceiver(app);
        TestSupport.idleUntil(() -> hub.connections(me.uid) == 0);
        assertNull(connector());
    }

    @Test
    public void aStartThatFailedIsTriedAgainLaterAndListensOnce() throws Exception {
        // With the hub stopped, the next start cannot connect; the test checks that it is retried
        // rather than abandoned.
        hub.stop();
        me = TestSupport.login(app, "zhangsan");
        ChatUtils.connChatService(app, true);
        // Reads Connector's private field con by reflection, so that field name must stay as it
        // is.
        HubConnection con = ReflectionHelpers.getField(connector(), "con");
        // Waits for the failed start to settle in Disconnected before restarting the hub. That way
        // the later connection comes from the retry, not from the first attempt.
        TestSupport.idleUntil(() -> con.getState() == ConnectionState.Disconnected);
        hub = ChatHub.start(ChatHub.DEFAULT_PORT, api);
        TestSupport.idleUntil(() -> {
            // Advances the main looper clock by one second per poll, so that any delayed retry
            // scheduled there gets a chance to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return listening(connector());
        });
        assertEquals(1, hub.connections(me.uid));
        pushCmd("other");
        // The own-message push is a marker. The hub delivers it after the command, so once its row
        // exists the command has been handled.
        pushIm("own1", true);
        TestSupport.idleUntil(() -> count(Properties.Id.eq("own1")) == 1);
        // A single code 23 for a single command shows that the handlers were subscribed once, not
        // once per connection attempt.
        assertEquals(1, Collections.frequency(posted, 23));
    }

    @Test
    public void receiveStoresOneConversationPerPairBroadcastsAndRings() throws Exception {
        LoginResultBean sunqi = TestSupport.login(app, "sunqi");
        // Connects as the partner with the hub URL and a query string carrying the partner's
        // URI-encoded chat token.
        other = new Connector(app, AppConfig.getChatHubUrl(), "token=" + Uri.encode(sunqi.schat_token), sunqi.uid);
        TestSupport.idleUntil(() -> listening(other));
        // getAllUid builds the conversation key for the two uids, and the conversation row is
        // loaded by that key.
        String pair = ChatUtils.getAllUid(me.uid, SUNQI);
        for (String text : new String[] {"你好", "在吗", "十分钟后"}) {
            if (text.equals("十分钟后")) {
                MessageUserBean conversation = users.load(pair);
                // Moves the conversation's last send time back by 11 * 60 = 660. The third message
                // then counts as following a long gap and gets is_show_time, which the assertions
                // below rely on.
                conversation.setSendtime(conversation.getSendtime() - 11 * 60);
                users.update(conversation);
            }
            String[] status = new String[1];
            // The partner invokes the hub's Send method with the receiver uid, type 1 and the
            // text. The done callback records the returned status, where "1" means the hub
            // accepted it.
            other.getHub().invoke(SendBean.class, "Send", me.uid, 1, text, null).done(r -> status[0] = r.status);
            // Each round waits for three things: the hub's status, exactly one stored row with the
            // text, and an IM broadcast carrying the text.
            TestSupport.idleUntil(() -> "1".equals(status[0]) && count(Properties.Msg.eq(text)) == 1
                    && broadcasts(BroadcastReceiverTools.INTENT_IM_MESSAGE).contains(text));
        }
        // Three received messages with none read give an unread count of 3.
        assertEquals(3, users.load(pair).getUnread_count());
        // Worked case: message 1 shows the time because nothing precedes it. Message 2 follows
        // within the gap and does not. Message 3 follows the shifted send time and does, which
        // makes 2 rows.
        assertEquals(2, count(Properties.Fromme.eq(false), Properties.Is_show_time.eq(true)));
        assertEquals(1, count(Properties.Msg.eq("在吗"), Properties.Is_show_time.eq(false)));
        assertTrue(posted.stream().anyMatch(o -> o instanceof MessageUserBean && ((MessageUserBean) o).getUnread_count() == 3));
        // Incoming messages from the partner must also start the message sound.
        TestSupport.idleUntil(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);
    }

    /** The app started with a saved login connects; the bridge's toChatPage opens the chat page, which sends and shows the reply. */
    @Test
    public void chatPageFromTheBridgeSendsAndShowsTheReply() throws Exception {
        // Clears the login and reconnects, so no connector from setUp is left running before the
        // app start is simulated.
        ServiceUtil.clearLoginResult(app);
        ChatUtils.connChatService(app, true);
        LoginResultBean sunqi = TestSupport.login(app, "sunqi");
        // The partner is logged in through the API first and the first user's result is saved
        // afterwards, so the saved login the app starts with is the first user's.
        ServiceUtil.saveLoginResult(app, me);
        other = new Connector(app, AppConfig.getChatHubUrl(), "token=" + Uri.encode(sunqi.schat_token), sunqi.uid);
        ((Sender) ReflectionHelpers.getField(other, "sender")).recycle();
        // Building MyReactActivity with a saved login is what brings up the connector. Its React
        // context supplies the bridge module.
        ReactNativeManager module = Robolectric.buildActivity(MyReactActivity.class).setup().get()
                .getReactContext().getNativeModule(ReactNativeManager.class);
        // Waits for both connectors, since the page's send and the partner's reply each need a
        // listening hub proxy.
        TestSupport.idleUntil(() -> listening(other) && connector() != null && listening(connector()));
        module.toChatPage(SUNQI, "孙七");
        ActivityController<MessageChatActivity> chat = Robolectric.buildActivity(MessageChatActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        MessageChatActivity page = chat.get();
        ((EditText) page.findViewById(R.id.et_message)).setText("你好");
        page.findViewById(R.id.tv_send).performClick();
        // Both connectors write into the same database. The sender's server copy is stored under
        // the first user's uid, and the partner's received copy under My_uid SUNQI.
        TestSupport.idleUntil(() -> count(Properties.Msg.eq("你好"), Properties.Is_local.eq(false)) == 1
                && msgs.queryBuilder().where(Properties.My_uid.eq(SUNQI), Properties.Msg.eq("你好")).count() == 1);
        other.getHub().invoke(SendBean.class, "Send", me.uid, 1, "收到", null);
        ListView list = page.findViewById(R.id.lv_message);
        TestSupport.idleUntil(() -> list.getCount() == 2);
        // Items render as "label: text". The sent message uses the page's own-message label and
        // the reply uses the partner name passed to toChatPage.
        assertEquals(Arrays.asList("我: 你好", "孙七: 收到"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));

        // Fakes a running task whose top activity is the chat page, which is what
        // isChatingWithUser checks against.
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = page.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        String[] answer = new String[1];
        // The callback receives a JSON string, and its result field must be true for the partner
        // shown on top.
        module.isChatingWithUser(SUNQI, args -> answer[0] = (String) args[0]);
        assertTrue(new JSONObject(answer[0]).getBoolean("result"));
        chat.destroy();
    }

    @Test
    public void ringOnlyWithTheSettingOnInNormalRingerModeAndNotForOwnMessages() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Turns the sound setting off in the g_api_settings preferences. commit writes
        // synchronously, so the next pushed message already sees it.
        app.getSharedPreferences("g_api_settings", Context.MODE_PRIVATE).edit().putBoolean("RECEIVE_MSG_PLAY_SOUND", false).commit();
        pushIm("m1", false);
        pushIm("own1", true);
        // The own message is a marker that lets the test wait until the preceding incoming message
        // m1 has been handled.
        TestSupport.idleUntil(() -> count(Properties.Id.eq("own1")) == 1);
        // Silent ringer mode with the setting on must still not ring. The own message own2 must
        // not ring in any mode.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.getSharedPreferences("g_api_settings", Context.MODE_PRIVATE).edit().putBoolean("RECEIVE_MSG_PLAY_SOUND", true).commit();
        pushIm("m2", false);
        pushIm("own2", true);
        TestSupport.idleUntil(() -> count(Properties.Id.eq("own2")) == 1);
        // Neither m1 (setting off), m2 (silent mode) nor the own messages may have started the
        // player.
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player()).getState());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        pushIm("m3", false);
        // With the setting on and normal ringer mode, an incoming message starts the player.
        TestSupport.idleUntil(() -> shadowOf(player()).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void sendEchoesTheRowAndTheServerCopyReplacesIt() throws Exception {
        Object[] result;
        synchronized (connector().getReceiver()) { // the hub's copy waits until the echo is seen
            // The local echo row is asserted right after send returns, without waiting, so it must
            // be written on the posting thread.
            result = send("l1", SUNQI);
            assertEquals(1, count(Properties.Id.eq("l1"), Properties.Is_local.eq(true)));
        }
        // Waits for the callback and for the server copy, which is found by its Id_local equal to
        // the local id taken from ext.
        TestSupport.idleUntil(() -> result[0] != null && count(Properties.Id_local.eq("l1")) == 1);
        // A successful send reports success true, needRelogin false and no message.
        assertArrayEquals(new Object[] {true, false, null}, result);
        // The echo row keyed by the local id is gone because the server copy replaced it.
        assertEquals(0, count(Properties.Id.eq("l1")));
        assertEquals(1, count(Properties.Msg.eq("l1"), Properties.Fromme.eq(true), Properties.Is_local.eq(false)));
    }

    @Test
    public void sendFailuresCallBackAndMarkTheRowFailed() throws Exception {
        // An empty receiver uid fails on the client side: no relogin flag, and the message asks
        // the user to log in again.
        Object[] noReceiver = send("l2", "");
        TestSupport.idleUntil(() -> noReceiver[0] != null);
        assertArrayEquals(new Object[] {false, false, "发送失败了，您需要重新登录"}, noReceiver);

        // Advancing the API server's clock by 7201 makes the server reject the session, so the
        // callback sets needRelogin.
        api.advanceClock(7201);
        Object[] expired = send("l3", SUNQI);
        TestSupport.idleUntil(() -> expired[0] != null);
        assertArrayEquals(new Object[] {false, true, "您需要重新登录"}, expired);

        Object[] dropped;
        synchronized (api) { // the hub waits for the API server's word on the sender while the connection drops
            dropped = send("l5", SUNQI);
            // The hub is stopped while the send is still waiting on the API server, so the
            // callback reports a network error.
            hub.stop();
            TestSupport.idleUntil(() -> dropped[0] != null);
        }
        assertArrayEquals(new Object[] {false, false, "网络异常"}, dropped);
        // Once the dropped connection has cleared the hub proxy, the next send fails before
        // anything is sent.
        TestSupport.idleUntil(() -> connector().getHub() == null);
        // Asserted without waiting, so with no hub proxy the callback runs synchronously during
        // the post.
        assertArrayEquals(new Object[] {false, false, "网络异常"}, send("l4", SUNQI));
        // Every failed send still leaves exactly one row for its local id, and that row is marked
        // as failed.
        for (String id : new String[] {"l2", "l3", "l4", "l5"}) {
            assertEquals(id, 1, count(Properties.Id.eq(id)));
            assertEquals(id, 1, count(Properties.Id.eq(id), Properties.Is_local_send_fail.eq(true)));
        }
    }

    @Test
    public void commandMessagesAreCachedBroadcastAndPostedWithTodoOnlyAfterFiveQuietSeconds() throws Exception {
        List<?> cached = (List<?>) CacheManager.getInstance(app).getAsObject("cache_key_cmd_msg");
        // The command cache persists between tests, so the check below compares against the size
        // before the pushes.
        int before = cached == null ? 0 : cached.size();
        pushCmd("wf_todo");
        pushCmd("wf_todo");
        pushCmd("other");
        // Every command, whatever its func, posts code 23 once, so three pushes give three.
        TestSupport.idleUntil(() -> Collections.frequency(posted, 23) == 3);
        // Worked case: two wf_todo pushes close together collapse into a single code 11, posted
        // only after five quiet seconds.
        assertEquals(1, Collections.frequency(posted, 11));
        assertEquals(before + 3, ((List<?>) CacheManager.getInstance(app).getAsObject("cache_key_cmd_msg")).size());
        // broadcasts() ends each data extra with a newline, so splitting gives one entry per
        // command broadcast.
        assertEquals(3, broadcasts(BroadcastReceiverTools.INTENT_CMD_MESSAGE).split("\n").length);
    }

    /** Posts a SendEvent from zhangsan whose text is its local id; returns the callback's arguments once called. */
    private Object[] send(String localId, String to) {
        // Layout is [success, needRelogin, message].
        Object[] result = new Object[3];
        SendEvent event = new SendEvent();
        event.local_msg_id = localId;
        event.msg = localId;
        event.msg_type = 1;
        event.from_uid = me.uid;
        event.to_uid = to;
        // ext carries android_local_msg_id, which is how the hub's copy is matched back to the
        // local row through Id_local.
        event.ext = "{\"android_local_msg_id\":\"" + localId + "\"}";
        event.sendMsgCallBack = (success, needRelogin, message) -> {
            result[1] = needRelogin;
            result[2] = message;
            // success is written last, so tests that wait for result[0] != null also see the other
            // two fields filled.
            result[0] = success;
        };
        // Posting on the default EventBus is what hands the event to the send path.
        EventBus.getDefault().post(event);
        return result;
    }

    private long count(WhereCondition... conditions) {
        // Rows are limited to the logged-in user's My_uid. Further conditions are ANDed by
        // repeated where calls, and no conditions counts all of that user's rows.
        QueryBuilder<MessageDataBean> q = msgs.queryBuilder().where(Properties.My_uid.eq(me.uid));
        for (WhereCondition c : conditions) {
            q.where(c);
        }
        return q.count();
    }

    private String broadcasts(String action) {
        StringBuilder data = new StringBuilder();
        // Scans every broadcast sent so far in the test. Each data extra with the given action is
        // appended, followed by a newline.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                data.append(i.getStringExtra(BroadcastReceiverTools.DATA)).append('\n');
            }
        }
        return data.toString();
    }

    private void pushCmd(String func) {
        // The func value is spliced into the JSON unescaped, so it must not contain quotes.
        hub.push(me.uid, "onReciveCmdMessage", JsonParser.parseString("{\"content\":{\"extend\":{\"func\":\"" + func + "\"}}}"));
    }

    /** An IM message between sunqi and zhangsan; fromme as the hub's copy of one zhangsan sent. */
    private void pushIm(String id, boolean fromme) {
        // The id also serves as the message text. fromme swaps the from and to users.
        String sunqi = "{\"uid\":\"" + SUNQI + "\"}", zhangsan = "{\"uid\":\"" + me.uid + "\"}";
        hub.push(me.uid, "onReciveImMessage", JsonParser.parseString("{\"id\":\"" + id + "\",\"msg\":\"" + id
                + "\",\"fromme\":" + fromme + ",\"from\":" + (fromme ? zhangsan : sunqi) + ",\"to\":" + (fromme ? sunqi : zhangsan) + "}"));
    }

    private MediaPlayer player() {
        // Reads the sound player of the current static connector by reflection, so it fails if the
        // connector is null.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(connector(), "soundPlayer"), "player");
    }

    private static Connector connector() {
        // The static field is null after logout, as the first test asserts.
        return ReflectionHelpers.getStaticField(ChatUtils.class, "connector");
    }

    /** Connected, with the five listeners Connector subscribes on a thread of its own once started, each with its handler. */
    private static boolean listening(Connector c) {
        // The hub proxy is null until a connection has been made, and again after it drops.
        HubProxy hub = c.getHub();
        if (hub == null) {
            return false;
        }
        Map<?, ?> subscriptions = ReflectionHelpers.getField(hub, "mSubscriptions");
        // Locks the subscription map because the connector fills it on its own thread while this
        // predicate is polled.
        synchronized (subscriptions) {
            return subscriptions.size() == 5 && subscriptions.values().stream()
                    .noneMatch(s -> ((List<?>) ReflectionHelpers.getField(s, "mReceived")).isEmpty());
        }
    }
}
