/*
 * Supplies shared behaviour for fragments hosted by MainActivity: a progress dialog and an
 * error-alert stream that are live only between onResume and onPause. Subclasses call
 * showErrorDialog, showProgressDialog and dismissProgressDialog, and their requests are handled by
 * subscriptions that onResume adds to one composite and onPause clears. onCreate must build the
 * progress controller before onResume subscribes to it. It also reports the subclass name to the
 * activity when a view is created, and hides the soft keyboard on pause.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.ProgressDialogController;

import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

public class BaseFragment extends Fragment implements MainActivity.BackPressedListener {

    private static final String TAG = BaseFragment.class.getSimpleName();

    private ProgressDialogController mProgressDialogController;
    /**
     * A PublishSubject delivers only to current subscribers, so an error message sent before
     * onResume or after onPause is dropped rather than queued.
     */
    private final PublishSubject<String> mErrorDialogObservable = PublishSubject.create();
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per creation, so the controller exists before the first onResume subscribes
        // to it.
        mProgressDialogController = new ProgressDialogController(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports the concrete subclass's simple name, for example "ChangePasswordFragment", each
        // time a view is created.
        getMainActivity().setFragmentTag(this.getClass().getSimpleName());
        // The base Fragment returns no view, so subclasses call this for the side effect above and
        // inflate their own layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Both subscriptions go into one composite so that onPause can drop them in a single call.
        mSubscription.add(mProgressDialogController.subscribe());
        mSubscription.add(mErrorDialogObservable.subscribe(errorMessage -> {
            final UtilDialogFragment newFragment = UtilDialogFragment.newInstance(
                    UtilDialogFragment.TYPE_ALERT_ONE_BTN,
                    getString(R.string.dlg_title_error),
                    errorMessage);
            newFragment.setPositiveListener(getString(R.string.dlg_btn_yes), null);
            newFragment.show(getActivity().getSupportFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
        }));
    }

    @Override
    public void onPause() {
        // clear() unsubscribes the current members but keeps the composite usable. unsubscribe()
        // would make every later add() unsubscribe at once, which would break the next onResume.
        mSubscription.clear();
        super.onPause();

        if (getView() != null) {
            final InputMethodManager im = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard for this view's window, then asks the root view to take focus
            // away from any text field.
            im.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            getView().requestFocus();
        }
    }

    @Override
    public boolean onBackPressed() {
        // False means the back press is not consumed. Subclasses override this to intercept it.
        return false;
    }

    MainActivity getMainActivity() {
        // Returns null when the host is another activity type or the fragment is detached, because
        // instanceof is false for null.
        return getActivity() instanceof MainActivity ? (MainActivity) getActivity() : null;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T getView(int res) {
        // The unchecked cast takes its type from the caller's target variable, so a mismatched
        // view type fails at that assignment. Returns null before the view exists or after it is
        // destroyed.
        return getView() != null ? (T) getView().findViewById(res) : null;
    }

    void showErrorDialog(String errorMsg) {
        // Becomes a one-button error alert only while resumed.
        mErrorDialogObservable.onNext(errorMsg);
    }

    void showProgressDialog() {
        showProgressDialog(ProgressDialogController.Message.DEFAULT);
    }

    void showProgressDialog(ProgressDialogController.Message message) {
        mProgressDialogController.show(message);
    }

    void dismissProgressDialog() {
        mProgressDialogController.dismiss();
    }

}
