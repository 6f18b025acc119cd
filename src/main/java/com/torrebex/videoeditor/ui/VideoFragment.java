package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.VideoAdapter;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseFragment;
import com.torrebex.videoeditor.entity.Video;
import com.torrebex.videoeditor.ui.contract.CoverContract;
import com.torrebex.videoeditor.ui.contract.ExportPresenter;
import com.torrebex.videoeditor.ui.contract.VideoListContractHolder;
import com.torrebex.videoeditor.ui.contract.VideoListPresenter2;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;

import java.util.List;

/**
 * Lists every local video, newest first. Type -1 returns the pick to the caller; types 0-8 open the
 * tool of that home tile with the pick, and type 9 turns the pick into a GIF.
 */
public class VideoFragment extends BaseFragment implements CoverContract.View2 {
    /**
     * Tools by tile position 0-8; tile 9 (GIF) has no screen.
     */
    private static final Class<?>[] TOOLS = new Class<?>[]{
            CutActivity.class, CropActivity.class, MixVideosActivity.class, RotateActivity.class,
            WaterMarkActivity.class, RemoveLogoActivity.class, AddSoundActivity.class,
            SpeedActivity.class, CompressActivity.class
    };

    private int type;
    private VideoAdapter adapter;
    private CoverContract.Presenter presenter;

    public static VideoFragment newInstance(int type) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        type = getArguments().getInt("type");
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new VideoAdapter(getContext());
        adapter.setOnItemClickListener(this::onVideoClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Sort type 0: all videos, Record/ and earlier outputs included, newest first.
        presenter = new VideoListPresenter2(this);
        presenter.loadCover(0);
        return view;
    }

    private void onVideoClick(int position) {
        Video video = (Video) adapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("videoPath", video.getPath());
        data.putExtra("duration", video.getDuration());
        data.putExtra("resolution", video.getResolution());
        if (type == -1) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else if (type == 9) {
            new ExportPresenter(gifView).exportGif(video.getPath(), buildGifPath(video.getPath()), 1);
        } else {
            startActivity(data.setClass(getContext(), TOOLS[type]));
        }
    }

    /**
     * Same naming as the tools: "my clip" with a stored count of 1 gives gifDir + "myclip2_gif.gif".
     */
    @NonNull
    private String buildGifPath(String videoPath) {
        int badgeCount = Preferences.getInstance().getInt("gif_badge_count") + 1;
        Preferences.getInstance().putInt("gif_badge_count", badgeCount);
        String outputName = FileUtils.getFileNameWithoutExtension(videoPath) + badgeCount;
        return AppPaths.gifDir + outputName.replaceAll(" ", "") + "_gif.gif";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void showCovers(List<Video> videos) {
        adapter.clear();
        adapter.addAll(videos);
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToast(msg);
    }

    /**
     * View of the GIF export: a separate object, since this fragment is already the cover view.
     * On success it gets the GIF's path through showToast.
     */
    private final VideoListContractHolder.VideoListPresenterContract gifView = new VideoListContractHolder.VideoListPresenterContract() {
        @Override
        public Context getContext() {
            return VideoFragment.this.getContext();
        }

        @Override
        public void showToast(String msg) {
            ToastUtils.showToast(msg);
        }

        @Override
        public void showError(String msg) {
            ToastUtils.showToast(msg);
        }
    };
}
