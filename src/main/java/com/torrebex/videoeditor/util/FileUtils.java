/*
 * Static file helpers used across the app: existence checks, whole-file reads and writes as
 * strings, directory creation, recursive deletion, rename without overwrite, and copying by byte
 * stream or, for .png paths, by decoding and re-encoding the image. No method throws checked
 * exceptions; I/O errors are printed, and the int methods return 0 on success and -1 on failure.
 * deleteRecursively and deleteChildren call each other to walk a directory tree depth first.
 */
package com.torrebex.videoeditor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    // 去掉文件的后缀名，并返回
    public static String getFileNameWithoutExtension(String filePath) {
        // Returns "" for a missing file. A name with no dot is returned whole.
        if (exists(filePath)) {
            File f = new File(filePath);
            String fileName = f.getName();
            if (fileName.contains(".")) {
                // The last dot splits the name, so "/a/clip.v1.mp4" gives "clip.v1" and ".nomedia"
                // gives "".
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }

            return fileName;
        } else {
            return "";
        }
    }

    public static String readFile(File file) {
        String content = "";

        try {
            //获取文件字节数
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized from available() and filled by one read, and len is the count
            // actually read. Any exception, including a missing file, leaves content as "".
            byte[] array = new byte[fis.available()];
            //读取文件
            int len = fis.read(array);
            fis.close();

            // An empty file gives a zero-length buffer and len 0, so "" is returned.
            if (len > 0) {
                content = new String(array, 0, len, "UTF-8");
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        return content;
    }

    /**
     * 写入文件
     */
    public static void writeFile(String filePath, String jsonStr) {
        // Overwrites: with append false any existing file is truncated first.
        writeFile(filePath, jsonStr, false);
    }

    /**
     * 写入文件
     */
    public static void writeFile(String filePath, String jsonStr, boolean append) {
        try {
            FileOutputStream outputStream = new FileOutputStream(filePath, append);
            // getBytes uses the platform default charset; a null string throws, and that is only
            // printed.
            outputStream.write(jsonStr.getBytes());
            outputStream.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean exists(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }

        File file = new File(filePath);

        return file.exists();
    }

    /**
     * 创建目录
     *
     * @param path 目录路径
     * @return 目录是否已存在或创建成功
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // True for any existing path, a regular file included, not only for a directory.
        if (dir.exists() || dir.mkdirs()) {
            return true;
        }
        return false;
    }

    /**
     * False for a null, empty or missing path; otherwise the result of deleteRecursively, which
     * also removes directories.
     */
    public static boolean deleteFile(String filePath) {
        if (exists(filePath)) {
            return deleteRecursively(new File(filePath));
        } else {
            return false;
        }
    }

    public static boolean deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                return file.delete();
            } else if (file.isDirectory()) {
                return deleteChildren(file, true);
            }
        }

        // A path that no longer exists counts as deleted.
        return true;
    }

    /**
     * With deleteSelf false the directory is emptied and kept. Results of child deletions are
     * ignored, so true is returned when deleteSelf is false, and otherwise the result reflects
     * only the directory's own delete, which fails while a child remains.
     */
    public static boolean deleteChildren(File file, boolean deleteSelf) {
        if (file.exists() && file.isDirectory()) {
            File[] list = file.listFiles();

            if (list != null && list.length > 0) {
                for (File child : list) {
                    deleteRecursively(child);
                }
            }

            // 最后删除自己
            if (deleteSelf) {
                if (!file.delete()) {
                    return false;
                }
            }
        }

        return true;
    }

    public static int renameFile(String oldFilePath, String newFilePath) {
        File oldFile = new File(oldFilePath);
        // A directory source is refused as well as a missing one.
        if (!oldFile.exists() || oldFile.isDirectory()) {
            System.out.println("File does not exist: " + oldFilePath);
            Log.d(TAG, "File does not exist: " + oldFilePath);
            return -1;
        }

        File newFile = new File(newFilePath);
        // An existing target is not replaced, so renaming never deletes another file.
        if (newFile.exists()) {
            Log.d(TAG, "File already exists: " + newFilePath);
            return -1;
        }
        //Rename file
        boolean success = oldFile.renameTo(newFile);

        if (!success) {
            // File was not successfully renamed
            System.out.println("Error renmaing file");
            return -1;
        } else {
            System.out.println("File has been renamed.");
        }

        return 0;
    }

    /**
     * 复制文件
     *
     * @param srcFile 源文件路径
     * @param dstFile 目标文件路径
     */
    public static int copyFileByStream(String srcFile, String dstFile) {
        // The destination, even a directory tree, is removed before the source is opened, so if
        // the source cannot be opened nothing is left at dstFile.
        deleteFile(dstFile);

        InputStream is = null;
        OutputStream os = null;

        try {
            is = new FileInputStream(srcFile);
            os = new FileOutputStream(dstFile);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            os.flush();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return -1;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }

    // 复制文件
    public static void copyFile(String oldPath, String newPath) {
        // The check is case sensitive, so ".PNG" goes through the byte copy; neither branch
        // reports failure to the caller.
        if (oldPath.endsWith(".png")) {
            saveBitmap(oldPath, newPath);
        } else {
            copyFileByStream(oldPath, newPath);
        }
    }

    public static void saveBitmap(String oldPath, String newPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(oldPath);
        // decodeFile returns null for an unreadable image; nothing is written then.
        if (bitmap == null) {
            return;
        }

        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newPath))) {
            // Quality 100 of 100.
            boolean compress = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            // Closing the BufferedOutputStream at the end of the try also flushes it.
            if (compress) {
                bos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
