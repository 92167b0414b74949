/*
 * Keeps the local device list in step with the devices bound to the user's cloud account, and
 * binds local devices to that account. syncDevicesFromCloud queries the bound list and creates
 * local devices for associated UIDs through addDevice and onAdd. It refreshes sharing privileges
 * and names on devices already known, and in forced-login builds it purges leftover
 * default-password devices through disablePush and doDeleteDevice. addLocalDeviceToCloud works the
 * other way: it binds one local device when the account list lacks it, and AddDeviceCallback
 * records the result. State shared across calls is the singleton's query manager and the static
 * time of the last successful sync.
 */
package com.android.bc.devicemanager;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.bc.BuildConfig;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.account.view.SetSmartHomeRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.database.DBManager;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.mode.bean.ChannelModeInfo;
import com.android.bc.mode.bean.ModeInfo;
import com.android.bc.mode.bean.ModeInfoList;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.bc.greendao.DBDeviceInfo;

import java.util.Iterator;
import java.util.List;

/**
 * This manager is supposed to manage actions for cloud device management.
 */
public class CloudDeviceManager {

    /**
     * The Instance.
     */
    private static final CloudDeviceManager sInstance = new CloudDeviceManager();
    /**
     * Created on the first sync that gets past the throttle and reused by later syncs;
     * addLocalDeviceToCloud builds its own instance instead.
     */
    private        BindDeviceListManager deviceQueryManager;
    /**
     * Time of the last successful cloud list query. It is set only in onSuccess, so failed queries
     * never start the throttle window, and its initial 0 means the first sync always queries.
     */
    static         long                  sLastSuccessMillis = 0;
    /**
     * Gate that AddDeviceCallback checks before starting enableSmartHome after a successful bind.
     */
    private static final boolean         sSmartHomeEnabled  = false;

    /**
     * get the instance of this manager.
     */
    public static CloudDeviceManager getInstance() {
        return sInstance;
    }

