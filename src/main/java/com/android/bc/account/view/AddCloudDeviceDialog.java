/*
 * Lets the user pick cameras to add to the account's cloud storage plan, one row per eligible
 * device, and takes each tapped row through binding and plan assignment. refreshUi first waits for
 * one GET_HAS_NEW_CLOUD_FW reply per device counted as awaiting cloud firmware. It then fetches
 * the plan to learn how many seats remain, and then queries the account's bound list to build the
 * rows. mDevices and the adapter's rows are filled in the same order, so a row position also
 * indexes its Device. A tap either offers a firmware upgrade, checks an existing base binding and
 * adds the device to the plan, or binds it to the account; each outcome rewrites that row's
 * status, and callbacks after onStop are dropped through mVisible.
 */
package com.android.bc.account.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.android.bc.CloudStorage.bean.CommonMessageBean;
import com.android.bc.R;
import com.android.bc.URLRequest.VideoCloud.AddDeviceToCloudPlanRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.global.ISimpleCallback;
import com.android.bc.global.UIHandler;
import com.android.bc.remoteConfig.CloudUpdateDeviceActivity;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AddCloudDeviceDialog extends BaseBindDeviceDialog
        implements View.OnClickListener {

    private static final String TAG = "AddCloudDeviceDialog";

    /**
     * Manager used for the account bound-list query in getListItems; onStop removes its callback.
     */
    private BindDeviceListManager mBindDeviceListManager = new BindDeviceListManager();

    /**
     * Number of cloud-firmware replies still awaited before the plan request goes out; refreshUi
     * resets and recounts it each time.
     */
    private int UnhandledUpgradeQuery;

    /**
     * Holds the most recent add-to-plan request; each OK SET_CLOUD_CFG reply replaces it with a
     * new one.
     */
    private AddDeviceToCloudPlanRequest mAddDeviceToCloudPlanRequest;

    /**
     * Plan from the last successful plan fetch; getListItems reads its device list to hide cameras
     * already in the plan, and it stays null until a fetch succeeds.
     */
    private UserStoragePlanRequest.Bean mPlanBean;

    /**
     * Rows that reached status 2 in this dialog; disableOtherItems leaves these rows alone when
     * the seats run out.
     */
    private final List<AddDeviceItem1> mAddedItems = new ArrayList<>();

    /**
     * Result of bindDeviceToAccount. Every non-OK code marks the row failed, and some codes also
     * show a dialog. On OK the row counts as added, the device is flagged bound both in memory and
     * through updateStateOfBindOnSp, and getCloudAccountJni is then posted to the device.
     */
    private ICallbackDelegate mBindDeviceCallback = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE code, Bundle param) {
            Log.d(TAG, "mBindDeviceCallback result = " + code);
            // Replies that arrive after onStop are ignored, so no dialog or row update reaches a
            // stopped dialog.
            if (!mVisible) {
                return;
            }
            if (!(sender instanceof Device)) {
                return;
            }
            Device device = (Device) sender;
            // This is -1 when the list was rebuilt without this device; the failure branches below
            // then skip the row update.
            int pos = mDevices.indexOf(device);
            if (BC_RSP_CODE.BIND_BY_OTHER_USER_IN_CLOUD == code) {
                if (pos >= 0) {
                    // The local bound flag picks the dialog: the bound-by-others message if the
                    // device was already believed bound, otherwise
                    // showContactCustomerServiceDialog.
                    if (device.getIsBindToAccountDb()) {
                        showHasBeenBoundByOthersDialog();
                    } else {
                        showContactCustomerServiceDialog();
                    }
                    bindFail(FAILED_TYPE_BIND_FAILED, pos);
                }
                return;
            }
            // A busy reply is shown as the camera being bound to a base, with the same strings as
            // the -1 case in bindDevice.
            if (BC_RSP_CODE.E_BC_RSP_SYS_BUSY == code) {
                if (pos >= 0) {
                    String title = String.format(Utility.getResString(R.string.cloud_storage_camera_already_bound_base), "Example Cloud");
                    String msgInfo = String.format(Utility.getResString(R.string.cloud_storage_camera_already_bound_base_msg), "Example Cloud", "Example Cloud");

                    new BCDialogBuilder(getContext())
                            .setTitle(title)
                            .setMessage(msgInfo)
                            .setPositiveButton(R.string.common_i_got_it_button, null)
                            .show();
                    bindFail(FAILED_TYPE_BIND_FAILED, pos);
                }
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                if (pos >= 0) {
                    bindFail(FAILED_TYPE_BIND_FAILED, pos);
                }
                return;
            }
            if (pos >= 0) {
                onBindSuccess(pos);
            }
            // These bind flags are set even when pos is -1, because the account bind itself has
            // succeeded.
            device.setIsBindToAccountDb(true);
            BindDeviceListManager.updateStateOfBindOnSp(device, true);
            device.post(() -> device.getCloudAccountJni());
        }
    };

    public AddCloudDeviceDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void doUpgrade(int pos) {
        String msg = Utility.getResString(R.string.common_new_firmware_update_warning);
        new BCDialogBuilder(getContext())
                .setTitle(R.string.system_config_page_upgrade_device)
                .setMessage(msg)
                .setPositiveButton(R.string.common_view_upgrade_button, (dialog, which) -> {
                    goToUpgradeDevice(pos);
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void doBindDevice(int pos) {
        bindDevice(mDevices.get(pos));
    }

    /**
     * Sets the app-wide edit device and its first unsorted channel, then reads the current global
     * channel back. A low-power channel gets a warning instead of CloudUpdateDeviceActivity.
     */
    private void goToUpgradeDevice(int pos) {
        // A position past the end, which can happen after the list is rebuilt, does nothing.
        if (pos >= mDevices.size()) {
            return;
        }
        Device device = mDevices.get(pos);

        GlobalAppManager.getInstance().setEditDevice(device);
        GlobalAppManager.getInstance().setEditChannel(device.getChannelAtIndexUnsorted(0));
        Channel channel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        if (channel != null && channel.mIsLowPower) {
            new BCDialogBuilder(getContext())
                    .setTitle(R.string.common_view_upgrade_button)
                    .setMessage(R.string.update_config_page_low_battery_upgrade_dialog_message)
                    .setPositiveButton(R.string.common_dialog_ok_button, null)
                    .show();
        } else {
            Intent intent_update_camera = new Intent(getContext(), CloudUpdateDeviceActivity.class);
            getContext().startActivity(intent_update_camera);
        }
    }

    /**
     * Turns on the device's cloud config and then registers the device with the plan server.
     * SET_CLOUD_CFG is sent through postAsync; an OK reply starts an AddDeviceToCloudPlanRequest
     * for the device UID; a JSON body whose CommonMessageBean reports success marks the row added.
     * A failure at any step, including a body that parses to null, goes through bindFail as a
     * plain bind failure.
     */
    private void addDeviceToPlan(@NonNull final Device device) {
        Log.d(TAG, "addDeviceToPlan()");
        // Skips devices that are no longer listed, because every later step finds the row by its
        // index.
        if (!mDevices.contains(device)) {
            return;
        }
        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                int[] param = new int[]{2};
                return device.setCloudCfgJni(param, true);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E errorInfo, int errorCode) {
                if (!mVisible) {
                    return;
                }
                bindFail(FAILED_TYPE_BIND_FAILED, mDevices.indexOf(device));
            }
        }, BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG, (sender, code, param) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                bindFail(FAILED_TYPE_BIND_FAILED, mDevices.indexOf(device));
                return;
            }

            mAddDeviceToCloudPlanRequest = new AddDeviceToCloudPlanRequest(device.getDeviceUid(), new BaseRequest.Delegate() {
                @Override
                public void onConfirm(String content) {
                    if (!mVisible) {
                        return;
                    }
                    Gson gson = new Gson();
                    CommonMessageBean messageBean = gson.fromJson(content, CommonMessageBean.class);
                    if (messageBean == null || !messageBean.isSuccess()) {
                        // Sends a null or unsuccessful body down the reject path, so it is handled
                        // exactly like a rejected request.
                        onReject(-1, "");
                    } else {
                        onBindSuccess(mDevices.indexOf(device));
                    }
                }

                @Override
                public void onReject(int error, String message) {
                    if (!mVisible) {
                        return;
                    }
                    bindFail(FAILED_TYPE_BIND_FAILED, mDevices.indexOf(device));
                }
            });
            mAddDeviceToCloudPlanRequest.sendRequestAsync();
        });
        // Runs right after posting, so the row shows status 4 while the command and request are
        // pending; bindFail or onBindSuccess overwrites it later.
        bindLoading(mDevices.indexOf(device));
    }

    /**
     * Each success uses one seat. Example: with mSeatsLeft 2, the first success leaves 1 and only
     * this row is redrawn. The second leaves 0, every other row not yet added gets status 1, and
     * the whole list is redrawn.
     */
    final void onBindSuccess(int pos) {
        AddDeviceItem1 addDeviceItem = (AddDeviceItem1) mRecyclerAdapter.getData().get(pos);
        addDeviceItem.setAddStatus(2);
        mAddedItems.add(addDeviceItem);
        --mSeatsLeft;
        if (mSeatsLeft != 0) {
            mRecyclerAdapter.setItem(pos, addDeviceItem);
            return;
        }

        disableOtherItems(pos);
    }

    /**
     * Chooses one of three routes. A device that can be upgraded only gets the upgrade prompt. A
     * device flagged bound locally and found in the account's bound list by upper-case UID skips
     * the account bind; checkDeviceBindToBase then returns 0 to go on to addDeviceToPlan, -1 to
     * mark it bound to a base and show a dialog, and anything else counts as a plain failure.
     * Every other device is bound to the account, and mBindDeviceCallback handles the answer.
     */
    private void bindDevice(final Device device) {
        Log.d(TAG, "bindDevice()");
        if (device.getIsCanUpdateToSupportCloud()) {
            doUpgrade(mDevices.indexOf(device));
            return;
        }
        if (device.getIsBindToAccountDb() && BindDeviceListManager.isAccountBoundListContainDevice(device.getDeviceUidUpperCase())) {
            // The row shows loading before the base check starts, and the callback replaces that
            // state.
            bindLoading(mDevices.indexOf(device));
            device.checkDeviceBindToBase(new ISimpleCallback() {
                @Override
                public void callback(int bindState) {
                    Log.d(TAG, "bindDevice result:" + bindState);
                    if (!mVisible) {
                        return;
                    }
                    if (bindState == 0) {
                        addDeviceToPlan(device);
                    } else if (-1 == bindState) {
                        bindFail(FAILED_TYPE_FAILED_BOUND, mDevices.indexOf(device));
                        String title = String.format(Utility.getResString(R.string.cloud_storage_camera_already_bound_base), "Example Cloud");
                        String msgInfo = String.format(Utility.getResString(R.string.cloud_storage_camera_already_bound_base_msg), "Example Cloud", "Example Cloud");

                        new BCDialogBuilder(getContext())
                                .setTitle(title)
                                .setMessage(msgInfo)
                                .setPositiveButton(R.string.common_i_got_it_button, null)
                                .show();
                    } else {
                        bindFail(FAILED_TYPE_BIND_FAILED, mDevices.indexOf(device));
                    }
                }
            });
        } else {
            device.bindDeviceToAccount(mBindDeviceCallback, true);
            bindLoading(mDevices.indexOf(device));
        }
    }

    @Override
    protected void bindFail(int type, int pos) {
        AddDeviceItem1 addDeviceItem = (AddDeviceItem1) mRecyclerAdapter.getData().get(pos);
        updateItem(addDeviceItem, type, pos);
        runOnUiThread(() -> mRecyclerAdapter.setItem(pos, addDeviceItem));
    }

    /**
     * Sets a row's error text and status for a failure type. A bind failure returns the row to
     * status 0, the status a new row from convertDevice starts with. Upgrade gives 3; the bound,
     * password and setup cases give 1; an unknown type clears the error and gives status 0.
     * FAILED_TYPE_NEED_INITIAL reads mDevices at pos, so pos must be a valid device index.
     */
    private void updateItem(AddDeviceItem1 viewableX, int type, int pos) {
        if (viewableX == null) {
            return;
        }

        String error;
        int status;
        switch (type) {
            case FAILED_TYPE_BIND_FAILED:
                error = Utility.getResString(R.string.base_bind_failed);
                status = 0;
                break;
            case FAILED_TYPE_NEED_UPGRADE:
                error = Utility.getResString(R.string.common_view_upgrade_button);
                status = 3;
                break;
            case FAILED_TYPE_ALREADY_BOUND:
                error = Utility.getResString(R.string.cloud_store_settings_page_bind_by_others);
                status = 1;
                break;
            case FAILED_TYPE_FAILED_BOUND:
                error = String.format(Utility.getResString(R.string.cloud_storage_camera_already_bound_base), "Example Cloud");
                status = 1;
                break;
            case FAILED_TYPE_NEED_PASSWORD:
                error = Utility.getResString(R.string.common_password_error);
                status = 1;
                break;
            case FAILED_TYPE_NEED_INITIAL:
                error = String.format(Utility.getResString(R.string.base_bind_camera_need_init_camera), mDevices.get(pos).getName());
                status = 1;
                break;
            default:
                status = 0;
                error = "";
                break;
        }

        viewableX.setError(error);
        viewableX.setAddStatus(status);
    }

    private void showHasBeenBoundByOthersDialog() {
        runOnUiThread(() -> new BCDialogBuilder(getContext())
                .setMessage(R.string.cloud_store_settings_page_bind_by_others)
                .setPositiveButton(R.string.common_dialog_ok_button, null)
                .create().show());
    }

    private void runOnUiThread(Runnable runnable) {
        UIHandler.post(runnable);
    }

    private void showContactCustomerServiceDialog() {
        runOnUiThread(() -> new BCDialogBuilder(getContext())
                .setMessage(R.string.cloud_store_settings_page_bind_error)
                .setPositiveButton(R.string.common_dialog_ok_button, null)
                .create().show());
    }

    /**
     * Every reply counts down, including failed ones, so the plan request is not left waiting.
     * Once the count reaches zero, any further replies take it below zero and send nothing more.
     */
    private final ICallbackDelegate upgradeDelegate = new ICallbackDelegate() {
        @Override
        public void resultCallback(Object sender, BC_RSP_CODE statusCode, Bundle param) {
            if (BC_RSP_CODE.E_BC_RSP_OK != statusCode) {
                Log.d(TAG, "get has new cloud fw result = " + statusCode);
            }
            // wait all devices get has new fw info, then get the plan info
            UnhandledUpgradeQuery--;
            if (UnhandledUpgradeQuery != 0) {
                return;
            }

            sendUserStoragePlanRequest();
        }
    };

    @Override
    protected void refreshUi() {
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        // The rows and mDevices are both cleared, so their positions stay aligned for the rebuild.
        mRecyclerAdapter.loadData(null);
        mDevices.clear();

        List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
        UnhandledUpgradeQuery = 0;
        for (int i = 0; i < devices.size(); i++) {
            Device device = devices.get(i);
            if (device.isMaySupportCloudFunctionDevice() && !device.getIsSupportCloud() && device.getNewCloudFw()) {
                UnhandledUpgradeQuery++;
            }
        }
        if (UnhandledUpgradeQuery > 0) {
            CMDSubscriptionCenter.subscribe(BC_CMD_E.GET_HAS_NEW_CLOUD_FW, upgradeDelegate);
        } else {
            sendUserStoragePlanRequest();
        }
    }

    /**
     * Seats left are the plan's capacity minus the devices already in it. For example, quantity 4
     * with 3 listed devices gives 1 seat, which tv_seats shows. Only a successful plan fetch goes
     * on to build the rows; a rejection leaves the load view in its failed state, whose retry
     * calls refreshUi.
     */
    private void sendUserStoragePlanRequest() {
        new UserStoragePlanRequest(new UserStoragePlanRequest.Callback() {
            @Override
            public void onConfirm(UserStoragePlanRequest.Bean bean) {
                mPlanBean = bean;
                mSeatsLeft = bean.getDeviceQuantity() - bean.getDevices().size();
                mTvSeats.setText(String.format(Utility.getResString(R.string.cloud_settings_bind_devices_page_choose_cameras), mSeatsLeft));
                mTvSeats.setVisibility(View.VISIBLE);
                getListItems();
            }

            @Override
            public void onReject(int error, String message) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        }).sendRequestAsync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBindDeviceListManager != null) {
            mBindDeviceListManager.removeCallback();
            CMDSubscriptionCenter.unsubscribe(upgradeDelegate);
        }
    }

    /**
     * Lists devices that support cloud or can be upgraded to it, have a UID and are not shared.
     * With an empty account list, all of them are shown. Otherwise a device is hidden only when
     * one account entry has its upper-case UID with status "associated", its local record is
     * cloud-bound and the plan's device list holds its UID. For example, with three entries and a
     * match at index 1 the loop breaks and the device is hidden; with no match it is added once,
     * at index 2.
     */
    private void getListItems() {
        mBindDeviceListManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> accountDeviceList) {
                List<Device> devices = GlobalAppManager.getInstance().getDeviceList();
                ArrayList<Viewable> viewables = new ArrayList<>();
                // mDevices is refilled right next to viewables, so each row position indexes its
                // Device.
                mDevices.clear();
                for (Device device : devices) {
                    if (device == null) {
                        continue;
                    }
                    if ((device.getIsSupportCloud() || device.getIsCanUpdateToSupportCloud())
                            && !TextUtils.isEmpty(device.getDeviceUid())
                            && !device.getIsShareDevice()) {
                        if (accountDeviceList.isEmpty()) {
                            mDevices.add(device);
                            viewables.add(convertDevice(device));
                        } else {
                            for (int i = 0; i < accountDeviceList.size(); i++) {
                                UserDeviceListItemInfo itemInfo = accountDeviceList.get(i);
                                if (itemInfo.uid.equals(device.getDeviceUidUpperCase()) && "associated" .equals(itemInfo.status)
                                        && device.getDBDeviceInfo().getIsCloudBind() && mPlanBean != null && mPlanBean.getDevices() != null
                                        && mPlanBean.getDevices().contains(device.getDeviceUidUpperCase())) {
                                    break;
                                }
                                if (i == accountDeviceList.size() - 1) {
                                    mDevices.add(device);
                                    viewables.add(convertDevice(device));
                                }
                            }
                        }
                    }
                }
                // An empty result shows ll_container instead of the list; the loading view is
                // hidden in both cases.
                if (!viewables.isEmpty()) {
                    mRecyclerAdapter.loadData(viewables);
                } else {
                    findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
                }
                mLoadDataView.setVisibility(View.GONE);
            }

            @Override
            public void onFailed(int error, String message) {
                mLoadDataView.setLoadFailedState(R.string.common_failed_to_get_info);
            }
        });
    }

    /**
     * Builds a row with status 0 and this dialog as its click listener, then marks at most one
     * blocking state, checked in this order: setup wizard pending, existing base bindings from the
     * NAS bind info, then upgradable firmware. The device must already be in mDevices, because the
     * setup case in updateItem looks it up by index; otherwise null is returned.
     */
    private Viewable convertDevice(Device device) {
        if (!mDevices.contains(device)) {
            return null;
        }
        AddDeviceItem1 addDeviceItem = new AddDeviceItem1(device.getDeviceName(), 0);
        addDeviceItem.setListener(this);
        if (device.getIsShowSetupWizard()) {
            updateItem(addDeviceItem, FAILED_TYPE_NEED_INITIAL, mDevices.indexOf(device));
        } else if (device.isSupportNasBind() && device.getBasebindInfo() != null && device.getBasebindInfo().getBindingSize() > 0) {
            updateItem(addDeviceItem, FAILED_TYPE_FAILED_BOUND, mDevices.indexOf(device));
        } else if (device.getIsCanUpdateToSupportCloud()) {
            updateItem(addDeviceItem, FAILED_TYPE_NEED_UPGRADE, mDevices.indexOf(device));
        }
        return addDeviceItem;
    }

    private void disableOtherItems(int pos) {
        // Every row except pos and rows already added is set to status 1, then the whole list is
        // redrawn once.
        int cnt = mRecyclerAdapter.getItemCount();
        for (int i = 0; i < cnt; i++) {
            if (i == pos || mAddedItems.contains(mRecyclerAdapter.getData().get(i))) {
                continue;
            }
            ((AddDeviceItem1) mRecyclerAdapter.getData().get(i)).setAddStatus(1);
        }
        mRecyclerAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        AddDeviceItem1 tag = (AddDeviceItem1) v.getTag();
        int pos = mRecyclerAdapter.getData().indexOf(tag);
        onItemClick(v, pos);
    }
}
