/*
 * Builds one of nine dialog kinds, chosen by an int type that newInstance stores in the fragment
 * arguments together with an optional title and message. onCreateDialog reads that type and hands
 * off to a builder: AlertDialog variants for the one-button, two-button and custom-view alerts, a
 * bare transparent Dialog for the progress label, a full-width bottom sheet for the event and
 * comment menus, and a full-screen bottom-anchored overlay for the article text style tutorial.
 * Button labels, button listeners and menu listeners live in fields set through the public
 * setters. The content view passes from the builders to the Dialog factories through mMessageView,
 * so each builder stores it before creating the Dialog.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.util.LocalUtils;
import net.jalnedor.www.gameband.util.PrefUtils;

/**
 * AlertDialogと、ProgressDialogを表示させるクラス
 * newInstance()メソッド経由でインスタンスを生成させる
 * 表示させたいダイアログによって、いずれかのnewInstanceメソッドを使い分ける
 */
public class UtilDialogFragment extends DialogFragment {
    /**
     * Loggingに用いるtag名
     * */
    private static final String TAG = UtilDialogFragment.class.getSimpleName();

    /**
     * Stored in the arguments under ARG_KEY_TYPE and read back by onCreateDialog; types 6, 7 and 8
     * share one builder and differ only in which menu buttons are shown.
     */
    public static final int TYPE_ALERT_ONE_BTN           =  1; // ダイアログのタイプ 1 : ボタン一つ
    public static final int TYPE_ALERT_TWO_BTN           =  2; // ダイアログのタイプ 2 : ボタン二つ
    private static final int TYPE_ALERT_VIEW             =  3; // ダイアログのタイプ 3 : ViewをセットするAlertダイアログ
    public static final int TYPE_PROGRESS                =  4; // ダイアログのタイプ 4 : ローディング表示
    public static final int TYPE_MENU_EVENT              =  5; // 5 : イベントの編集メニュー
    public static final int TYPE_MENU_QUESTION           =  6; // 6 : 質問コメントのメニュー
    public static final int TYPE_MENU_OWN_COMMENT        =  7; // 7 : 自分のコメントのメニュー
    public static final int TYPE_MENU_OTHERS_COMMENT     =  8; // 8 : 他人のコメントのメニュー
    public static final int TYPE_EDIT_TUTORIAL_TEXT_STYLE =  9; // 9 : 記事編集のテキストスタイルチュートリアル表示

    /** ダイアログ タイトル用のKey */
    private static final String ARG_KEY_TITLE   = "title";
    /** ダイアログ 本文用のKey */
    private static final String ARG_KEY_MESSAGE = "message";
    /** ダイアログ タイプ用のKey */
    private static final String ARG_KEY_TYPE    = "type";

    /** ダイアログタグ名 ローディング表示 */
    public static final String DIALOG_TAG_PROGRESS  = "dialog_progress";
    /** ダイアログタグ名 アラート */
    public static final String DIALOG_TAG_ALERT = "dialog_alert";
    public static final String DIALOG_TAG_ALERT_IN_VIEW = "dialog_alert_in_view";
    public static final String DIALOG_TAG_ACTION_SHEET = "dialog_action_sheet";

    /** ダイアログにセットするカスタムView */
    private View mMessageView = null;

    /** AlertDialog positiveButtonのラベル文字列保持用変数 */
    private String mPositiveBtnStr = null;
    /** AlertDialog negativeButtonのラベル文字列保持用変数 */
    private String mNegativeBtnStr = null;
    /** AlertDialog positiveButtonのリスナー保持用変数 */
    private DialogInterface.OnClickListener mPositiveListener = null;
    /** AlertDialog negativeButtonのリスナー保持用変数 */
    private DialogInterface.OnClickListener mNegativeListener = null;

    /** イベントメニューリスナー保持用変数 */
    private OnEventMenuListener mEventMenuListener;
    /** コメントメニューリスナー保持用変数 */
    private OnCommentMenuListener mCommentMenuListener;

