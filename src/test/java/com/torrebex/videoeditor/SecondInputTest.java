/*
 * Drives the editor's join, watermark, logo-removal, add-music and album screens end to end under
 * Robolectric, using real clips, songs and pictures that TestMedia writes with ffmpeg and lists
 * through its MediaStore provider. Each test reaches a screen the way a user would: openMain
 * starts at the splash, openTool taps a home tile and a picker row, next builds whatever activity
 * was just started, returnResult feeds a picker's result back, and save taps the save menu and
 * waits for the detail screen's intent carrying the output path. Outputs are then checked outside
 * the app by running ffmpeg and ffprobe on the written files, reading one pixel, a duration, a
 * stream entry or the audio's zero-crossing rate. Background work runs on real threads, so waits
 * are bounded loops of tick calls, each advancing the main looper by 100 ms and sleeping briefly.
 */
package com.torrebex.videoeditor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.video.VideoSize;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.entity.Picture;
import com.torrebex.videoeditor.entity.Song;
import com.torrebex.videoeditor.ffmpeg.MediaRepository;
import com.torrebex.videoeditor.ffmpeg.VideoProcessor;
import com.torrebex.videoeditor.ui.AddSoundActivity;
import com.torrebex.videoeditor.ui.MixVideosActivity;
import com.torrebex.videoeditor.ui.SelectPicturesActivity;
import com.torrebex.videoeditor.ui.SongPhotosActivity;
import com.torrebex.videoeditor.ui.newui.NewSplashActivity;
import com.torrebex.videoeditor.widget.VideoPlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J6 tiles 2 (join), 4 (watermark), 5 (logo removal), 6 (add music), J7 song picker, J8 picture picker,
 * J9 music album: each run from its start on media made by ffmpeg, outputs checked with ffprobe.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SecondInputTest {
    /**
     * Shared DCIM folder on external storage where every test writes its input media; it is set in
     * setUp.
     */
    private File media;

    @Before
    public void setUp() {
        // Clears the previous test's MediaStore rows and installs the provider before any screen
        // queries media.
        TestMedia.install();
        // This is the full list the splash checks, so the splash skips its permission dialog and
        // goes straight to main, which openMain relies on.
        StartTest.grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        media = new File(Environment.getExternalStorageDirectory(), "DCIM");
    }

    @Test
    public void songPickerShowsInitialsPlaysAndReturnsThePick() throws Exception {
        // The files are made out of order and mix Latin and Chinese titles; the expected rows put
        // Apple and 安静 under header a and 白桦林 under b.
        song("b.mp3", 3, "白桦林");
        song("a.mp3", 2, "Apple");
        song("c.mp3", 2, "安静");
        Activity album = Robolectric.buildActivity(SongPhotosActivity.class).setup().get();
        // The album screen starts an activity as soon as it opens; draining that intent here lets
        // next(album) see the picker started by btn_add.
        shadowOf(album).getNextStartedActivity();
        album.findViewById(R.id.btn_add).performClick();
        Activity picker = next(album);
        // Five rows: two header letters plus the three songs.
        RecyclerView list = waitForRows(picker, 5);
        assertEquals("a|Apple|安静|b|白桦林", texts(list));
        // Row 1 is the first song under header a, Apple, registered as two seconds long.
        View row = list.getChildAt(1);
        row.findViewById(R.id.iv_play).performClick();
        ProgressBar progress = row.findViewById(R.id.pb_progress);
        // Polls for up to 200 ticks, about 20 s of looper time, until ShadowMediaPlayer's playback
        // moves the bar.
        for (int i = 0; i < 200 && progress.getProgress() == 0; i++) {
            tick();
        }
        assertEquals(View.VISIBLE, progress.getVisibility());
        // 2000 is Apple's duration in milliseconds, as song() registered it with ShadowMediaPlayer
        // (2 * 1000).
        assertEquals(2000, progress.getMax());
        assertTrue(progress.getProgress() > 0);

        // Row 4 is 白桦林 from b.mp3, the three-second song, so the result must carry that path and
        // 3000 ms.
        list.getChildAt(4).findViewById(R.id.tv_select).performClick();
        Intent pick = shadowOf(picker).getResultIntent();
        assertEquals(new File(media, "b.mp3").getPath(), pick.getStringExtra("videoPath"));
        assertEquals(3000L, pick.getLongExtra("duration", 0));
        // Once the result is delivered, the album screen shows the picked song's title rather than
        // its file name.
        returnResult(picker, album);
        assertEquals("白桦林", ((TextView) album.findViewById(R.id.tv_song)).getText().toString());
    }

    @Test
    public void songsAreGroupedUnderTheirInitials() {
        // In the expected string, Short (the only one-second song) is not listed, Zebra and zoo
        // share header z despite case, both Chinese titles fall under a, and the empty title adds
        // no characters after its header.
        song("1.mp3", 2, "Zebra");
        song("2.mp3", 2, "阿里");
        song("3.mp3", 1, "Short");
        song("4.mp3", 2, "zoo");
        song("5.mp3", 2, "爱");
        song("6.mp3", 2, "");
        StringBuilder rows = new StringBuilder();
        // blockingFirst waits for the repository's first emitted list, in which header items and
        // song items are interleaved in display order.
        for (Song song : MediaRepository.getInstance().getLocalSongs().blockingFirst()) {
            rows.append(song.getItemType() == Song.Header ? "[" + song.getInitial() + "]" : song.getDisplayName());
        }
        // a title with no initial is listed last, under an empty header
        assertEquals("[a]阿里爱[z]Zebrazoo[null]", rows.toString());
    }

    @Test
    public void picturePickerListsStillPicturesOrGifsOrDefaultStickers() throws Exception {
        // The still picture is kept so it can later be copied into the default stickers folder.
        File still = TestMedia.picture(new File(media, "a.png"), 8, 8, "red");
        TestMedia.picture(new File(media, "b.gif"), 8, 8, "blue");
        TestMedia.picture(new File(media, "c.jpg"), 8, 8, "green");
        // A bare Activity is enough as the caller, since only the intents it starts are read from
        // its shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SelectPicturesActivity.start(caller, false, 1);
        // The still-picture mode lists a.png and c.jpg and leaves out the gif.
        assertEquals("a|c", texts(waitForRows(next(caller), 2)));

        // With true as its first argument the repository emits only gifs: one list holding b.gif
        // alone.
        TestObserver<List<Picture>> gifs = MediaRepository.getInstance().getLocalPictures(true, false).test();
        assertEquals("b", gifs.values().get(0).get(0).getName());
        assertEquals(1, gifs.values().get(0).size());

        // Copying s1.png into the sticker folder means the sticker mode must list it alongside
        // whatever stickers the folder already held.
        Files.copy(still.toPath(), new File(AppPaths.defaultStickersDir, "s1.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        SelectPicturesActivity.start(caller, true, 1);
        RecyclerView stickers = waitForRows(next(caller), 1);
        assertTrue(texts(stickers).contains("s1"));
        // One adapter item per file in the folder shows stickers come from that folder, not from
        // the MediaStore rows.
        assertEquals(new File(AppPaths.defaultStickersDir).list().length, stickers.getAdapter().getItemCount());
    }

    @Test
    public void watermarkShowsThePictureOverTheChosenRangeAndKeepsTheVideoOnLeaving() throws Exception {
        // Six seconds long, so the output can be compared at second 1 and second 4.
        File clip = TestMedia.video(new File(media, "clip.mp4"), 6, 320, 240, true);
        TestMedia.picture(new File(media, "red.png"), 64, 64, "red");
        // Tile 4 of the home list is the watermark tool; video 0 is clip.mp4, the only video.
        ActivityController<Activity> tool = openTool(4, 0);
        tool.get().findViewById(R.id.tv_picture).performClick();
        Activity picker = next(tool.get());
        // Row 0 is red.png, the only picture.
        waitForRows(picker, 1).getChildAt(0).performClick();
        returnResult(picker, tool.get());
        // The first child of ll_seek_bar is the range control; dragging from x=1 to half its width
        // moves the range's start to about the middle of the six seconds, so the picture should
        // cover second 4 but not second 1.
        View range = ((ViewGroup) tool.get().findViewById(R.id.ll_seek_bar)).getChildAt(0);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float x = action == MotionEvent.ACTION_DOWN ? 1 : range.getWidth() / 2f;
            range.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        }
        File out = save(tool.get());
        assertTrue(out.getPath(), out.getPath().startsWith(AppPaths.stickerDir));
        // Checks the source pattern at second 4 and centre (160,120), so any red found there in
        // the output can only come from the picture.
        assertEquals("[253, 253, 0]", Arrays.toString(pixel(clip, 4, 160, 120)));
        // Outside the chosen range the frame must match the source pixel for pixel.
        assertEquals(Arrays.toString(pixel(clip, 1, 160, 120)), Arrays.toString(pixel(out, 1, 160, 120)));
        int[] center = pixel(out, 4, 160, 120);
        // Strong red at the centre at second 4 shows the 64x64 picture is drawn over that spot
        // inside the range.
        assertTrue(Arrays.toString(center), center[0] > 200 && center[1] < 50 && center[2] < 50);
        // Running the tool through pause, stop and destroy must leave the saved file in place.
        tool.pause().stop().destroy();
        assertTrue(out.exists());
    }

    @Test
    public void watermarkExportsADefaultStickerOrATextAndNothingWithoutOne() throws Exception {
        TestMedia.video(new File(media, "clip.mp4"), 2, 320, 240, false);
        Activity tool = openTool(4, 0).get();
        // Saving before a picture, sticker or text is chosen shows only this toast and writes
        // nothing.
        shadowOf(tool).clickMenuItem(R.id.action_save);
        assertEquals("贴纸异常，请删除之后重新添加", toast());

        tool.findViewById(R.id.tv_sticker).performClick();
        Activity picker = next(tool);
        // Waits for at least three sticker rows and picks the first.
        waitForRows(picker, 3).getChildAt(0).performClick();
        returnResult(picker, tool);
        File sticker = save(tool);
        assertTrue(sticker.getPath().startsWith(AppPaths.stickerDir));

        tool.findViewById(R.id.tv_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_text)).setText("水印");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Lets the confirm click's work finish on the main looper before saving.
        ShadowLooper.idleMainLooper();
        File text = save(tool);
        assertTrue(text.getPath().startsWith(AppPaths.stickerDir));
        // Width 320 shows the text export keeps the clip's frame size.
        assertEquals("320", TestMedia.probe(text, "v:0", "stream=width"));
    }

    @Test
    public void logoRemovalWritesADelogoVideo() throws Exception {
        File clip = TestMedia.video(new File(media, "clip.mp4"), 2, 320, 240, true);
        // Tile 5 is logo removal, saved without changing anything on the screen.
        File out = save(openTool(5, 0).get());
        assertTrue(out.getPath(), out.getPath().startsWith(AppPaths.delogoDir));
        assertEquals("240", TestMedia.probe(out, "v:0", "stream=height"));
        // The centre pixel at second 1 must differ from the source, showing the filter altered
        // that spot.
        assertNotEquals(Arrays.toString(pixel(clip, 1, 160, 120)), Arrays.toString(pixel(out, 1, 160, 120)));
    }

    @Test
    public void addMusicPutsTheSongUnderVideosWithAndWithoutSound() throws Exception {
        TestMedia.video(new File(media, "sound.mp4"), 2, 320, 240, true);
        TestMedia.video(new File(media, "mute.mp4"), 2, 320, 240, false);
        song("song.mp3", 4, "歌");
        // Runs the same steps once for each video, one with a 440 Hz track and one without.
        for (int video = 0; video < 2; video++) {
            Activity tool = openTool(6, video).get();
            tool.findViewById(R.id.btn_add).performClick();
            Activity picker = next(tool);
            // Row 1 is the only song, listed after its header.
            waitForRows(picker, 2).getChildAt(1).findViewById(R.id.tv_select).performClick();
            returnResult(picker, tool);
            ((TextView) tool.findViewById(R.id.cb_mute)).performClick();
            File out = save(tool);
            assertTrue(out.getPath(), out.getPath().startsWith(AppPaths.addSoundDir));
            // A rate near 0.03 means the output's audio is the 660 Hz song alone after muting; the
            // video's 440 Hz tone would pull it toward 0.02.
            double rate = zeroCrossingRate(out);
            assertTrue(String.valueOf(rate), rate > 0.028 && rate < 0.032);
        }
    }

    @Test
    public void joinWritesOneVideoAsLongAsItsInputs() throws Exception {
        TestMedia.video(new File(media, "one.mp4"), 2, 320, 240, true);
        // The second clip differs in both length and frame size from the first.
        TestMedia.video(new File(media, "two.mp4"), 3, 160, 120, true);
        Activity tool = openTool(2, 0).get();
        RecyclerView cells = tool.findViewById(R.id.recycler_view);
        // Tapping the second cell's picture slot opens the video picker for another clip.
        cells.getChildAt(1).findViewById(R.id.iv_picture).performClick();
        Activity picker = next(tool);
        waitForRows(picker, 2).getChildAt(1).performClick();
        returnResult(picker, tool);
        File out = save(tool);
        assertTrue(out.getPath(), out.getPath().startsWith(AppPaths.mixingDir));
        // 2 s plus 3 s makes 5 s, within 0.2 s.
        assertEquals(5.0, TestMedia.duration(out), 0.2);
        assertEquals("aac", TestMedia.probe(out, "a:0", "stream=codec_name"));
    }

    @Test
    public void composeVideoJoinsPicturesOnlyWhenAnInputHasNoSound() throws Exception {
        File one = TestMedia.video(new File(media, "one.mp4"), 2, 320, 240, true);
        File two = TestMedia.video(new File(media, "two.mp4"), 2, 320, 240, false);
        File out = new File(AppPaths.mixingDir, "joined.mp4");
        TestObserver<Boolean> result = new TestObserver<>();
        // Called directly rather than through a screen; the observer is handed in and receives
        // true or an error.
        VideoProcessor.getInstance().composeVideo(result, Arrays.asList(one.getPath(), two.getPath()), out.getPath(), 1);
        // Up to 300 ticks, stopping as soon as a value or an error arrives.
        for (int i = 0; i < 300 && result.valueCount() == 0 && result.errorCount() == 0; i++) {
            tick();
        }
        result.assertValue(true);
        // Two two-second inputs make four seconds.
        assertEquals(4.0, TestMedia.duration(out), 0.2);
        // probe returns an empty string when the file has no audio stream, so one silent input
        // yields a silent output.
        assertEquals("", TestMedia.probe(out, "a", "stream=codec_name"));
    }

    @Test
    public void albumOfAnUndecodablePictureEndsInAnError() throws Exception {
        File bad = TestMedia.picture(new File(media, "bad.png"), 8, 8, "red");
        // Overwriting the PNG with three bytes leaves a file that exists but cannot be decoded.
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        TestObserver<Boolean> result = new TestObserver<>();
        VideoProcessor.getInstance().pictureToVideo(result, Arrays.asList(bad.getPath()), null,
                new File(AppPaths.pictureDir, "album.mp4").getPath(), 1);
        for (int i = 0; i < 300 && result.errorCount() == 0; i++) {
            tick();
        }
        // The failure must arrive as exactly one error with no value emitted before it.
        result.assertNoValues();
        assertEquals(1, result.errorCount());
    }

    @Test
    public void albumWritesFiveSecondsPerPictureWithTheSong() throws Exception {
        TestMedia.picture(new File(media, "red.jpg"), 320, 240, "red");
        TestMedia.picture(new File(media, "blue.jpg"), 320, 240, "blue");
        song("song.mp3", 3, "歌");
        Activity main = openMain();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.i_user);
        ShadowLooper.idleMainLooper();
        RecyclerView tiles = main.findViewById(R.id.user_page_list);
        // The user tab's first tile opens the album screen, which starts the picture picker on its
        // own, so the first pass needs no tap.
        tiles.getChildAt(0).performClick();
        Activity album = next(main);
        for (int picture = 0; picture < 2; picture++) {
            // From the second pass on, the second cell's picture slot opens the picker again.
            if (picture > 0) {
                RecyclerView cells = album.findViewById(R.id.recycler_view);
                cells.getChildAt(1).findViewById(R.id.iv_picture).performClick();
            }
            Activity picker = next(album);
            // Pass 0 picks row 0 and pass 1 picks row 1, one picture per pass.
            waitForRows(picker, 2).getChildAt(picture).performClick();
            returnResult(picker, album);
        }
        // Both pictures and the add tile are on screen, with room for a third picture.
        RecyclerView cells = album.findViewById(R.id.recycler_view);
        assertEquals(3, cells.getChildCount());
        // The third cell's right edge plus one more cell width still fits inside the list, leaving
        // room for another picture.
        assertTrue(cells.getChildAt(2).getRight() + cells.getChildAt(2).getWidth() <= cells.getWidth());
        album.findViewById(R.id.btn_add).performClick();
        Activity picker = next(album);
        waitForRows(picker, 2).getChildAt(1).findViewById(R.id.tv_select).performClick();
        returnResult(picker, album);
        File out = save(album);
        assertTrue(out.getPath(), out.getPath().startsWith(AppPaths.pictureDir));
        // Two pictures at five seconds each make ten seconds.
        assertEquals(10.0, TestMedia.duration(out), 0.2);
        // A rate near 0.03 means the album's audio is the 660 Hz song.
        double rate = zeroCrossingRate(out);
        assertTrue(String.valueOf(rate), rate > 0.028 && rate < 0.032);
    }

    @Test
    public void savingWithoutVideoSongOrPictureSaysSo() throws Exception {
        File clip = TestMedia.video(new File(media, "clip.mp4"), 2, 320, 240, true);
        // Extras in the same shape as a picker's result, so screens can be built directly without
        // going through the home screen.
        Intent picked = new Intent().putExtra("videoPath", clip.getPath()).putExtra("duration", 2000L);
        // The join screen opens with the clip in cell 0; deleting it leaves no video to save.
        Activity join = Robolectric.buildActivity(MixVideosActivity.class, picked).setup().get();
        ((RecyclerView) join.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.iv_delete).performClick();
        shadowOf(join).clickMenuItem(R.id.action_save);
        assertEquals("请至少添加一个视频", toast());

        // The add-music screen has its video but no song yet.
        Activity addMusic = Robolectric.buildActivity(AddSoundActivity.class, picked).setup().get();
        shadowOf(addMusic).clickMenuItem(R.id.action_save);
        assertEquals("请先选择音乐文件", toast());

        // The album screen is built with no pictures.
        Activity album = Robolectric.buildActivity(SongPhotosActivity.class).setup().get();
        shadowOf(album).clickMenuItem(R.id.action_save);
        assertEquals("请至少选择一张图片", toast());
    }

    /** Starts the app at the splash, which hands over to the main screen. */
    private static Activity openMain() throws Exception {
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        // Runs the splash's queued work so it gets as far as starting main.
        ShadowLooper.idleMainLooper();
        return next(splash);
    }

    /**
     * Taps the home tile and the picker's video row, opens the tool and fires the player's video
     * size event as the host's decoder would.
     */
    private static ActivityController<Activity> openTool(int tile, int video) throws Exception {
        Activity main = openMain();
        RecyclerView tiles = main.findViewById(R.id.video_action_list);
        // Scrolling first makes the tile's row get laid out; findViewHolderForAdapterPosition
        // returns null for rows that are not.
        tiles.scrollToPosition(tile);
        ShadowLooper.idleMainLooper();
        tiles.findViewHolderForAdapterPosition(tile).itemView.performClick();
        Activity picker = next(main);
        // Waits until the list holds enough rows to reach the requested video index.
        waitForRows(picker, video + 1).getChildAt(video).performClick();
        // The controller is returned rather than the activity so a test can drive the tool's
        // lifecycle later.
        Intent intent = StartTest.nextActivity(picker);
        @SuppressWarnings("unchecked")
        ActivityController<Activity> tool = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        ShadowLooper.idleMainLooper();
        VideoPlayerView player = tool.get().findViewById(R.id.video_player_view);
        // Only tools whose layout has a VideoPlayerView get the size event.
        if (player != null) {
            // Reflection reaches ExoPlayer's private componentListener field and invokes its
            // onVideoSizeChanged with 320x240; if that field or method changes in the library,
            // this throws and every test using openTool fails.
            Field field = player.getExoPlayer().getClass().getDeclaredField("componentListener");
            field.setAccessible(true);
            Object decoderEvents = field.get(player.getExoPlayer());
            Method sizeChanged = decoderEvents.getClass().getMethod("onVideoSizeChanged", VideoSize.class);
            sizeChanged.setAccessible(true);
            sizeChanged.invoke(decoderEvents, new VideoSize(320, 240));
            // One second of looper time lets the tool react to the new size.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        return tool;
    }

    /** Hands the picker's result to the activity that started it. */
    private static void returnResult(Activity picker, Activity caller) {
        // The caller's recorded startActivityForResult request is needed because receiveResult
        // delivers the result against that request.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Taps save and waits for the output, which the detail screen then opens. */
    private static File save(Activity tool) throws Exception {
        // Waits up to 600 ticks, about 60 s of looper time and at least 12 s of real sleep.
        shadowOf(tool).clickMenuItem(R.id.action_save);
        for (int i = 0; i < 600; i++) {
            tick();
            // The output path comes from the videoPath extra of the first activity the tool starts
            // after saving.
            Intent next = shadowOf(tool).getNextStartedActivity();
            if (next != null) {
                return new File(next.getStringExtra("videoPath"));
            }
        }
        // The latest toast, if one was shown, goes into the failure message to show why no output
        // came.
        throw new AssertionError("no output; " + toast());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) throws Exception {
        // The new activity is built with the started intent itself, so its extras reach it.
        Intent intent = StartTest.nextActivity(from);
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static RecyclerView waitForRows(Activity activity, int rows) throws Exception {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Up to 300 ticks; getChildCount counts only rows that have been laid out.
        for (int i = 0; i < 300 && list.getChildCount() < rows; i++) {
            tick();
        }
        // Passes with at least, not exactly, the requested number of rows.
        assertTrue(list.getChildCount() + " rows", list.getChildCount() >= rows);
        return list;
    }

    /** The names or header letters of the list's rows, joined by "|". */
    private static String texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_name);
            // Rows without tv_name fall back to tv_title; a row with neither view throws a
            // NullPointerException.
            text = text != null ? text : list.getChildAt(i).findViewById(R.id.tv_title);
            texts.add(text.getText().toString());
        }
        return String.join("|", texts);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads tv_message from the toast's own view; returns null when no toast has been shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tv_message)).getText().toString();
    }

    /** 100 ms on the main looper, and some real time for the background threads. */
    static void tick() throws InterruptedException {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }

    /** A song the MediaStore lists and the host's MediaPlayer can play. */
    private File song(String name, int seconds, String title) {
        File file = TestMedia.song(new File(media, name), seconds, title, "artist");
        // Registering the duration with ShadowMediaPlayer lets the picker's play button run and
        // report progress for this file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        return file;
    }

    /** The red, green and blue of one pixel of the frame at the given second. */
    private static int[] pixel(File video, int second, int x, int y) throws Exception {
        // -ss before -i seeks to the given second, crop=1:1:x:y cuts a single pixel, and raw rgb24
        // output gives exactly three bytes.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(second), "-i", video.getPath(), "-frames:v",
                "1", "-vf", "format=rgb24,crop=1:1:" + x + ":" + y, "-f", "rawvideo", "-").start();
        byte[] rgb = ffmpeg.getInputStream().readAllBytes();
        // Masking with 0xff turns Java's signed bytes into values from 0 to 255.
        return new int[]{rgb[0] & 0xff, rgb[1] & 0xff, rgb[2] & 0xff};
    }

    /** Zero crossings per sample of the audio: about 0.03 for the songs' 660 Hz, 0.02 for the videos' 440 Hz. */
    private static double zeroCrossingRate(File file) throws Exception {
        // astats writes its statistics to stderr, so stderr is merged into the stream read below.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-i", file.getPath(), "-af", "astats", "-f", "null", "-")
                .redirectErrorStream(true).start();
        String out = new String(ffmpeg.getInputStream().readAllBytes());
        // Takes the last printed Zero crossings rate label; 20 is that label's length, and the
        // first whitespace-separated token after it is the number.
        return Double.parseDouble(out.substring(out.lastIndexOf("Zero crossings rate:") + 20).trim().split("\\s")[0]);
    }
}
