/*
 * Installs itself as the default handler on the first getInstance, keeping the one before. Each
 * getInstance call refreshes the stored context. On a crash, the listener runs inside a catch, and
 * the previous handler gets the exception afterwards.
 */
package g.api.tools;

import android.content.Context;

/**
 * The process's uncaught exception handler: tells the listener of the crash, then hands the
 * exception on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface OnCrashListener {
        void onCrash(Context context, Throwable ex);
    }

    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler previous;
    private Context context;
    private OnCrashListener listener;

    private CrashHandler() {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // getInstance builds the instance only once, so it is installed once.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CrashHandler();
        }
        // The application context is stored, so passing an activity does not keep that activity
        // referenced.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setOnCrashListener(OnCrashListener listener) {
        this.listener = listener;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            if (listener != null) {
                listener.onCrash(context, ex);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // With no earlier handler, the exception goes no further.
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
