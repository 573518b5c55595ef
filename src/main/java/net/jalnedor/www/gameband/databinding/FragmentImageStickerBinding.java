/*
 * Holds the views of the fragment_image_sticker layout: an image, a sticker canvas, two shape
 * buttons and a colour palette, found by id in one mapBindings pass and exposed as public final
 * fields. The layout has no variables, so setVariable and onFieldChange always answer false and a
 * rebind does nothing but clear the dirty flag. Use the static inflate or bind methods to get an
 * instance. bind refuses any view that lacks the layout's tag. The constructor then invalidates
 * everything so that a first rebind is scheduled.
 */
package net.jalnedor.www.gameband.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.xiaopo.flying.sticker.StickerView;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.view.ResizableImageView;
import net.jalnedor.www.gameband.ui.view.StickerColorPalletView;

public class FragmentImageStickerBinding extends ViewDataBinding {

    /**
     * Set to null in the static block, because this layout includes no other layouts.
     */
    private static final IncludedLayouts sIncludes;
    /**
     * Gives each child id the index at which it sits in the bindings array, 1 to 5; index 0 is the
     * root, which has no entry.
     */
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout arrowButton;
    public final LinearLayout circleButton;
    public final StickerColorPalletView colorPallet;
    public final ResizableImageView image;
    private final LinearLayout mboundView0;
    public final StickerView sticker;
    /**
     * Only bit 0x1 is used; it is guarded by synchronized(this) and tells hasPendingBindings
     * whether a rebind is still owed.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.sticker, 2);
        sViewsWithIds.put(R.id.circle_button, 3);
        sViewsWithIds.put(R.id.arrow_button, 4);
        sViewsWithIds.put(R.id.color_pallet, 5);
    }

    public FragmentImageStickerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starting at -1 means every bit is set until invalidateAll replaces it with 0x1.
        this.mDirtyFlags = -1;

        // Slot 0 is the root LinearLayout; slots 1 to 5 follow sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.arrowButton = (LinearLayout) bindings[4];
        this.circleButton = (LinearLayout) bindings[3];
        this.colorPallet = (StickerColorPalletView) bindings[5];
        this.image = (ResizableImageView) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the layout tag, which bind needed only for its check; setRootTag then registers
        // this binding on the root.
        this.mboundView0.setTag(null);
        this.sticker = (StickerView) bindings[2];
        setRootTag(root);
        // Triggers the first rebind, which here just zeroes the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, with the flag already set.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending work, whether it comes from the constructor or from a
            // later invalidateAll.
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
            // Reading and clearing the flag under one lock means that a concurrent invalidateAll
            // leaves it set for the next pass; the local copy is never used, since no expressions
            // are bound.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    public static FragmentImageStickerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Fills in DataBindingUtil's default component, as the other single-component overloads
        // do.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentImageStickerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (FragmentImageStickerBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_image_sticker, root, attachToRoot, bindingComponent);
    }
    public static FragmentImageStickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentImageStickerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // The view is inflated detached, with a null parent and no attach, and then goes through
        // bind and its tag check.
        return bind(inflater.inflate(R.layout.fragment_image_sticker, null, false), bindingComponent);
    }
    public static FragmentImageStickerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentImageStickerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Throws for a view that doesn't come from fragment_image_sticker, so the casts in the
        // constructor always see the expected view types.
        if (!"layout/fragment_image_sticker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentImageStickerBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
