/*
 * Copies a file or a whole directory tree out of the app's bundled assets into a directory on the
 * device's file system. copyAssets decides for each asset path whether it is a directory (its
 * listing is non-empty) or a file, recursing into subdirectories and handing each file's stream to
 * writeStreamToFile. That method writes only targets that do not yet exist and passes each new
 * file's path to VideoProcessor.scanFile, so repeated copies leave earlier files as they are.
 */
package com.torrebex.videoeditor.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.torrebex.videoeditor.ffmpeg.VideoProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    private static final String SEPARATOR = File.separator;

    /**
     * 从assets中复制文件
     */
    public static void copyAssets(Context context, String oldPath, String newPath) {
        if (TextUtils.isEmpty(newPath)) {
            return;
        }

        // One trailing separator is dropped so the joins below put a single separator between
        // parts, e.g. "/sdcard/app/" becomes "/sdcard/app".
        if (newPath.endsWith(SEPARATOR)) {
            newPath = newPath.substring(0, newPath.length() - 1);
        }

        // An empty path or a lone separator selects the asset root, which AssetManager lists under
        // "".
        if (TextUtils.isEmpty(oldPath) || oldPath.equals(SEPARATOR)) {
            oldPath = "";
        } else if (oldPath.endsWith(SEPARATOR)) {
            oldPath = oldPath.substring(0, oldPath.length() - 1);
        }

        String[] fileNames;

        AssetManager assets = context.getAssets();

        try {
            File file = new File(newPath);
            if (!file.exists()) {
                // 如果文件夹不存在，则创建
                file.mkdirs();
            }

            fileNames = assets.list(oldPath);
            // A non-empty listing marks a directory, and its contents go straight into newPath:
            // copying "fonts" to "/sdcard/app" writes "fonts/a.ttf" as "/sdcard/app/a.ttf".
            if (fileNames.length > 0) {
                // 如果是目录
                for (String fileName : fileNames) {
                    // From the root, the entry name alone is its asset path.
                    String srcSubPath = fileName;
                    if (!oldPath.equals("")) {
                        srcSubPath = oldPath + SEPARATOR + fileName;
                    }

                    // An IOException from any entry is printed by the outer catch and ends this
                    // call, so entries after it at this level are not copied.
                    String[] childNames = assets.list(srcSubPath);
                    if (!TextUtils.isEmpty(srcSubPath) && childNames.length > 0) {
                        // 递归复制文件夹
                        String destSubPath = newPath + SEPARATOR + fileName;
                        copyAssets(context, srcSubPath, destSubPath);
                    } else {    // 文件
                        InputStream is = assets.open(srcSubPath);
                        String newFilePath = newPath + SEPARATOR + fileName;
                        writeStreamToFile(newFilePath, is);
                    }
                }
            } else {
                // 如果是文件
                InputStream is = assets.open(oldPath);
                if (oldPath.contains(SEPARATOR)) {
                    oldPath = oldPath.substring(oldPath.lastIndexOf(SEPARATOR), oldPath.length());
                }

                String newFilePath = newPath + SEPARATOR + oldPath;
                writeStreamToFile(newFilePath, is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeStreamToFile(String destFilePath, InputStream inputStream) {
        File file = new File(destFilePath);

        // The asset stream is closed whether or not the target is written.
        try (InputStream in = inputStream) {
            // An existing target is kept as it is and is not passed to scanFile; only new files
            // are written.
            if (!file.exists()) {
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }

                outputStream.flush();
                outputStream.close();

                VideoProcessor.getInstance().scanFile(destFilePath);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
