/*
 * Stand-in for the old data-binding runtime's mapper base: layout id -> binding class.
 */
package android.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(View root, int layoutId);
}
