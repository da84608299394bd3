/*
 * Hosts one React Native page, named by getMainComponentName and given the props from
 * getLaunchOptions. All subclasses share one static ReactApplicationContext, which getReactContext
 * creates for the application context. onCreate adds a ReactNativeManager module to it once.
 * onResume and onActivityResult forward the host's state to that context. showMediaPicker passes a
 * pick choice to the module.
 */
package com.veltarex.artemis04.ui._home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.veltarex.ReactNativeManager;

/**
 * RN页面宿主: shows one RN page in the application's RN context, which holds the ReactNativeManager module.
 */
public abstract class BaseReactActivity extends AppCompatActivity {

    /**
     * Shared by every instance and subclass, so all hosted pages use the same context and module.
     */
    private static ReactApplicationContext sReactContext;

    /** The RN page this activity hosts. */
    protected abstract String getMainComponentName();

    /** The page's props. */
    protected Bundle getLaunchOptions() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The module is added only when the context lacks one, so re-creating an activity keeps
        // the existing module.
        ReactApplicationContext context = getReactContext();
        if (context.getNativeModule(ReactNativeManager.class) == null) {
            context.addNativeModule(new ReactNativeManager(context));
        }
        ReactRootView rootView = new ReactRootView(this);
        // Both arguments are evaluated in this order, so a subclass's getMainComponentName reads
        // its extras before getLaunchOptions changes them.
        rootView.startReactApplication(getMainComponentName(), getLaunchOptions());
        setContentView(rootView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactContext().onHostResume(this);
        ReactNativeManager.addRNActivity(this, getMainComponentName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactContext().onActivityResult(this, requestCode, resultCode, data);
    }

    /** The RN context of the application, made on first use. */
    public ReactApplicationContext getReactContext() {
        // The context is rebuilt when its base differs from the current application context, which
        // keeps it tied to the live application.
        if (sReactContext == null || sReactContext.getBaseContext() != getApplicationContext()) {
            sReactContext = new ReactApplicationContext(getApplicationContext());
        }
        return sReactContext;
    }

    /**
     * Offers four choices and passes the chosen index (0 拍照, 1 相册, 2 文件, 3 取消) to the module with
     * max and the callback.
     */
    public void showMediaPicker(final int max, final Callback callback) {
        final ReactNativeManager module = getReactContext().getNativeModule(ReactNativeManager.class);
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "相册", "文件", "取消"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        module.onListItemSelected(max, which, 9527, callback);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog reports index 3, the same as choosing 取消, so the
                        // callback is called either way.
                        module.onListItemSelected(max, 3, 9527, callback);
                    }
                })
                .show();
    }
}
