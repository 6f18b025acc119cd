/*
 * Builds a slideshow from picked pictures and an optional song. The picture list always ends with
 * a placeholder whose path is "pick"; new pictures go in front of it, and collectPicturePaths
 * drops it when gathering paths. onCreate opens the picture picker straight away, each picker
 * result adds a picture and shows it in the preview, and a song result stores the song and swaps
 * the add button for the song name. save sends the picture paths, the song path and a numbered
 * output path to ListPresenter.
 */
package com.torrebex.videoeditor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.PhotoPictureAdapter;
import com.torrebex.videoeditor.adapter.PictureActionListener;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseToolbarPresenterSaveActivity;
import com.torrebex.videoeditor.base.Presenter;
import com.torrebex.videoeditor.entity.Picture;
import com.torrebex.videoeditor.entity.Song;
import com.torrebex.videoeditor.ui.contract.ListContract;
import com.torrebex.videoeditor.ui.contract.ListPresenter;
import com.torrebex.videoeditor.util.FileUtils;
import com.torrebex.videoeditor.util.Preferences;
import com.torrebex.videoeditor.util.ToastUtils;
import com.torrebex.videoeditor.util.ViewUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Slideshow creation with optional music
 */
public class SongPhotosActivity extends BaseToolbarPresenterSaveActivity
        implements
        PictureActionListener, ListContract.View2 {
    private AppCompatImageView previewImage;
    private AppCompatImageButton addButton;
    private RecyclerView pictureList;
    private TextView songNameView;

    private PhotoPictureAdapter pictureAdapter;
    /**
     * Starts as an empty Song, so save can call getPath even when no song was picked.
     */
    private Song selectedSong = new Song();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_song_photos;
    }

    @Override
    protected Presenter createPresenter() {
        return newPresenter();
    }

    public static void start(Context from) {
        Intent intent = new Intent(from, SongPhotosActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Opens the picture picker at once (request 1), so the user starts choosing without
        // pressing anything.
        onAddClick();
    }

    private void initViews() {
        previewImage = findViewById(R.id.iv_picture_preview);
        addButton = findViewById(R.id.btn_add);
        pictureList = findViewById(R.id.recycler_view);
        songNameView = findViewById(R.id.tv_song);

        pictureAdapter = new PhotoPictureAdapter(this, this);

        pictureList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        pictureList.setAdapter(pictureAdapter);

        // placeholder item that opens the picture picker
        Picture addPicture = new Picture();
        // collectPicturePaths recognises the placeholder by this path, compared without regard to
        // case.
        addPicture.setPath("pick");
        pictureAdapter.add(addPicture);

        View.OnClickListener songClickListener = this::onSongClick;
        addButton.setOnClickListener(songClickListener);
        songNameView.setOnClickListener(songClickListener);

    }

    private void onSongClick(@NonNull View v) {
        // Request code 4 is matched in onActivityResult and routed to onSongPicked.
        SelectSongsActivity.start(this, 4);
    }

    @Override
    public void save() {
        // A count of 1 means only the placeholder is left, so a toast is shown and nothing is
        // exported. This also guarantees that buildOutputPath finds a first real picture.
        if (pictureAdapter.getItemCount() == 1) {
            ToastUtils.showToast("\u8bf7\u81f3\u5c11\u9009\u62e9\u4e00\u5f20\u56fe\u7247");
            return;
        }

        ((ListContract.Presenter) presenter).export(collectPicturePaths(), selectedSong.getPath(), buildOutputPath(), 1);
    }

    @NonNull
    private String buildOutputPath() {
        int badgeCount = Preferences.getInstance().getInt("picture_badge_count");
        badgeCount++;
        // The name comes from the first real picture. For example, a first picture named "beach"
        // with a stored count of 2 gives pictureDir + "beach3_picture.mp4". The path list is
        // gathered again here.
        String outputName = FileUtils.getFileNameWithoutExtension(collectPicturePaths().get(0)) + badgeCount;
        Preferences.getInstance().putInt("picture_badge_count", badgeCount);
        return AppPaths.pictureDir + outputName.replaceAll(" ", "") + "_picture.mp4";
    }

    private ArrayList<String> collectPicturePaths() {
        ArrayList<String> picturePaths = new ArrayList<>();
        List<Picture> adapterList = pictureAdapter.getList();
        // A null adapter list yields an empty result rather than failing.
        if (adapterList != null) {
            for (Picture picture : adapterList) {
                if (!picture.getPath().equalsIgnoreCase("pick")) {
                    picturePaths.add(picture.getPath());
                }
            }
        }

        return picturePaths;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 returns a picture, request 4 returns a song, and request 5 returning OK closes
        // the screen.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            onPictureAdded(data);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            onSongPicked(data);
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Reads the path from the "videoPath" key, as SelectSongsActivity writes it. The two setGone
     * calls swap the add button for the name view. Tapping the name again opens the picker, and a
     * new pick replaces both the path and the name.
     */
    private void onSongPicked(Intent data) {
        if (data != null) {
            String path = data.getStringExtra("videoPath");
            String name = data.getStringExtra("name");

            selectedSong.setPath(path);
            selectedSong.setDisplayName(name);

            songNameView.setText(name);

            ViewUtils.setGone(addButton, true);
            ViewUtils.setGone(songNameView, false);

        }
    }


    /**
     * The picture picker also returns its path under "videoPath".
     */
    private void onPictureAdded(@Nullable Intent data) {
        if (data != null) {
            String path = data.getStringExtra("videoPath");
            String name = data.getStringExtra("name");

            Picture picture = new Picture();
            picture.setPath(path);
            picture.setName(name);
            // Inserts just before the placeholder. With [A, pick] the count is 2, so the new item
            // goes to index 1 and the list becomes [A, B, pick].
            pictureAdapter.add(picture, pictureAdapter.getItemCount() - 1);
            showPreview(picture);
        }
    }


    /**
     * Glide loads the image file into previewImage; a null picture leaves the preview unchanged.
     */
    private void showPreview(Picture picture) {
        if (picture != null) {
            Glide.with(this)
                    .load(new File(picture.getPath()))
                    .into(previewImage);
        }
    }

    @Override
    public void showError(String error) {
        ToastUtils.showToast(error);
    }

    @Override
    public void showInfo(String info) {
        ToastUtils.showToast(info);
    }

    @Override
    public void showToast(String message) {

    }

    //region Contract methods
    protected ListContract.Presenter newPresenter() {
        return new ListPresenter(this);
    }
    //endregion

    //region Picture callbacks
    @Override
    public void onDeleteClick(int position) {
        pictureAdapter.remove(position);
    }

    @Override
    public void onAddClick() {
        SelectPicturesActivity.start(this, false, 1);
    }

    @Override
    public void onPictureClick(int position) {
        // A row click only changes the preview; the list stays as it is.
        Picture picture = (Picture) pictureAdapter.getItem(position);
        showPreview(picture);
    }
    //endregion
}
