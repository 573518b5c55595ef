/*
 * Runs the article editor screen. The article is a list of ArticleEditContent blocks in mEditData:
 * a title, an event, a play style when the current game's players flag is set, and then body text,
 * headings, images and videos, all shown through ArticleAdapter in a RecyclerView. Toolbar clicks
 * and adapter callbacks change those blocks in place and set mIsEditedArticle, which makes back
 * navigation ask before discarding. Saving goes through ArticleApi: an article without an id is
 * added, and after that it is updated by the id the server returned; each success also refreshes
 * the local ArticleDao store and the top list. A preview save then uploads the media and changes
 * the status before PreviewFragment opens. The upload results, the error dialog stream and a
 * five-minute auto-save timer are subscribed only between onResume and onPause.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.constant.RequestCode;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.data.converter.ArticleEditDataConverter;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.network.entity.Event;
import net.jalnedor.www.gameband.prefs.ArticlePrefs;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.activity.VideoTrimActivity;
import net.jalnedor.www.gameband.ui.adapter.ArticleAdapter;
import net.jalnedor.www.gameband.ui.dialog.VideoMenuDialogFragment;
import net.jalnedor.www.gameband.ui.utilty.ArticleFragmentItemDecoration;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.ui.utilty.ProgressDialogController;
import net.jalnedor.www.gameband.ui.view.SelectableEditText;
import net.jalnedor.www.gameband.util.ArticleStatus;
import net.jalnedor.www.gameband.util.ArticleUtils;
import net.jalnedor.www.gameband.util.GsonProvider;
import net.jalnedor.www.gameband.util.LogUtils;
import net.jalnedor.www.gameband.util.MediaUploadManager;
import net.jalnedor.www.gameband.util.PrefUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

@RuntimePermissions
public class ArticleFragment extends BaseFragment
        implements View.OnClickListener, ArticleAdapter.OnItemClickListener, VideoMenuDialogFragment.VideoMenuListenerProvider {

    /**
     * Block kinds stored as an ArticleEditContent data type. TITLE, HEADLINE, SUBHEAD and TEXT
     * hold Spanned text, IMAGE holds a file path, MOVIE holds a Video, EVENT holds an Event and
     * PLAY_STYLE holds an int. Only TEXT takes links and size spans, and HEADLINE and SUBHEAD take
     * color spans only, as canSetSizeSpan, canSetColorSpan, insertLink and setFooterViewStatus
     * check.
     */
    public static final int DATA_TYPE_TITLE = 0;
    public static final int DATA_TYPE_TEXT = 1;
    public static final int DATA_TYPE_HEADLINE = 2;
    public static final int DATA_TYPE_SUBHEAD = 3;
    public static final int DATA_TYPE_IMAGE = 4;
    public static final int DATA_TYPE_MOVIE = 5;
    public static final int DATA_TYPE_EVENT = 6;
    public static final int DATA_TYPE_PLAY_STYLE = 7;

    private static final String TAG = ArticleFragment.class.getSimpleName();
    private static final String ARG_KEY_ENTRY_ID = "entry_id";
    /**
     * Used as both the first delay and the period of the auto-save interval in onResume.
     */
    private static final int AUTO_SAVE_INTERVAL_MINUTES = 5;
    /**
     * Server id of the article being edited, or null for a new one. After the first creation it
     * comes from Icepick state rather than from the arguments.
     */
    @State String mEntryId;
    /**
     * Set by every edit path and cleared only after a successful post, update or auto-save. While
     * it is true, onBackPressed shows the discard dialog instead of going home.
     */
    @State boolean mIsEditedArticle = false;
    /**
     * Image files inserted in this session. The discard dialog deletes all of them from disk, and
     * deleting an image block removes its path so it is not touched again.
     */
    @State ArrayList<String> mAdditionImagePathList = new ArrayList<>();
    /**
     * Null until initPostData builds it or the server load finishes. Keeping it in saved state
     * lets onActivityCreated rebuild the adapter from the same blocks instead of reloading them.
     */
    @State ArticleEditData mEditData = null;
    /**
     * Adapter focus position copied here so that it survives recreation. onActivityCreated hands
     * it to a new adapter when mEditData is already present.
     */
    @State int mFocusPosition;
    /**
     * Set when inserting media also appended a trailing empty text block. The first image or video
     * load near the end clears it and scrolls to the last item once.
     */
    @State boolean mScrollToBottomAfterLoadMedia;
    private ArticleAdapter mArticleAdapter;
    private ArticlePrefs mArticlePrefs;
    private ErrorDialogController mErrorDialogController;
    /**
     * Kept so that changeTextStyleSettingView can leave the text toolbar open while the tutorial
     * dialog is showing.
     */
    private UtilDialogFragment mTutorialDialogFragment;
    private InputMethodManager mInputMethodManager;
    /**
     * Runs the delayed toolbar and keyboard changes that changeTextStyleSettingView posts.
     */
    private final Handler mHandler = new Handler();
    /**
     * Posted by changeTextStyleSettingView after it hides the keyboard.
     */
    private final Runnable mShowTextToolbarRunnable = ArticleFragment$$Lambda$1.lambdaFactory$(this);
    /**
     * Posted by changeTextStyleSettingView after it hides the text toolbar.
     */
    private final Runnable mShowSoftInputRunnable = ArticleFragment$$Lambda$2.lambdaFactory$(this);
    private final VideoPickerCallback mVideoPickerCallback = new VideoPickerCallback() {
        @Override
        public void onVideosChosen(List<ChosenVideo> chosenVideos) {
            // Only the first chosen video is used, because the trim screen works on a single file.
            onVideoPicked(chosenVideos.get(0));
        }

        @Override
        public void onError(String message) {
            onVideoPickError(message);
        }
    };
    /**
     * Set by pickVideo, and created again in onActivityResult when this instance has none.
     */
    private VideoPicker mVideoPicker;
    /**
     * Holds only the subscriptions made in onResume. clear() in onPause unsubscribes them but
     * leaves the composite usable, so the next onResume can add new ones.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * The error subject carries upload error messages and the complete subject carries the entry
     * id. Both are fed by uploadMedia's callbacks. A PublishSubject does not replay, so a value
     * emitted while the fragment is paused reaches no subscriber.
     */
    private final PublishSubject<String> mMediaUploadErrorObservable = PublishSubject.create();
    private final PublishSubject<String> mMediaUploadCompleteObservable = PublishSubject.create();
    private final ArticleApi mArticleApi = ArticleApi.getInstance();

    /**
     * Opens the text toolbar and turns the caption icon blue. It runs after a delay, so the
     * isAdded check keeps it from touching views once the fragment has been detached.
     */
    void _lambda$new$50() {
        if (!isAdded()) {
            return;
        }
        ImageButton imgbtnCaption = getView(R.id.article_imgbtn_caption);
        RelativeLayout relativeTextToolBar = getView(R.id.article_relative_text_tool);
        imgbtnCaption.setImageResource(R.mipmap.ic_title_blue_24dp);
        relativeTextToolBar.setVisibility(View.VISIBLE);
    }

    /**
     * Forces the soft keyboard onto whichever view has focus. It runs after a delay, hence the
     * isAdded check.
     */
    void _lambda$new$51() {
        if (!isAdded()) {
            return;
        }
        InputMethodManager inputMethodManager =
                (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        inputMethodManager.showSoftInput(currentFocus, InputMethodManager.SHOW_FORCED);
    }

    /**
     * A null entryId starts a new article, and a non-null one loads that entry from the server in
     * onActivityCreated.
     */
    public static ArticleFragment newInstance(String entryId) {
        ArticleFragment fragment = new ArticleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_ENTRY_ID, entryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation every @State field, mEntryId included, comes from the saved bundle, so the
        // arguments are read only on first creation.
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mEntryId = getArguments().getString(ARG_KEY_ENTRY_ID, null);
        }

        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mArticlePrefs = new ArticlePrefs(getActivity(), GsonProvider.get());
        // Clears any publication choice left over from an unsaved new article, so it does not
        // carry over to this one; a screen made again keeps its own.
        if (savedInstanceState == null) {
            mArticlePrefs.clearBeforePostingPublicationStatus();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Turns off the drawer swipe and shows a back-style navigation with the article title. The
        // activity's post button is hidden while this screen is shown.
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_article);
        getMainActivity().showPostButton(false);
        setHasOptionsMenu(true);

        mErrorDialogController = new ErrorDialogController(getActivity());

        RecyclerView articleRecycler = getView(R.id.article_recycler);
        articleRecycler.setHasFixedSize(true);
        articleRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The decoration gets the same players flag that decides, in initPostData, whether a play
        // style block exists.
        articleRecycler.addItemDecoration(
                new ArticleFragmentItemDecoration(getActivity(), getMainActivity().getCurrentGame().getPlayersFlag()));
        articleRecycler.setItemAnimator(new DefaultItemAnimator());

        if (mEditData != null) {
            mArticleAdapter = new ArticleAdapter(getActivity(), mEditData.getContent(),
                    getMainActivity().getCurrentGame().getPlayersFlag(), this);
            mArticleAdapter.setFocusPosition(mFocusPosition);
            mArticleAdapter.notifyDataSetChanged();
            articleRecycler.setAdapter(mArticleAdapter);
        } else if (mEntryId == null) {
            mEditData = initPostData();
            if (mArticleAdapter == null) {
                mArticleAdapter = new ArticleAdapter(getActivity(), mEditData.getContent(),
                        getMainActivity().getCurrentGame().getPlayersFlag(), this);
            }
            articleRecycler.setAdapter(mArticleAdapter);
            mArticleAdapter.notifyDataSetChanged();
        } else {
            // The load is asynchronous, so the adapter is created with a null list for now.
            setupEditData(mEntryId);
            mArticleAdapter = new ArticleAdapter(getActivity(), null,
                    getMainActivity().getCurrentGame().getPlayersFlag(), this);
            articleRecycler.setAdapter(mArticleAdapter);
        }

        // Every tool and tab button goes to onClick, which tells them apart by view id.
        getView(R.id.article_imgbtn_select_image).setOnClickListener(this);
        getView(R.id.article_imgbtn_caption).setOnClickListener(this);
        getView(R.id.article_imgbtn_link).setOnClickListener(this);
        getView(R.id.article_imgbtn_video).setOnClickListener(this);
        getView(R.id.article_btn_save_draft).setOnClickListener(this);
        getView(R.id.article_btn_preview).setOnClickListener(this);
        getView(R.id.article_btn_tab_caption).setOnClickListener(this);
        getView(R.id.article_btn_tab_size_or_color).setOnClickListener(this);
        getView(R.id.article_imgbtn_big_caption).setOnClickListener(this);
        getView(R.id.article_imgbtn_small_caption).setOnClickListener(this);

        // Each font button's tag is an APIConstant color or size value. onClick unboxes it with
        // (int) v.getTag(), so these tags must be Integers, and then maps the color tag through
        // ArticleUtils.getColorResource and the size tag through getTextSizeProportion.
        Button btnTextFontBlack = getView(R.id.article_btn_font_black);
        btnTextFontBlack.setTag(APIConstant.TEXT_COLOR_BLACK);
        btnTextFontBlack.setOnClickListener(this);
        Button btnTextFontRed = getView(R.id.article_btn_font_red);
        btnTextFontRed.setTag(APIConstant.TEXT_COLOR_RED);
        btnTextFontRed.setOnClickListener(this);
        Button btnTextFontOrange = getView(R.id.article_btn_font_orange);
        btnTextFontOrange.setTag(APIConstant.TEXT_COLOR_ORANGE);
        btnTextFontOrange.setOnClickListener(this);
        Button btnTextFontGreen = getView(R.id.article_btn_font_green);
        btnTextFontGreen.setTag(APIConstant.TEXT_COLOR_GREEN);
        btnTextFontGreen.setOnClickListener(this);
        Button btnTextFontBlue = getView(R.id.article_btn_font_blue);
        btnTextFontBlue.setTag(APIConstant.TEXT_COLOR_BLUE);
        btnTextFontBlue.setOnClickListener(this);

        Button btnTextFontSmall = getView(R.id.article_btn_font_small);
        btnTextFontSmall.setTag(APIConstant.TEXT_SIZE_SMALL);
        btnTextFontSmall.setOnClickListener(this);
        Button btnTextFontMiddle = getView(R.id.article_btn_font_middle);
        btnTextFontMiddle.setTag(APIConstant.TEXT_SIZE_MIDDLE);
        btnTextFontMiddle.setOnClickListener(this);
        Button btnTextFontLarge = getView(R.id.article_btn_font_large);
        btnTextFontLarge.setTag(APIConstant.TEXT_SIZE_LARGE);
        btnTextFontLarge.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Subscribed again on every resume, because onPause clears them. observeOn moves the
        // emitted values onto the main thread before they reach the views.
        mSubscription.add(mMediaUploadErrorObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ArticleFragment$$Lambda$3.lambdaFactory$(this)
                )
        );
        mSubscription.add(mMediaUploadCompleteObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ArticleFragment$$Lambda$4.lambdaFactory$(this)
                )
        );
        // Auto-save fires every 5 minutes while the fragment is resumed. The first run comes after
        // a full 5 minutes, and the timer restarts on every resume. The save runs on the main
        // thread, where the edit data is changed.
        mSubscription.add(
                Observable.interval(AUTO_SAVE_INTERVAL_MINUTES, AUTO_SAVE_INTERVAL_MINUTES, TimeUnit.MINUTES)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ArticleFragment$$Lambda$5.lambdaFactory$(this)
                        )
        );
        // The error dialog controller's own subscription is tied to the same resume window.
        mSubscription.add(mErrorDialogController.subscribe());
    }

    /**
     * Receives an entry id after a finished upload, stores it on the edit data and opens
     * PreviewFragment for that entry.
     */
    void _lambda$onResume$52(String entryId) {
        mEditData.setId(entryId);
        getMainActivity().replaceFragment(PreviewFragment.newInstance(PreviewFragment.SCREEN_TYPE_PREVIEW, entryId),
                MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }

    /**
     * The tick count is ignored, and each tick runs one auto-save attempt.
     */
    void _lambda$onResume$53(Long tick) {
        autoSave();
    }

    @Override
    public void onPause() {
        dismissProgressDialog();
        mSubscription.clear();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * The picker's result comes under Picker.PICK_VIDEO_DEVICE. The picker is rebuilt if this
     * instance lost it; it is a plain field and is not kept in the saved state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Picker.PICK_VIDEO_DEVICE) {
            if (mVideoPicker == null) {
                mVideoPicker = createVideoPicker(this, mVideoPickerCallback);
            }
            mVideoPicker.submit(data);
            // A null intent means the picker was left without a choice, so no progress dialog is
            // shown. Otherwise onVideoPicked or onVideoPickError dismisses the dialog shown here.
            if (data != null) {
                showProgressDialog();
            }
        }
        // The trim screen started in onVideoPicked returns a Video under "trimmed_video_path".
        if (requestCode == RequestCode.REQUEST_VIDEO_TRIM) {
            // The result code is not read, so only whether an intent came back decides if a video
            // block is inserted.
            if (data != null) {
                insertVideo(data.getParcelableExtra("trimmed_video_path"));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the dispatcher call pickVideo once the permission is granted.
        ArticleFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tab switching is handled before the click limit, so it is never throttled and never
        // starts the limit.
        if (id == R.id.article_btn_tab_caption
                || id == R.id.article_btn_tab_size_or_color) {
            changeTextToolTab(id);
            return;
        }

        // MainActivity's click limit drops clicks that come in quick succession. Once a click gets
        // through, startClickEventLimit blocks the next ones for a period that MainActivity sets.
        if (getMainActivity().isClickEventLimit()) {
            return;
        }
        getMainActivity().startClickEventLimit();

        if (id == R.id.article_imgbtn_select_image) {
            getMainActivity().replaceFragment(
                    SelectImageFragment.newInstance(SelectImageFragment.SELECTION_TYPE_SINGLE,
                            SelectImageFragment.IMAGE_TYPE_POSTING),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        } else if (id == R.id.article_imgbtn_caption) {
            RelativeLayout relativeTextToolBar = getView(R.id.article_relative_text_tool);
            // Opens the toolbar when it is GONE and closes it otherwise.
            changeTextStyleSettingView((relativeTextToolBar.getVisibility() == View.GONE));
        } else if (id == R.id.article_imgbtn_link) {
            getMainActivity().replaceFragment(InsertLinkFragment.newInstance(),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        } else if (id == R.id.article_imgbtn_video) {
            // The keyboard is hidden and the root view takes focus so that no editor keeps focus
            // behind the dialog. The adapter's focus position is copied into saved state while the
            // picker and trim screens are open.
            VideoMenuDialogFragment.show(this);
            mInputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            getView().requestFocus();
            mFocusPosition = mArticleAdapter.getFocusPosition();
        } else if (id == R.id.article_btn_save_draft) {
            postTemporaryArticle(true);
        } else if (id == R.id.article_btn_preview) {
            postTemporaryArticle(false);
        } else if (id == R.id.article_imgbtn_big_caption) {
            // Toggles the focused block between headline and body text. Making a headline joins
            // the lines, so "Hello\nWorld" becomes "HelloWorld". Because the text goes through
            // toString, any color or size spans on it are dropped as well.
            ArticleEditContent focusContent = mEditData.getContent().get(mArticleAdapter.getFocusPosition());
            if (focusContent.getDataType() == DATA_TYPE_HEADLINE) {
                focusContent.setDataType(DATA_TYPE_TEXT);
                mArticleAdapter.setFocusDataType(DATA_TYPE_TEXT);
            } else {
                focusContent.setDataType(DATA_TYPE_HEADLINE);
                mArticleAdapter.setFocusDataType(DATA_TYPE_HEADLINE);
                String headline = focusContent.getText().toString().replace("\n", "");
                focusContent.setText(new SpannedString(headline));
            }
            mArticleAdapter.notifyItemChanged(mArticleAdapter.getFocusPosition());
            mIsEditedArticle = true;
            // After the change the toolbar closes and the keyboard comes back, as
            // changeTextStyleSettingView(false) does.
            changeTextStyleSettingView(false);
        } else if (id == R.id.article_imgbtn_small_caption) {
            // Toggles between subhead and body text. As in the headline branch, the adapter's
            // focus data type follows, so the size buttons know the new type.
            ArticleEditContent focusContent = mEditData.getContent().get(mArticleAdapter.getFocusPosition());
            if (focusContent.getDataType() == DATA_TYPE_SUBHEAD) {
                focusContent.setDataType(DATA_TYPE_TEXT);
                mArticleAdapter.setFocusDataType(DATA_TYPE_TEXT);
            } else {
                focusContent.setDataType(DATA_TYPE_SUBHEAD);
                mArticleAdapter.setFocusDataType(DATA_TYPE_SUBHEAD);
                String subhead = focusContent.getText().toString().replace("\n", "");
                focusContent.setText(new SpannedString(subhead));
            }
            mArticleAdapter.notifyItemChanged(mArticleAdapter.getFocusPosition());
            mIsEditedArticle = true;
            changeTextStyleSettingView(false);
        } else if (id == R.id.article_btn_font_black
                || id == R.id.article_btn_font_red
                || id == R.id.article_btn_font_orange
                || id == R.id.article_btn_font_green
                || id == R.id.article_btn_font_blue) {
            // The tutorial dialog appears on every style click until its preference is set
            // elsewhere.
            showTutorialForTextStyleDialog();
            // The selection comes from the adapter's editor. A selection whose end is not after
            // its start is refused by canSetSpan.
            int fromIndex = mArticleAdapter.getSelectedStart();
            int endIndex = mArticleAdapter.getSelectedEnd();
            // The value is used as a color int, where 0 means remove the color.
            // setColorSpanToSelectedText never adds a span for 0.
            int colorResId = ArticleUtils.getColorResource((int) v.getTag());
            final int focusPosition = mArticleAdapter.getFocusPosition();
            Spanned spanned = mArticleAdapter.getArticleEditContents().get(focusPosition).getText();
            if (canSetColorSpan(fromIndex, endIndex, spanned)) {
                setColorSpanToSelectedText(focusPosition, spanned, fromIndex, endIndex, colorResId);
            }
        } else if (id == R.id.article_btn_font_small
                || id == R.id.article_btn_font_middle
                || id == R.id.article_btn_font_large) {
            showTutorialForTextStyleDialog();
            int fromIndex = mArticleAdapter.getSelectedStart();
            int endIndex = mArticleAdapter.getSelectedEnd();
            // A proportion of 1 means normal size, and setSizeSpanToSelectedText never adds a span
            // for it.
            float sizeProportion = ArticleUtils.getTextSizeProportion((int) v.getTag());
            final int focusPosition = mArticleAdapter.getFocusPosition();
            Spanned spanned = mArticleAdapter.getArticleEditContents().get(focusPosition).getText();
            if (canSetSizeSpan(fromIndex, endIndex, spanned)) {
                setSizeSpanToSelectedText(focusPosition, spanned, fromIndex, endIndex, sizeProportion);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        if (mIsEditedArticle) {
            showConfirmDeleteEditDataDialog();
        } else {
            getMainActivity().backHomeScreen();
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items that were added before, so that only the article menu is shown.
        if (menu != null) {
            menu.clear();
        }
        inflater.inflate(R.menu.article, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getMainActivity().isClickEventLimit()) {
            return super.onOptionsItemSelected(item);
        }
        getMainActivity().startClickEventLimit();

        int id = item.getItemId();
        if (id == R.id.action_article_next) {
            // Runs only when the article passes validation. An unsaved article takes the
            // publication choice stored before posting, and a saved one takes its per-entry
            // default. The choice is copied into the edit data before SettingPublicationFragment
            // opens with it.
            if (checkInputEditData()) {
                int status;
                String entryId = mEditData.getId();
                if (entryId == null) {
                    status = mArticlePrefs.beforePostingPublicationStatus();
                } else {
                    status = mArticlePrefs.defaultPublicationStatus(entryId);
                }
                mEditData.setStatus(status);
                getMainActivity().replaceFragment(SettingPublicationFragment.newInstance(mEditData),
                        MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFocusEditView(int dataType) {
        if (!isAdded()) {
            return;
        }
        setFooterViewStatus(dataType);
    }

    @Override
    public void onFocusEditView(int dataType, int prevFocusPosition, int newFocusPosition) {
        if (!isAdded()) {
            return;
        }
        setFooterViewStatus(dataType);
        // Moving focus to a different text-like block closes the text toolbar and brings the
        // keyboard back.
        if ((dataType == DATA_TYPE_HEADLINE || dataType == DATA_TYPE_SUBHEAD || dataType == DATA_TYPE_TEXT)
                && prevFocusPosition != newFocusPosition) {
            changeTextStyleSettingView(false);
        }
    }

    @Override
    public void onChangedText() {
        mIsEditedArticle = true;
    }

    @Override
    public void onClickFocusedEditText() {
        changeTextStyleSettingView(false);
    }

    @Override
    public void onSelectedText() {
        changeTextStyleSettingView(false);
    }

    @Override
    public void onEventClick(String eventId) {
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();
            getMainActivity().replaceFragment(EventFragment.newInstance(eventId),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        }
    }

    @Override
    public void onPlayStyleClick(int playStyle) {
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();
            getMainActivity().replaceFragment(SelectPlayStyleFragment.newInstance(playStyle),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        }
    }

    /**
     * The inserted image sits just before the trailing empty text block, so a load of either of
     * the last two items triggers the scroll. For example, with 7 items the last index is 6, and
     * an image at 5 passes the check 5 >= 5, so the list scrolls to item 6 and clears the flag.
     */
    @Override
    public void onImageLoaded(int position) {
        int lastItemPosition = mArticleAdapter.getItemCount() - 1;
        if (isAdded() && mScrollToBottomAfterLoadMedia && position >= lastItemPosition - 1) {
            mScrollToBottomAfterLoadMedia = false;
            RecyclerView recyclerView = getView(R.id.article_recycler);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(lastItemPosition, 0);
        }
    }

    @Override
    public void onDeleteImageClick(final int itemPosition, final ArticleEditContent articleEditContent) {
        if (getMainActivity().isClickEventLimit()) {
            return;
        }
        getMainActivity().startClickEventLimit();
        UtilDialogFragment dialogFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_TWO_BTN,
                getString(R.string.dlg_title_confirm), getString(R.string.dlg_msg_comfirm_delete_article_image));
        dialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), ArticleFragment$$Lambda$6.lambdaFactory$(this, articleEditContent, itemPosition));
        dialogFragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        dialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }

    /**
     * Deletes the image file only if it exists, and a failed delete is only logged. The block is
     * then removed from the list. If the block that moves into that position is the first body
     * paragraph and is empty text, it is rebound as well. The path also leaves
     * mAdditionImagePathList so that discarding does not try it again.
     */
    void _lambda$onDeleteImageClick$54(ArticleEditContent articleEditContent, int itemPosition, DialogInterface dialog, int which) {
        if (!TextUtils.isEmpty(articleEditContent.getImagePath())) {
            File deleteFile = new File(articleEditContent.getImagePath());
            if (deleteFile.exists()) {
                if (!deleteFile.delete()) {
                    Log.w("Image File", "Failed to delete a image file.");
                }
            }
        }
        mArticleAdapter.getArticleEditContents().remove(itemPosition);
        mArticleAdapter.notifyItemRemoved(itemPosition);
        if (itemPosition == mArticleAdapter.getFirstParagraphOfBody()
                && mArticleAdapter.getArticleEditContents().get(itemPosition).getDataType() == DATA_TYPE_TEXT) {
            boolean isEmptyContext = TextUtils.isEmpty(mArticleAdapter.getArticleEditContents().get(itemPosition).getText());
            if (isEmptyContext) {
                mArticleAdapter.notifyItemChanged(itemPosition);
            }
        }
        mAdditionImagePathList.remove(articleEditContent.getImagePath());
    }

    @Override
    public void onVideoLoaded(int position) {
        int lastItemPosition = mArticleAdapter.getItemCount() - 1;
        if (isAdded() && mScrollToBottomAfterLoadMedia && position >= lastItemPosition - 1) {
            mScrollToBottomAfterLoadMedia = false;
            RecyclerView recyclerView = getView(R.id.article_recycler);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(lastItemPosition, 0);
        }
    }

    @Override
    public void onDeleteVideoClick(final int itemPosition, final ArticleEditContent articleEditContent) {
        if (getMainActivity().isClickEventLimit()) {
            return;
        }
        getMainActivity().startClickEventLimit();
        UtilDialogFragment dialogFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_TWO_BTN,
                getString(R.string.dlg_title_confirm), getString(R.string.dlg_msg_comfirm_delete_article_video));
        dialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), ArticleFragment$$Lambda$7.lambdaFactory$(this, articleEditContent, itemPosition));
        dialogFragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        dialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }

    /**
     * Deletes the video and thumbnail files through removeVideoFile before removing the block.
     * Videos are not in mAdditionImagePathList, so there is nothing else to clear.
     */
    void _lambda$onDeleteVideoClick$55(ArticleEditContent articleEditContent, int itemPosition, DialogInterface dialog, int which) {
        removeVideoFile(articleEditContent);
        mArticleAdapter.getArticleEditContents().remove(itemPosition);
        mArticleAdapter.notifyItemRemoved(itemPosition);
        if (itemPosition == mArticleAdapter.getFirstParagraphOfBody()
                && mArticleAdapter.getArticleEditContents().get(itemPosition).getDataType() == DATA_TYPE_TEXT) {
            boolean isEmptyContext = TextUtils.isEmpty(mArticleAdapter.getArticleEditContents().get(itemPosition).getText());
            if (isEmptyContext) {
                mArticleAdapter.notifyItemChanged(itemPosition);
            }
        }
    }

    /**
     * Returns the live edit data and not a copy. It is null before it is built or loaded.
     */
    public ArticleEditData getEditData() {
        return mEditData;
    }

    /**
     * Does nothing while the edit data is still null.
     */
    public void setEntryId(String entryId) {
        if (mEditData != null) {
            mEditData.setId(entryId);
        }
    }

    public void insertSelectedEvent(Event event) {
        // The event is stored in the block at ArticleEditContent.INDEX_EVENT, and the size check
        // keeps a shorter list from throwing. The edited flag is set even when nothing was stored.
        if (mEditData != null && mEditData.getContent().size() > ArticleEditContent.INDEX_EVENT) {
            mEditData.getContent().get(ArticleEditContent.INDEX_EVENT).setEvent(event);
        }
        mIsEditedArticle = true;
    }

    public void insertSelectedPlayStyle(int playStyle) {
        // The play style goes into the block at the fixed INDEX_PLAY_STYLE index, and the same
        // size guard applies as for the event.
        if (mEditData != null && mEditData.getContent().size() > ArticleEditContent.INDEX_PLAY_STYLE) {
            mEditData.getContent().get(ArticleEditContent.INDEX_PLAY_STYLE).setPlayStyle(playStyle);
        }
        mIsEditedArticle = true;
    }

    /**
     * Inserts a link at the cursor, but only into a TEXT block that has focus.
     */
    public void insertLink(String inputText, String url) {
        if (mArticleAdapter != null && mEditData != null && mArticleAdapter.getFocusPosition() >= 0) {
            ArticleEditContent focusContent = mEditData.getContent().get(mArticleAdapter.getFocusPosition());
            if (focusContent.getDataType() == DATA_TYPE_TEXT) {
                Spanned currentText = focusContent.getText();
                final int cursorPosition = mArticleAdapter.getCursorPosition();
                // When the insertion point lies strictly inside a SPAN_EXCLUSIVE_EXCLUSIVE span,
                // Android stretches that span over the new text. Splitting the first color, size
                // and URL span that covers the cursor into two spans that meet at the cursor keeps
                // the link outside them. For example, red over 2..10 with the cursor at 5 becomes
                // red 2..5 and red 5..10, and inserting 3 characters leaves red at 2..5 and 8..13.
                // The text must be Spannable for these casts to work.
                if (cursorPosition < currentText.length()) {
                    ForegroundColorSpan[] colorSpans = currentText.getSpans(cursorPosition, cursorPosition + 1, ForegroundColorSpan.class);
                    if (colorSpans != null && colorSpans.length > 0) {
                        ForegroundColorSpan colorSpan = colorSpans[0];
                        int spanStart = currentText.getSpanStart(colorSpan);
                        // A span that already starts at the cursor has a boundary there and needs
                        // no split.
                        if (spanStart < cursorPosition) {
                            int spanEnd = currentText.getSpanEnd(colorSpan);
                            ((Spannable) currentText).setSpan(colorSpan, spanStart, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((Spannable) currentText).setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), cursorPosition, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    RelativeSizeSpan[] sizeSpans = currentText.getSpans(cursorPosition, cursorPosition + 1, RelativeSizeSpan.class);
                    if (sizeSpans != null && sizeSpans.length > 0) {
                        RelativeSizeSpan sizeSpan = sizeSpans[0];
                        int spanStart = currentText.getSpanStart(sizeSpan);
                        if (spanStart < cursorPosition) {
                            int spanEnd = currentText.getSpanEnd(sizeSpan);
                            ((Spannable) currentText).setSpan(sizeSpan, spanStart, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((Spannable) currentText).setSpan(new RelativeSizeSpan(sizeSpan.getSizeChange()), cursorPosition, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    URLSpan[] urlSpans = currentText.getSpans(cursorPosition, cursorPosition + 1, URLSpan.class);
                    if (urlSpans != null && urlSpans.length > 0) {
                        URLSpan urlSpan = urlSpans[0];
                        int spanStart = currentText.getSpanStart(urlSpan);
                        if (spanStart < cursorPosition) {
                            int spanEnd = currentText.getSpanEnd(urlSpan);
                            ((Spannable) currentText).setSpan(urlSpan, spanStart, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            ((Spannable) currentText).setSpan(new URLSpan(urlSpan.getURL()), cursorPosition, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // The link comes from the format_html_a string filled with the url first and the
                // text second, and Html.fromHtml turns it into spanned text. It goes into a copy
                // of the text, which then replaces the block's text.
                SpannableStringBuilder strBuilder = new SpannableStringBuilder(currentText);
                strBuilder.insert(mArticleAdapter.getCursorPosition(),
                        Html.fromHtml(String.format(getString(R.string.format_html_a), url, inputText)));
                focusContent.setText(strBuilder);
            }
            mIsEditedArticle = true;
        }
    }

    /**
     * Places a new image block. When focus is on the title, the event or the play style, the image
     * goes where the body begins; otherwise it goes right after the focused block. For example,
     * with the body starting at 2 and focus at 0 the image goes to 2, and with focus at 4 it goes
     * to 5.
     */
    public void insertImage(String filePath) {
        if (mArticleAdapter != null && mEditData != null) {
            mIsEditedArticle = true;
            ArticleEditContent addItem = new ArticleEditContent();
            addItem.setDataType(DATA_TYPE_IMAGE);
            addItem.setImagePath(filePath);
            if (mArticleAdapter.getFocusPosition() < mArticleAdapter.getFirstParagraphOfBody()) {
                mEditData.getContent().add(mArticleAdapter.getFirstParagraphOfBody(), addItem);
            } else {
                mEditData.getContent().add(mArticleAdapter.getFocusPosition() + 1, addItem);
            }
            mAdditionImagePathList.add(filePath);
            // When the image became the last block, an empty text block is appended so there is a
            // place to keep typing. For example, with 5 blocks and focus 4, the image lands at 5,
            // then 5 == 6 - 1, so a text block is added at 6. mFocusPosition is the value
            // onActivityCreated later gives to the adapter.
            if (mArticleAdapter.getFocusPosition() + 1 == mEditData.getContent().size() - 1) {
                addItem = new ArticleEditContent();
                addItem.setDataType(DATA_TYPE_TEXT);
                addItem.setText(new SpannedString(""));
                mEditData.getContent().add(addItem);
                mFocusPosition = mArticleAdapter.getItemCount() - 1;
                mScrollToBottomAfterLoadMedia = true;
            }
        }
    }

    /**
     * Uses the same placement rule as insertImage. It also tells the adapter about each insertion
     * and moves the adapter's focus itself, so the list updates without a rebuild.
     */
    private void insertVideo(Video video) {
        if (mArticleAdapter != null && mEditData != null) {
            ArticleEditContent addItem = new ArticleEditContent();
            addItem.setDataType(DATA_TYPE_MOVIE);
            addItem.setVideo(video);
            int addPosition;
            if (mArticleAdapter.getFocusPosition() < mArticleAdapter.getFirstParagraphOfBody()) {
                addPosition = mArticleAdapter.getFirstParagraphOfBody();
            } else {
                addPosition = mArticleAdapter.getFocusPosition() + 1;
            }
            mEditData.getContent().add(addPosition, addItem);
            mArticleAdapter.notifyItemInserted(addPosition);
            if (mArticleAdapter.getFocusPosition() + 1 == mEditData.getContent().size() - 1) {
                addItem = new ArticleEditContent();
                addItem.setDataType(DATA_TYPE_TEXT);
                addItem.setText(new SpannedString(""));
                mEditData.getContent().add(addItem);

                mArticleAdapter.notifyItemInserted(mEditData.getContent().size() - 1);
                mFocusPosition = mArticleAdapter.getItemCount() - 1;
                mArticleAdapter.setFocusPosition(mFocusPosition);
                mScrollToBottomAfterLoadMedia = true;
            }
            mIsEditedArticle = true;
        }
    }

    /**
     * An unsaved article keeps the choice in a single pending preference. A saved one stores it
     * under its entry id. The pending value moves under the new id once the first post or
     * auto-save succeeds.
     */
    public void updatePublication(int publication) {
        String entryId = mEditData.getId();
        if (entryId == null) {
            mArticlePrefs.setBeforePostingPublicationStatus(publication);
        } else {
            mArticlePrefs.setDefaultPublicationStatus(entryId, publication);
        }
        mIsEditedArticle = true;
    }

    public void updateCommentSetting(int commentsFlag) {
        mEditData.setCommentsFlg(commentsFlag);
        mIsEditedArticle = true;
    }

    /**
     * Builds a new article as a draft that allows comments, owned by the stored user and game ids.
     * Its blocks are, in order, an empty title, an empty event, a play style when the game's
     * players flag is set, and one empty body paragraph. Other methods read the event and play
     * style blocks by the fixed indexes in ArticleEditContent, so this order matters.
     */
    private ArticleEditData initPostData() {
        ArticleEditData editData = new ArticleEditData();
        editData.setUserId(PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, null));
        editData.setGameId(PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_ID, null));
        editData.setEventId(null);
        editData.setStatus(APIConstant.ARTICLE_STATUS_DRAFT);
        editData.setCommentsFlg(APIConstant.ARTICLE_STATUS_COMMENT_ALLOW);
        List<ArticleEditContent> articleContents = new ArrayList<>();
        ArticleEditContent title = new ArticleEditContent();
        title.setDataType(DATA_TYPE_TITLE);
        title.setText(new SpannedString(""));
        articleContents.add(title);
        ArticleEditContent event = new ArticleEditContent();
        event.setDataType(DATA_TYPE_EVENT);
        articleContents.add(event);
        if (getMainActivity().getCurrentGame().getPlayersFlag()) {
            ArticleEditContent playStyle = new ArticleEditContent();
            playStyle.setDataType(DATA_TYPE_PLAY_STYLE);
            playStyle.setPlayStyle(APIConstant.PLAY_STYLE_NO_SETTING);
            articleContents.add(playStyle);
        }
        ArticleEditContent body = new ArticleEditContent();
        body.setDataType(DATA_TYPE_TEXT);
        body.setText(new SpannedString(""));
        articleContents.add(body);
        editData.setContent(articleContents);
        return editData;
    }

    /**
     * Colors are allowed on body text, headlines and subheads, when canSetSpan also accepts the
     * selection.
     */
    private boolean canSetColorSpan(final int fromIndex, final int endIndex, Spanned spanned) {
        final int focusDataType = mArticleAdapter.getFocusDataType();
        if ((focusDataType == DATA_TYPE_TEXT
                || focusDataType == DATA_TYPE_HEADLINE
                || focusDataType == DATA_TYPE_SUBHEAD)
                && canSetSpan(fromIndex, endIndex, spanned)) {
            return true;
        }
        return false;
    }

    /**
     * Sizes are allowed only on body text.
     */
    private boolean canSetSizeSpan(int fromIndex, int endIndex, Spanned spanned) {
        final int focusDataType = mArticleAdapter.getFocusDataType();
        if (focusDataType == DATA_TYPE_TEXT
                && canSetSpan(fromIndex, endIndex, spanned)) {
            return true;
        }
        return false;
    }

    /**
     * Needs non-empty text and a selection of at least one character. A selection that overlaps a
     * link shows an error and is refused, so links never get their own color or size spans.
     */
    private boolean canSetSpan(final int fromIndex, final int endIndex, Spanned spanned) {
        final int selectedLength = endIndex - fromIndex;
        if (spanned.length() > 0 && selectedLength > 0) {
            URLSpan[] spans = spanned.getSpans(fromIndex, endIndex, URLSpan.class);
            if (spans != null && spans.length > 0) {
                showErrorDialog(getString(R.string.dlg_msg_cannot_setting_size_or_color_to_link));
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a color to the selection start..end while keeping the color spans in the text from
     * overlapping. The text must be a SpannableStringBuilder, because it is changed in place. Only
     * the first span in text order picks the case, and the branches below trim, split, extend or
     * remove spans before the new one is added.
     */
    private void setColorSpanToSelectedText(final int focusPosition, Spanned spanned, final int startPosition,
                                            final int endPosition, @ColorInt int colorCode) {
        SpannableStringBuilder spannableBuilder = (SpannableStringBuilder) spanned;
        boolean shouldAddSpan = true;
        boolean isColorChanged = true;
        ForegroundColorSpan[] spans = spannableBuilder.getSpans(startPosition, endPosition, ForegroundColorSpan.class);
        if (spans != null && spans.length != 0) {
            // getSpans returns the spans in the order they were set, so they are put in text order.
            Arrays.sort(spans, (a, b) -> spannableBuilder.getSpanStart(a) - spannableBuilder.getSpanStart(b));
            ForegroundColorSpan firstSpan = spans[0];
            int firstSpanStart = spannableBuilder.getSpanStart(firstSpan);
            int firstSpanEnd = spannableBuilder.getSpanEnd(firstSpan);
            int firstSpanColor = firstSpan.getForegroundColor();
            // The selection matches the first span exactly. The same color changes nothing and
            // skips the redraw; a different color removes the old span, and the new one is added
            // below.
            if (firstSpanStart == startPosition && firstSpanEnd == endPosition) {
                // selected span is same one.
                if (firstSpan.getForegroundColor() == colorCode) {
                    isColorChanged = false;
                } else {
                    spannableBuilder.removeSpan(firstSpan);
                }
            } else if (firstSpanStart < startPosition && endPosition < firstSpanEnd) {
                if (firstSpan.getForegroundColor() != colorCode) {
                    spannableBuilder.setSpan(firstSpan, firstSpanStart, startPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableBuilder.setSpan(new ForegroundColorSpan(firstSpanColor),
                            endPosition, firstSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mIsEditedArticle = true;
                } else {
                    shouldAddSpan = false;
                }
            } else if (firstSpanStart < startPosition) {
                // With a different color, the spans between the first and the last are removed.
                // The last span is cut to start at end, or removed if it ends inside the
                // selection, and the first is cut to end at start. For example, red 0..4 with 2..6
                // blue chosen gives red 0..2 and blue 2..6.
                if (firstSpan.getForegroundColor() != colorCode) {
                    if (spans.length > 1) {
                        int index = 0;
                        for (ForegroundColorSpan span : spans) {
                            // Skips index 0 and the last index, because those two spans are
                            // trimmed; the last is removed too when it ends inside the selection.
                            if (index > 0 && index < spans.length - 1) {
                                spannableBuilder.removeSpan(span);
                            }
                            index++;
                        }
                        ForegroundColorSpan lastSpan = spans[spans.length - 1];
                        int lastSpanEnd = spannableBuilder.getSpanEnd(lastSpan);
                        if (endPosition < lastSpanEnd) {
                            spannableBuilder.setSpan(lastSpan, endPosition, lastSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            spannableBuilder.removeSpan(lastSpan);
                        }
                    }
                    spannableBuilder.setSpan(firstSpan, firstSpanStart, startPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    int specifiedEndPosition = endPosition;
                    if (spans.length > 1) {
                        ForegroundColorSpan lastSpan = spans[spans.length - 1];
                        if (lastSpan.getForegroundColor() == colorCode) {
                            specifiedEndPosition = spannableBuilder.getSpanEnd(lastSpan);
                        }
                    }
                    int index = 0;
                    for (ForegroundColorSpan span : spans) {
                        if (index > 0) {
                            spannableBuilder.removeSpan(span);
                        }
                        index++;
                    }
                    spannableBuilder.setSpan(firstSpan, firstSpanStart, specifiedEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shouldAddSpan = false;
                }
                mIsEditedArticle = true;
            } else if (endPosition < firstSpanEnd) {
                if (firstSpan.getForegroundColor() != colorCode) {
                    spannableBuilder.setSpan(firstSpan, endPosition, firstSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableBuilder.setSpan(firstSpan, startPosition, firstSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shouldAddSpan = false;
                }
                mIsEditedArticle = true;
            } else {
                for (ForegroundColorSpan span : spans) {
                    spannableBuilder.removeSpan(span);
                }
                mIsEditedArticle = true;
            }
        } else {
            // With no spans in the way and color 0, there is nothing to change, so the redraw is
            // skipped.
            if (colorCode == 0) {
                // color 0 means no color span.
                isColorChanged = false;
            }
        }
        // Color 0 is never stored as a span.
        if (shouldAddSpan && colorCode != 0) {
            spannableBuilder.setSpan(
                    new ForegroundColorSpan(colorCode), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Rebinds the focused row so that the editor shows the changed spans.
        if (isColorChanged) {
            mArticleAdapter.notifyItemChanged(focusPosition);
        }
    }

    /**
     * Uses the same case analysis as setColorSpanToSelectedText, with RelativeSizeSpan in place of
     * ForegroundColorSpan and 1 as the proportion that means no span. For example, with 1.5 over
     * 0..5 and 3..7 chosen at 1.5, the first span starts before the selection and has the same
     * size, so it stretches to 0..7 and no new span is added.
     */
    private void setSizeSpanToSelectedText(final int focusPosition, Spanned spanned,
                                           final int startPosition, final int endPosition, float sizeProportion) {
        SpannableStringBuilder spannableBuilder = (SpannableStringBuilder) spanned;
        boolean shouldAddSpan = true;
        boolean isSizeChanged = true;
        RelativeSizeSpan[] spans = spannableBuilder.getSpans(startPosition, endPosition, RelativeSizeSpan.class);
        if (spans != null && spans.length != 0) {
            // getSpans returns the spans in the order they were set, so they are put in text order.
            Arrays.sort(spans, (a, b) -> spannableBuilder.getSpanStart(a) - spannableBuilder.getSpanStart(b));
            RelativeSizeSpan firstSpan = spans[0];
            int firstSpanStart = spannableBuilder.getSpanStart(firstSpan);
            int firstSpanEnd = spannableBuilder.getSpanEnd(firstSpan);
            float firstSpanSize = firstSpan.getSizeChange();
            if (firstSpanStart == startPosition && firstSpanEnd == endPosition) {
                // selected span is same one.
                if (firstSpan.getSizeChange() == sizeProportion) {
                    isSizeChanged = false;
                } else {
                    spannableBuilder.removeSpan(firstSpan);
                }
            } else if (firstSpanStart < startPosition && endPosition < firstSpanEnd) {
                if (firstSpan.getSizeChange() != sizeProportion) {
                    spannableBuilder.setSpan(firstSpan, firstSpanStart, startPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableBuilder.setSpan(new RelativeSizeSpan(firstSpanSize),
                            endPosition, firstSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mIsEditedArticle = true;
                } else {
                    shouldAddSpan = false;
                }
            } else if (firstSpanStart < startPosition) {
                if (firstSpan.getSizeChange() != sizeProportion) {
                    if (spans.length > 1) {
                        int index = 0;
                        for (RelativeSizeSpan span : spans) {
                            if (index > 0 && index < spans.length - 1) {
                                spannableBuilder.removeSpan(span);
                            }
                            index++;
                        }
                        RelativeSizeSpan lastSpan = spans[spans.length - 1];
                        int lastSpanEnd = spannableBuilder.getSpanEnd(lastSpan);
                        if (endPosition < lastSpanEnd) {
                            spannableBuilder.setSpan(lastSpan, endPosition, lastSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            spannableBuilder.removeSpan(lastSpan);
                        }
                    }
                    spannableBuilder.setSpan(firstSpan, firstSpanStart, startPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    int specifiedEndPosition = endPosition;
                    if (spans.length > 1) {
                        RelativeSizeSpan lastSpan = spans[spans.length - 1];
                        if (lastSpan.getSizeChange() == sizeProportion) {
                            specifiedEndPosition = spannableBuilder.getSpanEnd(lastSpan);
                        }
                    }
                    int index = 0;
                    for (RelativeSizeSpan span : spans) {
                        if (index > 0) {
                            spannableBuilder.removeSpan(span);
                        }
                        index++;
                    }
                    spannableBuilder.setSpan(firstSpan, firstSpanStart, specifiedEndPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shouldAddSpan = false;
                }
                mIsEditedArticle = true;
            } else if (endPosition < firstSpanEnd) {
                if (firstSpan.getSizeChange() != sizeProportion) {
                    spannableBuilder.setSpan(firstSpan, endPosition, firstSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableBuilder.setSpan(firstSpan, startPosition, firstSpanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shouldAddSpan = false;
                }
                mIsEditedArticle = true;
            } else {
                for (RelativeSizeSpan span : spans) {
                    spannableBuilder.removeSpan(span);
                }
                mIsEditedArticle = true;
            }
        } else {
            // With no spans in the way and proportion 1, nothing changes, so the redraw is
            // skipped.
            if (sizeProportion == 1) {
                // selected size is "normal"(no size change).
                isSizeChanged = false;
            }
        }
        if (shouldAddSpan && sizeProportion != 1) {
            spannableBuilder.setSpan(new RelativeSizeSpan(sizeProportion),
                    startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isSizeChanged) {
            mArticleAdapter.notifyItemChanged(focusPosition);
        }
    }

    /**
     * Loads the entry and converts it on the main thread, since map comes after observeOn. This
     * subscription is not in mSubscription, so it continues past onPause, and its callbacks check
     * getView before touching views.
     */
    private void setupEditData(String entryId) {
        mArticleApi.editData(entryId)
                .observeOn(AndroidSchedulers.mainThread())
                .map(ArticleFragment$$Lambda$8.lambdaFactory$(this))
                .subscribe(ArticleFragment$$Lambda$9.lambdaFactory$(this), ArticleFragment$$Lambda$10.lambdaFactory$(this));
    }

    ArticleEditData _lambda$setupEditData$56(Entry entry) {
        return ArticleEditDataConverter.fromEntry(getActivity(), entry);
    }

    /**
     * A result that arrives after the view is gone is dropped. A null conversion leaves the
     * adapter with its null list.
     */
    void _lambda$setupEditData$57(ArticleEditData articleEditData) {
        if (getView() == null) {
            return;
        }
        if (articleEditData != null) {
            mEditData = articleEditData;
            mArticleAdapter.setArticleEditContents(mEditData.getContent());
            mArticleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The cast assumes that every failure from editData is a NetworkException. Code 401 removes
     * the saved password and opens login with the screen type for an auth error during a get call.
     * Any other error with a message shows it in a dialog.
     */
    void _lambda$setupEditData$58(Throwable throwable) {
        NetworkException e = (NetworkException) throwable;
        mErrorDialogController.showNetworkErrorDialogIfNeeded(e);
        if (getView() != null) {
            if (e.getCode() == 401) {
                PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                getMainActivity().replaceFragment(LoginFragment.newInstance(
                        LoginFragment.SCREEN_TYPE_AUTH_ERROR_AT_GET_METHOD_API, throwable.getMessage()),
                        MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
            } else if (!TextUtils.isEmpty(throwable.getMessage())) {
                showErrorDialog(throwable.getMessage());
            }
        }
    }

    /**
     * TEXT enables both the style button and the link button, HEADLINE and SUBHEAD enable only the
     * style button, and the title and every non-text block disable both.
     */
    private void setFooterViewStatus(int dataType) {
        switch (dataType) {
            case DATA_TYPE_TEXT:
                setEnableTextStyleButton(true);
                setEnableLinkButton(true);
                break;
            case DATA_TYPE_TITLE:
                setEnableTextStyleButton(false);
                setEnableLinkButton(false);
                break;
            case DATA_TYPE_HEADLINE:
            case DATA_TYPE_SUBHEAD:
                setEnableTextStyleButton(true);
                setEnableLinkButton(false);
                break;
            default:
                setEnableTextStyleButton(false);
                setEnableLinkButton(false);
                break;
        }
    }

    /**
     * A disabled style button is dimmed to 0.7 alpha and also closes the text toolbar, so the
     * toolbar cannot stay open for a block that does not accept styles.
     */
    private void setEnableTextStyleButton(boolean enable) {
        ImageButton textStyleImageButton = getView(R.id.article_imgbtn_caption);
        if (enable) {
            textStyleImageButton.setAlpha(1f);
        } else {
            textStyleImageButton.setAlpha(0.7f);
            changeTextStyleSettingView(false);
        }
        textStyleImageButton.setEnabled(enable);
    }

    /**
     * The link button is dimmed to 0.7 alpha when disabled, but this does not close anything.
     */
    private void setEnableLinkButton(boolean enable) {
        ImageButton linkImageButton = getView(R.id.article_imgbtn_link);
        if (enable) {
            linkImageButton.setAlpha(1f);
        } else {
            linkImageButton.setAlpha(0.7f);
        }
        linkImageButton.setEnabled(enable);
    }

    /**
     * Both directions act only when the focused view is a SelectableEditText. Opening hides the
     * keyboard and shows the toolbar 490 ms later. Closing is skipped while the tutorial dialog is
     * showing; otherwise it hides the toolbar at once and shows the keyboard 460 ms later. Posted
     * runnables are never removed, so quick repeated calls each run their own delayed step.
     */
    private void changeTextStyleSettingView(boolean isShownTextToolbar) {
        ImageButton imgbtnCaption = getView(R.id.article_imgbtn_caption);
        RelativeLayout relativeTextToolBar = getView(R.id.article_relative_text_tool);
        View currentFocus = getActivity().getCurrentFocus();
        if (isShownTextToolbar) {
            if (currentFocus != null && currentFocus instanceof SelectableEditText) {
                mInputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                mHandler.postDelayed(mShowTextToolbarRunnable, 490);
            }
        } else {
            if (mTutorialDialogFragment == null || mTutorialDialogFragment.getDialog() == null
                    || !mTutorialDialogFragment.getDialog().isShowing()) {
                if (currentFocus != null && currentFocus instanceof SelectableEditText) {
                    imgbtnCaption.setImageResource(R.mipmap.ic_title_black_24dp);
                    relativeTextToolBar.setVisibility(View.GONE);
                    mHandler.postDelayed(mShowSoftInputRunnable, 460);
                }
            }
        }
    }

    /**
     * The chosen tab is disabled with a gray background and the other tab is enabled with the
     * white effect background. Only the panel for the chosen tab stays visible.
     */
    private void changeTextToolTab(int toolTabTypeResId) {
        Button btnToolTabCaption = getView(R.id.article_btn_tab_caption);
        Button btnToolTabSizeOrColor = getView(R.id.article_btn_tab_size_or_color);
        LinearLayout linearCaptionLayout = getView(R.id.article_linear_caption);
        LinearLayout linearSizeOrColorLayout = getView(R.id.article_linear_size_or_color);
        if (toolTabTypeResId == R.id.article_btn_tab_caption) {
            btnToolTabCaption.setEnabled(false);
            btnToolTabCaption.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_ee));
            btnToolTabSizeOrColor.setEnabled(true);
            Drawable drawableBackgroundTabTextTool = ContextCompat.getDrawable(getContext(), R.drawable.btn_effect_white);
            btnToolTabSizeOrColor.setBackground(drawableBackgroundTabTextTool);
            linearCaptionLayout.setVisibility(View.VISIBLE);
            linearSizeOrColorLayout.setVisibility(View.GONE);
        } else if (toolTabTypeResId == R.id.article_btn_tab_size_or_color) {
            btnToolTabSizeOrColor.setEnabled(false);
            btnToolTabSizeOrColor.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_ee));
            btnToolTabCaption.setEnabled(true);
            Drawable drawableBackgroundTabTextTool = ContextCompat.getDrawable(getContext(), R.drawable.btn_effect_white);
            btnToolTabCaption.setBackground(drawableBackgroundTabTextTool);
            linearSizeOrColorLayout.setVisibility(View.VISIBLE);
            linearCaptionLayout.setVisibility(View.GONE);
        }
    }

    private void showConfirmDeleteEditDataDialog() {
        UtilDialogFragment dialogFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_TWO_BTN,
                getString(R.string.dlg_title_confirm), getString(R.string.dlg_msg_confirm_delete_edit_data));
        dialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), ArticleFragment$$Lambda$11.lambdaFactory$(this));
        dialogFragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        dialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }

    /**
     * Confirming the discard deletes only the images added in this session, then pops the back
     * stack without saving anything. Video files are left in place.
     */
    void _lambda$showConfirmDeleteEditDataDialog$59(DialogInterface dialog, int which) {
        for (String imgPath : mAdditionImagePathList) {
            File deleteFile = new File(imgPath);
            if (deleteFile.exists()) {
                if (!deleteFile.delete()) {
                    Log.w("Image File", "Failed to delete a image file.");
                }
            }
        }
        getMainActivity().popBackStack();
    }

    /**
     * Does nothing when the block has no video. Both files are deleted only if they exist, and a
     * failure is only logged.
     */
    private void removeVideoFile(ArticleEditContent content) {
        Video video = content.getVideo();
        if (video != null) {
            File deleteVideoFile = new File(video.videoPath);
            if (deleteVideoFile.exists()) {
                if (!deleteVideoFile.delete()) {
                    LogUtils.w(TAG, "Failed to delete a video file.");
                }
            }
            File deleteThumbnailFile = new File(video.thumbnailPath);
            if (deleteThumbnailFile.exists()) {
                if (!deleteThumbnailFile.delete()) {
                    LogUtils.w(TAG, "Failed to delete a thumbnail file.");
                }
            }
        }
    }

    /**
     * The tutorial dialog is shown as long as the read preference is false or missing.
     */
    private void showTutorialForTextStyleDialog() {
        if (!PrefUtils.getBoolean(getContext(), PrefConstant.SP_KEY_READ_TUTORIAL_TEXT_STYLE, false)) {
            mTutorialDialogFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_EDIT_TUTORIAL_TEXT_STYLE, true);
            mTutorialDialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT_IN_VIEW);
        }
    }

    /**
     * findMedia collects the image paths and videos to upload, and it is told whether the article
     * already has a server id. The video upload message is used only for a preview save that has
     * videos, because a draft save uploads no media. An empty id means the article is added;
     * otherwise it is updated.
     */
    private void postTemporaryArticle(boolean isDraftSave) {
        if (checkInputEditData()) {
            Pair<List<String>, List<Video>> media =
                    MediaUploadManager.getInstance().findMedia(mEditData.getContent(), !TextUtils.isEmpty(mEditData.getId()));
            showProgressDialog(
                    !isDraftSave && !media.second.isEmpty()
                            ? ProgressDialogController.Message.VIDEO_UPLOAD
                            : ProgressDialogController.Message.DEFAULT
            );
            if (TextUtils.isEmpty(mEditData.getId())) {
                /* post */
                postArticle(isDraftSave, media);
            } else {
                /* update */
                updateArticle(isDraftSave, media);
            }
        }
    }

    private void postArticle(boolean isDraftSave, Pair<List<String>, List<Video>> media) {
        // A new article is always created as a draft, both for a draft save and for a preview.
        mEditData.setStatus(APIConstant.ARTICLE_STATUS_DRAFT);
        mArticleApi.add(mEditData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ArticleFragment$$Lambda$12.lambdaFactory$(this, isDraftSave, media),
                        ArticleFragment$$Lambda$13.lambdaFactory$(this)
                );
    }

    /**
     * Ignored if the view is gone or no entry came back. Otherwise the new id is stored, the
     * pending publication choice moves to that id's key and is cleared, and the entry goes into
     * the local store with the top list marked for refresh. A draft save ends with a toast; a
     * preview continues with uploadMedia, whose completion opens the preview.
     */
    void _lambda$postArticle$60(boolean isDraftSave, Pair<List<String>, List<Video>> media, Entry entry) {
        if (getView() == null || entry == null) {
            return;
        }

        String entryId = entry.getId();
        mEditData.setId(entryId);
        int publicationStatus = mArticlePrefs.beforePostingPublicationStatus();
        mArticlePrefs.setDefaultPublicationStatus(mEditData.getId(), publicationStatus);
        mArticlePrefs.clearBeforePostingPublicationStatus();
        mIsEditedArticle = false;
        ArticleDao.insert(getContext(), entry);
        Fragment fragment =
                getFragmentManager().findFragmentByTag(TopFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof TopFragment) {
            ((TopFragment) fragment).setIsUpdateList(true);
        }

        if (isDraftSave) {
            dismissProgressDialog();
            showToastCompletedSaveDraft();
        } else {
            String userId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, null);
            uploadMedia(entry, userId, media);
        }
    }

    /**
     * Always dismisses the progress dialog first. The cast assumes a NetworkException. Code 401
     * removes the saved password and opens login for re-authentication, and any other error with a
     * message shows it.
     */
    void _lambda$postArticle$61(Throwable throwable) {
        dismissProgressDialog();

        NetworkException e = (NetworkException) throwable;
        mErrorDialogController.showNetworkErrorDialogIfNeeded(e);
        if (getView() != null) {
            if (e.getCode() == 401) {
                PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                getMainActivity().replaceFragment(
                        LoginFragment.newInstance(
                                LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()
                        ),
                        MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE
                );
            } else if (!TextUtils.isEmpty(throwable.getMessage())) {
                showErrorDialog(throwable.getMessage());
            }
        }
    }

    private void updateArticle(boolean isDraftSave, Pair<List<String>, List<Video>> media) {
        // The status held before the call is captured so that the failure handler can put it back.
        // Only a draft save forces draft; a preview sends the status the article already has.
        final int beforeStatus = mEditData.getStatus();
        if (isDraftSave) {
            mEditData.setStatus(APIConstant.ARTICLE_STATUS_DRAFT);
        }
        mArticleApi.update(mEditData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ArticleFragment$$Lambda$14.lambdaFactory$(this, isDraftSave, media),
                        ArticleFragment$$Lambda$15.lambdaFactory$(this, beforeStatus)
                );
    }

    /**
     * Like the post success handler, but the id is already known, so the local entry is updated
     * and no publication choice moves.
     */
    void _lambda$updateArticle$62(boolean isDraftSave, Pair<List<String>, List<Video>> media, Entry entry) {
        if (getView() == null || entry == null) {
            return;
        }

        mIsEditedArticle = false;
        ArticleDao.updateEntry(getContext(), entry);
        Fragment fragment =
                getFragmentManager().findFragmentByTag(TopFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof TopFragment) {
            ((TopFragment) fragment).setIsUpdateList(true);
        }

        if (isDraftSave) {
            dismissProgressDialog();
            showToastCompletedSaveDraft();
        } else {
            String userId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, null);
            uploadMedia(entry, userId, media);
        }
    }

    /**
     * Restores the status that updateArticle may have replaced with draft, so that a failed draft
     * save does not leave the article marked as draft. The rest follows the post error handler.
     */
    void _lambda$updateArticle$63(int beforeStatus, Throwable throwable) {
        dismissProgressDialog();

        mEditData.setStatus(beforeStatus);

        NetworkException e = (NetworkException) throwable;
        mErrorDialogController.showNetworkErrorDialogIfNeeded(e);
        if (getView() != null) {
            if (e.getCode() == 401) {
                PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                getMainActivity().replaceFragment(
                        LoginFragment.newInstance(
                                LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()
                        ),
                        MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE
                );
            } else if (!TextUtils.isEmpty(throwable.getMessage())) {
                showErrorDialog(throwable.getMessage());
            }
        }
    }

    /**
     * Uploads the images and videos, and through concatWith starts the status change only after
     * the uploads finish. Emitted items are ignored. An error goes to the error subject, and
     * completion sends the entry id to the complete subject, which the resumed fragment turns into
     * the preview. This subscription is not in mSubscription.
     */
    private void uploadMedia(Entry entry, String userId, Pair<List<String>, List<Video>> media) {
        String entryId = entry.getId();
        MediaUploadManager.getInstance()
                .uploadMedia(getActivity(), userId, entryId, media.first, media.second)
                .concatWith(ArticleStatus.changeStatus(getActivity(), entryId, entry.getStatus()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ArticleFragment$$Lambda$16.lambdaFactory$(),
                        ArticleFragment$$Lambda$17.lambdaFactory$(this),
                        ArticleFragment$$Lambda$18.lambdaFactory$(this, entryId)
                );
    }

    static void _lambda$uploadMedia$64(Object result) {
        // just ignore.
    }

    void _lambda$uploadMedia$65(Throwable throwable) {
        dismissProgressDialog();
        mMediaUploadErrorObservable.onNext(throwable.getMessage());
    }

    void _lambda$uploadMedia$66(String entryId) {
        dismissProgressDialog();
        mMediaUploadCompleteObservable.onNext(entryId);
    }

    /**
     * The article needs some text or image, and an event in block 1. Both messages are joined by a
     * newline into one dialog. An entry not loaded (yet) has nothing to check or send.
     */
    private boolean checkInputEditData() {
        if (mEditData == null) {
            return false;
        }
        boolean hasNoProblem = true;
        StringBuilder errMsgBuilder = new StringBuilder();
        List<ArticleEditContent> contents = mEditData.getContent();
        boolean isEmpty = true;
        // The loop stops at the first text-like block that has text or the first image that has a
        // path. Videos, events and play styles do not count, so an article holding only a video is
        // treated as empty.
        for (ArticleEditContent content : contents) {
            if (content.getDataType() == DATA_TYPE_TITLE
                    || content.getDataType() == DATA_TYPE_HEADLINE
                    || content.getDataType() == DATA_TYPE_SUBHEAD
                    || content.getDataType() == DATA_TYPE_TEXT) {
                if (!TextUtils.isEmpty(content.getText())) {
                    isEmpty = false;
                    break;
                }
            } else if (content.getDataType() == DATA_TYPE_IMAGE) {
                if (!TextUtils.isEmpty(content.getImagePath())) {
                    isEmpty = false;
                    break;
                }
            }
        }
        if (isEmpty) {
            errMsgBuilder.append(getString(R.string.dlg_msg_input_title_or_body));
            hasNoProblem = false;
        }
        // Reads the event block by its fixed index without a size check.
        if (contents.get(ArticleEditContent.INDEX_EVENT).getEvent() == null) {
            if (errMsgBuilder.length() > 0) {
                errMsgBuilder.append("\n");
            }
            errMsgBuilder.append(getString(R.string.dlg_msg_select_event));
            hasNoProblem = false;
        }

        // The error dialog is shown here for every caller, including auto-save.
        if (!hasNoProblem) {
            showErrorDialog(errMsgBuilder.toString());
        }
        return hasNoProblem;
    }

    /**
     * Shows the draft-saved message as a centered toast with a custom view.
     */
    private void showToastCompletedSaveDraft() {
        LayoutInflater inflater =
                (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_save_draft, getView(R.id.toast_linear_root));
        Toast toast = new Toast(getActivity());
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Used only by auto-save, with a fixed message.
     */
    private void showToastCompletedAutoSaveDraft() {
        Toast.makeText(getActivity(), "記事を自動保存しました", Toast.LENGTH_SHORT).show();
    }

    /**
     * The trim option goes through the permission check before the picker opens. The create option
     * does nothing.
     */
    @Override
    public VideoMenuDialogFragment.VideoMenuListener getVideoEditMenuListener() {
        return new VideoMenuDialogFragment.VideoMenuListener() {
            @Override
            public void onTrimmingVideoClick() {
                ArticleFragmentPermissionsDispatcher.pickVideoWithCheck(ArticleFragment.this);
            }

            @Override
            public void onCreateVideoClick() {
            }
        };
    }

    //
    // VideoMenuDialogFragment
    //

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void pickVideo() {
        mVideoPicker = createVideoPicker(this, mVideoPickerCallback);
        mVideoPicker.pickVideo();
    }

    /**
     * Static and stateless, so onActivityResult can build a picker the same way. Metadata and
     * preview images are turned off, and the files are cached in the external cache directory.
     */
    private static VideoPicker createVideoPicker(Fragment fragment, VideoPickerCallback callback) {
        VideoPicker videoPicker = new VideoPicker(fragment);
        videoPicker.shouldGenerateMetadata(false);
        videoPicker.shouldGeneratePreviewImages(false);
        videoPicker.setCacheLocation(CacheLocation.EXTERNAL_CACHE_DIR);
        videoPicker.setVideoPickerCallback(callback);
        return videoPicker;
    }

    /**
     * Dismisses the progress dialog that onActivityResult opened and starts the trim screen on the
     * original file path. Its result comes back under REQUEST_VIDEO_TRIM.
     */
    private void onVideoPicked(ChosenVideo video) {
        dismissProgressDialog();
        Intent intent = VideoTrimActivity.createIntent(getActivity(), video.getOriginalPath());
        startActivityForResult(intent, RequestCode.REQUEST_VIDEO_TRIM);
    }

    /**
     * The picker's message is not shown; the user sees a fixed toast instead.
     */
    private void onVideoPickError(String message) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), "動画を読み込めませんでした", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on each timer tick. Invalid input shows the validation dialog at every tick. Both
     * branches set the status to draft in the edit data, even for an article that already has an
     * id, and no media is uploaded.
     */
    private void autoSave() {
        if (checkInputEditData()) {
            if (TextUtils.isEmpty(mEditData.getId())) {
                mEditData.setStatus(APIConstant.ARTICLE_STATUS_DRAFT);
                mArticleApi.add(mEditData)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ArticleFragment$$Lambda$19.lambdaFactory$(this), ArticleFragment$$Lambda$20.lambdaFactory$()
                        );
            } else {
                mEditData.setStatus(APIConstant.ARTICLE_STATUS_DRAFT);
                mArticleApi.update(mEditData)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                ArticleFragment$$Lambda$21.lambdaFactory$(this), ArticleFragment$$Lambda$22.lambdaFactory$()
                        );
            }
        }
    }

    /**
     * Result of the add branch of autoSave. Ignored if the view is gone or no entry came back.
     */
    void _lambda$autoSave$67(Entry entry) {
        if (getView() == null || entry == null) {
            return;
        }
        autoSaveFinished(entry, true);
    }

    /**
     * Auto-save failures are ignored, so the next tick simply tries again.
     */
    static void _lambda$autoSave$68(Throwable throwable) {
    }

    /**
     * Result of the update branch of autoSave, with the same guards.
     */
    void _lambda$autoSave$69(Entry entry) {
        if (getView() == null || entry == null) {
            return;
        }
        autoSaveFinished(entry, false);
    }

    static void _lambda$autoSave$70(Throwable throwable) {
    }

    /**
     * When shouldPost is true, the id and the publication choice move just as in the post success
     * handler and the entry is inserted locally; otherwise the local entry is updated. In both
     * cases the edit flag is cleared, so back navigation no longer asks.
     */
    private void autoSaveFinished(Entry entry, boolean shouldPost) {
        String entryId = entry.getId();
        if (shouldPost) {
            mEditData.setId(entryId);
            int publicationStatus = mArticlePrefs.beforePostingPublicationStatus();
            mArticlePrefs.setDefaultPublicationStatus(mEditData.getId(), publicationStatus);
            mArticlePrefs.clearBeforePostingPublicationStatus();
            ArticleDao.insert(getContext(), entry);
        } else {
            ArticleDao.updateEntry(getContext(), entry);
        }
        mIsEditedArticle = false;
        Fragment fragment =
                getFragmentManager().findFragmentByTag(TopFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof TopFragment) {
            ((TopFragment) fragment).setIsUpdateList(true);
        }
        showToastCompletedAutoSaveDraft();
    }
}
