package com.veltarex.service.util;

import com.google.gson.JsonElement;

/**
 * A reply whose result is read later into the type the caller needs.
 */
public class JsonElementBean extends BaseBean {

    public JsonElement result;
}
