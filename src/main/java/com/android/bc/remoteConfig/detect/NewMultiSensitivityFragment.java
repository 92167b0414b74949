/*
 * Shows one channel's motion-detection sensitivity schedule as a list and a pie chart, lets the
 * user edit, add or remove time periods, and writes the result back to the device. initData copies
 * the detector's enabled periods, as clones, into mList. onFragmentVisible sorts them, renumbers
 * their priorities, and rebuilds both the adapter rows and the pie sections. After an edit or a
 * pending add, it posts mApplyTask on the device, which sends four slots via realApply and
 * subscribes mCallback for the E_BC_CMD_SET_MOTION reply. On success, copyToDevice syncs the local
 * MDetector; on failure, setFailed posts a toast.
 */
package com.android.bc.remoteConfig.detect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.PieView;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.LinkItem;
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
import java.util.Collections;
import java.util.List;

public class NewMultiSensitivityFragment extends BCFragment implements BCRecyclerAdapter.OnItemClickListener{

    /**
     * Both are taken from the global current channel in initData, before any apply task can run.
     */
    private Channel mChannel;
    private Device mDevice;

    private BCNavigationBar nav;
    private PieView pieView;
    private TextView tvDefault;
    private TextView tvEditSection;
    private RecyclerView recycler;
    private View llOtherTime;
    private TextView tvAcross;

    /**
     * Rebuilt from mList on each visible pass and consumed by pieView.setSections and hasAcross.
     */
    ArrayList<PieView.Section> sections = new ArrayList<>();
    /**
     * Working copy of the enabled periods. EditSectionFragment receives these same instances, so
     * its edits land here directly, and onItemClick adds no new period once four are held.
     */
    private ArrayList<Sensitivity> mList = new ArrayList<>();
    /**
     * Default sensitivity for times no period covers; initData gives it start hour -1, the marker
     * used for the other-time row.
     */
    private Sensitivity mOtherTime = new Sensitivity();

    BCRecyclerAdapter adapter;

