/*
 * Binds one row of a device-choosing list from an AddDeviceItem's two status codes. bindViewData
 * first resets what earlier binds of this reused holder may have changed. A switch on bgStatus
 * then sets the background, the right-hand check icon and the update label, and a second switch on
 * bindStatus sets the status text. Because the second switch runs last, its visibility for
 * mTvBindStatus wins. Codes outside 0 to 3 change nothing in their switch, so those views keep
 * their previous state.
 */
package com.android.bc.deviceList.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.AddDeviceItem;
import com.android.bc.util.Utility;

public class AddDeviceHolder extends AbsViewHolder<AddDeviceItem> {
    private final View mContainer;
    private TextView mTvDeviceName;
    private TextView mTvBindStatus;
    private ImageView mImCheck;
    private TextView mTvUpdate;
    private ImageView mImIcon;
    private TextView mTVChosen;
    private View mImCheked;

    public AddDeviceHolder(View v) {
        super(v);
        mContainer = v;
        findViews(mContainer);
    }

    private void findViews(View view) {
        mTvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        mTvBindStatus = (TextView) view.findViewById(R.id.tv_bind_status);
        mImCheck = (ImageView) view.findViewById(R.id.im_check);
        mTvUpdate = (TextView) view.findViewById(R.id.tv_update);
        mImIcon = (ImageView) view.findViewById(R.id.icon_add_device);
        mTVChosen = (TextView) view.findViewById(R.id.tv_chosen);
        mImCheked = view.findViewById(R.id.im_checked);
    }

    @Override
    public void bindViewData(AddDeviceItem item) {
        mTvDeviceName.setText(item.getDeviceName());
        // Stops the rotation that bgStatus 3 starts, so a reused row does not keep spinning.
        mImCheck.clearAnimation();
        // The checked mark is shown only by bgStatus 1 below; every other code hides it here.
        if (item.getBgStatus() != 1) {
            mImCheked.setVisibility(View.GONE);
        }
        // Undoes the error icon and grey text that bindStatus 3 sets. For bindStatus 3 the icon
        // and colours are set only in bgStatus case 0, so other bgStatus codes keep what was
        // there. Text is light (e1e1e1) at night and dark (333333) by day.
        if (item.getBindStatus() != 3) {
            mImIcon.setImageResource(R.drawable.cloud_adddevice_deviceicon);
            mTvBindStatus.setTextColor(Utility.getIsNightMode()?0xffe1e1e1:0xff333333);
            mTvDeviceName.setTextColor(Utility.getIsNightMode()?0xffe1e1e1:0xff333333);
        }

        switch (item.getBgStatus()) {
            case 0:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell);
                // With bgStatus 0 the right side depends on bindStatus: 2 shows the update label,
                // 3 shows the linked icon with the error device icon, and anything else shows an
                // empty selection circle.
                if (item.getBindStatus() == 2) {
                    mTvUpdate.setVisibility(View.VISIBLE);
                    mImCheck.setVisibility(View.GONE);
                } else if (item.getBindStatus() == 3) {
                    mTvUpdate.setVisibility(View.GONE);
                    mImCheck.setVisibility(View.VISIBLE);
                    mImCheck.setImageResource(R.drawable.cloud_adddevice_linked);
                    mImIcon.setImageResource(R.drawable.cloud_adddevice_deviceicon_error);
                    mTvBindStatus.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                    mTvDeviceName.setTextColor(Utility.getResColor(R.color.black_level_5_e1e1e1));
                } else {
                    mTvUpdate.setVisibility(View.GONE);
                    mImCheck.setVisibility(View.VISIBLE);
                    mImCheck.setImageResource(R.drawable.common_unselected);
                }
                break;
            case 1:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.GONE);
                mImCheked.setVisibility(View.VISIBLE);
                // Hidden here, but bindStatus 1, 2 or 3 makes it visible again in the next switch;
                // for example, bgStatus 1 with bindStatus 2 still shows the upgrade text.
                mTvBindStatus.setVisibility(View.GONE);
                break;
            case 2:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell_click);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.VISIBLE);
                mImCheck.setImageResource(R.drawable.select_video_sel);
                break;
            // Code 3 shows a spinning progress icon on the clicked background.
            case 3:
                mContainer.setBackgroundResource(R.drawable.cloud_adddevice_cell_click);
                mTvUpdate.setVisibility(View.GONE);
                mImCheck.setVisibility(View.VISIBLE);
                mImCheck.setImageResource(R.drawable.progress_black);
                mImCheck.startAnimation(Utility.getRotateProgressAnimation());
                break;
        }

        switch (item.getBindStatus()) {
            case 0:
                mTvBindStatus.setVisibility(View.GONE);
                break;
            case 1:
                mTvBindStatus.setVisibility(View.VISIBLE);
                mTvBindStatus.setText(Utility.getResString(R.string.common_bind_ipc_failed));
                break;
            case 2:
                mTvBindStatus.setVisibility(View.VISIBLE);
                mTvBindStatus.setText(Utility.getResString(R.string.common_view_upgrade_button));
                break;
            case 3:
                mTvBindStatus.setVisibility(View.VISIBLE);
                mTvBindStatus.setText(Utility.getResString(R.string.cloud_store_settings_page_bind_by_others));
                break;

        }
        // Set on every bind, whatever the status codes.
        mTVChosen.setText(item.getChosenText());
    }

    @Override
    public void bindViewData(AddDeviceItem item, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(AddDeviceItem item) {

    }
}
