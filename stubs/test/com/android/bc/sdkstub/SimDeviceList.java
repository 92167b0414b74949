// Stand-in for the device SDK (test scope): reads the devices the simulated SDK knows from a
// settings file, path from the system property "sim.devices" (default stubs/devices.properties in
// the working folder). Each device is a group of keys "device.<n>.<key>"; see that file.
package com.android.bc.sdkstub;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TreeSet;

public final class SimDeviceList {
    private static final String TAG = "SimDeviceList";

    public static final String PROPERTY_PATH = "sim.devices";
    public static final String DEFAULT_PATH = "stubs/devices.properties";

    private static final String DEFAULT_USER = "admin";
    private static final int DEFAULT_PORT = 9000;

    private SimDeviceList() {
    }

    public static List<SimDevice> load() {
        String path = System.getProperty(PROPERTY_PATH, DEFAULT_PATH);
        List<SimDevice> devices = new ArrayList<>();
        File file = new File(path);
        if (!file.isFile()) {
            Log.e(TAG, "(load) --- no device settings at " + file.getAbsolutePath());
            return devices;
        }
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            Log.e(TAG, "(load) --- " + e.getMessage());
            return devices;
        }
        TreeSet<Integer> indexes = new TreeSet<>();
        for (String key : properties.stringPropertyNames()) {
            String[] parts = key.split("\\.");
            if (parts.length >= 3 && "device".equals(parts[0])) {
                try {
                    indexes.add(Integer.parseInt(parts[1]));
                } catch (NumberFormatException ignored) {
                    Log.e(TAG, "(load) --- bad key " + key);
                }
            }
        }
        for (int index : indexes) {
            SimDevice device = parseDevice(properties, index);
            if (device != null) {
                Log.d(TAG, "(load) --- " + device);
                devices.add(device);
            }
        }
        return devices;
    }

    private static SimDevice parseDevice(Properties properties, int index) {
        String prefix = "device." + index + ".";
        String uid = properties.getProperty(prefix + "uid", "");
        String ip = properties.getProperty(prefix + "ip", "");
        if (uid.trim().isEmpty() && ip.trim().isEmpty()) {
            Log.e(TAG, "(parseDevice) --- device " + index + " has neither uid nor ip");
            return null;
        }
        int type = parseType(properties.getProperty(prefix + "type", "IPC"));
        int channels = parseInt(properties.getProperty(prefix + "channels"), SimDevice.TYPE_NVR == type ? 4 : 1);
        SimDevice device = new SimDevice(index,
                properties.getProperty(prefix + "name", "Device " + index),
                uid, ip,
                parseInt(properties.getProperty(prefix + "port"), DEFAULT_PORT),
                properties.getProperty(prefix + "model", "SIM-" + index),
                type, channels);
        device.firmware = properties.getProperty(prefix + "firmware", device.firmware);
        device.hardware = properties.getProperty(prefix + "hardware", device.hardware);
        device.mac = properties.getProperty(prefix + "mac", device.mac);
        device.addAbilities(properties.getProperty(prefix + "abilities"));
        device.isQrSetupUid = Boolean.parseBoolean(properties.getProperty(prefix + "qrsetup", "false").trim());

        device.users.add(new SimDevice.User(properties.getProperty(prefix + "user", DEFAULT_USER),
                properties.getProperty(prefix + "password", ""), SimDevice.PRIORITY_ADMINISTRATOR));
        // More users: name:password:priority, comma separated.
        for (String entry : split(properties.getProperty(prefix + "users"))) {
            String[] fields = entry.split(":");
            device.users.add(new SimDevice.User(fields[0], fields.length > 1 ? fields[1] : "",
                    fields.length > 2 ? parseInt(fields[2], SimDevice.PRIORITY_COMMON_USER)
                            : SimDevice.PRIORITY_COMMON_USER));
        }

        device.wifiSsid = properties.getProperty(prefix + "wifi.ssid", "");
        device.wifiPassword = properties.getProperty(prefix + "wifi.password", "");
        // Networks in reach: ssid:signal (0-100):password, comma separated; an ssid ending in * is open.
        for (String entry : split(properties.getProperty(prefix + "wifi.networks"))) {
            String[] fields = entry.split(":");
            String ssid = fields[0];
            boolean isOpen = ssid.endsWith("*");
            if (isOpen) {
                ssid = ssid.substring(0, ssid.length() - 1);
            }
            device.wifiNetworks.add(new SimDevice.WifiNetwork(ssid,
                    fields.length > 1 ? parseInt(fields[1], 50) : 50, !isOpen, fields.length > 2 ? fields[2] : ""));
        }

        // Disks: kind:capacityMB:freeMB with kind HDD or SD, comma separated (storage type 1 HDD, 2 SD).
        for (String entry : split(properties.getProperty(prefix + "disks"))) {
            String[] fields = entry.split(":");
            boolean isSd = "SD".equalsIgnoreCase(fields[0]);
            int capacity = fields.length > 1 ? parseInt(fields[1], 32000) : 32000;
            device.disks.add(new SimDevice.Disk(isSd ? 2 : 1, capacity,
                    fields.length > 2 ? parseInt(fields[2], capacity / 2) : capacity / 2,
                    (isSd ? "SD" : "HDD") + (device.disks.size() + 1)));
        }

        // A base station's cameras, one per channel: uid:name, comma separated.
        for (String entry : split(properties.getProperty(prefix + "cameras"))) {
            String[] fields = entry.split(":");
            device.boundCameras.add(new String[]{fields[0], fields.length > 1 ? fields[1] : fields[0]});
        }

        device.makeRecordings(parseInt(properties.getProperty(prefix + "records.days"), 0),
                properties.getProperty(prefix + "records.schedule", ""));
        return device;
    }

    /**
     * IPC, WIFI_IPC, NVR, WIFI_NVR, BATTERY or BASE (or the BC_DEVICE_TYPE_E number).
     */
    static int parseType(String type) {
        switch (type.trim().toUpperCase(Locale.US)) {
            case "NVR":
                return SimDevice.TYPE_NVR;
            case "WIFI_NVR":
                return SimDevice.TYPE_WIFI_NVR;
            case "WIFI_IPC":
            case "WIFI":
                return SimDevice.TYPE_WIFI_IPC;
            case "BATTERY":
            case "BATTERY_IPC":
                return SimDevice.TYPE_BATTERY;
            case "BASE":
            case "BASE_STATION":
                return SimDevice.TYPE_BASE;
            case "IPC":
                return SimDevice.TYPE_IPC;
            default:
                return parseInt(type, SimDevice.TYPE_IPC);
        }
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list == null) {
            return items;
        }
        for (String item : list.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    private static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
