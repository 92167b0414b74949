/*
 * Shows a timed prompt in a container view that counts down from 10 seconds and ends with a
 * tappable continue link. showTip makes the container visible and starts a CountDownTimer that
 * rewrites the text each second. If the link is tapped first, the timer is cancelled and listeners
 * get onContinueClick; if time runs out, they get onInteractTimeout. Either way the tip hides and
 * the listener list is cleared, so listeners added through setListener hear a single outcome and
 * must be added again for the next tip.
 */
package com.android.bc.player;

import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class PlayerOnlineTimeTip {

    private TextView mTipTextView;
    private View mTipContentView;
    /**
     * Timer started by the latest showTip; it is cancelled when the tip restarts or when the link
     * is tapped.
     */
    private CountDownTimer mLastCountDownTimer;
    private ArrayList<HideTipListener> mListeners = new ArrayList<>();

    public PlayerOnlineTimeTip(View container) {
        mTipContentView = container.findViewById(R.id.player_online_time_tip_content);
        initViews();
    }

    private void initViews() {
        mTipTextView = mTipContentView.findViewById(R.id.player_online_time_tip);
    }

    public void showTip(final CharSequence tip, final CharSequence name){
        if (mTipContentView==null||tip==null){
            return;
        }
        // Calling showTip while the tip is visible restarts the countdown at 10 rather than
        // running a second timer alongside the first.
        if (isVisible()){
            mLastCountDownTimer.cancel();
        }else{
            mTipContentView.setVisibility(View.VISIBLE);
        }
        showTimeTip(tip,name,10);
        mLastCountDownTimer = new CountDownTimer(10*1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The cast binds before the division, so 8,999 ms left becomes 8999 / 1000 = 8
                // seconds on screen.
                showTimeTip(tip.toString(),name.toString(),(int)millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                hideTip();
                for (HideTipListener listener:mListeners) {
                    listener.onInteractTimeout();
                }
                mListeners.clear();
            }
        }.start();
    }

    /**
     * Shared tap target for the continue text. A tap ends the countdown early and reports continue
     * instead of timeout.
     */
    ClickableSpan clickableSpan = new ClickableSpan() {
        @Override
        public void onClick(@NonNull View widget) {
            mLastCountDownTimer.cancel();
            hideTip();
            for (HideTipListener listener:mListeners) {
                listener.onContinueClick();
            }
            mListeners.clear();
        }
    };

    private void showTimeTip(CharSequence tip,CharSequence name,int leftTime){
        if (mTipTextView!=null) {

            SpannableStringBuilder spanableInfo = new SpannableStringBuilder();
            String keepWatching = Utility.getResString(R.string.player_views_about_battery_too_much_keep_watching);
            // The tip is a format pattern that receives the name, the fixed value 20 and the
            // seconds left, in that order.
            String text = String.format(tip.toString(),name.toString(),20,leftTime);

            spanableInfo.append(text).append(keepWatching);

            // The link covers exactly the appended suffix. For example, with text of 30 characters
            // and a 13-character suffix, the span runs from 30 to 43.
            spanableInfo.setSpan(clickableSpan, text.length(), text.length() + keepWatching.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTipTextView.setText(spanableInfo);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Utility.getResColor(R.color.player_menu_color));
            spanableInfo.setSpan(colorSpan, text.length(), text.length() + keepWatching.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // LinkMovementMethod is what lets the TextView deliver taps to the ClickableSpan.
            mTipTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Set again after the colour span is added, so the displayed text carries both spans.
            mTipTextView.setText(spanableInfo);
        }
    }

    public void hideTip() {
        if (mTipContentView == null) {
            return;
        }

        mTipContentView.setVisibility(View.GONE);
    }

    public boolean isVisible() {
        return mTipContentView != null
                && mTipContentView.getVisibility() == View.VISIBLE;
    }

    public void setListener(HideTipListener listener){
        mListeners.add(listener);
    }

    public void removeAllListener(){
        mListeners.clear();
    }

    /**
     * Listeners are cleared after either callback fires.
     */
    interface HideTipListener{
        /**
         * when you click continue button
         */
        void onContinueClick();

        /**
         * wait too long, but you have not click continue button until timeout
         */
        void onInteractTimeout();
    }
}
