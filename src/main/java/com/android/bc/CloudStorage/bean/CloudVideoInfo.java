package com.android.bc.CloudStorage.bean;

/**
 * One cloud video as the video API lists it. Times are UTC seconds, duration is in seconds and size
 * in bytes.
 */
public class CloudVideoInfo {
    public long id;
    public String title;
    public String uid;
    /**
     * Id of the account that owns the video; differs from the user's own id for shared devices.
     */
    public String owner;
    public String deviceName;
    public long createdAt;
    public long duration;
    public long size;
    public long expireAt;
    public String coverUrl;
}
