/*
 * Builds a full-width action sheet at the bottom of the screen whose trim and create buttons each
 * close the sheet and then call the matching VideoMenuListener method, while cancel only closes
 * it. onCreateDialog fetches the listener through FragmentUtil by asking for a
 * VideoMenuListenerProvider, so a provider must be reachable from this fragment whenever the
 * dialog is built.
 */
package net.jalnedor.www.gameband.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.utilty.FragmentUtil;
import net.jalnedor.www.gameband.util.LocalUtils;

/**
 * 動画メニュー（トリミング / 作成 / キャンセル）を画面下に出すActionSheet。
 * 親フラグメントのchildFragmentManagerに載せ、リスナーは親から受け取る。
 */
public class VideoMenuDialogFragment extends DialogFragment {

    private static final String TAG = VideoMenuDialogFragment.class.getSimpleName();

    public static void show(Fragment parent) {
        new VideoMenuDialogFragment().show(parent.getChildFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is looked up each time the dialog is created, so a recreated dialog asks
        // the provider again instead of holding an earlier listener.
        final VideoMenuListener listener = FragmentUtil
                .getListenerProvider(this, VideoMenuListenerProvider.class).getVideoEditMenuListener();

        final View sheet = View.inflate(getActivity(), R.layout.sheet_video_menu, null);
        // dismiss runs before the callback, so the sheet is already closing when the listener
        // starts its own work.
        sheet.findViewById(R.id.video_menu_btn_trim).setOnClickListener(v -> {
            dismiss();
            listener.onTrimmingVideoClick();
        });
        sheet.findViewById(R.id.video_menu_btn_create).setOnClickListener(v -> {
            dismiss();
            listener.onCreateVideoClick();
        });
        sheet.findViewById(R.id.video_menu_btn_cancel).setOnClickListener(v -> dismiss());

        // UtilDialogFragment.createBottomSheetDialogと同じ作りのActionSheet
        final Dialog dialog = new Dialog(getActivity(), R.style.action_sheet_dialog);
        // requestFeature must be called before setContentView; Android throws if a window feature
        // is requested after content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(sheet);
        // The transparent window background lets only the sheet layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 画面下に画面幅で表示する
        final WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM;
        wmlp.width = LocalUtils.getWindowSize(getActivity()).widthPixels;
        return dialog;
    }

    /**
     * Supplies the VideoMenuListener that onCreateDialog wires to the trim and create buttons.
     */
    public interface VideoMenuListenerProvider {
        VideoMenuListener getVideoEditMenuListener();
    }

    public interface VideoMenuListener {
        /** 動画をトリミングボタン押下時イベント */
        void onTrimmingVideoClick();

        /** 動画を作成ボタン押下時イベント */
        void onCreateVideoClick();
    }
}
