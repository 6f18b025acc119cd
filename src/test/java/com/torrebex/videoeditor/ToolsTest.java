/*
 * Drives the video tools end to end under Robolectric on a real 6 s 320x240 clip. setUp clears the
 * tools' output folders and writes that clip. Most tests then click a home tile, wait for the
 * picker's list, tap a row, build the tool from the intent it started and save. The outcome is
 * read from the result screen's player, or from the latest toast when no result screen opens.
 * Waiting goes through idle(), which sleeps real time and then advances the main looper, so ffmpeg
 * and io threads can finish and post back. Expected output names use the tool's counter in
 * Preferences.
 */
package com.torrebex.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.torrebex.videoeditor.ffmpeg.VideoProcessor;
import com.torrebex.videoeditor.ui.CutActivity;
import com.torrebex.videoeditor.ui.RotateActivity;
import com.torrebex.videoeditor.ui.SelectVideosActivity;
import com.torrebex.videoeditor.ui.VideoDetailActivity;
import com.torrebex.videoeditor.ui.newui.NewMainActivity;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.widget.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 video picker, J6 tools 0 cut, 1 resize, 3 rotate, 7 speed, 8 compress, 9 GIF and J11 result screen,
 * each run from its home tile on a real 6 s 320x240 video made by ffmpeg.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * The clip setUp writes to DCIM; the picker test compares the returned path against it.
     */
    private File source;

    @Before
    public void setUp() {
        // Granted before anything is listed or written, since the picker and the tools read and
        // write external storage.
        StartTest.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestMedia.install();
        // External storage and preferences outlive a test here: the tools' folders start empty.
        for (String dir : Arrays.asList(AppPaths.cutDir, AppPaths.cropDir, AppPaths.rotateDir, AppPaths.speedDir,
                AppPaths.composeDir, AppPaths.gifDir)) {
            FileUtils.deleteChildren(new File(dir), false);
        }
        // The space in "my clip" checks that the picker's title keeps it while output names drop
        // it ("myclip").
        source = TestMedia.video(new File(AppPaths.sdCardRoot + "DCIM/my clip.mp4"), 6, 320, 240, true);
        // Made again with a key frame every second, as cameras do, so a stream copy can cut there.
        TestMedia.ffmpeg(source, Arrays.asList("-f", "lavfi", "-i", "testsrc=duration=6:size=320x240:rate=15",
                "-f", "lavfi", "-i", "sine=duration=6", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-g", "15"));
    }

    @Test
    public void pickerListsVideosAndReturnsThePick() {
        // As SelectVideosActivity.start(activity, requestCode) opens it: no type, so the pick is returned.
        Activity picker = loaded(Robolectric.buildActivity(SelectVideosActivity.class).setup().get());
        // Row 0 is the clip from setUp; tests that add a second clip pick it at row 1.
        View row = ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("my clip", ((TextView) row.findViewById(R.id.tv_title)).getText());
        // 6 s is shown as minutes and seconds, 00:06.
        assertEquals("00:06", ((TextView) row.findViewById(R.id.tv_duration)).getText().toString());
        // The resolution uses a capital X, the same text the picker returns in the resolution
        // extra below.
        assertTrue(((TextView) row.findViewById(R.id.tv_info)).getText().toString().contains("320X240"));

        row.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(source.getPath(), result.getStringExtra("videoPath"));
        // The duration extra is in milliseconds: 6 s becomes 6000.
        assertEquals(6000L, result.getLongExtra("duration", 0));
        assertEquals("320X240", result.getStringExtra("resolution"));
    }

    @Test
    public void cutWritesTheChosenRange() {
        // Tile 0 opens the picker for the cut tool; row 0 leads to its screen.
        Activity cut = build(pick(openPicker(0), 0));
        View bar = ((ViewGroup) cut.findViewById(R.id.ll_seek_bar)).getChildAt(0);
        // The first child of ll_seek_bar is the range bar. Dragging from x=5 by a third of its
        // width moves the start a third into the 6 s clip, to 2 s.
        drag(bar, 5, bar.getWidth() / 3f + 5);
        assertEquals("00:02", ((TextView) cut.findViewById(R.id.tv_start)).getText().toString());

        shadowOf(cut).clickMenuItem(R.id.action_save);
        File out = result(cut);
        // The output name is the file name without its space, the tool's counter read after the
        // save, then _cut.mp4.
        assertEquals(new File(AppPaths.cutDir, "myclip" + count("cut") + "_cut.mp4"), out);
        // Cutting from 00:02 to the end leaves 4 s, with 0.3 s of slack.
        assertEquals(4.0, TestMedia.duration(out), 0.3);
    }

    @Test
    public void resizeWritesTheChosenRegion() throws Exception {
        Activity crop = build(pick(openPicker(1), 0));
        // Without this size event the crop frame stays empty and ffmpeg fails; see
        // failedRunIsReportedAndItsOutputDeleted.
        videoSize(crop, 320, 240);
        // 1:1 on a 320x240 frame gives the largest square, 240x240.
        crop.findViewById(R.id.tv_1_1).performClick();
        shadowOf(crop).clickMenuItem(R.id.action_save);
        File out = result(crop);
        // cropDir ends in a slash, so one is added to the parent path before comparing.
        assertEquals(AppPaths.cropDir, out.getParent() + "/");
        assertEquals("240\n240", TestMedia.probe(out, "v:0", "stream=width,height"));
    }

    @Test
    public void cropStringScalesTheFrameToTheVideoAndReadsMediaStoreSizes() throws Exception {
        // A .3gp takes its size from MediaStore ("640x360"); 640x360 is shown at 320x180 below an 88 px margin.
        TestMedia.video(new File(AppPaths.sdCardRoot + "DCIM/wide.3gp"), 2, 640, 360, false);
        Activity crop = build(pick(openPicker(1), 1));
        // The size the player reports matches the MediaStore size, so the frame and the video
        // agree.
        videoSize(crop, 640, 360);
        // 4:3 of a 640x360 video is limited by its height: 360 tall and 360*4/3 = 480 wide.
        crop.findViewById(R.id.tv_4_3).performClick();
        shadowOf(crop).clickMenuItem(R.id.action_save);
        assertEquals("480\n360", TestMedia.probe(result(crop), "v:0", "stream=width,height"));
    }

    @Test
    public void rotate90SwapsWidthAndHeight() {
        // Tile 3 is the rotate tool.
        Activity rotate = build(pick(openPicker(3), 0));
        // A quarter turn swaps the sides, so 320x240 comes out 240x320.
        rotate.findViewById(R.id.rb_rotate_90).performClick();
        shadowOf(rotate).clickMenuItem(R.id.action_save);
        File out = result(rotate);
        assertEquals(new File(AppPaths.rotateDir, "myclip" + count("rotate") + "_rotate.mp4"), out);
        assertEquals("240\n320", TestMedia.probe(out, "v:0", "stream=width,height"));

        // a file name with no extension is kept whole
        File noDot = new File(AppPaths.sdCardRoot + "DCIM/clip");
        // Copies the streams into a name without an extension; -f mp4 gives the container that the
        // name can't.
        TestMedia.ffmpeg(noDot, Arrays.asList("-i", source.getPath(), "-c", "copy", "-f", "mp4"));
        TestMedia.register(noDot);
        // Opened directly with the same two extras the picker sends.
        rotate = build(new Intent(rotate, RotateActivity.class).putExtra("videoPath", noDot.getPath()).putExtra("duration", 6000L));
        rotate.findViewById(R.id.rb_rotate_90).performClick();
        shadowOf(rotate).clickMenuItem(R.id.action_save);
        // count is read after the second save, so it holds that run's number.
        assertEquals(new File(AppPaths.rotateDir, "clip" + count("rotate") + "_rotate.mp4"), result(rotate));
    }

    @Test
    public void cutStripHasTenThumbnailsAMinutePastTheFirst() {
        // A 70 s clip, so the strip passes the one-minute mark.
        File clip = TestMedia.video(new File(AppPaths.sdCardRoot + "DCIM/long.mp4"), 70, 160, 120, false);
        Bitmap frame = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        // A 16x12 bitmap is registered at every whole second from 0 to 70 s. addFrame takes
        // microseconds, hence ms * 1000.
        for (long ms = 0; ms <= 70_000; ms += 1000) {
            ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), ms * 1000, frame);
        }
        // One more frame at 69.2 s, given as 69_200_000 microseconds.
        ShadowMediaMetadataRetriever.addFrame(clip.getAbsolutePath(), 69_200_000L, frame);
        Activity cut = build(new Intent(RuntimeEnvironment.getApplication(), CutActivity.class)
                .putExtra("videoPath", clip.getAbsolutePath()).putExtra("duration", 70_000L));
        RecyclerView strip = cut.findViewById(R.id.recycler_view);
        // Polls up to 100 times, about 10 s, until 11 items are there. The extra idle after that
        // lets any late item arrive, so the exact count is checked.
        for (int i = 0; i < 100 && strip.getAdapter().getItemCount() < 11; i++) {
            idle();
        }
        idle();
        assertEquals(11, strip.getAdapter().getItemCount());
    }

    @Test
    public void speedKeepsPictureAndSoundTogether() {
        // Tile 7 is the speed tool.
        Activity speed = build(pick(openPicker(7), 0));
        SeekBar bar = speed.findViewById(R.id.speed_seek_bar);
        // Progress 10 shows a speed of 1.50 on the label.
        bar.setProgress(10);
        assertEquals("播放速度：1.50 倍", ((TextView) speed.findViewById(R.id.tv_speed)).getText().toString());
        shadowOf(speed).clickMenuItem(R.id.action_save);
        File out = result(speed);
        assertEquals(new File(AppPaths.speedDir, "myclip" + count("speed") + "_speed.mp4"), out);
        // At 1.5 times speed the 6 s clip lasts 6 / 1.5 = 4 s. Video and audio are probed apart,
        // so neither stream may keep its old length.
        assertEquals(4.0, Double.parseDouble(TestMedia.probe(out, "v:0", "stream=duration")), 0.3);
        assertEquals(4.0, Double.parseDouble(TestMedia.probe(out, "a:0", "stream=duration")), 0.3);
    }

    @Test
    public void compressWritesIntoCompose() {
        // Tile 8 is compress; its outputs go to composeDir with a _compose suffix.
        Activity compress = build(pick(openPicker(8), 0));
        shadowOf(compress).clickMenuItem(R.id.action_save);
        File out = result(compress);
        assertEquals(new File(AppPaths.composeDir, "myclip" + count("compose") + "_compose.mp4"), out);
        // Compressing keeps the full 6 s.
        assertEquals(6.0, TestMedia.duration(out), 0.3);
    }

    @Test
    public void gifTileWritesAGif() {
        // The GIF tile's row click starts no tool screen: the conversion runs at once and its path
        // comes back in a toast.
        Activity picker = openPicker(9);
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // AppPaths folders end in a slash, so the name is appended directly.
        String gif = AppPaths.gifDir + "myclip" + count("gif") + "_gif.gif";
        // Up to 600 polls, about 60 s, until the toast shows that path.
        for (int i = 0; i < 600 && !gif.equals(String.valueOf(toast())); i++) {
            idle();
        }
        assertEquals(gif, String.valueOf(toast()));
        assertEquals("gif", TestMedia.probe(new File(gif), "v:0", "stream=codec_name"));
    }

    @Test
    public void failedRunIsReportedAndItsOutputDeleted() {
        // Saved before the player knew the video's size: the frame is empty and ffmpeg refuses crop=0:0.
        Activity crop = build(pick(openPicker(1), 0));
        shadowOf(crop).clickMenuItem(R.id.action_save);
        // Waits up to about 60 s for any toast.
        for (int i = 0; i < 600 && toast() == null; i++) {
            idle();
        }
        // The toast text is the assertion message, so a failure shows what was reported.
        assertTrue(String.valueOf(toast()), toast().toString().startsWith("视频处理失败"));
        // The partly written output is gone: cropDir has no entries.
        assertArrayEquals(new String[0], new File(AppPaths.cropDir).list());
        // No result screen was started.
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void cancelStopsTheRun() {
        // A longer, larger clip, so the run is still going when the cancel arrives; row 1 picks
        // it.
        TestMedia.video(new File(AppPaths.sdCardRoot + "DCIM/long.mp4"), 20, 640, 480, true);
        Activity compress = build(pick(openPicker(8), 1));
        shadowOf(compress).clickMenuItem(R.id.action_save);
        File out = new File(AppPaths.composeDir, "long" + count("compose") + "_compose.mp4");
        // Waits until ffmpeg has created the output, so the cancel hits a run in progress.
        for (int i = 0; i < 100 && !out.exists(); i++) {
            idle();
        }
        // Cancelling the progress dialog is the user's cancel.
        ShadowDialog.getLatestDialog().cancel();
        // About 5 s for the run to stop and its cleanup to post back.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertEquals(compress.getString(R.string.user_cancel), toast());
        assertArrayEquals(new String[0], new File(AppPaths.composeDir).list());
        assertNull(shadowOf(compress).getNextStartedActivity());
    }

    @Test
    public void formatTimeGivesHoursMinutesSeconds() throws Exception {
        // formatTime is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        Method formatTime = VideoProcessor.class.getDeclaredMethod("formatTime", long.class);
        formatTime.setAccessible(true);
        // 3_725_999 ms is 1 h 2 min 5.999 s; the fraction is dropped, not rounded up to 06.
        assertEquals("01:02:05", formatTime.invoke(null, 3_725_999L));
        // 90_000_000 ms is 25 h: hours don't wrap at 24.
        assertEquals("25:00:00", formatTime.invoke(null, 90_000_000L));
        // A negative time gives all zeros.
        assertEquals("00:00:00", formatTime.invoke(null, -5L));
    }

    @Test
    public void takenOutputNameGetsFourDigitsBeforeItsExtension() throws Exception {
        // n is the number the next rotate output would get.
        int n = count("rotate") + 1;
        File taken = new File(AppPaths.rotateDir, "myclip" + n + "_rotate.mp4");
        // A 1 s 64x64 clip takes the name the tool would pick.
        TestMedia.ffmpeg(taken, Arrays.asList("-f", "lavfi", "-i", "color=size=64x64:duration=1"));
        long size = taken.length();
        Activity rotate = build(pick(openPicker(3), 0));
        shadowOf(rotate).clickMenuItem(R.id.action_save);
        // Waits for the result screen itself, since the output's exact name isn't known in
        // advance.
        waitFor(rotate, VideoDetailActivity.class);
        // The taken file keeps its size, so it was not overwritten.
        assertEquals(size, taken.length());
        // The new output has four digits added between the taken name and .mp4.
        String[] names = new File(AppPaths.rotateDir).list((dir, name) -> name.matches("myclip" + n + "_rotate\\d{4}\\.mp4"));
        assertEquals(1, names.length);
        // No angle was chosen, so the new output keeps 320x240.
        assertEquals("320\n240", TestMedia.probe(new File(AppPaths.rotateDir, names[0]), "v:0", "stream=width,height"));
    }

    /** The last number the tool of that key gave an output name. */
    private static int count(String key) {
        return Preferences.getInstance().getInt(key + "_badge_count");
    }

    /** Home tile clicked on the main screen; the picker it opens, its list loaded. */
    private static Activity openPicker(int tile) {
        Activity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        // Lets the main screen lay out its tiles before one is looked up.
        ShadowLooper.idleMainLooper();
        RecyclerView tiles = main.findViewById(R.id.video_action_list);
        // findViewHolderForAdapterPosition is null for a tile with no laid-out view, so the list
        // scrolls to it first. A second of looper time lets the scroll settle.
        tiles.scrollToPosition(tile);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        // Builds the picker from the intent the tile started, then waits for its rows.
        return loaded(build(StartTest.nextActivity(main)));
    }

    private static Activity loaded(Activity picker) {
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        // Up to 300 polls, about 30 s, until the first row is bound. The picker is returned even
        // if none is.
        for (int i = 0; i < 300 && list.getChildCount() == 0; i++) {
            idle();
        }
        return picker;
    }

    /** Taps a video of the picker; the intent of the tool it opens. */
    private static Intent pick(Activity picker, int row) {
        ((RecyclerView) picker.findViewById(R.id.recycler_view)).getChildAt(row).performClick();
        return StartTest.nextActivity(picker);
    }

    private static Activity build(Intent intent) {
        try {
            // The class named in the intent's component is built with that intent, so its extras
            // reach onCreate; setup runs the lifecycle up to resume.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            // A component naming no loadable class fails the test.
            throw new AssertionError(e);
        }
    }

    /** The output the tool's result screen opens, checked to be loaded in its player. */
    private static File result(Activity tool) {
        Activity detail = build(waitFor(tool, VideoDetailActivity.class));
        SimpleExoPlayer player = ((VideoPlayerView) detail.findViewById(R.id.video_player_view)).getExoPlayer();
        // The output path is taken from the URI of the media item the result screen gave its
        // player.
        File out = new File(player.getCurrentMediaItem().playbackProperties.uri.getPath());
        // An empty file fails here, with its path in the message.
        assertTrue(out + " is empty", out.length() > 0);
        return out;
    }

    /** The next started activity of the given class, waiting up to 60 s for ffmpeg. */
    private static Intent waitFor(Activity activity, Class<?> target) {
        // 600 polls of about 100 ms, 60 s in all.
        for (int i = 0; i < 600; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity pops each intent, so intents for other classes are passed
            // over and dropped.
            if (next != null && target.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
            idle();
        }
        // The latest toast goes into the failure, where tools report their errors.
        throw new AssertionError("no " + target.getSimpleName() + " was started; toast: " + toast());
    }

    /** 100 ms of real and looper time, so ffmpeg and io threads move on too. */
    private static void idle() {
        try {
            // The real sleep gives background threads time to run.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Then the same 100 ms of looper time runs whatever they posted to the main thread.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The text of the latest toast (ToastUtils' own layout), or null. */
    private static CharSequence toast() {
        // Toasts carry their own layout, so the text is read from its tv_message view instead of
        // the toast's plain text.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText();
    }

    /** A finger put down at fromX, moved to toX and lifted, at half the view's height. */
    private static void drag(View view, float fromX, float toX) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state. Only
            // DOWN is at fromX; MOVE and UP are at toX.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    action == MotionEvent.ACTION_DOWN ? fromX : toX, view.getHeight() / 2f, 0));
        }
        // Runs anything the gesture posted.
        ShadowLooper.idleMainLooper();
    }

    /** The video-size event ExoPlayer's renderer sends once a frame is decoded (none is, here). */
    private static void videoSize(Activity activity, int width, int height) throws Exception {
        VideoPlayerView player = activity.findViewById(R.id.video_player_view);
        // SimpleExoPlayer's private componentListener is its VideoRendererEventListener. Calling
        // it reports a decoded frame size the player never produced.
        Field listener = SimpleExoPlayer.class.getDeclaredField("componentListener");
        listener.setAccessible(true);
        ((VideoRendererEventListener) listener.get(player.getExoPlayer()))
                .onVideoSizeChanged(new VideoSize(width, height));
        // A second of looper time delivers the event to the player view's listeners.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
