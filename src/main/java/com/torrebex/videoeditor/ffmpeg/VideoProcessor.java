/*
 * Builds FFmpeg argument lists for video edits (trimming, cropping, joining, watermarking, delogo,
 * rotating, audio mixing, speed change, compression, GIF conversion and image slideshows) and runs
 * them through the bravobit FFmpeg wrapper. The outcome goes to an RxJava Observer<Boolean>. A
 * single instance made by create holds the application context, the FFmpeg handle and currentTask,
 * which is the task that cancelRunningCommand can kill. A typical operation logs its inputs, calls
 * checkSupported, derives an output path with getRealPath, fills an FfmpegCommand and passes it to
 * executeCommand. That method starts the run on an io thread, kills the previous task if it is
 * still running, and delivers one true plus completion, or an error, on the Android main thread.
 * Probing sources with MediaExtractor happens earlier, on the caller's thread.
 */
package com.torrebex.videoeditor.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.torrebex.videoeditor.app.AppApplication;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Logger;
import com.torrebex.videoeditor.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;
import nl.bravobit.ffmpeg.FFtask;

/**
 * Shared singleton: call create(Context) once, then getInstance(). Every run stores its task in
 * the one currentTask field, so starting a new command kills the previous one if it is still
 * running.
 */
public class VideoProcessor {


    private static final String LOG_TAG = "VideoProcessor";
    /**
     * Volatile so that the double-checked locking in create publishes a fully constructed instance
     * to other threads. The only Context the instance keeps is the application context, taken in
     * the constructor.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile VideoProcessor INSTANCE;

    /**
     * Set only inside create's synchronized block. getInstance tests this flag rather than
     * checking INSTANCE for null.
     */
    private static boolean initialized;

    /**
     * Application context used by the instance scanFile overload to send the media-scan broadcast.
     */
    private Context appContext;

    private FFmpeg ffmpeg;
    /**
     * Task from the most recent execute call in either executeCommand or convertTempVideoFile. It
     * is reassigned from io threads and read by cancelRunningCommand.
     */
    private FFtask currentTask;

    /**
     * The constructor is package-private, so outside this package instances come only from create,
     * which wraps this builder.
     */
    public static class Builder {
        private Context context;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public VideoProcessor build() {
            return new VideoProcessor(context);
        }

    }

    /**
     * Both the stored context and the FFmpeg handle use getApplicationContext(), so no Activity is
     * kept alive by the static instance.
     */
    private VideoProcessor(Context context) {
        appContext = context.getApplicationContext();
        ffmpeg = FFmpeg.getInstance(context.getApplicationContext());
    }

