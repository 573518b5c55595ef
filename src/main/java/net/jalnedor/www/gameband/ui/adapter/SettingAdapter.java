/*
 * Drives a fixed 17-row settings list in a RecyclerView: each position maps to a row type
 * (caption, profile image, short text input, introduction, URL input, plain text link or logout),
 * and onBindViewHolder fills the row by position. Edit fields start as null, meaning "not edited",
 * so binding shows the matching value from the current User instead. Text watchers on the input
 * rows copy every change back into those fields, choosing the field from the tag that binding puts
 * on each EditText. Callers read the edits through the public getters, discard them with
 * initInputData and receive taps through OnItemClickListener; setUser has to happen before binding
 * for the User's values to appear.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.entity.User;
import net.jalnedor.www.gameband.ui.utilty.RoundedCornerTransformation;
import net.jalnedor.www.gameband.util.LocalUtils;
import net.jalnedor.www.gameband.util.PrefUtils;

/**
 * Rows are identified only by adapter position, so getItemViewType, the position switches in
 * onBindViewHolder and FIXING_ITEM_COUNT must agree; moving or adding a row means editing all
 * three.
 */
public class SettingAdapter extends RecyclerView.Adapter {

    private static final String TAG = SettingAdapter.class.getSimpleName();
    /**
     * Cell types passed to OnItemClickListener.onClickCell; onBindViewHolder stores one on each
     * plain text row's view as its tag, and TextViewHolder reads it back on click.
     */
    public static final int CELL_TYPE_TYPE_PASSWORD    = 0;
    public static final int CELL_TYPE_AGREEMENT        = 1;
    public static final int CELL_TYPE_PRIVACY_POLICY   = 2;
    public static final int CELL_TYPE_CONTACT          = 3;
    public static final int CELL_TYPE_PROFILE          = 4;
    /**
     * Tag values read by the InputTextViewHolder watcher to pick which field an EditText edits;
     * they repeat the URL tag values below, but each set is only read by its own holder class.
     */
    private static final int EDIT_TEXT_TYPE_NICKNAME    = 0;
    private static final int EDIT_TEXT_TYPE_ACCOUNT     = 1;
    private static final int EDIT_TEXT_TYPE_MAIL_ADDRESS = 2;
    /**
     * Tag values read by the InputUrlViewHolder watcher to pick the URL field to update.
     */
    private static final int EDIT_URL_TYPE_TWITTER    = 0;
    private static final int EDIT_URL_TYPE_YOUTUBE   = 1;
    private static final int EDIT_URL_TYPE_LOBI = 2;
    private static final int EDIT_URL_TYPE_KAMCORD = 3;

    /**
     * Covers positions 0 through 16; getItemViewType sends every position it does not list (2 and
     * 12 to 15) to the plain text row type.
     */
    private static final int FIXING_ITEM_COUNT         = 17;

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int ITEM_TYPE_CAPTION         = 0;
    private static final int ITEM_TYPE_IMAGE           = 1;
    private static final int ITEM_TYPE_INPUT_TEXT      = 2;
    private static final int ITEM_TYPE_INPUT_INTRODUCTION = 3;
    private static final int ITEM_TYPE_INPUT_URL       = 4;
    private static final int ITEM_TYPE_LOGOUT          = 5;
    private static final int ITEM_TYPE_CHECKBOX        = 6;
    private static final int ITEM_TYPE_TEXT            = 7;

    private final Context mContext;
    private final OnItemClickListener mListener;
    /**
     * Pending edits. Null means the row has no edit (or, for nickname, account and email, was
     * cleared), and binding then falls back to the User's stored value.
     */
    private String mNicknameStr;
    private String mEmailStr;
    private String mAccountStr;
    private String mIntroductionStr;
    private String mTwitterUrl;
    private String mYoutubeUrl;
    private String mLobiUrl;
    private String mKamcordUrl;


    /**
     * Notification switch state, loaded from preferences in initInputData with a default of true
     * and changed when the switch is tapped.
     */
    private boolean isCheckNotification;


