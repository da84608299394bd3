package g.api.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    private static long lastIntervalTime;

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * The EditText's text as typed, or def when it is empty.
     */
    public static String getText(EditText editText, String def) {
        String text = editText.getText().toString();
        return text.isEmpty() ? def : text;
    }

    public static boolean isPhoneNumber(String s) {
        return s != null && s.matches("1\\d{10}");
    }

    /**
     * Only letters, digits, underscores and Chinese characters.
     */
    public static boolean hasNoSpecialChars(String s) {
        return s != null && s.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]*");
    }

    /**
     * True when more than interval ms passed since the previous call; every call starts a new
     * interval.
     */
    public static synchronized boolean hasIntervalPassed(long interval) {
        long now = System.currentTimeMillis();
        boolean passed = now - lastIntervalTime > interval;
        lastIntervalTime = now;
        return passed;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Detaches a (possibly reused) root view from its old parent so onCreateView can return it.
     */
    public static View removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    public static ColorStateList createColorStateList(int normal, int pressed, int focused, int unable) {
        int[][] states = {{-android.R.attr.state_enabled}, {android.R.attr.state_pressed},
                {android.R.attr.state_focused}, {}};
        return new ColorStateList(states, new int[]{unable, pressed, focused, normal});
    }

    public static void showToast(Context context, String text) {
        if (context != null && !isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String formatCurrentTime(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * Parses with pattern; null when the text is null or does not match.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A date of today in todayPattern (when given), any other in pattern; "" for null.
     */
    public static String formatDate(Date date, String todayPattern, String pattern) {
        if (date == null) {
            return "";
        }
        boolean today = todayPattern != null && DateUtils.isToday(date.getTime());
        return new SimpleDateFormat(today ? todayPattern : pattern).format(date);
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName(Context context, String def) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : def;
    }

    public static int getVersionCode(Context context, int def) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionCode : def;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStackTraceString(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * The app's external files dir, or its internal files dir when there is no external storage.
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static void writeToFile(String content, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream to its end in charset (UTF-8 when null) and closes it; null on error.
     */
    public static String readStream(InputStream in, String charset) {
        try {
            return new String(readBytes(in), charset != null ? charset : "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The file's bytes in Base64; null when it cannot be read.
     */
    public static String getFileData(String path) {
        try {
            return Base64.encodeToString(readBytes(new FileInputStream(path)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static byte[] readBytes(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * The class given as type argument index to the nearest parameterized superclass of obj's
     * class; Object.class when none is a class.
     */
    public static Class<?> getGenericType(Object obj, int index) {
        for (Class<?> c = obj.getClass(); c != Object.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[index];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        return Object.class;
    }
}
