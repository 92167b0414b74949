/*
 * Image view that pulses while it is selected: setSelected starts or clears a looping alpha
 * animation, and detaching from the window clears it. The animation is built at the first start
 * and reused after that.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.bc.R;

/**
 * Speaker button that plays a voice tip of the Wi-Fi setup pages: the page toggles its selected
 * state while the tip plays, and the speaker pulses for that time.
 */
public class PlaySoundAnimationImageView extends AppCompatImageView {
    private Animation mPlayingAnimation;

    public PlaySoundAnimationImageView(Context context) {
        this(context, null);
    }

    public PlaySoundAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default speaker image is used only when the layout gave no image.
        if (getDrawable() == null) {
            setImageResource(R.drawable.talk_voicesetting);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            startPlayingAnimation();
        } else {
            stopPlayingAnimation();
        }
    }

    private void startPlayingAnimation() {
        if (mPlayingAnimation == null) {
            // For example, the image fades from full to 30% opacity over 500 ms and back again, so
            // each pulse takes one second and repeats with no end.
            mPlayingAnimation = new AlphaAnimation(1f, 0.3f);
            mPlayingAnimation.setDuration(500);
            mPlayingAnimation.setRepeatMode(Animation.REVERSE);
            mPlayingAnimation.setRepeatCount(Animation.INFINITE);
        }
        startAnimation(mPlayingAnimation);
    }

    private void stopPlayingAnimation() {
        clearAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared before the super call, so no animation is left on the detached view.
        stopPlayingAnimation();
        super.onDetachedFromWindow();
    }
}
