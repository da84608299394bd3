/*
 * Builds a Retrofit service on each call and, for a non-empty path, sends an asynchronous GET
 * whose raw response body reaches the caller's callback.
 */
package com.veltarex.artemis04.ui._showFile;

import android.text.TextUtils;

import retrofit2.Callback;
import retrofit2.Retrofit;

import okhttp3.ResponseBody;

/**
 * 展示文件
 */
public class ShowFileFetcher {

    public static void fetchFile(String path, Callback<ResponseBody> callback) {
        ShowFileService service = new Retrofit.Builder()
                .baseUrl("https://www.baidu.com/")
                .build()
                .create(ShowFileService.class);
        // A null or empty path sends no request, so the callback is never invoked.
        if (!TextUtils.isEmpty(path)) {
            service.getFile(path).enqueue(callback);
        }
    }


}
