/*
 * Lets the user choose whether an article is public or private, in one of two modes fixed by the
 * factory used. In the posting flow the choice stays local, and onBackPressed hands it to a
 * SettingPublicationFragment found by tag. In setting mode each change is confirmed in a dialog
 * and sent through ArticleApi.publication. On success it is written to ArticleDao and the screen
 * pops. Setting mode also shows a delete row that, after confirmation, calls ArticleApi.delete,
 * removes local image files listed in the stored content, and deletes the local record. A failure
 * with code 401 clears the saved password and opens re-authentication.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.network.entity.EntryContent;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import retrofit2.Response;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 投稿設定Fragment.
 */
public class SelectPublicationFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SelectPublicationFragment.class.getSimpleName();
    /**
     * Argument keys written by the two newInstance factories and read once in onActivityCreated.
     */
    private static final String ARG_KEY_SCREEN_TYPE = "screen_type";
    private static final String ARG_KEY_PUBLICATION = "publication";
    private static final String ARG_KEY_ENTRY_ID    = "entry_id";
    /**
     * Screen types kept in arguments and mScreenType: the posting flow changes the choice locally,
     * while setting mode sends each change to the server.
     */
    private static final int SCREEN_TYPE_POSTING_FLOW = 0;
    private static final int SCREEN_TYPE_SETTING = 1;

    private final ArticleApi mArticleApi = ArticleApi.getInstance();
    /**
     * Holds the error-dialog subscription between onResume and onPause; clear() unsubscribes it
     * but keeps the container usable for the next resume.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    private ErrorDialogController mErrorDialogController;

    /**
     * Read from preferences in onCreate, defaulting to empty, and passed only to the delete call.
     */
    private String mUserId;
    /**
     * Icepick restores these on recreation. mPublication keeps the value the posting flow started
     * with, so onBackPressed can tell whether mSelectedPublication has changed.
     */
    @State int mScreenType;
    @State int mPublication;
    @State int mSelectedPublication;
    @State String mEntryId;
    @State String mEntryContent;

    /**
     * Posting-flow factory: the given value seeds both mPublication and mSelectedPublication, and
     * no entry id is stored.
     */
    public static SelectPublicationFragment newInstance(int selectedPublication) {
        SelectPublicationFragment fragment = new SelectPublicationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_SCREEN_TYPE, SCREEN_TYPE_POSTING_FLOW);
        bundle.putInt(ARG_KEY_PUBLICATION, selectedPublication);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Setting-mode factory: only the entry id is passed, so mPublication reads as 0 and the status
     * and content come from ArticleDao in onActivityCreated.
     */
    public static SelectPublicationFragment newInstance(String entryId) {
        SelectPublicationFragment fragment = new SelectPublicationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_SCREEN_TYPE, SCREEN_TYPE_SETTING);
        bundle.putString(ARG_KEY_ENTRY_ID, entryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_select_publication, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_select_publication);
        getMainActivity().showPostButton(false);
        setHasOptionsMenu(true);

        // On recreation Icepick restores all five fields, so arguments and the DAO are read only
        // on first creation.
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mScreenType = getArguments().getInt(ARG_KEY_SCREEN_TYPE);
            mPublication = getArguments().getInt(ARG_KEY_PUBLICATION, 0);
            if (mScreenType == SCREEN_TYPE_SETTING) {
                mEntryId = getArguments().getString(ARG_KEY_ENTRY_ID);
                // ArticleDao must hold an entry for this id, because its status and content are
                // read without a null check.
                Entry entry = ArticleDao.getPublicationSettingEntry(getContext(), mEntryId);
                mSelectedPublication = entry.getStatus();
                // Kept as the raw JSON string, so deleteArticle can later find the local image
                // files listed in it.
                mEntryContent = entry.getContent();
            } else {
                mSelectedPublication = getArguments().getInt(ARG_KEY_PUBLICATION, 0);
                // Empty content makes deleteArticle skip the image cleanup.
                mEntryContent = "";
            }
        }

        mErrorDialogController = new ErrorDialogController(getActivity());

        // setup cells
        ImageView publicCheckImg = getView(R.id.select_publication_img_public_check);
        ImageView privateCheckImg = getView(R.id.select_publication_img_private_check);
        // Any value other than public shows the private check, including a status the DAO returns
        // that is neither.
        if (mSelectedPublication == APIConstant.ARTICLE_STATUS_PUBLIC) {
            privateCheckImg.setVisibility(View.INVISIBLE);
            publicCheckImg.setVisibility(View.VISIBLE);
        } else {
            publicCheckImg.setVisibility(View.INVISIBLE);
            privateCheckImg.setVisibility(View.VISIBLE);
        }

        // The delete row is made visible only here, in setting mode.
        if (mScreenType == SCREEN_TYPE_SETTING) {
            getView(R.id.select_publication_linear_delete_article).setVisibility(View.VISIBLE);
        }

        getView(R.id.select_publication_linear_public).setOnClickListener(this);
        getView(R.id.select_publication_linear_private).setOnClickListener(this);
        getView(R.id.select_publication_txt_delete_article).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-added on every resume and cleared on pause, so the controller's subscription exists
        // only while the fragment is resumed.
        mSubscription.add(mErrorDialogController.subscribe());
    }

    @Override
    public void onPause() {
        mSubscription.clear();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @State fields through the generated SelectPublicationFragment$$Icepick
        // injector.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows no options.
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // While the activity's click limit is active, taps are ignored. Starting it here blocks
        // rapid repeats, such as a double tap opening two dialogs.
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();
            int id = view.getId();
            if (id == R.id.select_publication_linear_public) {
                // In the posting flow only the field and checkmarks change, and the value is
                // passed back in onBackPressed.
                if (mScreenType == SCREEN_TYPE_POSTING_FLOW) {
                    mSelectedPublication = APIConstant.ARTICLE_STATUS_PUBLIC;
                    getView(R.id.select_publication_img_private_check).setVisibility(View.INVISIBLE);
                    getView(R.id.select_publication_img_public_check).setVisibility(View.VISIBLE);
                } else {
                    // In setting mode, tapping the already-selected option does nothing; otherwise
                    // a confirmation dialog comes before any server call.
                    if (mSelectedPublication != APIConstant.ARTICLE_STATUS_PUBLIC) {
                        this.updatePublication(APIConstant.ARTICLE_STATUS_PUBLIC);
                    }
                }
            } else if (id == R.id.select_publication_linear_private) {
                if (mScreenType == SCREEN_TYPE_POSTING_FLOW) {
                    mSelectedPublication = APIConstant.ARTICLE_STATUS_PRIVATE;
                    getView(R.id.select_publication_img_public_check).setVisibility(View.INVISIBLE);
                    getView(R.id.select_publication_img_private_check).setVisibility(View.VISIBLE);
                } else {
                    if (mSelectedPublication != APIConstant.ARTICLE_STATUS_PRIVATE) {
                        this.updatePublication(APIConstant.ARTICLE_STATUS_PRIVATE);
                    }
                }
            } else if (id == R.id.select_publication_txt_delete_article) {
                UtilDialogFragment fragment = UtilDialogFragment.newInstance(
                        UtilDialogFragment.TYPE_ALERT_TWO_BTN, getString(R.string.dlg_title_confirm),
                        getString(R.string.dlg_msg_confirm_delete_article)
                );
                // Deletion starts only from the positive button; the cancel button is given a null
                // listener.
                fragment.setPositiveListener(getString(R.string.dlg_btn_delete), (DialogInterface dialogInterface, int i) -> {
                    this.deleteArticle();
                });
                fragment.setNegativeListener(getString(R.string.dlg_btn_cancel), null);
                fragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only in the posting flow, and only if the choice changed, for example from 0 to public.
        // The earlier SettingPublicationFragment, found by its class-name tag, gets the new value.
        // If no fragment has that tag, the choice is not passed on.
        if (mSelectedPublication != mPublication && mScreenType == SCREEN_TYPE_POSTING_FLOW) {
            Fragment fragment = getFragmentManager().findFragmentByTag(SettingPublicationFragment.class.getSimpleName());
            if (fragment != null && fragment instanceof SettingPublicationFragment) {
                SettingPublicationFragment settingPublicationFragment = (SettingPublicationFragment) fragment;
                settingPublicationFragment.updatePublication(mSelectedPublication);
            }
        }
        return super.onBackPressed();
    }

    /**
     * Moves the checkmark to the given status; any value other than public or private leaves both
     * images as they are.
     */
    private void setupCells(int selectedPublication) {
        switch (selectedPublication) {
            case APIConstant.ARTICLE_STATUS_PUBLIC:
                getView(R.id.select_publication_img_private_check).setVisibility(View.INVISIBLE);
                getView(R.id.select_publication_img_public_check).setVisibility(View.VISIBLE);
                break;

            case APIConstant.ARTICLE_STATUS_PRIVATE:
                getView(R.id.select_publication_img_public_check).setVisibility(View.INVISIBLE);
                getView(R.id.select_publication_img_private_check).setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * An unknown status gives an empty name in the message. On yes, the checkmark moves at once
     * and the request is sent, while mSelectedPublication keeps the old status.
     */
    private void updatePublication(int selectedPublication) {
        String statusStr = "";
        switch (selectedPublication) {
            case APIConstant.ARTICLE_STATUS_PUBLIC:
                statusStr = getString(R.string.txt_public);
                break;

            case APIConstant.ARTICLE_STATUS_PRIVATE:
                statusStr = getString(R.string.txt_private);
                break;

            default:
                break;
        }
        UtilDialogFragment dialogFragment = UtilDialogFragment.newInstance(
                UtilDialogFragment.TYPE_ALERT_TWO_BTN, getString(R.string.dlg_title_confirm),
                String.format(getString(R.string.dlg_msg_change_article_publication), statusStr)
        );
        dialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), (DialogInterface dialogInterface, int i) -> {
            setupCells(selectedPublication);
            this.postPublicationStatus(selectedPublication);
        });
        dialogFragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        dialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }

    private void postPublicationStatus(int selectedPublication) {
        // Sends the new status for mEntryId and observes the result on the main thread.
        mArticleApi.publication(mEntryId, selectedPublication)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Response response) -> {
                            // If the view is gone by the time the response arrives, the UI update,
                            // DAO write and navigation are all skipped.
                            if (getView() != null) {
                                this.setupCells(selectedPublication);
                                // The local record changes only after the server accepts the
                                // status, and then the screen closes.
                                ArticleDao.updatePublication(getContext(), mEntryId, selectedPublication);
                                getMainActivity().popBackStack();
                            }
                        },
                        (Throwable throwable) -> {
                            // Every error is cast to NetworkException, so the API must deliver
                            // only that type here.
                            NetworkException error = (NetworkException) throwable;
                            mErrorDialogController.showNetworkErrorDialogIfNeeded(error);
                            if (getView() != null) {
                                // mSelectedPublication still holds the status from before the
                                // attempt, so this undoes the checkmark moved on confirmation.
                                this.setupCells(mSelectedPublication);
                                // A 401 clears the saved password and opens login in
                                // re-authentication mode with the error message. Any other error
                                // shows a dialog only when its message is non-empty.
                                if (error.getCode() == 401) {
                                    PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                    getMainActivity().replaceFragment(LoginFragment.newInstance(
                                            LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                            MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                                } else if (!TextUtils.isEmpty(throwable.getMessage())) {
                                    this.showErrorDialog(throwable.getMessage());
                                }
                            }
                        }
                );
    }

    private void deleteArticle() {
        // Deletes the entry on the server for mEntryId and mUserId, then cleans up local image
        // files and the DAO record on the main thread.
        mArticleApi.delete(mEntryId, mUserId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (Response response) -> {
                            // Only status 204 counts as success; any other non-error response does
                            // nothing and leaves the screen open.
                            if (response.code() == 204) {
                                if (!TextUtils.isEmpty(mEntryContent)) {
                                    Gson gson = new Gson();
                                    Type listType = new TypeToken<List<EntryContent>>() {
                                    }.getType();
                                    // Parses mEntryContent as a JSON list of EntryContent. Each
                                    // "image" item with a non-empty local path has its file
                                    // deleted if it exists, and a failed delete only logs a
                                    // warning.
                                    List<EntryContent> entryContents = gson.fromJson(mEntryContent, listType);
                                    for (EntryContent entryContent : entryContents) {
                                        if ("image".equals(entryContent.getType()) && !TextUtils.isEmpty(entryContent.getLocal())) {
                                            File imageFile = new File(entryContent.getLocal());
                                            if (imageFile.exists()) {
                                                if (!imageFile.delete()) {
                                                    Log.w("Image File", "Failed to delete a image file.");
                                                }
                                            }
                                        }
                                    }
                                }
                                // The local record is removed even if the view is gone; only the
                                // navigation waits for the view.
                                ArticleDao.delete(getContext(), mEntryId);
                                if (getView() != null) {
                                    getMainActivity().popBackStack();
                                }
                            }
                        },
                        (Throwable throwable) -> {
                            NetworkException error = (NetworkException) throwable;
                            mErrorDialogController.showNetworkErrorDialogIfNeeded(error);
                            if (getView() != null) {
                                // Same handling as postPublicationStatus, except no checkmark is
                                // restored, since deletion moves none.
                                if (error.getCode() == 401) {
                                    PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                    getMainActivity().replaceFragment(LoginFragment.newInstance(
                                            LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                            MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                                } else if (!TextUtils.isEmpty(throwable.getMessage())) {
                                    this.showErrorDialog(throwable.getMessage());
                                }
                            }
                        }
                );
    }
}