    /**
     * インスタンスを生成する
     * @param type ダイアログ種別
     * @param title ダイアログのタイトル文字列
     * @param message ダイアログのメッセージ文字列
     * @return UtilDialogFragmentのインスタンス
     */
    public static UtilDialogFragment newInstance(final int type, final String title, final String message){
        // Type, title and message go into the arguments, so they survive recreation, unlike the
        // labels and listeners held in fields.
        UtilDialogFragment instance = new UtilDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_TYPE, type);
        args.putString(ARG_KEY_TITLE, title);
        args.putString(ARG_KEY_MESSAGE, message);
        instance.setArguments(args);
        // Back press and outside taps do not cancel dialogs built through this overload.
        instance.setCancelable(false);
        return instance;
    }

    /**
     * インスタンスを生成する
     * @param type ダイアログ種別
     * @param cancelable キャンセル可能かどうか
     * @return UtilDialogFragmentのインスタンス
     */
    public static UtilDialogFragment newInstance(final int type, final boolean cancelable){
        // No title or message is stored, so onCreateDialog reads null for both.
        UtilDialogFragment instance = new UtilDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_TYPE, type);
        instance.setArguments(args);
        instance.setCancelable(cancelable);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog recreated from saved state has lost what its caller set (labels, listeners and,
        // for the progress dialog, the controller that closes it), so it is closed; the text style
        // tutorial needs none of these and stays.
        if (savedInstanceState != null && getArguments().getInt(ARG_KEY_TYPE, TYPE_ALERT_ONE_BTN) != TYPE_EDIT_TUTORIAL_TEXT_STYLE) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 引数より値を取得する
        Bundle arg = getArguments();
        // With no stored type the default is TYPE_ALERT_ONE_BTN, and onCreate uses the same
        // default when deciding whether to close a restored dialog.
        final int type = arg.getInt(ARG_KEY_TYPE, TYPE_ALERT_ONE_BTN);
        final String title = arg.getString(ARG_KEY_TITLE);
        final String message = arg.getString(ARG_KEY_MESSAGE);

        Dialog createdDialog = null;
        // ダイアログタイプに従いインスタンス生成
        switch (type) {
            case TYPE_ALERT_ONE_BTN:
                // OKボタンだけのダイアログ
                createdDialog = createOneButtonAlertDialog(title,message);
                break;
            case TYPE_ALERT_TWO_BTN:
                // Yes, Noボタンのダイアログ
                createdDialog = createTwoButtonAlertDialog(title,message);
                break;
            case TYPE_ALERT_VIEW:
                // カスタムViewをセットするAlertダイアログ表示
                createdDialog =  createViewAlertDialog(title);
                break;
            case TYPE_PROGRESS:
                // ProgressBarを持つレイアウトをViewにセットしたダイアログ表示
                createdDialog =  createProgressDialog(message);
                break;
            case TYPE_MENU_EVENT:
                createdDialog = createEventMenuDialog();
                break;
            case TYPE_MENU_QUESTION:
            // All three comment menus go to one builder, which receives the type to choose its
            // buttons.
            case TYPE_MENU_OWN_COMMENT:
            case TYPE_MENU_OTHERS_COMMENT:
                createdDialog = createCommentMenuDialog(type);
                break;
            case TYPE_EDIT_TUTORIAL_TEXT_STYLE:
                createdDialog = createTextStyleTutorialForArticleDialog();
                break;
        }
        return createdDialog;
    }

    /**
     * カスタムダイアログ用ビューをセット
     * @param view カスタムビュー
     */
    private void setCustomView(final View view) {
        // mMessageView carries the content view to createCustomDialog and createBottomSheetDialog,
        // which read it rather than take it as a parameter; createViewAlertDialog also reads it,
        // and it is null until something stores it.
        mMessageView = view;
    }

    /**
     * ポジティブボタンのテキストと onClickリスナーのセット
     * @param buttonText ダイアログに表示するテキスト
     * @param listener ダイアログボタンが押下された時の動作
     */
    public void setPositiveListener(final String buttonText, final DialogInterface.OnClickListener listener) {
        // Listeners and labels are plain fields, not stored in the arguments, so they are lost
        // when the fragment is recreated, and onCreate closes such a dialog. They must also be set
        // before onCreateDialog runs.
        mPositiveBtnStr = buttonText;
        mPositiveListener = listener;
    }

    /**
     * ネガティブボタンのテキストと onClickリスナーのセット
     * @param buttonText ダイアログに表示するテキスト
     * @param listener ダイアログボタンが押下された時の動作
     */
    public void setNegativeListener(final String buttonText, final DialogInterface.OnClickListener listener) {
        // As with the positive button, these fields are read once when onCreateDialog builds the
        // alert, so a later call does not change a dialog already built.
        mNegativeBtnStr = buttonText;
        mNegativeListener = listener;
    }

    /**
     * イベントメニューリスナーのセット
     * @param eventMenuListener イベントメニューリスナー
     */
    public void setEventMenuListener(final OnEventMenuListener eventMenuListener) {
        // The event menu's click lambdas look this field up at tap time, so it must be set by the
        // time a button is tapped.
        mEventMenuListener = eventMenuListener;
    }

    /**
     * コメントメニューリスナーのセット
     * @param commentMenuListener コメントメニューリスナー
     */
    public void setCommentMenuListener(final OnCommentMenuListener commentMenuListener) {
        // Same rule as the event listener: the comment menu lambdas read this field when a button
        // is tapped.
        mCommentMenuListener = commentMenuListener;
    }

    // ================================================================================
    // private methods
    // ================================================================================

    /**
     * ダイアログのベースをつくる
     */
    private AlertDialog.Builder createBaseAlertDialog(String title, String message, View customView) {
        // ベースとなるAlertDialogを生成
        AlertDialog.Builder builder;
        // From Lollipop on, the builder uses the Material light alert theme; older versions get
        // the builder's default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(getActivity());
        }
        // タイトルをセット
        if (!TextUtils.isEmpty(title)) {
            // Null or empty title and message are left off the builder, so a dialog created
            // without them gets no blank title or message.
            builder.setTitle(title);
        }
        // メッセージをセット
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // カスタムViewをセット
        if (customView  != null) {
            builder.setView(customView);
        }
        // Callers add their buttons to the returned builder before calling create().
        return builder;
    }

    /**
     * ボタンが一つのAlertDialogを作成
     */
    private Dialog createOneButtonAlertDialog(String title, String message) {
        // Alertダイアログの基礎を生成
        AlertDialog.Builder builder = createBaseAlertDialog(title,message,null);
        // ボタンリスナーをセット
        builder.setPositiveButton(mPositiveBtnStr, mPositiveListener);
        // The positive button is added even when no label was set; mPositiveBtnStr is then null.
        return builder.create();
    }

    /**
     * ボタンが二つのAlertDialogを作成
     */
    private Dialog createTwoButtonAlertDialog(String title, String message) {
        // Alertダイアログの基礎を生成
        AlertDialog.Builder builder = createBaseAlertDialog(title,message,null);
        // ボタンリスナーをセット
        builder.setPositiveButton(mPositiveBtnStr, mPositiveListener);
        // Both buttons are added even when their labels are unset; an unset negative button gets a
        // null label and listener.
        builder.setNegativeButton(mNegativeBtnStr, mNegativeListener);
        return builder.create();
    }

    /**
     * カスタムViewをセットされるAlertDialogを作成
     */
    private Dialog createViewAlertDialog(String title){
        // AlertDialogを生成、カスタムViewをセット
        AlertDialog.Builder builder = createBaseAlertDialog(title, null, mMessageView);
        // Unlike the one- and two-button alerts, each button here is added only when its label is
        // non-empty, so a view alert may have zero, one or two buttons.
        if (!TextUtils.isEmpty(mPositiveBtnStr)) {
            builder.setPositiveButton(mPositiveBtnStr, mPositiveListener);
        }
        if (!TextUtils.isEmpty(mNegativeBtnStr)) {
            builder.setNegativeButton(mNegativeBtnStr, mNegativeListener);
        }
        return builder.create();
    }

    /**
     * ProgressBarだけを持つダイアログを生成
     */
    private Dialog createProgressDialog(String message){
        // AlertDialogのViewをinflate
        LinearLayout progressLinear = (LinearLayout) View.inflate(getActivity(), R.layout.dialog_progress, null);
        // ProgressDialogに表示するText
        TextView labelTxt = progressLinear.findViewById(R.id.progress_txt_label);
        // The label is filled before the layout is stored, so the dialog shows the message from
        // the arguments.
        labelTxt.setText(message);
        // ProgressDialogにViewをセット
        setCustomView(progressLinear);
        // DialogにViewをセットしてインスタンス生成
        Dialog progressDialog = createCustomDialog();
        // setCustomView ran first because createCustomDialog takes its content from mMessageView.
        return progressDialog;
    }

    /**
     * カスタムLayoutを持つ、まっさらな状態のダイアログを生成
     * @return カスタムDialog本体
     */
    private Dialog createCustomDialog() {
        // A plain Dialog rather than an AlertDialog, so it shows only the inflated view with no
        // builder frame.
        Dialog dialog = new Dialog(getActivity());
        // XMLファイルの ダイアログタイトルは表示させない
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREENを設定し、FLAG_LAYOUT_IN_SCREENを解除する
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // requestFeature above must come before setContentView, since Android refuses window
        // features once content is added.
        dialog.setContentView(mMessageView);
        // ダイアログのデフォルト背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent background leaves the inflated layout's own drawing visible instead of
        // the default dialog frame.
        return dialog;
    }

    /** 記事編集画面のテキストスタイルチュートリアルをセット */
    private Dialog createTextStyleTutorialForArticleDialog() {
        // Uses a full-screen, no-title theme, unlike the other plain dialogs, which use the
        // default or the action sheet style.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // ダイアログタイトルは表示させない
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // フルスクリーンにする
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // カスタムViewを作成する
        View customView = View.inflate(getActivity(), R.layout.view_article_text_style_tutorial, null);
        // タップで説明画面を閉じる
        customView.setOnClickListener(v -> {
            // 一度チュートリアルを読み終わったかどうかを調べる用のフラグ
            PrefUtils.putBoolean(getContext(), PrefConstant.SP_KEY_READ_TUTORIAL_TEXT_STYLE, true);
            // ダイアログを閉じる
            UtilDialogFragment.this.dismiss();
        });
        // The tap handler stores SP_KEY_READ_TUTORIAL_TEXT_STYLE as true and then dismisses the
        // fragment itself, which closes the Dialog and removes the fragment.
        dialog.setContentView(customView);
        // FLAG_DIM_BEHINDを解除して、背景を暗くしない
        dialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // ダイアログのデフォルト背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ダイアログの配置を画面下に指定する
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // setFlags(0, FLAG_DIM_BEHIND) above clears only the dim bit, because setFlags changes
        // just the bits in its mask; the window is then anchored to the bottom edge.
        wmlp.gravity = Gravity.BOTTOM;
        // ディスプレイサイズを取得
        DisplayMetrics displayMetrics = LocalUtils.getWindowSize(getActivity());
        // ダイアログの横幅を画面と同じにする
        wmlp.width = displayMetrics.widthPixels;
        // The width equals the display width in pixels from LocalUtils, so the overlay spans the
        // screen edge to edge.
        return dialog;
    }

    /**
     * 画面下に表示するActionSheetダイアログを生成
     * @return  ActionSheet Dialog本体
     */
    private Dialog createBottomSheetDialog() {
        // Same window setup as createCustomDialog, plus the action sheet style and a full-width,
        // bottom-anchored layout.
        Dialog dialog = new Dialog(getActivity(), R.style.action_sheet_dialog);
        // XMLファイルの ダイアログタイトルは表示させない
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // FLAG_FULLSCREENを設定し、FLAG_LAYOUT_IN_SCREENを解除する
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Callers store the sheet layout with setCustomView before calling this.
        dialog.setContentView(mMessageView);
        // ダイアログのデフォルト背景を透明にする
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ダイアログの配置を画面下に指定する
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        // ディスプレイサイズを取得
        DisplayMetrics displayMetrics = LocalUtils.getWindowSize(getActivity());
        // ダイアログの横幅を画面と同じにする
        wmlp.width = displayMetrics.widthPixels;
        return dialog;
    }

    /**
     * イベントメニューのダイアログを生成
     */
    private Dialog createEventMenuDialog() {
        // イベントメニューのViewをinflate
        LinearLayout shareMenuLinear = (LinearLayout) View.inflate(getActivity(), R.layout.sheet_edit_event, null);
        // リスナーをセットしてインスタンスを生成
        shareMenuLinear.findViewById(R.id.edit_event_btn_edit)
                .setOnClickListener(v -> mEventMenuListener.onEditClick());
        // None of the menu buttons dismiss the dialog here; each tap only calls the matching
        // mEventMenuListener method.
        shareMenuLinear.findViewById(R.id.edit_event_btn_delete)
                .setOnClickListener(v -> mEventMenuListener.onDeleteClick());
        shareMenuLinear.findViewById(R.id.edit_event_btn_cancel)
                .setOnClickListener(v -> mEventMenuListener.onCancelClick());
        // Storing the layout here is what lets createBottomSheetDialog find it.
        setCustomView(shareMenuLinear);
        // DialogにViewをセットしてインスタンス生成
        Dialog shareMenuDialog = createBottomSheetDialog();
        return shareMenuDialog;
    }

    /**
     * コメントメニューのダイアログを生成
     */
    private Dialog createCommentMenuDialog(int type) {
        // コメントメニューのViewをinflate
        LinearLayout shareMenuLinear = (LinearLayout) View.inflate(getActivity(), R.layout.sheet_comment_menu, null);

        // For example, TYPE_MENU_OWN_COMMENT (7) keeps edit, delete and cancel and removes report,
        // while TYPE_MENU_QUESTION (6) and TYPE_MENU_OTHERS_COMMENT (8) keep report, delete and
        // cancel and remove edit.
        Button editBtn = shareMenuLinear.findViewById(R.id.comment_menu_btn_edit);
        Button reportBtn = shareMenuLinear.findViewById(R.id.comment_menu_btn_report);
        switch (type) {
            case TYPE_MENU_OWN_COMMENT:
                // 自分のコメントの場合は通報ボタンは消す
                editBtn.setOnClickListener(v -> mCommentMenuListener.onEditClick());
                // GONE rather than INVISIBLE, so the removed button takes no space in the sheet.
                reportBtn.setVisibility(View.GONE);
                break;
            case TYPE_MENU_QUESTION:
            case TYPE_MENU_OTHERS_COMMENT:
                // 他人のコメントと質問の場合は編集ボタンを消す
                editBtn.setVisibility(View.GONE);
                reportBtn.setOnClickListener(v -> mCommentMenuListener.onReportClick());
                break;
        }
        // 削除ボタン押下時のリスナー
        shareMenuLinear.findViewById(R.id.comment_menu_btn_delete)
                .setOnClickListener(v -> mCommentMenuListener.onDeleteClick());
        // CANCEL押下時のリスナー
        shareMenuLinear.findViewById(R.id.comment_menu_btn_cancel)
                .setOnClickListener(v -> mCommentMenuListener.onCancelClick());
        // Stored before createBottomSheetDialog, which takes its content from mMessageView.
        setCustomView(shareMenuLinear);
        // DialogにViewをセットしてインスタンス生成
        Dialog shareMenuDialog = createBottomSheetDialog();
        return shareMenuDialog;
    }

    /**
     * コメントのメニューのリスナー
     */
    public interface OnCommentMenuListener
    {
        /** コメント編集ボタン押下時イベント */
        void onEditClick();

        /** 通報ボタン押下時イベント */
        void onReportClick();

        /** 削除ボタン押下時イベント */
        void onDeleteClick();

        /** キャンセルボタン押下時イベント */
        void onCancelClick();
    }

    /**
     * イベント編集のリスナー
     */
    public interface OnEventMenuListener {
        /** 編集ボタン押下時イベント */
        void onEditClick();

        /** 削除ボタン押下時イベント */
        void onDeleteClick();

        /** キャンセルボタン押下時イベント */
        void onCancelClick();
    }
}
