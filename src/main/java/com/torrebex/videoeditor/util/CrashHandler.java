package com.torrebex.videoeditor.util;

/**
 * 崩溃异常捕获
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The handler in place before this one, which ends the process on Android.
     */
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Logs the throwable and writes its message to the daily log file, then hands it on to the
     * previous handler.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();

        Logger.log("CrashHandler --> error = " + e.getMessage());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
