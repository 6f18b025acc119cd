/*
 * Home screen that shows six feature tiles in a two-column grid, built from parallel icon,
 * background and title arrays at matching indexes. Tapping a tile opens an in-app screen, starts
 * camera recording, or launches one of two external apps by explicit component. Footer links open
 * ShowPrivacyActivity with a flag extra or show a contact dialog. For recording, a FileProvider
 * Uri is handed to the camera, kept across recreation, and read in onActivityResult to rebuild the
 * saved file's path. Badge state is written to a file on destroy, and the back key is swallowed.
 */
package com.torrebex.videoeditor.ui.deprecated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.HomeAdapter;
import com.torrebex.videoeditor.app.AppPaths;
import com.torrebex.videoeditor.base.BaseActivity;
import com.torrebex.videoeditor.entity.Badge;
import com.torrebex.videoeditor.entity.HomeItem;
import com.torrebex.videoeditor.ffmpeg.VideoProcessor;
import com.torrebex.videoeditor.ui.ManageVideosActivity;
import com.torrebex.videoeditor.ui.ShareFileProvider;
import com.torrebex.videoeditor.ui.ShowPrivacyActivity;
import com.torrebex.videoeditor.ui.SongPhotosActivity;
import com.torrebex.videoeditor.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * Static launcher that starts this screen from any Context with a plain explicit Intent.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    private RecyclerView recyclerView;
    /**
     * Tile i uses icons[i], iconBackgrounds[i] and titles[i], and openFeature switches on the same
     * position. Reordering one array without the others and the switch mismatches tiles and
     * actions.
     */
    private int[] icons = new int[]{
            R.mipmap.ic_video_edit,
            R.mipmap.ic_video_record,
            R.mipmap.ic_song,
            R.mipmap.ic_my,
            R.mipmap.ic_dou,
            R.mipmap.ic_kuai
    };
    private int[] iconBackgrounds = new int[]{
            R.mipmap.ic_video_edit_bg,
            R.mipmap.ic_video_record_bg,
            R.mipmap.ic_song_bg,
            R.mipmap.ic_my_bg,
            R.mipmap.ic_kuai_bg,
            R.mipmap.ic_kuai_bg,
    };
    private TextView privacyLink;
    private TextView userTermsLink;
    private TextView feedbackLink;

    /**
     * Read from R.array.home_titles in initViews. It needs at least icons.length entries, or
     * buildHomeItems throws ArrayIndexOutOfBoundsException.
     */
    private String[] titles;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        // initViews must run first, because these TextView fields are only assigned there.
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        userTermsLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        feedbackLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The privacy and terms links open the same activity and differ only in the "flag" extra,
        // "p" here and "u" below. A failure to start it is only printed.
        privacyLink.setOnClickListener(new View.OnClickListener() {//隐私协议
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(HomeActivity.this, ShowPrivacyActivity.class);
                    intent.putExtra("flag", "p");
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        userTermsLink.setOnClickListener(new View.OnClickListener() {//用户条款
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(HomeActivity.this, ShowPrivacyActivity.class);
                    intent.putExtra("flag", "u");
                    startActivity(intent);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        feedbackLink.setOnClickListener( v->{
            //联系我们
            showContactDialog(v);
        });
    }
    /**
     * Both buttons call empty handlers, so pressing either one just lets the dialog close.
     */
    private void showContactDialog(View v){
        new AlertDialog.Builder(this)
                .setTitle("联系我们")
                .setMessage("我们的官方邮箱是：contact@mail.example，在使用软件过程中遇到任何问题都可以随时与我们取得联系~")
                .setPositiveButton("确定", (dialog, which) -> onConfirmClick(dialog, which))
                .setNegativeButton("取消", (dialog, which) -> onCancelClick(dialog, which))
                .create().show();
    }

    private static void onConfirmClick(DialogInterface dialog, int which) {

    }

    private static void onCancelClick(DialogInterface dialog, int which) {
    }

    /**
     * titles must be loaded before buildHomeItems runs, because that method indexes into it.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        privacyLink = (TextView) findViewById(R.id.tv_privacy);
        userTermsLink = (TextView) findViewById(R.id.tv_user_terms);
        feedbackLink = findViewById(R.id.tv_feedback);
        titles = getResources().getStringArray(R.array.home_titles);
        HomeAdapter adapter = new HomeAdapter(this, buildHomeItems());
        adapter.setOnItemClickListener((position) ->{
            openFeature(position);
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The position is the tile index. Values outside 0 to 5 match no case and do nothing.
     */
    private void openFeature(int position) {
        switch (position) {
            case 0:
                MainActivity.start(this);
                break;
            case 1:
                recordVideo();
                break;
            case 2:
                SongPhotosActivity.start(this);
                break;
            case 3:
                ManageVideosActivity.start(this);
                break;
            case 4:
                openDouyin();
                break;
            case 5:
                openKuaishou();
                break;
        }
    }

    /**
     * 打开抖音
     */
    private void openDouyin() {
        // An explicit ComponentName targets one activity of another package. If that app is
        // missing, startActivity throws ActivityNotFoundException, which is caught to show the
        // toast.
        try {
            Intent intent = new Intent();
            String packageName = "com.ss.android.ugc.aweme";
            String className = "com.ss.android.ugc.aweme.splash.SplashActivity";
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("没有安装抖音APP");
        }
    }

    /**
     * 打开快手
     */
    private void openKuaishou() {
        try {
            Intent intent = new Intent();
            String packageName = "com.smile.gifmaker";
            String className = "com.yxcorp.gifshow.HomeActivity";
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast("没有安装快手APP");
        }
    }

    /**
     * 录制视频
     */
    private void recordVideo() {
        // The authority string must match the one declared for the provider, or getUriForFile
        // throws. The camera writes its output to this Uri, and request code 1 is matched in
        // onActivityResult.
        videoUri = ShareFileProvider.getUriForFile(this,
                "com.torrebex.videoeditor.share.fileProvider", new File(newVideoPath()));
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        startActivityForResult(videoIntent, 1);
    }

    @NonNull
    private String newVideoPath() {
        // The file name is appended directly, so recordDir must end with a separator. For example,
        // 12345 ms gives recordDir + "12345.mp4".
        return AppPaths.recordDir + System.currentTimeMillis() + ".mp4";
    }

    /**
     * Set in recordVideo, saved and restored across recreation, and read when the camera returns.
     */
    private Uri videoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path is rebuilt from the Uri's last segment, which assumes it is the file name. For
        // example, ".../12345.mp4" gives recordDir + "12345.mp4". A cancelled capture, or any
        // result other than RESULT_OK, is ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String recordedPath = AppPaths.recordDir + videoUri.getLastPathSegment();
            VideoProcessor.getInstance().scanFile(recordedPath);
            ToastUtils.showToast("视频录制成功 --> path = " + recordedPath);
        }
    }

    // The camera may record while this activity is recreated; the output Uri is kept for its result.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("videoUri", videoUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onSaveInstanceState always writes this key, but it holds null if no recording was
        // started.
        videoUri = savedInstanceState.getParcelable("videoUri");
    }

    /**
     * The loop is bounded by icons.length, so iconBackgrounds and titles each need at least that
     * many entries.
     */
    private List<HomeItem> buildHomeItems() {
        List<HomeItem> items = new ArrayList<>();
        for (int i = 0; i < icons.length; i++) {
            HomeItem item = new HomeItem(icons[i], iconBackgrounds[i], titles[i]);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        // Saved before super.onDestroy(). LoadingActivity reads AppPaths.badgeCountFile back
        // into preferences on the next start.
        new Badge().saveSpToFile();
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips Activity's own back handling, so the back
        // key does not close this screen. Every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
