package com.android.bc.remoteConfig.aidl;

public interface IDownloadDelegate {
}
