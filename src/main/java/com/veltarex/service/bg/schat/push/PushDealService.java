/*
 * Hands a push payload string to the React Native layer on the IntentService worker thread.
 * toPushDealService stores the payload as the "pushData" extra and starts the service.
 * onHandleIntent reads it back and passes it to nativeCallRN under "ReceivePushNotification".
 */
package com.veltarex.service.bg.schat.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.veltarex.ReactNativeManager;

public class PushDealService extends IntentService {

    public static void toPushDealService(Context context, String params) {
        Intent intent = new Intent(context, PushDealService.class);
        intent.putExtra("pushData", params);
        context.startService(intent);
    }

    public PushDealService() {
        super("PushDealService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String pushData = intent.getStringExtra("pushData");
        ReactNativeManager.getInstance().nativeCallRN("ReceivePushNotification", pushData);
    }

}
