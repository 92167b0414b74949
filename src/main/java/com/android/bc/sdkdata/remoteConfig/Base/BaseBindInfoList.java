package com.android.bc.sdkdata.remoteConfig.Base;

import java.util.ArrayList;
import java.util.List;

/**
 * The bind list of a base station: every camera it knows, bound now or not. Filled from the
 * SDK's reply to nativeGetBindInfo by the base's bind-info callback.
 */
public class BaseBindInfoList {
    private final ArrayList<BaseBindInfo> mBindInfoList = new ArrayList<>();

    /**
     * The live list: the callback fills it and pages remove unbound entries from it.
     */
    public ArrayList<BaseBindInfo> getBindInfoList() {
        return mBindInfoList;
    }

    /**
     * A new list of the entries bound now.
     */
    public List<BaseBindInfo> getBindingList() {
        List<BaseBindInfo> bindingList = new ArrayList<>();
        for (BaseBindInfo info : mBindInfoList) {
            if (info != null && info.getIsBind()) {
                bindingList.add(info);
            }
        }
        return bindingList;
    }

    public int getBindingSize() {
        return getBindingList().size();
    }

    public int getTotalBindSize() {
        return mBindInfoList.size();
    }

    @Override
    public String toString() {
        return "BaseBindInfoList{" + mBindInfoList + '}';
    }
}
