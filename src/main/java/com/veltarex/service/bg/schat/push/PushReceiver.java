/*
 * Handles push callbacks from the base receiver. Only notification clicks and channel-id
 * registration do any work, while the arrival and pass-through callbacks are empty. On a click,
 * the custom payload is enriched, saved through ChatUtils and broadcast through
 * BroadcastReceiverTools.
 */
package com.veltarex.service.bg.schat.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.veltarex.baidu.push.BDPushReceiver;
import com.veltarex.service.bg.schat.ChatUtils;
import com.veltarex.service.bg.schat.receive.ReceiveBean;
import com.veltarex.service.dr._html5.BroadcastReceiverTools;

import g.api.app.AbsBaseApplication;
import g.api.tools.storage.SettingsManager;

import org.json.JSONObject;

public class PushReceiver extends BDPushReceiver {

    public PushReceiver() {
    }

    @Override
    protected void handPushFromNotificationArrived(Context context, String title, String description, String customContent) {
        // 消息弹出是调用
    }

    @Override
    protected void handPushFromNotificationClicked(Context context, String title, String description, String customContent) {
        // 消息点击时触发
        if (AbsBaseApplication.debuggable) {
            Logger.d("baidu-push->>>>" + customContent);
        }
        try {
            // customContent must be a JSON object. If parsing fails here or below, nothing is saved
            // or broadcast.
            JSONObject jsonObject = new JSONObject(customContent);
            // The title and the description (as content) are merged into the payload along with a
            // launch flag.
            jsonObject.put("launchFromNotification", true);
            // Keys named title or content that already exist in customContent are overwritten. For
            // example, customContent {"a":1} with title "T" and description "D" becomes an object
            // holding a, launchFromNotification true, title "T" and content "D".
            jsonObject.put("title", title);
            jsonObject.put("content", description);
            new Gson().toJson(jsonObject);
            {
                // Parsed from the original customContent string, not from jsonObject, so the three
                // added fields are not part of what savePushData receives.
                ReceiveBean.MsgItemExt ext = new Gson().fromJson(customContent, ReceiveBean.MsgItemExt.class);
                ChatUtils.savePushData(context, ext);
            }
            // The broadcast carries the enriched object's JSON text. It is sent only after
            // savePushData returns without throwing.
            BroadcastReceiverTools.sendNoticeRNPushMessageBroadcastReceiver(context, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handPushFromMessage(Context context, String message, String customContent) {
        // 消息到达时触发，如透传消息
    }

    @Override
    protected void sendBDPushCodes(Context context, String userId, String appId, String channelId) {
        // 用于保存 channel id
        SettingsManager settingsManager = new SettingsManager(context);
        // Writes only a non-empty id that differs from the stored one. The stored default is "",
        // so the first non-empty id is always saved.
        if (!TextUtils.isEmpty(channelId) && !channelId.equals(settingsManager.getString("channel_id", ""))) {
            settingsManager.putString("channel_id", channelId);
        }
    }
}
