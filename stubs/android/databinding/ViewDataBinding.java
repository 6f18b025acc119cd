/*
 * Stand-in for the old data-binding runtime's ViewDataBinding: keeps the root view and the lifecycle
 * owner. The app's bindings bind no variables, so there is nothing to execute.
 */
package android.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.view.View;

public abstract class ViewDataBinding {
    private final View root;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    public LifecycleOwner getLifecycleOwner() {
        return lifecycleOwner;
    }

    /** Drops the binding's hold on its owner. */
    public void unbind() {
        lifecycleOwner = null;
    }
}
