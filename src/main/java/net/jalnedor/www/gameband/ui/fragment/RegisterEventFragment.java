/*
 * Screen for typing an event name, either to create a new event or to rename an existing one; the
 * mode comes from whichever factory method built it. onActivityCreated takes the mode, id and name
 * from saved state or else from the arguments, then wires a live character counter, an input
 * filter, keyboard handling and the buttons. A register tap checks the trimmed length and sends
 * the name to EventApi as an add or an update. On success it flags the EventFragment list for
 * reload and pops back; a 401 clears the stored password and opens re-authentication. The
 * error-dialog subscription lives only between onResume and onPause.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import icepick.Icepick;
import icepick.State;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.EventApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import java.net.HttpURLConnection;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class RegisterEventFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = RegisterEventFragment.class.getSimpleName();

    /**
     * Register mode puts no id or name in the arguments, so mEventName keeps its empty default.
     */
    public static RegisterEventFragment newInstance() {
        RegisterEventFragment fragment = new RegisterEventFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_SCREEN_TYPE, SCREEN_TYPE_REGISTER_TAG);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Edit mode carries the event's id and current name, which onActivityCreated copies into the
     * fields only when there is no saved state.
     */
    public static RegisterEventFragment newInstance(String tagId, String tagName) {
        RegisterEventFragment fragment = new RegisterEventFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_SCREEN_TYPE, SCREEN_TYPE_EDIT_TAG);
        bundle.putString(ARG_KEY_EVENT_ID, tagId);
        bundle.putString(ARG_KEY_EVENT_NAME, tagName);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_register_event, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().showNavigationBar(false);

        // Saved state takes priority over the arguments, so in edit mode the restored mEventName
        // is what later fills the field, not the name in the arguments.
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mScreenType = getArguments().getInt(ARG_KEY_SCREEN_TYPE);
            if (mScreenType == SCREEN_TYPE_EDIT_TAG) {
                mEventId = getArguments().getString(ARG_KEY_EVENT_ID);
                mEventName = getArguments().getString(ARG_KEY_EVENT_NAME);
            }
        }

        // onResume subscribes to this controller, so it must exist before the first resume.
        mErrorDialogController = new ErrorDialogController(getActivity());

        final ImageView gameIconImg = getView(R.id.register_event_img_icon);
        // The icon loads only when the preference is set; otherwise the ImageView keeps whatever
        // the layout gives it.
        String iconUrlStr = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_ICON_URL, null);
        if (iconUrlStr != null) {
            Picasso.with(getActivity()).load(iconUrlStr).into(gameIconImg);
        }

        final String titleStr = String.format(getString(R.string.format_register_event),
                PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_ABBREVIATION, ""));
        final TextView titleTxt = getView(R.id.register_event_txt_title);
        titleTxt.setText(titleStr);

        final TextView limitInputTxt = getView(R.id.register_event_txt_possible_input_count);
        // The counter starts at the full limit of 30 and is replaced by the remaining count as
        // soon as the text watcher fires.
        limitInputTxt.setText(String.valueOf(INPUT_LIMIT_COUNT));

        final Button registerBtn = getView(R.id.register_event_btn_register);

        mEventEdit = getView(R.id.register_event_edit_event);

        //changed text count limit
        mEventEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        mEventName = editable.toString();

                        int limitCount = INPUT_LIMIT_COUNT - mEventName.length();
                        if (limitCount < 0) {
                            limitInputTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_mango_spice));
                        } else {
                            limitInputTxt.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
                        }
                        limitInputTxt.setText(String.valueOf(limitCount));

                        if (limitCount < 0) {
                            registerBtn.setEnabled(false);
                        } else {
                            registerBtn.setEnabled(true);
                        }
                    }
                });

        // Shows the keyboard when the field gains focus and hides it when focus leaves, including
        // the clearFocus call in onPause.
        mEventEdit.setOnFocusChangeListener((v, hasFocus) -> {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            } else {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        // The inserted text is rejected and replaced by "" with a toast when it contains a line
        // separator, or when it is exactly one whitespace character or exactly "#". matches()
        // tests the whole inserted text, while the separator check uses contains().
        InputFilter inputFilter = (source, start, end, dest, dstart, dend) -> {
            String warningStr = "";
            if (source.toString().contains(BR)) {
                warningStr = getString(R.string.toast_cannot_include_in_new_line_to_event);
            } else if(source.toString().matches("\\s")) {
                warningStr = getString(R.string.toast_cannot_include_in_space_to_event);
            } else if(source.toString().matches("#")) {
                warningStr = getString(R.string.toast_cannot_include_in_sharp_to_event);
            }

            if (!TextUtils.isEmpty(warningStr)) {
                showWarningToast(warningStr);
                source ="";
            }
            return source;
        };
        InputFilter[] filters = {inputFilter};
        // setFilters replaces any filters the EditText already had with this single one.
        mEventEdit.setFilters(filters);

        // Setting the text also runs it through the filter and fires the watcher, so the counter
        // and button state reflect the prefilled name.
        if (mScreenType == SCREEN_TYPE_EDIT_TAG) {
            mEventEdit.setText(mEventName);
        }

        registerBtn.setOnClickListener(this);
        getView(R.id.register_event_imgbtn_close).setOnClickListener(this);

        // Focus is requested now, and the keyboard is asked for again 30 ms later. isAdded() skips
        // that call if the fragment has been detached meanwhile, when getActivity() could be null.
        mEventEdit.requestFocus();
        new Handler().postDelayed(() -> {
            if (isAdded()) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEventEdit, InputMethodManager.SHOW_FORCED);
            }
        }, 30);

        getView(R.id.register_event_imgbtn_close).setOnClickListener(this);
        getView(R.id.register_event_btn_register).setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        mSubscription = mErrorDialogController.subscribe();
    }

    @Override
    public void onPause() {
        // Unsubscribing here pairs with the subscribe in onResume. Clearing focus and hiding the
        // keyboard keep it from staying open after the screen is left.
        mSubscription.unsubscribe();
        super.onPause();

        EditText tagEdit = getView(R.id.register_event_edit_event);
        tagEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tagEdit.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes mScreenType, mEventId and mEventName through the generated
        // RegisterEventFragment$$Icepick class.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View v) {
        // A tap is ignored while MainActivity's click limit is active; otherwise the tap starts
        // the limit, so a fast double tap cannot post twice.
        if (getMainActivity().isClickEventLimit()) {
            return;
        }
        getMainActivity().startClickEventLimit();

        final int id = v.getId();
        if (id == R.id.register_event_imgbtn_close) {
            getMainActivity().popBackStack();
        } else if (id == R.id.register_event_btn_register) {
            // The name is trimmed before the check, so "  abc  " is sent as "abc". An empty or
            // all-blank entry also passes, since its length is 0.
            String eventName = mEventEdit.getText().toString().trim();
            if (eventName.length() <= INPUT_LIMIT_COUNT) {
                postEvent(eventName);
            } else {
                showErrorDialog(String.format(getString(R.string.dlg_err_msg_event_number_of_characters), INPUT_LIMIT_COUNT));
            }
        }
    }

    /**
     * Cancelling the previous toast keeps rapid rejected keystrokes from queueing a chain of
     * warnings.
     */
    private void showWarningToast(String warningMessage) {
        if (mWarningToast != null) {
            mWarningToast.cancel();
        }
        mWarningToast = Toast.makeText(getActivity(), warningMessage, Toast.LENGTH_SHORT);
        mWarningToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        mWarningToast.show();
    }

    /**
     * Any screen type other than register mode is treated as an edit and sent as an update with
     * mEventId.
     */
    private void postEvent(String eventName) {
        if (mScreenType == SCREEN_TYPE_REGISTER_TAG) {
            registerEvent(eventName);
        } else {
            updateEvent(eventName);
        }
    }

    private void registerEvent(String eventName) {
        // User id and game id come from preferences, with "" when either is missing. Results are
        // delivered on the main thread so the callbacks can touch views.
        mEventApi.add(PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, ""),
                PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_ID, ""), eventName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            if(getView() == null) {
                                return;
                            }

                            // Only 201 Created moves on; any other success code leaves the screen
                            // as it is.
                            if(response.code() == HttpURLConnection.HTTP_CREATED) {
                                goNextScreen();
                            }
                        },
                        throwable -> {
                            final NetworkException error = (NetworkException)throwable;
                            // The network error dialog is offered before the view check, so it
                            // runs even after the view is gone.
                            mErrorDialogController.showNetworkErrorDialogIfNeeded(error);

                            if(getView() == null) {
                                return;
                            }
                            // A 401 removes the stored password and swaps in LoginFragment in
                            // re-authentication mode, passing the error message along. Any other
                            // error shows its message only when it is non-empty.
                            if(error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                getMainActivity().replaceFragment(LoginFragment.newInstance(
                                        LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                        MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                            }  else if(!TextUtils.isEmpty(throwable.getMessage())) {
                                showErrorDialog(throwable.getMessage());
                            }
                        }
                );
    }

    private void updateEvent(String eventName) {
        // Mirrors registerEvent, but sends mEventId with the new name and treats only 200 OK as
        // success.
        mEventApi.update(PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, ""),
                PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_ID, ""), mEventId, eventName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> {
                            if(getView() == null) {
                                return;
                            }

                            if(response.code() == HttpURLConnection.HTTP_OK) {
                                goNextScreen();
                            }
                        },
                        throwable -> {
                            final NetworkException error = (NetworkException)throwable;
                            mErrorDialogController.showNetworkErrorDialogIfNeeded(error);

                            if(getView() == null) {
                                return;
                            }
                            if(error.getCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                getMainActivity().replaceFragment(LoginFragment.newInstance(
                                        LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                        MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                            }  else if(!TextUtils.isEmpty(throwable.getMessage())) {
                                showErrorDialog(throwable.getMessage());
                            }
                        }
                );
    }

    private void goNextScreen() {
        // EventFragment is looked up by its simple class name as the tag. If found, it is told to
        // reload its list before this screen is popped to reveal it.
        Fragment fragment = getFragmentManager().findFragmentByTag(EventFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof EventFragment) {
            ((EventFragment) fragment).setIsUpdateEventList(true);
        }
        getMainActivity().popBackStack();
    }

    /**
     * Screen modes read by postEvent and onActivityCreated; 0 is the default held in mScreenType.
     */
    private static final int SCREEN_TYPE_REGISTER_TAG = 0;
    private static final int SCREEN_TYPE_EDIT_TAG = 1;

    private static final String ARG_KEY_SCREEN_TYPE = "screen_type";
    private static final String ARG_KEY_EVENT_ID = "tag_id";
    private static final String ARG_KEY_EVENT_NAME = "tag_name";

    /**
     * Shared by the initial counter, the remaining-count math, the length check in onClick and the
     * too-long error message.
     */
    private static final int INPUT_LIMIT_COUNT = 30;

    /**
     * The platform line separator, which the input filter uses to reject new lines.
     */
    private static final String BR = System.getProperty("line.separator");

    private ErrorDialogController mErrorDialogController;
    private EditText mEventEdit;
    private Toast mWarningToast;

    /**
     * These three fields are saved and restored by Icepick. mEventName starts as "" so the watcher
     * and edit-mode setText never see null from a fresh register screen.
     */
    @State int mScreenType = SCREEN_TYPE_REGISTER_TAG;
    @State String mEventId;
    @State String mEventName = "";

    private final EventApi mEventApi = EventApi.getInstance();
    /**
     * Starts as an empty subscription so the field is never null before the first onResume assigns
     * it.
     */
    private Subscription mSubscription = Subscriptions.empty();
}
