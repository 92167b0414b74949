package com.android.bc.remoteConfig.aidl;

public class FileInfo {
}
