/*
 * Video trim preview: a horizontal strip of frame thumbnails under a RangeSeekBar drives an
 * ExoPlayer. Playback loops between the selected start and end times while a marker image slides
 * across the strip. Call setExoPlayer before setVideo, which sizes the strip, builds the seek bar,
 * requests thumbnails through the presenter and starts playing from 0. Scrolling the strip shifts
 * both ends by scrollPos, and dragging a thumb moves one end; both paths reseek the player.
 * release stops the timers and clears the thumbnail folder.
 */
package com.torrebex.videoeditor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.VideoEditAdapter;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.util.ViewUtils;
import com.torrebex.videoeditor.util.StringUtils;
import com.torrebex.videoeditor.entity.VideoEditInfo;
import com.torrebex.videoeditor.ui.contract.EditContract;
import com.torrebex.videoeditor.ui.contract.EditPresenter;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;

public class PreviewCropPlayerView extends FrameLayout implements EditContract.View2 {

    private final String TAG = PreviewCropPlayerView.class.getSimpleName();

    private RecyclerView recyclerView;

    private SimpleExoPlayer exoPlayer;

    private ImageView ivPosition;
    private LinearLayout llSeekBar;
    private FrameLayout layoutBottom;

    private TextView tvStart;

    private TextView tvEnd;

    /**
     * Scroll offset last accepted by onScrolled. Changes smaller than the touch slop, measured
     * from this value, are ignored.
     */
    private int lastScrollX;

    private boolean isScrolling;
    /**
     * Selected start and end in video milliseconds: the seek bar values plus scrollPos.
     */
    private long leftProgress;
    private long rightProgress;
    /**
     * Strip width in pixels for one screen: the screen width less 70dp, which is 35dp of padding
     * per side.
     */
    private int rangeWidth;
    private long videoDuration;
    private String videoPath;
    private RangeSeekBar rangeSeekBar;

    /**
     * Milliseconds of video per pixel of strip scroll, set in setupRangeSeekBar.
     */
    private float averageMsPx;
    /**
     * Video time in ms at the left edge of the visible strip; 0 until the strip is scrolled.
     */
    private long scrollPos = 0;
    private int mScaledTouchSlop;
    private VideoEditAdapter videoEditAdapter;

    private EditContract.Presenter presenter;
    /**
     * True once a scroll step exceeds the touch slop, so the state callback pauses only for real
     * drags.
     */
    private boolean isUserScrolling;
    private ValueAnimator progressAnimator;

    public void setExoPlayer(SimpleExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    public SimpleExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    public PreviewCropPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public PreviewCropPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreviewCropPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.widget_preview_crop_player_view, this, true);
        recyclerView = contentView.findViewById(R.id.recycler_view);
        ivPosition = contentView.findViewById(R.id.iv_position);
        llSeekBar = contentView.findViewById(R.id.ll_seek_bar);
        layoutBottom = contentView.findViewById(R.id.layout_bottom);

