/*
 * Writes real video, song and picture files with the ffmpeg binary and makes the Android side see
 * them: a MediaStore content provider serves rows kept in three static lists, and register feeds
 * ffprobe's duration, frame size and audio presence into Robolectric's MediaMetadataRetriever and
 * MediaExtractor shadows. install must run before each test's media are made, since it empties the
 * lists and installs the provider. video and song register their files and add a row, while
 * picture only adds a row. probe and duration read results back for assertions, and every command
 * goes through run, which returns stdout and stderr merged.
 */
package com.torrebex.videoeditor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Real media made by Debian's ffmpeg for the app to work on, and the host's part around them:
 * Robolectric has no MediaStore, so a provider for authority "media" serves the rows made here,
 * and MediaMetadataRetriever/MediaExtractor answer what ffprobe reads from each file.
 */
public final class TestMedia {
    /**
     * Rows for each MediaStore table; being static, they outlive a single test until install
     * clears them.
     */
    private static final List<ContentValues> VIDEOS = new ArrayList<>();
    private static final List<ContentValues> SONGS = new ArrayList<>();
    private static final List<ContentValues> IMAGES = new ArrayList<>();

    private TestMedia() {
    }

    /** Installs the MediaStore provider with no rows; call once per test before the app queries. */
    public static void install() {
        VIDEOS.clear();
        SONGS.clear();
        IMAGES.clear();
        // Registered under MediaStore.AUTHORITY, so queries on any media URI reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A test-pattern video of the given length and size, with a sine tone when audio is true. */
    public static File video(File file, int seconds, int width, int height, boolean audio) {
        List<String> args = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=" + width + "x" + height + ":rate=15"));
        if (audio) {
            args.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds));
        }
        // -shortest ends the file with the shorter input, so both streams stop at the requested
        // length.
        args.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest"));
        ffmpeg(file, args);
        // Registered after writing, since register probes the finished file.
        register(file);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Video.Media.TITLE, file.getName());
        row.put(MediaStore.Video.Media.RESOLUTION, width + "x" + height);
        // Duration in milliseconds; DATE_MODIFIED is in seconds, hence the division of
        // lastModified by 1000.
        row.put(MediaStore.Video.Media.DURATION, seconds * 1000L);
        row.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
        VIDEOS.add(row);
        return file;
    }

    /** A sine-tone song (mp3) with its title and artist in the MediaStore row. */
    public static File song(File file, int seconds, String title, String artist) {
        // No codec arguments are given, so ffmpeg picks the encoder from the .mp3 extension.
        ffmpeg(file, Arrays.asList("-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds));
        register(file);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
        row.put(MediaStore.Audio.Media.YEAR, "2020");
        row.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        SONGS.add(row);
        return file;
    }

    /** A solid-colour picture; its format follows the file's extension (.png, .jpg or .gif). */
    public static File picture(File file, int width, int height, String color) {
        // A single frame from a solid-colour lavfi source; the encoder follows the file's
        // extension.
        ffmpeg(file, Arrays.asList("-f", "lavfi", "-i", "color=c=" + color + ":size=" + width + "x" + height,
                "-frames:v", "1"));
        // Pictures get a row but are not registered with the retriever or extractor shadows.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Images.Media.TITLE, file.getName());
        IMAGES.add(row);
        return file;
    }

    /** Runs ffmpeg with the given input arguments, writing file; fails the test when it fails. */
    public static void ffmpeg(File file, List<String> args) {
        // Creates any missing parent folders so callers can write into folders that do not exist
        // yet.
        file.getParentFile().mkdirs();
        // -y overwrites an existing file and -v error limits the log to errors.
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        cmd.addAll(args);
        cmd.add(file.getAbsolutePath());
        String out = run(cmd);
        // Success is judged by the file existing, because run does not return the exit status.
        if (!file.isFile()) {
            throw new AssertionError("ffmpeg made no " + file + ": " + out);
        }
    }

    /** ffprobe's value of one stream or format entry, e.g. ("v:0", "stream=width"), or "" if none. */
    public static String probe(File file, String streams, String entry) {
        // default=noprint_wrappers=1:nokey=1 prints bare values; trim drops the trailing newline,
        // and a missing stream leaves an empty string.
        return run(Arrays.asList("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entry,
                "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath())).trim();
    }

    /** Length in seconds, from the container. */
    public static double duration(File file) {
        return Double.parseDouble(run(Arrays.asList("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=noprint_wrappers=1:nokey=1", file.getAbsolutePath())).trim());
    }

    /** Makes MediaMetadataRetriever and MediaExtractor answer for this file what ffprobe reads. */
    public static void register(File file) {
        String path = file.getAbsolutePath();
        DataSource source = DataSource.toDataSource(path);
        // ffprobe's seconds rounded to milliseconds, e.g. 2.0 s becomes 2000.
        long durationMs = Math.round(duration(file) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        String width = probe(file, "v:0", "stream=width");
        // An empty width means there is no video stream, so songs get only the duration.
        if (!width.isEmpty()) {
            String height = probe(file, "v:0", "stream=height");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", Integer.parseInt(width),
                    Integer.parseInt(height));
            // KEY_DURATION is in microseconds, hence the extra factor of 1000.
            format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
            // Adds the track with 16 zero bytes of sample data.
            ShadowMediaExtractor.addTrack(source, format, new byte[16]);
        }
        if (!probe(file, "a:0", "stream=codec_name").isEmpty()) {
            // The format is fixed to AAC, 44100 Hz, one channel; only the stream's presence and
            // the duration come from the file.
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
            format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
            ShadowMediaExtractor.addTrack(source, format, new byte[16]);
        }
    }

    private static String run(List<String> cmd) {
        try {
            // Merging stderr keeps ffmpeg's error text in the returned output and leaves no second
            // pipe to fill up and block the process.
            Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            // Waits only after the output has been fully read.
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            // Any failure to start, read or wait becomes a test failure naming the command.
            throw new AssertionError(cmd + " did not run", e);
        }
    }

    /** The host's MediaStore: serves the rows made above for video, audio and images queries. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                            String sortOrder) {
            // The table is chosen from the URI path: any video segment gives videos, any audio
            // segment gives songs, and everything else gives images.
            List<String> segments = uri.getPathSegments();
            List<ContentValues> rows = segments.contains("video") ? VIDEOS
                    : segments.contains("audio") ? SONGS : IMAGES;
            // Columns are the union of keys over all rows in first-seen order; projection,
            // selection and sort order are ignored.
            List<String> columns = new ArrayList<>();
            for (ContentValues row : rows) {
                for (String key : row.keySet()) {
                    if (!columns.contains(key)) {
                        columns.add(key);
                    }
                }
            }
            // With no rows, a single DATA column is still returned, so lookups of that column find
            // it in an empty cursor.
            if (columns.isEmpty()) {
                columns.add(MediaStore.MediaColumns.DATA);
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.size()];
                for (int i = 0; i < values.length; i++) {
                    // A key missing from a row becomes null in that column.
                    values[i] = row.get(columns.get(i));
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null and delete and update report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
