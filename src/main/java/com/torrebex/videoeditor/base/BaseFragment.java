package com.torrebex.videoeditor.base;

import android.support.v4.app.Fragment;

/**
 * Common type of the app's pages, so hosts and pagers can hold any of them.
 */
public abstract class BaseFragment extends Fragment {
}