        tvStart = contentView.findViewById(R.id.tv_start);
        tvEnd = contentView.findViewById(R.id.tv_end);

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        // Ten thumbnails fill one screen-width strip, minus 35dp of padding on each side. For
        // example, a 1080px screen with 70dp equal to 210px gives (1080 - 210) / 10 = 87px per
        // thumbnail.
        int thumbWidth = (ViewUtils.getScreenWidth(context) - ViewUtils.dpToPx(context, 70)) / 10;
        videoEditAdapter = new VideoEditAdapter(context, thumbWidth);
        recyclerView.setAdapter(videoEditAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            isScrolling = false;
            int scrollX = getScrollXDistance();
            // Small movements return early without updating lastScrollX, so tiny steps add up
            // until their total passes the slop.
            if (Math.abs(lastScrollX - scrollX) < mScaledTouchSlop) {
                isUserScrolling = false;
                return;
            } else {
                isUserScrolling = true;
            }

            Log.d(TAG, "-------scrollX:>>>>>" + scrollX);
            // At rest, the item decoration puts the first thumbnail 35dp in from the left, so
            // getScrollXDistance returns minus 35dp and the strip is at video time 0.
            if (scrollX == -ViewUtils.dpToPx(getContext(), 35)) {
                scrollPos = 0;
            } else {
                pausePlayback();
                isScrolling = true;
                // Adds back the 35dp padding to get the pixels scrolled past the start, then
                // converts them to ms. For example, 35dp as 105px, scrollX 45px and 60 ms/px give
                // scrollPos 9000.
                scrollPos = (long) (averageMsPx * (ViewUtils.dpToPx(getContext(), 35) + scrollX));
                Log.d(TAG, "-------scrollPos:>>>>>" + scrollPos);
                // Keeps the width of the selected window and moves both ends by the scroll offset.
                leftProgress = rangeSeekBar.getSelectedMinValue() + scrollPos;
                rightProgress = rangeSeekBar.getSelectedMaxValue() + scrollPos;
                Log.d(TAG, "-------leftProgress:>>>>>" + leftProgress);
                //提前设置视频精准移动
                seekTo(leftProgress);

            }
            lastScrollX = scrollX;
        }


        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            Log.d(TAG, "-------newState:>>>>>" + newState);
            // Any non-idle state pauses playback, but only if the last onScrolled step was a
            // user-sized move.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                isScrolling = false;
            } else {
                isScrolling = true;
                if (isUserScrolling) {
                    pausePlayback();
                }
            }
        }
    };

    /**
     * Seeks, resumes playback, and restarts the marker animation and polling loop. Does nothing if
     * no player is set.
     */
    private void seekTo(long leftProgress) {
        if (getExoPlayer() != null) {
            getExoPlayer().seekTo(leftProgress);
            getExoPlayer().setPlayWhenReady(true);
            startProgressUpdates();
        }
    }

    /**
     * Stops playback and hides and stops the marker. The progressRunnable loop is left posted.
     */
    private void pausePlayback() {
        isScrolling = false;
        if (getExoPlayer() != null && getExoPlayer().getPlayWhenReady()) {
            getExoPlayer().setPlayWhenReady(false);
        }
        if (ivPosition.getVisibility() == VISIBLE) {
            ivPosition.setVisibility(GONE);
        }
        ivPosition.clearAnimation();
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
    }

    private Handler handler = new Handler();
    /**
     * Polls the player once a second so playback can loop at rightProgress. It reposts itself
     * until release clears the handler.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            onProgressUpdate();
            handler.postDelayed(this, 1000); // Update every second
        }
    };

    private void startProgressUpdates() {
        // Start the animation
        ivPosition.clearAnimation();
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        animateIndicator();
        // Start updating the position indicator
        handler.removeCallbacks(progressRunnable);
        // The runnable was removed just above, so repeated seeks keep a single polling loop.
        // Posting runs the first check immediately.
        handler.post(progressRunnable);
    }

    private void onProgressUpdate() {
        long currentPosition = getCurrentPosition();
        Log.d(TAG, "----onProgressUpdate-cp---->>>>>>>" + currentPosition);
        // Because polling runs once a second, playback can pass rightProgress by up to about a
        // second before it loops back.
        if (currentPosition >= rightProgress) {
            // seekTo here also restarts the animation, so the next lines do it again.
            seekTo(leftProgress);
            // Reset the animation at the left end and continue
            ivPosition.clearAnimation();
            if (progressAnimator != null && progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
            animateIndicator();
        }
    }

    /**
     * Turns the first visible item's position and left edge into a pixel offset, assuming every
     * thumbnail has the same width. For example, position 2, width 87 and left -20 give 194.
     */
    private int getScrollXDistance() {
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = llm.findFirstVisibleItemPosition();
        View firstVisibleChildView = llm.findViewByPosition(position);
        int itemWidth = firstVisibleChildView.getWidth();
        return (position) * itemWidth - firstVisibleChildView.getLeft();
    }

    public void setVideo(String videoPath, long duration) {
        this.videoPath = videoPath;
        this.videoDuration = duration;
        // rangeWidth and the touch slop must be set before setupRangeSeekBar and the scroll
        // listener use them.
        rangeWidth = ViewUtils.getScreenWidth(getContext()) - ViewUtils.dpToPx(getContext(), 70);
        mScaledTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        tvStart.setText(StringUtils.formatDuration(0));
        tvEnd.setText(StringUtils.formatDuration(videoDuration));

        // setupRangeSeekBar sets thumbnailsCount, so it must run before loadThumbnails.
        setupRangeSeekBar();

        loadThumbnails();

        // leftProgress is 0 here, so playback starts from the beginning if a player is set.
        seekTo(leftProgress);
    }

    private void loadThumbnails() {
        // The new presenter is given this view. The presenter field read below is assigned only
        // through setPresenter.
        new EditPresenter(this);

        int thumbWidth = (ViewUtils.getScreenWidth(getContext()) - ViewUtils.dpToPx(getContext(), 70)) / 10;
        int thumbHeight = ViewUtils.dpToPx(getContext(), 55);

        // Frames span the whole video, from 0 to videoDuration. Each is one tenth of the strip
        // wide and 55dp tall.
        presenter.extractFrames(videoPath, 0, videoDuration, thumbnailsCount, thumbWidth, thumbHeight);
    }

    /**
     * Thumbnails on the strip: ten per screen, ten per minute past 60 s; set by setupRangeSeekBar.
     */
    private int thumbnailsCount;

    private void setupRangeSeekBar() {
        // Up to 60 s, the whole video fits on one screen. Longer videos get ten thumbnails per
        // minute on a strip wider than the screen, and the seek bar covers only 60 s of it.
        int cols = 10;
        boolean prolong = false;
        thumbnailsCount = 10;
        int rangeWidthLength;
        if (videoDuration > 60_000L) {
            prolong = true;
            // For example, 90000 ms gives 90000 / 60000 * 10 = 15 thumbnails, truncated from the
            // float.
            thumbnailsCount = (int) (videoDuration * 1.0f / 60_000 * cols);
            // Strip length is a whole number of screen-tenths; with rangeWidth 1000, 15 thumbnails
            // give 1500px.
            rangeWidthLength = (rangeWidth / cols) * thumbnailsCount;
        } else {
            rangeWidthLength = rangeWidth;
        }

        //处理图片开始和结束位置宽度
        recyclerView.addItemDecoration(new EditSpacingItemDecoration(ViewUtils.dpToPx(getContext(), 35), thumbnailsCount));

        if (prolong) {
            rangeSeekBar = new RangeSeekBar(getContext(), 0L, 60_000L);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(60_000L);
        } else {
            rangeSeekBar = new RangeSeekBar(getContext(), 0L, videoDuration);
            rangeSeekBar.setSelectedMinValue(0L);
            rangeSeekBar.setSelectedMaxValue(videoDuration);
        }
        rangeSeekBar.setMinCutTime(3_000);
        rangeSeekBar.setNotifyWhileDragging(true);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeSeekListener);
        llSeekBar.addView(rangeSeekBar);
        Log.d(TAG, "-------thumbnailsCount--->>>>" + thumbnailsCount);
        // For example, a 90 s video on a 1500px strip gives 60 ms per pixel of scrolling.
        averageMsPx = videoDuration * 1.0f / rangeWidthLength;
        Log.d(TAG, "-------rangeWidth--->>>>" + rangeWidthLength);
        Log.d(TAG, "-------localMedia.getDuration()--->>>>" + videoDuration);
        Log.d(TAG, "-------averageMsPx--->>>>" + averageMsPx);

        leftProgress = 0;
        if (prolong) {
            rightProgress = 60_000L;
        } else {
            rightProgress = videoDuration;
        }
        // Pixels per ms within the visible window, used to place the marker. For example, 1000px
        // over 60000 ms gives about 0.0167.
        pxPerMs = this.rangeWidth * 1.0f / (rightProgress - leftProgress);
        Log.d(TAG, "------averagePxMs----:>>>>>" + pxPerMs);
    }

    public long getLeftProgress() {
        return leftProgress;
    }

    public long getRightProgress() {
        return rightProgress;
    }

    /**
     * Seek bar values are relative to the visible window, so scrollPos is added to turn them into
     * video times before the labels update.
     */
    private final RangeSeekBar.OnRangeSeekBarChangeListener rangeSeekListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, long minValue, long maxValue, int action, boolean isMin, RangeSeekBar.Thumb pressedThumb) {
            Log.d(TAG, "-----minValue----->>>>>>" + minValue);
            Log.d(TAG, "-----maxValue----->>>>>>" + maxValue);
            leftProgress = minValue + scrollPos;
            rightProgress = maxValue + scrollPos;
            Log.d(TAG, "-----leftProgress----->>>>>>" + leftProgress);
            Log.d(TAG, "-----rightProgress----->>>>>>" + rightProgress);
            tvStart.setText(StringUtils.formatDuration(leftProgress));
            tvEnd.setText(StringUtils.formatDuration(rightProgress));
            // Touch down pauses playback. Dragging previews the frame under the moving thumb.
            // Lifting restarts the loop from the new start.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Log.d(TAG, "-----ACTION_DOWN---->>>>>>");
                    isScrolling = false;
                    pausePlayback();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "-----ACTION_MOVE---->>>>>>");
                    isScrolling = true;
                    seekTo(pressedThumb == RangeSeekBar.Thumb.MIN ? leftProgress : rightProgress);
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d(TAG, "-----ACTION_UP--leftProgress--->>>>>>" + leftProgress);
                    isScrolling = false;
                    seekTo(leftProgress);
                    break;
            }

        }
    };

    private float pxPerMs;

    /**
     * Slides the marker linearly from the start position to the end position on the strip, over
     * the window length in ms, so it keeps pace with playback. For example, with window 0 to
     * 60000, scrollPos 0, 35dp as 105px and pxPerMs 0.0167, the margin runs from 105 to 1105 over
     * 60 s.
     */
    private void animateIndicator() {
        Log.d(TAG, "--anim--onProgressUpdate---->>>>>>>" + getCurrentPosition());

        if (ivPosition.getVisibility() == GONE) {
            ivPosition.setVisibility(VISIBLE);
        }
        FrameLayout.LayoutParams params = (LayoutParams) ivPosition.getLayoutParams();

        int startMargin = (int) (ViewUtils.dpToPx(getContext(), 35) + (leftProgress - scrollPos) * pxPerMs);
        int endMargin = (int) (ViewUtils.dpToPx(getContext(), 35) + (rightProgress - scrollPos) * pxPerMs);
        // scrollPos cancels out, leaving rightProgress minus leftProgress.
        long duration = (rightProgress - scrollPos) - (leftProgress - scrollPos);
        progressAnimator = ValueAnimator.ofInt(startMargin, endMargin).setDuration(duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // Each frame writes the animated value into the shared layout params and reapplies them so
        // the marker is laid out again.
        progressAnimator.addUpdateListener(animator -> updateIndicatorMargin(params, animator));
        progressAnimator.start();

    }

    private void updateIndicatorMargin(FrameLayout.LayoutParams params, ValueAnimator animator) {
        params.leftMargin = ((Integer) animator.getAnimatedValue());
        ivPosition.setLayoutParams(params);
    }

    private long getCurrentPosition() {
        if (getExoPlayer() != null) {
            return getExoPlayer().getCurrentPosition();
        }
        return 0;
    }

    /**
     * Stops polling and the marker, detaches the scroll listener and empties the thumbnail folder.
     * The player itself is not released here.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        FileUtils.deleteChildren(new File(AppPaths.pictureThumbDir), false);
    }

    @Override
    public void showFrame(VideoEditInfo info) {
        // Appends one extracted frame to the strip.
        videoEditAdapter.addItem(info);
    }

    @Override
    public void showProgress() {
        // Clearing here lets a new extraction start from an empty strip.
        videoEditAdapter.clearItems();
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToast(msg);
    }

    @Override
    public void setPresenter(EditContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
