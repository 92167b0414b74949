/*
 * Lists the sensitivity entries for the current global channel and sends each tap to the matching
 * editor screen. refreshItem rebuilds the rows from the channel when the view is created and again
 * whenever the fragment becomes visible, so a value changed in a sub-screen shows on return. The
 * motion-detection row appears only when the channel supports motion, and its subtitle is one
 * level text that getSensitivity derives from the motion detector's stored periods. Tapping that
 * row opens a single-value or a multi-period editor, chosen by whether all periods share one value
 * and by the detector's version flag; the smart-detection row always opens AiSensitivityFragment.
 */
package com.android.bc.remoteConfig.detect;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.motion.MDetector;
import com.android.bc.sdkdata.remoteConfig.motion.Sensitivity;
import com.android.bc.util.Utility;

import java.util.ArrayList;

public class SensitivityOptionFragment extends BCFragment
{
    private final static String TAG = "SensitivityOptionFragment";

    /**
     * Row keys shared by refreshItem, which tags each row, and the item-event listener, which
     * compares the tapped row's key against them.
     */
    private static final String MOTION_DETECT = "MOTION_DETECT";
    private static final String AI_SENSITIVITY = "AI_SENSITIVITY";

    /**
     * One list instance reused across refreshes; refreshItem clears and refills it rather than
     * replacing it.
     */
    private ArrayList<Viewable> mViewableList;
    private RecyclerView mRecyclerView;
    private BCRemoteRecyclerAdapter mRecyclerAdapter;
    private Channel mChannel;
    private BCNavigationBar mNavigationBar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Order matters: initView sets mChannel and the adapter before initListener attaches
        // handlers to them and refreshItem reads both.
        View root = inflater.inflate(R.layout.sensitivity_option_layout, container, false);
        initView(root);
        initListener();
        refreshItem();
        return root;
    }

    @Override
    public boolean onBackPressed()
    {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    protected void onFragmentVisible()
    {
        super.onFragmentVisible();
        // Rebuilds the rows so a sensitivity edited in a sub-fragment is shown again when coming
        // back here.
        refreshItem();
    }

    private void initView(View root)
    {
        // Read once per view creation; refreshItem calls methods on it directly, so a current
        // channel must exist when the view is built.
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mNavigationBar = root.findViewById(R.id.ai_sensitivity_nav);
        mNavigationBar.setTitle(Utility.getResString(R.string.common_Sensitivity));
        mNavigationBar.hideRightButton();
        mRecyclerView = root.findViewById(R.id.ai_sensitivity_rcy);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter starts empty; refreshItem supplies the rows right after the listener is set.
        mRecyclerAdapter = new BCRemoteRecyclerAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mRecyclerAdapter);
    }

    private void initListener()
    {
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        // Keys other than the two constants fall through both branches and do nothing.
        mRecyclerAdapter.setOnItemEventListener((itemKey, checked, extras) -> {
            if (MOTION_DETECT.equals(itemKey))
            {
                Log.d(TAG, "onItemEvent MOTION_DETECT");
                goMotionDetect();
            }
            else if (AI_SENSITIVITY.equals(itemKey))
            {
                Log.d(TAG, "onItemEvent AI_SENSITIVITY");
                AiSensitivityFragment fragment = new AiSensitivityFragment();
                goToSubFragment(fragment);
            }
        });
    }

    private void refreshItem()
    {
        if (mViewableList == null)
        {
            mViewableList = new ArrayList<>();
        }
        mViewableList.clear();

        // Without motion support only the smart-detection row is listed, so the list holds one
        // entry.
        if (mChannel.getIsSupportMotion())
        {
            mViewableList.add(new RemoteSubItem(false, MOTION_DETECT, Utility.getResString(R.string.remote_config_page_alarm_section_md_settings_item_label), getSensitivity()));
        }
        // The smart-detection row gets an empty subtitle, unlike the motion row, which shows a
        // level.
        mViewableList.add(new RemoteSubItem(true, AI_SENSITIVITY, Utility.getResString(R.string.smart_detection_page_title), ""));

        mRecyclerAdapter.setData(mViewableList);
        mRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Returns an empty string when the channel or detector is missing, or when the periods hold
     * different values, so the row shows no level rather than picking one period.
     */
    private String getSensitivity()
    {
        if (mChannel == null)
        {
            return "";
        }

        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
        if (mdDetector == null)
        {
            return "";
        }
        ArrayList<Sensitivity> sensitivities = mdDetector.getSensitivities();

        String sensitivityStr = "";
        // New-version detectors keep a separate default value, shown once all periods match; older
        // ones use the first period's own value. Example: old version with every period at 26
        // shows the level computed from 26.
        if (mdDetector.getIsNewVersion())
        {
            if (NewMultiSensitivityFragment.isAllSensitivitiesEqual(sensitivities))
            {
                int sensitivity = mdDetector.getDefaultValue() ;
                sensitivityStr = getSensitivityStr(sensitivity);
            }
        }
        else
        {
            if (SensitivityMultiFragment.isAllSensitivitiesEqual(sensitivities))
            {
                int sensitivity = sensitivities.get(0).getSensitivity();
                sensitivityStr = getSensitivityStr(sensitivity);
            }
        }
        return sensitivityStr;
    }

    /**
     * The device stores sensitivity inverted on a 1..50 scale, so the shown level is 51 - sensitivity. For
     * example, sensitivity 10 gives 41, which is high; sensitivity 40 gives 11, which is low. The bands match
     * SingleSensitivityFragment.
     */
    private String getSensitivityStr(int sensitivity)
    {
        String strFormat = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);

        String high = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String low = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);
        // Worked example: sensitivity 26 gives 25, inside 17..34, so the mid string is used; 17
        // and 34 are still mid, 16 is low and 35 is high.
        int value = 51 - sensitivity;
        if (value < 17)
        {
            strFormat = low;
        }
        else if (value > 34)
        {
            strFormat = high;
        }

        // The chosen resource is a format pattern filled with the computed level number.
        return String.format(strFormat, value);
    }

    private void goMotionDetect()
    {
        if (mChannel == null)
        {
            return;
        }

        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> sensitivities = mdDetector.getSensitivities();

        // Same selection rule as getSensitivity: one shared value opens SingleSensitivityFragment,
        // otherwise the version flag picks NewMultiSensitivityFragment or
        // SensitivityMultiFragment.
        if (mdDetector.getIsNewVersion())
        {
            if (NewMultiSensitivityFragment.isAllSensitivitiesEqual(sensitivities))
            {
                SingleSensitivityFragment fragment = new SingleSensitivityFragment();
                goToSubFragment(fragment);
            }
            else
            {
                NewMultiSensitivityFragment fragment = new NewMultiSensitivityFragment();
                goToSubFragment(fragment);
            }
        }
        else
        {
            if (SensitivityMultiFragment.isAllSensitivitiesEqual(sensitivities))
            {
                SingleSensitivityFragment fragment = new SingleSensitivityFragment();
                goToSubFragment(fragment);
            }
            else
            {
                SensitivityMultiFragment fragment = new SensitivityMultiFragment();
                goToSubFragment(fragment);
            }
        }

    }

}
