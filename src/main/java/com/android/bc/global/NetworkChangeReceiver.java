/*
 * A single broadcast receiver that, on each connectivity broadcast, maps the active network to a
 * BC_NET_TYPE. Only when that type differs from the last one seen does it pass the type to the
 * registered observers. Observers are kept in a list without duplicates and guarded by that list's
 * own lock.
 */
package com.android.bc.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.android.bc.sdkdata.device.BC_NET_TYPE;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the connectivity broadcasts (registered by GlobalApplication) and tells its observers
 * whenever the kind of network the phone uses changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetworkChangeReceiver";

    public interface NetworkObserver {
        void onNetworkChanged(BC_NET_TYPE netType);
    }

    private static volatile NetworkChangeReceiver sInstance;

    private final List<NetworkObserver> mObservers = new ArrayList<>();
    /**
     * Starts as null and is compared by identity with each new type, so the first broadcast
     * notifies unless its mapped type is null too.
     */
    private BC_NET_TYPE mLastNetType;

    public static NetworkChangeReceiver getInstance() {
        if (sInstance == null) {
            synchronized (NetworkChangeReceiver.class) {
                if (sInstance == null) {
                    sInstance = new NetworkChangeReceiver();
                }
            }
        }
        return sInstance;
    }

    public void addNetworkObserver(NetworkObserver observer) {
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void removeNetworkObserver(NetworkObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        // When the service is missing, null is passed on as the network info and the mapping
        // decides the type.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        BC_NET_TYPE netType = BC_NET_TYPE.getNetWorkTypeByNetWork(
                connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo());
        // Connectivity broadcasts repeat for changes that keep the same kind of network.
        if (netType == mLastNetType) {
            return;
        }
        Log.d(TAG, "(onReceive) --- network type " + mLastNetType + " -> " + netType);
        mLastNetType = netType;

        List<NetworkObserver> observers;
        synchronized (mObservers) {
            // Observers are called from a copy taken under the lock, so an observer may add or
            // remove itself while being called.
            observers = new ArrayList<>(mObservers);
        }
        for (NetworkObserver observer : observers) {
            observer.onNetworkChanged(netType);
        }
    }
}
