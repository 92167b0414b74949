/*
 * Keeps the user's cloud device list in step with the server and with a JSON copy in the app's
 * shared file data. queryBindDeviceList sends one reusable request. On success its callback
 * replaces the instance list, writes the raw JSON under the shared key and rebuilds the static
 * cache of bound uids. It then copies each device's smart-home state onto the matching local
 * Device before notifying the caller. The static helpers answer bound-state questions from that
 * stored JSON or from the cache. updateStateOfBindOnSp writes a local bind change back into the
 * same JSON.
 */
package com.android.bc.account;

import android.util.Log;

import com.android.bc.URLRequest.QueryCurrentUserDeviceListRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.bean.CloudDeviceList;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BindDeviceListManager {

    private static final String TAG = "BindDeviceListManager";

    /**
     * The successful query callback replaces this with the parsed list, so holders of an older
     * reference keep the previous contents.
     */
    public List<UserDeviceListItemInfo> userDeviceList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set as soon as a non-null response arrives, before parsing, so it stays true even when that
     * response fails to parse.
     */
    private boolean mIsHasDeviceData;

    private QueryCurrentUserDeviceListRequest mQueryDeviceListRequest;
    private QueryDeviceListCallback mQueryDeviceListCallback;
    private QueryCallback mQueryCallback;

    /**
     * Static cache shared by every instance and the static helpers. It is null until first loaded
     * or rebuilt, then read without touching storage.
     */
    private static List<String> cloudBoundDeviceList;

    public BindDeviceListManager() {
    }

    public void queryBindDeviceList(QueryCallback callback) {
        // Only the latest callback is kept, so an earlier caller waiting on a cancelled send is
        // never told the result.
        mQueryCallback = callback;
        if (mQueryDeviceListCallback == null) {
            mQueryDeviceListCallback = new QueryDeviceListCallback();
        }
        if (mQueryDeviceListRequest == null) {
            mQueryDeviceListRequest = new QueryCurrentUserDeviceListRequest(mQueryDeviceListCallback);
        } else {
            // A repeat call cancels the task still running before resending, so overlapping
            // queries collapse into the newest one.
            mQueryDeviceListRequest.cancelTask();
        }
        mQueryDeviceListRequest.sendRequestAsync();
    }

    public List<UserDeviceListItemInfo> getUserDeviceList() {
        return userDeviceList;
    }

    public static void clearCloudDeviceSp() {
        // Clearing both the stored JSON and the cache keeps them consistent. The empty list, not
        // null, stops getCloudBoundDeviceList from reloading storage.
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", "");
        cloudBoundDeviceList = new ArrayList<>();
    }

    public interface QueryCallback {
        void onSuccess(List<UserDeviceListItemInfo> items);

        void onFailed(int errorCode, String errorMsg);
    }

    private void updateSmartHomeOpenStateOnDB() {
        // Works through every local device against every cloud entry. Uids match
        // case-insensitively, so "AB12" and "ab12" pair up.
        List<Device> devices = DeviceManager.getInstance().getDeviceList();
        if (devices == null || devices.size() == 0) {
            return;
        }
        for (Device device : devices) {
            for (UserDeviceListItemInfo info : userDeviceList) {
                if (device.getDeviceUid().equalsIgnoreCase(info.uid)) {
                    boolean isSmartHomeOpen = getIsSmartHomeOpenByResult(info);
                    device.setIsSmartHomeOpenOnCloud(isSmartHomeOpen);
                }
            }
        }

    }

    private boolean getIsSmartHomeOpenByResult(UserDeviceListItemInfo result) {
        if (result == null) {
            return false;
        }
        if (result.featureSet == null) {
            return false;
        }
        // Both the Alexa and the Google Home entries must be present. If either is missing the
        // result is false, even when the other has features enabled.
        if (result.featureSet.amazonAlexa == null) {
            return false;
        }
        if (result.featureSet.googleHome == null) {
            return false;
        }

        boolean isOpenSmartHome = false;
        List<UserDeviceListItemInfo.SmartHomeItem> list = new ArrayList<>();
        list.add(result.featureSet.googleHome);
        list.add(result.featureSet.amazonAlexa);
        for (int i = 0; i < list.size(); i++) {
            // A platform counts as open when enabled and features share any set bit. For example,
            // enabled 2 and features 3 give 2, so true; enabled 4 and features 3 give 0, so false.
            if ((list.get(i).enabled & list.get(i).features) != 0) {
                isOpenSmartHome = true;
                break;
            }
        }
        return isOpenSmartHome;
    }

    public void removeCallback() {
        // Once cleared, a result that still arrives is parsed and stored but reported to no one.
        this.mQueryCallback = null;
        if (mQueryDeviceListCallback != null) {
            mQueryDeviceListRequest.cancelTask();
        }
    }

    private class QueryDeviceListCallback implements BaseRequest.Delegate {
        public QueryDeviceListCallback() {
        }

        @Override
        public void onConfirm(String json) {
            if (json == null) {
                // A null body takes the same path as a failed request, so the caller gets onFailed
                // with code -1.
                onReject(-1, "Date error");
                return;
            }
            mIsHasDeviceData = true;
            try {
                CloudDeviceList deviceList = new Gson().fromJson(json, CloudDeviceList.class);
                // The list is assigned before the smart-home update because that update iterates
                // userDeviceList.
                userDeviceList = deviceList.devices;
                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", json);
                // Rebuilt from the same parse that was just stored, so the cache and the shared
                // file describe the same response.
                cloudBoundDeviceList = updateCloudBoundDeviceUidList(deviceList);
                updateSmartHomeOpenStateOnDB();
            } catch (Exception e) {
                // Any failure in parsing, storing or updating is reported as onFailed(-1), and the
                // success callback is skipped.
                onReject(-1, "Date error");
                return;
            }
            if (mQueryCallback != null) {
                mQueryCallback.onSuccess(userDeviceList);
            }

            Log.d(getClass().getName(), "fortest (onConfirm) --- json " + json);
        }

        @Override
        public void onReject(int code, String msg) {
            if (mQueryCallback != null) {
                mQueryCallback.onFailed(code, msg);
            }
        }
    }

    public boolean isHasDeviceData() {
        return mIsHasDeviceData;
    }

    public static String getJsonFromObject(CloudDeviceList cloudDeviceList) {
        // Returns this empty string if serialization throws, and that value is what gets stored.
        String json = "";
        try {
            Type devicesListType = new TypeToken<CloudDeviceList>() {
            }.getType();
            // convert java object to JSON format,
            // and returned as JSON formatted string
            Gson gson = new GsonBuilder().create();
            json = gson.toJson(cloudDeviceList, devicesListType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static UserDeviceListItemInfo getBoundDeviceItemInfo(CloudDeviceList cloudDeviceList,
                                                                String uid) {
        if (cloudDeviceList == null || uid == null) {
            return null;
        }
        if (cloudDeviceList.devices == null) {
            return null;
        }
        for (UserDeviceListItemInfo deviceItemInfo : cloudDeviceList.devices) {
            // Returns the first entry whose uid matches case-insensitively and that is associated.
            // A matching uid that is not associated is passed over.
            if (uid.equalsIgnoreCase(deviceItemInfo.uid) && deviceItemInfo.getIsAssociated()) {
                return deviceItemInfo;
            }
        }
        return null;
    }

    public static List<String> getCloudBoundDeviceList() {
        if (cloudBoundDeviceList != null) {
            return cloudBoundDeviceList;
        }
        CloudDeviceList cloudDeviceList;
        cloudDeviceList = getCloudDeviceListFromSp();
        // Nothing parsed from storage gives a fresh empty list and leaves the cache null, so the
        // next call reads storage again.
        if (cloudDeviceList == null) {
            return new ArrayList<>();
        }
        cloudBoundDeviceList = updateCloudBoundDeviceUidList(cloudDeviceList);
        return cloudBoundDeviceList;
    }

    private static List<String> updateCloudBoundDeviceUidList(CloudDeviceList cloudDeviceList) {
        // Keeps only uids of associated entries, and skips entries without a uid.
        List<String> cloudBoundDeviceList = new ArrayList<>();
        if (cloudDeviceList != null && cloudDeviceList.devices != null) {
            for (UserDeviceListItemInfo deviceItemInfo : cloudDeviceList.devices) {
                if (deviceItemInfo.getIsAssociated() && deviceItemInfo.uid != null) {
                    cloudBoundDeviceList.add(deviceItemInfo.uid);
                }
            }
            // The static cache is replaced only when a list with devices was given. A null input
            // returns an empty list and leaves the cache as it was.
            BindDeviceListManager.cloudBoundDeviceList = cloudBoundDeviceList;
        }
        return cloudBoundDeviceList;
    }

    public static boolean getBindStateOnCloud(String uid) {
        // Re-reads and parses the stored JSON on every call, rather than using the cached uid
        // list.
        return getUserDeviceListItemInfoFromSpByUid(uid) != null;
    }

    public static UserDeviceListItemInfo getUserDeviceListItemInfoFromSpByUid(String uid) {
        CloudDeviceList cloudDeviceList;
        cloudDeviceList = getCloudDeviceListFromSp();
        if (cloudDeviceList == null) {
            return null;
        }
        return getBoundDeviceItemInfo(cloudDeviceList, uid);
    }

    public static boolean isAccountBoundListContainDevice(String uid) {
        // Uses the cache, which may be loaded from storage on first use. A null uid matches
        // nothing and returns false.
        for (String uidOnCloud : BindDeviceListManager.getCloudBoundDeviceList()) {
            if (uidOnCloud.equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }

    public static CloudDeviceList getCloudDeviceListFromSp() {
        CloudDeviceList cloudDeviceList;
        String json = Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", "");
        try {
            Type type = new TypeToken<CloudDeviceList>() {
            }.getType();
            cloudDeviceList = new Gson().fromJson(json, type);
            return cloudDeviceList;
        } catch (Exception e) {
            // An unparseable stored string is logged and reported as null, the same as having no
            // list.
            e.printStackTrace();
        }
        return null;
    }

    public static void updateStateOfBindOnSp(Device device, boolean isBound) {
        CloudDeviceList cloudDeviceList = getCloudDeviceListFromSp();
        if (cloudDeviceList == null) {
            cloudDeviceList = new CloudDeviceList();
        }
        // Membership is checked against the bound-uid cache, so only an associated uid reaches the
        // update branch below.
        boolean isInBoundList = isAccountBoundListContainDevice(device.getDeviceUid());
        if (!isInBoundList) {
            UserDeviceListItemInfo info = new UserDeviceListItemInfo();
            info.uid = device.getDeviceUid();
            info.title = device.getDeviceName();
            info.type = device.getDeviceType();
            if (isBound) {
                info.status = "associated";
            } else {
                info.status = "non-associated";
            }
            // Local entries get zero timestamps because no server time is known for them here.
            info.associatedAt = 0;
            info.createdAt = 0;
            info.modifiedAt = 0;
            info.loginEverywhere = false;
            info.model = device.getModel();
            if (cloudDeviceList.devices == null) {
                cloudDeviceList.devices = new ArrayList<>();
            }
            cloudDeviceList.devices.add(info);
        } else {
            UserDeviceListItemInfo info =
                    BindDeviceListManager.getBoundDeviceItemInfo(cloudDeviceList, device.getDeviceUid());
            if (info == null) {
                // If the associated entry is not found in storage, the method returns before
                // writing, so the shared JSON and the cache stay unchanged.
                return;
            }
            if (isBound) {
                info.status = "associated";
            } else {
                info.status = "non-associated";
            }
        }
        String json = getJsonFromObject(cloudDeviceList);
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_DEVICE_LIST_JSON", json);
        // The cached uid list is rebuilt after every write, so an unbound uid leaves it
        BindDeviceListManager.updateCloudBoundDeviceUidList(cloudDeviceList);
        Log.d(TAG, "successCallback: json = " + json);
    }
}
