/*
 * Edits one motion sensitivity level that is applied to every detection period of the current
 * channel. On view creation it clones the detector's period list, and setData places the stored
 * value on a 1..50 seek bar as 51 minus the value; moving the bar only updates the label and
 * sample image. Saving queues mApplyTask, which opens the device, sends four periods carrying the
 * bar's value through remoteSetMotionJni, and subscribes mCallback for the set-motion reply. On a
 * success reply the clones are written into the detector and the screen closes; a failure re-runs
 * setData and shows a toast. The customize button opens a multi-period editor and marks this
 * screen to close when it becomes visible again.
 */
package com.android.bc.remoteConfig.detect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class SingleSensitivityFragment extends BCFragment implements BCSeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private BCSeekBar mCommonSeekBar;

    private BCNavigationBar mBCNavigationBar;

    private TextView mTvSenInfo, tvCurrValue, tvRemoteSub, tvWholeDay, tvEndTime, tvStartTime;

    private ImageView imDemoValue;

    private TextView imAddMultiTime;

    private FrameLayout frStart, frEnd;

    /**
     * Read once in onViewCreated; it decides whether setData uses the detector default or the
     * first period, the customize button's text, and which editor onClick opens.
     */
    boolean isNewVersion;

    private boolean fromMulti;
    /**
     * Set when leaving for a multi-period editor, so onFragmentVisible pops this screen as soon as
     * it returns to view.
     */
    private boolean mToFinish;

    private boolean mIsAlarmSensitivityCustomized = false;

    /**
     * Working copies: changing them leaves the detector's own list alone until copyToDevice runs
     * after a success reply.
     */
    private ArrayList<Sensitivity> mCloneSensitivities = new ArrayList<>();

    private Channel mChannel;
    private Device mDevice;
    private View vRemoteSubLine;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.md_sensitivity_fragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();

        // isNewVersion must be set before findViews, which uses it to pick the customize button's
        // text.
        isNewVersion = mChannel.getChannelRemoteManager().getMDDetector().getIsNewVersion();

        findViews(view);

        ArrayList<Sensitivity> sensitivities = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();
        for (int i = 0; i < sensitivities.size(); i++)
        {
            // Each period is cloned, so the seek bar's value is written only into the copies.
            mCloneSensitivities.add((Sensitivity)sensitivities.get(i).clone());
        }

        setData();
    }

    private void setData()
    {
        // The 1..50 range matches the 51 minus value mapping: stored 1..50 becomes progress 50..1.
        mCommonSeekBar.setMinProgress(1);
        mCommonSeekBar.setMax(50);
        mCommonSeekBar.setIsMagnifyWhenTouched(false);
        mCommonSeekBar.setUnpressedRollerHeight(Utility.dip2px(30));
        mCommonSeekBar.setRollerStyle(1);
        mCommonSeekBar.setOnSeekBarChangeListener(this);

        int databaseSensi = mChannel.getChannelRemoteManager().getMDDetector().getDefaultValue();
        int sensitivity = databaseSensi;
        if (!isNewVersion)
        {
            // Older detectors use the first cloned period's value, so at least one period must
            // exist.
            sensitivity = mCloneSensitivities.get(0).getSensitivity();
        }

        // Example: stored sensitivity 10 gives progress 41, which the label shows as high and
        // setImage pairs with the small image.
        mCommonSeekBar.setProgress(51 - sensitivity);
        mCommonSeekBar.setLastTimeProgress(51 - sensitivity);
        setValueText(51 - sensitivity);
        setImage(51 - sensitivity);
    }


    private void setImage(int progress) {
        // Same bands as setValueText: above 34 high, below 17 low, 17..34 mid, each with its own
        // sample image and description.
        if (progress > 34) {
            imDemoValue.setImageResource(R.drawable.sensi_small);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high_describe);
        } else if (progress < 17) {
            imDemoValue.setImageResource(R.drawable.sensi_big);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe);
        } else {
            imDemoValue.setImageResource(R.drawable.sensi_mid);
            mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid_describe);
        }
    }

    private void findViews(View view) {


        mTvSenInfo = view.findViewById(R.id.tv_sen_info);
        tvWholeDay = view.findViewById(R.id.tv_whole_day);
        frStart = view.findViewById(R.id.fr_start);
        tvStartTime = view.findViewById(R.id.tv_start_time);
        frEnd = view.findViewById(R.id.fr_end);
        tvRemoteSub = view.findViewById(R.id.tv_remote_sub);
        tvEndTime = view.findViewById(R.id.tv_end_time);
        vRemoteSubLine = view.findViewById(R.id.v_remote_sub_line);
        tvCurrValue = view.findViewById(R.id.tv_curr_value);
        mCommonSeekBar = view.findViewById(R.id.seek_bar);
        imDemoValue = view.findViewById(R.id.im_demo_value);
        imAddMultiTime = view.findViewById(R.id.im_add_multi_time);

        // The button label depends on the version flag, matching the editor onClick opens.
        imAddMultiTime.setText(isNewVersion?R.string.device_pir_settings_sensitivity_settings_page_add_sensitivity_frame:R.string.device_pir_settings_sensitivity_settings_page_customize_sensitivity);


        mBCNavigationBar = view.findViewById(R.id.nav);
        mBCNavigationBar.setTitle(R.string.common_Sensitivity);
        mBCNavigationBar.setDividerVisible(false);

        // The left button goes back; the right button reports the event, shows progress and queues
        // the apply task, whose outcome ends in mCallback or setFailed.
        mBCNavigationBar.showEditMode(v -> onBackPressed(), v -> {
            reportEvent("remoteAlarmSensitivityCustomizedDisable");
            mBCNavigationBar.showProgress();
            applyToDevice();
        });

        imAddMultiTime.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        // Returns true so the back event is consumed here after navigating back.
        return true;
    }

    private void applyToDevice() {
        // Queues mApplyTask through the device's postDelayed with a 10 ms delay instead of running
        // it inside the click handler.
        mDevice.postDelayed(mApplyTask, 10);
    }

    private void copyToDevice() {
        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();

        ArrayList<Sensitivity> sensitivities =  mdDetector.getSensitivities();
        // Writes the bar's value into each clone and stores the clones into the detector's list by
        // index. Example: progress 41 gives 10 for every period and for the default value.
        for (int i = 0; i < mCloneSensitivities.size(); i++)
        {
            Sensitivity se = mCloneSensitivities.get(i);
            se.setSensitivity(51 - (int) mCommonSeekBar.getProgress());
            sensitivities.set(i, se);
        }
        mdDetector.setDefaultValue(51 - (int) mCommonSeekBar.getProgress());
    }

    private final ICallbackDelegate mCallback = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object account, BC_RSP_CODE code, Bundle bundle) {
            // Any code other than OK goes to setFailed, leaving the detector's list untouched.
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                setFailed();
                return;
            }
            // The stored values are updated before the detached check, so they change even if this
            // screen is already gone.
            copyToDevice();

            if (isDetached())
            {
                return;
            }

            // Stopping the progress and navigating back are posted through runOnUiThread.
            runOnUiThread(()->{
                mBCNavigationBar.stopProgress();
                backToLastFragment();
            });
        }
    };

    private void setFailed() {
        // setFailed is reached from both mApplyTask and mCallback, so its view work is posted
        // through UIHandler.
        UIHandler.post(() -> {
            mBCNavigationBar.stopProgress();
            // restore the shown value when the request failed
            setData();
            Utility.showToast(R.string.common_operate_failed);
        });

    }


    private final Runnable mApplyTask = () -> {
        mDevice.openDevice();
        // Only an open-success state goes on to send; any other state after openDevice counts as a
        // failure.
        if (mDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            // Device has been opened
            int result = realApply();
            // A result that means no reply will come fails at once; otherwise mCallback is
            // subscribed to the set-motion command to wait for the reply.
            if (BC_RSP_CODE.isFailedNoCallback(result)) {
                setFailed();
            } else {
                // Wait callback
                CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mCallback);
            }
        } else {
            // Failed
            setFailed();
        }
    };

    private int realApply() {

        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();

        // The loop below reads all four slots, so the clone list must hold four periods.
        Sensitivity[] sensitivities = new Sensitivity[4];
        for (int i = 0; i < mCloneSensitivities.size(); i++){
            sensitivities[i] = mCloneSensitivities.get(i);
        }

        int[] startHour = new int[4];
        int[] startMin = new int[4];
        int[] endHour = new int[4];
        int[] endMin = new int[4];
        int[] sensitivity = new int[4];
        int[] priority = new int[4];
        int[] isEnable = new int[4];

        for (int i = 0; i < 4; i++){
            startHour[i] = sensitivities[i].getStartHour();
            startMin[i] = sensitivities[i].getStartMin();
            endHour[i] = sensitivities[i].getEndHour();
            endMin[i] = sensitivities[i].getEndMin();
            // Every period gets the same value, 51 minus progress, while its times, priority and
            // enable flag keep their cloned values. Example: progress 35 sends 16.
            sensitivity[i] = 51 - (int) mCommonSeekBar.getProgress();
            priority[i] = sensitivities[i].getPriority();
            isEnable[i] = sensitivities[i].getIsEnable()?1:0;
        }

        // All other detector settings are passed through from the detector, so only the
        // sensitivity values change on the device.
        int result = mChannel.remoteSetMotionJni(mdDetector.getIsEnable(),
                mdDetector.getIsNewVersion(),
                51 - (int) mCommonSeekBar.getProgress(),
                priority,
                isEnable,
                startHour,
                startMin,
                endHour,
                endMin,
                sensitivity,
                mdDetector.getTimeTable(),
                mdDetector.getRecordChannels(),
                mdDetector.getIsSendEmail(),
                mdDetector.getIsAudioWarning(),
                mdDetector.getIsSendPush(),
                mdDetector.getUsePIR());

        return result;
    }


    @Override
    public void onStartTrackingTouch(BCSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(BCSeekBar seekBar, int progress, boolean fromUser) {

        // A progress of 0 is shown as 1, matching the bar's minimum of 1.
        if (progress == 0)
        {
            progress = 1;
        }
        setValueText(progress);
        setImage(progress);

    }

    @Override
    public void onStopTrackingTouch(BCSeekBar seekBar) {

    }

    private void setValueText(int progress) {
        String strType = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);

        String high = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String low = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);

        if (progress < 17) {
            strType = low;
        } else if (progress > 34) {
            strType = high;
        }

        // The level is passed to the format pattern as a string.
        tvCurrValue.setText(String.format(strType, progress + ""));

    }


    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();

        // After the customize button led to a multi-period editor, returning here closes this
        // screen too.
        if (mToFinish)
        {
            backToLastFragment();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imAddMultiTime) {
            // Set before navigating so the flag is already in place when this fragment becomes
            // visible again.
            mToFinish = true;
            if (isNewVersion){
                EditSectionFragment fragment = new EditSectionFragment();
                goToSubFragment(fragment);
            } else {
                SensitivityMultiFragment multiFragment = new SensitivityMultiFragment();
                // Tells the multi-period editor it was opened from this single-value screen.
                multiFragment.setIsFromSingle(true);
                goToSubFragment(multiFragment);
            }
        }

    }

    public void setFromMulti(boolean fromMulti) {
        this.fromMulti = fromMulti;
    }

    public boolean getFromMulti() {
        return fromMulti;
    }
}
