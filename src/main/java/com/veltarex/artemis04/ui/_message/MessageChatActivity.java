/*
 * Shows the conversation between the logged-in user and the user given by USER_ID, USER_NICKNAME
 * and USER_HEADER. load rebuilds the list from MessageDataBeanDao, sorted by sendtime. Sending
 * posts a SendEvent on EventBus with the message text and both users' details. When a
 * MessageUserBean event for this conversation arrives on the main thread, the list is reloaded.
 * The activity is registered with EventBus from onCreate to onDestroy.
 */
package com.veltarex.artemis04.ui._message;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltarex.artemis04.R;
import com.veltarex.artemis04.dr._message.MessageDataBean;
import com.veltarex.artemis04.dr._message.MessageUserBean;
import com.veltarex.artemis04.dr.greendao.MessageDataBeanDao;
import com.veltarex.service.bg.schat.ChatUtils;
import com.veltarex.service.bg.schat.send.SendCallBack;
import com.veltarex.service.bg.schat.send.SendEvent;
import com.veltarex.service.dr._member.LoginResultBean;
import com.veltarex.service.util.DbManager;
import com.veltarex.service.util.ServiceUtil;

import java.util.UUID;

import de.greenrobot.event.EventBus;
import g.api.app.AbsBaseActivity;
import g.api.tools.StringUtils;

/**
 * 聊天: the conversation of the logged-in user with the user of the extras USER_ID, USER_NICKNAME and
 * USER_HEADER, in time order; the text box sends a text message (msg_type 1) through the Sender.
 */
public class MessageChatActivity extends AbsBaseActivity {

    private String userId;
    private String userName;
    private String userHeader;
    private LoginResultBean login;
    private MessageDataBeanDao dao;
    private ArrayAdapter<String> adapter;
    private EditText messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_chat);
        userId = getIntent().getStringExtra("USER_ID");
        userName = getIntent().getStringExtra("USER_NICKNAME");
        userHeader = getIntent().getStringExtra("USER_HEADER");
        // Read once; the uid it holds selects the rows in load and the conversation in
        // onEventMainThread.
        login = ServiceUtil.getLoginResult(this);
        dao = DbManager.getInstance(this).getDaoSession().getMessageDataBeanDao();
        ((TextView) findViewById(R.id.tv_top_title)).setText(StringUtils.isEmpty(userName) ? userId : userName);
        findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.lv_message)).setAdapter(adapter);
        messageView = findViewById(R.id.et_message);
        findViewById(R.id.tv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(messageView.getText().toString());
            }
        });
        // Registered before the first load, so an event posted while the list loads still triggers
        // a reload.
        EventBus.getDefault().register(this);
        load();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** The Receiver's post after a message of this conversation was stored, received or sent. */
    public void onEventMainThread(MessageUserBean conversation) {
        // Only events whose all_uid matches the key built from both uids reload the list; others
        // are ignored.
        if (ChatUtils.getAllUid(login.uid, userId).equals(conversation.getAll_uid())) {
            load();
        }
    }

    private void load() {
        adapter.clear();
        // Without a logged-in uid the list stays empty.
        if (login.uid == null) {
            return;
        }
        for (MessageDataBean msg : dao.queryBuilder().where(MessageDataBeanDao.Properties.My_uid.eq(login.uid),
                MessageDataBeanDao.Properties.With_uid.eq(userId)).orderAsc(MessageDataBeanDao.Properties.Sendtime).list()) {
            // Each row is "sender: text". The sender is 我 for own messages, otherwise the nickname
            // or, if that is empty, the uid. A failed local send gets " (发送失败)".
            adapter.add((msg.getFromme() ? "我" : (StringUtils.isEmpty(userName) ? userId : userName)) + ": "
                    + msg.getMsg() + (msg.getIs_local_send_fail() ? " (发送失败)" : ""));
        }
    }

    private void send(String text) {
        // Empty text sends nothing and keeps the box as it is.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        SendEvent event = new SendEvent();
        // A fresh UUID per send; it is also put in ext, so the send can be matched to its local
        // message.
        event.local_msg_id = UUID.randomUUID().toString();
        event.msg = text;
        event.msg_type = 1;
        event.from_uid = login.uid;
        event.from_uname = login.uname;
        event.from_uheader = login.header;
        event.to_uid = userId;
        event.to_uname = userName;
        event.to_uheader = userHeader;
        // Built by concatenation, e.g. {"android_local_msg_id":"<uuid>"}; a UUID contains no
        // quotes, so the JSON stays valid.
        event.ext = "{\"android_local_msg_id\":\"" + event.local_msg_id + "\"}";
        event.sendMsgCallBack = new SendCallBack() {
            @Override
            public void onResult(boolean success, boolean needRelogin, final String message) {
                // The result is shown on the UI thread, whatever thread reports it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringUtils.showToast(MessageChatActivity.this, message);
                    }
                });
            }
        };
        // The box is cleared before posting, so the same text is not sent twice by a second tap.
        messageView.setText("");
        EventBus.getDefault().post(event);
    }
}
