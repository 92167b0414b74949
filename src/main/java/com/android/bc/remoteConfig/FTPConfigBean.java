package com.android.bc.remoteConfig;

import android.text.TextUtils;

import java.util.Arrays;

/**
 * FTP upload settings of a device as the device reports them, with what it supports. -1 in a
 * number field means the user left the field empty or typed no number.
 */
public class FTPConfigBean {
    // The file length, in MB, that the device accepts.
    public static final int MIN_FILE_LENGTH = 10;
    public static final int MAX_FILE_LENGTH = 1024;
    public static final int MAX_PORT = 65535;

    public String server = "";
    public int iPort;
    public String username = "";
    public String password = "";
    public boolean anonymous;
    public String remoteDir = "";
    public int iStreamType;
    public int iInterval;
    public int iwFileLen;
    public int eTransportMode;
    public int[] intervals = new int[0];
    public int iSupportInterval;
    public int iSupportStreamType;
    public int iSupportTransportMode;
    public boolean bSupportTest;
    public int passwordMaxLen;

    public FTPConfigBean copy() {
        FTPConfigBean bean = new FTPConfigBean();
        bean.server = server;
        bean.iPort = iPort;
        bean.username = username;
        bean.password = password;
        bean.anonymous = anonymous;
        bean.remoteDir = remoteDir;
        bean.iStreamType = iStreamType;
        bean.iInterval = iInterval;
        bean.iwFileLen = iwFileLen;
        bean.eTransportMode = eTransportMode;
        bean.intervals = intervals == null ? new int[0] : intervals.clone();
        bean.iSupportInterval = iSupportInterval;
        bean.iSupportStreamType = iSupportStreamType;
        bean.iSupportTransportMode = iSupportTransportMode;
        bean.bSupportTest = bSupportTest;
        bean.passwordMaxLen = passwordMaxLen;
        return bean;
    }

    /**
     * The server can be reached with these settings: a server, a port in range, and a user unless
     * the login is anonymous.
     */
    public boolean judgeCanTest() {
        if (TextUtils.isEmpty(server) || iPort <= 0 || iPort > MAX_PORT) {
            return false;
        }
        return anonymous || !TextUtils.isEmpty(username);
    }

    /**
     * The settings can be sent: those of the test, a password no longer than the device takes, an
     * interval when one is asked for, and a file length in range. An empty file length is allowed,
     * as the page fills it with the smallest length before sending.
     */
    public boolean judgeCanSave() {
        if (!judgeCanTest()) {
            return false;
        }
        if (!anonymous && passwordMaxLen > 0 && password != null && password.length() > passwordMaxLen) {
            return false;
        }
        if (iSupportInterval > 0 && iInterval == -1) {
            return false;
        }
        return iwFileLen == -1 || (iwFileLen >= MIN_FILE_LENGTH && iwFileLen <= MAX_FILE_LENGTH);
    }

    @Override
    public String toString() {
        // The password is left out of logs.
        return "FTPConfigBean{server='" + server + "', port=" + iPort + ", username='" + username
                + "', anonymous=" + anonymous + ", remoteDir='" + remoteDir + "', streamType=" + iStreamType
                + ", interval=" + iInterval + ", fileLen=" + iwFileLen + ", transportMode=" + eTransportMode
                + ", intervals=" + Arrays.toString(intervals) + ", supportTest=" + bSupportTest + "}";
    }
}
