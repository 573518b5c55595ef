/*
 * Shows a grid of the device's JPEG and PNG images and lets the user pick one, either to open it
 * in the image editor for posting or to upload it as the profile image. A CursorLoader on
 * MediaStore supplies the images, and it starts only once READ_EXTERNAL_STORAGE is granted; a
 * refusal pops back after a short delay. The selection and image type come from the arguments on
 * first creation and from Icepick on recreation. In profile mode the menu's complete action scales
 * and crops the chosen file off the main thread and uploads it through UserApi. On success it
 * updates stored article icons, flags the top and settings screens to refresh, and pops back.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.squareup.picasso.Picasso;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.IOException;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.ImageAdapter;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class SelectImageFragment
        extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>
        , AdapterView.OnItemClickListener {

    private static final String TAG = SelectImageFragment.class.getSimpleName();

    private static final String MIMETYPE_JPEG = "image/jpeg";
    private static final String MIMETYPE_PNG = "image/png";

    /**
     * Passed to ImageAdapter; single selection is the only mode named here and is also the default
     * when the argument is missing.
     */
    public static final int SELECTION_TYPE_SINGLE = 0;

    /**
     * Posting opens the editor as soon as an image is tapped; profile shows a complete menu action
     * that uploads the current selection.
     */
    public static final int IMAGE_TYPE_POSTING = 0;
    public static final int IMAGE_TYPE_PROFILE = 1;

    private static final int MAX_SIZE_ARTICLE_IMAGE_LONG_SIDE = 960;
    private static final int MAX_SIZE_ARTICLE_IMAGE_SHORT_SIDE = 540;
    /**
     * Profile uploads are resized and center-cropped to a 180 by 180 square.
     */
    private static final int MAX_SIZE_PROFILE_IMAGE_SIDE = 180;

    private static final String ARG_KEY_SELECTION_TYPE = "selection_type";
    private static final String ARG_KEY_IMAGE_TYPE = "image_type";

    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;

    /**
     * Checked in onResume: if set, it is cleared and the screen pops back at once.
     */
    private boolean mIsBackScreen = false;

    /**
     * Kept across recreation by Icepick via onSaveInstanceState and restoreInstanceState;
     * package-private so the state helper in the same package can assign them directly.
     */
    @State int mSelectionType;
    @State int mImageType;

    private ImageAdapter mImageAdapter;

    private final UserApi mUserApi = UserApi.getInstance();

    private Subscription mSubscription = Subscriptions.empty();
    private ErrorDialogController mErrorDialogController;

    /**
     * selection is one of the SELECTION_TYPE_ values and type one of the IMAGE_TYPE_ values; both
     * are read back from the arguments in onActivityCreated.
     */
    public static SelectImageFragment newInstance(int selection, int type) {
        SelectImageFragment fragment = new SelectImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_SELECTION_TYPE, selection);
        args.putInt(ARG_KEY_IMAGE_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_select_image, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called; what that menu contains depends on
        // mImageType.
        setHasOptionsMenu(true);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_select_image);
        getMainActivity().showPostButton(false);

        mErrorDialogController = new ErrorDialogController(getActivity());

        // Saved state wins over the arguments, so after recreation the values restored by Icepick
        // are used; missing arguments fall back to single selection and posting.
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mSelectionType = getArguments().getInt(ARG_KEY_SELECTION_TYPE, SELECTION_TYPE_SINGLE);
            mImageType = getArguments().getInt(ARG_KEY_IMAGE_TYPE, IMAGE_TYPE_POSTING);
        }

        GridView photoGridView = getActivity().findViewById(R.id.select_image_grid);
        photoGridView.setOnItemClickListener(this);
        // The adapter is created before the permission check so it exists whenever the loader
        // delivers a cursor.
        mImageAdapter = new ImageAdapter(getActivity(), mSelectionType);
        photoGridView.setAdapter(mImageAdapter);

        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

        // Without the permission, loading waits for onRequestPermissionsResult; with it, the
        // loader starts now.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
        } else {
            // Loader id 0 is the only loader used here, and onDestroyView destroys it.
            getLoaderManager().initLoader(0, null, this);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // An empty result array is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLoaderManager().initLoader(0, null, this);
                } else {
                    // The pop is posted 250 ms later and skipped if the fragment is no longer
                    // added by then.
                    new Handler().postDelayed(() -> {
                        if (isAdded()) {
                            getMainActivity().popBackStack();
                        }
                    }, 250);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming with the flag set leaves the screen instead of showing the grid again.
        if (mIsBackScreen) {
            mIsBackScreen = false;
            getMainActivity().popBackStack();
        }
        mSubscription = mErrorDialogController.subscribe();
    }

    @Override
    public void onPause() {
        mSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes mSelectionType and mImageType into outState so that onActivityCreated can
        // restore them.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Destroying loader 0 triggers onLoaderReset, which takes the cursor away from the
        // adapter; a new view starts a fresh loader.
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only the row id and file path are needed; onItemClick looks both up by column name.
        String[] projection = new String [] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
        };

        String[] mimeTypes = new String[] {
                MIMETYPE_JPEG,
                MIMETYPE_PNG
        };

        // The two placeholders take the two MIME types in order, so a row matches when it is
        // either JPEG or PNG.
        String selection = MediaStore.Images.ImageColumns.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";

        // Images on external storage, newest modification first, so the grid starts with the most
        // recent files.
        return new CursorLoader(getActivity(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                selection,
                mimeTypes,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each load result replaces the adapter's cursor and redraws the grid.
        mImageAdapter.swapCursor(data);
        mImageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the cursor from the adapter before the loader closes it, so the grid does not
        // read a closed cursor.
        mImageAdapter.swapCursor(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first drops items added by the activity or other fragments; posting mode ends
        // up with an empty menu.
        if (menu != null) menu.clear();

        if (mImageType == IMAGE_TYPE_PROFILE) {
            inflater.inflate(R.menu.select_image, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // When throttled, the item is still passed to the superclass, but no upload starts.
        if (getMainActivity().isClickEventLimit()) {
            return super.onOptionsItemSelected(item);
        } else {
            getMainActivity().startClickEventLimit();
        }

        if (item.getItemId() == R.id.action_select_image_complete) {
            // Nothing is uploaded until a tap has set a path on the adapter's single selection.
            if (mImageAdapter.getSingleSelectImage().getImagePath() != null) {
                new AsyncUploadImageTask(
                        mImageAdapter.getSingleSelectImage().getImagePath(),
                        MAX_SIZE_PROFILE_IMAGE_SIDE,
                        MAX_SIZE_PROFILE_IMAGE_SIDE)
                        .execute();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {

        if (getMainActivity().isClickEventLimit()) {
            return;
        } else {
            getMainActivity().startClickEventLimit();
        }

        // The tapped position is used as the cursor row, and id and path are read by the column
        // names projected in onCreateLoader.
        Cursor cursor = mImageAdapter.getCursor();
        cursor.moveToPosition(position);

        int imageIDColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
        long imageID = cursor.getLong(imageIDColumnIndex);

        int imagePathColumnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String imagePath = cursor.getString(imagePathColumnIndex);

        // Storing the tap on the adapter's single selection and redrawing marks the picked image;
        // the complete menu action later reads this path.
        mImageAdapter.getSingleSelectImage().setImageId(imageID);
        mImageAdapter.getSingleSelectImage().setImagePath(imagePath);
        mImageAdapter.notifyDataSetChanged();

        // Posting goes straight to the editor with the file path, while profile mode stays on this
        // screen until the complete action.
        if (mImageType == IMAGE_TYPE_POSTING) {
            getMainActivity().replaceFragment(ImageEditFragment.newInstance(imagePath),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        }

    }

    /**
     * Decodes the chosen file to a bitmap off the main thread, then uploads it from onPostExecute
     * on the main thread. As an inner class it uses the fragment's activity, views and API, so the
     * upload callbacks check that the view still exists before touching the screen.
     */
    class AsyncUploadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private final String mFilePath;
        private final int mMaxWidth;
        private final int mMaxHeight;

        public AsyncUploadImageTask(String filePath, int maxWidth, int maxHeight) {
            mFilePath = filePath;
            mMaxWidth = maxWidth;
            mMaxHeight = maxHeight;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {

            Bitmap bmp = null;

            try {
                // Picasso loads the file synchronously through get(), scaling and center-cropping
                // it to exactly mMaxWidth by mMaxHeight; for example, a 1200 by 800 photo is
                // scaled to 270 by 180 and the middle 180 by 180 is kept.
                bmp = Picasso.with(getActivity()).load(new File(mFilePath)).resize(mMaxWidth, mMaxHeight).centerCrop().get();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This returns null when decoding fails; nothing is then uploaded.
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A failed decode shows a fixed message and stops before any request is sent.
            if (bitmap == null) {
                showErrorDialog("画像を読み込めませんでした");
                return;
            }

            // Both the file path and the decoded bitmap go to the request, and its results arrive
            // on the main thread.
            mUserApi
                    .updateProfileImage(mFilePath, bitmap)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            user -> {
                                // A reply that arrives after the view is gone is dropped,
                                // including the local updates below.
                                if (getView() == null) {
                                    return;
                                }

                                // Stored articles of the user whose id is saved in preferences get
                                // the new icon URL returned by the server.
                                ArticleDao.updateUserIcon(getContext(),
                                        PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""),
                                        user.getIcon()
                                );

                                // Screens still held by the fragment manager are found by their
                                // simple-class-name tags and told to reload, so they show the new
                                // icon when the user returns to them.
                                Fragment fragment = getFragmentManager().findFragmentByTag(TopFragment.class.getSimpleName());
                                if (fragment != null && fragment instanceof TopFragment) {
                                    ((TopFragment) fragment).setIsUpdateList(true);
                                }

                                Fragment settingFragment = getFragmentManager().findFragmentByTag(SettingFragment.class.getSimpleName());
                                if (settingFragment != null && settingFragment instanceof SettingFragment) {
                                    ((SettingFragment) settingFragment).setIsUpdateUserData(true);
                                }

                                // Leaves this screen once the upload has succeeded.
                                getMainActivity().popBackStack();
                            },
                            throwable -> {
                                NetworkException error = (NetworkException) throwable;
                                // The controller is told about the error even when the view is
                                // gone; the reactions below need the view.
                                mErrorDialogController.showNetworkErrorDialogIfNeeded(error);
                                if (getView() == null) {
                                    return;
                                }
                                // A 401 removes the saved password and opens the login screen in
                                // re-authentication mode with the server message; any other error
                                // shows its message if it is not empty.
                                if (error.getCode() == 401) {
                                    PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                    getMainActivity().replaceFragment(LoginFragment.newInstance(
                                            LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, error.getMessage()),
                                            MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                                } else if (!TextUtils.isEmpty(error.getMessage())) showErrorDialog(error.getMessage());
                            }
                    );
        }

    }
}
