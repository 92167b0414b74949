/*
 * Schedule page for alarm actions in the new format. The model is chosen from the type argument:
 * an email model, or a task model built with the type. A presenter loads data into the model and
 * calls back into this view to show the timing-layer switch and the alarm-type checkboxes. The
 * grid reads and writes the model's task table directly, with one bit per alarm type plus the
 * TIMING bit. Leaving without a successful save asks the presenter to restore the task.
 */
package com.android.bc.remoteConfig.OutputSchedule;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.bc.R;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.remoteConfig.Presenter.RemoteNewVersionSchedulePresenterImpl;
import com.android.bc.remoteConfig.email.RemoteNewVersionEmailScheduleModel;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AlarmOutTaskInfo;

import java.util.List;

/**
 * Schedule of an alarm action in the new format, where each hour carries the alarm types that
 * trigger the action plus a "timing" bit (action on at that hour whatever happens). The user picks
 * the triggering types once for the whole week, and edits either the alarm hours or the timing
 * hours. The task is edited in place on the channel and restored if the page is left unsaved.
 */
public class NewVersionBaseScheduleFragment extends BaseScheduleFragment implements RemoteNewVersionScheduleContract.View {
    private static final String TAG = "NewVersionBaseScheduleFragment";
    private static final String KEY_TITLE = "KEY_TITLE";
    private static final String KEY_TYPE = "KEY_TYPE";

    /**
     * Type values given to newInstance. TYPE_EMAIL selects the email model; every other value goes
     * to the task model.
     */
    public static final int TYPE_PUSH = 0;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_FTP = 3;
    public static final int TYPE_AUDIO = 4;
    public static final int TYPE_BUZZER = 5;

    /**
     * Bit marking an hour as "timing": the action is on at that hour with no alarm needed.
     */
    private static final int TIMING = ALARM_DEF.BC_ALARM_IN_TIMING;

    private String mTitle;
    private int mType;
    private RemoteNewVersionScheduleContract.Model mModel;
    private RemoteNewVersionScheduleContract.Presenter mPresenter;
    /**
     * True while the grid edits the timing bit, false while it edits the alarm-type bits.
     */
    private boolean mIsEditingTiming;
    /**
     * Set once a save succeeded, so onBackPressed does not restore the old data.
     */
    private boolean mIsSaved;
    private LinearLayout mTypeContainer;
    private RadioGroup mLayerGroup;

    /**
     * Title and type travel in the arguments, so they are still there when the fragment is
     * recreated.
     */
    public static NewVersionBaseScheduleFragment newInstance(String title, int type) {
        NewVersionBaseScheduleFragment fragment = new NewVersionBaseScheduleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        bundle.putInt(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitleText() {
        Bundle bundle = getArguments();
        // Missing arguments give an empty title.
        mTitle = bundle == null ? "" : bundle.getString(KEY_TITLE, "");
        return mTitle;
    }

    private AlarmOutTaskInfo getInfo() {
        return mModel == null ? null : mModel.getScheduleData();
    }

    @Override
    protected boolean initScheduleData() {
        Bundle bundle = getArguments();
        // Without arguments the page acts as TYPE_PUSH.
        mType = bundle == null ? TYPE_PUSH : bundle.getInt(KEY_TYPE, TYPE_PUSH);
        mModel = mType == TYPE_EMAIL ? new RemoteNewVersionEmailScheduleModel() : new RemoteNewVersionTaskScheduleModel(mType);
        // No data in the model: the base page then keeps the grid and Save disabled.
        if (mModel.getScheduleData() == null) {
            return false;
        }
        mPresenter = new RemoteNewVersionSchedulePresenterImpl(this, mModel);

        // Because attachToRoot is true, inflate returns mOptionsContainer itself, and the lookups
        // below search the inflated options inside it.
        View options = getLayoutInflater().inflate(R.layout.schedule_new_version_options, mOptionsContainer, true);
        mTypeContainer = options.findViewById(R.id.schedule_type_container);
        mLayerGroup = options.findViewById(R.id.schedule_layer_group);
        // The listener is set before the alarm button is checked, so that first check sets
        // mIsEditingTiming to false.
        mLayerGroup.setOnCheckedChangeListener((group, checkedId) -> {
            mIsEditingTiming = checkedId == R.id.schedule_layer_timing;
        });
        ((RadioButton) options.findViewById(R.id.schedule_layer_alarm)).setChecked(true);

        mPresenter.getData();
        mPresenter.setIsFirstTimeComing(false);
        return true;
    }

    @Override
    public void updateSupportTimingView(boolean isSupportTiming) {
        // Without timing support the layer picker is hidden.
        mLayerGroup.setVisibility(isSupportTiming ? View.VISIBLE : View.GONE);
        if (!isSupportTiming) {
            // The grid is forced back to the alarm layer, so no hidden timing edits can happen.
            mIsEditingTiming = false;
        }
    }

    @Override
    public void updateScheduleView(List<Integer> motionValues, List<Integer> linkageValues) {
        // The lists are not used here; the grid reads the task table itself.
        refreshGrid();
    }

    @Override
    public void updateMotionSelectTypeView(int supportTypes, int selectedTypes) {
        // Rebuilt from scratch on each call, so repeated updates do not add duplicate boxes.
        mTypeContainer.removeAllViews();
        addTypeBox(supportTypes, selectedTypes, ALARM_DEF.BC_ALARM_IN_MD, R.string.schedule_alarm_type_motion);
        // AI types appear only when both presenter checks pass. Animal also needs canUseAiDogCat.
        if (mPresenter.isSupportToShowAiSelectedView() && mPresenter.isSupportAi()) {
            addTypeBox(supportTypes, selectedTypes, ALARM_DEF.BC_ALARM_IN_PEOPLE, R.string.schedule_alarm_type_person);
            addTypeBox(supportTypes, selectedTypes, ALARM_DEF.BC_ALARM_IN_VEHICLE, R.string.schedule_alarm_type_vehicle);
            if (mPresenter.canUseAiDogCat()) {
                addTypeBox(supportTypes, selectedTypes, ALARM_DEF.BC_ALARM_IN_DOG_CAT, R.string.schedule_alarm_type_animal);
            }
            addTypeBox(supportTypes, selectedTypes, ALARM_DEF.BC_ALARM_IN_AI_OTHER, R.string.schedule_alarm_type_other);
        }
        // The container is shown only with two or more boxes; a single type leaves nothing to
        // choose.
        mTypeContainer.setVisibility(mTypeContainer.getChildCount() > 1 ? View.VISIBLE : View.GONE);
    }

    private void addTypeBox(int supportTypes, int selectedTypes, int type, int textRes) {
        // Types the device does not support get no box.
        if ((supportTypes & type) == 0) {
            return;
        }
        CheckBox box = new CheckBox(getContext());
        box.setText(textRes);
        box.setChecked((selectedTypes & type) != 0);
        box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Toggles one bit of the week-wide selection. For example, selected MD|PEOPLE with
            // PEOPLE unchecked gives MD.
            int selected = mPresenter.getSelectMotionInfo().getValue();
            selected = isChecked ? (selected | type) : (selected & ~type);
            mPresenter.selectMotionType(selected);
        });
        mTypeContainer.addView(box);
    }

