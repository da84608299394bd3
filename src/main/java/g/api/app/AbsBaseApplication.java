/*
 * Application base that, on start, publishes itself through a static field, sets up the shared
 * image loader, reads the debug flag, installs a crash listener that writes a device report to a
 * log file, and initialises the HTTP request queue. The HTTP client itself is created on the first
 * getHttpClient call and reused after that. Other code can rely on instance and debuggable only
 * once onCreate has run.
 */
package g.api.app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import g.api.tools.CrashHandler;
import g.api.tools.StringUtils;
import g.api.tools.ghttp.HttpClient;

public abstract class AbsBaseApplication extends Application {

    /**
     * Set in onCreate; null before the application is created.
     */
    public static AbsBaseApplication instance;

    /**
     * Taken from StringUtils.isDebuggable at startup; false until then.
     */
    public static boolean debuggable = false;

    private HttpClient httpClient;

    @Override public void onCreate() {
        super.onCreate();
        instance = this;
        initImageLoader(this);
        initDebugFlag(this);
        initCrashReporter(this);
        HttpClient.initQueue(this);
        // Installs a VM policy built with no checks or penalties, replacing any policy set before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .build());
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Loader threads run at priority 3 (normal priority 5 minus 2), below the default for new
        // threads.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // The memory cache holds 2 MiB (2 * 1024 * 1024 = 2,097,152 bytes) of bitmaps in
        // least-recently-used order; the call above keeps only one decoded size per image URI in
        // it.
        config.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
        config.memoryCacheSize(2 * 1024 * 1024);
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator() {
            @Override
            public String generate(String imageUri) {
                // Disk cache file names are the MD5-based name with "_cache" appended; the disk
                // cache is capped at 50 MiB.
                return super.generate(imageUri) + "_cache";
            }
        });
        config.diskCacheSize(50 * 1024 * 1024);
        // Queued load tasks start in the order they were submitted.
        config.tasksProcessingOrder(QueueProcessingType.FIFO);
        ImageLoader.getInstance().init(config.build());
    }

    private void initDebugFlag(Context context) {
        debuggable = StringUtils.isDebuggable(context);
    }

    /**
     * Creates the client on the first call and returns that same instance on every later call.
     */
    public HttpClient getHttpClient() {
        if (null == httpClient) {
            httpClient = new HttpClient(this);
        }
        return httpClient;
    }

    /**
     * 设置错误日志对象
     */
    private void initCrashReporter(final Context context) {
        // The listener assembles the report line by line, then writes it to a file named after the
        // crash time.
        CrashHandler.getInstance(context).setOnCrashListener(new CrashHandler.OnCrashListener() {
            @Override
            public void onCrash(Context context, Throwable ex) {
                // Starts with room for 200 chars; the buffer grows as the stack trace is appended.
                StringBuffer crashBuffer = new StringBuffer(200);
                crashBuffer.append("crashtime:" + StringUtils.formatCurrentTime("yyyy/MM/dd/HH:mm:ss")).append(
                        "\n");
                crashBuffer.append("package:" + context.getPackageName()).append("\n");
                // "1.0" and 0 are passed as the default values for the version name and code
                // lookups.
                crashBuffer.append("versionname:V" + StringUtils.getVersionName(context, "1.0")).append("\n");
                crashBuffer.append("versioncode:" + StringUtils.getVersionCode(context, 0)).append("\n");
                crashBuffer.append("model:" + Build.MODEL).append("\n");
                crashBuffer.append("brand:" + Build.BRAND).append("\n");
                crashBuffer.append("apilevel:" + Build.VERSION.SDK_INT).append("\n");

                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                crashBuffer.append("density:" + dm.density).append("\n");
                crashBuffer
                        .append("w*h:" + (dm.widthPixels + "*" + dm.heightPixels)).append("\n");

                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);

                // Stays null, and is written as "imei:null", when reading the device id throws
                // SecurityException.
                String imei = null;
                try {
                    imei = tm.getDeviceId();
                } catch (SecurityException e) {
                    // Not readable without the phone-state permission, nor by apps at all from Android 10.
                }
                crashBuffer.append("imei:" + imei).append("\n");
                crashBuffer.append(StringUtils.getStackTraceString(ex));

                // The file is crash_ plus the time as yyyy_MM_dd_HH_mm_ss plus .log in the
                // StringUtils storage directory, so two crashes within the same second get the
                // same file name.
                StringUtils.writeToFile(crashBuffer.toString(),
                        StringUtils.getStorageDir(context).getAbsolutePath() + "/"
                                + "crash_"
                                + StringUtils.formatCurrentTime("yyyy_MM_dd_HH_mm_ss") + ".log");
            }
        });
    }
}
