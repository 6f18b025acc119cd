package com.torrebex.videoeditor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.VideoAdapter;
import com.torrebex.videoeditor.base.BaseToolbarPresenterActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.entity.Video;
import com.torrebex.videoeditor.ui.contract.CoverContract;
import com.torrebex.videoeditor.ui.contract.VideoListPresenter2;
import com.torrebex.videoeditor.util.RenameDialog;
import com.torrebex.videoeditor.util.ToastUtils;

import java.util.List;

/**
 * "My works": the videos under VideoEditer/. A tap plays one, a long press renames it.
 */
public class ManageVideosActivity extends BaseToolbarPresenterActivity implements CoverContract.View2 {
    private VideoAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ManageVideosActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_manage_videos;
    }

    @Override
    protected Presenter createPresenter() {
        return new VideoListPresenter2(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        adapter = new VideoAdapter(this) {
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.itemView.setOnLongClickListener(v -> showRename(holder.getAdapterPosition()));
            }
        };
        adapter.setOnItemClickListener(position ->
                VideoDetailActivity.start(this, ((Video) adapter.getItem(position)).getPath(), 0L));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Sort type 2: only the files under the project folder.
        ((CoverContract.Presenter) presenter).loadCover(2);
    }

    /**
     * RenameDialog moves the file and rescans both paths; the row then takes the new path and name.
     */
    private boolean showRename(int position) {
        Video video = (Video) adapter.getItem(position);
        RenameDialog dialog = new RenameDialog();
        dialog.setListener(new RenameDialog.RenameListener() {
            @Override
            public void onRenamed(String newName, String newPath) {
                video.setPath(newPath);
                video.setName(newName);
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onDismissed(String oldPath) {
            }
        });
        dialog.show(this, video.getPath(), true);
        return true;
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
}
