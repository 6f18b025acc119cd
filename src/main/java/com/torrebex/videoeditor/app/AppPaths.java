/*
 * Builds the absolute paths of the app's working folders once, at class initialization, by
 * appending names to the external storage root. Each folder path ends in "/", so a file name can
 * be appended directly. Every entry except badgeCountFile lies under projectDir, which
 * AppApplication creates and partly empties at start-up.
 */
package com.torrebex.videoeditor.app;

import android.os.Environment;

public class AppPaths {
    /**
     * Read once when the class loads; a storage root that changes later is not picked up.
     */
    public static final String sdCardRoot = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/";
    public static final String projectDir=sdCardRoot + "VideoEditer/";
    public static final String pictureThumbDir = projectDir + "PictureThumb/";

    public static final String tempDir = projectDir + "Temp/";

    public static final String cutDir = projectDir + "Cut/";
    public static final String composeDir = projectDir + "Compose/";
    public static final String mixingDir = projectDir + "Mixing/";
    public static final String stickerDir = projectDir + "Sticker/";
    public static final String pictureDir = projectDir + "Picture/";
    public static final String cropDir = projectDir + "Crop/";
    public static final String rotateDir = projectDir + "Rotate/";
    public static final String delogoDir = projectDir + "Delogo/";
    public static final String speedDir = projectDir + "Speed/";
    public static final String gifDir = projectDir + "Gif/";
    public static final String addSoundDir = projectDir + "AddSound/";
    public static final String recordDir = projectDir + "Record/";
    /**
     * The only file path here, and the only one placed directly in the storage root rather than
     * under projectDir.
     */
    public static final String badgeCountFile = sdCardRoot + "badgeCount.txt";

    public static final String defaultStickersDir = projectDir + "DefaultStickers/";
}
