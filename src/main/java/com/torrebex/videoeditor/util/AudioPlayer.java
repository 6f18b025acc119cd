/*
 * Plays one local audio file through the shared RxAudioPlayer instance and reports to a
 * PlaybackListener: first the duration once the player emits, then the current position every 500
 * ms on the main thread, then completion. The polling subscription is kept in disposable so pause,
 * stop, completion and a new poll can cancel it, and playing decides whether pause and stop act.
 * The listener is read at callback time, so it may be set before or after play.
 */
package com.torrebex.videoeditor.util;

import android.net.Uri;
import android.util.Log;

import com.github.piasy.rxandroidaudio.PlayConfig;
import com.github.piasy.rxandroidaudio.RxAudioPlayer;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class AudioPlayer {
    private static final String TAG = "AudioPlayer";

    /**
     * Set by play once the subscription is made and cleared only by pause; stop and pause do
     * nothing while it is false.
     */
    private boolean playing;
    private Disposable disposable;
    private final RxAudioPlayer player = RxAudioPlayer.getInstance();

    private PlaybackListener listener;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * 播放本地音乐
     */
    public boolean play(String filePath) {
        Log.d(TAG, "playAudio --> filePath = " + filePath);
        Logger.log("playAudio --> filePath = " + filePath);
        // The path may arrive URI-encoded; decoding turns, for example, "%20" into a space before
        // the existence check.
        String path = Uri.decode(filePath);

        // A missing file returns false without touching the player.
        if (!FileUtils.exists(path)) {
            return false;
        }

        Log.d(TAG, "playAudio --> 准备开始播放歌曲 = " + path);

        PlayConfig config = PlayConfig.file(new File(path))
                .looping(false)
                .leftVolume(1.0f)
                .rightVolume(1.0f)
                .build();

        player.play(config)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable b) {
                        Log.d(TAG, "playAudio --> 开始播放歌曲 = " + path);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        onPlaybackPrepared(aBoolean);
                    }

                    public void onPlaybackPrepared(Boolean success) {
                        if (listener != null) {
                            // The duration comes from the player's MediaPlayer, in milliseconds as
                            // MediaPlayer reports it.
                            listener.onDurationReady(player.getMediaPlayer().getDuration());
                        }

                        startProgressUpdates();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // Polling is cancelled before the listener hears of completion, so no
                        // progress call follows onPlayComplete.
                        if (disposable != null && !disposable.isDisposed()) {
                            disposable.dispose();
                        }

                        if (listener != null) {
                            listener.onPlayComplete();
                        }
                    }
                });

        // Reached right after subscribing, so true means the file existed and playback was
        // requested, not that it has started.
        playing = true;

        return true;
    }

    private void startProgressUpdates() {
        // Cancels any earlier poll so only one interval feeds onProgress.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        // The first tick fires at once and then every 500 ms, so positions arrive at about 0, 500
        // and 1000 ms after the start.
        Observable.interval(0, 500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        reportProgress(aLong);
                    }

                    public void reportProgress(@NonNull Long aLong) {
                        // Each tick re-checks the MediaPlayer for null, as stop does, and skips
                        // the report when it is missing.
                        if (listener != null && player.getMediaPlayer() != null) {
                            listener.onProgress(player.getMediaPlayer().getCurrentPosition());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void stop() {
        if (player != null && playing) {
            if (player.getMediaPlayer() != null) {
                player.stopPlay();

                if (disposable != null) {
                    disposable.dispose();
                }
            }
        }
    }

    public void pause() {
        if (player != null && playing) {
            // Polling stops before the player pauses, and playing turns false, so a second pause
            // or a stop is ignored until play runs again.
            if (disposable != null) {
                disposable.dispose();
            }

            player.pause();

            playing = false;
        }
    }

    public interface PlaybackListener {
        void onPlayComplete();

        void onDurationReady(int duration);

        void onProgress(int progress);
    }
}
