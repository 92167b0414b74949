/*
 * Holds the app-wide device state. At login it loads stored devices and their channels from the
 * database into DeviceManager. Afterwards it keeps the in-memory device list and the database in
 * step as devices are added, updated or removed, and forwards most lookups to DeviceManager. It
 * also starts and stops the native auto-open, auto-search and one-shot search loops. Native search
 * callbacks are reposted to the main looper: auto-search results are registered, stored, announced
 * and opened, while one-shot results go only to a soft-referenced delegate. Most delegating
 * methods dereference mDeviceManager directly, so init must succeed first.
 */
package com.android.bc.global;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import com.android.bc.ForegroundLockActivity;
import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.api.JniApiUtility;
import com.android.bc.component.BCSnackBar;
import com.android.bc.database.DBManager;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.devicemanager.PlaybackSearchInfo;
import com.android.bc.devicemanager.TimeLapse;
import com.android.bc.global.cache.Cache;
import com.android.bc.login.WelcomeActivity;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import com.bc.greendao.DBChannelInfo;
import com.bc.greendao.DBDeviceInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The global class of application.
 * It mainly manages the devices, channels and caches of the application.
 */
public class GlobalAppManager {

    /**
     * Passed unchanged as the duration argument of nativeStartDevicesAutoOpen.
     */
    public final static int DEVICE_AUTO_OPEN_DURATION = 10;
    /**
     * Passed unchanged as the duration argument of nativeStartDeviceSearchLoop, together with this
     * instance as the callback target.
     */
    public final static int DEVICE_AUTO_SEARCH_DURATION = 10;

    private String TAG = "GlobalAppManager";


    // Member to store infomation.
    private DeviceManager mDeviceManager;

    /**
     * In-memory playback search results keyed by string. LruCache's default sizeOf counts each
     * entry as 1, so at most 15 entries are held and the least recently used one is evicted first.
     */
    private LruCache<String, PlaybackSearchInfo> mPbFilesCache = new LruCache<String, PlaybackSearchInfo>(15);

    private List<String> mCloudDeviceList;

    // Global unique instance of object.
    private static GlobalAppManager singleton;

    /**
     * Stays null until setDeviceSearchDelegate is called. Because it is a soft reference, the
     * delegate can be cleared by the garbage collector, and one-shot search results are then only
     * logged.
     */
    private SoftReference<deviceSearchDelegate> mDeviceSearchDelegate;

    /**
     * Bound to the main looper, so the posted search-callback work runs on the main thread
     * whatever native thread the callback arrives on.
     */
    private Handler mUIHandler;

    // Register the sdk callbacks for device searching
    static {
        // Callbacks are registered by method-name string, so these strings must stay identical to
        // the two public callback method names below.
        JniApiUtility.addJNICallBackMethod(BC_CMD_E.E_BC_CMD_DEVICE_AUTO_SEARCH, GlobalAppManager.class,
                "deviceSearchCallback");
        JniApiUtility.addJNICallBackMethod(BC_CMD_E.E_BC_CMD_DEVICE_FORCE_SEARCH, GlobalAppManager.class,
                "deviceSearchOnceCallback");
    }

    public deviceSearchDelegate getDeviceSearchDelegate() {
        // Requires a prior setDeviceSearchDelegate call, since the field starts null. Even after
        // that, it returns null once the soft reference has been cleared.
        return mDeviceSearchDelegate.get();
    }

    public void setDeviceSearchDelegate(deviceSearchDelegate deviceSearchUpdater) {
        this.mDeviceSearchDelegate = new SoftReference<>(deviceSearchUpdater) ;
    }

    /**
     * Called from deviceSearchOnceCallback inside a runnable posted to mUIHandler, so
     * implementations run on the main thread.
     */
    public interface deviceSearchDelegate{
        void onDeviceSearched(Device device);
    }

