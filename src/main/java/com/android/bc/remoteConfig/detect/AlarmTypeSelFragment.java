/*
 * Lets the user pick whether motion alarms fire on motion alone or on motion plus PIR, and writes
 * that choice to the device as soon as it changes. The caller seeds the current choice through
 * setIsMdWithPir and can register an OnSelectResultListener, which receives the final value when
 * the user leaves. Each toggle sends the channel's whole cached motion configuration with only the
 * PIR flag replaced. A success updates the cached detector, while any failure restores the choice
 * from that cache, shows a toast and redraws the two options.
 */
package com.android.bc.remoteConfig.detect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.SelectItemView;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.util.Utility;

public class AlarmTypeSelFragment extends BCFragment {
    private BCNavigationBar mBar;
    private SelectItemView mMdWithPirItem;
    private SelectItemView mMdOnlyItem;
    /**
     * The single source of truth for which option is selected; true means motion with PIR, false
     * means motion only.
     */
    private boolean mIsUsePIR;
    private OnSelectResultListener mOnSelectResultListener;

    private Channel mChannel;

    /**
     * Kept in a field so the response handler stays referenced while the asynchronous command is
     * in flight.
     */
    private ICallbackDelegate mSetMotionCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alarm_type_layout, container, false);
    }

    /**
     * The listener always receives the current choice on exit, even if the last device write
     * failed and was reverted.
     */
    @Override
    public boolean onBackPressed() {
        if (mOnSelectResultListener != null) {
            mOnSelectResultListener.onSelectResultConfirm(mIsUsePIR);
        }
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
        // The channel is fetched after the listeners are set, but it is only used inside click
        // handlers, which run later.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
    }

    private void setListener() {
        mMdOnlyItem.setOnSelectClickListener(isSelect -> {
            // For example, with PIR currently on, selecting the motion-only row gives isSelect
            // true, so !isSelect is false and differs from true; the flag becomes false and is
            // sent. Re-selecting the already chosen option returns early and sends nothing.
            if (mIsUsePIR == (!isSelect)) {
                return;
            } else {
                mIsUsePIR = !isSelect;
                updateSel();
                setToDevice();
            }
        });

        mMdWithPirItem.setOnSelectClickListener(isSelect -> {
            if (mIsUsePIR == isSelect) {
                return;
            } else {
                mIsUsePIR = isSelect;
                updateSel();
                setToDevice();
            }
        });
        mBar.setLeftClickListener(v -> onBackPressed());
    }

    private void setToDevice() {
        // On success the cached detector is brought in line with the new flag, so a later revert
        // reads the right value. On error the flag is taken back from that cache, which still
        // holds the old setting.
        mSetMotionCallback = (sender, rspCode, bundle) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK == rspCode) {
                mChannel.getChannelRemoteManager().getMDDetector().setUsePIR(mIsUsePIR ? 1 : 0);
            } else {
                mIsUsePIR = mChannel.getChannelRemoteManager().getMDDetector().getUsePIR() == 1;
                showToast();
                updateSel();
            }
        };

        mChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                MDetector detector = mChannel.getChannelRemoteManager().getMDDetector();
                // The device call takes four schedule slots per array; any slot without a
                // sensitivity entry stays zero.
                int[] startHours = new int[4];
                int[] startMins = new int[4];
                int[] endHours = new int[4];
                int[] endMins = new int[4];
                int[] sensities = new int[4];
                for (int index = 0; index < detector.getSensitivities().size(); index++){
                    startHours[index] = detector.getSensitivities().get(index).getStartHour();
                    startMins[index] = detector.getSensitivities().get(index).getStartMin();
                    endHours[index] = detector.getSensitivities().get(index).getEndHour();
                    endMins[index] = detector.getSensitivities().get(index).getEndMin();
                    sensities[index] = detector.getSensitivities().get(index).getSensitivity();
                }

                // Every field except the PIR flag is resent from the cached detector, so the
                // device's other motion settings are written back unchanged.
                return mChannel.remoteSetMotionJni(detector.getIsEnable(),
                            startHours,
                            startMins,
                            endHours,
                            endMins,
                            sensities,
                            detector.getTimeTable(),
                            detector.getRecordChannels(),
                            detector.getIsSendEmail(),
                            detector.getIsAudioWarning(),
                            detector.getIsSendPush(),
                            mIsUsePIR ? 1 : 0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                // A failure to send at all is handled like an error response: revert from the
                // cache, toast, redraw.
                mIsUsePIR = mChannel.getChannelRemoteManager().getMDDetector().getUsePIR() == 1;
                showToast();
                updateSel();
            }
        }, BC_CMD_E.E_BC_CMD_SET_MOTION, mSetMotionCallback);
    }

    private void showToast() {
        // The toast is posted to the UI thread so it can be called from the asynchronous
        // callbacks.
        runOnUiThread(() -> BCToast.showToast(getContext(), R.string.common_operate_failed));
    }

    /**
     * This must be called before the view is created, because findViews draws the selection from
     * this value once and this setter does not redraw.
     */
    public void setIsMdWithPir(boolean isMdWithPir) {
        mIsUsePIR = isMdWithPir;
    }

    private void findViews() {
        View parent = getView();
        mMdOnlyItem = parent.findViewById(R.id.motion_only_item);
        mMdWithPirItem = parent.findViewById(R.id.motion_with_pir_item);
        mMdOnlyItem.setContent(Utility.getResString(R.string.common_view_motion), Utility.getResString(R.string.motion_config_trigger_alarm_page_md_description));
        mMdWithPirItem.setContent(Utility.getResString(R.string.motion_config_trigger_alarm_page_md_and_pir) ,Utility.getResString(R.string.motion_config_trigger_alarm_page_md_and_pir_description));
        mBar = parent.findViewById(R.id.bar);
        mBar.setTitle(R.string.motion_config_page_trigger_alarm);
        mBar.hideRightButton();
        updateSel();
    }

    /**
     * Exactly one of the two rows is selected at any time, since both are driven from the one
     * boolean.
     */
    private void updateSel() {
        mMdWithPirItem.setSelectItem(mIsUsePIR);
        mMdOnlyItem.setSelectItem(!mIsUsePIR);
    }

    public void setOnSelectResultListener(OnSelectResultListener onSelectResultListener) {
        mOnSelectResultListener = onSelectResultListener;
    }

    public interface OnSelectResultListener {
        void onSelectResultConfirm(boolean useMotionWithPir);
    }
}
