package net.jalnedor.www.gameband.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.util.LocalUtils;

/**
 * Page indicator: a row of dots, one per page, with the current page's dot checked. The dots
 * only show the position; the user cannot tap them.
 */
public class ViewPagerIndicator extends RadioGroup {

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces the dots with count new ones and checks the first.
     */
    public void setupRadioButtons(int count) {
        removeAllViews();
        final int margin = LocalUtils.dpToPx(4);
        for (int i = 0; i < count; i++) {
            final RadioButton dot = new RadioButton(getContext());
            dot.setButtonDrawable(R.drawable.selector_view_pager_indicator_dot);
            // Neither clickable nor focusable, so no tap or key changes the checked dot; only
            // setCurrentPosition does.
            dot.setClickable(false);
            dot.setFocusable(false);
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            addView(dot, params);
        }
        // Requires count >= 1, since a dot at index 0 must exist.
        setCurrentPosition(0);
    }

    public void setCurrentPosition(int position) {
        // RadioGroup unchecks the previously checked dot.
        ((RadioButton) getChildAt(position)).setChecked(true);
    }
}