    private GlobalAppManager() {
        // Uses Looper.getMainLooper() rather than the current thread's looper, so the singleton
        // can be created from any thread.
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @Description     Get global unique instance of Global_Application_Manager.
     * @return Global_Application_Manager
     */
    public static GlobalAppManager getInstance() {
        // Creation happens while holding the class monitor, so concurrent first calls all receive
        // the same instance. The nested block re-enters that same monitor, and monitors are
        // reentrant.
        synchronized (GlobalAppManager.class) {
            if(singleton == null) {
                synchronized (GlobalAppManager.class) {
                    if(singleton == null) {
                        singleton = new GlobalAppManager();
                    }
                }
            }
        }
        return singleton;
    }

    /************************** Function part **************************/
    public void init(Context context, String account) {
        // A negative result from initDataBase means failure. In that case initDeviceManager is
        // skipped, and mDeviceManager keeps its previous value, which is null on a first run.
        if(DBManager.getInstance().initDataBase(context, account) < 0) {
            Log.d(TAG, "(init) --- init db failed");
            return;
        }

        initDeviceManager();
    }

    public void release() {
        // Only the database is released. mDeviceManager and its in-memory device list are left as
        // they are.
        DBManager.getInstance().releaseDataBase();
    }

    /**
     * Rebuilds one Device per stored row, matches stored channel rows to the device's channels,
     * and registers each device with the SDK. A null row is skipped.
     */
    private void initDeviceManager() {
        // init DeviceManager
        mDeviceManager = DeviceManager.getInstance();
        // init Device information
        List<DBDeviceInfo> deviceInfos = DBManager.getInstance().getAllDeviceInfos();
        if(deviceInfos == null) {
            Log.e(TAG, "(initDeviceManager) --- deviceInfos is null");
            return;
        }

        for(int i = 0; i < deviceInfos.size(); ++i) {
            DBDeviceInfo dbDeviceInfo = deviceInfos.get(i);
            if(dbDeviceInfo == null) continue;

            Device device = new Device();
            device.setDBDeviceInfo(dbDeviceInfo);
            device.setChannelCount(dbDeviceInfo.getChannelCount());
            // Get channels
            List<DBChannelInfo> dbChannels = DBManager.getInstance().getDeviceLinkedChannels(device.getDeviceId());
            List<Channel> channels = device.getChannelListUnsorted();
            // When the row count matches, stored row j is attached to channel j by position, so
            // the database must return rows in channel-list order. Otherwise all stored rows for
            // the device are replaced by the channels' current info. For example, 4 stored rows
            // for a device that now has 8 channels become 8 fresh rows.
            if(dbChannels.size() == channels.size()) {
                for(int j = 0; j < channels.size(); ++j) {
                    DBChannelInfo dbChannel = dbChannels.get(j);
                    Channel channel = channels.get(j);
                    channel.setDBChannelInfo(dbChannel);
                }
            } else {
                DBManager.getInstance().deleteDeviceLinkedChannels(device.getDeviceId());
                ArrayList<DBChannelInfo> dbChannelInfoList = new ArrayList<DBChannelInfo>();
                for(Channel channel : channels) {
                    dbChannelInfoList.add(channel.getDBChannelInfo());
                }
                DBManager.getInstance().addChannelInfos(dbChannelInfoList);
            }

            // DeviceManager add device
            if(mDeviceManager.addDeviceToSdk(device))
                mDeviceManager.addToDeviceList(device);
        }
    }

    //get device associated with channel list
    public static HashSet<Device> getDevicesForChannels(List<Channel> channels){
        // HashSet removes duplicates using Device equals/hashCode, so four channels of one device
        // yield one entry. Channels with no device are skipped, and an empty input gives an empty
        // set.
        HashSet<Device> deviceSet = new HashSet<>();
        for(Channel channel: channels){
            Device device = channel.getDevice();
            if(null != device) {
                deviceSet.add(device);
            }
        }
        return deviceSet;
    }

    /**************************** DB & DeviceLoader ****************************/
    synchronized public Boolean addDeviceToDbAndDeviceList(Device device) {
        // Params check
        if(device == null) return false;
        // Device has under control
        if(isDeviceUnderControl(device)) return true;
        // Device 'Uid' & 'HostName' conflict
        if(mDeviceManager.isDeviceHostExist(device)) return false;
        // Set device add time if none is set yet
        if(0 == device.getDeviceAddTimeDB() && 0 == device.getFakeDeviceAddTimeDB()) {
            device.setDeviceAddTimeDB(System.currentTimeMillis());
        }

        //Make device uid upper case
        String deviceUid = device.getDeviceUid();
        // UIDs are stored upper case. A null or empty UID is left unchanged.
        if(!TextUtils.isEmpty(deviceUid)){
            device.setDeviceUid(deviceUid.toUpperCase());
        }

        List<Device> DeviceList = (List<Device>)getDeviceList();
        // The first-add timestamp is written only when the list is empty and no timestamp is
        // stored yet, so it keeps the time of the very first device added.
        if(0 == DeviceList.size()) {
            long firstAddTime = (long) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", 0L);
            if(0L == firstAddTime) {
                Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_FIRST_ADD_DEVICE_TIME", System.currentTimeMillis());
            }
        }

        // Non-base devices are inserted in front of the trailing run of base-station devices. The
        // loop walks from the end and moves lastNotBaseIndex onto each base station while the run
        // continues. For example, with [A, B1, B2] where the B entries are base stations, the
        // index ends at 1, and the new device lands between A and B1. With an empty list or no
        // trailing base stations, the index stays at size and the device is appended.
        if (!device.getIsBaseStationDevice())
        {
            int lastNotBaseIndex = DeviceList.size();
            boolean isSortedByBase = true;
            for(int i = DeviceList.size() - 1; i >= 0; --i)
            {
                Device mDevice = DeviceList.get(i);
                boolean isBase = mDevice.getIsBaseStationDevice();
                // A base station found in front of a non-base device means the list is not split
                // into non-base then base. Scanning stops and the device is appended. For example,
                // [B1, A, B2] gives an append.
                if (!isSortedByBase && isBase)
                {
                    lastNotBaseIndex = DeviceList.size();
                    break;
                }

                if(isBase){
                    lastNotBaseIndex = i;
                }
                isSortedByBase = isBase;
            }
            if (lastNotBaseIndex == DeviceList.size())
            {
                DeviceList.add(device);
            }
            else {
                DeviceList.add(lastNotBaseIndex, device);
            }
        } else {
            // Base-station devices are always appended, which keeps them at the tail.
            DeviceList.add(device);
        }
        mDeviceManager.addToDeviceList(device);

        // Device list order saved by shared preference;
        DeviceManager.saveIndexMap(DeviceList);
        // DB store
        return addDeviceToDb(device);
    }

    private boolean addDeviceToDb(Device device) {
        // Channel rows are stamped with the device id only after the device row insert succeeds.
        // When that insert fails, no channel rows are written and false is returned.
        if(DBManager.getInstance().addDevice(device.getDBDeviceInfo())) {
            // Add channels to db
            ArrayList<DBChannelInfo> dbChannels = new ArrayList<DBChannelInfo>();
            for(Channel channel : device.getChannelListUnsorted()) {
                channel.setDeviceId(device.getDeviceId());
                dbChannels.add(channel.getDBChannelInfo());
            }
            return DBManager.getInstance().addChannelInfos(dbChannels);
        }
        return false;
    }

    public boolean removeDeviceFromDBAndDeviceManagerById(int deviceId)
    {
        // The database row is deleted first. If that fails, DeviceManager is left untouched and
        // false is returned.
        if(!DBManager.getInstance().deleteDevice(deviceId)) {
            Log.e(TAG, "(removeDeviceFromDBAndDeviceManager) --- delete device failed");
            return false;
        }

        mDeviceManager.removeDevice(deviceId);

        return true;
    }

    /**
     * Steps run in order and short-circuit: modify in DeviceManager, confirm the device is still
     * under control, then write to the database. A failure at any step returns false.
     */
    synchronized public Boolean modifyDeviceInDBAndSDK (Device device)
    {
        if (device == null) return false;
        if(!mDeviceManager.modifyDevice(device))   return false;

        if(!mDeviceManager.isDeviceUnderControl(device)) return false;
        return updateDeviceInDB(device);
    }

    /**
     * Only devices whose UID DeviceManager knows are written. Any exception, including a null
     * channel list, is caught and turned into false.
     */
    synchronized public Boolean updateDeviceInDB(Device device) {
        try {
            if(device == null) {
                return false;
            }

            if(!mDeviceManager.isDeviceExistByUID(device.getDeviceUid()))
                return false;

            // The device row is updated before the channel rows. If a later channel step fails,
            // the device row stays updated while false is returned.
            if (!DBManager.getInstance().updateDevice(device.getDBDeviceInfo())) {
                Log.e(TAG, "(updateDevice) --- update device failed");
                return false;
            }

            // Add channels to db
            ArrayList<DBChannelInfo> dbChannels = new ArrayList<>();
            for (Channel channel : device.getChannelListUnsorted()) {
                dbChannels.add(channel.getDBChannelInfo());
            }

            List dbLinkChannelInfo = DBManager.getInstance().getDeviceLinkedChannels(device.getDeviceId());

            // Channel rows are updated in place only when the stored row count equals the current
            // channel count. Otherwise all linked rows are deleted and re-added.
            if(dbLinkChannelInfo.size() == dbChannels.size()) {
                if(!DBManager.getInstance().updateChannelInfos(dbChannels)) {
                    Log.e(TAG, "(updateDevice) --- update device failed");
                    return false;
                }
            } else {
                // Because || short-circuits, the re-add is not attempted when the delete fails.
                if(!DBManager.getInstance().deleteDeviceLinkedChannels(device.getDeviceId()) || !DBManager.getInstance().addChannelInfos(dbChannels)) {
                    Log.e(TAG, "(updateDevice) --- update device failed");
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    synchronized public Boolean updateChannelInfoInDB (DBChannelInfo channelInfo) {
        return DBManager.getInstance().updateChannelInfo(channelInfo);
    }

    public boolean updateDBAllChannels() {
        // Null entries are skipped with an error tag. All remaining channel rows are then written
        // in a single updateChannelInfos call.
        @SuppressWarnings("unchecked") List<Channel> channels = (List<Channel>) mDeviceManager.getAllChannels(false);
        if (channels == null) {
            Log.e(TAG, "(updateDBChannelInfo) --- channels is null");
            return false;
        }
        List<DBChannelInfo> dbChannelInfos = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (channel == null) {
                Utility.showErrorTag();
                continue;
            }
            dbChannelInfos.add(channel.getDBChannelInfo());
        }

        return DBManager.getInstance().updateChannelInfos(dbChannelInfos);
    }


    /************************** Get/Set data of device & channel part **************************/
    public List<Device> getDeviceList() {
        // Returns a new empty list before init, so iteration is possible but anything added to it
        // is not kept.
        if(null == mDeviceManager) {
            return new ArrayList<>();
        }
        return mDeviceManager.getDeviceList();
    }

    public List<Device> getDeviceListWithoutBase() {
        return mDeviceManager.getDeviceListWithoutBase();
    }

    public boolean getIsHasBatteryDevice() {
        if(null == mDeviceManager) {
            Log.e(TAG, "(getIsHasBatteryDevice) --- mDeviceManager is null");
            return false;
        }

        if(null == mDeviceManager.getDeviceList()) {
            Log.e(TAG, "(getIsHasBatteryDevice) --- mDeviceManager.getDeviceList() is null");
            return false;
        }

        // Returns true at the first battery device found. An empty list gives false.
        for (Device device: mDeviceManager.getDeviceList()) {
            if (device.isBatteryDevice()) {
                return true;
            }
        }
        return false;
    }

    public boolean getIsHasBaseDevice() {
        // Queries DeviceManager.getInstance() rather than the mDeviceManager field.
        if (DeviceManager.getInstance() != null && DeviceManager.getInstance().isBaseDeviceExist()) {
            return true;
        } else {
            return false;
        }
    }

    public List<Channel> getPreviewSelChannels() {
        // Keeps channels whose selected flag equals exactly 1, in the order getAllChannels returns
        // them. Null entries are skipped with an error tag.
        @SuppressWarnings("unchecked") List<Channel> channels = (List<Channel>) mDeviceManager.getAllChannels(true);
        List<Channel> selChannels = new ArrayList<Channel>();
        for(int i = 0; i < channels.size(); ++i) {
            Channel channel = channels.get(i);
            if(channel == null) {
                Utility.showErrorTag();
                continue;
            }

            if(1 == ((Channel)channel).getIsSelected()) {
                selChannels.add(channel);
            }
        }

        return selChannels;
    }

    public List<Channel> getAlarmSelChannels() {
        // Same filtering as getPreviewSelChannels, but on the alarm-selected flag.
        @SuppressWarnings("unchecked") List<Channel> channels = (List<Channel>) mDeviceManager.getAllChannels(true);
        List<Channel> alarmSelChannels = new ArrayList<Channel>();
        for(int i = 0; i < channels.size(); ++i) {
            Channel channel = channels.get(i);
            if(channel == null) {
                Utility.showErrorTag();
                continue;
            }

            if(1 == ((Channel)channel).getIsAlarmSelected()) {
                alarmSelChannels.add(channel);
            }
        }

        return alarmSelChannels;
    }

    public List<Device> getBinocularDevices() {
        return mDeviceManager.getBinocularDevices();
    }

    public List<Channel> getAllSelectableChannels() {
        return mDeviceManager.getAllSelectableChannels();
    }

    public int getDevicesCount() {
        return mDeviceManager.getDevicesCount();
    }

    public boolean isDeviceUnderControl(Device device) {
        return mDeviceManager.isDeviceUnderControl(device);
    }

    public boolean isDeviceExistByHandle(int handle) {
        return mDeviceManager.isDeviceExistByHandle(handle);
    }

    public boolean isDeviceHostExist(Device device) {
        return mDeviceManager.isDeviceHostExist(device);
    }

    public boolean isDeviceExistByUID(String UID) {
        return mDeviceManager.isDeviceExistByUID(UID);
    }

    public void setAllChannelsNotSel() {
        mDeviceManager.setAllChannelsNotSel();
    }

    public void setAllChannelsAlarmNotSel() {
        mDeviceManager.setAllChannelsAlarmNotSel();
    }

    public Device getDeviceAtIndex(int index) {
        return mDeviceManager.getDeviceAtIndex(index);
    }

    public int getDeviceIndexByDeviceID(int deviceID) {
        return mDeviceManager.getDeviceIndexByDeviceID(deviceID);
    }

    public Device getDeviceByDeviceID(int deviceID) {
        return mDeviceManager.getDeviceByDeviceID(deviceID);
    }

    public Device getDeviceByChannel(Channel channel) {
        return mDeviceManager.getDeviceByChannel(channel);
    }

    public Device getDeviceByUID(String UID) {
        return mDeviceManager.getDeviceByUID(UID);
    }

    public Device getDeviceByPushUID(String UID) {
        return mDeviceManager.getDeviceByPushUID(UID);
    }

    public Device getDeviceByIP(String ip, String port) {
        return mDeviceManager.getDeviceByIP(ip, port);
    }

    public Device getDeviceByEmail(String email) {
        return mDeviceManager.getDeviceByEmail(email);
    }

    public Channel getChannelByIndex(int deviceIndex, int channelIndex) {
        return mDeviceManager.getChannelByIndex(deviceIndex, channelIndex);
    }

    public Channel getChannelByDeviceIdAndChannelId(int deviceID, int channelID) {
        return mDeviceManager.getChannelByDeviceIdAndChannelId(deviceID, channelID);
    }

    public Channel getChannelByChannel(Channel channel) {
        return mDeviceManager.getChannelByChannel(channel);
    }

    public void setEditDevice(Device device) {
        mDeviceManager.setEdittingDevice(device);
    }

    public void setAsRemoteConfigGloEditDevice(Device remoteConfigGloEditDevice) {
        // A null device only raises the error tag and leaves the current edit device and channel
        // unchanged.
        if(remoteConfigGloEditDevice == null) {
            Utility.showErrorTag();
            return;
        }
        remoteConfigGloEditDevice.initRemoteManagerOfDeviceAndChannels();
        GlobalAppManager.getInstance().setEditDevice(remoteConfigGloEditDevice);
        List<Channel> availableChannels = remoteConfigGloEditDevice.getAvailableChannelListSorted();
        // The first sorted available channel becomes the edit channel. When the device has none,
        // the edit channel is cleared to null, so a channel from a previously edited device does
        // not remain selected.
        if(1 <= availableChannels.size()) {
            GlobalAppManager.getInstance().setEditChannel(availableChannels.get(0));
        } else {
            GlobalAppManager.getInstance().setEditChannel(null);
        }
    }

    public Device getEditDevice() {
        return mDeviceManager.getEdittingDevice();
    }

    public void setEditChannel(Channel channel) {
        mDeviceManager.setEdittingChannel(channel);
    }

    public Channel getEditChannel() {
        return mDeviceManager.getEdittingChannel();
    }

    public Device getCurrentGlDevice() {
        // Returns null when no edit device is set. Otherwise it looks the device up again by id in
        // the device list and returns whatever getDeviceByDeviceID gives.
        Device editDevice = getInstance().getEditDevice();
        if(editDevice == null) {
            Utility.showErrorTag();
            return null;
        }
        // There may already be a instance of the device which has been stored in device list,
        // so we should get it instead of using an old instance
        Device instanceInDeviceList = getInstance().getDeviceByDeviceID(editDevice.getDeviceId());
        return instanceInDeviceList;
    }


    public Channel getCurrentGlobalChannel() {
        // Resolves the stored edit channel against the device list through getChannelByChannel. If
        // no edit channel is set, it returns null.
        Channel currentChannel = getInstance().getEditChannel();
        if(currentChannel == null) return null;
        //get channel from device list
        currentChannel = getInstance().getChannelByChannel(currentChannel);
        return currentChannel;
    }

    public void closeAllBatteryDevices()
    {
        closeAllBatteryExceptDevices(null);
    }

    public void closeAllBatteryExceptDevices(List<Device> devices)
    {
        List<Device> deviceList = getDeviceList();
        for (Device device : deviceList) {
            if (!device.isBatteryDevice())
                continue;

            if (devices != null && devices.contains(device))
                continue;

            if(device.isPreviewOnPictureInPicture())
                continue;

            device.closeDeviceAsync();
        }
    }


    //@return true if success
    public boolean startDeviceAutoOpen() {
        // Only a result of exactly 0 counts as success. A positive result also returns false, but
        // without the log line.
        int result = JniAPI.nativeStartDevicesAutoOpen(DEVICE_AUTO_OPEN_DURATION);
        if (result < 0) {
            Log.d(TAG, "(startDeviceAutoOpen) --- startDeviceAutoOpen failed");
        }
        return 0 == result;
    }

    public boolean stopDeviceAutoOpen(boolean stopAll)
    {
        int result =  JniAPI.nativeStopDevicesAutoOpen(stopAll);
        if (result < 0) {
            Log.d(TAG, "(stopDeviceAutoOpen) --- stopDeviceAutoOpen failed");
        }
        return 0 == result;
    }

    public void closeBatteryDevicesExcept(Device except)
    {
        List<Device> deviceList = getDeviceList();
        for (Device device : deviceList) {
            if (!device.isBatteryDevice())
                continue;
            if(device.equals(except))
                continue;
            device.closeDeviceAsync();
        }
    }

    public void closeBatteryDevicesExceptPreviewingInPIP()
    {
        List<Device> deviceList = getDeviceList();
        for (Device device : deviceList) {
            if (!device.isBatteryDevice())
                continue;
            if(device.isPreviewOnPictureInPicture())
                continue;
            device.closeDeviceAsync();
            Log.d(TAG, "closeBatteryDevicesExceptPreviewingInPIP: ");
        }
    }

    public boolean startDeviceAutoSearch() {
        // Passes this instance as the target. The static block maps E_BC_CMD_DEVICE_AUTO_SEARCH
        // results to deviceSearchCallback.
        int retCode = JniAPI.nativeStartDeviceSearchLoop(DEVICE_AUTO_SEARCH_DURATION,this);
        if (retCode < 0) {
            Log.d(TAG, "(startDeviceAutoSearch) --- nativeStartDeviceSearchLoop failed");
        }
        return 0 == retCode;
    }

    public boolean stopDeviceAutoSearch() {
        int retCode = JniAPI.nativeStopDeviceSearchLoop();
        if (retCode < 0) {
            Log.d(TAG, "(nativeStopDeviceSearchLoop) --- nativeStopDeviceSearchLoop failed");
        }
        return 0 == retCode;
    }

    public boolean startAllTypeDeviceSearchOnce() {
        // The static block maps E_BC_CMD_DEVICE_FORCE_SEARCH results to deviceSearchOnceCallback.
        int retCode = JniAPI.nativeSongP2PDeviceSearchOnce(this);
        if (retCode < 0) {
            Log.d(TAG, "(start DeviceSearchOnce) --- start DeviceSearchOnce failed");
        }
        return 0 == retCode;
    }


    public boolean stopAllTypeDeviceSearchOnce() {
        // Passes this instance so that the force-search callback registered by
        // startAllTypeDeviceSearchOnce is removed. Only a result of 0 counts as success.
        int retCode = JniAPI.nativeRemoveForceSearchDeviceCallback(this);
        if (retCode < 0) {
            Log.d(TAG, "(start DeviceSearchOnce) --- start DeviceSearchOnce failed");
        }
        return 0 == retCode;
    }

    /**
     * Called by sdk after searching a new device.
     *
     * @param handle (IN) - Callback handle
     * @param deviceNameBuffer (IN) - Device_name buffer
     * @param ipaddrBuffer (IN) - Ipaddr buffer
     * @param port (IN) - Port
     * @param devUIDBuffer (IN) - Device_UID buffer
     * @param nDevType (IN) - Device_type
     * @param nNumberOfChannels (IN) - Number of channels
     */
    public void deviceSearchCallback(final int handle, final byte[] deviceNameBuffer,
                                     final byte[] ipaddrBuffer, final int port,
                                     final byte[] devUIDBuffer, final byte[] pushUIDBuffer,
                                     final int nDevType, final int nNumberOfChannels) {
        // All work is posted to the main thread. Results with a null name buffer, or a null or
        // empty IP or UID buffer, are dropped before decoding.
        mUIHandler.post(() -> {
            String name =  "",  ip = "",  port_str= "", uid = "";
            if (deviceNameBuffer == null || ipaddrBuffer == null || ipaddrBuffer.length == 0 ||
                    devUIDBuffer == null || devUIDBuffer.length == 0)
                return;
            try{
                // The name is decoded as GBK, while IP and UID use the platform default charset.
                // If decoding throws, the remaining fields stay empty strings, and the empty check
                // below drops the result. The port is formatted in decimal, for example 9000
                // becomes "9000", so port_str is never empty.
                name = new String(deviceNameBuffer, "GBK");
                ip = new String(ipaddrBuffer);
                port_str = String.format("%d", port);
                uid = new String(devUIDBuffer);
            }catch (Exception e){
                e.printStackTrace();
            }

            if (ip == null || ip.isEmpty() || port_str == null || port_str.isEmpty() || uid == null || uid.isEmpty())   return;

            // The filtered UID is what gets stored. The edit-mode check below compares the raw
            // decoded UID, ignoring case.
            String flitUid = Utility.flitUID(uid);
            if (flitUid == null) {
                Utility.showErrorTag();
                return;
            }

            // check if device exist in edit mode
            Device currentEditDevice = getEditDevice();
            // A device currently open in edit mode is not auto-added again.
            if(currentEditDevice != null && uid.equalsIgnoreCase(currentEditDevice.getDeviceUid()))
                return;

            Device device = new Device();
            device.setDeviceName(name);
            device.setDeviceIp(ip);
            device.setDevicePort(port_str);
            device.setDeviceUid(flitUid);
            device.setDeviceType(BC_DEVICE_TYPE_E.getEnumByValue(nDevType).getName());
            device.setChannelCount(nNumberOfChannels);
            // SDK registration comes first, then the database and list write. If either fails,
            // none of the follow-up steps run: the profile request, the list-update publication,
            // the tip and the open.
            if (!DeviceManager.getInstance().addDeviceToSdk(device) || !addDeviceToDbAndDeviceList(device))   return;

            //获取设备Alias信息
            GetProfileDeviceInfoRequest getDeviceInfoRequest = new GetProfileDeviceInfoRequest(device, null);
            getDeviceInfoRequest.sendRequestAsync();

            CMDSubscriptionCenter.publish(BC_CMD_E.E_BC_CMD_UPDATE_DEVICE_LIST.getValue());

            // Batches the tip. The first device after a reset takes the count from 0 to 1 and
            // schedules a single tip 1500 ms later. Later devices only increment the count. The
            // delayed task reads the total and resets it to 0, so three devices found within the
            // window produce one snack bar showing 3. The tip is not shown on the welcome or
            // foreground lock screens.
            if(0 == mAddedCount++) {
                UIHandler.postDelayed(()->{
                    int addedTips = mAddedCount;
                    mAddedCount = 0;
                    Activity currentActivity = GlobalApplication.getInstance().getCurrentActivity();
                    if(!(currentActivity instanceof WelcomeActivity) && !(currentActivity instanceof ForegroundLockActivity)) {
                        BCSnackBar.showSnackBarWithoutButton(currentActivity, 5, String.format(Utility.getResString(R.string.live_page_devices_auto_added_tip), addedTips));
                    }
                }, 1500);
            }

            //open device
            device.openDeviceAsync();
        });
    }

    /**
     * Number of devices auto-added since the last tip was scheduled. Reset to 0 when the delayed
     * tip task runs.
     */
    private int mAddedCount;
    /**
     * Builds a Device from a one-shot search result and hands it to the delegate. It neither
     * registers the device with the SDK nor writes it to the database or device list.
     */
    public void deviceSearchOnceCallback(final int handle, final byte[] deviceNameBuffer,
                                         final byte[] ipaddrBuffer, final int port,
                                         final byte[] devUIDBuffer, final byte[] pushUIDBuffer,
                                         final int nDevType, final int nNumberOfChannels) {
        mUIHandler.post(() -> {
            String name =  "",  ip = "",  port_str= "", uid = "";
            try{
                // There is no null check here. A null or undecodable buffer throws inside the try,
                // which leaves that field and every later one as an empty string before flitUID
                // runs.
                name = new String(deviceNameBuffer, "GBK");
                ip = new String(ipaddrBuffer);
                port_str = String.format("%d", port);
                uid = new String(devUIDBuffer);
            }catch (Exception e){
                e.printStackTrace();
            }

            String flitUid = Utility.flitUID(uid);
            if (flitUid == null) {
                Log.e(TAG, "flitUid error ");
                return;
            }

            Device device = new Device();
            device.setDeviceName(name);
            device.setDeviceIp(ip);
            device.setDevicePort(port_str);
            device.setDeviceUid(flitUid);
            device.setDeviceType(BC_DEVICE_TYPE_E.getEnumByValue(nDevType).getName());
            device.setChannelCount(nNumberOfChannels);

            // If no delegate is set, or it has been cleared, the result is only logged and then
            // discarded.
            if (mDeviceSearchDelegate!= null && mDeviceSearchDelegate.get() != null)
            {
                mDeviceSearchDelegate.get().onDeviceSearched(device);
            }


            if (mDeviceSearchDelegate== null )
            {
                Log.d(TAG, "run: deviceSearchOnceCallback mDeviceSearchDelegate == null");
            }
            if (mDeviceSearchDelegate != null && mDeviceSearchDelegate.get() == null)
            {
                Log.d(TAG, "run: deviceSearchOnceCallback mDeviceSearchDelegate.get() == null");
            }


            Log.d(TAG, "run: deviceSearchOnceCallback uid " + device.getDeviceUid() +" ip "+device.getDeviceIp());



        });
        // Runs on the calling thread right after the post, so the OK acknowledgement is published
        // before the posted runnable hands the device to the delegate.
        CMDSubscriptionCenter.publish(this, handle, BC_RSP_CODE.E_BC_RSP_OK.getValue());
    }


    /**
     * Get the playback files cache
     *
     * @return the cache of playback search infos
     */
    public LruCache<String, PlaybackSearchInfo> getPlaybackFilesCache() {
        // Returns the shared cache itself, so puts and removals made through it affect every user.
        return mPbFilesCache;
    }

    //获取clone
    public PlaybackSearchInfo getPlaybackFilesCacheWithKey(String key) {
        // Returns a clone of the cached entry, so the cached object is not handed out. Returns
        // null on a miss.
        PlaybackSearchInfo pb = getCacheByKey(key);
        if (pb == null) {
            return null;
        }

        return (PlaybackSearchInfo) pb.clone();
    }

    private PlaybackSearchInfo getCacheByKey(String key) {
        return getPlaybackFilesCache().get(key);
    }

    public TimeLapse getTimeLapseCacheByKey(String key) {
        // The disk cache path is recomputed through getTimeLapseCacheDir on each call.
        return Cache.with(GlobalApplication.getInstance())
                .path(getTimeLapseCacheDir(GlobalApplication.getInstance()))
                .getCache(key, TimeLapse.class);
    }

    public void putTimeLapseCacheByKey(String key, TimeLapse timeLapse) {
        Cache.with(GlobalApplication.getInstance())
                .path(getTimeLapseCacheDir(GlobalApplication.getInstance()))
                .saveCache(key, timeLapse);

    }

    public void putCacheByKey(String key, PlaybackSearchInfo pb) {
        // Writes to memory only. An existing key is replaced, and adding a 16th entry evicts the
        // least recently used one.
        getPlaybackFilesCache().put(key, pb);
    }

    public String getTimeLapseCacheDir(Context context) {
        String cacheRootPath;
        // Uses the external cache dir when external storage is mounted or not removable, and the
        // internal cache dir otherwise. The returned path has no trailing separator, and the
        // folder is not created here.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheRootPath = context.getExternalCacheDir().getPath();
        } else {
            cacheRootPath = context.getCacheDir().getPath();
        }
        return cacheRootPath + File.separator + "tl_cache";
    }

    public String getCacheDir(Context context) {
        String cacheRootPath;
        // Same root selection as getTimeLapseCacheDir, under "pb_cache". removeCacheByKey uses
        // this path for disk removal.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheRootPath = context.getExternalCacheDir().getPath();
        } else {
            cacheRootPath = context.getCacheDir().getPath();
        }
        return cacheRootPath + File.separator + "pb_cache";
    }

    public String getPlaybackPreviewGifCacheDir(Context context) {
        String cacheRootPath;
        // Same root selection as the other cache helpers, under "pb_gif_cache", with no trailing
        // separator and no folder creation.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheRootPath = context.getExternalCacheDir().getPath();
        } else {
            cacheRootPath = context.getCacheDir().getPath();
        }
        return cacheRootPath + File.separator + "pb_gif_cache";
    }

    public String getTimeLapsePictureCacheDir(Context context) {
        String cacheRootPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheRootPath = context.getExternalCacheDir().getPath();
        } else {
            cacheRootPath = context.getCacheDir().getPath();
        }

        // Unlike tl_cache and pb_cache, this folder is created if missing, and the returned path
        // ends with a separator.
        File cacheFolder = new File(cacheRootPath + File.separator + "time_lapse_picture_cache");
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        }

