package com.torrebex.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.exoplayer2.video.VideoSize;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.ui.SelectSongsActivity;
import com.torrebex.videoeditor.ui.newui.NewMainActivity;
import com.torrebex.videoeditor.widget.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools with a second input (join, watermark, logo removal, add music), the song and picture pickers, the album. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondInputTest {
    private File media;

    @Before
    public void setUp() {
        TestMedia.install();
        StartTest.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = new File(Environment.getExternalStorageDirectory(), "DCIM");
    }

    @Test
    public void songPickerGroupsPlaysAndReturnsThePick() throws Exception {
        song("b.mp3", 3, "白桦林");
        song("a.mp3", 2, "Apple");
        song("c.mp3", 2, "安静");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectSongsActivity.start(caller, 4);
        SelectSongsActivity picker = next(caller);
        RecyclerView list = waitForRows(picker, 5);
        assertEquals("a|Apple|安静|b|白桦林", texts(list));
        View row = list.getChildAt(1);
        row.findViewById(R.id.iv_play).performClick();
        ProgressBar progress = row.findViewById(R.id.pb_progress);
        for (int i = 0; i < 100 && progress.getProgress() == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(2000, progress.getMax());
        assertTrue(progress.getProgress() > 0);
        list.getChildAt(4).findViewById(R.id.tv_select).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(new File(media, "b.mp3").getPath(), result.getStringExtra("videoPath"));
        assertEquals(3000L, result.getLongExtra("duration", 0));
        assertEquals("白桦林", result.getStringExtra("name"));
    }

    @Test
    public void watermarkWithAPictureWritesAStickerVideo() throws Exception {
        TestMedia.video(new File(media, "clip.mp4"), 2, 320, 240, true);
        TestMedia.picture(new File(media, "red.png"), 64, 64, "red");
        long t0 = System.currentTimeMillis();
        ActivityController<Activity> tool = openTool(4);
        System.out.println("TIME open " + (System.currentTimeMillis() - t0));
        tool.get().findViewById(R.id.tv_picture).performClick();
        Activity picker = next(tool.get());
        waitForRows(picker, 1).getChildAt(0).performClick();
        returnResult(picker, tool.get());
        System.out.println("TIME pick " + (System.currentTimeMillis() - t0));
        File out = save(tool.get());
        System.out.println("TIME save " + (System.currentTimeMillis() - t0));
        assertTrue(out.getPath(), out.getPath().startsWith(AppPaths.stickerDir));
        assertEquals("320", TestMedia.probe(out, "v:0", "stream=width"));
        System.out.println("PIX in " + java.util.Arrays.toString(pixel(new File(media, "clip.mp4"), 160, 120)) + " out " + java.util.Arrays.toString(pixel(out, 160, 120)) + " corner " + java.util.Arrays.toString(pixel(out, 5, 5)));
        tool.pause().stop().destroy();
        assertTrue(out.exists());
    }

    /** Runs the home tile's tool on the first video of the picker, with the player's size event fired. */
    private ActivityController<Activity> openTool(int tile) throws Exception {
        long t0 = System.currentTimeMillis();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("TIME main " + (System.currentTimeMillis() - t0));
        RecyclerView tiles = main.findViewById(R.id.video_action_list);
        tiles.scrollToPosition(tile);
        ShadowLooper.idleMainLooper();
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Activity picker = next(main);
        System.out.println("TIME picker " + (System.currentTimeMillis() - t0));
        waitForRows(picker, 1).getChildAt(0).performClick();
        System.out.println("TIME rows " + (System.currentTimeMillis() - t0));
        Intent intent = StartTest.nextActivity(picker);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> tool = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        ShadowLooper.idleMainLooper();
        VideoPlayerView player = tool.get().findViewById(R.id.video_player_view);
        if (player != null) {
            Field field = player.getExoPlayer().getClass().getDeclaredField("componentListener");
            field.setAccessible(true);
            Object listener = field.get(player.getExoPlayer());
            Method sizeChanged = listener.getClass().getMethod("onVideoSizeChanged", VideoSize.class);
            sizeChanged.setAccessible(true);
            sizeChanged.invoke(listener, new VideoSize(320, 240));
            ShadowLooper.idleMainLooper();
        }
        return tool;
    }

    /** Hands the picker's result to the activity that started it. */
    private static void returnResult(Activity picker, Activity caller) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps save and waits for the output that the detail screen then opens. */
    private static File save(Activity tool) {
        shadowOf(tool).clickMenuItem(R.id.action_save);
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(tool).getNextStartedActivity();
            if (next != null) {
                return new File(next.getStringExtra("videoPath"));
            }
        }
        throw new AssertionError("no output");
    }

    /** The red, green and blue of one pixel of the frame at 1 s. */
    private static int[] pixel(File video, int x, int y) throws Exception {
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "1", "-i", video.getPath(),
                "-frames:v", "1", "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-").start();
        byte[] rgb = ffmpeg.getInputStream().readAllBytes();
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    private File song(String name, int seconds, String title) {
        File file = TestMedia.song(new File(media, name), seconds, title, "artist");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    private static String texts(RecyclerView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            text = text != null ? text : list.getChildAt(i).findViewById(R.id.tv_title);
            texts.append(i == 0 ? "" : "|").append(text.getText());
        }
        return texts.toString();
    }

    private static RecyclerView waitForRows(Activity activity, int rows) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < 300 && list.getChildCount() < rows; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(activity + " " + list.getAdapter().getItemCount() + " " + list.getHeight(), rows, list.getChildCount());
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = StartTest.nextActivity(from);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