    /**
     * Double-checked locking. Only the first call's context is used; later calls ignore their
     * argument and return the existing instance.
     */
    public static VideoProcessor create(Context context) {
        if (INSTANCE == null) {
            synchronized (VideoProcessor.class) {
                if (INSTANCE == null) {
                    INSTANCE = new Builder(context).build();
                    initialized = true;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Throws IllegalArgumentException until create has run at least once.
     */
    public static VideoProcessor getInstance() {
        if (!initialized) {
            throw new IllegalArgumentException("此方法必须在 create 方法之后调用!!!!");
        }
        return INSTANCE;
    }

    /**
     * Splits milliseconds into HH:MM:SS and drops the leftover milliseconds; negative input
     * becomes 00:00:00. Example: 3 723 500 ms gives hours 1, minutes 62 - 60 = 2, seconds 3723 -
     * (3600 + 120) = 3, so "01:02:03". Hours are not wrapped, and %02d is only a minimum width, so
     * 100 hours prints "100:00:00".
     */
    private static String formatTime(long mills) {
        if (mills < 0) mills = 0;
        long hours = TimeUnit.MILLISECONDS.toHours(mills);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(mills) -
                TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(mills) -
                (TimeUnit.HOURS.toSeconds(hours) + TimeUnit.MINUTES.toSeconds(minutes));
        return String.format(Locale.ENGLISH, "%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
    }

    private static void scanFile(Context context, String filePath) {
        Log.d(LOG_TAG, "scanFile --> filePath = " + filePath);
        Logger.log("scanFile --> filePath = " + filePath);
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }

    /**
     * Every operation passes through here, and it recreates the work directories first, even when
     * FFmpeg turns out to be unsupported. On an unsupported device the observer receives onError
     * and the caller must build no command.
     */
    private boolean checkSupported(Observer<Boolean> emitter) {
        // The cast requires the application class to be AppApplication; any other Application
        // subclass throws ClassCastException here.
        AppApplication appApplication = (AppApplication) AppApplication.getAppContext();
        appApplication.createWorkDirs();
        // An unsupported device is reported synchronously on the caller's thread, unlike command
        // results, which arrive on the main thread.
        if (ffmpeg.isSupported()) {
            return true;
        } else {
            emitter.onError(new Exception("该设备不支持FFMPGE命令"));
            return false;
        }
    }

    public void scanFile(String filePath) {
        scanFile(appContext, filePath);
    }

    /**
     * Kills only currentTask, and only while the wrapper reports it as running. Any task started
     * before the latest one is no longer tracked.
     */
    public void cancelRunningCommand() {
        if (ffmpeg.isCommandRunning(currentTask)) {
            ffmpeg.killRunningProcesses(currentTask);
        }
    }

    /**
     * Keeps the requested path when nothing is there yet. Otherwise it inserts
     * StringUtils.randomDigits(4) before the last extension, e.g. /out/a.mp4 becomes /out/a<4
     * digits>.mp4. When the file exists the path must contain a '.', because lastIndexOf returns
     * -1 otherwise and substring(0, -1) throws.
     */
    private String getRealPath(String path) {
        if (FileUtils.exists(path)) {
            return path.substring(0, path.lastIndexOf(".")) + StringUtils.randomDigits(4) + path.substring
                    (path.lastIndexOf("."));
        } else {
            return path;
        }
    }

    /**
     * 视频截取
     *
     * @param sourcePath    原视频路径
     * @param destPath      目标视频路径
     * @param videoDuration 原视频的总时长
     * @param startPoint    视频截取开始点
     * @param cutDuration   视频截取时长
     * @param ratio         比例
     */
    public void cutVideo(final Observer<Boolean> emitter, final String sourcePath, final String destPath, final long videoDuration,
                         final long startPoint, final long cutDuration, final int ratio) {
        String log = "cutVideo --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " videoDuration = " + videoDuration
                + " startPoint = " + startPoint
                + " cutDuration = " + cutDuration
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("cutVideo --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();

            // Placed before -i, so -ss and -t are input options: FFmpeg seeks the source to
            // startPoint and reads cutDuration from there. formatTime truncates to whole seconds,
            // so startPoint 1500 ms becomes "00:00:01".
            cmd.addArg("-ss").addArg(formatTime(startPoint)).addArg("-t").addArg(formatTime(cutDuration));
            cmd.addArg("-accurate_seek");
            cmd.addArg("-i").addArg(sourcePath);
            // Stream copy means no re-encoding, so the cut is fast. -avoid_negative_ts 1 shifts
            // timestamps after the seek so that the output starts at non-negative times.
            cmd.addArg("-codec").addArg("copy").addArg("-avoid_negative_ts").addArg("1");
            cmd.addArg("-map_metadata").addArg("0");
            // FFmpeg writes to realPath with its spaces removed. executeCommand receives realPath
            // with the spaces kept, and its failure handler strips them again before deleting.
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }

    public void resizeVideo(final Observer<Boolean> emitter, final String sourcePath, final String destPath,
                            final String cropSize, final int ratio) {
        String log = "resizeVideo --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " cropSize = " + cropSize
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("cutVideo --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            // -nostdin stops FFmpeg from reading the console; -y overwrites an existing output
            // without prompting.
            cmd.addArg("-nostdin").addArg("-y");
            cmd.addArg("-i").addArg(sourcePath);
            // Lets FFmpeg use encoders marked experimental.
            cmd.addArg("-strict").addArg("-2");
            // cropSize goes straight into the crop filter as its argument string, e.g.
            // "480:480:0:80" for width:height:x:y.
            cmd.addArg("-filter_complex").addArg("crop=" + cropSize);
            cmd.addArg("-preset").addArg("superfast");
            cmd.addArg("-map_metadata").addArg("0");
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }

    /**
     * The audio probing in composeVideoFiles runs on this calling thread; only the FFmpeg run
     * moves to an io thread.
     */
    public void composeVideo(final Observer<Boolean> emitter, final List<String> sourcePathList,
                             final String destPath, final int ratio) {
        String log = "composeVideo -->  destPath = " + destPath + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            composeVideoFiles(emitter, sourcePathList, destPath);
        }
    }


    /**
     * Index of the first track whose MIME type starts with "audio/", or -1 when there is none.
     */
    public static int findAudioTrack(MediaExtractor extractor) {
        return findTrack(extractor, "audio/");
    }

    /**
     * Returns the index of the first video track, or -1 if there is none.
     */
    public static int findVideoTrack(MediaExtractor extractor) {
        return findTrack(extractor, "video/");
    }

    /**
     * Linear scan over the extractor's tracks; the first MIME match wins, so later tracks of the
     * same kind are never returned.
     */
    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        int nTracks = extractor.getTrackCount();
        for (int ii = 0; ii < nTracks; ii++) {
            MediaFormat format = extractor.getTrackFormat(ii);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimePrefix)) {
                Log.d(LOG_TAG, "Extractor selected track " + ii + " (" + mime + "): " + format);
                return ii;
            }
        }
        return -1;
    }

    /**
     * If even one input lacks an audio track, the audio concat is dropped for all inputs. The
     * concat filter needs an [i:a] pad from every input, so mixing audio and silent clips would
     * make the filter graph invalid. An unreadable source goes to the observer's onError.
     */
    private void composeVideoFiles(Observer<Boolean> emitter,
                                   final List<String> sourceList,
                                   final String destPath) {
        String realPath = getRealPath(destPath);
        Logger.log("composeVideo --> realPath = " + realPath);
        boolean no_audio_in = false;
        // The loop stops at the first input without audio. Every extractor is released on each
        // exit path: error, break or normal iteration.
        for (String path : sourceList) {
            MediaExtractor video = new MediaExtractor();
            try {
                video.setDataSource(path);
            } catch (IOException e) {
                e.printStackTrace();
                video.release();
                // The error goes straight to the caller's observer on this thread, and the method
                // returns before any command is built.
                emitter.onError(e);
                return;
            }
            int audio = findAudioTrack(video);
            if (audio == -1) {
                no_audio_in = true;
                video.release();
                break;
            }
            video.release();
        }

        FfmpegCommand cmd = new FfmpegCommand();
        cmd.addArg("-nostdin").addArg("-y");
        for (String src : sourceList) {
            cmd.addArg("-i").addArg(src);
        }

        // For two inputs with audio the graph is
        // "[0:v]scale=640:480,setdar=4/3[outv0];[1:v]scale=640:480,setdar=4/3[outv1];[outv0][outv1]concat=n=2:v=1:a=0[outv];[0:a][1:a]concat=n=2:v=0:a=1[outa]".
        cmd.addArg("-filter_complex");
        StringBuilder builder = new StringBuilder();

        // Each input is scaled to 640x480 with a 4/3 display aspect, because the concat filter
        // needs every video segment at the same frame size.
        for (int i = 0; i < sourceList.size(); i++) {
            builder.append("[").append(i)
                    .append(":v]")
                    .append("scale=").append(640)
                    .append(":").append(480)
                    .append(",setdar=").append("4/3")
                    .append("[outv").append(i).append("];");
        }

        // The labelled streams feed concat in list order, and that order sets the playback order
        // of the joined video.
        for (int i = 0; i < sourceList.size(); i++) {
            builder.append("[outv").append(i).append("]");
        }
        builder.append("concat=n=").append(sourceList.size()).append(":v=1:a=0[outv]");

        // Audio is joined by a separate concat that takes each input's first audio stream, [i:a],
        // in the same order as the video.
        if (!no_audio_in) {
            builder.append(";");

            for (int i = 0; i < sourceList.size(); i++) {
                builder.append("[").append(i).append(":a]");
            }
            builder.append("concat=n=")
                    .append(sourceList.size()).append(":v=0:a=1[outa]");
        }

        cmd.addArg(builder.toString());


        // An explicit -map turns off FFmpeg's automatic stream selection, so the output holds only
        // the filter outputs named here. Without [outa] the result is silent.
        cmd.addArg("-map").addArg("[outv]");
        if (!no_audio_in) {
            cmd.addArg("-map").addArg("[outa]");
        }

        // Output is forced to 30 fps with a 10M bitrate target.
        cmd.addArg("-r").addArg("30").addArg("-b").addArg("10M");
        cmd.addArg("-preset").addArg("superfast");

        cmd.addArg(realPath.replaceAll(" ", ""));
        Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
        Logger.log("convertCmd --> cmd = " + cmd.toString());
        executeCommand(emitter, realPath, cmd);
    }

    /**
     * Unlike the other operations, this one skips getRealPath and space stripping: FFmpeg writes
     * to destPath exactly as given and overwrites it because of -y.
     */
    public void convertTempVideo(final Observer<Boolean> emitter,
                                 final String sourcePath, final String destPath) {
        if (checkSupported(emitter)) {
            Observable.create((ObservableEmitter<Boolean> em) ->
                    convertTempVideoFile(sourcePath, destPath, em))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(emitter);
        }
    }


    /**
     * Plain remux or transcode: FFmpeg picks the container and codecs from destPath's extension
     * and copies global metadata from the input. On failure destPath is deleted and the observer
     * gets an error.
     */
    private void convertTempVideoFile(String sourcePath, final String destPath, final ObservableEmitter<Boolean> emitter) throws Exception {
        FfmpegCommand cmd = new FfmpegCommand();
        cmd.addArg("-y").addArg("-i").addArg(sourcePath);
        cmd.addArg("-map_metadata").addArg("0")
                .addArg(destPath);
        Log.d(LOG_TAG, "convertTempVideoFile --> cmd = " + cmd.toString());
        Logger.log("convertTempVideoFile --> cmd = " + cmd.toString());
        // Stops the previous task first so that currentTask refers only to this run afterwards.
        cancelRunningCommand();
        // The emitter stays open after this method returns; only the handler callbacks complete it
        // or fail it.
        currentTask = ffmpeg.execute(cmd.toArgs(), new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                // The observer sees exactly one true, followed by completion.
                emitter.onNext(true);
                emitter.onComplete();
                Log.d(LOG_TAG, "convertTempFile --> onSuccess message = " + message);
                Logger.log("convertTempFile --> onSuccess message = " + message);
            }

            @Override
            public void onProgress(String message) {
                Log.d(LOG_TAG, "onProgress --> message = " + message);
            }

            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                FileUtils.deleteFile(destPath);
                emitter.onError(new Exception("转换视频格式失败，失败信息为" + message));
                Log.d(LOG_TAG, "onFailure --> message = " + message);
                Logger.log("convertTempFile --> onFailure message = " + message);
            }
        });
    }


