package com.android.bc.remoteConfig.Contract;

import com.android.bc.base.contract.M2PCallback;
import com.android.bc.playback.SelectedTypeModel;
import com.android.bc.sdkdata.remoteConfig.AlarmOut.AlarmOutTaskInfo;

import java.util.List;

/**
 * MVP contract of the week schedule of an alarm action (record, push, e-mail, ...): the alarm
 * types that trigger it and the hours it runs, for motion and for timing.
 */
public interface RemoteNewVersionScheduleContract {
    interface View {
        void updateSupportTimingView(boolean isSupportTiming);

        // 168 values each (7 days x 24 hours): 5 where the action runs, 0 where it does not.
        void updateScheduleView(List<Integer> motionValues, List<Integer> linkageValues);

        void updateMotionSelectTypeView(int supportAlarmInTypes, int selectedTypes);

        void saveDataSuccess();

        void saveDataFailed();
    }

    interface Presenter {
        void getData();

        void selectMotionType(int alarmType);

        void setIgnoreDetectAreas(int alarmType);

        boolean canUseAiDogCat();

        SelectedTypeModel getSelectMotionInfo();

        boolean checkDataHaveChanged();

        void saveData();

        void removeAllCallback();

        boolean isSupportToShowAiSelectedView();

        void restoreData();

        void convertData();

        void setIsFirstTimeComing(boolean isFirstTimeComing);

        boolean isSupportAi();
    }

    interface Model {
        boolean isSupportAi();

        AlarmOutTaskInfo getScheduleData();

        void selectMotionType(int motionType);

        boolean canUseAiDogCat();

        SelectedTypeModel getSelectMotionInfo();

        boolean checkDataHaveChanged();

        void saveData(M2PCallback<Integer> callback);

        void removeAllCallback();

        void restoreData();

        void convertData();
    }
}
