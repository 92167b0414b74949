/*
 * Builds its whole view in code: a navigation bar over a scroll view holding the top card, the
 * load view, a main list and, for recorders, a horizontal channel strip, the chosen channel's
 * block and a bottom list. The presenter created in onViewCreated fetches the data and answers
 * through the View callbacks. Each callback posts to the UI thread and is dropped once the
 * fragment is detached. loadData(false) clears every list and shows the page-wide loading state;
 * loadData(true) on a recorder waits on the channel block only. Rows carry string tags, and every
 * list sends a tapped tag to onItemClick, which opens the matching sub page.
 */
package com.android.bc.remoteConfig;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.base.view.MyBaseFragment;
import com.android.bc.base.view.RemoteBaseCameraManageFragment;
import com.android.bc.base.view.RemoteBaseSettingGuideFragment;
import com.android.bc.base.view.SetSambaFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.BatteryInfo.GoBatteryInfoFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.Contract.RemoteSettingsContract;
import com.android.bc.remoteConfig.Presenter.RemoteSettingsPresenterImpl;
import com.android.bc.remoteConfig.TimeLapse.TimeLapseOnlyHistoryTaskFragment;
import com.android.bc.remoteConfig.detect.MotionHomeFragment;
import com.android.bc.remoteConfig.email.RemoteEmailHomeFragment;
import com.android.bc.remoteConfig.ftp.FTPHomeFragment;
import com.android.bc.remoteConfig.push.PushHomeFragment;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.sdkdata.remoteConfig.system.SystemInfo;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings home of the device chosen in the device list (first page of RemoteActivity): a card
 * with the device, then one row per setting that the device's abilities allow, for a camera, a
 * recorder (per chosen channel) or a base station. Each row opens the page of that setting.
 */
public class RemoteNewSettingFragment extends BCFragment implements RemoteSettingsContract.View {
    private static final String TAG = "RemoteNewSettingFragment";

    // Tags of the rows.
    private static final String CHANNEL_SELECT = "CHANNEL_SELECT";
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String CHANNEL_NAME = "CHANNEL_NAME";
    private static final String DISPLAY = "DISPLAY";
    private static final String PRIVACY_MASK = "PRIVACY_MASK";
    private static final String NETWORK = "NETWORK";
    private static final String STORAGE = "STORAGE";
    private static final String MOTION = "MOTION";
    private static final String PIR = "PIR";
    private static final String AUDIO_ALARM = "AUDIO_ALARM";
    private static final String VOLUME = "VOLUME";
    private static final String PET = "PET";
    private static final String PUSH = "PUSH";
    private static final String EMAIL = "EMAIL";
    private static final String FTP = "FTP";
    private static final String TIME_LAPSE = "TIME_LAPSE";
    private static final String BATTERY = "BATTERY";
    private static final String SMART_HOME = "SMART_HOME";
    private static final String SHARE = "SHARE";
    private static final String ADVANCED = "ADVANCED";
    private static final String BASE_CAMERA_MANAGE = "BASE_CAMERA_MANAGE";
    private static final String BASE_BIND_CAMERA = "BASE_BIND_CAMERA";
    private static final String BASE_SAMBA = "BASE_SAMBA";
    private static final String BASE_GUIDE = "BASE_GUIDE";
    private static final String BOUND_BASE = "BOUND_BASE";

    /**
     * Request code of the device set-up activity. onActivityResult reloads the page when that
     * activity returns RESULT_OK.
     */
    private static final int REQUEST_CODE_INIT_DEVICE = 3;

    private BCNavigationBar mNavigationBar;
    private RemoteSettingTopCard mTopCard;
    private RemoteConfigLoadView mLoadView;
    private BCRemoteRecyclerAdapter mAdapter;
    // Recorders: the channel cards and the block of the chosen channel's rows.
    private RecyclerView mChannelRecyclerView;
    private RemoteSettingChannelAdapter mChannelAdapter;
    private RemoteSettingNvrMainItemView mChannelItemView;
    private BCRemoteRecyclerAdapter mBottomAdapter;
    private RemoteSettingsContract.Presenter mPresenter;
    // Finishes the activity on back instead of popping, when this is the activity's first page.
    private boolean mIsBackFinish;
    /**
     * Set in onDetach. getIsFragmentDetached combines it with isAdded to drop presenter callbacks
     * that arrive after the fragment has left.
     */
    private boolean mIsDetached;

