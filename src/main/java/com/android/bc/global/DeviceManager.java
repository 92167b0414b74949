package com.android.bc.global;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.api.JniAPI;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.Utility;
import com.bc.greendao.DBDeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's devices as the app holds them while running: GlobalAppManager loads them from the
 * database at start and adds, changes and removes them together with their database rows; this
 * class keeps them registered with the device SDK, answers look-ups and keeps the order the user
 * gave them.
 *
 * Devices are kept in the order they were added (the "origin" list, the same as the database). The
 * order shown to the user is saved as "count-p0-p1-...", where p_i is the shown position of origin
 * device i, under SHARE_FILE_KEY_DEVICE_ORDER; getDeviceList returns a copy of the devices in that
 * order.
 */
public class DeviceManager {
    private static final String TAG = "DeviceManager";

    public static final String SHARE_FILE_KEY_DEVICE_ORDER = "SHARE_FILE_KEY_DEVICE_ORDER";

    private static volatile DeviceManager sInstance;

    private final List<Device> mOriginDeviceList = new ArrayList<>();
    private final List<Device> mSortedDeviceList = new ArrayList<>();
    private String mDeviceOrder;

    private Device mEdittingDevice;
    private Channel mEdittingChannel;

    private DeviceManager() {
        Object order = Utility.getShareFileData(GlobalApplication.getInstance(), SHARE_FILE_KEY_DEVICE_ORDER, "");
        mDeviceOrder = order instanceof String ? (String) order : "";
    }