        return cacheRootPath + File.separator + "time_lapse_picture_cache" + File.separator;
    }

    public String getTimeLapsePictureSaveDir() {
        // Returns an empty string when the folder cannot be ensured, so callers must check for ""
        // before building file paths.
        if (Utility.ensureDirectoryExist(GlobalApplication.getInstance().getTimeLapsePictureFolder())) {
            return GlobalApplication.getInstance().getTimeLapsePictureFolder();
        } else {
            return "";
        }
    }

    public String getTimeLapseVideoSaveDir() {
        // Same rule as getTimeLapsePictureSaveDir: an empty string is returned when the video
        // folder cannot be ensured.
        if (Utility.ensureDirectoryExist(GlobalApplication.getInstance().getTimeLapseVideoFolder())) {
            return GlobalApplication.getInstance().getTimeLapseVideoFolder();
        } else {
            return "";
        }
    }

    public String getTimeLapseVideoCacheDir(Context context, boolean isThumbnail, String folderName) {
        String cacheRootPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheRootPath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            cacheRootPath = context.getCacheDir().getAbsolutePath();
        }


        // One subfolder per folderName under the thumbnail or video root, using absolute paths.
        // For example, isThumbnail true with "abc" gives
        // "<cache>/time_lapse_video_thumbnail/abc/". The folder is created if missing.
        String timelapseVideoCacheFolderPath = cacheRootPath + File.separator + (isThumbnail? "time_lapse_video_thumbnail" : "time_lapse_video") + File.separator + folderName + File.separator;
        File timelapseVideoCacheFolder = new File(timelapseVideoCacheFolderPath);
        if (!timelapseVideoCacheFolder.exists()) {
            timelapseVideoCacheFolder.mkdirs();
        }
        return timelapseVideoCacheFolderPath;
    }

    public String getFFConcatCacheDir(Context context) {
        String cacheRootPath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cacheRootPath = context.getExternalCacheDir().getPath();
        } else {
            cacheRootPath = context.getCacheDir().getPath();
        }
        // Ends with a separator but is not created here.
        return cacheRootPath + File.separator + "ffconcat" + File.separator;
    }

    public void removeCacheByKey(String key) {
        // Removes the key from the in-memory LRU and from the disk cache rooted at pb_cache.
        // putCacheByKey writes only to memory.
        getPlaybackFilesCache().remove(key);
        Cache.with(GlobalApplication.getInstance())
                .path(getCacheDir(GlobalApplication.getInstance()))
                .remove(key);
    }
}
