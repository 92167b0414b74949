/*
 * Turns a list of HDDInfo entries into InitHddConfigItem rows for the wizard's storage page,
 * showing name, selection, format flag, capacity, free space and a used-space string. Every row is
 * reported as disabled, so list row clicks do nothing. Instead, each row gets a listener that
 * flips the isSel flag directly on its HDDInfo. A null list yields an empty adapter, and setData
 * swaps the list without notifying observers.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

import java.util.List;

public class InitHddAdapter extends BaseAdapter
{
    private static final String TAG = InitHddAdapter.class.getSimpleName();

    private List<HDDInfo> mHddList;
    private Context mContext;
    /**
     * When true, every entry is labelled as an SD card, whatever its storage type.
     */
    private final boolean mIsIPC;

    /**
     * The list reference is stored as given, so selection changes land in the caller's own HDDInfo
     * objects.
     */
    public InitHddAdapter(Context context, List<HDDInfo> hddList, boolean isIpc)
    {
        this.mContext = context;
        this.mHddList = hddList;
        this.mIsIPC = isIpc;
    }

    @Override
    public int getCount()
    {
        if (null == mHddList)
        {
            return 0;
        }
        return mHddList.size();
    }

    @Override
    public Object getItem(int position)
    {
        if (null == mHddList)
        {
            return null;
        }
        return mHddList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        // Together with isEnabled returning false, this stops the list from treating rows as
        // clickable; selection goes through each row's own listener.
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        InitHddConfigItem item = null;

        // Recycled views are cast to InitHddConfigItem, so every view handed back to this adapter
        // must have been created by it.
        if (convertView == null)
        {
            item = new InitHddConfigItem(mContext);
        }
        else
        {
            item = (InitHddConfigItem) convertView;
        }

        applyData(position, item);

        return item;
    }

    private void applyData(int position, InitHddConfigItem item)
    {
        InitHddConfigItem.HddItemData data = new InitHddConfigItem.HddItemData();

        if (null == mHddList)
        {
            Log.e(getClass().getName(), "(applyData) --mHddList- is null");
            return;
        }

        HDDInfo hddInfo = mHddList.get(position);
        data.isSel = hddInfo.getIsSel();
        data.shouldFormat = hddInfo.getIsShouldFormat();
        // A listener bound to this position's HDDInfo is set on every bind, so a recycled row
        // toggles the entry it now shows.
        item.onSelClickListener(new HddSelClickListener(hddInfo));
        // Storage type 2 is shown as an SD card
        if (mIsIPC || 2 == hddInfo.getStorageType())
        {
            data.name = Utility.getResString(R.string.common_view_sdcard);
        }
        else
        {
            Utility.showErrorTag();
            data.name = mContext.getResources().getString(R.string.hdd_config_page_label) + "(" + hddInfo.getHDDLabel() + ")";
        }

        data.capacity = hddInfo.getHDDCapacity();
        data.free = hddInfo.getHDDFreeSpace();
        // Used space is (capacity - free) * 1024 in long arithmetic; for example, capacity 1000
        // and free 400 give 614400, which is passed to convertCapacity.
        data.usedStr = Utility.convertCapacity((data.capacity - data.free) * 1024L);
        item.setData(data);
    }

    /**
     * Observers are not notified here; the caller has to trigger a refresh itself.
     */
    public void setData(List<HDDInfo> hddList)
    {
        this.mHddList = hddList;
    }

    private static class HddSelClickListener implements View.OnClickListener
    {
        private HDDInfo hddInfo;

        public HddSelClickListener(HDDInfo hddInfo)
        {
            this.hddInfo = hddInfo;
        }

        @Override
        public void onClick(View v)
        {
            // Flips the flag on the model object only; the adapter itself is not notified.
            hddInfo.setIsSel(!hddInfo.getIsSel());
        }
    }
}
