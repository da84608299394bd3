package com.veltarex.artemis04.ui._showFile;

import android.text.TextUtils;

import c.d;
import c.m;

import okhttp3.ResponseBody;

/**
 * 展示文件
 */
public class ShowFileFetcher {

    public static void fetchFile(String path, d<ResponseBody> callback) {
        ShowFileService retrofit = new m.a_2()
                .a("https://www.baidu.com/")
                .a()
                .a(ShowFileService.class);
        // A null or empty path sends no request, and the callback is never called.
        if (!TextUtils.isEmpty(path)) {
            retrofit.getFile(path).a(callback);
        }
    }


}
