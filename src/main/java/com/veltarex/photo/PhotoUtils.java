/*
 * Helpers the two photo views use to pick photos for a holder fragment. showChoice opens a list
 * dialog whose pick returns as REQUEST_CHOOSE. startPick then starts the camera or
 * PhotoAlbumListFragment with REQUEST_CAMERA or REQUEST_ALBUM, and readResult turns the returned
 * result into paths. The three codes are distinct, so each callback can tell which step it belongs
 * to.
 */
package com.veltarex.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.veltarex.sdl.fragment.ListDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import g.api.app.FragmentShellActivity;

public class PhotoUtils {

    static final int REQUEST_CHOOSE = 2100;
    static final int REQUEST_CAMERA = 2101;
    static final int REQUEST_ALBUM = 2102;

    public static int getImageWidth(String path) {
        return decodeBounds(path).outWidth;
    }

    public static int getImageHeight(String path) {
        return decodeBounds(path).outHeight;
    }

    /**
     * Only the bounds are decoded, so no pixel memory is taken; the caller reads outWidth or
     * outHeight.
     */
    private static BitmapFactory.Options decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    /**
     * A camera intent that writes its photo to file; null when no camera app can take it.
     */
    public static Intent createCameraIntent(Activity activity, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Checks first, so a device without a camera app gets null instead of an error when the
        // intent starts.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return null;
        }
        // The folder must exist before the camera can write the file into it.
        file.getParentFile().mkdirs();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * Shows the 拍照 / 相册 choice; the pick comes to holder's onItemSelected with REQUEST_CHOOSE.
     */
    static void showChoice(Fragment holder) {
        ListDialogFragment.createBuilder(holder.getContext(), holder.getFragmentManager())
                .setTitle("选择图片")
                .setItems(new String[]{"拍照", "相册"})
                .setTargetFragment(holder, REQUEST_CHOOSE).show();
    }

    /**
     * Starts the camera (which 0) or the album for up to max photos (which 1) for holder. Returns
     * the file the camera writes, or null.
     */
    static File startPick(Fragment holder, int which, int max) {
        // Any which other than 0 opens the album.
        if (which == 0) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // Named by the current time in milliseconds, so two shots in a row get different
            // names.
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent intent = createCameraIntent(holder.getActivity(), file);
            if (intent != null) {
                holder.startActivityForResult(intent, REQUEST_CAMERA);
            }
            // Returned even when no camera intent was started; readResult then finds no file and
            // adds nothing.
            return file;
        }
        Bundle args = new Bundle();
        // PhotoAlbumListFragment reads this as its limit and raises anything below 1 to 1.
        args.putInt("PHOTO_SELECT_TOTAL_NUM", max);
        Intent intent = FragmentShellActivity.createIntent(holder.getContext(), PhotoAlbumListFragment.class, args);
        if (intent != null) {
            holder.startActivityForResult(intent, REQUEST_ALBUM);
        }
        return null;
    }

    /**
     * The photo paths a camera or album result brings.
     */
    static List<String> readResult(int requestCode, Intent data, File cameraFile) {
        List<String> paths = new ArrayList<>();
        // A camera result counts only if the file was actually written.
        if (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.exists()) {
            paths.add(cameraFile.getPath());
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            PhotoAlbumData album = (PhotoAlbumData) data.getSerializableExtra("PHOTO_SELECT_DATAS_STR");
            if (album != null) {
                for (PhotoData photo : album.datas) {
                    paths.add(photo.photoFilePath);
                }
            }
        }
        // Empty when the code is neither camera nor album, when the data is missing, or when the
        // camera file does not exist.
        return paths;
    }
}
