/*
 * Shows a screen with three play style rows (no setting, solo, multi) and a complete button, then
 * hands the chosen code to an ArticleFragment on the back stack before popping itself. The choice
 * lives in mSelectedPlayStyle. It starts from the newInstance argument, or from saved state on
 * recreation, and each row click updates it and redraws the radio buttons. The activity's
 * navigation bar is hidden while this view exists and shown again in onDestroyView. onResume also
 * hides any open soft keyboard half a second later.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;

import icepick.Icepick;
import icepick.State;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;

/**
 * プレイスタイル選択用のフラグメント
 */
public class SelectPlayStyleFragment extends BaseFragment implements View.OnClickListener {

    // ------------------------------------------------------------
    // FIELD
    // ------------------------------------------------------------
    private static final String TAG = SelectPlayStyleFragment.class.getSimpleName();
    /**
     * Written by newInstance and read in onActivityCreated only when there is no saved state.
     */
    private static final String ARG_KEY_PLAY_STYLE = "play_style";
    /**
     * Play style code (APIConstant.PLAY_STYLE_*), kept across recreation by Icepick.
     */
    @State int mSelectedPlayStyle;

    // ------------------------------------------------------------
    // INSTANCE CREATOR
    // ------------------------------------------------------------
    public static SelectPlayStyleFragment newInstance(int playStyle) {
        // Passing the style through arguments lets the value survive when the framework re-creates
        // the fragment without calling this factory.
        SelectPlayStyleFragment fragment = new SelectPlayStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_PLAY_STYLE, playStyle);
        fragment.setArguments(bundle);
        return fragment;
    }

    // ------------------------------------------------------------
    // LIFECYCLE
    // ------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // レイアウトファイルからViewを生成する
        return inflater.inflate(R.layout.fragment_select_play_style, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // MainActivityのナビゲーションバーを非表示にする
        getMainActivity().showNavigationBar(false);

        // Saved state wins over arguments, so a choice made before recreation is not reset. For
        // example, a fragment created with SOLO where the user taps multi and then rotates comes
        // back with MULTI.
        if (savedInstanceState != null)
            Icepick.restoreInstanceState(this, savedInstanceState);
        else {
            Bundle bundle = getArguments();
            // Requires arguments to be set, as newInstance does. A missing key falls back to
            // PLAY_STYLE_NO_SETTING.
            mSelectedPlayStyle = bundle.getInt(ARG_KEY_PLAY_STYLE, APIConstant.PLAY_STYLE_NO_SETTING);
        }

        // The radio checks are derived from the field here and in onClick, so the field is the
        // single record of the selection.
        setSelectedRadioButton(mSelectedPlayStyle);

        // 各ビューのクリックリスナーを登録
        getView(R.id.select_play_style_relative_no_setting).setOnClickListener(this);
        getView(R.id.select_play_style_relative_solo).setOnClickListener(this);
        getView(R.id.select_play_style_relative_multi).setOnClickListener(this);
        getView(R.id.select_play_style_btn_complete).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Handlerを初期化し、メッセージキューにRunnableを追加することで、0.5秒後にソフトキーボードを閉じる
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The delayed runnable can run after the fragment is detached, when getActivity
                // would return null, so it does nothing unless the fragment is still added.
                if (isAdded()) {
                    // ソフトキーボードを非表示にする
                    InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focusView = getActivity().getCurrentFocus();
                    // With no focused view there is no window token to pass, so the keyboard is
                    // left alone.
                    if (focusView != null) {
                        im.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                    }
                }

            }
        }, 500L);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes mSelectedPlayStyle under the key that onActivityCreated reads back through
        // Icepick.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // MainActivityのナビゲーションバーを表示する
        getMainActivity().showNavigationBar(true);
    }

    // ------------------------------------------------------------
    // CLICK LISTENER
    // ------------------------------------------------------------
    @Override
    public void onClick(View view) {
        // Row clicks only change the selection. The complete button is the only path that reports
        // it and leaves the screen.
        int viewId = view.getId();
        if (viewId == R.id.select_play_style_relative_no_setting) {
            // 未設定のビューがクリックされた

            mSelectedPlayStyle = APIConstant.PLAY_STYLE_NO_SETTING;
            setSelectedRadioButton(APIConstant.PLAY_STYLE_NO_SETTING);
        } else if (viewId == R.id.select_play_style_relative_solo) {
            // ソロのビューがクリックされた

            mSelectedPlayStyle = APIConstant.PLAY_STYLE_SOLO;
            setSelectedRadioButton(APIConstant.PLAY_STYLE_SOLO);
        } else if (viewId == R.id.select_play_style_relative_multi) {
            // マルチのビューがクリックされた

            mSelectedPlayStyle = APIConstant.PLAY_STYLE_MULTI;
            setSelectedRadioButton(APIConstant.PLAY_STYLE_MULTI);
        } else if (viewId == R.id.select_play_style_btn_complete) {
            // 完了ボタンがクリックされた

            if (!getMainActivity().isClickEventLimit()) {
                // 2回連続タップ防止用

                getMainActivity().startClickEventLimit();

                // ArticleFragment is looked up by its simple class name as tag. If it is not
                // found, the selection is dropped but the screen still closes.
                Fragment fragment = getFragmentManager().findFragmentByTag(ArticleFragment.class.getSimpleName());
                if (fragment != null && fragment instanceof ArticleFragment) {
                    // 記事投稿のフラグメントがバックスタック上に存在する

                    // 記事投稿のフラグメントに選択されたプレイスタイル情報を通知
                    ((ArticleFragment) fragment).insertSelectedPlayStyle(mSelectedPlayStyle);
                }

                // 当フラグメントを破棄
                getMainActivity().popBackStack();
            }

        }
    }

    /**
     * Sets each of the three buttons explicitly, so exactly one ends up checked.
     */
    private void setSelectedRadioButton(int playStyle) {
        RadioButton noSettingRdo = getView(R.id.select_play_style_rdo_no_setting);
        RadioButton soloRdo = getView(R.id.select_play_style_rdo_solo);
        RadioButton multiRdo = getView(R.id.select_play_style_rdo_multi);

        switch (playStyle) {
            case APIConstant.PLAY_STYLE_SOLO:
                soloRdo.setChecked(true);
                multiRdo.setChecked(false);
                noSettingRdo.setChecked(false);
                break;
            case APIConstant.PLAY_STYLE_MULTI:
                soloRdo.setChecked(false);
                multiRdo.setChecked(true);
                noSettingRdo.setChecked(false);
                break;
            // Any code other than SOLO or MULTI, including an unknown value, shows as no setting,
            // while mSelectedPlayStyle keeps the raw value that would be passed on.
            default:
                soloRdo.setChecked(false);
                multiRdo.setChecked(false);
                noSettingRdo.setChecked(true);
                break;
        }
    }
}
