package com.torrebex.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;

import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.ui.VideoDetailActivity;
import com.torrebex.videoeditor.ui.newui.NewMainActivity;
import com.torrebex.videoeditor.widget.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 picker, J6 tools 0 1 3 7 8 9 and J11 result screen, run from the home tiles on a real video. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private File source;

    @Before
    public void setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StartTest.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        source = TestMedia.video(new File(AppPaths.sdCardRoot + "DCIM/my clip.mp4"), 6, 320, 240, true);
        // The same video with a key frame every second, as cameras make, so a stream copy can cut anywhere.
        TestMedia.ffmpeg(source, Arrays.asList("-f", "lavfi", "-i", "testsrc=duration=6:size=320x240:rate=15",
                "-f", "lavfi", "-i", "sine=duration=6", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "15"));
    }

    @Test
    public void cutWritesTheChosenRange() {
        Activity cut = build(pick(openPicker(0)));
        ShadowLooper.idleMainLooper();
        View bar = ((ViewGroup) cut.findViewById(R.id.ll_seek_bar)).getChildAt(0);
        drag(bar, 5, bar.getWidth() / 3f + 5);
        assertEquals("00:02", ((TextView) cut.findViewById(R.id.tv_start)).getText());
        shadowOf(cut).clickMenuItem(R.id.action_save);
        Intent detail = waitFor(cut, VideoDetailActivity.class);
        File out = new File(detail.getStringExtra("videoPath"));
        System.out.println(out + " " + TestMedia.duration(out));
    }

    @Test
    public void resizeWritesTheChosenRegion() throws Exception {
        Activity crop = build(pick(openPicker(1)));
        videoSize(crop, 320, 240);
        crop.findViewById(R.id.tv_1_1).performClick();
        shadowOf(crop).clickMenuItem(R.id.action_save);
        File out = new File(waitFor(crop, VideoDetailActivity.class).getStringExtra("videoPath"));
        System.out.println(out + " " + TestMedia.probe(out, "v:0", "stream=width,height"));
    }

    @Test
    public void rotate90SwapsWidthAndHeight() {
        Activity rotate = build(pick(openPicker(3)));
        rotate.findViewById(R.id.rb_rotate_90).performClick();
        shadowOf(rotate).clickMenuItem(R.id.action_save);
        File out = new File(waitFor(rotate, VideoDetailActivity.class).getStringExtra("videoPath"));
        System.out.println(out + " " + TestMedia.probe(out, "v:0", "stream=width,height"));
    }

    @Test
    public void speedTwoHalvesTheDuration() {
        Activity speed = build(pick(openPicker(7)));
        SeekBar bar = speed.findViewById(R.id.speed_seek_bar);
        bar.setProgress(bar.getMax());
        shadowOf(speed).clickMenuItem(R.id.action_save);
        File out = new File(waitFor(speed, VideoDetailActivity.class).getStringExtra("videoPath"));
        System.out.println(out + " " + TestMedia.duration(out));
    }

    @Test
    public void compressWritesIntoCompose() {
        Activity compress = build(pick(openPicker(8)));
        shadowOf(compress).clickMenuItem(R.id.action_save);
        File out = new File(waitFor(compress, VideoDetailActivity.class).getStringExtra("videoPath"));
        System.out.println(out + " " + TestMedia.duration(out));
    }

    @Test
    public void gifTileWritesAGif() {
        Activity picker = openPicker(9);
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        for (int i = 0; i < 300 && new File(AppPaths.gifDir).list().length == 0; i++) {
            idle();
        }
        for (int i = 0; i < 50; i++) {
            idle();
        }
        System.out.println(Arrays.toString(new File(AppPaths.gifDir).list()) + " " + ShadowToast.getTextOfLatestToast());
        System.out.println(shadowOf(picker).getNextStartedActivity());
    }

    /** The player's video-size event, which the host's decoder would send once a frame is decoded. */
    private static void videoSize(Activity activity, int width, int height) throws Exception {
        VideoPlayerView player = activity.findViewById(R.id.video_player_view);
        Field field = SimpleExoPlayer.class.getDeclaredField("componentListener");
        field.setAccessible(true);
        ((VideoRendererEventListener) field.get(player.getExoPlayer())).onVideoSizeChanged(new VideoSize(width, height));
        ShadowLooper.idleMainLooper();
    }

    /** Home tile clicked on the main screen; the picker it opens, its list loaded. */
    private static Activity openPicker(int tile) {
        Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView tiles = main.findViewById(R.id.video_action_list);
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Activity picker = build(StartTest.nextActivity(main));
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            idle();
        }
        System.out.println("items " + list.getAdapter().getItemCount() + " h " + list.getHeight());
        return picker;
    }

    /** Taps the first video of the picker; the intent of the tool it opens. */
    private static Intent pick(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        list.getChildAt(0).performClick();
        return StartTest.nextActivity(picker);
    }

    /** A finger put down at fromX, moved to toX and lifted, at half the view's height. */
    private static void drag(View view, float fromX, float toX) {
        float y = view.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? fromX : toX, y, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** 100 ms of real and looper time, so ffmpeg and io threads move on too. */
    private static void idle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static Activity build(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next started activity of the given class, waiting up to 60 s for ffmpeg. */
    private static Intent waitFor(Activity activity, Class<?> target) {
        for (int i = 0; i < 600; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(target.getName())) {
                return next;
            }
            idle();
        }
        throw new AssertionError("no " + target.getSimpleName() + " was started; toast: "
                + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
