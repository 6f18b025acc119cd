/*
 * Pairs a song-list view, which shows songs or an error message, with a presenter whose loadSongs
 * call takes no arguments.
 */
package com.torrebex.videoeditor.ui.contract;

import com.torrebex.videoeditor.base.BaseView;
import com.torrebex.videoeditor.entity.Song;

import java.util.List;

public interface SongContract {

    interface View2 extends BaseView<Presenter> {

        void showSongs(List<Song> songs);

        void showError(String msg);
    }

    interface Presenter extends com.torrebex.videoeditor.base.Presenter {
        void loadSongs();
    }
}
