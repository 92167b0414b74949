/*
 * A vertical card, built in code, that holds one tip string, is padded by 12 dp and is coloured
 * for night or day mode. Tapping anywhere on it sets it to GONE. showAnimationView plays a 400 ms
 * entrance animation but does not change visibility, so the card must already be visible for the
 * animation to be seen.
 */
package com.android.bc.mode;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Tip card at the top of the mode edit page, shown on the first visit. It slides in, and a tap
 * closes it.
 */
public class ModeTipsView extends LinearLayout {
    private static final long ANIMATION_DURATION = 400;

    public ModeTipsView(Context context) {
        this(context, null);
    }

    public ModeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp converted to pixels for the screen density and truncated to an int.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        TextView tipText = new TextView(context);
        tipText.setText(R.string.mode_edit_page_first_visit_tip);
        tipText.setTextColor(Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        addView(tipText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // GONE rather than INVISIBLE, so the card stops taking space in its parent.
        setOnClickListener(v -> setVisibility(View.GONE));
    }

    /**
     * Fades the card in while moving it down from above its place.
     */
    public void showAnimationView() {
        // Passing true makes the fade and the slide share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(0f, 1f));
        // Y starts at -1 of the card's own height, so the card begins one full card height above
        // its place and ends at 0.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0));
        set.setDuration(ANIMATION_DURATION);
        startAnimation(set);
    }
}
