/*
 * Downloads the file at extra "path" into cache/files under its last path segment, then shows it.
 * ShowFileFetcher returns the response body. save copies it to disk, and showOnUiThread hands the
 * file, or null on failure, to show on the UI thread. show displays text and images in this
 * activity and hands other types to an app that views them.
 */
package com.veltarex.artemis04.ui._showFile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltarex.artemis04.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import g.api.app.AbsBaseActivity;
import g.api.tools.StringUtils;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Downloads the attachment at extra "path" into the cache and shows it: text and images here,
 * other types (extra "type", or the URL's extension) in an app that views them.
 */
public class FileDisplayActivity extends AbsBaseActivity {

    private TextView contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_display);
        final String path = getIntent().getStringExtra("path");
        // A URL ending without a segment gets the name "file"; two files with the same name
        // overwrite each other in the cache.
        String name = Uri.parse(path).getLastPathSegment();
        final File file = new File(getCacheDir(), "files/" + (TextUtils.isEmpty(name) ? "file" : name));
        ((TextView) findViewById(R.id.tv_top_title)).setText(file.getName());
        findViewById(R.id.iv_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = findViewById(R.id.tv_content);

        ShowFileFetcher.fetchFile(path, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A failed HTTP status, an empty body and a failed write all lead to the error
                // message.
                boolean saved = response.isSuccessful() && response.body() != null
                        && save(response.body().byteStream(), file);
                showOnUiThread(saved ? file : null, path);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showOnUiThread(null, path);
            }
        });
    }

    private static boolean save(InputStream in, File file) {
        // Creates cache/files before the first write.
        file.getParentFile().mkdirs();
        // Both streams close when the copy ends or fails.
        try (InputStream input = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns 0 or -1.
            for (int n; (n = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showOnUiThread(final File file, final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is closing, so its views are not updated afterwards.
                if (!isFinishing()) {
                    show(file, path);
                }
            }
        });
    }

    private void show(File file, String path) {
        if (file == null) {
            contentView.setText("文件加载失败");
            return;
        }
        String type = getIntent().getStringExtra("type");
        // The extra "type" wins over the URL's extension.
        String ext = TextUtils.isEmpty(type) ? MimeTypeMap.getFileExtensionFromUrl(path) : type;
        // "txt", ".txt" and "text/plain" all name a text file; the image types are shown here too.
        ext = ext.substring(ext.lastIndexOf('/') + 1).replace(".", "").toLowerCase();
        // The type decides the view. "text/plain" becomes "plain" and ".TXT" becomes "txt", both
        // shown as text. "image/jpeg" becomes "jpeg" and is decoded as an image. "pdf" goes to the
        // viewer.
        if ("txt".equals(ext) || "plain".equals(ext)) {
            try {
                contentView.setText(StringUtils.readStream(new FileInputStream(file), "utf-8"));
            } catch (Exception e) {
                contentView.setText("文件加载失败");
            }
        } else if (ext.matches("png|jpe?g|gif|bmp|webp")) {
            contentView.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.iv_image)).setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        } else {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
            try {
                startActivity(intent);
                // Finishes once a viewer starts; without one the message stays on screen.
                finish();
            } catch (ActivityNotFoundException e) {
                contentView.setText("没有可以打开该文件的应用");
            }
        }
    }
}
