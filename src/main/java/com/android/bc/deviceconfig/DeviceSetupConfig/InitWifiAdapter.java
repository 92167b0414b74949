/*
 * RecyclerView adapter that lists Wi-Fi networks during setup. Each ItemContent row shows an SSID,
 * a signal icon, a lock icon and an optional band icon. The caller fills the public mWifiList or
 * swaps it with setWifiList, highlights one row with setSelectItem, and receives taps through
 * OnItemClickListener, which reports the row index. Changing the list does not notify the view;
 * only setSelectItem can call notifyDataSetChanged.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InitWifiAdapter extends RecyclerView.Adapter<InitWifiAdapter.ViewHolder>
{
    private Context mContext;
    private LayoutInflater inf;

    public List<ItemContent> mWifiList;

    private OnItemClickListener mOnItemClickListener;
    /**
     * -1 means no row is highlighted; any index outside the list also highlights nothing.
     */
    private int mSelectedIndex = -1;

    public InitWifiAdapter(Context context)
    {
        mContext = context;
        inf = LayoutInflater.from(mContext);
        // Starts as a synchronized list, but setWifiList replaces it with whatever list the caller
        // passes.
        mWifiList = Collections.synchronizedList(new ArrayList<ItemContent>());
    }

    @Override
    public InitWifiAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = inf.inflate(R.layout.init_wifi_item, parent, false);
        return new InitWifiAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InitWifiAdapter.ViewHolder viewHolder, int position)
    {
        if (viewHolder == null)
        {
            return;
        }

        if (mWifiList == null)
        {
            Log.e(this.getClass().getName(), "(onBindViewHolder) --- mCountryByAlphaList is null");
            return;
        }

        //listening to the click of the list
        if(mOnItemClickListener != null){
            // The click handler is attached at bind time only if a listener is already set. A
            // listener set later therefore only reaches rows bound after that.
            itemOnClick(viewHolder);
        }

        // A position outside the list leaves the holder showing its previous content.
        if (position >= 0 && position < mWifiList.size())
        {
            ItemContent item = mWifiList.get(position);
            viewHolder.ssidNameTv.setText(item.ssidName);


            int intensityRes = R.drawable.setting_netword_wifiicon_1;
            // Signal mapping: 0 shows wifiicon_4, 1 shows wifiicon_3 and 2 shows wifiicon_2. Any
            // other value keeps the wifiicon_1 default.
            if (0 == item.signalIntensity)
            {
                intensityRes = R.drawable.setting_netword_wifiicon_4;
            }
            else if (1 == item.signalIntensity)
            {
                intensityRes = R.drawable.setting_netword_wifiicon_3;
            }
            else if (2 == item.signalIntensity)
            {
                intensityRes = R.drawable.setting_netword_wifiicon_2;
            }
            viewHolder.intensityImg.setImageResource(intensityRes);

            if (position == mSelectedIndex)
            {
                viewHolder.ssidNameTv.setTextColor(Utility.getResColor(R.color.common_blue));
            }
            else
            {
                // Unselected rows take their text color from night mode, which resets a recycled
                // view that was previously highlighted.
                viewHolder.ssidNameTv.setTextColor(Utility.getResColor(
                        !Utility.getIsNightMode() ? R.color.text_color_333333 : R.color.text_color_e1e1e1));
            }

            viewHolder.lockImg.setVisibility(item.isLocked ? View.VISIBLE : View.GONE);

            // Band 1 shows the 2.4G icon and band 2 the 5G icon; any other value hides the icon.
            if(item.wifiFrequency == 1)
            {
                viewHolder.wifiFrequency.setVisibility(View.VISIBLE);
                viewHolder.wifiFrequency.setImageResource(R.drawable.network_24g);
            }
            else if(item.wifiFrequency == 2)
            {
                viewHolder.wifiFrequency.setVisibility(View.VISIBLE);
                viewHolder.wifiFrequency.setImageResource(R.drawable.network_5g);
            }
            else
            {
                viewHolder.wifiFrequency.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        if (mWifiList == null)
        {
            Log.e(this.getClass().getName(), "(getItemCount) --- mCountryByAlphaList is null");
            return 0;
        }

        return mWifiList.size();
    }

    // Item Click
    private void itemOnClick(final RecyclerView.ViewHolder holder)
    {
         holder.itemView.setOnClickListener((View v) ->
         {
             // The position is read at click time rather than captured at bind, so it reflects the
             // row's current layout position. It is checked against the current list size before
             // being reported.
             int index = holder.getLayoutPosition();
             if(index>=0 && index < mWifiList.size()){
                 mOnItemClickListener.onItemClickListener(holder.itemView, index);
             }
         });
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView ssidNameTv;
        ImageView intensityImg;
        ImageView lockImg;
        ImageView wifiFrequency;

        public ViewHolder(View itemView){
            super(itemView);

            ssidNameTv = (TextView) itemView.findViewById(R.id.ssid_name);
            intensityImg = (ImageView) itemView.findViewById(R.id.signal_intensity);
            lockImg = (ImageView) itemView.findViewById(R.id.lock_img);
            wifiFrequency = (ImageView) itemView.findViewById(R.id.wifi_settings_frequency);
        }
    }

    public class ItemContent
    {
        public ItemContent(String name,
                           int intensity,
                           boolean isLock,
                           int wifiFreq)
        {
            ssidName = name;
            signalIntensity = intensity;
            isLocked = isLock;
            wifiFrequency = wifiFreq;
        }

        public String ssidName;
        public int signalIntensity;
        public boolean isLocked;
        public int wifiFrequency;
    }

    // Interface for listening to item clicks
    public interface OnItemClickListener{
        void onItemClickListener(View view, int position);
    }

    /**
     * Set an item click listener
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setSelectItem(int select, boolean isNotify)
    {
        // Does nothing if the index is unchanged. Otherwise it stores the index and refreshes the
        // whole list only when isNotify is true; with false, the caller must refresh the view.
        if(select!=mSelectedIndex) {
            mSelectedIndex = select;
            if (isNotify) {
                notifyDataSetChanged();
            }
        }
    }

    public void setWifiList(List<ItemContent> list)
    {
        // Replaces the list reference without notifying the view, so the caller must refresh it.
        mWifiList = list;
    }
}
