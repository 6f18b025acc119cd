/*
 * Appends a timestamped line to a per-day text file, named by the date plus logFileSuffix, inside
 * AppPaths.projectDir, creating that directory first.
 */
package com.torrebex.videoeditor.util;

import com.torrebex.videoeditor.app.AppPaths;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    public static String logFileSuffix = "_log.txt";

    public static void log(String message) {
        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // The directory and the file name are joined with no separator, so projectDir must end in
        // one.
        String logFilePath = AppPaths.projectDir + currentDate +  logFileSuffix;
        // If the directory can't be created, the message is dropped without notice.
        if (FileUtils.createDirectory(AppPaths.projectDir)) {
            String currentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            message = currentTime + " -----> " + message + "\n";
            appendToFile(logFilePath, message);
        }
    }

    private static void appendToFile(String filePath, String message) {
        try (FileOutputStream outputStream = new FileOutputStream(filePath, true)) {
            outputStream.write(message.getBytes());
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
