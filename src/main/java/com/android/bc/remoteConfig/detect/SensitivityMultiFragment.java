/*
 * Lets the user edit the motion-detection sensitivity schedule of the current channel: a list of
 * time periods, each with its own boundaries and sensitivity level. On entry the detector's
 * Sensitivity entries are cloned into mCloneSensitivities, and edits from the time picker and the
 * sensitivity dialog change only those clones. Saving posts mApplyTask to the device. The task
 * opens the device, sends four periods plus the detector's other settings through
 * remoteSetMotionJni, and subscribes for the set-motion reply. Only an OK reply copies the clones
 * back into the detector and leaves the page; a failure keeps the edits, redraws the list and
 * shows a toast.
 */
package com.android.bc.remoteConfig.detect;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.TempBaseLoadingFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;

public class SensitivityMultiFragment extends TempBaseLoadingFragment implements View.OnClickListener{
    private static final String TAG = "MdSensitivityFragment";
    private RecyclerView mItemsRecyclerView;
    /**
     * Working copy edited by this page; the detector's own list changes only in copyToDevice,
     * after the device answers OK.
     */
    private final ArrayList<Sensitivity> mCloneSensitivities = new ArrayList<>();
    private MdSensitivityAdapter mRecyclerViewAdapter;
    private OptionsPickerView pvOptions;
    private Channel mChannel;
    private Device mDevice;
    /**
     * Set through setIsFromSingle before entry; it makes the data load split the day at 6:00,
     * 12:00 and 18:00.
     */
    private boolean isFromSingle;
    /**
     * Set when leaving for the single-period page, so that coming back to this page closes it at
     * once.
     */
    private boolean mToFinish;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.remote_md_sensitivity_fragment;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.common_Sensitivity;
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return false;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Returning from SingleSensitivityFragment lands here, and the flag makes this page step
        // back too instead of showing again.
        if(mToFinish){
            backToLastFragment();
        }
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected SetLoadViewPosParams setLoadViewPos(LoadDataView loadDataView) {
        return null;
    }

    @Override
    protected void findContainerChildViews() {
        View view = getView();
        if(view == null){
            return;
        }
        view.findViewById(R.id.im_to_single).setOnClickListener(this);
        mItemsRecyclerView = view.findViewById(R.id.md_sensitivity_items);
        mBCNavigationBar.showEditMode(v -> onBackPressed(),
            v -> {
                // The progress indicator stays up until mCallback or setFailed stops it.
                mBCNavigationBar.showProgress();
                applyToDevice();
            });
    }

    private void applyToDevice(){
        // Hands the save work to mDevice with a delay of 10, instead of running it inside the
        // click.
        mDevice.postDelayed(mApplyTask, 10);
    }

    @Override
    protected void setListener() {
        super.setListener();
        mBCNavigationBar.showEditMode(view -> backToLastFragment(), view -> {
            mBCNavigationBar.showProgress();
            applyToDevice();
        });
    }

    // Set all the sensitivities
    private void setAllSensitivities(int sensitivityValue) {
        int count = mCloneSensitivities.size();
        for (int i = 0; i < count; i++) {
            mCloneSensitivities.get(i).setSensitivity(sensitivityValue);
        }
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // The channel current at entry is kept in mChannel and mDevice for saving and for the
        // later unsubscribe.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();
        int count = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities().size();
        for (int i = 0; i < count; i++) {
            // Each entry is cloned, so edits here stay off the detector until a save succeeds.
            mCloneSensitivities.add((Sensitivity)mChannel.getChannelRemoteManager().getMDDetector().getSensitivities().get(i).clone());
        }
        if(isFromSingle){
            // Sets the ends of the first three periods to 6:00, 12:00 and 18:00, each also
            // becoming the next period's start. The adapter is still null on first entry, so
            // onTimeSet skips its notify, and refreshDataAndItems below shows the result.
            onTimeSet(6, 0, 0);
            onTimeSet(12, 0, 1);
            onTimeSet(18, 0, 2);
        }
        refreshDataAndItems();
    }