    /**
     * Set by mCallback when a successful apply leaves no periods, so the next visible pass backs
     * out.
     */
    private boolean mToFinish;
    /**
     * Set after opening the editor so the next visible pass applies the changes.
     */
    private boolean fromEdit;
    /**
     * Read only in initData and cleared in onFragmentVisible, so it must be set before the view is
     * created to be added.
     */
    private Sensitivity mPendingAdd;            // An adding sensitivity setting operation waits to be applied.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_sensitivity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nav = (BCNavigationBar) view.findViewById(R.id.nav);
        // Only the left button is used, and it goes back.
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(v -> onBackPressed());
        nav.setTitle(R.string.common_Sensitivity);
        pieView = (PieView) view.findViewById(R.id.pie_view);
        tvDefault = (TextView) view.findViewById(R.id.tv_default);
        tvEditSection = (TextView) view.findViewById(R.id.tv_edit_section);
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        llOtherTime = view.findViewById(R.id.ll_other_time_contain);
        tvAcross = (TextView) view.findViewById(R.id.tv_across);
        // setData runs last because it needs recycler and reads the channel.
        setData();
    }

    /**
     * Runs from applyToDevice via mDevice.postDelayed; every failure path goes through setFailed,
     * which posts to the UI handler.
     */
    private final Runnable mApplyTask = () -> {
        // Open the device before applying; fail if it cannot be opened.
        mDevice.openDevice();
        if (mDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            setFailed();
            return;
        }

        // A code that isFailedNoCallback flags will bring no reply, so it fails at once; otherwise
        // the result arrives in mCallback.
        int realApplyResult = realApply();
        if (BC_RSP_CODE.isFailedNoCallback(realApplyResult)) {
            setFailed();
        } else {
            CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_MOTION, mChannel, this.mCallback);
        }
    };

    // Setting set motion.
    private final ICallbackDelegate mCallback = (sender, code,bundle) -> {
        // Any code other than E_BC_RSP_OK aborts without touching the local detector.
        if (BC_RSP_CODE.E_BC_RSP_OK != code) {
            setFailed();
            return;
        }
        // Set success, sync the applied settings to the local detector.
        copyToDevice();
        // copyToDevice runs before this check, so the local detector is synced even when the views
        // are gone.
        if (isDetached()) {
            return;
        }
        runOnUiThread(() -> {
            nav.stopProgress();
            // When every period has been removed, the single-sensitivity screen takes over, and
            // mToFinish makes the return trip pop this fragment too.
            if (mList.size() == 0) {
                mToFinish = true;
                goToSubFragment(new SingleSensitivityFragment());
            }
        });
    };

    private void applyToDevice() {
        // Defers the apply by 10 ms on the device's own queue.
        mDevice.postDelayed(mApplyTask, 10);
    }

    /**
     * Writes the list back by index. Slots past mList are disabled rather than removed, so the
     * detector list keeps its size. Entries of mList beyond that size are not copied. The stored
     * objects are clones of the entries in mList, not the same instances.
     */
    private void copyToDevice() {
        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> sensitivities = mdDetector.getSensitivities();
        // The other-time default goes into the detector's default value, not into any slot.
        mdDetector.setDefaultValue(mOtherTime.getSensitivity());
        // For example, with four detector slots and two entries in mList, slots 0 and 1 are
        // replaced by clones and slots 2 and 3 are kept but disabled.
        for (int i = 0; i < sensitivities.size(); i++) {
            Sensitivity sen = sensitivities.get(i);
            if (i >= mList.size()) {
                sen.setIsEnable(false);
            } else {
                sensitivities.set(i, (Sensitivity) mList.get(i).clone());
            }
        }
    }

    private int realApply() {
        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
        // The command always carries four slots; with three entries in mList, slot 3 is a fresh
        // Sensitivity with its default fields.
        Sensitivity[] sens = new Sensitivity[4];
        for (int i = 0; i < 4; i++) {
            if (i < mList.size()) {
                sens[i] = mList.get(i);
            } else {
                sens[i] = new Sensitivity();
            }
        }
        int[] startHours = new int[4];
        int[] startMins = new int[4];
        int[] endHours = new int[4];
        int[] endMins = new int[4];
        int[] values = new int[4];
        int[] priorities = new int[4];
        int[] isEnables = new int[4];
        // Unpacks the slots into parallel arrays, with enable sent as 1 or 0.
        for (int i = 0; i < 4; i++) {
            startHours[i] = sens[i].getStartHour();
            startMins[i] = sens[i].getStartMin();
            endHours[i] = sens[i].getEndHour();
            endMins[i] = sens[i].getEndMin();
            values[i] = sens[i].getSensitivity();
            priorities[i] = sens[i].getPriority();
            isEnables[i] = sens[i].getIsEnable()?1:0;
        }
        // Only the schedule and the default value come from this screen; every other motion
        // setting is passed through from the current MDetector.
        return mChannel.remoteSetMotionJni(mdDetector.getIsEnable(), mdDetector.getIsNewVersion(),
                mOtherTime.getSensitivity(),priorities,isEnables,startHours, startMins, endHours, endMins, values, mdDetector.getTimeTable(),
                mdDetector.getRecordChannels(), mdDetector.getIsSendEmail(), mdDetector.getIsAudioWarning(),
                mdDetector.getIsSendPush(),mdDetector.getUsePIR());
    }

    private void setFailed() {
        // Posted so it can be called from the apply task or the callback.
        UIHandler.post(() -> {
            nav.stopProgress();
            Utility.showToast(R.string.common_operate_failed);
        });
    }


    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    private void setData() {
        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no data; rows arrive through loadData in onFragmentVisible.
        adapter = new BCRecyclerAdapter(null);
        adapter.setOnItemClickListener(this);
        recycler.setAdapter(adapter);
        initData();
    }

    private void initData() {
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mDevice = mChannel.getDevice();
        MDetector mdDetector = mChannel.getChannelRemoteManager().getMDDetector();
        ArrayList<Sensitivity> sensses = mdDetector.getSensitivities();
        // Only enabled slots are taken, as clones, so the detector itself changes only after a
        // successful apply.
        for (int i = 0; i < sensses.size(); i++) {
            Sensitivity sens = sensses.get(i);
            if (sens.getIsEnable()) {
                mList.add((Sensitivity) sens.clone());
            }
        }
        // A pending period is appended after the detector's ones and is sent by the next visible
        // pass.
        if (mPendingAdd != null) {
            mList.add(mPendingAdd);
        }
        mOtherTime.setSensitivity(mdDetector.getDefaultValue());
        mOtherTime.setStartHour(-1);
    }

    public static boolean isAllSensitivitiesEqual(ArrayList<Sensitivity> list) {
        boolean result = true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsEnable()) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Builds the adapter rows in this order: one row per period, the other-time row, then the add
     * link, with item positions 0..n-1, n and n+1. onItemClick and onFragmentVisible rely on this
     * layout.
     */
    private List getListItemsAndInitPieViewSections() {
        List items = new ArrayList();
        Collections.sort(mList);
        sections.clear();
        for (int i = 0; i < mList.size(); i++) {
            Sensitivity sen = mList.get(i);
            // Drops a new period that still carries the -128 marker set in onItemClick; i is
            // decremented so the element shifted into this index is not skipped.
            if (sen.getPriority() == -128) {
                mList.remove(sen);
                i--;
            } else {
                // Priority follows sorted position: index 0 gets 5, 1 gets 4, 2 gets 3 and 3 gets
                // 2.
                sen.setPriority((byte) (5 - i));
                items.add(new SectionItem(sen.getStartHour(), sen.getStartMin(), sen.getEndHour(), sen.getEndMin(),
                        sen.getSensitivity(), sen.getPriority()));
                Sensitivity sensitivity = mList.get(i);
                // Pie sections encode a time as hour*100+minute; for example, 08:30 becomes 830
                // and 17:05 becomes 1705.
                sections.add(new PieView.Section(sensitivity.getStartHour() * 100 + sensitivity.getStartMin(),
                        sensitivity.getEndHour() * 100 + sensitivity.getEndMin(), sensitivity.getSensitivity(),
                        sensitivity.getPriority()));
            }
        }
        // The other-time row uses -1 times and priority 0; the link row is enabled only while
        // fewer than four periods exist.
        items.add(new SectionItem(-1, -1, -1, -1, mOtherTime.getSensitivity(), (byte) 0));
        items.add(new LinkItem(mList.size() != 4));
        return items;
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos above the period count is the add link, pos equal to it is the other-time row, and
        // anything lower is an existing period.
        EditSectionFragment edit = new EditSectionFragment();
        Sensitivity data;
        if (pos > mList.size()) {
            if (mList.size() == 4) {
                return;
            }
            // A new period starts enabled, with the default sensitivity and the -128 priority
            // marker; it is added to mList before editing, so an unchanged marker gets it dropped
            // on return.
            data = new Sensitivity();
            data.setIsEnable(true);
            data.setPriority((byte) -128);
            data.setSensitivity(mOtherTime.getSensitivity());
            mList.add(data);
        } else if (pos == mList.size()) {
            // The other-time row cannot be edited when the periods cover the whole day.
            if (pieView.getIsFullCovered()) {
                return;
            }
            data = mOtherTime;
        } else {
            data = mList.get(pos);
        }

        edit.setSensitivity(data);
        goToSubFragment(edit);
        fromEdit = true;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Backing out does not stop the rest of this method; the list is still rebuilt.
        if (mToFinish) {
            backToLastFragment();
        }
        List items = getListItemsAndInitPieViewSections();
        pieView.setSections(sections, 46);
        boolean isFullCovered = pieView.getIsFullCovered();
        llOtherTime.setVisibility(isFullCovered ? View.GONE : View.VISIBLE);
        if (isFullCovered) {
            // items.size()-2 is the other-time row, which is greyed out when the day is fully
            // covered.
            SectionItem last = (SectionItem) items.get(items.size() - 2);
            last.setEnable(false);
        }

        boolean hasAcross = hasAcross(sections);
        tvAcross.setVisibility(hasAcross ? View.VISIBLE : View.GONE);
        adapter.loadData(items);
        tvDefault.setText(getStringByValue(mOtherTime.getSensitivity()));
        // Both flags are cleared before applying, so a later visible pass does not send again.
        if (fromEdit || mPendingAdd != null) {
            mPendingAdd = null;
            fromEdit = false;
            nav.showProgress();
            applyToDevice();
        }
    }

    /**
     * Returns true if, for any ordered pair of distinct sections, either endpoint of the first
     * lies in the second's inclusive range, or the first wraps past midnight (end < start) and
     * meets the second's condition. For example, 800-1000 and 900-1100 give true because 900 lies
     * in the first.
     */
    private boolean hasAcross(ArrayList<PieView.Section> sections) {
        boolean hasAcross = false;
        for (int i = 0; i < sections.size(); i++) {
            PieView.Section section1 = sections.get(i);
            for (int j = 0; j < sections.size(); j++) {
                PieView.Section section2 = sections.get(j);
                if (i == j) {
                    continue;
                }
                if ((section1.start >= section2.start && section1.start <= section2.end)
                        || (section1.end >= section2.start && section1.end <= section2.end)) {
                    hasAcross = true;
                    // This break leaves only the inner loop; the outer loop keeps going, but the
                    // result stays true.
                    break;
                }
                if (section1.end < section1.start && (section1.start < section2.end || section1.end > section2.start)) {
                    hasAcross = true;
                    break;
                }
            }
        }
        return hasAcross;
    }

    public static String getStringByValue(int value) {
        String mid = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
        String high = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
        String low = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);
        // The displayed level is 51 minus the stored value. For example, 1 gives 50 (high), 25
        // gives 26 (mid) and 40 gives 11 (low).
        int newValue = 51 - value;
        String levelText;
        if(newValue < 17) {
            levelText = low;
        } else if(newValue > 34) {
            levelText = high;
        } else {
            levelText = mid;
        }
        // The level text is formatted with the number, then placed into the other-time template.
        return String.format(Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_customize_other_time_periods), String.format(levelText, newValue));
    }

    public void setPendingAdd(Sensitivity mPendingAdd) {
        this.mPendingAdd = mPendingAdd;
    }
}
