package com.veltarex.artemis04.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.veltarex.artemis04.R;
import com.veltarex.artemis04.ui._home.MyReactActivity;
import com.veltarex.artemis04.ui._message.MessageChatActivity;
import com.veltarex.artemis04.ui.views.MyPTRRefreshLayout;
import com.veltarex.service.ui.WebActivity;
import com.veltarex.service.util.ServiceUtil;

import java.io.File;

import g.api.tools.FileUtils;

/**
 * Opens the app's pages (RN pages in MyReactActivity, web pages in WebActivity) and holds shared
 * view helpers.
 */
public class RefreshBinder {

    /**
     * Opens the RN page named by "pageName" in the bundle; the bundle's other values go along as
     * extras.
     */
    public static void open(Context context, Bundle bundle) {
        Intent intent = new Intent(context, MyReactActivity.class);
        intent.putExtras(bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openWebPage(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the native chat page (MessageChatActivity) with the user; it takes no further values.
     */
    public static void startChat(Activity activity, String userId, String userName, String userHeader,
                                 String... unused) {
        Intent intent = new Intent(activity, MessageChatActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("USER_NICKNAME", userName);
        intent.putExtra("USER_HEADER", userHeader);
        activity.startActivity(intent);
    }

    public static void openSupervisionMattersDetail(Activity activity, String id) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", "SupervisionMattersDetail");
        bundle.putString("id", id);
        open(activity, bundle);
    }

    public static void openUserMainPage(Activity activity, int userType, String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", "UserMainPage");
        bundle.putInt("userType", userType);
        bundle.putString("userId", userId);
        open(activity, bundle);
    }

    /**
     * A tap on the layout's result message (no content, untrusted link) loads the page again.
     */
    public static void bind(final MyPTRRefreshLayout layout, Activity activity) {
        layout.setOnResultClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.autoRefresh();
            }
        });
    }

    public static DisplayImageOptions createImageOptions() {
        return ServiceUtil.buildDisplayOptions(-1, null, true);
    }

    public static DisplayImageOptions createRoundedImageOptions(int radiusPx) {
        return ServiceUtil.buildDisplayOptions(R.mipmap.ic_default_header, new RoundedBitmapDisplayer(radiusPx), true);
    }

    /**
     * The image scaled down to at most 1280 px a side, as a JPEG in the app's cache.
     */
    public static String prepareImagePath(Activity activity, String path) {
        String name = FileUtils.getFileName(path).replaceFirst("\\.\\w+$", "") + ".jpg";
        File dest = new File(activity.getCacheDir(), "images/" + name);
        return FileUtils.compressImage(path, dest.getPath()).getPath();
    }
}