    /**
     * Pulls the account's bound device list and merges it into the local list, then publishes
     * E_BC_CMD_UPDATE_DEVICE_LIST so subscribers reload.
     */
    public void syncDevicesFromCloud() {
        // Throttle: within 5000 ms of the last successful query the cloud is not asked again and
        // subscribers just reload. For example, a call 3000 ms after a success returns here, while
        // one at 6000 ms queries. Because only successes set the timestamp, retries after a
        // failure are never held back.
        if (System.currentTimeMillis() - sLastSuccessMillis < 1000 * 5) {
            CMDSubscriptionCenter.publish(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
            return;
        }
        if (deviceQueryManager == null) {
            deviceQueryManager = new BindDeviceListManager();
        }
        deviceQueryManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> uids) {
                // Stamped when the answer arrives, so the 5-second window counts from the moment
                // of this response.
                sLastSuccessMillis = System.currentTimeMillis();
                // Existing devices that the account lists as associated are removed from this list
                // below; whatever the forced-login pass then finds in it is treated as not
                // associated with the account.
                List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
                boolean somethingUpdated = false;
                for (UserDeviceListItemInfo uidInfo : uids) {
                    String uid = uidInfo.uid;
                    String status = uidInfo.status;
                    // Entries with any other status are skipped entirely, so their local devices
                    // stay in deviceList.
                    if ("associated".equals(status)) {
                        Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
                        // For an unknown UID, a new device is built from the cloud entry. It takes
                        // the cloud title only when that title is non-empty, and copies the six
                        // per-feature privileges only when sharing info is present.
                        if (device == null) {
                            // cloud device but not in local! add it!
                            device = new Device();
                            DBDeviceInfo info = device.getDBDeviceInfo();
                            device.setDeviceUid(uid);
                            if (!TextUtils.isEmpty(uidInfo.title)) {
                                device.setDeviceName(uidInfo.title);
                            }
                            info.setIsShareDevice(uidInfo.isShared());
                            if (uidInfo.sharedInfo != null) {
                                device.setSharedInfo(uidInfo.sharedInfo);
                                info.setIsSupportCloudTalkPrivilege(uidInfo.isTalkShared());
                                info.setIsSupportCloudPushPrivilege(uidInfo.isPushShared());
                                info.setIsSupportCloudPreviewPrivilege(uidInfo.isPreviewShared());
                                info.setIsSupportCloudVideoPrivilege(uidInfo.isCloudVideoShared());
                                info.setIsSupportCloudPtzPrivilege(uidInfo.isPTZShared());
                                info.setIsSupportCloudReplayPrivilege(uidInfo.isPlaybackShared());
                            }
                            // addDevice may finish later, since SONG-type UIDs wait for a profile
                            // request, so somethingUpdated hands the publishing to it or onAdd
                            // instead of the fallback at the end.
                            addDevice(device);
                            somethingUpdated = true;
                        } else {
                            deviceList.remove(device);
                            // The share flag is always refreshed, but the privilege flags change
                            // only when the entry carries sharing info, so earlier privileges
                            // survive an entry without it.
                            device.getDBDeviceInfo().setIsShareDevice(uidInfo.isShared());
                            if (uidInfo.sharedInfo != null) {
                                device.setSharedInfo(uidInfo.sharedInfo);
                                device.getDBDeviceInfo().setIsSupportCloudTalkPrivilege(
                                        uidInfo.isTalkShared());
                                device.getDBDeviceInfo().setIsSupportCloudPushPrivilege(
                                        uidInfo.isPushShared());
                                device.getDBDeviceInfo().setIsSupportCloudPreviewPrivilege(
                                        uidInfo.isPreviewShared());
                                device.getDBDeviceInfo().setIsSupportCloudVideoPrivilege(
                                        uidInfo.isCloudVideoShared());
                                device.getDBDeviceInfo().setIsSupportCloudPtzPrivilege(
                                        uidInfo.isPTZShared());
                                device.getDBDeviceInfo().setIsSupportCloudReplayPrivilege(
                                        uidInfo.isPlaybackShared());
                            }
                            // Adopts the cloud title only while the local name is still the
                            // default, so a name the user set is kept; this is the only place in
                            // the loop that calls DBManager.updateDevice.
                            if (!TextUtils.isEmpty(uidInfo.title)
                                    && device.getDeviceName()
                                            .equals(Device.getDefaultDeviceName())) {
                                device.setDeviceName(uidInfo.title);
                                DBManager.getInstance().updateDevice(device.getDBDeviceInfo());
                            }
                        }
                    }
                }
                // Forced-login builds purge leftover devices that still use the default password.
                // Push-enabled ones go through disablePush and the rest are deleted outright,
                // while devices whose password was changed are kept.
                if (BuildConfig.FORCE_ACCOUNT_LOGIN) {
                    // Remove the remaining local devices that are not associated with the account
                    for (Device device : deviceList) {
                        // Condition 1: The password is default
                        if (device.getPassword()
                                  .equals(device.getDefaultPassword())) {
                            // Condition 2: The device's push is on
                            if (device.getIsPushOn()) {
                                disablePush(device);
                            } else {
                                // remove nonpush device
                                doDeleteDevice(device);
                            }
                            // Published once per purged device; it also sets somethingUpdated,
                            // which suppresses the final publish.
                            CMDSubscriptionCenter.publish(
                                    BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
                            somethingUpdated = true;
                        }
                    }
                }

                // Fallback so subscribers reload even when the merge published nothing itself, for
                // example when only names or privileges of existing devices were refreshed.
                if (!somethingUpdated) {
                    CMDSubscriptionCenter.publish(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
                }
            }

            @Override
            public void onFailed(final int retCode, final String errorMsg) {
                // A failed query still makes subscribers reload from the local list, and it leaves
                // sLastSuccessMillis unchanged.
                CMDSubscriptionCenter.publish(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
            }
        });
    }

    /**
     * For HTTP-push devices, removes the push token from the server and then deletes the device
     * locally. A push type that is neither 0 nor HTTP is only logged, and the device is kept.
     */
    final void disablePush(Device device) {
        // Condition 2.1: The device's push flag is session id push
        if (device.getPushType() == 0) {
            if (device.getPushUID() != null && !device.getPushUID()
                                                      .isEmpty() && -1 != device.getPushHandle()) {
                if (!TextUtils.isEmpty(device.getPushUIDKey())) {
                }
            }
        } else if (device.getIsHttpPushType()) { // Condition 2.2: The device's push flag is http push
            // The server-side token removal is requested first; the local delete then follows the
            // same path as for non-push devices.
            device.HTTPRemovePushTokenFromServer(true);
            doDeleteDevice(device);
        } else {
            Log.e(getClass().toString(),
                    "(deleteDevice) --- error device push type");
        }
    }

    /**
     * Removes a device completely: its stored urgent-upgrade file reference, its entry in the
     * global list and the database (looked up by device id), and its channels in the saved mode
     * lists.
     */
    final void doDeleteDevice(Device device) {
        String urgentUploadUpdateFilePath = device.getUrgentUploadUpdateFilePath();
        // Only a device with a stored urgent-upgrade path touches the file. The flag and stored
        // path are reset on the device before the file is offered to CheckUpgradeBoardManager for
        // deletion.
        if (!TextUtils.isEmpty(urgentUploadUpdateFilePath)) {
            // Delete urgent update file
            device.isUrgentUpdateAvailable = false;
            device.saveUrgentUploadUpdateFilePath("", false);
            CheckUpgradeBoardManager.getInstance()
                                    .deleteUrgentUploadFileIfUseless(urgentUploadUpdateFilePath);
        }

        // Delete the device from device list and database
        GlobalAppManager.getInstance()
                        .removeDeviceFromDBAndDeviceManagerById(device.getDeviceId());

        clearModeInfo(device);
    }

    /**
     * Strips this device's channels from every mode in the mode list kept in shared preferences,
     * then saves the list back. A missing or empty list is left untouched and not saved.
     */
    private void clearModeInfo(Device device) {
        ModeInfoList modeInfoList = ModeInfoList.getModeInfoListFromSp();
        if (modeInfoList != null && modeInfoList.getModeInfoList() != null
                && modeInfoList.getModeInfoList().size() != 0) {
            for (ModeInfo modeInfo : modeInfoList.getModeInfoList()) {
                Iterator<ChannelModeInfo> channelModeInfoIterator =
                        modeInfo.getChannelModeInfoList()
                                .iterator();
                // An explicit Iterator allows entries to be removed while the list is being
                // walked; removing through the list inside a for-each could throw
                // ConcurrentModificationException.
                while (channelModeInfoIterator.hasNext()) {
                    ChannelModeInfo channelModeInfo = channelModeInfoIterator.next();
                    if (device.getDeviceId() == channelModeInfo.getDeviceID()) {
                        channelModeInfoIterator.remove();
                    }
                }
            }
            // Saved once after all modes are scanned, even when no channel matched.
            modeInfoList.saveObjectToSp();
        }
    }

    /**
     * Adds a cloud-only device after asking the native SDK for the UID's P2P type. Non-SONG UIDs
     * get song P2P type UNKNOWN and are added at once. SONG UIDs are added only after
     * GetProfileDeviceInfoRequest confirms; a rejection just republishes the list without adding
     * the device.
     */
    final void addDevice(Device device) {
        final BC_P2P_TYPE_E p2pType =
                BC_P2P_TYPE_E.getEnumByValue(JniAPI.nativeGetDeviceUIDType(device.getDeviceUid()));
        if (BC_P2P_TYPE_E.SONG != p2pType) {
            device.setSongP2PType(BC_SONG_P2P_TYPE_E.UNKNOWN);
        }
        boolean isStartWith000 = BC_P2P_TYPE_E.SONG == p2pType;
        if (!isStartWith000) {
            onAdd(device);
            return;
        }
        // The request is built and sent from a task posted on the device, and the callback adds
        // the same device object that was passed in.
        device.post(() -> new GetProfileDeviceInfoRequest(device,
                new GetProfileDeviceInfoRequest.GetDeviceInfoRequestDelegate() {
                    @Override
                    public void onConfirm(ProfileDeviceInfoBean profileDeviceInfoBean) {
                        onAdd(device);
                    }

                    @Override
                    public void onReject(int retCode, String errorMsg) {
                        CMDSubscriptionCenter.publish(
                                BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
                    }
                }).sendRequestAsync());
    }

    /**
     * Any credentials already on the device object are overwritten with user admin and the default
     * password. The device is then registered with the SDK and stored in the database and the
     * global list.
     */
    final void onAdd(Device device) {
        device.setUserName("admin");
        device.setPassword(device.getDefaultPassword());
        DeviceManager.getInstance()
                     .addDeviceToSdk(device);
        GlobalAppManager.getInstance()
                        .addDeviceToDbAndDeviceList(device);
        CMDSubscriptionCenter.publish(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());
    }

    /**
     * Add current local device to account cloud if is not yet. Only support the
     * device that supports cloud by default
     */
    public static void addLocalDeviceToCloud(final Device device) {
        // Continues only after a successful account refresh and only while cloud is enabled. A
        // failed refresh or a failed list query ends the flow without any callback or publish.
        AccountManager.getInstance()
                      .refreshAccount(new AccountManager.RefreshAccountDelegate() {
                          @Override
                          public void onSuccess() {
                              if (!AccountManager.getInstance().isCloudEnabled()) {
                                  return;
                              }
                              // The check and the query run 5000 ms later on the device's own
                              // poster, so the support flags are read at that moment rather than
                              // at call time.
                              device.postDelayed(() -> {
                                  if (device.getIsSupportAccountBind() || device
                                          .getIsCanUpdateToSupportCloud()) {
                                      BindDeviceListManager deviceQueryManager =
                                              new BindDeviceListManager();
                                      deviceQueryManager.queryBindDeviceList(
                                              new BindDeviceListManager.QueryCallback() {
                                                  @Override
                                                  public void onSuccess(
                                                          List<UserDeviceListItemInfo> uids) {
                                                      // An empty account list means the device cannot
                                                      // already be bound, so it is bound straight away.
                                                      if (uids.isEmpty()) {
                                                          device.bindDeviceToAccount(
                                                                  new AddDeviceCallback(), false);
                                                      } else {
                                                          // Linear search that binds only if no entry matches.
                                                          // A match needs the same UID, status associated, and
                                                          // the local cloud-bind flag set. For example, three
                                                          // entries with no match reach i == 2 and bind once,
                                                          // while a match at i == 0 breaks before any bind.
                                                          for (int i = 0; i < uids.size(); i++) {
                                                              UserDeviceListItemInfo uidInfo =
                                                                      uids.get(i);
                                                              if (uidInfo.uid.equals(device.getDeviceUid())
                                                                      && "associated"
                                                                      .equals(uidInfo.status)
                                                                      && device.getDBDeviceInfo()
                                                                               .getIsCloudBind()) {
                                                                  // 修正名字
                                                                  if (!TextUtils.isEmpty(uidInfo.title)
                                                                          && Device.getDefaultDeviceName()
                                                                            .equals(
                                                                                    device.getDeviceName())) {
                                                                      device.setDeviceName(
                                                                              uidInfo.title);
                                                                      DBManager.getInstance()
                                                                               .updateDevice(
                                                                                       device.getDBDeviceInfo());
                                                                  }
                                                                  break;
                                                              } else {
                                                                  // Binding waits for the last index, so it runs once
                                                                  // and only after every entry has been checked.
                                                                  if (i == uids.size() - 1) {
                                                                      device.bindDeviceToAccount(
                                                                              new AddDeviceCallback(),
                                                                              false);
                                                                  }
                                                              }
                                                          }
                                                      }
                                                  }

                                                  @Override
                                                  public void onFailed(final int retCode,
                                                                       final String errorMsg) {
                                                  }
                                              });
                                  }
                              }, 5000);
                          }

                          @Override
                          public void onFail() {
                          }
                      });
    }

    /**
     * Turns on signature login on the device, then enables smart home on the cloud if the device
     * yields UI values. Each step runs only when the previous one returned E_BC_RSP_OK, and
     * timeouts and other failures end the flow quietly. Each flag is stored only after its own
     * step succeeds.
     */
    private static void enableSmartHome(Device device) {
        if (device.getIsSupportSmartHome()) {
            device.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return device.setSignatureLoginCfgJni(true);
                }

                @Override
                public void onFail(final BC_DEVICE_STATE_E failState, final int failIndex) {
                }
            }, BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG, (object, rspCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                    return;
                }
                if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                    return;
                }
                // Recorded as soon as the device accepts the setting, even when the cloud step
                // below is skipped or fails.
                device.setIsSignatureOpenDb(true);
                // A null result from SmartHomeAbilityBean stops the flow before the cloud request
                // is sent.
                int[] values = SmartHomeAbilityBean.getUiValues(device);
                if (values == null) {
                    return;
                }
                new SetSmartHomeRequest(new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String response) {
                        device.setIsSmartHomeOpenOnCloud(true);
                    }

                    @Override
                    public void onReject(int retCode, String errorMsg) {
                    }
                }, device.getDeviceUid(), true, values).sendRequestAsync();
            }, 30);
        }
    }

    /**
     * Result handler for bindDeviceToAccount. On E_BC_RSP_OK with a Device as the result object,
     * it marks the device as bound in its database record and in shared preferences, then starts
     * smart-home setup only when sSmartHomeEnabled is set. Timeouts, errors and other result
     * objects are ignored.
     */
    static class AddDeviceCallback implements ICallbackDelegate {
        @Override
        public void resultCallback(Object object, BC_RSP_CODE rspCode, Bundle bundle) {
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == rspCode) {
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
                return;
            }
            if (!(object instanceof Device)) {
                return;
            }
            Device device = (Device) object;
            device.setIsBindToAccountDb(true);
            BindDeviceListManager.updateStateOfBindOnSp(device, true);
            if (sSmartHomeEnabled) {
                enableSmartHome(device);
            }
        }
    }
}