    /**
     * subscribeOn(io) moves the cancel-and-execute step off the caller's thread, and
     * observeOn(mainThread) delivers onNext, onComplete and onError on the Android main thread.
     * The caller's Observer also receives the Disposable, but disposing it does not stop FFmpeg;
     * only cancelRunningCommand kills the process.
     */
    private void executeCommand(Observer<Boolean> emitter, final String destPath, final FfmpegCommand cmd) {
        Observable.create((ObservableEmitter<Boolean> em) ->
                executeCommand(cmd, destPath, em))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(emitter);
    }

    /**
     * Runs inside Observable.create on an io thread. destPath is used only for deletion on
     * failure; the output file name is already part of cmd.
     */
    private void executeCommand(final FfmpegCommand cmd, final String destPath, final ObservableEmitter<Boolean> emitter) throws Exception {
        cancelRunningCommand();
        currentTask = ffmpeg.execute(cmd.toArgs(), new ExecuteBinaryResponseHandler() {
            @Override
            public void onSuccess(String message) {
                // The observer sees exactly one true, followed by completion.
                emitter.onNext(true);
                emitter.onComplete();
                Log.d(LOG_TAG, "executeFFmpeg --> onSuccess message = " + message);
                Logger.log("executeFFmpeg --> onSuccess message = " + message);
            }

            @Override
            public void onProgress(String message) {
                Log.d(LOG_TAG, "onProgress --> message = " + message);
            }

            // A failed run deletes the output so a partial file is not left behind: FFmpeg was given
            // destPath with its spaces removed. A run cancelled by its observer is no longer told.
            @Override
            public void onFailure(String message) {
                super.onFailure(message);
                emitter.tryOnError(new Exception("视频处理失败，失败信息为" + message));
                FileUtils.deleteFile(destPath.replaceAll(" ", ""));
                Log.d(LOG_TAG, "onFailure --> message = " + message);
                Logger.log("executeFFmpeg --> onFailure message = " + message);
            }
        });
    }

