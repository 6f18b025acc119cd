/*
 * Serves a fixed list of BaseFragment pages and optional titles to a ViewPager. A null fragment
 * list yields zero pages, and a null titles array gives every page an empty title. Otherwise,
 * titles must have an entry for every page position.
 */
package com.torrebex.videoeditor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.torrebex.videoeditor.base.BaseFragment;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private final List<BaseFragment> fragments;
    private String[] titles;

    public ViewPagerAdapter(FragmentManager fm, List<BaseFragment> data, String[] titles) {
        super(fm);
        this.fragments = data;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles == null ? "" : titles[position];
    }


}
