/*
 * Stand-in for the camera QR scanner (no camera here): decodes the QR image at the path given in the intent (IMAGE_PATH)
 * or in the preferences "ZxingScanner" (IMAGE_PATH) with ZXing and returns its text under SCAN_RESULT.
 */
package com.veltarex.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class ZxingScannerActivity extends Activity {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String IMAGE_PATH = "image_path";
    public static final String PREFS = "ZxingScanner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(IMAGE_PATH);
        if (path == null) {
            path = getSharedPreferences(PREFS, MODE_PRIVATE).getString(IMAGE_PATH, null);
        }
        Bitmap image = path == null ? null : BitmapFactory.decodeFile(path);
        if (image != null) {
            int width = image.getWidth(), height = image.getHeight();
            int[] pixels = new int[width * height];
            image.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
                setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
            } catch (ReaderException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
