package com.torrebex.videoeditor.util;

/**
 * 崩溃异常捕获
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Logs the throwable and writes its message to the daily log file; it neither rethrows nor
     * ends the process.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();

        Logger.log("CrashHandler --> error = " + e.getMessage());
    }
}
