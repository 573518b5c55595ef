/*
 * Lets the user place circle and arrow stickers over an image and bake them into it. The image at
 * the given path is shown beneath a sticker view, and each button adds a sticker tinted with the
 * current palette color. A palette change retints later stickers and the one currently selected.
 * Confirming draws the image view and sticker layer into one bitmap, writes it over the same path
 * as JPEG, and pops back to the image edit screen, which reloads that file on resume.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.databinding.FragmentImageStickerBinding;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

public class ImageStickerFragment extends BaseFragment {
    private static final String ARG_PARAM_IMAGE_PATH = "image_path";

    private FragmentImageStickerBinding mBinding;
    /**
     * The current tint is read from the palette when the view is created and updated by the
     * palette listener. It is not kept in saved state.
     */
    private int mColor;
    @State String mImagePath;

    public static ImageStickerFragment newInstance(String imagePath) {
        final ImageStickerFragment fragment = new ImageStickerFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PARAM_IMAGE_PATH, imagePath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As on the edit screen, arguments take priority and the saved path is read only without
        // them.
        if (getArguments() != null) {
            mImagePath = getArguments().getString(ARG_PARAM_IMAGE_PATH);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_sticker, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding = FragmentImageStickerBinding.bind(view);
        // NO_CACHE makes a path this screen has already overwritten load from disk again.
        Picasso.with(getActivity()).load(new File(mImagePath))
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(mBinding.image);
        mBinding.circleButton.setOnClickListener(v -> {
            mBinding.sticker.addSticker(createSticker(R.drawable.sticker_circle, mColor));
        });
        mBinding.arrowButton.setOnClickListener(v -> {
            mBinding.sticker.addSticker(createSticker(R.drawable.sticker_arrow, mColor));
        });

        // カラーパレットの設定
        mColor = mBinding.colorPallet.getSelectedColor();
        // The buttons read mColor at click time, so a sticker added after a palette change gets
        // the new color at once.
        mBinding.colorPallet.setColorChangeListener(colorPallet -> {
            mColor = colorPallet.getColor(getActivity());

            // Stickerの色を変更
            Sticker sticker = mBinding.sticker.getCurrentSticker();
            // With no sticker selected, only stickers added later take the new color.
            if (sticker != null) {
                // SRC_ATOP keeps the drawable's own alpha, so only its visible shape takes the
                // color and its transparent area stays clear.
                sticker.getDrawable().setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
                mBinding.sticker.replace(sticker);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_image_sticker);
        getMainActivity().showPostButton(false);

        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) menu.clear();

        inflater.inflate(R.menu.sticker, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();

            if (item.getItemId() == R.id.action_ok) {
                try {
                    // The merged image overwrites mImagePath, which is the edit screen's working
                    // copy when opened from there.
                    saveMergedImage(mBinding.image, mBinding.sticker, mImagePath);
                    getMainActivity().popBackStack(ImageEditFragment.class.getSimpleName());
                } catch (IOException e) {
                    e.printStackTrace();
                    // An open or write failure reaches here; the user stays on this screen.
                    Toast.makeText(getActivity(), "処理中にエラーが発生しました。", Toast.LENGTH_SHORT).show();
                }
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Imageと編集したStickerを合成して保存 (TextStickerFragment saves the same way).
     */
    static void saveMergedImage(ImageView image, StickerView sticker, String imagePath) throws IOException {
        // The bitmap has the image view's on-screen size, not the source image's size. A 4000x3000
        // photo shown in a 1080x810 view is saved as 1080x810, and any empty area of the view
        // inside those bounds is saved too.
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        image.draw(canvas);
        // The sticker layer is drawn at the origin, so it lines up only while the sticker view and
        // image view share the same top-left corner and size.
        canvas.drawBitmap(sticker.createBitmap(), 0, 0, null);

        final FileOutputStream outputStream = new FileOutputStream(new File(imagePath));
        // 100 is the top of JPEG's 0 to 100 quality scale. The output is always JPEG, whatever
        // extension imagePath has.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        outputStream.close();
    }

    @NonNull
    private DrawableSticker createSticker(@DrawableRes int resId, int currentColor) {
        DrawableSticker sticker = new DrawableSticker(
                ContextCompat.getDrawable(getActivity(), resId));
        sticker.getDrawable().setColorFilter(currentColor, PorterDuff.Mode.SRC_ATOP);

        return sticker;
    }
}