    /**
     * Source of the initial field values; may be null, and every bind branch checks it before
     * reading from it.
     */
    private User mUser;

    /**
     * initInputData runs last because it reads preferences through mContext, which has to be
     * assigned first.
     */
    public SettingAdapter(Context context, OnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;

        initInputData();
    }

    /**
     * Holds only the caption label; onBindViewHolder chooses its text by position.
     */
    public class CaptionViewHolder extends RecyclerView.ViewHolder {
        public final TextView mCaptionTxt;

        public CaptionViewHolder(View itemView) {
            super(itemView);
            mCaptionTxt = itemView.findViewById(R.id.setting_txt_caption);
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;
        public final TextView mLabelTxt;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.setting_img_image);
            mLabelTxt = itemView.findViewById(R.id.setting_txt_image_title);

            // A tap anywhere on the row goes to the listener with no position, as there is a
            // single image row.
            itemView.setOnClickListener(view -> SettingAdapter.this.mListener.onClickImage());
        }
    }

    public class InputTextViewHolder extends RecyclerView.ViewHolder  {
        public final TextView mLabelTxt;
        public final EditText mEditText;

        public InputTextViewHolder(View itemView) {
            super(itemView);
            mLabelTxt = itemView.findViewById(R.id.setting_txt_input_title);
            mEditText = itemView.findViewById(R.id.setting_edit_input);
            // One watcher per holder stays attached across recycling, so it must find its target
            // field from the current tag, not from the position the holder was created for.
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The tag is set in onBindViewHolder before setText, so the text written
                    // during binding lands in the field for the new position even when this holder
                    // last showed another row.
                    int editType = (int) mEditText.getTag();
                    switch (editType) {
                        case EDIT_TEXT_TYPE_NICKNAME:
                            // Empty text is stored as null, so clearing the nickname makes the
                            // next bind show the User's stored nickname again instead of an empty
                            // box: clearing "abc" to "" gives null, and a rebind reads
                            // mUser.getNickname().
                            if (editable.length() > 0) {
                                setNicknameStr(editable.toString());
                            } else {
                                setNicknameStr(null);
                            }
                            break;
                        case EDIT_TEXT_TYPE_ACCOUNT:
                            // Same null-on-empty rule as the nickname, so a cleared account also
                            // falls back to the User's account on rebind.
                            if (editable.length() > 0) {
                                setAccountStr(editable.toString());
                            } else {
                                setAccountStr(null);
                            }
                            break;
                        case EDIT_TEXT_TYPE_MAIL_ADDRESS:
                            // A cleared email becomes null and falls back to the User's email when
                            // the row is bound again.
                            if (editable.length() > 0) {
                                setEmailStr(editable.toString());
                            } else {
                                setEmailStr(null);
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Single introduction row, so its watcher needs no tag to find its field.
     */
    public class InputIntroductionViewHolder extends RecyclerView.ViewHolder {
        public final EditText mEditText;

        public InputIntroductionViewHolder(View itemView) {
            super(itemView);
            mEditText = itemView.findViewById(R.id.setting_edit_input_introduction);
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Unlike the three short text fields, an empty introduction is stored as ""
                    // rather than null, so a cleared introduction stays empty on rebind instead of
                    // falling back to the profile.
                    setIntroductionStr(editable.toString());
                }
            });
        }
    }

    public class InputUrlViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mIconImg;
        public final EditText mEditText;

        public InputUrlViewHolder(View itemView) {
            super(itemView);
            mIconImg = itemView.findViewById(R.id.setting_img_input_icon);
            mEditText = itemView.findViewById(R.id.setting_edit_input_url);
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Same tag dispatch as the text rows; here empty URLs are kept as "", so
                    // clearing one stays cleared after rebinding.
                    int editType = (int) mEditText.getTag();
                    switch (editType) {
                        case EDIT_URL_TYPE_TWITTER:
                            setTwitterUrl(editable.toString());
                            break;
                        case EDIT_URL_TYPE_YOUTUBE:
                            setYoutubeUrl(editable.toString());
                            break;
                        case EDIT_URL_TYPE_LOBI:
                            setLobiUrl(editable.toString());
                            break;
                        case EDIT_URL_TYPE_KAMCORD:
                            setKamcordUrl(editable.toString());
                            break;
                    }
                }
            });
        }
    }

    /**
     * The whole row forwards taps to onClickLogout; the adapter does nothing else on logout.
     */
    public class LogoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LogoutViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            SettingAdapter.this.mListener.onClickLogout();
        }
    }

    public class SwitchViewHolder extends RecyclerView.ViewHolder {
        public final TextView mLabelTxt;
        public final SwitchCompat mSwitchCompat;

        public SwitchViewHolder(View itemView) {
            super(itemView);
            mLabelTxt = itemView.findViewById(R.id.setting_txt_check_title);
            mSwitchCompat = itemView.findViewById(R.id.setting_switch_check);
            // Uses a click listener rather than a checked-change listener, so setChecked during
            // binding never writes back; only a user tap updates isCheckNotification.
            mSwitchCompat.setOnClickListener(view -> {
                SwitchCompat switchCompat = (SwitchCompat) view;
                setIsCheckNotification(switchCompat.isChecked());
            });
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder {
        public final TextView mLabelTxt;

        public TextViewHolder(View itemView) {
            super(itemView);
            mLabelTxt = itemView.findViewById(R.id.setting_txt_text_label);
            // The tag is the cell type set by onBindViewHolder, not the adapter position, so the
            // listener learns which link was tapped.
            itemView.setOnClickListener(view -> {
                int cellType = (int)view.getTag();
                SettingAdapter.this.mListener.onClickCell(cellType);
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_CAPTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_caption, parent, false);
            return new CaptionViewHolder(view);
        } else if (viewType == ITEM_TYPE_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_image, parent, false);
            return new ImageViewHolder(view);
        } else if (viewType == ITEM_TYPE_INPUT_TEXT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_input_text, parent, false);
            return new InputTextViewHolder(view);
        } else if (viewType == ITEM_TYPE_INPUT_INTRODUCTION) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_input_introduction, parent, false);
            return new InputIntroductionViewHolder(view);
        } else if (viewType == ITEM_TYPE_INPUT_URL) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_input_url, parent, false);
            return new InputUrlViewHolder(view);
        } else if (viewType == ITEM_TYPE_LOGOUT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_logout, parent, false);
            return new LogoutViewHolder(view);
        } else if (viewType == ITEM_TYPE_CHECKBOX) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_switch, parent, false);
            return new SwitchViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_setting_text, parent, false);
            return new TextViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CaptionViewHolder) {
            final CaptionViewHolder cell = (CaptionViewHolder) holder;
            // There are two caption rows: position 0 heads the account section and the other
            // caption position, 4, heads the profile section.
            if (position == 0) {
                cell.mCaptionTxt.setText(R.string.txt_account_settings);
            } else {
                cell.mCaptionTxt.setText(R.string.txt_profile_settings);
            }
        } else if (holder instanceof ImageViewHolder) {
            final ImageViewHolder cell = (ImageViewHolder) holder;
            // Only position 6 is an image row. NO_CACHE keeps Picasso from reading or writing its
            // memory cache, so a new icon at the same address is not served from memory; the image
            // is cropped to a 32dp square. With no User or no icon the view is left as it was.
            if (position == 6) {
                cell.mLabelTxt.setText(R.string.txt_profile_image);
                if (mUser != null && !TextUtils.isEmpty(mUser.getIcon())) {
                    Picasso.with(mContext).load(mUser.getIcon())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .resize(LocalUtils.dpToPx(32), LocalUtils.dpToPx(32)).centerCrop()
                            .transform(new RoundedCornerTransformation(3, 0))
                            .into(cell.mImageView);

                }
            }
        } else if (holder instanceof InputTextViewHolder) {
            final InputTextViewHolder cell = (InputTextViewHolder) holder;
            String titleStr = "";
            String inputValueStr = "";
            // One-element filter array filled per position; it is applied before setText, so the
            // length limit also trims a longer stored value when it is shown.
            InputFilter[] inputFilter = new InputFilter[1];
            switch (position) {
                case 1:
                    titleStr = mContext.getString(R.string.txt_account);
                    // A pending edit wins over the User's value. Example: mAccountStr null and
                    // account "abc" shows "abc", and the watcher fired by setText then copies
                    // "abc" into mAccountStr, so the getter returns it from then on.
                    if (mAccountStr == null && mUser != null) {
                        if (!TextUtils.isEmpty(mUser.getAccount())) {
                            inputValueStr = mUser.getAccount();
                        }
                    } else {
                        inputValueStr = getAccountStr();
                    }
                    cell.mEditText.setTag(EDIT_TEXT_TYPE_ACCOUNT);
                    cell.mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputFilter[0] = new InputFilter.LengthFilter(20);
                    break;
                case 3:
                    titleStr = mContext.getString(R.string.txt_email);
                    // Email follows the same precedence, with a 255-character limit and the email
                    // input variation so the keyboard suits addresses.
                    if (mEmailStr == null && mUser != null) {
                        if (!TextUtils.isEmpty(mUser.getEmail())) {
                            inputValueStr = mUser.getEmail();
                        }
                    } else {
                        inputValueStr = getEmailStr();
                    }
                    cell.mEditText.setTag(EDIT_TEXT_TYPE_MAIL_ADDRESS);
                    cell.mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    inputFilter[0] = new InputFilter.LengthFilter(255);
                    break;
                case 5:
                    titleStr = mContext.getString(R.string.txt_nickname);
                    // Nickname at position 5 follows the same precedence and 20-character limit as
                    // the account row.
                    if (mNicknameStr == null && mUser != null) {
                        if (!TextUtils.isEmpty(mUser.getNickname())) {
                            inputValueStr = mUser.getNickname();
                        }
                    } else {
                        inputValueStr = getNicknameStr();
                    }
                    cell.mEditText.setTag(EDIT_TEXT_TYPE_NICKNAME);
                    cell.mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    inputFilter[0] = new InputFilter.LengthFilter(20);
                    break;
            }
            cell.mLabelTxt.setText(titleStr);
            // Tag, input type and filters are all set before setText, so the watcher fired by
            // setText writes to the right field and the text already passes the new length limit.
            cell.mEditText.setFilters(inputFilter);
            cell.mEditText.setText(inputValueStr);
        } else if (holder instanceof InputIntroductionViewHolder) {
            final InputIntroductionViewHolder cell = (InputIntroductionViewHolder) holder;
            // The profile fallback needs a Profile as well as a User; otherwise the pending
            // introduction is shown, even when it is null.
            if (mIntroductionStr == null && mUser != null && mUser.getProfile() != null) {
                if (!TextUtils.isEmpty(mUser.getProfile().getIntroduction())) {
                    cell.mEditText.setText(mUser.getProfile().getIntroduction());
                }
            } else {
                cell.mEditText.setText(getIntroductionStr());
            }
        } else if (holder instanceof InputUrlViewHolder) {
            final InputUrlViewHolder cell = (InputUrlViewHolder) holder;
            int iconRes = 0;
            String hintStr = "";
            String inputValueStr = "";
            // Positions 8 to 11 each pick an icon, hint, stored URL and tag; the final setText
            // again fires the watcher, which copies the shown URL into the matching field.
            switch (position) {
                case 8:
                    iconRes = R.mipmap.ic_twitter;
                    // A URL edited to "" is not null, so it is shown as empty rather than replaced
                    // by the profile's URL.
                    if (mTwitterUrl == null && mUser != null && mUser.getProfile() != null) {
                        if (!TextUtils.isEmpty(mUser.getProfile().getTwitterUrl())) {
                            inputValueStr = mUser.getProfile().getTwitterUrl();
                        }
                    } else {
                        inputValueStr = getTwitterUrl();
                    }
                    hintStr = mContext.getString(R.string.hint_twitter_link);
                    cell.mEditText.setTag(EDIT_URL_TYPE_TWITTER);
                    break;
                case 9:
                    iconRes = R.mipmap.ic_youtube_url;
                    if (mYoutubeUrl == null && mUser != null && mUser.getProfile() != null) {
                        if (!TextUtils.isEmpty(mUser.getProfile().getYoutubeUrl())) {
                            inputValueStr = mUser.getProfile().getYoutubeUrl();
                        }
                    } else {
                        inputValueStr = getYoutubeUrl();
                    }
                    hintStr = mContext.getString(R.string.hint_youtube_link);
                    cell.mEditText.setTag(EDIT_URL_TYPE_YOUTUBE);
                    break;
                case 10:
                    iconRes = R.mipmap.ic_lobi;
                    if (mLobiUrl == null && mUser != null && mUser.getProfile() != null) {
                        if (!TextUtils.isEmpty(mUser.getProfile().getLobiUrl())) {
                            inputValueStr = mUser.getProfile().getLobiUrl();
                        }
                    } else {
                        inputValueStr = getLobiUrl();
                    }
                    hintStr = mContext.getString(R.string.hint_lobi_link);
                    cell.mEditText.setTag(EDIT_URL_TYPE_LOBI);
                    break;
                case 11:
                    iconRes = R.mipmap.ic_lobi;
                    if (mKamcordUrl == null && mUser != null && mUser.getProfile() != null) {
                        if (!TextUtils.isEmpty(mUser.getProfile().getKamcordUrl())) {
                            inputValueStr = mUser.getProfile().getKamcordUrl();
                        }
                    } else {
                        inputValueStr = getKamcordUrl();
                    }
                    hintStr = mContext.getString(R.string.hint_kamcord);
                    cell.mEditText.setTag(EDIT_URL_TYPE_KAMCORD);
                    break;
            }
            cell.mIconImg.setImageResource(iconRes);
            cell.mEditText.setHint(hintStr);
            cell.mEditText.setText(inputValueStr);
        } else if(holder instanceof SwitchViewHolder){
            SwitchViewHolder cell = (SwitchViewHolder) holder;
            cell.mLabelTxt.setText(R.string.txt_notification);
            // Shows the in-memory state rather than re-reading the preference, so a toggle made
            // since the last initInputData survives rebinding.
            cell.mSwitchCompat.setTag(position);
            cell.mSwitchCompat.setChecked(isCheckNotification);
        } else if (holder instanceof TextViewHolder) {
            final TextViewHolder cell = (TextViewHolder) holder;
            String titleStr = "";
            // Starts at 0, which equals CELL_TYPE_TYPE_PASSWORD, so a text row at a position not
            // listed here would report the password cell when tapped.
            int tag =0;
            // Example: position 13 gets tag CELL_TYPE_AGREEMENT (1), so tapping that row calls
            // onClickCell(1).
            switch (position) {
                case 2:
                    tag = CELL_TYPE_TYPE_PASSWORD;
                    titleStr = mContext.getString(R.string.txt_change_password);
                    break;
                case 12:
                    tag = CELL_TYPE_PROFILE;
                    titleStr = mContext.getString(R.string.txt_web_profile);
                    break;
                case 13:
                    tag = CELL_TYPE_AGREEMENT;
                    titleStr = mContext.getString(R.string.txt_agreement);
                    break;
                case 14:
                    tag = CELL_TYPE_PRIVACY_POLICY;
                    titleStr = mContext.getString(R.string.txt_privacy_policy);
                    break;
                case 15:
                    tag = CELL_TYPE_CONTACT;
                    titleStr = mContext.getString(R.string.txt_inquiry);
                    break;
            }
            cell.itemView.setTag(tag);
            cell.mLabelTxt.setText(titleStr);
        }
    }

    @Override
    public int getItemCount() {
        // Fixed length; the list has the same rows whether or not a User is set.
        return FIXING_ITEM_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
            case 4:
                return ITEM_TYPE_CAPTION;
            case 6:
                return ITEM_TYPE_IMAGE;
            case 1:
            case 3:
            case 5:
                return ITEM_TYPE_INPUT_TEXT;
            case 7:
                return ITEM_TYPE_INPUT_INTRODUCTION;
            case 8:
            case 9:
            case 10:
            case 11:
                return ITEM_TYPE_INPUT_URL;
            case 16:
                return ITEM_TYPE_LOGOUT;
            default:
                return ITEM_TYPE_TEXT;
        }
    }

    /**
     * Discards every pending edit so the next bind shows the User's values again, and reloads the
     * switch state from preferences. It does not notify the RecyclerView, so rows already on
     * screen change only when rebound.
     */
    public void initInputData() {
        mNicknameStr = null;
        mAccountStr = null;
        mIntroductionStr = null;
        mEmailStr = null;
        mTwitterUrl = null;
        mYoutubeUrl = null;
        mLobiUrl = null;
        mKamcordUrl = null;
        isCheckNotification = PrefUtils.getBoolean(mContext, PrefConstant.SP_KEY_SHOW_NOTIFICATION, true);
    }

    /**
     * Null until the row is bound or after it is cleared; once bound, it holds the shown text
     * because the setText in binding fires the watcher.
     */
    public String getNicknameStr() {
        return mNicknameStr;
    }

    /**
     * Setters are private; only the row watchers write the edit fields.
     */
    private void setNicknameStr(String nicknameStr) {
        this.mNicknameStr = nicknameStr;
    }

    /**
     * Returns the introduction as typed, possibly "", or null if the row was never bound since the
     * last reset.
     */
    public String getIntroductionStr() {
        return mIntroductionStr;
    }

    private void setIntroductionStr(String introductionStr) {
        this.mIntroductionStr = introductionStr;
    }

    /**
     * Same rule as the nickname: null when never bound or cleared, otherwise the shown text, at
     * most 20 characters.
     */
    public String getAccountStr() {
        return mAccountStr;
    }

    private void setAccountStr(String accountStr) {
        this.mAccountStr = accountStr;
    }

    /**
     * Null when never bound or cleared, otherwise the shown address, at most 255 characters.
     */
    public String getEmailStr() {
        return mEmailStr;
    }

    private void setEmailStr(String emailStr) {
        this.mEmailStr = emailStr;
    }

    /**
     * The URL getters return the text as typed, "" if cleared, and null if never bound since the
     * last reset.
     */
    public String getTwitterUrl() {
        return mTwitterUrl;
    }

    private void setTwitterUrl(String twitterUrl) {
        this.mTwitterUrl = twitterUrl;
    }

    public String getYoutubeUrl() {
        return mYoutubeUrl;
    }

    private void setYoutubeUrl(String youtubeUrl) {
        this.mYoutubeUrl = youtubeUrl;
    }

    public String getLobiUrl() {
        return mLobiUrl;
    }

    private void setLobiUrl(String lobiUrl) {
        this.mLobiUrl = lobiUrl;
    }

    public String getKamcordUrl() {
        return mKamcordUrl;
    }

    private void setKamcordUrl(String kamcordUrl) {
        this.mKamcordUrl = kamcordUrl;
    }

    /**
     * Called only from the switch's click listener.
     */
    private void setIsCheckNotification(boolean isCheckNotification) {
        this.isCheckNotification = isCheckNotification;
    }

    /**
     * Receives taps from the image, text-link and logout rows; each callback runs on the main
     * thread from a view click.
     */
    public interface OnItemClickListener {
        void onClickImage();
        void onClickCell(int cellType);
        void onClickLogout();
    }

    /**
     * Returns whatever setUser last stored, or null.
     */
    public User getUser() {
        return mUser;
    }

    /**
     * Only stores the reference and does not refresh the list; call it before the rows bind, or
     * rebind them, for the User's values to appear. Non-null pending edits still take precedence
     * over it.
     */
    public void setUser(User user) {
        this.mUser = user;
    }
}
