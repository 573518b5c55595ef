/*
 * Crops an image file in place. The file path arrives as a fragment argument and is kept across
 * recreation with Icepick. The image is loaded into a CropImageView, and a thumbnail is drawn for
 * each ratio button: free, 1:1, 3:4, 2:3 and 9:16. The 3:4, 2:3 and 9:16 buttons are tagged with
 * whether the original is wider than it is tall. Button taps switch the crop mode or rotate the
 * image. The toolbar OK action crops and saves over the same file, then pops back to the
 * ImageEditFragment entry while a progress dialog covers the work.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.Map;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.CropAndRoundedCornerTransformation;
import net.jalnedor.www.gameband.ui.utilty.RoundedCornerTransformation;
import net.jalnedor.www.gameband.util.ImageUtils;
import net.jalnedor.www.gameband.util.LocalUtils;

/**
 *
 * 画像編集画面（画像切り取り）クラス
 *
 */
public class CropImageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the image path.
     */
    private static final String ARG_KEY_IMAGE_PATH = "image_path";

    private static final String TAG = CropImageFragment.class.getSimpleName();

    /**
     * These are view-tag values: 0 when the original's height is at least its width, and 1 when it
     * is wider.
     */
    private static final int IMAGE_LONG_SIDE_VERTICAL = 0;
    private static final int IMAGE_LONG_SIDE_HORIZONTAL = 1;

    private CropImageView mCropImageView;

    /**
     * Icepick saves and restores this field through generated code, so it must not be private.
     */
    @State
    String mOriginalImagePath;

    /**
     * 画像切り取りフラグメントを作成します。
     * @param imageFilePath 切り取るオリジナル画像のパス
     * @return 画像切り取りフラグメント
     */
    public static CropImageFragment newInstance(String imageFilePath) {

        // The path travels in the arguments bundle, so a recreated fragment can read it again.
        CropImageFragment fragment = new CropImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_IMAGE_PATH, imageFilePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // Read from the arguments only on first creation, defaulting to "" if the key is
            // absent.
            mOriginalImagePath = getArguments().getString(ARG_KEY_IMAGE_PATH, "");
        } else {
            // On recreation the saved state supplies the path instead of the arguments.
            Icepick.restoreInstanceState(this, savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_crop_image, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //setup toolbar
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_image_crop);
        getMainActivity().showPostButton(false);
        setHasOptionsMenu(true);

        final File imageFile = new File(mOriginalImagePath);
        mCropImageView = getView(R.id.crop_image_cropimg);
        // Limits the cropped output to 960 px on each side.
        mCropImageView.setOutputMaxSize(960, 960);
        // Loading is asynchronous. Success needs no action, and failure shows a fixed snackbar
        // message on the root layout.
        mCropImageView.startLoad(Uri.fromFile(imageFile), new LoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                Snackbar.make(getView(R.id.crop_image_linear_root), "画像の読み込みに失敗しました。", Snackbar.LENGTH_SHORT).show();
            }
        });

        //対象画像からアイコンを作成
        createCropImageIcon(R.id.crop_image_img_icon_custom, imageFile, 0, 0);
        // The custom icon above passes 0 and 0, which selects the un-ratioed branch of
        // createCropImageIcon. These calls pass real ratios.
        createCropImageIcon(R.id.crop_image_img_icon_1_1, imageFile, 1, 1);
        createCropImageIcon(R.id.crop_image_img_icon_3_4, imageFile, 3, 4);
        createCropImageIcon(R.id.crop_image_img_icon_2_3, imageFile, 2, 3);
        createCropImageIcon(R.id.crop_image_img_icon_9_16, imageFile, 9, 16);

        //画像の長辺の向きを比率ボタンのタグに設定
        final View crop3To4RatioLinear =getView(R.id.crop_image_linear_3_4);
        final View crop2To3RatioLinear =getView(R.id.crop_image_linear_2_3);
        final View crop9To16RatioLinear =getView(R.id.crop_image_linear_9_16);
        // The original's dimensions come from the file at the same path the crop view loads.
        final Map<String, Integer> orgImageSizeMap = ImageUtils.getImageSize(mOriginalImagePath);
        final int orgImageWidth = orgImageSizeMap.get("width");
        final int orgImageHeight = orgImageSizeMap.get("height");
        // Example: a 4000×3000 image tags the three buttons 1 (horizontal); 3000×4000 or a square
        // image tags them 0.
        if (orgImageWidth > orgImageHeight) {
            crop3To4RatioLinear.setTag(IMAGE_LONG_SIDE_HORIZONTAL);
            crop2To3RatioLinear.setTag(IMAGE_LONG_SIDE_HORIZONTAL);
            crop9To16RatioLinear.setTag(IMAGE_LONG_SIDE_HORIZONTAL);
        } else {
            crop3To4RatioLinear.setTag(IMAGE_LONG_SIDE_VERTICAL);
            crop2To3RatioLinear.setTag(IMAGE_LONG_SIDE_VERTICAL);
            crop9To16RatioLinear.setTag(IMAGE_LONG_SIDE_VERTICAL);
        }

        //Set CropImage Button
        getView(R.id.crop_image_linear_custom).setOnClickListener(this);
        getView(R.id.crop_image_linear_1_1).setOnClickListener(this);
        crop3To4RatioLinear.setOnClickListener(this);
        crop2To3RatioLinear.setOnClickListener(this);
        crop9To16RatioLinear.setOnClickListener(this);
        getView(R.id.crop_image_imgbtn_rotate).setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persists mOriginalImagePath so onCreate can restore it.
        Icepick.saveInstanceState(this, outState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            menu.clear();
        }
        // The crop menu is inflated after clearing, so only its items, including the OK action,
        // are shown.
        inflater.inflate(R.menu.crop_image, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the click limit is active, the selection falls through to the default handling
        // without cropping.
        if (getMainActivity().isClickEventLimit()) {
            return super.onOptionsItemSelected(item);
        }

        getMainActivity().startClickEventLimit();
        if (item.getItemId() == R.id.action_crop_image_ok) {
            cropAndSaveImage();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        if (getMainActivity().isClickEventLimit()) {
            return;
        }
        getMainActivity().startClickEventLimit();

        final int id = view.getId();
        if (id == R.id.crop_image_linear_custom) {
            //任意の比率で画像切抜き処理
            mCropImageView.setCropMode(CropImageView.CropMode.FREE);
        } else if (id == R.id.crop_image_linear_1_1) {
            //1:1の比率で画像切抜き処理
            mCropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        } else if (id == R.id.crop_image_linear_3_4) {
            //3:4の比率で画像切抜き処理
            mCropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
        } else if (id == R.id.crop_image_linear_2_3) {
            //2:3の比率で画像切抜き処理
            mCropImageView.setCropMode(CropImageView.CropMode.CUSTOM);
            // 2:3 is configured as a custom ratio instead of a preset crop mode.
            mCropImageView.setCustomRatio(2, 3);
        } else if (id == R.id.crop_image_linear_9_16) {
            //9:16の比率で画像切抜き処理
            mCropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
        } else if (id == R.id.crop_image_imgbtn_rotate) {
            //90度回転処理
            mCropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
        }
    }

    /**
     * 画像切り抜き用のアイコンを作成します。
     *
     * @param iconCropImgViewRes 画像アイコンを表示する領域の任意のResource ID
     * @param imageFile          アイコンを作成する対象の画像ファイル
     * @param widthAspectRatio   アイコンの縦横比の幅
     * @param heightAspectRatio  アイコンの縦横比の高さ
     */
    private void createCropImageIcon(int iconCropImgViewRes, File imageFile, int widthAspectRatio, int heightAspectRatio) {
        final ImageView iconCustomImg = getView(iconCropImgViewRes);
        // With both ratio parts positive, the thumbnail is scaled to fit a 60×60 dp box, then
        // cropped to the given ratio with corner radius 3. Otherwise it is center-cropped to 34×60
        // dp with rounded corners and no ratio crop.
        if (widthAspectRatio > 0 && heightAspectRatio > 0) {
            Picasso.with(getActivity())
                    .load(imageFile)
                    .resize(LocalUtils.dpToPx(60), LocalUtils.dpToPx(60))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .centerInside()
                    .transform(new CropAndRoundedCornerTransformation(3, widthAspectRatio, heightAspectRatio))
                    .into(iconCustomImg);
        } else {
            Picasso.with(getActivity())
                    .load(imageFile)
                    .resize(LocalUtils.dpToPx(34), LocalUtils.dpToPx(60))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .centerCrop().transform(new RoundedCornerTransformation(3, 0))
                    .into(iconCustomImg);
        }
    }

    /**
     * オリジナル画像を切り抜き処理し、既存のファイルを上書き保存します。
     */
    private void cropAndSaveImage() {

        // The dialog is dismissed on crop failure, save success or save failure. Crop success does
        // nothing, because saving follows it.
        showProgressDialog();

        // The output URI is the original file, so a successful save overwrites the source image.
        final File newImageFile = new File(mOriginalImagePath);
        mCropImageView.startCrop(Uri.fromFile(newImageFile), new CropCallback() {
            // Nothing is done with the bitmap; completion is handled by the save callback.
            @Override
            public void onSuccess(Bitmap croppedBmp) {
                //切り抜き処理成功時
                //何もしない
            }

            @Override
            public void onError() {
                //切り抜き処理失敗時
                dismissProgressDialog();
                Toast.makeText(getActivity(), "処理中にエラーが発生しました。", Toast.LENGTH_SHORT).show();
            }
        }, new SaveCallback() {
            @Override
            public void onSuccess(Uri outputUri) {
                //保存処理成功時
                dismissProgressDialog();
                // Pops back to the entry named after ImageEditFragment rather than just one step
                // back.
                getMainActivity().popBackStack(ImageEditFragment.class.getSimpleName());
            }

            @Override
            public void onError() {
                //保存処理失敗時
                dismissProgressDialog();
                Toast.makeText(getActivity(), "処理中にエラーが発生しました。", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
