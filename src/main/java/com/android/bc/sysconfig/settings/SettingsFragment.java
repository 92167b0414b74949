/*
 * Builds and runs the local app settings screen. findViews binds the rows and ends by calling
 * initViews, which fills in labels and current values; setListener then attaches click handlers.
 * Each handler flips a setting, stores it through GlobalApplication or Utility's shared-file
 * store, and usually reports an event, or opens a sub-page through goToSubFragment. Dark mode has
 * a manual switch and an auto timer whose start and end are stored as HHMM integers and checked
 * against the clock in applyNightMode. The static scrollVal keeps the scroll offset across detach
 * and reattach until the user leaves with back.
 */
package com.android.bc.sysconfig.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.passwordmanager.LocalPasswordManager;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends BCFragment {
    private static final String TAG = "SettingsFragment";

    private ViewGroup mNavigationLayout;
    private ImageView mLeftButton;
    private TextView mTitle;
    private Button mRightButton;
    private SettingsItemLayout mPushSoundItem;
    private SettingsItemLayout mReorderItem;
    private SettingsItemLayout mAutoLiveLayout;
    //night mode
    private SettingsItemLayout mNightLayout;
    private SettingsItemLayout mNightStart;
    private SettingsItemLayout mNightEnd;
    private SettingsItemLayout mNightTimerLayout;
    private View mNightStartLine;
    private View mNightEndLine;

    private SettingsItemLayout mHwDecodeLayout;
    private View mHwDecodeLayoutLine;
    private SettingsItemLayout mStretchVideoLayout;
    private SettingsItemLayout mLocalPasswordLayout;
    private SettingsItemLayout mLocalPasswordModifyLayout;
    private View mLocalPasswordModifyLayoutTopLine;
    private SettingsItemLayout mAutoAddDeviceLayout;
    private View mTvImprove;
    private SettingsItemLayout mAgreeImprove;
    private SettingsItemLayout mStorageItemLayout;
    private SettingsItemLayout mLiveNoticeMobileItem;
    private SettingsItemLayout mEnableSwitchServerItem;
    private View mEnableSwitchServerItemLine;
    private View mAutoAddDeviceDividerLine;

    /**
     * Callback the host sets to learn that the user left the settings screen, either with the back
     * key or the navigation bar's left button.
     */
    public interface SettingCloseListener {
        void onSettingClose();
    }

    private SettingCloseListener mSettingCloseListener;

    public void setSettingCloseListener(SettingCloseListener listener) {
        mSettingCloseListener = listener;
    }

    /**
     * Set only by onBackPressed; it stops onDetach from saving a scroll offset when the user left
     * on purpose.
     */
    private boolean quitByUser;
    /**
     * Static, so the saved offset outlives this fragment instance and is restored by the next one
     * in setScroll; 0 means start at the top.
     */
    private static int scrollVal = 0;
    private ScrollView scrollView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the container is used only for layout parameters and the
        // fragment machinery attaches the view itself.
        return inflater.inflate(R.layout.app_settings_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView already returned the inflated layout;
        // setListener must come after findViews because every handler dereferences fields
        // findViews assigns.
        findViews();
        setListener();
    }

    @Override
    public String getModuleName() {
        return "LocalSettings";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads the password state whenever the fragment becomes visible again, so the switch
        // and the Change Password row match whatever the password pages changed while it was
        // hidden.
        if (!hidden) {
            refreshLocalPasswordViews();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Marks a deliberate exit and clears the saved offset, so reopening settings starts at the
        // top; returning true tells the caller the back press was consumed.
        quitByUser = true;
        scrollVal = 0;
        if(mSettingCloseListener!=null)
        {
            mSettingCloseListener.onSettingClose();
        }
        return true;
    }

    @Override
    public void onDetach() {
        // A detach that the user did not trigger with back keeps the current offset, so the screen
        // reopens where it was.
        if (scrollView != null && !quitByUser) {
            scrollVal = scrollView.getScrollY();
        }
        super.onDetach();
    }
    /**
     * Binds views, then calls initViews last, because initViews writes to mTitle, the password
     * rows and others that must be bound first. The navigation buttons are looked up inside the
     * navigation bar view rather than the whole layout.
     */
    private void findViews() {
        setPushItem();
        mReorderItem = (SettingsItemLayout) getView().findViewById(R.id.reorder_item);
        mAutoLiveLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_auto_live_set);
        setUpNightItems();
        mLocalPasswordLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_local_password_set);
        mLocalPasswordModifyLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_local_password_modify);
        mLocalPasswordModifyLayoutTopLine = getView().findViewById(R.id.settings_local_password_modify_line);
        mAutoAddDeviceLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_auto_add_set);
        mAutoAddDeviceDividerLine = getView().findViewById(R.id.settings_auto_add_set_divider);
        mHwDecodeLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_hw_decode_set);
        mHwDecodeLayoutLine = getView().findViewById(R.id.settings_hw_decode_set_line);
        mStretchVideoLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_stretch_video_set);
        mStorageItemLayout = (SettingsItemLayout) getView().findViewById(R.id.storage_item);
        mLiveNoticeMobileItem = (SettingsItemLayout) getView().findViewById(R.id.settings_notice_live_3g4g_set);
        mEnableSwitchServerItem = (SettingsItemLayout) getView().findViewById(R.id.ban_server_item);
        mEnableSwitchServerItemLine = getView().findViewById(R.id.ban_server_item_line);
        setImprovementViews();
        mNavigationLayout = (ViewGroup) getView().findViewById(R.id.settings_navigation_bar);
        mLeftButton = (ImageView) mNavigationLayout.findViewById(R.id.base_left_button);
        mTitle = (TextView) mNavigationLayout.findViewById(R.id.base_navigationbar_title);
        mRightButton = (Button) mNavigationLayout.findViewById(R.id.base_right_button);
        // The right button is kept INVISIBLE rather than GONE, so it still takes up its space in
        // the bar.
        mRightButton.setVisibility(View.INVISIBLE);
        mLeftButton.setVisibility(View.VISIBLE);
        initViews();
    }

    private void setUpNightItems() {
        boolean isAutoTrigger = (boolean) Utility.getShareFileData(getContext(), "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", false);
        mNightLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_night_mode);
        // The manual switch shows the theme currently in effect according to Utility, not the
        // stored KEY_DEFAULT_NIGHT_MODE value, so it can be on because the auto timer turned night
        // mode on.
        boolean isNightMode = Utility.getIsNightMode();
        mNightLayout.setSelected(isNightMode);
        mNightLayout.setText(R.string.sidebar_settings_page_dark_mode_btn);

        mNightTimerLayout = (SettingsItemLayout) getView().findViewById(R.id.settings_night_mode_timer);
        mNightTimerLayout.setSelected(isAutoTrigger);
        mNightTimerLayout.setText(R.string.sidebar_settings_page_auto_dark_mode_btn);

        mNightStart = (SettingsItemLayout) getView().findViewById(R.id.settings_night_mode_start);
        mNightStart.setText(R.string.playbackDownload_downloadArea_startTime);
        mNightEnd = (SettingsItemLayout) getView().findViewById(R.id.settings_night_mode_end);
        mNightEnd.setText(R.string.date_and_time_settings_dst_settings_page_end_time_tip);
        mNightEndLine = getView().findViewById(R.id.settings_night_mode_end_line);
        mNightStartLine = getView().findViewById(R.id.settings_night_mode_start_line);

        // Times are stored as HHMM integers, with defaults 2200 and 600; 2200 / 100 = 22 and 2200
        // % 100 = 0, so the row shows "22:00", and 600 shows "06:00".
        int start = (int) Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_START", 2200);
        int end = (int) Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_END", 600);
        mNightStart.setEndText(String.format(Locale.US, "%02d:%02d", start / 100, start % 100));
        mNightEnd.setEndText(String.format(Locale.US, "%02d:%02d", end / 100, end % 100));

        // The start and end rows and their divider lines are shown only while the auto timer is
        // on.
        setAutoNightVisible(isAutoTrigger);
    }

    private void setPushItem() {
        mPushSoundItem = (SettingsItemLayout) getView().findViewById(R.id.message_sound_item);
        // Below API 26 the notification sound row is always hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mPushSoundItem.setVisibility(View.GONE);
        }

        // One device with ability data and push type 0 hides the row; this loop only ever sets
        // GONE, so otherwise the row keeps the visibility from the layout.
        List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            if (device.isHasAbilityData() && device.getPushType() == 0) {
                mPushSoundItem.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void setImprovementViews() {
        mAgreeImprove = (SettingsItemLayout) getView().findViewById(R.id.agree_improvement_item);
        mTvImprove = getView().findViewById(R.id.tv_improve);
        boolean show = AppClient.getIsReolinkClient();
        // When the client check is false the row is INVISIBLE, so it still takes up space, and no
        // text or click handlers are set on it.
        mAgreeImprove.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (show) {
            mAgreeImprove.setText(R.string.sidebar_settings_page_join_user_experience_label);
            mAgreeImprove.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_join_user_experience_description));
            mAgreeImprove.setSelected(getIsAgreeImprovement());
            // The link text below the row is shown only while the user has agreed.
            mTvImprove.setVisibility(getIsAgreeImprovement() ? View.VISIBLE : View.INVISIBLE);
            mAgreeImprove.setOnClickListener(v -> {
                mAgreeImprove.setSelected(!mAgreeImprove.isSelected());
                mTvImprove.setVisibility(mAgreeImprove.isSelected() ? View.VISIBLE : View.INVISIBLE);
                // The new choice goes both to GlobalApplication and to the shared-file key, so the
                // in-memory value and the stored one stay in step.
                GlobalApplication.getInstance().setAgreenImprove(mAgreeImprove.isSelected());
                Utility.setShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                        "SHARE_FILE_KEY_IS_AGREE_JOIN_IMPROVEMENT", mAgreeImprove.isSelected());
            });

            mTvImprove.setOnClickListener(v -> {
                // getActivity() can be null once the fragment is detached, so the tap is then
                // ignored.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.gotoWebViewActivity(Utility.getResString(R.string.reolink_sidebar_page_user_experience_link),
                            Utility.getResString(R.string.common_privacy_user_experience));
                }
            });
        }

    }

    public void initViews() {

        mTitle.setText(R.string.common_view_settings);

        // With the CN client check true, the auto-add row and its divider are removed; its label
        // and state are still set below but never seen.
        if(AppClient.getIsReolinkCNClient()) {
            mAutoAddDeviceDividerLine.setVisibility(View.GONE);
            mAutoAddDeviceLayout.setVisibility(View.GONE);
        }

        mReorderItem.setText(R.string.sidebar_settings_page_device_order);
        mPushSoundItem.setText(R.string.sidebar_settings_page_notification_sound);
        mAutoLiveLayout.setText(R.string.sidebar_settings_page_live_when_app_start_title);
        mAutoLiveLayout.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_live_when_app_start));
        mLocalPasswordLayout.setText(R.string.sidebar_settings_page_app_password);
        mLocalPasswordModifyLayout.setText(R.string.common_changePassword);
        mAutoAddDeviceLayout.setText(R.string.help_config_page_add_devices_item_label);
        mAutoAddDeviceLayout.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_auto_add_devices_with_lan));
        mHwDecodeLayout.setText(R.string.sidebar_settings_page_hardware_deconding);
        mHwDecodeLayout.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_hardware_deconding_description));
        mStretchVideoLayout.setText(R.string.sidebar_settings_page_stretch_display);
        mStretchVideoLayout.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_stretch_display_description));
        mStorageItemLayout.setText(R.string.help_config_storage_page_title);
        mLiveNoticeMobileItem.setText(R.string.sidebar_settings_page_phone_network_remider);
        mLiveNoticeMobileItem.setSubtitle(Utility.getResString(R.string.sidebar_settings_page_phone_network_remider_description));

        // Decides the visibility of the server-switch row before the switches below are set from
        // their current values.
        setUpBanServer();

        mAutoLiveLayout.setSelected(GlobalApplication.getInstance().getAutoLiveSet());
        mAutoAddDeviceLayout.setSelected(GlobalApplication.getInstance().getIsDevicesAutoAdd());
        mHwDecodeLayout.setSelected(GlobalApplication.getInstance().getIsHardwareDecodeOpen());
        // Stretch is shown as the inverse of the original-ratio flag, matching the handler in
        // setListener.
        mStretchVideoLayout.setSelected(!GlobalApplication.getInstance().getIsOriginalRatioDisplay());
        mLiveNoticeMobileItem.setSelected(getIsNoticeMobileLive());

        refreshLocalPasswordViews();
        // Runs last, after every row's visibility is set, so the restored offset applies to the
        // final layout height.
        setScroll();
    }

    private void setScroll() {
        scrollView = getView().findViewById(R.id.scroll);
        if (scrollView != null && scrollVal != 0) {
            // post defers scrollTo until the view has been laid out; calling it right away could
            // scroll a view that has no height yet.
            scrollView.post(() -> scrollView.scrollTo(0, scrollVal));
        }
    }

    private void setUpBanServer() {
        String[] list = new String[]{"us", "gb", "fr", "de", "it", "ca", "au", "es", "cn", "ru", "hk", "tw", "mo"};
        boolean hideSwitchServer = false;
        for (int i = 0; i < list.length; i++) {
            // The row is hidden when the user's country matches any listed code,
            // case-insensitively, or when the CN client check is true; that check gives the same
            // answer on every pass.
            if (list[i].equalsIgnoreCase(Utility.getUserCountry()) || AppClient.getIsReolinkCNClient()) {
                hideSwitchServer = true;
                break;
            }
        }
        if (hideSwitchServer) {
            mEnableSwitchServerItem.setVisibility(View.GONE);
            mEnableSwitchServerItemLine.setVisibility(View.GONE);
            return;
        }

        mEnableSwitchServerItem.setText(R.string.auto_switch_server_item);
        mEnableSwitchServerItem.setSubtitle(Utility.getResString(R.string.auto_switch_server_describe));
        boolean isCN = "cn".equalsIgnoreCase(Utility.getUserCountry()) || "ru".equalsIgnoreCase(Utility.getUserCountry());
        mEnableSwitchServerItem.setVisibility(isCN ? View.GONE : View.VISIBLE);
        mEnableSwitchServerItemLine.setVisibility(isCN ? View.GONE : View.VISIBLE);
        mEnableSwitchServerItem.setSelected(GlobalApplication.getInstance().getEnableSwitchServer());
        if (!isCN) {
            mEnableSwitchServerItem.setOnClickListener(v -> {
                // The toggle reads the stored flag rather than the row's selection, then sets the
                // row and GlobalApplication to its opposite.
                boolean select = (boolean) Utility.getShareFileData(GlobalApplication.getInstance().getApplicationContext(),
                        "SHARE_FILE_KEY_IS_ENABLE_SWITCH_SERVER", false);
                if (!select) {
                    mEnableSwitchServerItem.setSelected(true);
                    GlobalApplication.getInstance().setEnableSwitchServer(true);
                } else {
                    mEnableSwitchServerItem.setSelected(false);
                    GlobalApplication.getInstance().setEnableSwitchServer(false);
                }
            });

        }
    }

    private boolean getIsAgreeImprovement() {
        return GlobalApplication.getInstance().getAgreeImprove();
    }

    private boolean getIsNoticeMobileLive() {
        // Defaults to true, so the mobile network reminder is on until the user turns it off.
        return (boolean) Utility.getShareFileData(getContext(), "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK", true);
    }

    private void setIsNoticeMobileLive(boolean isNotice) {
        Utility.setShareFileData(getContext(), "SHARE_FILE_KEY_IS_REMIND_MOBILE_NETWORK", isNotice);
    }

    private void setListener() {
        mAutoLiveLayout.setOnClickListener(v -> {
            // Whether this is on is decided by GlobalApplication's value, and the row is then made
            // to match, so a row out of step with it is corrected on the next tap.
            if (GlobalApplication.getInstance().getAutoLiveSet()) {
                mAutoLiveLayout.setSelected(false);
                GlobalApplication.getInstance().setAutoLiveSet(false);
                reportEvent("sidebarAutoLiveTurnOff");
            } else {
                mAutoLiveLayout.setSelected(true);
                GlobalApplication.getInstance().setAutoLiveSet(true);
                reportEvent("sidebarAutoLiveTurnOn");
            }
        });
        mLocalPasswordLayout.setOnClickListener(v -> {
            // Drops a tap that comes too soon after the last one, so a quick double tap does not
            // push two password pages.
            if (Utility.isFastClick()) {
                return;
            }

            // With a password set, the row leads to the delete page; without one, to the set page.
            // The event is reported before the page opens.
            if (GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword()) {
                reportEvent("sidebarAppPasswordTurnOff");
                goToSubFragment(new LocalPasswordDeleteFragment());
            } else {
                reportEvent("sidebarAppPasswordTurnOn");
                goToSubFragment(new LocalPasswordSetFragment());
            }
        });

        mPushSoundItem.setOnClickListener(v -> {
            goToSubFragment(new PushSoundFragment());
        });

        mReorderItem.setOnClickListener(v -> {
            goToSubFragment(new ReorderDevicesFragment());
        });

        mLocalPasswordModifyLayout.setOnClickListener(v -> {
            goToSubFragment(new LocalPasswordModifyFragment());
        });

        mAutoAddDeviceLayout.setOnClickListener(v -> {
            if (GlobalApplication.getInstance().getIsDevicesAutoAdd()) {
                mAutoAddDeviceLayout.setSelected(false);
                GlobalApplication.getInstance().setIsDevicesAutoAdd(false);
                reportEvent("sidebarAutoAddDeviceTurnOff");
            } else {
                mAutoAddDeviceLayout.setSelected(true);
                GlobalApplication.getInstance().setIsDevicesAutoAdd(true);
                reportEvent("sidebarAutoAddDeviceTurnOn");
            }
        });

        mNightLayout.setOnClickListener(v -> {
            // The manual switch does not change the auto timer flag; it applies the theme at once
            // and stores it under KEY_DEFAULT_NIGHT_MODE.
            boolean isNight = !mNightLayout.isSelected();
            mNightLayout.setSelected(isNight);
            GlobalApplication.getInstance().setNightMode(isNight);
            Utility.setShareFileData(getContext(), "KEY_DEFAULT_NIGHT_MODE", isNight);
            reportEvent("DarkMode", isNight ? "enableDarkmode" : "disableDarkMode");
        });
        mNightTimerLayout.setOnClickListener(v -> {
            // The new auto flag must be stored before applyNightMode, which reads it back; turning
            // auto off makes applyNightMode return early, so the current theme is left as it is.
            boolean isAuto = !mNightTimerLayout.isSelected();
            mNightTimerLayout.setSelected(isAuto);
            setAutoNightVisible(isAuto);
            Utility.setShareFileData(getContext(), "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", isAuto);
            applyNightMode();
            reportEvent("DarkMode", isAuto ? "enableAutoDarkMode" : "disableAutoDarkMode");
        });

        mNightStart.setOnClickListener(v -> onChoseTimeClick(true));

        mNightEnd.setOnClickListener(v -> onChoseTimeClick(false));

        mLiveNoticeMobileItem.setOnClickListener(v -> {
            if (getIsNoticeMobileLive()) {
                mLiveNoticeMobileItem.setSelected(false);
                setIsNoticeMobileLive(false);
                // Turning the reminder off also unregisters every view from CellularDataReminder;
                // turning it on registers nothing here.
                CellularDataReminder.getInstance().unregisterAllViews();
                reportEvent("sidebarCellularNoticeTurnOff");
            } else {
                mLiveNoticeMobileItem.setSelected(true);
                setIsNoticeMobileLive(true);
                reportEvent("sidebarCellularNoticeTurnOn");
            }
        });

        mHwDecodeLayout.setOnClickListener(v -> {
            // Unlike the auto-live and auto-add rows, this toggle decides from the row's own
            // selection rather than from GlobalApplication.
            if (mHwDecodeLayout.isSelected()) {
                mHwDecodeLayout.setSelected(false);
                GlobalApplication.getInstance().setIsHardwareDecodeOpen(false);
                reportEvent("sidebarHardwareDecodeTurnOff");
            } else {
                mHwDecodeLayout.setSelected(true);
                GlobalApplication.getInstance().setIsHardwareDecodeOpen(true);
                reportEvent("sidebarHardwareDecodeTurnOn");
            }
        });

        mStretchVideoLayout.setOnClickListener(v -> {
            // These two settings are tied like this:
            //  StretchVideo on >> IsOriginalRatioDisplay off;
            //  StretchVideo off >> IsOriginalRatioDisplay on;
            if (mStretchVideoLayout.isSelected()) {
                mStretchVideoLayout.setSelected(false);
                GlobalApplication.getInstance().setIsOriginalRatioDisplay(true);
                reportEvent("sidebarStretchImageTurnOff");
            } else {
                mStretchVideoLayout.setSelected(true);
                GlobalApplication.getInstance().setIsOriginalRatioDisplay(false);
                reportEvent("sidebarStretchImageTurnOn");
            }
        });

        mStorageItemLayout.setOnClickListener(v -> {
            reportEvent("sidebarStoragePath");
            goToSubFragment(new StorageFragment());
        });

        mLeftButton.setOnClickListener(v -> {
            // The on-screen back button runs the same path as the system back key, including the
            // close callback.
            onBackPressed();
        });
    }

    private void setAutoNightVisible(boolean isAuto) {
        // GONE rather than INVISIBLE, so the hidden time rows leave no empty space.
        int visible = isAuto ? View.VISIBLE : View.GONE;
        mNightEnd.setVisibility(visible);
        mNightStart.setVisibility(visible);
        mNightStartLine.setVisibility(visible);
        mNightEndLine.setVisibility(visible);
    }

    private void refreshLocalPasswordViews() {
        LocalPasswordManager localPasswordManager = GlobalApplication.getInstance().getLocalPasswordManager();
        // Both the switch state and the Change Password row with its divider come from the same
        // getIsSetPassword() check, so they always agree.
        mLocalPasswordLayout.setSelected(localPasswordManager.getIsSetPassword());
        mLocalPasswordModifyLayout.setVisibility(localPasswordManager.getIsSetPassword() ? View.VISIBLE : View.GONE);
        mLocalPasswordModifyLayoutTopLine.setVisibility(localPasswordManager.getIsSetPassword() ? View.VISIBLE : View.GONE);
    }

    /**
     * The picker is rebuilt on every time tap; the hour and minute lists are built once and kept.
     */
    private OptionsPickerView<Integer> pvOptions;
    private ArrayList<Integer> mHours;
    private ArrayList<List<Integer>> mMinutes;

    private void onChoseTimeClick(boolean isStart) {
        reportEvent("DarkMode", isStart ? "changeAutoDarkModeStartTime" : "changeAutoDarkModeEndTime");
        int time;
        if (isStart) {
            time = (int) Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_START", 2200);
        } else {
            time = (int) Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_END", 600);
        }
        // Splits the stored HHMM value into picker positions, e.g. 2130 gives hour 21 and minute
        // 30.
        int hour = time / 100;
        int min = time % 100;
        // The hour and minute lists hold 0–23 and 0–59 in order, so each chosen index equals its
        // value; picking 21 and 30 stores 21 * 100 + 30 = 2130 and shows "21:30".
        OnOptionsSelectListener listener = (int options1, int options2, int options3, View v) -> {
            Utility.setShareFileData(getContext(), isStart ? "THEME_NIGHT_MODE_AUTO_TRIGGER_START" : "THEME_NIGHT_MODE_AUTO_TRIGGER_END",
                    options1 * 100 + options2);
            // A new time can change whether it is night now, so the theme is checked again; this
            // has no effect while the auto timer is off.
            applyNightMode();
            SettingsItemLayout timeView = isStart ? mNightStart : mNightEnd;
            timeView.setEndText(String.format(Locale.US, "%02d:%02d", options1, options2));
        };
        pvOptions = new OptionsPickerBuilder(getContext(), listener)
                .setSubmitText(Utility.getResString(R.string.common_dialog_ok_button))
                .setCancelText(Utility.getResString(R.string.common_dialog_cancel_button))
                .setSelectOptions(hour, min)
                .setLayoutRes(R.layout.time_picker_view, v -> {
                            TextView ivCancel = v.findViewById(R.id.tv_finish);
                            // This runs only on a tap, after build() has assigned pvOptions.
                            // returnData passes the current wheel positions to the select
                            // listener, and then the picker is closed.
                            ivCancel.setOnClickListener(view -> {
                                pvOptions.returnData();
                                pvOptions.dismiss();
                            });
                        }
                )
                .setBgColor(Utility.getIsNightMode() ? 0xFF2A2A2B : 0xFFFFFFFF)
                .setTextColorOut(Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777)
                .setTextColorCenter(Utility.getIsNightMode() ? 0xFFe1e1e1 : 0xFF333333)
                .build();

        if (mHours == null) {
            mHours = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                mHours.add(i);
            }
            mMinutes = new ArrayList<>();
            // The second wheel needs one minute list per hour, so 24 copies of 0–59 are built, one
            // for each entry in mHours.
            for (int i = 0; i < 24; i++) {
                ArrayList<Integer> minute = new ArrayList<>();
                for (int j = 0; j < 60; j++) {
                    minute.add(j);
                }
                mMinutes.add(minute);
            }
        }
        // The title view comes from the custom time_picker_view layout set above, so its id must
        // exist there.
        TextView tvTitle = (TextView) pvOptions.findViewById(R.id.tv_picker_title);
        tvTitle.setText(isStart ? R.string.playbackDownload_downloadArea_startTime : R.string.date_and_time_settings_dst_settings_page_end_time_tip);
        pvOptions.setPicker(mHours, mMinutes);
        pvOptions.show();
    }

    private void applyNightMode() {
        // Does nothing unless the auto timer is on, so a manual theme choice is never overridden
        // while the timer is off.
        if (!(boolean) Utility.getShareFileData(getContext(), "IS_APP_THEME_NIGHT_MODE_AUTO_TRIGGER", false)) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        // The clock is put into the same HHMM form as the stored times, e.g. 23:05 gives 2305.
        int currentTime = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
        int start = (int) Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_START", 2200);
        int end = (int) Utility.getShareFileData(getContext(), "THEME_NIGHT_MODE_AUTO_TRIGGER_END", 600);
        // When end < start the window crosses midnight: with 2200–600, 2305 is night (>= 2200) and
        // 0700 is not (not < 600). Otherwise it is a same-day window: with 900–1700, 1200 is
        // night. Equal start and end never count as night.
        boolean isNight = end < start ? (currentTime >= start || currentTime < end) : (currentTime >= start && currentTime < end);
        GlobalApplication.getInstance().setNightMode(isNight);
    }
}
