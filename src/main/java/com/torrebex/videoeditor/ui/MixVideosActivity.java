package com.torrebex.videoeditor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.MixVideoAdapter;
import com.torrebex.videoeditor.adapter.PictureActionListener;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.entity.Video;
import com.torrebex.videoeditor.ui.contract.VideoListContract;
import com.torrebex.videoeditor.ui.contract.VideoListPresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;

import java.util.ArrayList;

/**
 * Joins the listed videos, in list order, into one file in Mixing/. The last cell is the add tile.
 */
public class MixVideosActivity extends BaseToolbarPresenterSaveActivity
        implements PictureActionListener, VideoListContract.View2 {
    private MixVideoAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mix_videos;
    }

    @Override
    protected Presenter createPresenter() {
        return new VideoListPresenter(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new MixVideoAdapter(this, this);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        // "pick" marks the add tile (see BaseSelectItemView); picked videos go in before it.
        Video addTile = new Video();
        addTile.setPath("pick");
        adapter.add(addTile);
        addVideo(getIntent());
    }

    private void addVideo(@Nullable Intent data) {
        if (data != null) {
            Video video = new Video();
            video.setPath(data.getStringExtra("videoPath"));
            adapter.add(video, adapter.getItemCount() - 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            addVideo(data);
        }
    }

    @Override
    public void save() {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount() - 1; i++) {
            paths.add(((Video) adapter.getItem(i)).getPath());
        }
        if (paths.isEmpty()) {
            ToastUtils.showToast(getString(R.string.mix_empty));
            return;
        }
        ((VideoListContract.Presenter) presenter).export(paths, buildOutputPath(paths.get(0)), 1);
    }

    /**
     * Named after the first video: "my clip" with a stored count of 1 gives "myclip2_mixing.mp4".
     */
    private String buildOutputPath(String firstPath) {
        int badgeCount = Preferences.getInstance().getInt("mixing_badge_count") + 1;
        Preferences.getInstance().putInt("mixing_badge_count", badgeCount);
        String outputName = FileUtils.getFileNameWithoutExtension(firstPath) + badgeCount;
        return AppPaths.mixingDir + outputName.replaceAll(" ", "") + "_mixing.mp4";
    }

    @Override
    public void onAddClick() {
        SelectVideosActivity.start(this, 1);
    }

    @Override
    public void onPictureClick(int position) {
        VideoDetailActivity.start(this, ((Video) adapter.getItem(position)).getPath(), 0L);
    }

    @Override
    public void onDeleteClick(int position) {
        adapter.remove(position);
    }

    @Override
    public void showError(String error) {
        ToastUtils.showToast(error);
    }

    @Override
    public void showInfo(String info) {
        ToastUtils.showToast(info);
    }

    @Override
    public void showToast(String message) {
    }

    @Override
    public void showRenamed(Video video) {
    }

    @Override
    public void showRenameError(String msg) {
        ToastUtils.showToast(msg);
    }
}
