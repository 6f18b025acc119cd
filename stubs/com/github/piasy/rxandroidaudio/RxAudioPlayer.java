/*
 * Stand-in for com.github.piasy.rxandroidaudio.RxAudioPlayer (RxAndroidAudio, not served): one
 * android.media.MediaPlayer at a time, with playback as an Observable.
 */
package com.github.piasy.rxandroidaudio;

import android.media.MediaPlayer;

import io.reactivex.Observable;

public final class RxAudioPlayer {
    private static final RxAudioPlayer INSTANCE = new RxAudioPlayer();

    private MediaPlayer mediaPlayer;

    private RxAudioPlayer() {
    }

    public static RxAudioPlayer getInstance() {
        return INSTANCE;
    }

    /**
     * Stops any earlier playback, then prepares and starts the file: emits true once playing,
     * completes when playback completes, fails on a player error.
     */
    public Observable<Boolean> play(PlayConfig config) {
        return Observable.<Boolean>create(emitter -> {
            stopPlay();
            MediaPlayer player = new MediaPlayer();
            synchronized (this) {
                mediaPlayer = player;
            }
            player.setDataSource(config.audioFile.getAbsolutePath());
            player.setLooping(config.looping);
            player.setVolume(config.leftVolume, config.rightVolume);
            player.setOnCompletionListener(mp -> emitter.onComplete());
            player.setOnErrorListener((mp, what, extra) -> {
                emitter.tryOnError(new IllegalStateException("MediaPlayer error " + what + ", " + extra));
                return true;
            });
            player.prepare();
            player.start();
            emitter.onNext(true);
        }).doOnError(e -> stopPlay());
    }

    /**
     * Stops and releases the player; false when there is none.
     */
    public synchronized boolean stopPlay() {
        if (mediaPlayer == null) {
            return false;
        }
        // release() is valid in every state, and stops playback first.
        mediaPlayer.release();
        mediaPlayer = null;
        return true;
    }

    public synchronized boolean pause() {
        if (mediaPlayer == null) {
            return false;
        }
        mediaPlayer.pause();
        return true;
    }

    /** The current player, or null when stopped. */
    public synchronized MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
