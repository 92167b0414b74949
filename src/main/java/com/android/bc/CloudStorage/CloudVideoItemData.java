/*
 * Holds one cloud recording's display data: name, snapshot url, size in bytes, device name and
 * expiry in epoch millis. Non-empty date text at index 0 makes that record the all-day cell.
 */
package com.android.bc.CloudStorage;

public class CloudVideoItemData {
    public String fileName = "";
    public String url = "";
    public int size;
    public String deviceName = "";
    public long expireTime;//过期时间

    //只类型为全天的时候，才会赋值
    private String dateText;

    public CloudVideoItemData(String fileName, String url, int fileSize, String devName, long expireTime) {
        this.fileName = fileName;
        this.url = url;
        size = fileSize;
        this.deviceName = devName;
        this.expireTime = expireTime;
    }

    public void setDateText(String date) {
        this.dateText = date;
    }

    /**
     * Null until setDateText is called; TextUtils.isEmpty treats null as empty.
     */
    public String getDataText() {
        return dateText;
    }
}
