package com.android.bc.remoteConfig.Model;

public class TimeLapsePictureDownLoadCommandQueue {
}
