/*
 * Stand-in for React Native's ReactApplicationContext (the RN host runs JS, which can't run here): it keeps the
 * native modules, the host activity and its listeners; calls to JS modules are recorded in getJSCalls().
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {

    private final List<ActivityEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, ReactContextBaseJavaModule> modules = new ConcurrentHashMap<>();
    private final List<Object[]> jsCalls = new CopyOnWriteArrayList<>();
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        listeners.add(listener);
    }

    /** The host activity passes its results here; they go to every listener. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return false;
        }
        activity.startActivityForResult(intent, code, bundle);
        return true;
    }

    public void addNativeModule(ReactContextBaseJavaModule module) {
        modules.put(module.getClass(), module);
    }

    public <T extends ReactContextBaseJavaModule> T getNativeModule(Class<T> moduleClass) {
        return moduleClass.cast(modules.get(moduleClass));
    }

    /** A JS module whose calls are recorded, as JS would receive them, instead of run. */
    public <T> T getJSModule(Class<T> jsModule) {
        return jsModule.cast(Proxy.newProxyInstance(jsModule.getClassLoader(), new Class<?>[]{jsModule},
                (proxy, method, args) -> {
                    jsCalls.add(args);
                    return null;
                }));
    }

    /** The arguments of each JS module call in order, e.g. {event name, data} for each emit. */
    public List<Object[]> getJSCalls() {
        return jsCalls;
    }
}
