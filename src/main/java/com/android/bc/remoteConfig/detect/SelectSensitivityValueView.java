/*
 * Builds a panel that edits one Sensitivity period. The panel shows a slider, a low, mid or high
 * label with a matching image and description, and the period's start and end time. The slider
 * runs opposite to the stored value (progress = 51 − sensitivity). Each slider move writes the
 * converted value straight into the Sensitivity object passed in, so whoever holds that object
 * sees the edit at once. A delegate is told when the close button is tapped and when a drag ends.
 */
package com.android.bc.remoteConfig.detect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCSeekBar;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.Locale;

public class SelectSensitivityValueView extends LinearLayout implements BCSeekBar.OnSeekBarChangeListener {

    private TextView mSensitivityTv;
    /**
     * Held by reference from the caller; onProgressChanged changes it while the user drags.
     */
    private Sensitivity mSensitivity;
    private ImageView imDemoValue;
    private BCSeekBar mCommonSeekBar;
    private TextView mTvSenInfo;
    private TextView mTvTime;
    private ImageView mCloseButton;
    private SelectSensitivityValueViewDelegate mDelegate;

    /**
     * This constructor takes the Sensitivity, and mSensitivity is set before initView because
     * initView reads it to fill the label, slider, image and time.
     */
    public SelectSensitivityValueView(Context context, Sensitivity sensitivity){
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.remote_config_sensitivity_dialog_view, this, true);
        mSensitivity = sensitivity;
        initView(view);
        initListener();
    }

    public SelectSensitivityValueView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView(LayoutInflater.from(context).inflate(R.layout.remote_config_sensitivity_dialog_view, this, true));
        initListener();
    }

    public SelectSensitivityValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(LayoutInflater.from(context).inflate(R.layout.remote_config_sensitivity_dialog_view, this, true));
        initListener();
    }

    /**
     * Must run after initView, which looks up mCloseButton.
     */
    private void initListener(){
        mCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no delegate set, a close tap does nothing.
                if(mDelegate != null)
                    mDelegate.onClose();
            }
        });
    }

    private void initView(View view){
        imDemoValue = view.findViewById(R.id.im_demo_value);
        mCommonSeekBar = view.findViewById(R.id.seek_bar);
        mSensitivityTv = view.findViewById(R.id.tv_curr_value);
        mCloseButton = view.findViewById(R.id.sensitivity_close_button);

        mSensitivityTv.setText(getStringByValue(mSensitivity.getSensitivity(), true));
        // Slider range is 0..50, but onProgressChanged lifts 0 to 1, so the usable positions are
        // 1..50.
        mCommonSeekBar.setMax(50);
        mCommonSeekBar.setIsMagnifyWhenTouched(false);
        mCommonSeekBar.setUnpressedRollerHeight(Utility.dip2px(30));
        mCommonSeekBar.setRollerStyle(1);
        mCommonSeekBar.setPastProgressRes(R.drawable.rf_pir_slider_left);
        mCommonSeekBar.setFutureProgressRes(R.drawable.rf_pir_slider_right);
        // Inverts the stored value: stored 1 puts the thumb at 50, and stored 50 puts it at 1.
        mCommonSeekBar.setProgress(51 - mSensitivity.getSensitivity());
        mCommonSeekBar.setLastTimeProgress(51 - mSensitivity.getSensitivity());
        mCommonSeekBar.setOnSeekBarChangeListener(this);
        mTvSenInfo = view.findViewById(R.id.tv_sen_info);
        mTvTime = view.findViewById(R.id.tv_whole_day);
        // Zero-padded digits in the US locale, e.g. start 6:0 and end 12:0 show as 06:00 - 12:00.
        mTvTime.setText(String.format(Locale.US, "%02d:%02d - %02d:%02d", mSensitivity.getStartHour(), mSensitivity.getStartMin(), mSensitivity.getEndHour(), mSensitivity.getEndMin()));
        setImage(51 - mSensitivity.getSensitivity());
    }

    /**
     * Takes a slider-scale value, not the stored one: above 34 is high, below 17 is low, and 17 to
     * 34 is mid, the same cut-offs getStringByValue uses.
     */
    private void setImage(int sensitivity){
        if(sensitivity > 34){
            imDemoValue.setImageResource(R.drawable.sensi_small);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high_describe);
        }else if(sensitivity < 17){
            imDemoValue.setImageResource(R.drawable.sensi_big);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe);
        }else {
            imDemoValue.setImageResource(R.drawable.sensi_mid);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid_describe);
        }
    }

    /**
     * If isSensi is true, value is a stored sensitivity and is first turned into slider scale; if
     * false, it already is. Example: stored 20 gives 51 − 20 = 31, which lies in 17..34, so the
     * mid string is filled with "31".
     */
    public static String getStringByValue(int value, boolean isSensi) {
        int val = 0;
        if (isSensi) {
            val = 51 - value;
        } else {
            val = value;
        }
        String textRes;
        String mid = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
        String high = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String low = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);
        if (val < 17) {
            textRes = low;
        } else if (val > 34) {
            textRes = high;
        } else {
            textRes = mid;
        }
        // The chosen band resource is used as a format string, with the number passed in as text.
        return String.format(textRes, "" + val);
    }

    @Override
    public void onStartTrackingTouch(BCSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(BCSeekBar commonSeekBar, int progress, boolean fromUser) {
        // Zero is lifted to 1, so the stored value written below never exceeds 50.
        if(progress == 0)
            progress = 1;
        int sensitivity = 51 - progress;
        mSensitivityTv.setText(getStringByValue(progress, false));
        // Writes through to the shared Sensitivity on every move, not only when the drag ends.
        mSensitivity.setSensitivity(sensitivity);
        setImage(progress);
    }

    @Override
    public void onStopTrackingTouch(BCSeekBar seekBar) {
        // The host list is asked to redraw only when the drag ends, not on each step.
        if(mDelegate != null)
            mDelegate.reFreshRecyclerView();
    }

    public void setDelegate(SelectSensitivityValueViewDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * Callbacks for the host that shows this view: a close tap and the end of a slider drag.
     */
    interface SelectSensitivityValueViewDelegate{
        void onClose();
        void reFreshRecyclerView();
    }
}
