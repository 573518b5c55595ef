/*
 * Gives typed access to every ID-bearing view in the fragment_text_sticker layout, so callers use
 * fields instead of findViewById. The constructor has mapBindings walk the view tree and fill a
 * 25-slot array, using sViewsWithIds to decide which slot each ID lands in, then casts each slot
 * into its field. The layout declares no variables or observables, so the dirty-flag cycle has
 * nothing to apply: invalidateAll sets a bit and executeBindings clears it. The static inflate and
 * bind methods all end in a binding, and bind checks the root's layout tag before constructing
 * one.
 */
package net.jalnedor.www.gameband.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.xiaopo.flying.sticker.StickerView;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.view.ResizableImageView;
import net.jalnedor.www.gameband.ui.view.StickerColorPalletView;

public class FragmentTextStickerBinding extends ViewDataBinding {

    /**
     * Null because the layout includes no other layouts, so mapBindings creates no nested
     * bindings.
     */
    private static final IncludedLayouts sIncludes;
    /**
     * Maps each view's resource ID to its slot in the bindings array. Slot 0 belongs to the root
     * view, so numbering starts at 1.
     */
    private static final SparseIntArray sViewsWithIds;
    public final LinearLayout addTextLayout;
    public final LinearLayout alignLeftLayout;
    public final LinearLayout alignRightLayout;
    public final LinearLayout changeColorLayout;
    public final LinearLayout changeFontLayout;
    public final Button colorButton;
    public final RelativeLayout colorChangeButtonsLayout;
    public final Button colorChangeCompleteButton;
    public final RelativeLayout colorSelectLayout;
    public final Button edgeColorButton;
    public final StickerColorPalletView edgeColorPallet;
    public final SeekBar edgeValueSeekBar;
    public final Button fontChangeCompleteButton;
    public final LinearLayout fontSelectLayout;
    public final ViewPager fontViewPager;
    public final ResizableImageView image;
    public final RelativeLayout imageLayout;
    /**
     * Root view from slot 0, kept private because callers reach it through getRoot().
     */
    private final LinearLayout mboundView0;
    public final LinearLayout selectEdgeColorLayout;
    public final LinearLayout selectTextColorLayout;
    public final View selectedColorView;
    public final View selectedEdgeColorView;
    public final StickerView sticker;
    public final StickerColorPalletView textColorPallet;
    public final LinearLayout textEditLayout;
    /**
     * Bit 0 (0x1) means a rebind is pending. Every read and write happens inside
     * synchronized(this).
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // For example, R.id.sticker maps to 3 below, so the constructor reads bindings[3] as the
        // StickerView.
        sViewsWithIds.put(R.id.image_layout, 1);
        sViewsWithIds.put(R.id.image, 2);
        sViewsWithIds.put(R.id.sticker, 3);
        sViewsWithIds.put(R.id.color_select_layout, 4);
        sViewsWithIds.put(R.id.color_change_buttons_layout, 5);
        sViewsWithIds.put(R.id.color_button, 6);
        sViewsWithIds.put(R.id.edge_color_button, 7);
        sViewsWithIds.put(R.id.color_change_complete_button, 8);
        sViewsWithIds.put(R.id.select_text_color_layout, 9);
        sViewsWithIds.put(R.id.text_color_pallet, 10);
        sViewsWithIds.put(R.id.select_edge_color_layout, 11);
        sViewsWithIds.put(R.id.edge_value_seek_bar, 12);
        sViewsWithIds.put(R.id.edge_color_pallet, 13);
        sViewsWithIds.put(R.id.font_select_layout, 14);
        sViewsWithIds.put(R.id.font_change_complete_button, 15);
        sViewsWithIds.put(R.id.font_view_pager, 16);
        sViewsWithIds.put(R.id.text_edit_layout, 17);
        sViewsWithIds.put(R.id.add_text_layout, 18);
        sViewsWithIds.put(R.id.change_color_layout, 19);
        sViewsWithIds.put(R.id.selected_edge_color_view, 20);
        sViewsWithIds.put(R.id.selected_color_view, 21);
        sViewsWithIds.put(R.id.change_font_layout, 22);
        sViewsWithIds.put(R.id.align_left_layout, 23);
        sViewsWithIds.put(R.id.align_right_layout, 24);
    }

    public FragmentTextStickerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Starts with all bits set. invalidateAll at the end of the constructor narrows this to
        // 0x1.
        this.mDirtyFlags = -1;

        // The slot count 25 must exceed the highest index in sViewsWithIds (24), because slot 0
        // holds the root.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        // Each cast throws ClassCastException if the view at that ID in the layout is of another
        // type.
        this.addTextLayout = (LinearLayout) bindings[18];
        this.alignLeftLayout = (LinearLayout) bindings[23];
        this.alignRightLayout = (LinearLayout) bindings[24];
        this.changeColorLayout = (LinearLayout) bindings[19];
        this.changeFontLayout = (LinearLayout) bindings[22];
        this.colorButton = (Button) bindings[6];
        this.colorChangeButtonsLayout = (RelativeLayout) bindings[5];
        this.colorChangeCompleteButton = (Button) bindings[8];
        this.colorSelectLayout = (RelativeLayout) bindings[4];
        this.edgeColorButton = (Button) bindings[7];
        this.edgeColorPallet = (StickerColorPalletView) bindings[13];
        this.edgeValueSeekBar = (SeekBar) bindings[12];
        this.fontChangeCompleteButton = (Button) bindings[15];
        this.fontSelectLayout = (LinearLayout) bindings[14];
        this.fontViewPager = (ViewPager) bindings[16];
        this.image = (ResizableImageView) bindings[2];
        this.imageLayout = (RelativeLayout) bindings[1];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's layout tag, which bind() checked, now that mapping has used it.
        this.mboundView0.setTag(null);
        this.selectEdgeColorLayout = (LinearLayout) bindings[11];
        this.selectTextColorLayout = (LinearLayout) bindings[9];
        this.selectedColorView = (View) bindings[21];
        this.selectedEdgeColorView = (View) bindings[20];
        this.sticker = (StickerView) bindings[3];
        this.textColorPallet = (StickerColorPalletView) bindings[10];
        this.textEditLayout = (LinearLayout) bindings[17];
        // Stores this binding on the root view so DataBindingUtil.getBinding can find it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    /**
     * Uses the default DataBindingComponent. attachToRoot behaves as in LayoutInflater.inflate.
     */
    public static FragmentTextStickerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTextStickerBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout and builds this binding through its mapper.
        return (FragmentTextStickerBinding)DataBindingUtil.inflate(inflater, R.layout.fragment_text_sticker, root, attachToRoot, bindingComponent);
    }
    public static FragmentTextStickerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTextStickerBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so the root's layout params are not applied, and then passes
        // the view through bind's tag check.
        return bind(inflater.inflate(R.layout.fragment_text_sticker, null, false), bindingComponent);
    }
    public static FragmentTextStickerBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static FragmentTextStickerBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root freshly inflated from this layout passes. A view that was already bound has
        // had its tag cleared to null, so binding it again throws.
        if (!"layout/fragment_text_sticker_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentTextStickerBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
