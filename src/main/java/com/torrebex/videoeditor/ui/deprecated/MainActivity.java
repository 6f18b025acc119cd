/*
 * Feature picker that shows ten video operations in a two-column grid. Tile i is built from
 * icons[i], colors[i] and titles[i]. Tapping tile i opens SelectVideosActivity with type i, so the
 * tile order is the type code. The layout comes from getLayoutId, and the grid is looked up in
 * initViews after super.onCreate, which needs that layout already inflated.
 */
package com.torrebex.videoeditor.ui.deprecated;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.MainAdapter;
import com.torrebex.videoeditor.base.BaseToolbarActivity;
import com.torrebex.videoeditor.entity.MainItem;
import com.torrebex.videoeditor.ui.SelectVideosActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能选择页面
 *
 */
public class MainActivity extends BaseToolbarActivity {

    /**
     * Static launcher, also used by HomeActivity's first tile.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * 1.视频剪切
     * 2.视频裁剪
     * 3.视频混音
     * 4.视频旋转
     * 5.加水印
     * 6.去水印
     * 7.插入音频
     * 8.视频变速
     * 9.视频压缩
     * 10.视频转GIF
     */
    private int[] icons = new int[]{
            R.mipmap.ic_func_cut,
            R.mipmap.ic_func_crop,
            R.mipmap.ic_func_mix,
            R.mipmap.ic_func_rotate,
            R.mipmap.ic_func_water_mark,
            R.mipmap.ic_func_delogo,
            R.mipmap.ic_func_add_sound,
            R.mipmap.ic_func_speed,
            R.mipmap.ic_func_compress,
            R.mipmap.ic_func_to_gif
    };

    /**
     * Loaded in initViews and indexed in step with icons.
     */
    private String[] titles;
    private RecyclerView recyclerView;
    /**
     * Sized from the typed array's length, not from icons.length.
     */
    private int[] colors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        titles = getResources().getStringArray(R.array.main_titles);
        // R.array.main_titles and R.array.home_colors each need at least icons.length entries, or
        // buildMainItems throws.
        // The entries are colour resource ids for setBackgroundResource, not colour values.
        TypedArray colorArray = getResources().obtainTypedArray(R.array.home_colors);
        colors = new int[colorArray.length()];
        for (int i = 0; i < colors.length; i++) {
            // getResourceId returns the default 0 for an entry that is not a resource reference.
            colors[i] = colorArray.getResourceId(i, 0);
        }
        // Recycled only after every id has been copied out, because a TypedArray must not be read
        // after recycle.
        colorArray.recycle();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        MainAdapter adapter = new MainAdapter(this, buildMainItems());
        adapter.setOnItemClickListener((int position) ->{
            openSelectVideos(position);
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The position goes through unchanged as the type. For example, the tenth tile (to GIF) passes
     * 9.
     */
    private void openSelectVideos(int position) {
        SelectVideosActivity.startForType(this, position);

    }

    /**
     * With ten icons this builds ten items, and it reads colors and titles at each of those
     * indexes.
     */
    private List<MainItem> buildMainItems() {
        List<MainItem> items = new ArrayList<MainItem>();
        for (int i = 0; i < icons.length; i++) {
            MainItem item = new MainItem(icons[i], colors[i], titles[i]);
            items.add(item);
        }
        return items;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Hook for BaseToolbarActivity that returns false for this top-level screen.
     */
    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }


}
