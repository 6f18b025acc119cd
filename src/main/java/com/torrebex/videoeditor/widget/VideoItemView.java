/*
 * Fills one row of the video list with a video's details. The three constructors lead to initView,
 * which inflates the row layout into this FrameLayout and keeps its views; the adapter then calls
 * bindItem for each row it shows. bindItem sets the texts at once and starts an asynchronous Glide
 * load of a frame into the picture.
 */
package com.torrebex.videoeditor.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.base.adapter.AdapterItemView;
import com.torrebex.videoeditor.entity.Video;
import com.torrebex.videoeditor.util.StringUtils;

import java.io.File;

/**
 * Video picker row: a frame of the video, its name, duration, resolution and file size.
 */
public class VideoItemView extends FrameLayout implements AdapterItemView<Video> {

    /**
     * Set once by initView and reused on every bindItem, so a recycled row overwrites them rather
     * than inflating again.
     */
    private AppCompatImageView ivPicture;
    private TextView tvName;
    private TextView tvDuration;
    private TextView tvInfo;

    /**
     * Every constructor ends in the three-argument one, so initView runs exactly once whichever
     * one the framework or code uses.
     */
    public VideoItemView(@NonNull Context context) {
        this(context, null);
    }

    public VideoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // With attachToRoot true the layout's views become children of this view, and the returned
        // view is this view itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_video_item, this, true);
        ivPicture = contentView.findViewById(R.id.iv_picture);
        // tvName is bound to the layout's tv_title view.
        tvName = contentView.findViewById(R.id.tv_title);
        tvDuration = contentView.findViewById(R.id.tv_duration);
        tvInfo = contentView.findViewById(R.id.tv_info);
    }

    @Override
    public void bindItem(Video item, int position) {
        // A null item changes nothing, so the row keeps whatever the previous bind put there.
        if (item != null) {
            tvName.setText(item.getName());
            tvDuration.setText(StringUtils.formatDuration(item.getDuration()));
            // The info line is the widget_video_info string filled with the resolution and the
            // size in readable units from Formatter, so it follows the device locale.
            tvInfo.setText(getResources().getString(R.string.widget_video_info, item.getResolution(),
                    Formatter.formatFileSize(getContext(), item.getSize())));
            // Glide decodes a frame from the video file; the default video icon shows meanwhile and
            // on failure.
            Glide.with(this)
                    .load(new File(item.getPath()))
                    .placeholder(R.mipmap.ic_video_default)
                    .error(R.mipmap.ic_video_default)
                    .into(ivPicture);
        }
    }
}
