/*
 * Declares one Retrofit GET call whose full target URL is supplied at call time.
 */
package com.veltarex.artemis04.ui._showFile;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

/**
 * 展示文件请求
 */
public interface ShowFileService {

    @GET
    Call<ResponseBody> getFile(@Url String url);
}
