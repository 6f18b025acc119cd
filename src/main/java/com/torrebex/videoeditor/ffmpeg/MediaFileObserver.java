/*
 * Relays an Rx stream into an outer emitter. Each item is cast to File and passed to onFile, which
 * does nothing here. On completion the list is emitted once and the emitter completed, and errors
 * are passed on to it. Both fields must be assigned before events arrive.
 */
package com.torrebex.videoeditor.ffmpeg;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

/**
 * 数据观察者
 *
 */
class MediaFileObserver implements Observer {
    List list;
    ObservableEmitter emitter;

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(Object o) {
        // An item that is not a File throws ClassCastException here.
        File file = (File) o;
        onFile(file);
    }

    public void onFile(File file) {}

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        emitter.onError(e);
    }

    @Override
    public void onComplete() {
        // 返回数据
        emitter.onNext(list);
        emitter.onComplete();
    }
}
