/*
 * Reads the device media store for videos, audio and images, or lists the default sticker folder.
 * Each result is returned as an Observable that emits a single list and then completes. Every
 * public get method wraps a private load method in Observable.create, so the query runs only on
 * subscription, on the subscribing thread. Each load method walks its cursor, skips rows whose
 * file is gone, builds entities through the build helpers and closes the cursor in finally. A
 * failure partway through is logged, and the rows gathered so far are still emitted. Songs are
 * also sorted by initial and interleaved with header items. A single process-wide instance is
 * created by init.
 */
package com.torrebex.videoeditor.ffmpeg;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.entity.Picture;
import com.torrebex.videoeditor.entity.Song;
import com.torrebex.videoeditor.entity.Video;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaRepository {
    private static final String tag = "MediaRepository";
    /**
     * Holding the application context, not the caller's, stops the static instance from retaining
     * a short-lived context.
     */
    private final Context context;

    private static volatile MediaRepository instance;
    /**
     * Set only inside the lock, right after instance is assigned; getInstance checks this flag,
     * not instance.
     */
    private static boolean initialized = false;

    private MediaRepository(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 构建实例
     */
    public static class Builder {
        private Context context;

        /**
         * Package-private, so within this class's package the only caller is init.
         */
        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public MediaRepository build() {
            return new MediaRepository(context);
        }
    }

    /**
     * 初始化操作
     *
     * @param context 上下文对象
     * @return 处理实例
     */
    public static MediaRepository init(Context context) {
        // The outer check skips the lock once the instance exists, and the inner check stops two
        // racing threads from each building one. Later calls return the first instance whatever
        // context they pass.
        if (instance == null) {
            synchronized (MediaRepository.class) {
                if (instance == null) {
                    instance = new MediaRepository.Builder(context).build();
                    initialized = true;
                }
            }
        }
        return instance;
    }

    public static MediaRepository getInstance() {
        if (!initialized) {
            // Thrown for any call made before init.
            throw new IllegalArgumentException("此方法必须在 create 方法之后调用!!!!");
        }
        return instance;
    }

    /**
     * 获取所有视频列表
     *
     * @return 视频列表
     */
    public Observable<List<Video>> getLocalVideos(int sortType) {
        return Observable.create(emitter -> loadVideos(sortType, emitter));
    }

    /**
     * 加载视频
     * @param emitter 发射器
     * @throws Exception 加载异常
     */
    private void loadVideos(int sortType, ObservableEmitter emitter) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        List<Video> videos = new ArrayList<>();

        // sortType 0 sorts by most recently modified first and 1 by oldest first. Any other value
        // sorts by title, and 2 and 3 also filter rows below.
        String sort = MediaStore.Video.Media.TITLE;
        if (sortType == 0) {
            sort = MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        } else if (sortType == 1) {
            sort = MediaStore.Video.Media.DATE_MODIFIED + " ASC";
        }

        // A null projection and null selection return every column of every external video.
        Cursor cr = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, sort);
        try {
            if (cr != null && cr.moveToFirst()) {
                do {
                    String path = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    // In a do-while, continue jumps to the moveToNext condition, so skipped rows
                    // still advance the cursor.
                    if (!FileUtils.exists(path)) {
                        continue;
                    }
                    // A plain substring test, so any path that contains the project folder path
                    // counts as a project file.
                    boolean isProjectFile = path.contains(AppPaths.projectDir);
                    // 2 只要项目内的视频，3 只要项目外的视频，其余全部保留
                    if (sortType == 2) {
                        if (!isProjectFile) {
                            continue;
                        }
                    } else if (sortType == 3) {
                        if (isProjectFile) {
                            continue;
                        }
                    }

                    // buildVideo rethrows any failure, checked ones included, so only that one
                    // file is dropped and the loop goes on.
                    try {
                        Video item = buildVideo(cr, path);
                        videos.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cr.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(tag, "getLocalAllVideos--> msg = " + e.getMessage());
          Logger.log("getLocalAllVideos--> msg = " + e.getMessage());
        } finally {
            if (null != cr) {
                cr.close();
            }
        }

        // Emits exactly one list, possibly empty; failures inside the loop are logged, not
        // signalled through onError.
        emitter.onNext(videos);
        emitter.onComplete();
    }

    /**
     * 获取所有歌曲列表
     *
     * @return 歌曲列表
     */
    public Observable<List<Song>> getLocalSongs() {
        return Observable.create(emitter -> loadSongs(emitter));
    }

    /**
     * 加载歌曲
     * @param emitter 发射器
     * @throws Exception 加载异常
     */
    private void loadSongs(ObservableEmitter emitter) throws Exception {
        ContentResolver resolver = context.getContentResolver();
        List<Song> songs = new ArrayList<>();

        // Title order only feeds the cursor walk; groupByInitial re-sorts the songs by initial
        // afterwards.
        String sort = MediaStore.Audio.Media.TITLE;
        Cursor cr = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, sort);
        try {
            if (cr != null && cr.moveToFirst()) {
                do {
                    // The media DATA column has the same name for video and audio, so this
                    // constant reads the file path from the audio cursor.
                    String path = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                    if (!FileUtils.exists(path)) {
                        continue;
                    }

                    // buildSong returns null for a missing file or a clip of one second or less,
                    // and those rows are left out.
                    Song song = buildSong(cr, path);
                    if (song != null) {
                        songs.add(song);
                    }
                } while (cr.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(tag, "getLocalAllVideos--> msg = " + e.getMessage());
            Logger.log("getLocalAllVideos--> msg = " + e.getMessage());
        } finally {
            if (null != cr) {
                cr.close();
            }
        }

        // 按照同意字符排在一起的形式返回数据
        emitter.onNext(groupByInitial(songs));
        emitter.onComplete();
    }

    /**
     * 构建歌曲对象
     * @param cr 数据游标
     * @param path 文件路径
     * @return 歌曲对象
     */
    private Song buildSong(Cursor cr, String path) {
        Log.d(tag, "getAudioMetadataToSong -->  path = " + path);
        Logger.log("getAudioMetadataToSong -->  path = " + path);
        File file = new File(path);
        // 文件不存在直接返回
        if(!file.exists()){
            return null;
        }

        Song song = new Song();
        song.setPath(path);
        song.setDisplayName(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
        song.setItemType(Song.Song);
        song.setArtist(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)));
        song.setDuration(cr.getInt(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)));
        // Duration is in milliseconds, so 1000 or less is dropped: 900 returns null, while 1001 is
        // kept.
        if (song.getDuration() <= 1000) {
            return null;
        }
        song.setYears(cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR)));
        song.setSize(file.length());
        // The format is the MIME subtype, so "audio/mpeg" gives "mpeg"; a value with no slash is
        // kept whole.
        String mimeType = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE));
        if (mimeType != null) {
            String[] mimeTypeArr = mimeType.split("/");
            if (mimeTypeArr.length > 1) {
                song.setFormat(mimeTypeArr[1]);
            } else {
                song.setFormat(mimeType);
            }
        } else {
            // With no MIME type the extension decides: ".m4a" gives "mp4a-latm", ".wav" gives
            // "wav", and anything else gives "mpeg".
            if (file.getName().endsWith(".m4a")) {
                mimeType = "audio/mp4a-latm";
            } else if (file.getName().endsWith(".wav")) {
                mimeType = "audio/wav";
            } else {
                mimeType = "audio/mpeg";
            }
            String[] mimeTypeArr = mimeType.split("/");
            if (mimeTypeArr.length > 1) {
                song.setFormat(mimeTypeArr[1]);
            } else {
                song.setFormat(mimeType);
            }
        }

        // The grouping key is the first character of the title's short pinyin, lowercased.
        try {
            // On failure, an empty title among them, the initial stays unset and compareSongs
            // sorts the song last.
            song.setInitial(com.github.stuxuhai.jpinyin.PinyinHelper.getShortPinyin(song.getDisplayName()).substring(0, 1).toLowerCase());
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.log("buildCursorToSong --> error = " + ex.getMessage());
        }
        Log.d(tag, "getAudioMetadataToSong --> song = " + song.toJson());
        Logger.log("getAudioMetadataToSong --> song = " + song.toJson());
        return song;
    }

    /**
     * 按照首字母分组
     * @param songs 歌曲列表
     * @return 分组结果
     */
    private static List<Song> groupByInitial(List<Song> songs) {
        // Sorts the caller's list in place, then inserts a header item each time the initial
        // changes. For example, initials a, a, b give header a, song, song, header b, song.
        List<Song> newSongs = new ArrayList<>();
        // 排序
        Collections.sort(songs, (e1, e2) -> compareSongs(e1, e2));

        String charInitial = "";
        for (Song song : songs) {
            // Files removed after building are skipped here, so a group whose songs are all gone
            // gets no header.
            if (!FileUtils.exists(song.getPath())) {
                continue;
            }
            if (!charInitial.equals(song.getInitial())) {
                charInitial = song.getInitial();
                Log.d(tag, "updateInitialHeader --> charInitial = " + charInitial);
                Song header = new Song();
                header.setItemType(Song.Header);
                header.setInitial(charInitial);
                newSongs.add(header);
                newSongs.add(song);
            } else {
                newSongs.add(song);
            }
        }
        return newSongs;
    }

    private static int compareSongs(Song e1, Song e2) {
        // Songs without an initial sort after all others. If e1 has none and e2 has "a", the
        // result is 1 - 0 = 1, putting e1 later; two missing initials compare equal.
        if (e1.getInitial() == null || e2.getInitial() == null) {
            return (e1.getInitial() == null ? 1 : 0) - (e2.getInitial() == null ? 1 : 0);
        }
        // Plain String comparison, so the order follows character codes.
        return e1.getInitial().compareTo(e2.getInitial());
    }

    /**
     * 获取贴纸
     * @param gifSticker 是否需要 gif 格式
     * @param defaultSticker  是否取默认的贴纸
     * @return 图片列表
     */
    public Observable<List<Picture>> getLocalPictures(boolean gifSticker, boolean defaultSticker) {
        // loadPictures takes the two flags in the reverse order, so they must stay swapped here.
        return Observable.create(emitter -> loadPictures(defaultSticker, gifSticker, emitter));
    }

    /**
     * 加载贴纸 图片
     * @param defaultSticker  是否取默认的贴纸
     * @param gifSticker 是否需要 gif 格式
     * @param emitter 发射器
     */
    private void loadPictures(boolean defaultSticker, boolean gifSticker, ObservableEmitter emitter) throws Exception {
        List<Picture> pictures = new ArrayList<>();
        // Default stickers come straight from the folder with no GIF filter, and subfolders are
        // skipped. listFiles returns null for a missing or unreadable folder, which yields an
        // empty list.
        if(defaultSticker){
            File stickerDir = new File(AppPaths.defaultStickersDir);
            File[] files = stickerDir.listFiles();
            if(files != null){
                for (File file : files) {
                    if (file.isFile()) {
                        pictures.add(buildPicture(file.getAbsolutePath()));
                    }
                }
            }
        }else{
            queryPictures(gifSticker, pictures);
        }

        emitter.onNext(pictures);
        emitter.onComplete();
    }

    /**
     * 查询图片列表
     *
     * @param gifSticker 是否是 gif 图片
     * @param pictures 图片列表
     */
    private void queryPictures(boolean gifSticker, List<Picture> pictures) {
        ContentResolver resolver =  this.context.getContentResolver();

        String sort = MediaStore.Images.Media.TITLE;
        Cursor cr = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, sort);
        try {
            if (cr != null && cr.moveToFirst()) {
                do {
                    String path = cr.getString(cr.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    if (!FileUtils.exists(path)) {
                        continue;
                    }
                    boolean pathGif = path.endsWith(".gif");
                    // Keeps only ".gif" paths when gifSticker is true and only other paths when it
                    // is false; the suffix test is case-sensitive.
                    if ((gifSticker && !pathGif) || (!gifSticker && pathGif) ) {
                        continue;
                    }
                    pictures.add(buildPicture(path));
                } while (cr.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(tag, "getLocalAllVideos--> msg = " + e.getMessage());
            Logger.log("getLocalAllVideos--> msg = " + e.getMessage());
        } finally {
            if (null != cr) {
                cr.close();
            }
        }
    }

    /**
     * 根据路径获取图片对象
     * @param path 图片路径
     * @return 图片
     */
    private Picture buildPicture(String path) {
        File file = new File(path);
        Logger.log("buildCursorToVideo --> path = " + path);

        Picture picture = new Picture();
        picture.setPath(path);
        String fileName = file.getName();
        int last = fileName.lastIndexOf(".");
        // The text after the last dot is cut off: "clip.mp4" gives "clip" and "a.b.c" gives "a.b".
        // A leading dot, as in ".hidden", has last 0, so the whole name is kept.
        String name = fileName.substring(0, last > 0 ? last : fileName.length());
        picture.setName(name);
        picture.setSize(file.length());

        Log.d(tag, "buildCursorToPicture --> picture = " + picture.toJson());
        Logger.log("buildCursorToPicture --> picture = " + picture.toJson());
        return picture;
    }

    /**
     * 根据数据游标以及视频路径构建一个视频对象。
     *
     * @param cr 数据游标
     * @param path 视频文件路径
     * @return 视频对象
     */
    @NonNull
    private Video buildVideo(Cursor cr, String path) {
        try {
            File file = new File(path);
            Logger.log("buildCursorToVideo --> path = " + path);

            Video video = new Video();
            video.setPath(path);
            String fileName = file.getName();
            int last = fileName.lastIndexOf(".");
            String name = fileName.substring(0, last > 0 ? last : fileName.length());
            video.setName(name);
            video.setSize(file.length());
            // This value is only logged; the branches below set the stored resolution.
            String resolution = cr.getString(
                    cr.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
            Log.d(tag, "buildCursorToVideo --> resolution = " + resolution);
            // ".3gp" files take resolution and duration from the cursor only; every other file is
            // opened with MediaMetadataRetriever.
            if(path.endsWith(".3gp")){
                video.setResolution(cr.getString(
                        cr.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));
                video.setDuration(cr.getLong(
                        cr.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                Log.d(tag, "buildCursorToVideo --> cursor Resolution = " + video.getResolution());
                Logger.log("buildCursorToVideo --> cursor Resolution = " + video.getResolution());
            }  else {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                Log.d(tag, "buildCursorToVideo --> w = " + w);
                Log.d(tag, "buildCursorToVideo --> h = " + h);
                // If the file reports no width or height, the resolution falls back to the media
                // store's value.
                if(TextUtils.isEmpty(w) || TextUtils.isEmpty(h)){
                    video.setResolution(cr.getString(
                            cr.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION)));
                    Log.d(tag, "buildCursorToVideo --> cursor Resolution = " + video.getResolution());
                    Logger.log("buildCursorToVideo --> cursor Resolution = " + video.getResolution());
                } else{
                    // For example, "1920" and "1080" give "1920X1080". Text that is not a number
                    // throws NumberFormatException, which the catch below rethrows.
                    video.setResolution(Integer.valueOf(w) + "X" + Integer.valueOf(h));
                    Log.d(tag, "buildCursorToVideo --> metadata Resolution = "
                            + video.getResolution());
                    Logger.log("buildCursorToVideo --> metadata Resolution = "
                            + video.getResolution());
                }

                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Both sources give milliseconds; the media store value is used only when the file
                // reports none.
                if(TextUtils.isEmpty(duration)){
                    video.setDuration(cr.getLong(
                            cr.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));
                } else{
                    video.setDuration(Long.valueOf(duration));
                }
                retriever.release();
            }
            Log.d(tag, "buildCursorToVideo --> video = " + video.toJson());
            Logger.log("buildCursorToVideo --> video = " + video.toJson());
            return video;
        } catch (Throwable t) {
            // Rethrows the original Throwable unchanged; the throw keyword only satisfies the
            // compiler, since sneakyThrow never returns.
            throw sneakyThrow(t);
        }
    }

    // 不声明地重新抛出任意异常（包括受检异常）
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and the erased cast does no check at
        // run time, so a checked exception passes through as it is.
        throw (T) thrown;
    }
}
