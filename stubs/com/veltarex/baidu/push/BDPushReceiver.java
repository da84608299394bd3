/*
 * Stand-in for the push SDK's receiver (the push service is not served): a broadcast with one of the actions below
 * and the push fields as extras reaches the matching callback, as the SDK's receiver hands them on.
 */
package com.veltarex.baidu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BDPushReceiver extends BroadcastReceiver {

    public static final String ACTION_BIND = "com.veltarex.baidu.push.BIND";
    public static final String ACTION_MESSAGE = "com.veltarex.baidu.push.MESSAGE";
    public static final String ACTION_NOTIFICATION_ARRIVED = "com.veltarex.baidu.push.NOTIFICATION_ARRIVED";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.veltarex.baidu.push.NOTIFICATION_CLICKED";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String CUSTOM_CONTENT = "customContent";
    public static final String MESSAGE = "message";
    public static final String USER_ID = "userId";
    public static final String APP_ID = "appId";
    public static final String CHANNEL_ID = "channelId";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = String.valueOf(intent.getAction());
        switch (action) {
            case ACTION_BIND:
                sendBDPushCodes(context, intent.getStringExtra(USER_ID), intent.getStringExtra(APP_ID),
                        intent.getStringExtra(CHANNEL_ID));
                break;
            case ACTION_MESSAGE:
                handPushFromMessage(context, intent.getStringExtra(MESSAGE), intent.getStringExtra(CUSTOM_CONTENT));
                break;
            case ACTION_NOTIFICATION_ARRIVED:
                handPushFromNotificationArrived(context, intent.getStringExtra(TITLE),
                        intent.getStringExtra(DESCRIPTION), intent.getStringExtra(CUSTOM_CONTENT));
                break;
            case ACTION_NOTIFICATION_CLICKED:
                handPushFromNotificationClicked(context, intent.getStringExtra(TITLE),
                        intent.getStringExtra(DESCRIPTION), intent.getStringExtra(CUSTOM_CONTENT));
                break;
            default:
                break;
        }
    }

    protected abstract void handPushFromMessage(Context context, String message, String customContent);

    protected abstract void handPushFromNotificationArrived(Context context, String title, String description,
                                                            String customContent);

    protected abstract void handPushFromNotificationClicked(Context context, String title, String description,
                                                            String customContent);

    protected abstract void sendBDPushCodes(Context context, String userId, String appId, String channelId);
}
