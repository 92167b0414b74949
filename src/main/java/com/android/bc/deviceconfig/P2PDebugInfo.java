package com.android.bc.deviceconfig;

import java.util.ArrayList;

/**
 * Filled by the device SDK for the diagnose page: the P2P library's version and IPv6 check, its
 * recent connection log lines, and the detail text of the SONG P2P module.
 */
public class P2PDebugInfo {
    private int v6Check;
    private String version = "";
    private final ArrayList<String> logs = new ArrayList<>();
    private String songP2pDetail = "";

    public int getV6Check() {
        return v6Check;
    }

    public void setV6Check(int v6Check) {
        this.v6Check = v6Check;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version == null ? "" : version;
    }

    public ArrayList<String> getLogs() {
        return logs;
    }

    /**
     * The SDK adds the log lines one by one; a new query starts from an empty list.
     */
    public void clearLogs() {
        logs.clear();
    }

    public void addLog(String log) {
        if (log != null) {
            logs.add(log);
        }
    }

    public String getSongP2pDetail() {
        return songP2pDetail;
    }

    public void setSongP2pDetail(String songP2pDetail) {
        this.songP2pDetail = songP2pDetail == null ? "" : songP2pDetail;
    }
}
