package com.android.bc.account.bean;

import java.util.List;

/**
 * One device of the account's device list. Gson fills it from the JSON keys that match the field
 * names; a missing key leaves the default.
 */
public class UserDeviceListItemInfo {
    public static final String STATUS_ASSOCIATED = "associated";

    public static final String PERMISSION_PREVIEW = "preview";
    public static final String PERMISSION_PLAYBACK = "playback";
    public static final String PERMISSION_TALK = "talk";
    public static final String PERMISSION_PTZ = "ptz";
    public static final String PERMISSION_PUSH = "push";
    public static final String PERMISSION_CLOUD_VIDEO = "cloud_video";

    public String uid;
    public String title;
    public String type;
    public String model;
    /**
     * "associated" while the device is bound to the account, "non-associated" otherwise.
     */
    public String status;
    public long associatedAt;
    public long createdAt;
    public long modifiedAt;
    public boolean loginEverywhere;
    public FeatureSet featureSet;
    /**
     * Present only for a device that another account shared with this one.
     */
    public SharedInfo sharedInfo;

    public boolean getIsAssociated() {
        return STATUS_ASSOCIATED.equals(status);
    }

    public boolean isShared() {
        return sharedInfo != null;
    }

    public boolean isPreviewShared() {
        return hasSharedPermission(PERMISSION_PREVIEW);
    }

    public boolean isPlaybackShared() {
        return hasSharedPermission(PERMISSION_PLAYBACK);
    }

    public boolean isTalkShared() {
        return hasSharedPermission(PERMISSION_TALK);
    }

    public boolean isPTZShared() {
        return hasSharedPermission(PERMISSION_PTZ);
    }

    public boolean isPushShared() {
        return hasSharedPermission(PERMISSION_PUSH);
    }

    public boolean isCloudVideoShared() {
        return hasSharedPermission(PERMISSION_CLOUD_VIDEO);
    }

    private boolean hasSharedPermission(String permission) {
        return sharedInfo != null && sharedInfo.permissions != null
                && sharedInfo.permissions.contains(permission);
    }

    public static class FeatureSet {
        public SmartHomeItem googleHome;
        public SmartHomeItem amazonAlexa;
        public boolean mainStreamEnabled;
        public boolean extStreamEnabled;
    }

    /**
     * A bit set of smart-home features: a feature is on where its bit is set in both.
     */
    public static class SmartHomeItem {
        public int enabled;
        public int features;
    }

    public static class SharedInfo {
        /**
         * Account name of the owner who shared the device.
         */
        public String owner;
        public List<String> permissions;
    }
}