    /**
     * scale=400:400：水印缩放为 400x400。
     * overlay=main_w-overlay_w-10:main_h-overlay_h-10：位于右下角距离各边10像素处。
     * <p>
     * overlay=main_w-overlay_w-10:main_h-overlay_h-10:enable=’between(t,10,20)’ ：第10秒至第20秒出现水印。
     *
     * @param sourcePath 原视频路径
     * @param destPath   目标视频路径
     * @param logoPath   水印图片路径
     * @param scale      水印比例大小
     * @param overlay    水印出现位置
     * @param startTime  水印开始时间
     * @param endTime    水印结束时间
     * @param ratio      视频比例
     */
    public void addWaterMask(final Observer<Boolean> emitter, final String sourcePath, final String destPath,
                             final String logoPath, final String scale, final String overlay,
                             final float startTime, final float endTime, final int ratio) {
        String log = "addWaterMask --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " logoPath = " + logoPath
                + " scale = " + scale
                + " overlay = " + overlay
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("addWaterMask --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            cmd.addArg("-nostdin").addArg("-y");
            cmd.addArg("-i").addArg(sourcePath);
            // movie= loads logoPath as a second source, scales it to scale (e.g. "400:400") and
            // overlays it at the overlay expression. It is shown only while t is between startTime
            // and endTime in seconds; floats print as "10.0", giving between(t,10.0,20.0).
            // logoPath sits unescaped inside the graph, so it must not contain characters the
            // filter parser treats specially, such as ',', ';', ':' or '['.
            String param = "movie=" + logoPath
                    + ",scale=" + scale
                    + "[watermask]; [in] [watermask] overlay=" + overlay
                    + ":enable='between(t," + startTime + "," + endTime + ")' [out]";
            // [in] and [out] are the default input and output pads of a -vf chain, so the graph
            // needs no -map.
            cmd.addArg("-vf").addArg(param);
            cmd.addArg("-preset").addArg("superfast");
            cmd.addArg("-map_metadata").addArg("0");
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }

    /**
     * ffmpeg -i /tmp/in.mp4 -vf delogo=125:125:220:100:1 /tmp/out.mp4
     * 从左上角 125，125 的位置开始去除 220x100 区域内的 logo（基于视频左上角）。
     *
     * @param sourcePath 原视频路径
     * @param destPath   目标视频路径
     * @param delogoArea 移除logo的位置，即 delogo 的参数
     * @param ratio      视频比例
     */
    public void removeWaterMask(final Observer<Boolean> emitter, final String sourcePath, final String destPath, final String delogoArea,
                                final int ratio) {
        String log = "removeWaterMask --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " delogoArea = " + delogoArea
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("removeWaterMask --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            cmd.addArg("-nostdin").addArg("-y");
            cmd.addArg("-i").addArg(sourcePath);
            // delogoArea is passed straight as the delogo arguments, e.g. "125:125:220:100" for
            // x:y:w:h from the top-left corner.
            cmd.addArg("-vf").addArg("delogo=" + delogoArea);
            cmd.addArg("-preset").addArg("superfast");
            cmd.addArg("-map_metadata").addArg("0");
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }


    /**
     * @param sourcePath 原视频路径
     * @param destPath   目标视频路径
     * @param transpose  1 = 顺时针旋转90度
     *                   2 = 旋转180度
     *                   3 = 逆时针旋转90度
     *                   其他 = 不旋转
     * @param ratio      视频比例
     */
    public void transposeVideo(final Observer<Boolean> emitter, final String sourcePath, final String destPath,
                               final int transpose, final int ratio) {
        String log = "transposeVideo --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " transpose = " + transpose
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("transposeVideo --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            cmd.addArg("-i").addArg(sourcePath);
            // FFmpeg's transpose=1 turns the picture 90° clockwise and transpose=2 turns it 90°
            // counter-clockwise; two clockwise turns give 180°. Any other value adds no -vf, so
            // the video is re-encoded without rotation.
            if (transpose == 1) {
                cmd.addArg("-vf").addArg("transpose=1");
            } else if (transpose == 2) {
                cmd.addArg("-vf").addArg("transpose=1,transpose=1");
            } else if (transpose == 3) {
                cmd.addArg("-vf").addArg("transpose=2");
            }
            cmd.addArg("-map_metadata").addArg("0");
            cmd.addArg("-preset").addArg("superfast");
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }

    /**
     * 音频处理
     *
     * @param sourcePath 原视频路径
     * @param destPath   目标视频路径
     * @param audioPath  音频路径
     * @param ratio      视频比例
     * @param muteVideo  是否静音原视频的声音
     */
    public void addAudioToVideo(final Observer<Boolean> emitter, String sourcePath, final String destPath,
                                final String audioPath, long audioDuration,
                                final long videoDuration, final boolean muteAudio,
                                final boolean muteVideo, final int ratio) {
        String log = "addAudioToVideo --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " audioPath = " + audioPath
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("addAudioToVideo --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            // The source is probed here on the calling thread to choose between the two command
            // shapes below.
            MediaExtractor video = new MediaExtractor();
            try {
                video.setDataSource(sourcePath);
            } catch (IOException e) {
                e.printStackTrace();
                video.release();
                emitter.onError(e);
                return;
            }
            int audio = findAudioTrack(video);

            cmd.addArg("-y").addArg("-i").addArg(sourcePath);
            // Silent source: the audio file becomes a second input limited by -ss 0 -t to the
            // video track's length, and both streams are copied. For example, KEY_DURATION 12 500
            // 000 µs gives 12.5 s. The source must have a video track with a duration, because
            // findVideoTrack's -1 would make getTrackFormat fail.
            if (audio == -1) {
                MediaFormat videoFormat = video.getTrackFormat(findVideoTrack(video));
                long durationUs = videoFormat.getLong(MediaFormat.KEY_DURATION);
                float duration = durationUs / 1000f / 1000f;
                cmd.addArg("-ss").addArg("0").addArg("-t").addArg(duration).addArg("-i").addArg(audioPath).addArg("-acodec")
                        .addArg("copy").addArg("-vcodec").addArg("copy");
            } else {
                // Both audio streams are converted to float planar, 44.1 kHz stereo so that amix
                // receives matching formats. The source's volume is 0 when muteVideo is set,
                // otherwise 1. duration=first ends the mix with the source's audio, and the first
                // video stream of input 0 is copied unchanged.
                cmd.addArg("-i").addArg(audioPath)
                        .addArg("-filter_complex")
                        .addArg("[0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume="
                                + (muteVideo ? "0" : "1")
                                + "[a0];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=1"
                                + "[a1];[a0][a1]amix=inputs=2:duration=first[aout]")
                        .addArg("-map")
                        .addArg("[aout]")
                        .addArg("-ac")
                        .addArg("2")
                        .addArg("-c:v")
                        .addArg("copy")
                        .addArg("-map")
                        .addArg("0:v:0");
            }
            // Released only after the format lookups above, which need the open extractor.
            video.release();
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }


    public void changeSpeed(final Observer<Boolean> emitter,
                            final String sourcePath, final String destPath,
                            final float videoSpeed, final float audioSpeed,
                            final int ratio) {
        String log = "addAudioToVideo --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " videoSpeed = " + videoSpeed
                + " audioSpeed = " + audioSpeed
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("addAudioToVideo --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            cmd.addArg("-i").addArg(sourcePath);
            boolean no_audio_in = false;
            MediaExtractor video = new MediaExtractor();
            try {
                video.setDataSource(sourcePath);
            } catch (IOException e) {
                e.printStackTrace();
                video.release();
                emitter.onError(e);
                return;
            }
            int audio = findAudioTrack(video);
            if (audio == -1) {
                no_audio_in = true;
            }
            video.release();
            // setpts multiplies timestamps while atempo multiplies audio tempo, so the two factors
            // work in opposite directions. To play twice as fast, pass videoSpeed 0.5 (timestamps
            // halved) and audioSpeed 2.0. Without an audio track, only the video filter is built
            // and -an drops audio.
            if (no_audio_in) {
                cmd.addArg("-filter_complex")
                        .addArg("[0:v]setpts=" + videoSpeed + "*PTS")
                        .addArg("-an");
            } else {
                cmd.addArg("-filter_complex")
                        .addArg("[0:v]setpts=" + videoSpeed + "*PTS[v];[0:a]atempo=" + audioSpeed + "[a]");
                // Explicit maps select the filtered streams; without them FFmpeg could also pick
                // up the source streams.
                cmd.addArg("-map").addArg("[v]")
                        .addArg("-map")
                        .addArg("[a]");
            }
            cmd.addArg("-preset").addArg("superfast");
            cmd.addArg("-map_metadata").addArg("0");
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }


    /**
     * 压缩视频，通过 -crf 控制输出质量。
     *
     * @param sourcePath  原视频路径
     * @param destPath    目标视频路径
     * @param compression 比例
     * @param ratio       视频比例
     */
    public void compressVideo(final Observer<Boolean> emitter, final String sourcePath, final String destPath, final float compression,
                              final int ratio) {
        String log = "zipVideo --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " compression = " + compression
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("zipVideo --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            cmd.addArg("-i").addArg(sourcePath);
            // CRF = (int)(14 + 0.2 × compression), truncated: 0 gives 14, 33 gives 20.6 and then
            // 20, 50 gives 24, 100 gives 34. A higher CRF means smaller output at lower quality.
            cmd.addArg("-preset").addArg("fast").addArg("-crf").addArg((int) ((14 + 0.2 * compression)));
            cmd.addArg("-map_metadata").addArg("0");
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }

    /**
     * 视频转 GIF
     *
     * @param sourcePath 原视频路径
     * @param destPath   目标视频路径
     * @param ratio      视频比例
     */
    public void videoToGif(final Observer<Boolean> emitter, final String sourcePath, final String destPath, final int ratio) {
        String log = "videoToGif --> sourcePath = " + sourcePath
                + " destPath = " + destPath
                + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("videoToGif --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            cmd.addArg("-i").addArg(sourcePath);
            // Frames are converted to rgb24 at 10 fps. FFmpeg infers the GIF format from the
            // destPath extension.
            cmd.addArg("-pix_fmt").addArg("rgb24").addArg("-r").addArg("10");
            cmd.addArg("-preset").addArg("superfast");
            cmd.addArg("-map_metadata").addArg("0");
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }

    /**
     * 图片合成视频，每张图片显示5秒
     *
     * @param sourceList 原图片路径
     * @param audioPath  背景音频路径，可为空
     * @param destPath   目标视频路径
     * @param ratio      视频比例
     */
    public void pictureToVideo(final Observer<Boolean> emitter, final List<String> sourceList, final String audioPath,
                               final String destPath, final int ratio) {
        String log = "pictureToVideo -->  destPath = " + destPath + " ratio = " + ratio;
        Log.d(LOG_TAG, log);
        Logger.log(log);
        if (checkSupported(emitter)) {
            String realPath = getRealPath(destPath);
            Logger.log("pictureToVideo --> realPath = " + realPath);
            FfmpegCommand cmd = new FfmpegCommand();
            cmd.addArg("-nostdin").addArg("-y");
            cmd.addArg("-threads").addArg("2");
            //-framerate first
            cmd.addArg("-framerate").addArg("1/5");
            // Tracks the largest width and the largest height separately over all pictures; the
            // output size is built from these two values.
            int width = 0, height = 0;
            for (int i = 0; i < sourceList.size(); i++) {
                String src = sourceList.get(i);
                // Each picture is copied to tempDir as image000.jpg, image001.jpg, and so on, in
                // list order, so the image sequence input reads them in that order.
                String dest = AppPaths.tempDir + "image"
                        + String.format(Locale.CHINA, "%03d", i) + ".jpg";
                FileUtils.copyFile(src, dest);
                // inJustDecodeBounds reads only the dimensions without allocating pixels. If
                // decoding fails, outWidth and outHeight are -1 and leave the maximums unchanged.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(dest, options);
                if (options.outWidth > width) {
                    width = options.outWidth;
                }
                if (options.outHeight > height) {
                    height = options.outHeight;
                }
            }
            cmd.addArg("-i").addArg(AppPaths.tempDir + "image%3d.jpg");
            // The background audio is optional; a null or empty audioPath leaves the output
            // without that input.
            if (!TextUtils.isEmpty(audioPath)) {
                cmd.addArg("-i").addArg(audioPath);
            }
            //-r second
            cmd.addArg("-c:v").addArg("libx264").addArg("-r").addArg("30");
            // The width and height can come from different pictures: 1080x720 and 800x1200 give
            // "1080x1200".
            cmd.addArg("-s").addArg(width + "x" + height);
            // Five seconds per picture caps the output, e.g. three pictures give -t 15.
            int duration = 5 * sourceList.size();
            cmd.addArg("-t").addArg(duration);
            cmd.addArg("-vcodec").addArg("mpeg4");
            cmd.addArg("-preset").addArg("superfast");
            cmd.addArg("-map_metadata").addArg("0");
            cmd.addArg(realPath.replaceAll(" ", ""));
            Log.d(LOG_TAG, "convertCmd --> cmd = " + cmd.toString());
            Logger.log("convertCmd --> cmd = " + cmd.toString());
            executeCommand(emitter, realPath, cmd);
        }
    }
}