    @Override
    protected void refreshDataAndItems() {
        // A new layout manager is made on each call, but the adapter is built once over the same
        // clone list. Later calls therefore just rebind and show the current clones.
        mItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (mRecyclerViewAdapter == null) {
            mRecyclerViewAdapter = new MdSensitivityAdapter(mCloneSensitivities);
            mRecyclerViewAdapter.setMdSensitivityAdapterDelegate(new MdSensitivityAdapter.MdSensitivityAdapterDelegate() {
                @Override
                public void onItemClicked(int position) {
                    showSelectDialog(position);
                }

                @Override
                public void onTimeClicked(int position) {
                    onChoseTimeClick(position);
                }
            });
        }
        mItemsRecyclerView.setAdapter(mRecyclerViewAdapter);
        mItemsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void onChoseTimeClick(int position) {
        // The period's current end hour and minute are given to the picker as its initial option
        // indices.
        int currentHour = mCloneSensitivities.get(position).getEndHour();
        int currentMinute = mCloneSensitivities.get(position).getEndMin();
        // 时间选择器选项
        OnOptionsSelectListener optionsSelectListener = (options1, option2, options3, v) -> {
            //返回的分别是三个级别的选中位置
            onTimeSet(mRecyclerViewAdapter.getHours().get(options1),
                    mRecyclerViewAdapter.getMinutes().get(options1).get(option2), position);
        };

        // The custom layout's finish text passes the chosen options to the listener above through
        // returnData and then closes the picker; the colours switch with night mode.
        pvOptions = new OptionsPickerBuilder(getContext(), optionsSelectListener)
                .setSubmitText(Utility.getResString(R.string.common_dialog_ok_button))// 确定按钮文字
                .setCancelText(Utility.getResString(R.string.common_dialog_cancel_button))// 取消按钮文字
                .setSelectOptions(currentHour, currentMinute)// 默认选中项
                .setLayoutRes(R.layout.time_picker_view, v -> {
                    TextView ivFinish = v.findViewById(R.id.tv_finish);
                    ivFinish.setOnClickListener(v1 -> {
                        pvOptions.returnData();
                        pvOptions.dismiss();
                    });
                })
                .setBgColor(Utility.getIsNightMode() ? -14013909 : -1)
                .setTextColorOut(Utility.getIsNightMode() ? -6710887 : -8947849)
                .setTextColorCenter(Utility.getIsNightMode() ? -1973791 : -13421773)
                .build();
        // Minutes are one list per hour, so the listener reads the minute list at the selected
        // hour index.
        pvOptions.setPicker(mRecyclerViewAdapter.getHours(), mRecyclerViewAdapter.getMinutes());
        pvOptions.show();
    }

    /**
     * Sets the boundary between period position and position + 1, so an entry at position + 1 must
     * exist. It then clamps neighbouring boundaries so they never run backwards: earlier ends at
     * or after the new time are pulled back to it, and later starts at or before it are pushed up
     * to it. Example with boundaries 6:00, 12:00, 18:00 and position 1 set to 5:00: period 0 ends
     * at 5:00, period 1 becomes 5:00–5:00, and period 2 runs 5:00–18:00.
     */
    public void onTimeSet(int hour, int minute, int position) {
        mCloneSensitivities.get(position).setEndHour(hour);
        mCloneSensitivities.get(position).setEndMin(minute);
        mCloneSensitivities.get(position + 1).setStartHour(hour);
        mCloneSensitivities.get(position + 1).setStartMin(minute);
        int i = position - 1;
        for (; i >= 0; i--) {
            // Compares minutes since midnight, and stops at the first earlier period that already
            // ends before the new time.
            if (hour * 60 + minute <= (mCloneSensitivities.get(i).getEndHour() * 60 + mCloneSensitivities.get(i).getEndMin())) {
                mCloneSensitivities.get(i).setEndHour(hour);
                mCloneSensitivities.get(i).setEndMin(minute);
                mCloneSensitivities.get(i + 1).setStartHour(hour);
                mCloneSensitivities.get(i + 1).setStartMin(minute);
            } else {
                break;
            }
        }
        // continue from the period after the last one adjusted above
        for (i = i + 2; i <= 3; i++) {
            if (hour * 60 + minute >= (mCloneSensitivities.get(i).getStartHour() * 60 + mCloneSensitivities.get(i).getStartMin())) {
                mCloneSensitivities.get(i).setStartHour(hour);
                mCloneSensitivities.get(i).setStartMin(minute);
                mCloneSensitivities.get(i - 1).setEndHour(hour);
                mCloneSensitivities.get(i - 1).setEndMin(minute);
            } else {
                break;
            }
        }
        if (mRecyclerViewAdapter != null) {
            // Redraws through runOnUiThread whenever the adapter exists.
            runOnUiThread(() -> mRecyclerViewAdapter.notifyDataSetChanged());
        }
    }

    private void showSelectDialog(int position) {
        // No dialog is shown while the fragment has no context.
        if (getContext() == null) {
            return;
        }
        Dialog selectDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        // The view edits this clone entry in place, so the list shows the new value once it is
        // redrawn.
        SelectSensitivityValueView contentView = new SelectSensitivityValueView(getContext(), mCloneSensitivities.get(position));
        contentView.setDelegate(new SelectSensitivityValueView.SelectSensitivityValueViewDelegate() {
            @Override
            public void onClose() {
                selectDialog.dismiss();
            }

            @Override
            public void reFreshRecyclerView() {
                mItemsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        });


        selectDialog.setContentView(contentView);
        Window dialogWindow = selectDialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // The dialog is anchored to the bottom of the screen and stretched to full width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        selectDialog.show();
    }

    @Override
    protected void removeCallbacksOnDestroy() {

        // Removes mCallback from the set-motion subscription taken in mApplyTask.
        CMDSubscriptionCenter.unsubscribe(mChannel, mCallback);
    }

    /**
     * Needs at least one entry, since the first value is the reference; a single entry gives true.
     */
    public static boolean isAllSensitivitiesEqual(ArrayList<Sensitivity> list) {
        int first = list.get(0).getSensitivity();
        for (int i = 1; i < list.size(); i++) {
            if (list.get(i).getSensitivity() != first) {
                return false;
            }
        }
        return true;
    }

    private int realApply(){
        int result;
        // Four periods are expected: more entries would overflow this array, and fewer would leave
        // null slots for the loop below.
        Sensitivity[] dataTemp = new Sensitivity[4];
        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
        for(int i = 0; i < mCloneSensitivities.size(); i++){
            dataTemp[i] = mCloneSensitivities.get(i);
        }
        int[] startHours = new int[4];
        int[] startMins = new int[4];
        int[] endHours = new int[4];
        int[] endMins = new int[4];
        int[] sensitivities = new int[4];
        int[] priority = new int[4];
        int[] isEnables = new int[4];
        for (int i = 0; i < 4; i++) {
            startHours[i] = dataTemp[i].getStartHour();
            startMins[i] = dataTemp[i].getStartMin();
            endHours[i] = dataTemp[i].getEndHour();
            endMins[i] = dataTemp[i].getEndMin();
            sensitivities[i] = dataTemp[i].getSensitivity();
            priority[i] = dataTemp[i].getPriority();
            // The native call takes enable flags as 1 or 0.
            isEnables[i] = dataTemp[i].getIsEnable() ? 1 : 0;
        }
        // Only the periods come from the clones; every other setting is passed unchanged from the
        // live detector.
        result = mChannel.remoteSetMotionJni(
                mdDetector.getIsEnable(),
                mdDetector.getIsNewVersion(),
                mdDetector.getDefaultValue(),
                priority,
                isEnables,
                startHours,
                startMins,
                endHours,
                endMins,
                sensitivities,
                mdDetector.getTimeTable(),
                mdDetector.getRecordChannels(),
                mdDetector.getIsSendEmail(),
                mdDetector.getIsAudioWarning(),
                mdDetector.getIsSendPush(),
                mdDetector.getUsePIR()
        );
        return result;
    }
    private void copyToDevice(){
        // Puts the clone objects themselves into the detector list, so after a save the detector
        // and this page share those entries.
        ArrayList<Sensitivity> sensitivities = mChannel.getChannelRemoteManager().getMDDetector().getSensitivities();
        for(int i = 0; i < mCloneSensitivities.size(); i++){
            sensitivities.set(i, mCloneSensitivities.get(i));
        }
    }

    private final ICallbackDelegate mCallback = (sender, code, data) -> {
        // Any non-OK reply leaves the detector untouched and reports failure.
        if(BC_RSP_CODE.E_BC_RSP_OK != code){
            setFailed();
            return;
        }
        copyToDevice();

        // The detector is updated even when the page is already detached; only the UI steps are
        // skipped.
        if(isDetached())
            return;

        runOnUiThread(() -> {
            mBCNavigationBar.stopProgress();
            backToLastFragment();
        });
    };

    private void setFailed(){
        // View work goes through UIHandler. refreshDataAndItems redraws the clones, so the user's
        // edits remain for another try.
        UIHandler.post(() -> {
            mBCNavigationBar.stopProgress();
            refreshDataAndItems();
            Utility.showToast(R.string.common_operate_failed);
        });
    }

    private final Runnable mApplyTask = () -> {
        // The device is opened before sending, and any state other than open-succeeded counts as
        // failure.
        mDevice.openDevice();
        if(mDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED){
            int result = realApply();
            // Results for which isFailedNoCallback is true end here with setFailed; for other
            // results, the outcome is left to mCallback through the set-motion subscription.
            if(BC_RSP_CODE.isFailedNoCallback(result)){
                setFailed();
                return;
            }
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, mCallback);
        }else{
            setFailed();
        }
    };

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.im_to_single){
            // Marks this page to close when it becomes visible again.
            mToFinish = true;
            goToSubFragment(new SingleSensitivityFragment());
        }
    }

    @Override
    public boolean onBackPressed() {
        // Leaves without saving: the clones are dropped and the detector keeps its values.
        backToLastFragment();
        return true;
    }

    public void setIsFromSingle(boolean isFromSingle) {
        this.isFromSingle = isFromSingle;
    }
}
