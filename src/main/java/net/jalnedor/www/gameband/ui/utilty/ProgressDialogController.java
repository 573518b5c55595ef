/*
 * Shows or hides a single progress dialog in response to (visible, message) pairs pushed into a
 * BehaviorSubject. show() and dismiss() only emit, and the Subscription from subscribe() applies
 * each pair to a UtilDialogFragment. A BehaviorSubject replays its latest pair to a new
 * subscriber, so subscribing again reapplies the last requested state, for example showing a
 * dialog that is still wanted.
 */
package net.jalnedor.www.gameband.ui.utilty;

import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.fragment.UtilDialogFragment;

import rx.Subscription;
import rx.subjects.BehaviorSubject;

public class ProgressDialogController {

    private final FragmentActivity mActivity;

    private final BehaviorSubject<Pair<Boolean, Message>> mSubject = BehaviorSubject.create();

    /**
     * A shared dismiss request. Its message is never read.
     */
    private static final Pair<Boolean, Message> DISMISS = new Pair<>(false, Message.DEFAULT);

    private UtilDialogFragment mProgressFragment;

    public ProgressDialogController(FragmentActivity activity) {
        mActivity = activity;
    }

    public Subscription subscribe() {
        return mSubject.subscribe(progress -> {
            if (progress.first) {
                showDialog(progress.second);
            }
            else {
                dismissDialog();
            }
        });
    }

    public void show() {
        show(Message.DEFAULT);
    }

    public void show(Message message) {
        mSubject.onNext(new Pair<>(true, message));
    }

    public void dismiss() {
        mSubject.onNext(DISMISS);
    }

    private void showDialog(Message message) {
        // Any dialog still held is dismissed first, so at most one dialog is tracked.
        if (mProgressFragment != null) {
            mProgressFragment.dismiss();
        }

        // The dialog has no title, only the message.
        mProgressFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_PROGRESS, null, mActivity.getString(message.messageResId));
        mProgressFragment.show(mActivity.getSupportFragmentManager(), UtilDialogFragment.DIALOG_TAG_PROGRESS);
    }

    private void dismissDialog() {
        if (mProgressFragment != null) {
            mProgressFragment.dismiss();
        }
    }

    /**
     * Each constant maps to the string resource shown as the dialog's message.
     */
    public enum Message {
        DEFAULT(R.string.dlg_msg_processing),
        VIDEO_UPLOAD(R.string.dlg_msg_video_upload);

        public final int messageResId;

        Message(int messageResId) {
            this.messageResId = messageResId;
        }
    }
}
