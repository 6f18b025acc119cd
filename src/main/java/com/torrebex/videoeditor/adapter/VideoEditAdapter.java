/*
 * Shows preview images for VideoEditInfo entries, each loaded with Glide from the entry's file
 * path into a fixed-width image view. Callers append entries one at a time with addItem and empty
 * the list with clearItems. The adapter owns its list, which starts empty.
 */
package com.torrebex.videoeditor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.entity.VideoEditInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoEditAdapter extends RecyclerView.Adapter {
    private List<VideoEditInfo> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Width set on every preview image's layout params when its holder is created.
     */
    private int itemWidth;

    public VideoEditAdapter(Context context, int itemWidth) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemWidth = itemWidth;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PreviewViewHolder(inflater.inflate(R.layout.item_video_preview, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PreviewViewHolder viewHolder = (PreviewViewHolder) holder;
        Glide.with(context).load(new File(items.get(position).getPath())).into(viewHolder.previewView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(VideoEditInfo videoEditInfo) {
        // The new entry sits at index size - 1, so with three items already present the insert is
        // reported at index 3.
        items.add(videoEditInfo);
        // 更新界面
        notifyItemInserted(items.size() - 1);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 预览图
     **/
    private final class PreviewViewHolder extends RecyclerView.ViewHolder {
        public ImageView previewView;

        PreviewViewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.iv_preview);
            // The cast requires iv_preview to sit inside a LinearLayout in item_video_preview; the
            // width is fixed here once per holder, not on each bind.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) previewView.getLayoutParams();
            params.width = itemWidth;
            previewView.setLayoutParams(params);
        }
    }
}
