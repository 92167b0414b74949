/*
 * Lists preset time-lapse scenes and turns a tapped one into a new TimeLapse task that is handed
 * to TimeLapseSettingsFragment. The view is built in code: a navigation bar above a column with
 * one item per SCENES row. A tap builds the task from that row and from the channel's current
 * TimeLapse, if there is one, and then opens the settings page with it.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseSettingsFragment;
import com.android.bc.util.Utility;

import java.util.Calendar;

/**
 * First step of a new time-lapse task: pick a scene, which fills in how often a photo is taken,
 * at which hours and for how many days; the settings page then saves the task.
 */
public class TimeLapseSceneFragment extends BCFragment {
    private static final String TAG = "TimeLapseSceneFragment";

    // Scene: title, seconds between photos, days, daily period (start and end hour, -1 for all day).
    private static final int[][] SCENES = {
            {R.string.time_lapse_scene_sky, 10, 1, -1, -1},
            {R.string.time_lapse_scene_sunrise, 5, 1, 5, 8},
            {R.string.time_lapse_scene_plant, 600, 30, 6, 20},
            {R.string.time_lapse_scene_construction, 900, 90, 7, 19},
    };

    private BCNavigationBar mNavigationBar;
    private LinearLayout mItemContainer;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setClickable(true);
        root.setBackgroundColor(Utility.getResColor(R.color.common_page_gray_bg));
        mNavigationBar = new BCNavigationBar(inflater.getContext());
        root.addView(mNavigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mItemContainer = new LinearLayout(inflater.getContext());
        mItemContainer.setOrientation(LinearLayout.VERTICAL);
        mItemContainer.setPadding(0, Utility.dip2px(10), 0, 0);
        root.addView(mItemContainer);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNavigationBar.setTitle(R.string.time_lapse_scene_title);
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        // Every row becomes one item; only the last gets the bottom divider, the others the middle
        // one.
        for (int i = 0; i < SCENES.length; i++) {
            // The row is held in a final local so each click listener keeps its own scene.
            final int[] scene = SCENES[i];
            RemoteItemLayout item = new RemoteItemLayout(getContext());
            item.setHasSubModeWithParams(Utility.getResString(scene[0]), null);
            item.setDiverMode(i == SCENES.length - 1 ? RemoteItemLayout.DIVER_MODE_BOTTOM
                    : RemoteItemLayout.DIVER_MODE_MIDDLE);
            item.setOnClickListener(v -> onSceneClick(scene));
            mItemContainer.addView(item);
        }
    }

    private void onSceneClick(int[] scene) {
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        // Without a current channel there is nothing to build the task for, so an error is shown
        // and no page opens.
        if (channel == null) {
            Utility.showErrorTag();
            return;
        }
        TimeLapse timeLapse = new TimeLapse();
        // The slot and limits the device reported are kept; the rest is the scene's.
        TimeLapse current = channel.mTimeLapse;
        if (current != null) {
            timeLapse.number = current.number;
            timeLapse.framRate = current.framRate;
            timeLapse.streamType = current.streamType;
            timeLapse.maxFileNum = current.maxFileNum;
            timeLapse.type = current.type;
        }
        timeLapse.isEnable = true;
        timeLapse.interval = scene[1];
        // The task starts now and ends the scene's day count later at the same time of day; e.g.
        // the plant row's 30 days, started on the 5th of a 31-day month, ends on the 4th of the
        // next month.
        timeLapse.from = Calendar.getInstance();
        timeLapse.to = Calendar.getInstance();
        timeLapse.to.add(Calendar.DAY_OF_MONTH, scene[2]);
        timeLapse.isNeverEnd = false;
        // A negative start hour means all day, so no period is added to the new task's list;
        // otherwise one period runs from the start hour to the end hour on the hour, e.g. 6 to 20
        // for the plant scene.
        if (scene[3] >= 0) {
            timeLapse.durationList.add(new TimeLapse.Duration(scene[3], 0, 0, scene[4], 0, 0, true));
        }
        String name = Utility.getResString(scene[0]);
        // The property joins v1, the start time in whole seconds and the converted scene title
        // with underscores; Locale.US keeps the digits plain whatever the user's language. The
        // video page reads the name back from after the last underscore.
        timeLapse.property = String.format(java.util.Locale.US, "v1_%d_%s",
                timeLapse.from.getTimeInMillis() / 1000L, TimeLapse.convertName(name));
        goToSubFragment(TimeLapseSettingsFragment.getInstance(timeLapse));
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return true;
    }
}
