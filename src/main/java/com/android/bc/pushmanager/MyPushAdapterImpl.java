/*
 * Adapts the push interface by forwarding each of its three calls, unchanged, to a single delegate
 * push implementation created along with the adapter.
 */
package com.android.bc.pushmanager;

import android.content.Context;

import com.example.pushinterface.PushAdapter;
import com.mcu.tenpush.TencentPushImpl;

public class MyPushAdapterImpl implements PushAdapter{
    private final TencentPushImpl delegate = new TencentPushImpl();
    @Override
    public void initPushSdk(Context context) {
        delegate.initPushSdk(context);
    }

    @Override
    public String getToken(Context context) {
        return delegate.getToken(context);
    }

    @Override
    public String getType() {
        return delegate.getType();
    }
}
