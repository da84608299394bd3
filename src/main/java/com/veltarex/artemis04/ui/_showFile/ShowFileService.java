package com.veltarex.artemis04.ui._showFile;

import c.a.f;
import c.a.v;

import okhttp3.ResponseBody;

/**
 * 展示文件请求
 */
public interface ShowFileService {

    /**
     * Hands back the raw response body, so callers read the file content themselves.
     */
    @f
    c.b_2<ResponseBody> getFile(@v String url);
}
