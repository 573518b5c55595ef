/*
 * Wraps the inflated fragment_image_edit layout: it finds the root LinearLayout and four child
 * views by id in a single pass and exposes the children as public final fields. The layout
 * declares no variables, so setVariable and onFieldChange always return false, and executeBindings
 * only clears the dirty flag. Instances come from the static inflate and bind methods. Every
 * inflate overload ends in DataBindingUtil or in bind, and bind rejects any view that lacks the
 * layout's tag before calling the constructor. The constructor marks the binding dirty and asks
 * for a first rebind.
 */
package net.jalnedor.www.gameband.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import net.jalnedor.www.gameband.R;

public class FragmentImageEditBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings gets null here.
     */
    private static final IncludedLayouts sIncludes;
    /**
     * Maps each child view id to its slot in the array that mapBindings returns; the constructor
     * reads the slots back by these numbers.
     */
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout cropLayout;
    public final ImageView editingImage;
    private final LinearLayout mboundView0;
    public final LinearLayout stickerLayout;
    public final LinearLayout textLayout;
    /**
     * Bit 0x1 is the only flag; any nonzero value means a rebind is pending, and every read and
     * write happens under synchronized(this).
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.editing_image, 1);
        sViewsWithIds.put(R.id.text_layout, 2);
        sViewsWithIds.put(R.id.crop_layout, 3);
        sViewsWithIds.put(R.id.sticker_layout, 4);
    }

    public FragmentImageEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // All bits are set until invalidateAll, at the end of the constructor, narrows the value
        // to 0x1.
        this.mDirtyFlags = -1;

        // Slot 0 is the root LinearLayout; slots 1 to 4 follow sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.cropLayout = (LinearLayout) bindings[3];
        this.editingImage = (ImageView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root carries the "layout/fragment_image_edit_0" tag only so bind can check it; it is
        // cleared once the view is matched, and setRootTag then links the root to this binding.
        this.mboundView0.setTag(null);
        this.stickerLayout = (LinearLayout) bindings[4];
        this.textLayout = (LinearLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        // The rebind is requested outside the lock, so the flag is already visible when
        // executeBindings runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from invalidateAll until executeBindings swaps the flag back to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and zeroing in one locked step keeps an invalidateAll that arrives during a
            // rebind from being lost; the copy is otherwise unused, because nothing is bound.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    public static FragmentImageEditBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // The overloads without a component pass the default one from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentImageEditBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentImageEditBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_image_edit, root, attachToRoot, bindingComponent);
    }
    public static FragmentImageEditBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentImageEditBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and sends the view through bind, so the same tag check applies.
        return bind(inflater.inflate(R.layout.fragment_image_edit, null, false), bindingComponent);
    }
    public static FragmentImageEditBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentImageEditBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from another layout fails here with a RuntimeException instead of
        // failing later on a wrong cast.
        if (!"layout/fragment_image_edit_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentImageEditBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
