/*
 * Runs the post-settings screen for an article being edited: it shows the title, event,
 * publication status and comment setting, opens selection screens for the last two, and posts or
 * updates the article. postArticle calls add when mEditData has no id and update otherwise. On
 * success it records the entry in the local DB and in prefs, then calls uploadMedia. uploadMedia
 * uploads the media, changes the status, and pushes its error or completion into two
 * PublishSubjects. Those subjects are subscribed only between onResume and onPause, so
 * showErrorDialog and goNextScreen run on the main thread only while the fragment is resumed.
 * mEditData comes from the arguments on first creation and from Icepick state after recreation.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import icepick.Icepick;
import icepick.State;

import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.network.entity.Event;
import net.jalnedor.www.gameband.prefs.ArticlePrefs;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.ui.utilty.ProgressDialogController;
import net.jalnedor.www.gameband.util.ArticleStatus;
import net.jalnedor.www.gameband.util.GsonProvider;
import net.jalnedor.www.gameband.util.MediaUploadManager;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class SettingPublicationFragment extends BaseFragment implements View.OnClickListener {
	private final static String TAG = SettingPublicationFragment.class.getSimpleName();

    /**
     * Created in onCreate; holds the record of posted entry ids and each entry's default
     * publication status.
     */
    private ArticlePrefs mArticlePrefs;

    private final static String ARG_KEY_EDIT_DATA = "edit_data";
    private final ArticleApi mArticleApi = ArticleApi.getInstance();
    /**
     * Holds the subscriptions made in onResume; onPause clears them so the subjects' callbacks
     * cannot reach a paused fragment.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Relays uploadMedia's terminal events to the onResume subscribers. A PublishSubject keeps no
     * past value, so anything emitted while nothing is subscribed is not replayed later.
     */
    private final PublishSubject<String> mMediaUploadErrorObservable = PublishSubject.create();
    private final PublishSubject<Entry> mMediaUploadCompleteObservable = PublishSubject.create();

    private ErrorDialogController mErrorDialogController;

    /**
     * Saved and restored through Icepick, so publication and comment changes made on this screen
     * survive recreation.
     */
    @State ArticleEditData mEditData;

    public static SettingPublicationFragment newInstance(ArticleEditData editData) {
        SettingPublicationFragment fragment = new SettingPublicationFragment();
        Bundle bundle = new Bundle();
        // onCreate reads this argument only when there is no saved state.
        bundle.putParcelable(ARG_KEY_EDIT_DATA, editData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation the saved copy is used instead of the arguments, because it may hold
        // status or comment changes made since the fragment was created.
        if (savedInstanceState == null) {
            mEditData = getArguments().getParcelable(ARG_KEY_EDIT_DATA);
        } else {
            Icepick.restoreInstanceState(this, savedInstanceState);
        }

        mArticlePrefs = new ArticlePrefs(getActivity(), GsonProvider.get());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_setting_publication, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_post_settings);
        getMainActivity().showPostButton(false);
        // Together with onCreateOptionsMenu, which clears the menu, this leaves the screen with no
        // option items.
        setHasOptionsMenu(true);

        // Created here, before onResume subscribes to it.
        mErrorDialogController = new ErrorDialogController(getActivity());

        // Requires mEditData to be non-null and its content list to hold entries at the title and
        // event indices.
        setupLayout();

        getView(R.id.setting_publication_linear_publication).setOnClickListener(this);
		getView(R.id.setting_publication_linear_comment).setOnClickListener(this);

        // 投稿済みかどうかでボタン表示を切り替え
        Button btn = getView(R.id.setting_publication_btn_post);
        btn.setOnClickListener(this);
        // The label follows the posted-id record in prefs, which postArticle adds to after a
        // successful add or update.
        btn.setText(mArticlePrefs.hasPostedEntryId(mEditData.getId()) ? R.string.btn_update : R.string.btn_post);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The results arrive through the subjects from uploadMedia and are moved to the main
        // thread before touching the UI.
        mSubscription.add(mMediaUploadErrorObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> showErrorDialog(error))
        );
        mSubscription.add(mMediaUploadCompleteObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entry -> goNextScreen(entry))
        );
        // Added to the same composite, so the error dialog controller's subscription is released
        // together with the others in onPause.
        mSubscription.add(mErrorDialogController.subscribe());
    }

    @Override
    public void onPause() {
        // An upload that is still running keeps going. Its result reaches the subjects, and is
        // delivered only if they are subscribed at that moment.
        dismissProgressDialog();
        mSubscription.clear();
        super.onPause();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Icepick.saveInstanceState(this, outState);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // Removes items other screens added to the shared menu.
            menu.clear();
        }
    }

	@Override
	public void onClick(View view) {
		// Clicks are ignored while the activity's click limit is active. The limit is started
		// before the click is handled, so a quick double tap on the post button does not call
		// postArticle twice.
		if (getMainActivity().isClickEventLimit()) {
			return;
		}

		getMainActivity().startClickEventLimit();

		int id = view.getId();
		if (id == R.id.setting_publication_linear_publication){
			// Passes the current status so the selection screen opens with it.
			getMainActivity().replaceFragment(SelectPublicationFragment.newInstance(mEditData.getStatus()),
					MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
		} else if (id == R.id.setting_publication_linear_comment){
			getMainActivity().replaceFragment(SelectCommentFragment.newInstance(mEditData.getCommentsFlg()),
					MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
		} else if (id == R.id.setting_publication_btn_post) {
            postArticle();
        }
	}

    private void setupLayout(){
        // Title
        TextView titleTxt = getView(R.id.setting_publication_txt_title);
        // The title is read from the content entry at INDEX_TITLE.
        titleTxt.setText(mEditData.getContent().get(ArticleEditContent.INDEX_TITLE).getText());

        // Event
        TextView eventTxt = getView(R.id.setting_publication_txt_event);
        Event event = mEditData.getContent().get(ArticleEditContent.INDEX_EVENT).getEvent();
        // The event is optional; when it is null, the text view keeps its layout default.
        if (event != null) {
            eventTxt.setText(event.getTag());
        }

        // Publication
        TextView publicationTxt = getView(R.id.setting_publication_txt_publication);
        // Any status other than ARTICLE_STATUS_PUBLIC is shown as private in gray.
        if(mEditData.getStatus() == APIConstant.ARTICLE_STATUS_PUBLIC){
            publicationTxt.setText(R.string.txt_publish_on_the_web);
            publicationTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_theme));
        } else {
            publicationTxt.setText(R.string.txt_publish_in_private);
            publicationTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_75));
        }

        // Comment
        TextView commentSettingTxt= getView(R.id.setting_publication_txt_comment);
        // Any flag other than ARTICLE_STATUS_COMMENT_ALLOW is shown as disallowed.
        if (mEditData.getCommentsFlg() == APIConstant.ARTICLE_STATUS_COMMENT_ALLOW) {
            commentSettingTxt.setText(R.string.txt_allow);
            commentSettingTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_theme));
        } else {
            commentSettingTxt.setText(R.string.txt_disallow);
            commentSettingTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_75));
        }
    }

	/**
	 * Updates the local copy and mirrors the value into the ArticleFragment found under its simple
	 * class name as tag. It does nothing more if that fragment is absent.
	 */
	public void updatePublication(int publication) {
        mEditData.setStatus(publication);
        Fragment fragment = getFragmentManager().findFragmentByTag(ArticleFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof ArticleFragment) {
            ArticleFragment articleFragment = (ArticleFragment) fragment;
            articleFragment.updatePublication(publication);
        }
	}

	/**
	 * Same pattern as updatePublication, applied to the comment flag.
	 */
	public void updateCommentSetting(int commentSetting){
        mEditData.setCommentsFlg(commentSetting);
        Fragment fragment = getFragmentManager().findFragmentByTag(ArticleFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof ArticleFragment) {
            ArticleFragment articleFragment = (ArticleFragment) fragment;
            articleFragment.updateCommentSetting(commentSetting);
        }
	}

    private void postArticle() {
        // The media is collected before the request, but it is uploaded only after the server
        // returns an entry, because the upload needs the entry id. The first list holds strings
        // and the second holds videos.
        final Pair<List<String>, List<Video>> mediaData = MediaUploadManager.getInstance().findMedia(mEditData.getContent(), true);
        // If there is at least one video, the progress dialog shows the video-upload message
        // instead of the default.
        showProgressDialog(!mediaData.second.isEmpty() ? ProgressDialogController.Message.VIDEO_UPLOAD : ProgressDialogController.Message.DEFAULT);

        // 1つもポストしていなければ追加
        if (TextUtils.isEmpty(mEditData.getId())) {
            mArticleApi.add(mEditData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entry -> {
                                // If the view is gone or the entry is null, nothing further runs,
                                // and no media is uploaded.
                                if (getView() != null && entry != null) {
                                    // Update content ID
                                    mEditData.setId(entry.getId());

                                    // Add content info into local DB
                                    ArticleDao.insert(getContext(), entry);

                                    // Add content id into shared_pref
                                    mArticlePrefs.addPostedEntryId(mEditData.getId());
                                    // The status chosen before the first post now belongs to the new id.
                                    mArticlePrefs.setDefaultPublicationStatus(mEditData.getId(), mEditData.getStatus());

                                    // Gives the new id to the editing ArticleFragment, if one is
                                    // found by tag, so that it refers to the posted entry.
                                    Fragment fragment = getFragmentManager().findFragmentByTag(ArticleFragment.class.getSimpleName());
                                    if (fragment != null && fragment instanceof ArticleFragment) {
                                        ArticleFragment articleFragment = (ArticleFragment) fragment;
                                        articleFragment.setEntryId(entry.getId());
                                    }

                                    // Media upload starts only now, after the id, DB row and prefs
                                    // have been updated.
                                    uploadMedia(entry, mediaData);
                                }
                            },
                            throwable -> {
                                // The dialog is dismissed first. The cast requires every failure
                                // from add to be a NetworkException.
                                dismissProgressDialog();
                                NetworkException error = (NetworkException) throwable;
                                mErrorDialogController.showNetworkErrorDialogIfNeeded(error);

                                if (getView() != null) {
                                    // On 401 the stored password is removed, and the login screen
                                    // opens in re-authentication mode with the server message.
                                    // Other errors show a dialog only when they have a non-empty
                                    // message.
                                    if (error.getCode() == 401){
                                        // Reset password and to re-login
                                        PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                        getMainActivity().replaceFragment(LoginFragment.newInstance(
                                                LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                                MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                                    } else if (!TextUtils.isEmpty(throwable.getMessage())){
                                        showErrorDialog(throwable.getMessage());
                                    }
                                }
                            }
                    );
        } else {
            // Update local DB and shared_pref
            mArticleApi.update(mEditData)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entry -> {
                                // As in the add branch, a missing view or a null entry stops the
                                // flow before the DB update and media upload.
                                if (getView() != null && entry != null) {
                                    // Update local article DB
                                    ArticleDao.updateEntry(getContext(), entry);

                                    // Add content id into shared_pref
                                    if (!mArticlePrefs.hasPostedEntryId(mEditData.getId())) {
                                        mArticlePrefs.addPostedEntryId(mEditData.getId());
                                    }

                                    uploadMedia(entry, mediaData);
                                }
                            },
                            throwable -> {
                                // The error handling matches the add branch: dismiss, cast to
                                // NetworkException, re-login on 401, and otherwise show the
                                // message if it is non-empty.
                                dismissProgressDialog();
                                NetworkException error = (NetworkException) throwable;
                                mErrorDialogController.showNetworkErrorDialogIfNeeded(error);

                                if (getView() != null) {
                                    if (error.getCode() == 401){
                                        // Reset password and to re-login
                                        PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                        getMainActivity().replaceFragment(LoginFragment.newInstance(
                                                LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                                MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                                    } else if (!TextUtils.isEmpty(throwable.getMessage())){
                                        showErrorDialog(throwable.getMessage());
                                    }
                                }
                            }
                    );
        }
    }

    private void uploadMedia(Entry entry, final Pair<List<String>, List<Video>> mediaData) {
        // Defaults to null when no user id is stored, and is passed to the upload manager as is.
        String userId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, null);
        final String entryId = entry.getId();
        // Because of concatWith, the status change is subscribed only after the media upload
        // completes. If the upload fails, the status change never runs and the error handler
        // fires. The status comes from the server's entry, not from mEditData.
        MediaUploadManager.getInstance().uploadMedia(getActivity(), userId, entryId, mediaData.first, mediaData.second)
                .concatWith(ArticleStatus.changeStatus(getActivity(), entryId, entry.getStatus()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> { } ,
                        throwable -> {
                            dismissProgressDialog();
                            // The message reaches showErrorDialog through the subject, and only
                            // while the fragment is resumed.
                            mMediaUploadErrorObservable.onNext(throwable.getMessage());
                        },
                        () -> {
                            dismissProgressDialog();
                            // Completion reaches goNextScreen through the subject, on the main
                            // thread and only while the fragment is resumed.
                            mMediaUploadCompleteObservable.onNext(entry);
                        }
                );
    }

    /**
     * Marks the TopFragment found by tag to refresh its list, then replaces this screen with the
     * after-post share screen. entry.getEvent() must be non-null, or reading its tag throws.
     */
    final void goNextScreen(Entry entry) {
        Fragment fragment = getFragmentManager().findFragmentByTag(TopFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof TopFragment) {
            TopFragment topFragment = (TopFragment) fragment;
            topFragment.setIsUpdateList(true);
        }
        getMainActivity().replaceFragment(
                SettingShareFragment.newInstance(
                        SettingShareFragment.SCREEN_TYPE_AFTER_POST,
                        entry.getId(),
                        entry.getShortTitle(),
                        entry.getContent(),
                        entry.getStatus(),
                        entry.getEvent().getTag(),
                        entry.getWebUrl(),
                        entry.getTwitterShareContent(),
                        entry.getLineShareContent()
                ),
                MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE
        );
    }
}
