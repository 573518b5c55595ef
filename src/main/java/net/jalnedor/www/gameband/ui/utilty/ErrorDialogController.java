/*
 * Turns network failures into one-button alert dialogs shown through UtilDialogFragment. Callers
 * raise a dialog by pushing a Data, made of string resource ids and a click listener, into a
 * PublishSubject. The Subscription from subscribe() resolves the strings against the activity and
 * shows the dialog. A PublishSubject keeps nothing, so subscribe() must run first, and requests
 * made while no subscription is active are dropped.
 */
package net.jalnedor.www.gameband.ui.utilty;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.ui.fragment.UtilDialogFragment;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class ErrorDialogController {

    private final FragmentActivity mActivity;

    private final PublishSubject<Data> mPublishSubject = PublishSubject.create();

    public ErrorDialogController(FragmentActivity activity) {
        mActivity = activity;
    }

    public Subscription subscribe() {
        // Resource ids are resolved against mActivity only when the event is delivered. Every
        // dialog is shown under the same DIALOG_TAG_ALERT tag.
        return mPublishSubject.subscribe(data -> {
            String title = mActivity.getString(data.titleRes);
            String message = mActivity.getString(data.messageRes);

            UtilDialogFragment dialog = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_ONE_BTN, title, message);
            dialog.setPositiveListener(mActivity.getString(data.positiveButtonRes), data.positiveListener);

            dialog.show(mActivity.getSupportFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
        });
    }

    public void showNetworkErrorDialogIfNeeded(NetworkException error) {
        // The default button uses the close label and only dismisses the dialog.
        showNetworkErrorDialogIfNeeded(error, R.string.dlg_btn_close, (dialog, which) -> {
            dialog.dismiss();
        });
    }

    public void showNetworkErrorDialogIfNeeded(NetworkException error, @StringRes int positiveTitleResId, @NonNull DialogInterface.OnClickListener positiveListener) {
        // Only the NETWORK and TIMEOUT kinds raise a dialog. Any other kind returns without
        // effect.
        if (error.getKind() == NetworkException.Kind.NETWORK) {
            showNetworkErrorDialog(positiveTitleResId, positiveListener);
        }
        else if (error.getKind() == NetworkException.Kind.TIMEOUT) {
            showTimeoutDialog(positiveTitleResId, positiveListener);
        }
    }

    private void showNetworkErrorDialog(@StringRes int positiveTitle, @NonNull DialogInterface.OnClickListener positiveListener) {
        // This dialog uses the same error title as the timeout dialog; only the message differs.
        showErrorDialog(R.string.dlg_title_error, R.string.dlg_msg_network_ng, positiveTitle, positiveListener);
    }

    private void showTimeoutDialog(@StringRes int positiveBtnStr, @NonNull DialogInterface.OnClickListener positiveListener) {
        showErrorDialog(R.string.dlg_title_error, R.string.dlg_msg_communication_time_out, positiveBtnStr, positiveListener);
    }

    /**
     * エラーダイアログ表示.
     *
     * @param titleRes          タイトルのリソースID
     * @param messageRes        メッセージのリソースID
     * @param positiveBtnRes    positiveボタンのリソースID
     * @param positiveListener  PositiveボタンClick時の処理
     */
    private void showErrorDialog(@StringRes int titleRes, @StringRes int messageRes, @StringRes int positiveBtnRes, DialogInterface.OnClickListener positiveListener) {
        // The request is delivered synchronously to the current subscriber, if there is one. With
        // no subscriber it is lost.
        mPublishSubject.onNext(new Data(titleRes, messageRes, positiveBtnRes, positiveListener));
    }

    /**
     * An immutable request that holds resource ids rather than strings, so the text is looked up
     * inside subscribe().
     */
    static class Data {

        @StringRes final int titleRes;

        @StringRes final int messageRes;

        @StringRes final int positiveButtonRes;

        final DialogInterface.OnClickListener positiveListener;

        public Data(int titleRes, int messageRes, int positiveButtonRes, DialogInterface.OnClickListener positiveListener) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.positiveButtonRes = positiveButtonRes;
            this.positiveListener = positiveListener;
        }
    }
}