    public static DeviceManager getInstance() {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceManager();
                }
            }
        }
        return sInstance;
    }

    /************************** SDK **************************/

    /**
     * Registers the device with the device SDK, which gives it its handle; the SDK then calls the
     * device's and its channels' callback methods. The device is not put in the list;
     * GlobalAppManager does that together with its database row.
     *
     * nativeAddDevice is given, in order: the device (callback target), its name, whether it is
     * reached by UID (true when it has one; otherwise by address), its channel count, user name,
     * UID, port, password, IP address or host name, and an empty second P2P id.
     */
    public boolean addDeviceToSdk(Device device) {
        if (device == null) {
            Log.e(TAG, "(addDeviceToSdk) --- device is null");
            return false;
        }
        if (device.getDeviceHandle() >= 0) {
            return true;
        }
        String uid = getNotNull(device.getDeviceUid());
        int handle = JniAPI.nativeAddDevice(device, getNotNull(device.getDeviceName()), !TextUtils.isEmpty(uid),
                device.getChannelCount(), getNotNull(device.getUserName()), uid, getPort(device),
                getNotNull(device.getPassword()), getNotNull(device.getDeviceIp()), "");
        if (handle < 0) {
            Log.e(TAG, "(addDeviceToSdk) --- sdk refused " + uid + " " + device.getDeviceIp() + ": " + handle);
            return false;
        }
        device.setDeviceHandle(handle);
        return true;
    }

    /**
     * Hands the device's changed address or credentials to the SDK, in the same order as
     * addDeviceToSdk after the handle.
     */
    public boolean modifyDevice(Device device) {
        if (device == null) {
            Log.e(TAG, "(modifyDevice) --- device is null");
            return false;
        }
        int handle = device.getDeviceHandle();
        if (handle < 0) {
            return addDeviceToSdk(device);
        }
        String uid = getNotNull(device.getDeviceUid());
        int result = JniAPI.nativeModifyDevice(device, handle, getNotNull(device.getDeviceName()),
                !TextUtils.isEmpty(uid), device.getChannelCount(), getNotNull(device.getUserName()), uid,
                getPort(device), getNotNull(device.getPassword()), getNotNull(device.getDeviceIp()), "");
        if (result < 0) {
            Log.e(TAG, "(modifyDevice) --- sdk refused " + uid + ": " + result);
            return false;
        }
        return true;
    }

    private static void removeDeviceFromSdk(Device device) {
        int handle = device.getDeviceHandle();
        if (handle < 0) {
            return;
        }
        JniAPI.nativeRemoveDevice(handle);
        device.setDeviceHandle(-1);
    }

    private static int getPort(Device device) {
        try {
            return Integer.parseInt(device.getDevicePort().trim());
        } catch (NullPointerException | NumberFormatException e) {
            return Integer.parseInt(ProductRelatedInfo.DEFAULT_DEVICE_PORT);
        }
    }

    private static String getNotNull(String value) {
        return value == null ? "" : value;
    }

    /************************** list **************************/

    public synchronized void addToDeviceList(Device device) {
        if (device == null || mOriginDeviceList.contains(device)) {
            return;
        }
        mOriginDeviceList.add(device);
        applyDeviceOrder();
    }

    /**
     * Takes the device with this database id out of the list and out of the SDK. The order of the
     * remaining devices is kept.
     */
    public void removeDevice(int deviceId) {
        Device device;
        List<Device> remaining;
        synchronized (this) {
            device = getDeviceByDeviceID(deviceId);
            if (device == null) {
                Log.e(TAG, "(removeDevice) --- no device " + deviceId);
                return;
            }
            mOriginDeviceList.remove(device);
            mSortedDeviceList.remove(device);
            remaining = new ArrayList<>(mSortedDeviceList);
        }
        saveIndexMap(remaining);
        removeDeviceFromSdk(device);
    }

    /**
     * @return a copy of the devices in the order the user sees them
     */
    public synchronized ArrayList<Device> getDeviceList() {
        return new ArrayList<>(mSortedDeviceList);
    }

    /**
     * @return a copy of the devices in the order they were added
     */
    public synchronized ArrayList<Device> getOriginDeviceList() {
        return new ArrayList<>(mOriginDeviceList);
    }

    public synchronized ArrayList<Device> getDeviceListWithoutBase() {
        ArrayList<Device> devices = new ArrayList<>();
        for (Device device : mSortedDeviceList) {
            if (!device.getIsBaseStationDevice()) {
                devices.add(device);
            }
        }
        return devices;
    }

    public synchronized ArrayList<Device> getBinocularDevices() {
        ArrayList<Device> devices = new ArrayList<>();
        for (Device device : mSortedDeviceList) {
            if (device.getIsBinocularDevice()) {
                devices.add(device);
            }
        }
        return devices;
    }

    public synchronized boolean isBaseDeviceExist() {
        for (Device device : mOriginDeviceList) {
            if (device.getIsBaseStationDevice()) {
                return true;
            }
        }
        return false;
    }

    public synchronized int getDevicesCount() {
        return mOriginDeviceList.size();
    }

    /************************** order **************************/

    /**
     * Saves the shown order of the devices and applies it.
     *
     * @param sortedDevices the devices in the order to show them
     */
    public static void saveIndexMap(List<Device> sortedDevices) {
        if (sortedDevices == null) {
            return;
        }
        List<Device> origin = getInstance().getOriginDeviceList();
        StringBuilder builder = new StringBuilder();
        builder.append(sortedDevices.size());
        for (Device device : origin) {
            builder.append("-");
            builder.append(sortedDevices.indexOf(device));
        }
        String order = builder.toString();
        Utility.setShareFileData(GlobalApplication.getInstance(), SHARE_FILE_KEY_DEVICE_ORDER, order);
        getInstance().buildDeviceOrder(order);
    }

    /**
     * Applies an order string "count-p0-p1-..." to the list.
     */
    public synchronized void buildDeviceOrder(String order) {
        mDeviceOrder = order == null ? "" : order;
        applyDeviceOrder();
    }

    /**
     * Devices that the order string does not place (added later, or a damaged string) follow the
     * placed ones in the order they were added.
     */
    private void applyDeviceOrder() {
        int size = mOriginDeviceList.size();
        Device[] placed = new Device[size];
        boolean[] isPlaced = new boolean[size];

        if (!TextUtils.isEmpty(mDeviceOrder)) {
            String[] parts = mDeviceOrder.split("-");
            // parts[0] is the count when the order was saved; parts[i + 1] belongs to origin i.
            for (int i = 0; i < size && i + 1 < parts.length; i++) {
                int position;
                try {
                    position = Integer.parseInt(parts[i + 1].trim());
                } catch (NumberFormatException e) {
                    continue;
                }
                if (position >= 0 && position < size && placed[position] == null) {
                    placed[position] = mOriginDeviceList.get(i);
                    isPlaced[i] = true;
                }
            }
        }

        mSortedDeviceList.clear();
        for (Device device : placed) {
            if (device != null) {
                mSortedDeviceList.add(device);
            }
        }
        for (int i = 0; i < size; i++) {
            if (!isPlaced[i]) {
                mSortedDeviceList.add(mOriginDeviceList.get(i));
            }
        }
    }

    /************************** look-ups **************************/

    public synchronized boolean isDeviceUnderControl(Device device) {
        return device != null && mOriginDeviceList.contains(device);
    }

    public synchronized boolean isDeviceExistByHandle(int handle) {
        if (handle < 0) {
            return false;
        }
        for (Device device : mOriginDeviceList) {
            if (device.getDeviceHandle() == handle) {
                return true;
            }
        }
        return false;
    }

    public boolean isDeviceExistByUID(String uid) {
        return getDeviceByUID(uid) != null;
    }

    /**
     * Whether another device in the list already reaches the same camera: the same UID, or, for a
     * device without UID, the same address and port.
     */
    public synchronized boolean isDeviceHostExist(Device device) {
        if (device == null) {
            return false;
        }
        String uid = device.getDeviceUid();
        for (Device existing : mOriginDeviceList) {
            if (existing == device) {
                continue;
            }
            if (!TextUtils.isEmpty(uid)) {
                if (uid.equalsIgnoreCase(existing.getDeviceUid())) {
                    return true;
                }
            } else if (TextUtils.isEmpty(existing.getDeviceUid())
                    && !TextUtils.isEmpty(device.getDeviceIp())
                    && device.getDeviceIp().equalsIgnoreCase(existing.getDeviceIp())
                    && TextUtils.equals(device.getDevicePort(), existing.getDevicePort())) {
                return true;
            }
        }
        return false;
    }

    public synchronized Device getDeviceAtIndex(int index) {
        if (index < 0 || index >= mSortedDeviceList.size()) {
            Log.e(TAG, "(getDeviceAtIndex) --- index out of range " + index);
            return null;
        }
        return mSortedDeviceList.get(index);
    }

    /**
     * @return the position of the device in the shown order, or -1
     */
    public synchronized int getDeviceIndexByDeviceID(int deviceId) {
        for (int i = 0; i < mSortedDeviceList.size(); i++) {
            if (mSortedDeviceList.get(i).getDeviceId() == deviceId) {
                return i;
            }
        }
        return -1;
    }

    public synchronized Device getDeviceByDeviceID(int deviceId) {
        for (Device device : mOriginDeviceList) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    public synchronized Device getDeviceByChannel(Channel channel) {
        if (channel == null) {
            return null;
        }
        Device owner = channel.getDevice();
        if (owner != null && mOriginDeviceList.contains(owner)) {
            return owner;
        }
        return getDeviceByDeviceID(channel.getDeviceId());
    }

    public synchronized Device getDeviceByUID(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (Device device : mOriginDeviceList) {
            if (uid.equalsIgnoreCase(device.getDeviceUid())) {
                return device;
            }
        }
        return null;
    }

    /**
     * Push messages name the device by the UID it registered for push, which is its own UID
     * unless it pushes under a separate one.
     */
    public synchronized Device getDeviceByPushUID(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (Device device : mOriginDeviceList) {
            if (uid.equalsIgnoreCase(device.getPushUID())) {
                return device;
            }
        }
        return getDeviceByUID(uid);
    }

    public synchronized Device getDeviceByIP(String ip, String port) {
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        for (Device device : mOriginDeviceList) {
            if (ip.equalsIgnoreCase(device.getDeviceIp()) && TextUtils.equals(port, device.getDevicePort())) {
                return device;
            }
        }
        return null;
    }

    public synchronized Device getDeviceByEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        for (Device device : mOriginDeviceList) {
            DBDeviceInfo info = device.getDBDeviceInfo();
            if (info != null && email.equalsIgnoreCase(info.getDeviceEmail())) {
                return device;
            }
        }
        return null;
    }

    /************************** channels **************************/

    /**
     * @param isSorted true for the shown order of devices and of each device's channels, false for
     *                 the order they were added
     */
    public synchronized List<Channel> getAllChannels(boolean isSorted) {
        List<Channel> channels = new ArrayList<>();
        for (Device device : isSorted ? mSortedDeviceList : mOriginDeviceList) {
            List<Channel> deviceChannels = isSorted ? device.getChannelListSorted() : device.getChannelListUnsorted();
            if (deviceChannels != null) {
                channels.addAll(deviceChannels);
            }
        }
        return channels;
    }

    /**
     * The channels the user may pick for live view: the usable channels of every device except
     * base stations, in the shown order.
     */
    public synchronized List<Channel> getAllSelectableChannels() {
        List<Channel> channels = new ArrayList<>();
        for (Device device : mSortedDeviceList) {
            if (device.getIsBaseStationDevice()) {
                continue;
            }
            List<Channel> deviceChannels = device.getAvailableChannelListSorted();
            if (deviceChannels != null) {
                channels.addAll(deviceChannels);
            }
        }
        return channels;
    }

    public synchronized void setAllChannelsNotSel() {
        for (Channel channel : getAllChannels(false)) {
            channel.setIsSelected(0);
        }
    }

    public synchronized void setAllChannelsAlarmNotSel() {
        for (Channel channel : getAllChannels(false)) {
            channel.setIsAlarmSelected(0);
        }
    }

    /**
     * @param deviceIndex  position of the device in the shown order
     * @param channelIndex position of the channel in the device's shown order
     */
    public synchronized Channel getChannelByIndex(int deviceIndex, int channelIndex) {
        Device device = getDeviceAtIndex(deviceIndex);
        if (device == null) {
            return null;
        }
        List<Channel> channels = device.getChannelListSorted();
        if (channels == null || channelIndex < 0 || channelIndex >= channels.size()) {
            return null;
        }
        return channels.get(channelIndex);
    }

    /**
     * @param channelId the channel's number on its device (Channel.getChannelId)
     */
    public synchronized Channel getChannelByDeviceIdAndChannelId(int deviceId, int channelId) {
        Device device = getDeviceByDeviceID(deviceId);
        if (device == null) {
            return null;
        }
        for (Channel channel : device.getChannelListUnsorted()) {
            if (channel.getChannelId() == channelId) {
                return channel;
            }
        }
        return null;
    }

    /**
     * @return the instance held in the list for the channel, which may be a copy
     */
    public Channel getChannelByChannel(Channel channel) {
        if (channel == null) {
            return null;
        }
        return getChannelByDeviceIdAndChannelId(channel.getDeviceId(), channel.getChannelId());
    }

    /************************** editing **************************/

    public void setEdittingDevice(Device device) {
        mEdittingDevice = device;
    }

    public Device getEdittingDevice() {
        return mEdittingDevice;
    }

    public void setEdittingChannel(Channel channel) {
        mEdittingChannel = channel;
    }

    public Channel getEdittingChannel() {
        return mEdittingChannel;
    }
}
