/*
 * Builds the pages of the first-run tutorial pager. Whether the tutorial was already read is taken
 * from preferences once, at construction, and decides both the page count and which layout each
 * position gets. While the tutorial is unread, positions 0 to 2 show text pages and position 3
 * shows the final page; once it has been read, every position shows the final page. The final page
 * offers register and login, both enabled or disabled by the agreement checkbox, each setting the
 * read flag and replacing the current fragment. Each page view is added to the container on
 * creation, returned as the page key, and removed again in destroyItem.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.fragment.LoginFragment;
import net.jalnedor.www.gameband.ui.fragment.RegisterUserFragment;
import net.jalnedor.www.gameband.ui.fragment.TutorialFragment;
import net.jalnedor.www.gameband.ui.fragment.WebViewFragment;
import net.jalnedor.www.gameband.util.PrefUtils;

public class TutorialAdapter extends PagerAdapter {

    private final MainActivity mMainActivity;
    /**
     * Read only in the constructor; the flag written by the buttons below affects only adapters
     * created later.
     */
    private boolean mIsShownTutorial = false;
    private LayoutInflater mInflater = null;

    public TutorialAdapter(MainActivity activity) {
        mMainActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mIsShownTutorial = PrefUtils.getBoolean(mMainActivity, PrefConstant.SP_KEY_READ_TUTORIAL, false);
    }

    @Override
    public int getCount() {
        // Both counts are constants defined by TutorialFragment.
        return (mIsShownTutorial ? TutorialFragment.PAGE_COUNT_READ_TUTORIAL : TutorialFragment.PAGE_COUNT_ALL);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the page key, so a page matches only
        // its own view.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LinearLayout layout;

        // last page (or the only page once the tutorial was read): register / login with agreement
        if (mIsShownTutorial || position == 3) {
            layout = (LinearLayout) mInflater.inflate(R.layout.adapter_tutorial_last_page, null);

            final Button firstUserBtn = layout.findViewById(R.id.tutorial_btn_first_one);
            firstUserBtn.setOnClickListener((v) -> {
                // Taps are ignored while the activity's click limit is active, and the limit
                // starts before navigating, so a quick second tap does not replace the fragment
                // twice.
                if (!mMainActivity.isClickEventLimit()) {
                    mMainActivity.startClickEventLimit();

                    // The flag is saved before navigating, so the next tutorial adapter shows only
                    // the final page.
                    PrefUtils.putBoolean(mMainActivity, PrefConstant.SP_KEY_READ_TUTORIAL, true);
                    mMainActivity.replaceFragment(RegisterUserFragment.newInstance(), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                }
            });

            final TextView loginTxt = layout.findViewById(R.id.tutorial_btn_login);
            loginTxt.setOnClickListener((v) -> {
                if (!mMainActivity.isClickEventLimit()) {
                    mMainActivity.startClickEventLimit();

                    PrefUtils.putBoolean(mMainActivity, PrefConstant.SP_KEY_READ_TUTORIAL, true);
                    mMainActivity.replaceFragment(LoginFragment.newInstance(LoginFragment.SCREEN_TYPE_NORMAL, null), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                }
            });

            CheckBox agreementChk = layout.findViewById(R.id.tutorial_chk_agreement);
            // The checkbox gates only the register and login actions; the agreement text below
            // stays tappable either way.
            agreementChk.setOnCheckedChangeListener((buttonView, isChecked) -> {
                firstUserBtn.setEnabled(isChecked);
                loginTxt.setEnabled(isChecked);
            });

            TextView agreementTxt = layout.findViewById(R.id.tutorial_txt_agreement);
            agreementTxt.setOnClickListener((v) ->{
                if (!mMainActivity.isClickEventLimit()) {
                    mMainActivity.startClickEventLimit();

                    // Opening the terms writes no read flag, so coming back still shows the full
                    // tutorial.
                    mMainActivity.replaceFragment(WebViewFragment.newInstance(
                            mMainActivity.getString(R.string.title_agreement),
                            "http://api.terms-host.example/etc/terms"), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);

                }
            });
        } else {
            layout = (LinearLayout) mInflater.inflate(R.layout.adapter_tutorial, null);
            // Positions 0 to 2 pick their own strings; any other position falls through and shows
            // an empty text.
            String tutorialStr = "";
            switch (position) {
                case 0:
                    tutorialStr = mMainActivity.getString(R.string.txt_tutorial_page_1);
                    break;
                case 1:
                    tutorialStr = mMainActivity.getString(R.string.txt_tutorial_page_3);
                    break;
                case 2:
                    tutorialStr = mMainActivity.getString(R.string.txt_tutorial_page_4);
                    break;
                default:
                    break;
            }

            TextView tutorialTxt = layout.findViewById(R.id.tutorial_txt_tutorial);
            tutorialTxt.setText(tutorialStr);
        }

        // The pager expects the page view to be attached here, and destroyItem removes the same
        // object this method returns.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
