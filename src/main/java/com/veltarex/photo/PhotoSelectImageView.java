/*
 * Lets the user pick one photo, from the camera or the album, for the listener: the view never
 * sets its own image. selectPhoto opens the choice, and handleItemSelected starts the pick and
 * keeps the camera file. handleActivityResult then reads the paths and offers each one to the
 * listener.
 */
package com.veltarex.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;

/**
 * An image whose photo the user picks from the camera or the album. The holder fragment passes
 * its item picks and activity results on to handleItemSelected and handleActivityResult.
 */
public class PhotoSelectImageView extends ImageView {

    public interface OnPhotoSelectDataListener {

        /**
         * Receives the path and its pixel width; returning false skips onPhotoSelected for that
         * path.
         */
        boolean acceptPhoto(String filePath, int width);

        void onPhotoSelected(String newFilePath);
    }

    private Fragment holder;
    private OnPhotoSelectDataListener listener;
    private File cameraFile;

    public PhotoSelectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHolder(Fragment holder) {
        this.holder = holder;
    }

    public void setOnPhotoSelectDataListener(OnPhotoSelectDataListener listener) {
        this.listener = listener;
    }

    public void selectPhoto() {
        PhotoUtils.showChoice(holder);
    }

    public void handleItemSelected(CharSequence item, int which, int requestCode) {
        if (requestCode == PhotoUtils.REQUEST_CHOOSE) {
            // Asks for one photo; the returned camera file is null for the album.
            cameraFile = PhotoUtils.startPick(holder, which, 1);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a listener, the result is dropped.
        if (resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        for (String path : PhotoUtils.readResult(requestCode, data, cameraFile)) {
            // The width comes from decoding only the image bounds.
            if (listener.acceptPhoto(path, PhotoUtils.getImageWidth(path))) {
                listener.onPhotoSelected(path);
            }
        }
    }
}
