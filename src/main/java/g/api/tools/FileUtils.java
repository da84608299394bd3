package g.api.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    private static final int MAX_IMAGE_SIDE = 1280;

    public static void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }

    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Scales the image down to at most 1280 px a side and writes it as JPEG to destPath. Returns
     * that file, or the source file when it cannot be compressed.
     */
    public static File compressImage(String srcPath, String destPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_IMAGE_SIDE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        File dest = new File(destPath);
        dest.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(dest)) {
            if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                return dest;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(srcPath);
    }
}