    private int getAlarmTypesOfOnHour() {
        AlarmOutTaskInfo info = getInfo();
        // Alarm types written into an hour being switched on. The order is: the selected types,
        // then all supported types, then motion alone. For example, with nothing selected and no
        // supported types, the result is BC_ALARM_IN_MD.
        int selected = mPresenter.getSelectMotionInfo().getValue() & ~TIMING;
        if (selected == 0 && info != null) {
            selected = info.getSupportAlarmInTypes() & ~TIMING;
        }
        return selected == 0 ? ALARM_DEF.BC_ALARM_IN_MD : selected;
    }

    @Override
    public boolean isCellOn(int index) {
        AlarmOutTaskInfo info = getInfo();
        if (info == null) {
            return false;
        }
        int value = info.getTimeTable()[index];
        // The timing layer tests only the TIMING bit. The alarm layer tests every other bit.
        return mIsEditingTiming ? (value & TIMING) != 0 : (value & ~TIMING) != 0;
    }

    @Override
    public void setCellOn(int index, boolean isOn) {
        AlarmOutTaskInfo info = getInfo();
        if (info == null) {
            return;
        }
        int[] timeTable = info.getTimeTable();
        if (mIsEditingTiming) {
            // Timing edits leave the alarm-type bits of the hour untouched.
            timeTable[index] = isOn ? (timeTable[index] | TIMING) : (timeTable[index] & ~TIMING);
        } else {
            // Alarm edits keep the TIMING bit. For example, an hour holding TIMING|MD that is
            // switched off becomes TIMING; switched on, it becomes TIMING|the chosen types.
            timeTable[index] = isOn ? ((timeTable[index] & TIMING) | getAlarmTypesOfOnHour()) : (timeTable[index] & TIMING);
        }
    }

    @Override
    public int getCellColor(int index) {
        AlarmOutTaskInfo info = getInfo();
        if (info == null) {
            return EMPTY_COLOR;
        }
        int value = info.getTimeTable()[index];
        // Timing takes precedence in colour even when alarm bits are also set.
        if ((value & TIMING) != 0) {
            return TIMING_ZONE_COLOR;
        }
        return value != 0 ? ALARM_ZONE_COLOR : EMPTY_COLOR;
    }

    @Override
    protected boolean isScheduleChanged() {
        // No presenter means the data never loaded, so nothing changed.
        if (mPresenter == null) {
            return false;
        }
        // convertData runs before the comparison, so that checkDataHaveChanged sees the converted
        // data.
        mPresenter.convertData();
        return mPresenter.checkDataHaveChanged();
    }

    @Override
    protected void saveSchedule() {
        mPresenter.saveData();
    }

    @Override
    public void saveDataSuccess() {
        // Set before reporting success, so the back navigation that follows does not restore the
        // task.
        mIsSaved = true;
        onSaveResult(true);
    }

    @Override
    public void saveDataFailed() {
        onSaveResult(false);
    }

    @Override
    public boolean onBackPressed() {
        // Unsaved edits were made on the channel's own task; put it back as it was read.
        if (mPresenter != null && !mIsSaved) {
            // The grid edited the model's task in place, so an unsaved exit asks the presenter to
            // restore it.
            mPresenter.restoreData();
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            // Releases the presenter's callbacks together with the page.
            mPresenter.removeAllCallback();
        }
    }
}
