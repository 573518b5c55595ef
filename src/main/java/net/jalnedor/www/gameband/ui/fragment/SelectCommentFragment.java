/*
 * Lets the user choose whether comments are allowed or disallowed, showing a check image on the
 * chosen row. The starting value comes from the newInstance argument, defaulting to allow, and is
 * held both as the current choice and as the original value; Icepick keeps both across recreation.
 * On back, a changed choice is pushed to the SettingPublicationFragment found in the fragment
 * manager by its simple class name.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import icepick.Icepick;
import icepick.State;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

/**
 * コメント選択画面Fragment
 */
public class SelectCommentFragment extends BaseFragment implements View.OnClickListener {

  private static final String TAG = SelectCommentFragment.class.getSimpleName();
  /**
   * The same key is written in newInstance and read twice in onActivityCreated.
   */
  private static final String ARG_KEY_COMMENT_SETTING = "comment_setting";

  /**
   * Changed by onClick and compared against mCommentSetting in onBackPressed.
   */
  @State int mSelectedCommentSetting; //選択中のコメント設定
  @State int mCommentSetting; //遷移元で選択されていたコメント設定（戻るボタン押下時に変更されたかチェックするためのフィールド）

  public static SelectCommentFragment newInstance(int commentSetting) {
    SelectCommentFragment fragment = new SelectCommentFragment();

    Bundle bundle = new Bundle();
    bundle.putInt(ARG_KEY_COMMENT_SETTING, commentSetting);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    return inflater.inflate(R.layout.fragment_select_comment, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    getMainActivity().setEnableSwipeNavigationDrawer(false);

    // ヘッダ部の設定
    getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
    getMainActivity().setupNavigationTitle(R.string.title_comment_setting);
    getMainActivity().showPostButton(false);
    // This makes onCreateOptionsMenu get called, where the menu is cleared.
    setHasOptionsMenu(true);

    if (savedInstanceState != null) {
      // Restoring keeps a choice made before recreation instead of resetting it to the argument.
      Icepick.restoreInstanceState(this, savedInstanceState);
    } else {
      // Both fields read the same argument, so they start equal; a missing argument makes both
      // allow.
      mSelectedCommentSetting = getArguments().getInt(ARG_KEY_COMMENT_SETTING, APIConstant.ARTICLE_STATUS_COMMENT_ALLOW);
      mCommentSetting = getArguments().getInt(ARG_KEY_COMMENT_SETTING, APIConstant.ARTICLE_STATUS_COMMENT_ALLOW);
    }

    ImageView allowCheckImg = getView(R.id.select_comment_img_allow_check);
    ImageView disallowCheckImg = getView(R.id.select_comment_img_disallow_check);

    // Any value other than allow shows the disallow check.
    if (mSelectedCommentSetting == APIConstant.ARTICLE_STATUS_COMMENT_ALLOW) {
      disallowCheckImg.setVisibility(View.INVISIBLE);
      allowCheckImg.setVisibility(View.VISIBLE);
    } else {
      allowCheckImg.setVisibility(View.INVISIBLE);
      disallowCheckImg.setVisibility(View.VISIBLE);
    }

    getView(R.id.select_comment_linear_allow).setOnClickListener(this);
    getView(R.id.select_comment_linear_disallow).setOnClickListener(this);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    Icepick.saveInstanceState(this, outState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // メニューを消す
    if (menu != null) {
      // This removes every menu item while this screen is shown.
      menu.clear();
    }
  }

  @Override
  public void onClick(View view) {
    // 無限クリック対策
    if (getMainActivity().isClickEventLimit()) {
      return;
    }
    // Repeated taps during the activity's click limit are ignored, as on other screens.
    getMainActivity().startClickEventLimit();

    switch (view.getId()) {
      case R.id.select_comment_linear_allow:
        mSelectedCommentSetting = APIConstant.ARTICLE_STATUS_COMMENT_ALLOW;
        getView(R.id.select_comment_img_disallow_check).setVisibility(View.INVISIBLE);
        getView(R.id.select_comment_img_allow_check).setVisibility(View.VISIBLE);
        break;
      case R.id.select_comment_linear_disallow:
        mSelectedCommentSetting = APIConstant.ARTICLE_STATUS_COMMENT_DISALLOW;
        getView(R.id.select_comment_img_allow_check).setVisibility(View.INVISIBLE);
        // Clicks from other views fall through both cases and change nothing.
        getView(R.id.select_comment_img_disallow_check).setVisibility(View.VISIBLE);
    }
  }

  /**
   * 「戻るボタン」押下時のイベント
   */
  @Override
  public boolean onBackPressed() {
    // For example, starting at allow, tapping disallow and then allow leaves the values equal, so
    // no update is sent.
    if(mSelectedCommentSetting != mCommentSetting){
      // 遷移元のコメント設定から変更があった（遷移元で選んでいたコメント設定と画面遷移後に選択したコメント設定が異なる）場合
      //　遷移元の「公開前設定画面」に対してコメント設定変更を呼び出す
      Fragment fragment = getFragmentManager()
              .findFragmentByTag(SettingPublicationFragment.class.getSimpleName());
      if(fragment != null && fragment instanceof SettingPublicationFragment){
        SettingPublicationFragment settingPublicationFragment = (SettingPublicationFragment)fragment;
        settingPublicationFragment.updateCommentSetting(mSelectedCommentSetting);
      }
    }
    
    // Whether the back press is consumed is left to the base class.
    return super.onBackPressed();
  }
}
