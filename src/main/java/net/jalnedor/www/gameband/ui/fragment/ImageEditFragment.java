/*
 * Runs the image editing hub by copying the chosen image into one working file in the cache
 * directory and showing that file. The text, crop and sticker screens are opened on the working
 * file's path, so they edit the copy and not the original. Each resume reloads the file from disk,
 * so changes written to it show up here. Completing copies the working file into app-private
 * storage under a new name, hands that path to the article screen if it is present, and pops back
 * to it.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.common.io.Files;
import com.kbeanie.multipicker.utils.FileUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.IOException;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.databinding.FragmentImageEditBinding;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.util.LocalUtils;
import net.jalnedor.www.gameband.util.PrefUtils;

public class ImageEditFragment extends BaseFragment {
    private static final String ARG_PARAM_IMAGE_PATH = "image_path";

    private FragmentImageEditBinding mBinding;
    /**
     * Every instance uses the same cache file name, so starting a new edit overwrites the previous
     * working copy.
     */
    private File mEditingImageFile;
    @State String mOriginalImagePath;

    /**
     * The path travels in the arguments, which the framework keeps when it recreates the fragment,
     * so onCreate normally finds it there.
     */
    public static ImageEditFragment newInstance(String imagePath) {
        final ImageEditFragment fragment = new ImageEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_IMAGE_PATH, imagePath);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take priority, and saved state is read only for an instance built without
        // arguments.
        if (getArguments() != null) {
            mOriginalImagePath = getArguments().getString(ARG_PARAM_IMAGE_PATH);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        // The working copy is made from the original on first creation only, so recreation keeps
        // the edits made so far.
        mEditingImageFile = new File(getActivity().getCacheDir(), "temp_image");

        if (savedInstanceState == null) {
            try {
                // On a failed copy the copy left by an earlier image is deleted, so the screen
                // shows the error icon and nothing stale is edited or inserted.
                FileUtils.copyFile(new File(mOriginalImagePath), mEditingImageFile);
            } catch (IOException e) {
                e.printStackTrace();
                mEditingImageFile.delete();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBinding = FragmentImageEditBinding.bind(view);
        // Each child screen receives the working copy's path, so whatever it writes lands in the
        // file this screen reloads on resume.
        mBinding.textLayout.setOnClickListener(v -> {
            getMainActivity().replaceFragment(TextStickerFragment.newInstance(mEditingImageFile.getPath()),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        });
        mBinding.cropLayout.setOnClickListener(v -> {
            getMainActivity().replaceFragment(CropImageFragment.newInstance(mEditingImageFile.getPath()),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        });
        mBinding.stickerLayout.setOnClickListener(v -> {
            getMainActivity().replaceFragment(ImageStickerFragment.newInstance(mEditingImageFile.getPath()),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_image_edit);
        getMainActivity().showPostButton(false);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // NO_CACHE skips Picasso's memory cache, so a file overwritten at the same path is decoded
        // again instead of served from a cached bitmap. A missing file shows the error icon.
        Picasso.with(getActivity()).load(mEditingImageFile)
                .memoryPolicy(MemoryPolicy.NO_CACHE).error(R.mipmap.ic_clear_black_24dp)
                .into(mBinding.editingImage);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items left by the previous screen's menu.
        if (menu != null) menu.clear();

        inflater.inflate(R.menu.image_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Taps are dropped while the activity reports its click limit as active; otherwise the
        // limit is started before the item is handled.
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();

            if (item.getItemId() == R.id.action_complete) {
                final String userId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, null);
                // The name is the stored user id, an underscore, the current date string and the
                // original's extension in lower case. An original named photo.JPG gives a name
                // ending in .jpg, and an original with no extension gives a name ending in a bare
                // dot.
                final String newFileName = userId + "_" + LocalUtils.getCurrentDateString()
                        + "." + Files.getFileExtension(mOriginalImagePath).toLowerCase();
                // getFileStreamPath puts the file in the app's private files directory, apart from
                // the cache copy that later edits overwrite.
                final File newImageFile = getActivity().getFileStreamPath(newFileName);

                try {
                    FileUtils.copyFile(mEditingImageFile, newImageFile);

                    // 記事作成画面に戻って画像を挿入
                    final Fragment fragment = getFragmentManager()
                            .findFragmentByTag(ArticleFragment.class.getSimpleName());
                    // If no article screen is found under its tag, the file is still written and
                    // the stack still popped, but nothing is inserted.
                    if (fragment != null && fragment instanceof ArticleFragment) {
                        final ArticleFragment articleFragment = (ArticleFragment) fragment;
                        articleFragment.insertImage(newImageFile.getPath());
                    }
                    // Returns to the article screen only when the copy succeeded; on failure the
                    // user stays here and is told.
                    getMainActivity().popBackStack(ArticleFragment.class.getSimpleName());
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "処理中にエラーが発生しました。", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // The parent handler runs for every item, handled here or not.
        return super.onOptionsItemSelected(item);
    }
}
