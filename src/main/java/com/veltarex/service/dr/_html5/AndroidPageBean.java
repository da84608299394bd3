package com.veltarex.service.dr._html5;

/**
 * The page JS asks to open: {"android": {...}}.
 */
public class AndroidPageBean {

    public WebViewJSBean android;
}
