package com.android.bc.remoteConfig.email;

public interface RemoteEmailHomeContract {
}
