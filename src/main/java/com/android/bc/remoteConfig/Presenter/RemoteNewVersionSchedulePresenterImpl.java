/*
 * Presenter for a schedule screen: getData reads the model's alarm-out task info and turns two
 * timetables into matching 168-entry lists for the view, one for motion alarm types and one for
 * the timing type. It also seeds the motion-type selection in the model. Every other call is
 * forwarded to the model, apart from saveData, whose callback result is passed to the view. The
 * mIsFirstTimeComing flag is set through setIsFirstTimeComing. It decides whether getData replaces
 * an empty motion selection with all types.
 */
package com.android.bc.remoteConfig.Presenter;

import android.util.Log;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.playback.SelectedTypeModel;
import com.android.bc.remoteConfig.Contract.RemoteNewVersionScheduleContract;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AlarmOutTaskInfo;

import java.util.ArrayList;
import java.util.List;

public class RemoteNewVersionSchedulePresenterImpl implements RemoteNewVersionScheduleContract.Presenter {
    private static final String TAG = "RemoteNewVersionSchedulePresenterImpl";

    private boolean mIsFirstTimeComing = true;
    private RemoteNewVersionScheduleContract.Model mModel;
    private RemoteNewVersionScheduleContract.View mView;

    public RemoteNewVersionSchedulePresenterImpl(RemoteNewVersionScheduleContract.View view, RemoteNewVersionScheduleContract.Model model) {
        mView = view;
        mModel = model;
    }

    @Override
    public void getData() {
        AlarmOutTaskInfo info = mModel.getScheduleData();
        if (info == null) {
            return;
        }

        List<Integer> motionValues = new ArrayList<>();
        List<Integer> linkageValues = new ArrayList<>();
        // The complement mask covers every type bit except the timing bit, so this timetable
        // reflects the motion-style alarm types only.
        List<Integer> motionTimeTable = info.getTimetableByAlarmInType(
                ~ALARM_DEF.BC_ALARM_IN_TIMING);
        List<Integer> linkageTimeTable = info.getTimetableByAlarmInType(ALARM_DEF.BC_ALARM_IN_TIMING);
        // Indexes 0 to 167 are read, so both timetables must hold at least 168 entries or get
        // throws. Any non-zero entry becomes 5 and zero stays 0; for example, 3 maps to 5.
        for (int i = 0; i < 168; i++) {
            motionValues.add(motionTimeTable.get(i) != 0 ? 5 : 0);
            linkageValues.add(linkageTimeTable.get(i) != 0 ? 5 : 0);
        }

        int selectedTypes = info.getEnableAlarmInTypes();
        // Clearing the timing bit leaves only the motion bits. If selectedTypes equals just the
        // timing bit, the result is 0 and this branch is taken.
        if ((~ALARM_DEF.BC_ALARM_IN_TIMING & selectedTypes) == 0) {
            //No motion alarm type is enabled
            if (mIsFirstTimeComing) {
                //select all type of motion detection in default
                selectedTypes = Integer.MAX_VALUE;
                // Integer.MAX_VALUE sets every bit except the sign bit. After the first visit, an
                // empty selection is left untouched in the model.
                selectMotionType(selectedTypes);
            }
        } else {
            selectMotionType(selectedTypes);
        }

        mView.updateSupportTimingView(info.getSupportAlarmInType(ALARM_DEF.BC_ALARM_IN_TIMING));
        mView.updateScheduleView(motionValues, linkageValues);
        // The selection is read back from the model after selectMotionType, so the view shows the
        // model's value rather than the local variable.
        mView.updateMotionSelectTypeView(info.getSupportAlarmInTypes(), mModel.getSelectMotionInfo().getValue());
    }

    @Override
    public void selectMotionType(int alarmType) {
        mModel.selectMotionType(alarmType);
    }

    @Override
    public void setIgnoreDetectAreas(int alarmType) {
        AlarmOutTaskInfo info = mModel.getScheduleData();
        if (info == null) {
            return;
        }

        mView.updateMotionSelectTypeView(info.getSupportAlarmInTypes(), mModel.getSelectMotionInfo().getValue());
    }

    @Override
    public boolean canUseAiDogCat() {
        return mModel.canUseAiDogCat();
    }

    @Override
    public SelectedTypeModel getSelectMotionInfo() {
        return mModel.getSelectMotionInfo();
    }

    @Override
    public boolean checkDataHaveChanged() {
        return mModel.checkDataHaveChanged();
    }

    @Override
    public void saveData() {
        // Both failure and timeout end in saveDataFailed, so the view cannot tell them apart.
        mModel.saveData(new M2PCallback<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                Log.d(TAG, "saveData Success");
                mView.saveDataSuccess();
            }

            @Override
            public void onFailed(int what) {
                Log.d(TAG, "saveData Failed");
                mView.saveDataFailed();
            }

            @Override
            public void onTimeout(int what) {
                Log.d(TAG, "saveData Timeout");
                mView.saveDataFailed();
            }
        });
    }

    @Override
    public void removeAllCallback() {
        mModel.removeAllCallback();
    }

    @Override
    public boolean isSupportToShowAiSelectedView() {
        AlarmOutTaskInfo info = mModel.getScheduleData();
        if (info == null) {
            return false;
        }
        // Without schedule data, the AI selector is reported as unsupported.
        return info.getSupportAIAlarmInType();
    }

    @Override
    public void restoreData() {
        mModel.restoreData();
    }

    @Override
    public void convertData() {
        mModel.convertData();
    }

    @Override
    public void setIsFirstTimeComing(boolean isFirstTimeComing) {
        // Read only by getData, where it controls defaulting to all motion types.
        mIsFirstTimeComing = isFirstTimeComing;
    }

    @Override
    public boolean isSupportAi() {
        return mModel.isSupportAi();
    }
}
