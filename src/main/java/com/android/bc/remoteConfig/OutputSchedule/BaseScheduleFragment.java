package com.android.bc.remoteConfig.OutputSchedule;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.util.Utility;

/**
 * Base of the week-schedule pages: a navigation bar with Save, a hint, an optional options area
 * (filled by subclasses), the week grid and "select all" / "clear all" buttons. The subclass holds
 * an editable copy of the schedule, says how a cell reads and changes, and sends the copy.
 */
public abstract class BaseScheduleFragment extends BCFragment implements ScheduleGridView.CellDelegate {
    private static final String TAG = "BaseScheduleFragment";

    // Cell colours, also used by the day-line views of the component package.
    public static final int TIMING_ZONE_COLOR = Color.parseColor("#FF3CC480");
    public static final int ENABLE_COLOR = Color.parseColor("#FF2F8EF8");
    public static final int ALARM_ZONE_COLOR = Color.parseColor("#FFF59D3D");
    public static final int EMPTY_COLOR = Color.parseColor("#FFE1E1E1");

    protected BCNavigationBar mNavigationBar;
    protected ScheduleGridView mGridView;
    protected LinearLayout mOptionsContainer;
    protected TextView mHintView;
    protected Channel mChannel;

    protected abstract String getTitleText();

    /**
     * Makes the editable copy; false when the schedule has not been read from the device.
     */
    protected abstract boolean initScheduleData();

    /**
     * Sends the edited copy and calls {@link #onSaveResult(boolean)} when the device answered.
     */
    protected abstract void saveSchedule();

    protected abstract boolean isScheduleChanged();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_week_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNavigationBar = view.findViewById(R.id.schedule_week_nav);
        mGridView = view.findViewById(R.id.schedule_week_grid);
        mOptionsContainer = view.findViewById(R.id.schedule_week_options);
        mHintView = view.findViewById(R.id.schedule_week_hint);
        mNavigationBar.setTitle(getTitleText());
        mNavigationBar.showEditMode(v -> onBackPressed(), v -> onSaveClick());

        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (mChannel != null && initScheduleData()) {
            onScheduleReady();
            return;
        }
        mGridView.setEditable(false);
        mNavigationBar.getRightTextView().setEnabled(false);
        if (mChannel == null || !loadScheduleData()) {
            Utility.showToast(R.string.common_failed_to_get_info);
        }
    }

    private void onScheduleReady() {
        View view = getView();
        view.findViewById(R.id.schedule_week_select_all).setOnClickListener(v -> setAllCells(true));
        view.findViewById(R.id.schedule_week_clear_all).setOnClickListener(v -> setAllCells(false));
        mGridView.setEditable(true);
        mNavigationBar.getRightTextView().setEnabled(true);
        mGridView.setCellDelegate(this);
    }

    /**
     * Reads the schedule from the device when it was not read before; false when this page cannot.
     * The subclass calls {@link #onScheduleLoaded(boolean)} with the result.
     */
    protected boolean loadScheduleData() {
        return false;
    }

    /**
     * May be called from any thread.
     */
    protected void onScheduleLoaded(boolean isSuccess) {
        UIHandler.post(() -> {
            if (mNavigationBar == null || getView() == null) {
                return;
            }
            if (isSuccess && initScheduleData()) {
                onScheduleReady();
            } else {
                Utility.showToast(R.string.common_failed_to_get_info);
            }
        });
    }

    protected void setAllCells(boolean isOn) {
        for (int i = 0; i < ScheduleGridView.DAY_COUNT * ScheduleGridView.HOUR_COUNT; i++) {
            setCellOn(i, isOn);
        }
        mGridView.invalidate();
    }

    protected void refreshGrid() {
        if (mGridView != null) {
            mGridView.invalidate();
        }
    }

    private void onSaveClick() {
        if (!isScheduleChanged()) {
            backToLastFragment();
            return;
        }
        mNavigationBar.showProgress();
        saveSchedule();
    }

    /**
     * May be called from any thread.
     */
    protected void onSaveResult(boolean isSuccess) {
        UIHandler.post(() -> {
            if (mNavigationBar == null) {
                return;
            }
            mNavigationBar.stopProgress();
            if (isSuccess) {
                backToLastFragment();
            } else {
                Utility.showToast(R.string.common_operate_failed);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
