/*
 * Loads the image at the given path and lets the user add text stickers over it, styled by text
 * color, outline color, outline width, font and alignment. The style lives in the fields
 * mTextColor, mEdgeColor, mTypeface and mAlignment and in the outline seek bar; applyStyle reads
 * all of them, both for a new sticker and, through updateCurrentSticker, for the sticker currently
 * selected, so every control change restyles that sticker at once. The bottom area shows exactly
 * one of three panels at a time, chosen by showPanel. The OK menu action merges the image view and
 * sticker view and overwrites the same path, then pops back to the image edit screen.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.IOException;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.databinding.FragmentTextStickerBinding;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.view.StickerColorPalletView;
import net.jalnedor.www.gameband.util.LocalUtils;

/**
 * Screen that puts text stickers (text color, outline color and width, font, left or right
 * alignment) on an image and writes the merged result back to the same path.
 */
public class TextStickerFragment extends BaseFragment {
    /**
     * Bundle key for the path that newInstance stores and onCreate reads.
     */
    private static final String ARG_PARAM_IMAGE_PATH = "image_path";

    /** フォント選択の1ページに並べる数 */
    private static final int FONTS_PER_PAGE = 4;
    /** 選べるフォント（端末標準の書体） */
    private static final Typeface[] FONTS = {
            Typeface.DEFAULT,
            Typeface.DEFAULT_BOLD,
            Typeface.SERIF,
            Typeface.MONOSPACE,
            Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC),
            Typeface.create(Typeface.SERIF, Typeface.BOLD),
            Typeface.create(Typeface.SERIF, Typeface.ITALIC),
            Typeface.create(Typeface.MONOSPACE, Typeface.BOLD),
    };

    /**
     * Bound in onViewCreated; every later handler reaches the views through it.
     */
    private FragmentTextStickerBinding mBinding;
    /** 読み込み、上書きする画像のパス（ImageEditFragmentの作業用コピー） */
    private String mImagePath;
    /**
     * Set from the text pallet in onViewCreated and on each pallet change; applied to new and
     * selected stickers.
     */
    private int mTextColor;
    /**
     * Set only by the edge pallet's listener.
     */
    private int mEdgeColor;
    /**
     * Replaced by a tap on a font sample in the font pager.
     */
    private Typeface mTypeface = Typeface.DEFAULT;
    /**
     * ALIGN_NORMAL is set by the left button and ALIGN_OPPOSITE by the right one.
     */
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;

    public static TextStickerFragment newInstance(String imagePath) {
        final TextStickerFragment fragment = new TextStickerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PARAM_IMAGE_PATH, imagePath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is read in onCreate so it is ready before onViewCreated loads the image and
        // before the OK action saves over it.
        mImagePath = getArguments().getString(ARG_PARAM_IMAGE_PATH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_text_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding = FragmentTextStickerBinding.bind(view);
        // MemoryPolicy.NO_CACHE keeps Picasso out of its memory cache, so after the file at this
        // path has been overwritten its new contents are read instead of an old cached bitmap.
        Picasso.with(getActivity()).load(new File(mImagePath))
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(mBinding.image);

        // 下のパネルは文字編集メニュー、色パネル、フォントパネルのどれか一つを出す
        showPanel(mBinding.textEditLayout);
        // A new sticker only appears once the dialog is confirmed with non-empty text.
        mBinding.addTextLayout.setOnClickListener(v -> showTextInputDialog());
        // Opening the color panel always starts on the text color pallet, not the outline one.
        mBinding.changeColorLayout.setOnClickListener(v -> {
            showPanel(mBinding.colorSelectLayout);
            showEdgeColorPallet(false);
        });
        mBinding.changeFontLayout.setOnClickListener(v -> showPanel(mBinding.fontSelectLayout));
        mBinding.colorButton.setOnClickListener(v -> showEdgeColorPallet(false));
        mBinding.edgeColorButton.setOnClickListener(v -> showEdgeColorPallet(true));
        mBinding.colorChangeCompleteButton.setOnClickListener(v -> showPanel(mBinding.textEditLayout));
        mBinding.fontChangeCompleteButton.setOnClickListener(v -> showPanel(mBinding.textEditLayout));
        // Alignment changes take effect on the selected sticker at once; with none selected they
        // only affect stickers added later.
        mBinding.alignLeftLayout.setOnClickListener(v -> {
            mAlignment = Layout.Alignment.ALIGN_NORMAL;
            updateCurrentSticker();
        });
        mBinding.alignRightLayout.setOnClickListener(v -> {
            mAlignment = Layout.Alignment.ALIGN_OPPOSITE;
            updateCurrentSticker();
        });

        // 文字色（パレットの初期値は白）
        mTextColor = mBinding.textColorPallet.getSelectedColor();
        mBinding.selectedColorView.setBackgroundColor(mTextColor);
        // Each pallet tap stores the color, shows it in the swatch and restyles the selected
        // sticker.
        mBinding.textColorPallet.setColorChangeListener(colorPallet -> {
            mTextColor = colorPallet.getColor(getActivity());
            mBinding.selectedColorView.setBackgroundColor(mTextColor);
            updateCurrentSticker();
        });
        // 縁取りの色。白い文字が見えるよう黒から始める（setSelectColorでリスナーも呼ばれる）
        mBinding.edgeColorPallet.setColorChangeListener(colorPallet -> {
            mEdgeColor = colorPallet.getColor(getActivity());
            mBinding.selectedEdgeColorView.setBackgroundColor(mEdgeColor);
            updateCurrentSticker();
        });
        // The listener is attached before the black preset is selected, so a selection that
        // notifies listeners already updates mEdgeColor and its swatch.
        mBinding.edgeColorPallet.setSelectColor(StickerColorPalletView.ColorPallet.BLACK);
        // 縁取りの太さ
        mBinding.edgeValueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The width is not stored here; applyStyle reads the bar's progress each time, so this
            // only triggers a restyle.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateCurrentSticker();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // フォント選択：1ページにFONTS_PER_PAGE個の見本を横に並べる
        mBinding.fontViewPager.setAdapter(new PagerAdapter() {
            // Ceiling division gives the page count; with 8 fonts and 4 per page that is (8 + 3) /
            // 4 = 2, and a ninth font would make (9 + 3) / 4 = 3.
            @Override
            public int getCount() {
                return (FONTS.length + FONTS_PER_PAGE - 1) / FONTS_PER_PAGE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Page position covers indices position * 4 up to the smaller of the array length
                // and (position + 1) * 4; page 1 of 8 fonts holds indices 4 to 7, and a short last
                // page just has fewer samples.
                final LinearLayout page = new LinearLayout(getActivity());
                final int end = Math.min(FONTS.length, (position + 1) * FONTS_PER_PAGE);
                for (int i = position * FONTS_PER_PAGE; i < end; i++) {
                    final Typeface typeface = FONTS[i];
                    final TextView fontView = new TextView(getActivity());
                    fontView.setText(R.string.txt_font_sample);
                    fontView.setTextSize(18);
                    fontView.setTypeface(typeface);
                    fontView.setGravity(Gravity.CENTER);
                    fontView.setOnClickListener(v -> {
                        mTypeface = typeface;
                        updateCurrentSticker();
                    });
                    // Width 0 with weight 1 gives each sample an equal share of the page width.
                    page.addView(fontView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
                }
                // The page is added to the container and returned as the key object, which
                // isViewFromObject compares by identity.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page created by instantiateItem, because the key object is that
                // page.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_text_sticker);
        getMainActivity().showPostButton(false);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Any items already in the menu are cleared so only the sticker menu's items remain.
        if (menu != null) menu.clear();

        inflater.inflate(R.menu.sticker, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The click limit covers every menu item; while it is active the tap is ignored, and the
        // super result is returned either way.
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();

            if (item.getItemId() == R.id.action_ok) {
                try {
                    // On success the merged picture replaces the file at mImagePath; on
                    // IOException the screen stays open and a short toast reports the error.
                    ImageStickerFragment.saveMergedImage(mBinding.image, mBinding.sticker, mImagePath);
                    getMainActivity().popBackStack(ImageEditFragment.class.getSimpleName());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "処理中にエラーが発生しました。", Toast.LENGTH_SHORT).show();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void showPanel(View panel) {
        // Each call makes exactly the given panel visible and hides the other two.
        mBinding.textEditLayout.setVisibility(panel == mBinding.textEditLayout ? View.VISIBLE : View.GONE);
        mBinding.colorSelectLayout.setVisibility(panel == mBinding.colorSelectLayout ? View.VISIBLE : View.GONE);
        mBinding.fontSelectLayout.setVisibility(panel == mBinding.fontSelectLayout ? View.VISIBLE : View.GONE);
    }

    /** 色パネルの中で、文字色と縁取りのどちらのパレットを出すかを切り替える */
    private void showEdgeColorPallet(boolean edge) {
        // Also marks the matching tab button as selected so the tab state follows the visible
        // pallet.
        mBinding.selectTextColorLayout.setVisibility(edge ? View.GONE : View.VISIBLE);
        mBinding.selectEdgeColorLayout.setVisibility(edge ? View.VISIBLE : View.GONE);
        mBinding.colorButton.setSelected(!edge);
        mBinding.edgeColorButton.setSelected(edge);
    }

    private void showTextInputDialog() {
        final EditText editText = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dlg_title_input_text_sticker)
                .setView(editText)
                .setPositiveButton(R.string.dlg_btn_add_text_sticker, (dialog, which) -> {
                    // Empty input adds nothing; otherwise the new sticker receives the current
                    // style before it is added.
                    if (!TextUtils.isEmpty(editText.getText())) {
                        final TextSticker sticker = new TextSticker(getActivity())
                                .setText(editText.getText().toString());
                        applyStyle(sticker);
                        mBinding.sticker.addSticker(sticker);
                    }
                })
                .setNegativeButton(R.string.dlg_btn_cancel, null)
                .show();
    }

    /** 今の設定を選択中のステッカーに反映する */
    private void updateCurrentSticker() {
        // getCurrentSticker returns null when no sticker is selected, and then the change only
        // affects stickers added later.
        final TextSticker sticker = (TextSticker) mBinding.sticker.getCurrentSticker();
        if (sticker != null) {
            applyStyle(sticker);
            // replace is called so the sticker view redraws at the new size.
            mBinding.sticker.replace(sticker);
        }
    }

    /**
     * The outline width scales linearly with the seek bar; at progress 50 of a max of 100 it is
     * half of 12dp in pixels, and at progress 0 the outline width is 0.
     */
    private void applyStyle(TextSticker sticker) {
        // 縁取りの太さはシークバー最大で12dp
        final float edgeWidth = LocalUtils.dpToPx(12)
                * mBinding.edgeValueSeekBar.getProgress() / (float) mBinding.edgeValueSeekBar.getMax();
        sticker.setTextColor(mTextColor)
                .setOutlineColor(mEdgeColor)
                .setOutlineWidth(edgeWidth)
                .setTypeface(mTypeface)
                .setTextAlign(mAlignment);
    }
}
