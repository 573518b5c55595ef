/*
 * Shows a paged tutorial: a ViewPager filled by TutorialAdapter, a header image, a page indicator
 * and previous/next arrows. onActivityCreated hides parts of the host activity's chrome, sizes the
 * header from the first tutorial image, then branches on the SP_KEY_READ_TUTORIAL preference. When
 * it is unread, it wires a four-step indicator, arrow clicks and a page listener that keep the
 * indicator, arrows and header image in step. When it is read, it hides the indicator and the next
 * arrow and shows the last header image.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Map;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.ui.adapter.TutorialAdapter;
import net.jalnedor.www.gameband.ui.view.ViewPagerIndicator;
import net.jalnedor.www.gameband.util.ImageUtils;
import net.jalnedor.www.gameband.util.PrefUtils;

/**
 * チュートリアル画面
 */
public class TutorialFragment extends BaseFragment implements View.OnClickListener {

    /** Loggingに用いるtag名 */
    private static final String TAG = TutorialFragment.class.getSimpleName();
    /**
     * Page count for the unread branch: the indicator gets this many buttons, and page
     * PAGE_COUNT_ALL - 1 (3) is the one where the next arrow disappears.
     */
    public static final int PAGE_COUNT_ALL = 4;
    public static final int PAGE_COUNT_READ_TUTORIAL = 1;

    /**
     * The header image's touch listener reads this at touch time, so it can be assigned later in
     * onActivityCreated than that listener is attached.
     */
    private ViewPager mViewPager;

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_tutorial, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the host activity's navigation bar and post button and blocks the drawer swipe for
        // this screen.
        getMainActivity().showNavigationBar(false);
        getMainActivity().showPostButton(false);
        getMainActivity().setEnableSwipeNavigationDrawer(false);

        // 見出し画像の高さを画像サイズから取得して設定する
        ImageView tutorialImg = getView(R.id.tutorial_img_tutorial);
        // Every header image keeps the height measured here from tutorial_1, whichever image
        // loadTutorialImage puts in later.
        Map<String, Integer> tutorialImgSizeMap = ImageUtils.getImageSize(getActivity(), R.mipmap.tutorial_1);
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) tutorialImg.getLayoutParams();
        lParams.height = tutorialImgSizeMap.get("height");

        // 画像へのタッチをViewPagerに渡す
        tutorialImg.setOnTouchListener((view, motionEvent) -> {
            // Forwarding the event lets a swipe on the header image turn the pages; returning true
            // consumes it so the image does nothing more with the gesture.
            mViewPager.onTouchEvent(motionEvent);
            return true;
        });

        // ViewPagerでチュートリアルを表示する
        mViewPager = getView(R.id.tutorial_pager_content);
        ViewPagerIndicator viewPagerIndicator = getView(R.id.tutorial_view_indicator);
        final TextView prevTxt = getView(R.id.tutorial_btn_previous);
        final TextView nextTxt = getView(R.id.tutorial_btn_next);

        // The preference defaults to false, so a user with no stored value gets the full four-page
        // flow with working arrows.
        if (!PrefUtils.getBoolean(getActivity(), PrefConstant.SP_KEY_READ_TUTORIAL, false)) {
            // すべて見たことがない場合は、4ページを表示させる
            viewPagerIndicator.setupRadioButtons(PAGE_COUNT_ALL);
            // For example, selecting position 0 hides the previous arrow, position 3 hides the
            // next arrow, and positions 1 and 2 show both, while the indicator and header follow
            // the same position.
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);

                    // Indicatorの選択状態を変更する
                    viewPagerIndicator.setCurrentPosition(position);

                    // 矢印(ボタン)の表示を変更する
                    if (position == 0){
                        prevTxt.setVisibility(View.INVISIBLE);
                    }else {
                        prevTxt.setVisibility(View.VISIBLE);
                    }

                    if (position == PAGE_COUNT_ALL - 1){
                        nextTxt.setVisibility(View.INVISIBLE);
                    }else {
                        nextTxt.setVisibility(View.VISIBLE);
                    }

                    // 見出しに表示する画像を読み込む
                    loadTutorialImage(position);
                }
            });

            // ボタン押下イベントを設定する
            prevTxt.setOnClickListener(this);
            nextTxt.setOnClickListener(this);

            // 初期表示
            loadTutorialImage(0);
        }else {
            // 表示済みの場合は最後のページの画像を表示させる
            viewPagerIndicator.setVisibility(View.INVISIBLE);
            nextTxt.setVisibility(View.INVISIBLE);
            // Index 3 is the last case in loadTutorialImage, giving tutorial_5; in this branch the
            // arrows get no click listeners.
            loadTutorialImage(3);
        }

        // チュートリアル画像のViewを設定する
        TutorialAdapter adapter = new TutorialAdapter(getMainActivity());
        // TutorialAdapter is built the same way in both branches; only the indicator, arrows and
        // header differ with the read flag.
        mViewPager.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        // A tap is acted on only when isClickEventLimit reports false, and startClickEventLimit is
        // called before the page moves, so a following tap meets the limit.
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();
            int id = view.getId();
            if (id == R.id.tutorial_btn_previous) {
                // 一つ左のページへ
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
            } else if (id == R.id.tutorial_btn_next) {
                // 一つ右のページへ
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
        }
    }

    // ================================================================================
    // private methods
    // ================================================================================

    /**
     * チュートリアル用画像を読み込み、viewにセット
     */
    private void loadTutorialImage(int position){
        // 表示させる画像を選択
        int resourceId = 0;
        // Positions map 0 to tutorial_1, 1 to tutorial_3, 2 to tutorial_4 and 3 to tutorial_5;
        // these four cases match PAGE_COUNT_ALL, and any other position leaves resourceId at 0.
        switch (position){
            case 0:
                resourceId = R.mipmap.tutorial_1;
                break;
            case 1:
                resourceId = R.mipmap.tutorial_3;
                break;
            case 2:
                resourceId = R.mipmap.tutorial_4;
                break;
            case 3:
                resourceId = R.mipmap.tutorial_5;
                break;
        }

        // 画像を表示させる
        ImageView tutorialImg = getView(R.id.tutorial_img_tutorial);
        // The header view is looked up again on each call, and Picasso loads the resource into it
        // asynchronously.
        Picasso.with(getActivity()).load(resourceId).into(tutorialImg);
    }
}
