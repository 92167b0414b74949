package com.android.bc.remoteConfig.detect;

public class DetectArea {
}
