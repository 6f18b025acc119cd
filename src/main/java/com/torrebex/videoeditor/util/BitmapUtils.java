/*
 * Writes a bitmap as a JPEG at quality 80 into folder/fileName, creating the folder if needed, and
 * returns the file's absolute path, or "" when the bitmap is null or the write fails.
 */
package com.torrebex.videoeditor.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * 保存图片
     */
    public static String saveBitmap(Bitmap bitmap, String folder, String fileName) {
        if (bitmap == null) {
            return "";
        }

        File dir = new File(folder);
        // A failed mkdirs is not checked here; it surfaces as an IOException when the stream below
        // is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);

        try {
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Like a null bitmap, a file that was not written gives "".
            return "";
        }

        return file.getAbsolutePath();
    }
}
