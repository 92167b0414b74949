package com.android.bc.remoteConfig;

import com.android.bc.deviceList.bean.Viewable;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one block of the recorder settings page: its mode (0 loading, 1 retry, 2 data, 3 hide
 * all) and, in data mode, its rows.
 */
public class RemoteSettingNvrPagerBean {
    public static final int MODE_LOADING = 0;
    public static final int MODE_RETRY = 1;
    public static final int MODE_DATA = 2;
    public static final int MODE_NONE = 3;

    private int mMode;
    private List<Viewable> mItemList = new ArrayList<>();

    public RemoteSettingNvrPagerBean(int mode) {
        mMode = mode;
    }

    public RemoteSettingNvrPagerBean(List<Viewable> itemList) {
        mMode = MODE_DATA;
        setItemList(itemList);
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public List<Viewable> getItemList() {
        return mItemList;
    }

    public void setItemList(List<Viewable> itemList) {
        mItemList = itemList == null ? new ArrayList<>() : itemList;
    }
}
