package com.torrebex.videoeditor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.BaseToolbarActivity;
import com.torrebex.videoeditor.widget.VideoPlayerView;

/**
 * Plays one video, a finished export or one of "my works", from the given position in ms.
 */
public class VideoDetailActivity extends BaseToolbarActivity {
    private VideoPlayerView videoPlayerView;

    public static void start(Context context, String path, long position) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("videoPath", path);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPlayerView = findViewById(R.id.video_player_view);
        // The duration is not known here; 0 is what the tools pass when the extra is missing.
        videoPlayerView.setVideo(getIntent().getStringExtra("videoPath"), 0);
        videoPlayerView.getExoPlayer().seekTo(getIntent().getLongExtra("position", 0L));
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayerView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoPlayerView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayerView.release();
    }
}
