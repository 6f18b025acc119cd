package com.torrebex.videoeditor.base;

import android.view.Menu;
import android.view.MenuItem;

import com.torrebex.videoeditor.R;

/**
 * Adds a "save" action to the action bar that calls save.
 */
public abstract class BaseToolbarPresenterSaveActivity extends BaseToolbarPresenterActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract void save();
}