    public void setBackFinish(boolean isBackFinish) {
        mIsBackFinish = isBackFinish;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // A clickable root consumes taps on empty areas instead of letting them reach views
        // beneath this page.
        root.setClickable(true);
        root.setBackgroundColor(Utility.getResColor(R.color.common_page_gray_bg));

        mNavigationBar = new BCNavigationBar(inflater.getContext());
        root.addView(mNavigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        NestedScrollView scrollView = new NestedScrollView(inflater.getContext());
        // Height 0 with weight 1 gives the scroll view all the height left under the navigation
        // bar.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout content = new LinearLayout(inflater.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);

        mTopCard = new RemoteSettingTopCard(inflater.getContext());
        content.addView(mTopCard);
        mLoadView = new RemoteConfigLoadView(inflater.getContext());
        content.addView(mLoadView);
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Nested scrolling is off so the outer scroll view does the scrolling while this list
        // grows to its full content height.
        recyclerView.setNestedScrollingEnabled(false);
        mAdapter = new BCRemoteRecyclerAdapter(new ArrayList<>());
        recyclerView.setAdapter(mAdapter);
        content.addView(recyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Hidden until refreshItems shows it for a recorder. loadData(false) hides it again.
        mChannelRecyclerView = new RecyclerView(inflater.getContext());
        mChannelRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        mChannelRecyclerView.setVisibility(View.GONE);
        content.addView(mChannelRecyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mChannelItemView = new RemoteSettingNvrMainItemView(inflater.getContext(),
                Utility.getResString(R.string.remote_settings_home_section_camera));
        mChannelItemView.setVisibility(View.GONE);
        content.addView(mChannelItemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView bottomRecyclerView = new RecyclerView(inflater.getContext());
        bottomRecyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        bottomRecyclerView.setNestedScrollingEnabled(false);
        mBottomAdapter = new BCRemoteRecyclerAdapter(new ArrayList<>());
        bottomRecyclerView.setAdapter(mBottomAdapter);
        content.addView(bottomRecyclerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from here on. Every call to loadData must come after this
        // line, and onFragmentVisible null-checks it for calls that come earlier.
        mPresenter = new RemoteSettingsPresenterImpl(this);
        mNavigationBar.setTitle(R.string.remote_settings_home_title);
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        mTopCard.setOnClickListener(v -> {
            // Device info opens only when the load view is not visible.
            if (mLoadView.getVisibility() != View.VISIBLE) {
                goToSubFragment(new RmDeviceInfoFragment());
            }
        });
        mLoadView.setOnClickListener(v -> {
            // The load view's state decides the action: a password error opens re-login, retry
            // reads everything again, and an uninitialized device starts the set-up activity. In
            // any other state a tap does nothing.
            if (mLoadView.isPasswordErrorMode()) {
                goToSubFragment(new ReLoginFragment());
            } else if (mLoadView.isRetryMode()) {
                loadData(false);
            } else if (mLoadView.isUninitializedMode()) {
                Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                intent.putExtra("DEVICE_OBJ", mPresenter.getDevice());
                startActivityForResult(intent, REQUEST_CODE_INIT_DEVICE);
            }
        });
        // The switch state and bundle of the event are ignored; only the tag matters.
        mAdapter.setOnItemEventListener((tag, isSwitchOn, bundle) -> onItemClick(tag));
        mBottomAdapter.setOnItemEventListener((tag, isSwitchOn, bundle) -> onItemClick(tag));
        mChannelItemView.setRecyclerViewListener((tag, isSwitchOn, bundle) -> onItemClick(tag));
        // The channel block's own retry reads only the chosen channel again.
        mChannelItemView.setListener(() -> loadData(true));
        // Cards and top card need only the presenter's device, so they are set up before the first
        // load.
        initChannelCards();
        refreshTopCard();
        loadData(false);
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // Back from the channel page with another channel: only that channel's data is read.
        if (mPresenter != null && mPresenter.refreshSelectedChannel()) {
            loadData(true);
            return;
        }
        // Back from a sub page: names and values may have changed there.
        if (mPresenter != null && mLoadView.getVisibility() != View.VISIBLE) {
            // Skipped while the load view is visible, so a page that is still loading or failed is
            // not filled with rows.
            refreshTopCard();
            refreshItems();
        }
    }

    /**
     * The flag goes to the presenter unchanged. For a device that is not a recorder, a channel
     * action still takes the full reset branch below.
     */
    private void loadData(boolean isSelectedChannelAction) {
        if (isSelectedChannelAction && isMultiChannel()) {
            // Only the chosen channel's block waits; the rest of the page stays.
            mChannelItemView.notifyView(new RemoteSettingNvrPagerBean(RemoteSettingNvrPagerBean.MODE_LOADING),
                    Utility.dip2px(100));
        } else {
            mLoadView.setMode(RemoteConfigLoadView.MODE_LOADING);
            // Clears the rows during a full load, so rows from the earlier state are not shown or
            // tapped while the data is read again.
            mAdapter.setData(new ArrayList<>());
            mAdapter.notifyDataSetChanged();
            mBottomAdapter.setData(new ArrayList<>());
            mBottomAdapter.notifyDataSetChanged();
            mChannelRecyclerView.setVisibility(View.GONE);
            mChannelItemView.setVisibility(View.GONE);
        }
        // The result comes back through setRetryLayoutAfterLoaded,
        // setPasswordErrorLayoutAfterLoaded, setUninitializedLayoutAfterLoaded or
        // refreshUiAfterLoading.
        mPresenter.getData(isSelectedChannelAction);
    }

    private boolean isMultiChannel() {
        Device device = mPresenter.getDevice();
        // For example, a recorder with 4 available channels gives true, while a one-channel camera
        // or any base station gives false.
        return device != null && !device.getIsBaseStationDevice() && device.getAvailableChannelCount() > 1;
    }

    /**
     * A recorder shows its channels as cards; a tap on one reads that channel's settings.
     */
    private void initChannelCards() {
        // Runs once, from onViewCreated. Devices that are not recorders never get a channel
        // adapter, which is why refreshItems null-checks it.
        if (!isMultiChannel()) {
            return;
        }
        Device device = mPresenter.getDevice();
        List<Channel> channels = device.getAvailableChannelListSorted();
        // The index is -1 when the presenter's channel is not in the sorted list.
        int selectedIndex = channels.indexOf(mPresenter.getChannel());
        // A tapped card becomes the global edit channel. The page reloads that channel only when
        // refreshSelectedChannel returns true.
        mChannelAdapter = new RemoteSettingChannelAdapter(channels, channel -> {
            GlobalAppManager.getInstance().setEditChannel(channel);
            if (mPresenter.refreshSelectedChannel()) {
                refreshTopCard();
                loadData(true);
            }
        }, selectedIndex, getContext());
        mChannelRecyclerView.addItemDecoration(mChannelAdapter.mSpaceItemDecoration);
        mChannelRecyclerView.setAdapter(mChannelAdapter);
    }

    private void refreshTopCard() {
        Device device = mPresenter.getDevice();
        if (device == null) {
            return;
        }
        // The model from the system info wins when it is not empty. If both models are empty, the
        // type line is an empty string.
        String model = device.getModelNameForImageUrl();
        SystemInfo systemInfo = device.getDeviceRemoteManager().getSystemInfo();
        if (systemInfo != null && !TextUtils.isEmpty(systemInfo.getModel())) {
            model = systemInfo.getModel();
        }
        String deviceType = TextUtils.isEmpty(model) ? ""
                : String.format(Utility.getResString(R.string.remote_config_page_model_item), model);
        mTopCard.setContext(getActivity());
        mTopCard.getBuilder()
                .setDeviceName(device.getDeviceName())
                .setDeviceType(deviceType)
                .setUid(device.getDeviceUid())
                .setImageUrl(mPresenter.getDeviceImageUrl())
                .setIsIpc(device.getIsIPCDevice())
                .apply();
        Channel channel = mPresenter.getChannel();
        // The subtitle depends only on the channel count, so a base station with several channels
        // shows one too, although isMultiChannel is false for it.
        if (device.getAvailableChannelCount() > 1 && channel != null) {
            mNavigationBar.showSubTitle(channel.getChannelName());
        } else {
            mNavigationBar.hideSubTitle();
        }
    }

    private void refreshItems() {
        // Devices that are not recorders put every row in the main list, and the strip, the
        // channel block and the bottom list stay as loadData left them.
        if (!isMultiChannel()) {
            mAdapter.setData(buildItems());
            mAdapter.notifyDataSetChanged();
            return;
        }
        // A recorder: the device's rows, its channel cards with the chosen channel's rows, then
        // the alarm rows and the advanced row.
        List<Viewable> deviceItems = new ArrayList<>();
        List<Viewable> channelItems = new ArrayList<>();
        List<Viewable> bottomItems = new ArrayList<>();
        Device device = mPresenter.getDevice();
        addDeviceItems(deviceItems, device);
        // This section title ends the main list, so it sits right above the channel strip.
        deviceItems.add(new GroupTitleItem(Utility.getResString(R.string.remote_settings_home_section_camera)));
        Channel channel = mPresenter.getChannel();
        if (channel != null) {
            addChannelItems(channelItems, device, channel);
        }
        addAlarmAndAdvancedItems(bottomItems, device);
        mAdapter.setData(deviceItems);
        mAdapter.notifyDataSetChanged();
        mChannelRecyclerView.setVisibility(View.VISIBLE);
        if (mChannelAdapter != null) {
            // Moves the highlighted card to the presenter's channel, for example after the channel
            // select page picked another one.
            mChannelAdapter.setSelectedIndex(device.getAvailableChannelListSorted().indexOf(channel));
            mChannelAdapter.notifyDataSetChanged();
        }
        mChannelItemView.setVisibility(View.VISIBLE);
        mChannelItemView.notifyView(new RemoteSettingNvrPagerBean(channelItems), 0);
        mBottomAdapter.setData(bottomItems);
        mBottomAdapter.notifyDataSetChanged();
    }

    private RemoteSubItem item(String tag, int titleRes, String rightText) {
        // A null right text becomes an empty string, so callers can pass null for rows without a
        // value.
        return new RemoteSubItem(false, tag, Utility.getResString(titleRes), rightText == null ? "" : rightText);
    }

    /**
     * The sizes are summed over all disks. For example, disks of 1000 and 500 with 200 and 100
     * free give 1200 used of 1500, each multiplied by 1024 before convertCapacity formats it.
     */
    private String getStorageText(Device device) {
        long capacity = 0;
        long free = 0;
        ArrayList<HDDInfo> hddList = device.getHDDList();
        for (HDDInfo hddInfo : hddList) {
            capacity += hddInfo.getHDDCapacity();
            free += hddInfo.getHDDFreeSpace();
        }
        // The empty check comes before the format check, so a device without disks always shows
        // the no-storage text.
        if (hddList.isEmpty()) {
            return Utility.getResString(R.string.remote_config_storage_none);
        }
        if (device.isHasAnyNeedFormatHDD()) {
            return Utility.getResString(R.string.remote_config_storage_need_format);
        }
        return Utility.convertCapacity((capacity - free) * 1024L) + "/" + Utility.convertCapacity(capacity * 1024L);
    }

    /**
     * The rows the device's abilities allow, in sections.
     */
    private List<Viewable> buildItems() {
        List<Viewable> items = new ArrayList<>();
        Device device = mPresenter.getDevice();
        if (device == null) {
            return items;
        }
        Channel channel = mPresenter.getChannel();
        boolean isAdmin = device.getHasAdminPermission();
        // Storage shows only for an admin on a device with an SD card or HDD support.
        boolean isShowStorage = isAdmin && (device.getIsSupportSDCard() || device.getIsSupportHDD());

        // A base station returns early with its own section, so it gets no channel or alarm rows.
        if (device.getIsBaseStationDevice()) {
            items.add(new GroupTitleItem(Utility.getResString(R.string.remote_settings_home_section_base)));
            // Counts 0 cameras when there is no bind info.
            int boundCount = device.getBasebindInfo() == null ? 0 : device.getBasebindInfo().getBindingList().size();
            items.add(item(BASE_CAMERA_MANAGE, R.string.base_camera_management_title,
                    String.format(Utility.getResString(R.string.base_home_page_bound_camera_num), boundCount + "")));
            // The bind and Samba rows are offered only to an admin.
            if (isAdmin) {
                items.add(item(BASE_BIND_CAMERA, R.string.remote_config_bind_camera_title, null));
                items.add(item(BASE_SAMBA, R.string.remote_settings_home_samba, Utility.getResString(
                        device.isSambaEnable ? R.string.common_view_on_button : R.string.common_view_off_full)));
            }
            items.add(item(BASE_GUIDE, R.string.remote_settings_home_base_guide, null));
            if (isShowStorage) {
                items.add(item(STORAGE, R.string.remote_config_storage_title, getStorageText(device)));
            }
            items.add(item(DEVICE_NAME, R.string.remote_settings_home_device_name, device.getDeviceName()));
            items.add(item(ADVANCED, R.string.remote_settings_home_advanced, null));
            return items;
        }

        addDeviceItems(items, device);
        // Without a chosen channel, the camera section and its rows are left out.
        if (channel != null) {
            items.add(new GroupTitleItem(Utility.getResString(R.string.remote_settings_home_section_camera)));
            addChannelItems(items, device, channel);
        }
        addAlarmAndAdvancedItems(items, device);
        return items;
    }

    private void addDeviceItems(List<Viewable> items, Device device) {
        boolean isShowStorage = device.getHasAdminPermission()
                && (device.getIsSupportSDCard() || device.getIsSupportHDD());
        items.add(new GroupTitleItem(Utility.getResString(R.string.remote_settings_home_section_device)));
        items.add(item(DEVICE_NAME, R.string.remote_settings_home_device_name, device.getDeviceName()));
        if (device.getIsSupportWifi()) {
            items.add(item(NETWORK, R.string.remote_settings_home_network, null));
        }
        if (isShowStorage) {
            items.add(item(STORAGE, R.string.remote_config_storage_title, getStorageText(device)));
        }
        if (device.getIsSupportSmartHome()) {
            items.add(item(SMART_HOME, R.string.remote_settings_home_smart_home, null));
        }
        if (device.getIsSupportCloud() && !device.getIsShareDevice()) {
            items.add(item(SHARE, R.string.remote_settings_home_share, null));
        }
        // A camera bound to a base station shows that base.
        if (device.getIsIPCDevice() && device.getBasebindInfo() != null
                && !device.getBasebindInfo().getBindInfoList().isEmpty()) {
            // Shows the name of the first bound base as the row's value.
            items.add(item(BOUND_BASE, R.string.remote_settings_home_bound_base,
                    device.getBasebindInfo().getBindInfoList().get(0).getcDevName()));
        }
    }

    /**
     * Rows of one camera, or of the chosen channel of a recorder.
     */
    private void addChannelItems(List<Viewable> items, Device device, Channel channel) {
        // The select and name rows appear only for devices with more than one channel. Both show
        // the channel's name as their value.
        if (device.getAvailableChannelCount() > 1) {
            items.add(item(CHANNEL_SELECT, R.string.remote_settings_home_channel_select, channel.getChannelName()));
            items.add(item(CHANNEL_NAME, R.string.remote_settings_home_channel_name, channel.getChannelName()));
        }
        items.add(item(DISPLAY, R.string.remote_settings_home_display, null));
        items.add(item(PRIVACY_MASK, R.string.remote_settings_home_privacy_mask, null));
        if (channel.getIsSupportBatAnalysis()) {
            items.add(item(BATTERY, R.string.remote_settings_home_battery, null));
        }
        if (channel.getIsSupportMotion()) {
            items.add(item(MOTION, R.string.remote_settings_home_motion, null));
        }
        // The PIR row shows for device-wide RF support or for RF config on the channel.
        if (device.getIsSupportRf() || channel.getIsSupportChannelRfCfg()) {
            items.add(item(PIR, R.string.remote_settings_home_pir, null));
        }
        if (channel.getIsSupportAiDogCat()) {
            items.add(item(PET, R.string.remote_settings_home_pet, null));
        }
        if (channel.isSupportAudioAlarmToggle() || channel.getIsSupportAudioAlarmSchedule()) {
            items.add(item(AUDIO_ALARM, R.string.remote_settings_home_audio_alarm, null));
        }
        if (channel.getIsSupportCustomRingtone()) {
            items.add(item(VOLUME, R.string.remote_settings_home_volume, null));
        }
        if (channel.isSupportTimeLapse()) {
            items.add(item(TIME_LAPSE, R.string.remote_settings_home_time_lapse, null));
        }
    }

    private void addAlarmAndAdvancedItems(List<Viewable> items, Device device) {
        List<Viewable> alarmItems = new ArrayList<>();
        if (device.getIsSupportPush()) {
            alarmItems.add(item(PUSH, R.string.remote_settings_home_push, null));
        }
        if (device.isSupportEmailTask()) {
            alarmItems.add(item(EMAIL, R.string.remote_settings_home_email, null));
        }
        // The recorder-wide switch, or a camera's own FTP (FTPHomePresenter picks the model).
        if (device.isSupportFtpEnable() || device.getDBDeviceInfo().getIsDeviceSupportFTP()) {
            alarmItems.add(item(FTP, R.string.remote_settings_home_ftp, null));
        }
        // The alarm section title is added only when at least one alarm row exists.
        if (!alarmItems.isEmpty()) {
            items.add(new GroupTitleItem(Utility.getResString(R.string.remote_settings_home_section_alarm)));
            items.addAll(alarmItems);
        }
        // An untitled group header sets the advanced row apart as its own section.
        items.add(new GroupTitleItem(""));
        items.add(item(ADVANCED, R.string.remote_settings_home_advanced, null));
    }

    private void onItemClick(String tag) {
        // A null tag is ignored, and unknown tags fall through to the default case.
        if (tag == null) {
            return;
        }
        Device device = mPresenter.getDevice();
        switch (tag) {
            case CHANNEL_SELECT:
                goToSubFragment(new RemoteChannelSelFragment());
                break;
            case DEVICE_NAME:
                goToSubFragment(new DeviceNameChangeFragment());
                break;
            case CHANNEL_NAME:
                goToSubFragment(new EditCameraNameFragment());
                break;
            case DISPLAY:
                goToSubFragment(RemoteDisplayQualityFragment.newInstance(device, mPresenter.getChannel()));
                break;
            case PRIVACY_MASK:
                goToSubFragment(new ShelterFragment());
                break;
            case NETWORK:
                goToSubFragment(new NetworkStatsFragment());
                break;
            case STORAGE:
                goToSubFragment(new HDDFragment());
                break;
            case MOTION:
                goToSubFragment(new MotionHomeFragment());
                break;
            case PIR:
                goToSubFragment(new RFFragment());
                break;
            case PET:
                goToSubFragment(new RemoteDogCatFragment());
                break;
            case AUDIO_ALARM:
                goToSubFragment(new AudioAlarmSettingFragment());
                break;
            case VOLUME:
                goToSubFragment(new RemoteVolumeFragment());
                break;
            case TIME_LAPSE:
                // This row is only built in addChannelItems, which runs only with a non-null
                // channel.
                goToSubFragment(TimeLapseOnlyHistoryTaskFragment.newInstance(mPresenter.getChannel().mTimeLapse));
                break;
            case BATTERY:
                goToSubFragment(new GoBatteryInfoFragment());
                break;
            case PUSH:
                goToSubFragment(new PushHomeFragment());
                break;
            case EMAIL:
                goToSubFragment(new RemoteEmailHomeFragment());
                break;
            case FTP:
                goToSubFragment(new FTPHomeFragment());
                break;
            case SMART_HOME:
                goToSubFragment(new SmartHomeSettingsFragment());
                break;
            case SHARE:
                ShareFragment shareFragment = new ShareFragment();
                Bundle bundle = new Bundle();
                // A null device shares an empty UID.
                bundle.putString(ShareFragment.KEY_UID_TO_SHARE, device == null ? "" : device.getDeviceUid());
                bundle.putString(ShareFragment.KEY_FRAGMENT_TITLE, Utility.getResString(R.string.remote_settings_home_share));
                shareFragment.setArguments(bundle);
                goToSubFragment(shareFragment);
                break;
            case ADVANCED:
                goToSubFragment(new AdvancedSettingFragment());
                break;
            case BASE_CAMERA_MANAGE:
                goToSubFragment(new RemoteBaseCameraManageFragment());
                break;
            case BASE_BIND_CAMERA:
                goToSubFragment(new CameraBindBaseFragment());
                break;
            case BASE_SAMBA:
                goToSubFragment(new SetSambaFragment());
                break;
            case BASE_GUIDE:
                goToSubFragment(new RemoteBaseSettingGuideFragment());
                break;
            case BOUND_BASE:
                goToSubFragment(new MyBaseFragment());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean getIsFragmentDetached() {
        // True once onDetach has run or while the fragment is not added.
        return mIsDetached || !isAdded();
    }

    @Override
    public void setRetryLayoutAfterLoaded(boolean isSelectedChannelAction, boolean isDeviceOpened) {
        // Presenter callbacks may come from other threads, so each one posts its work here and
        // checks detachment again before touching views.
        runOnUiThread(() -> {
            if (getIsFragmentDetached()) {
                return;
            }
            // A failed read of one recorder channel marks only its block for retry.
            if (isSelectedChannelAction && isMultiChannel()) {
                mChannelItemView.notifyView(new RemoteSettingNvrPagerBean(RemoteSettingNvrPagerBean.MODE_RETRY), 0);
                return;
            }
            // The retry mode is set even when the device was reached, so the user can read the
            // data again.
            mLoadView.setMode(RemoteConfigLoadView.MODE_RETRY, false, null);
            // Reached but not fully read: the rows that need no data are still offered.
            if (isDeviceOpened) {
                // Once the device is open, the rows are built from whatever data is present.
                refreshItems();
            }
        });
    }

    @Override
    public void setPasswordErrorLayoutAfterLoaded() {
        runOnUiThread(() -> {
            if (getIsFragmentDetached()) {
                return;
            }
            mLoadView.setMode(RemoteConfigLoadView.MODE_PASSWORD_ERROR);
        });
    }

    @Override
    public void setUninitializedLayoutAfterLoaded() {
        runOnUiThread(() -> {
            if (getIsFragmentDetached()) {
                return;
            }
            mLoadView.setMode(RemoteConfigLoadView.MODE_UNINITIALIZED);
        });
    }

    @Override
    public void refreshUiAfterLoading(boolean isSelectedChannelAction) {
        runOnUiThread(() -> {
            if (getIsFragmentDetached()) {
                return;
            }
            // Loading stops before the card and rows are built again, because the name, model and
            // abilities may have been read by now.
            mLoadView.stopLoading();
            refreshTopCard();
            refreshItems();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set up now: the settings can be read.
        if (requestCode == REQUEST_CODE_INIT_DEVICE && resultCode == Activity.RESULT_OK) {
            loadData(false);
        }
    }

    @Override
    public boolean onBackPressed() {
        // mIsBackFinish comes from setBackFinish. Both branches return true, so the back event
        // always stops here.
        if (mIsBackFinish && getActivity() != null) {
            getActivity().finish();
            return true;
        }
        backToLastFragment();
        return true;
    }

    @Override
    public void onDetach() {
        // The flag is set before super, so callbacks that are still running see the fragment as
        // detached.
        mIsDetached = true;
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            // Asks the presenter to drop its callbacks before the fragment is destroyed.
            mPresenter.removeAllCallback();
        }
        super.onDestroy();
    }

}
