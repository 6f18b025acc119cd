/*
 * Shows a list of pictures loaded by a presenter and hands the tapped one back to the hosting
 * activity. newInstance stores the two flags in the arguments. onCreateView builds the list and
 * its adapter, then asks the presenter to load with those flags, and the presenter answers through
 * showPictures or showError. A tap reads the item from the adapter, puts its path and name into an
 * Intent and finishes the activity with RESULT_OK. The presenter is created in onCreateView and
 * released in onDestroy.
 */
package com.torrebex.videoeditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrebex.videoeditor.R;
import com.torrebex.videoeditor.adapter.PictureAdapter;
import com.torrebex.videoeditor.base.BaseFragment;
import com.torrebex.videoeditor.entity.Picture;
import com.torrebex.videoeditor.ui.contract.PictureContract;
import com.torrebex.videoeditor.ui.contract.PicturePresenter;
import com.torrebex.videoeditor.util.ToastUtils;

import java.util.List;

/**
 * Lists still pictures (or GIFs), or the default stickers; a pick returns "videoPath" and "name".
 */
public class PicturesFragment extends BaseFragment implements PictureContract.View2 {
    private PictureAdapter adapter;
    private PictureContract.Presenter presenter;

    /**
     * @param isPicture true lists still pictures, false lists GIFs
     * @param isStick   true lists the default stickers instead; isPicture is then ignored
     */
    public static PicturesFragment newInstance(boolean isPicture, boolean isStick) {
        PicturesFragment fragment = new PicturesFragment();
        Bundle args = new Bundle();
        args.putBoolean("isPicture", isPicture);
        args.putBoolean("isStick", isStick);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pictures, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new PictureAdapter(getContext());
        adapter.setOnItemClickListener(this::onPictureClick);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The presenter's first flag reaches MediaRepository as "GIFs only", the second as "default stickers".
        presenter = new PicturePresenter(this);
        // isPicture is negated because the first flag means GIFs only: newInstance(true, false)
        // loads with (false, false), and newInstance(false, false) loads with (true, false).
        presenter.loadPictures(!getArguments().getBoolean("isPicture"), getArguments().getBoolean("isStick"));
        return view;
    }

    private void onPictureClick(int position) {
        // The position comes from the adapter's click callback, so it indexes the list that was
        // last passed to showPictures.
        Picture picture = (Picture) adapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("videoPath", picture.getPath());
        data.putExtra("name", picture.getName());
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenter is only assigned in onCreateView, so this call depends on the view having been
        // created.
        presenter.onDestroy();
    }

    @Override
    public void showPictures(List<Picture> pictures) {
        // Clearing before adding replaces the list, so a repeated load does not duplicate entries.
        adapter.clear();
        adapter.addAll(pictures);
    }

    @Override
    public void showError(String msg) {
        ToastUtils.showToast(msg);
    }
}
