/*
 * Binds a device entry: the header views are set straight from the DeviceItem, and the device's
 * cameras are shown in a nested RecyclerView whose adapter is fed item.cameras. A full bind
 * reloads the whole camera list. A payload bind either refreshes one header part or sends a new
 * payload to the single camera row at the payload's index, so the other camera rows are not bound
 * again. Taps go to the RF listener or to the event listener of the entry held in mData, and
 * endAnimation walks the nested rows to stop their loading animations.
 */
package com.android.bc.deviceList.viewholder;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.DeviceItem;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

/**
 * Row of a device with several cameras: a header (name, state, RF, PIR, binocular mode and settings
 * buttons) over the list of its cameras.
 */
public class DeviceItemHolder extends AbsViewHolder<DeviceItem> implements View.OnClickListener, AnimateHolder {

    private final View mHeader;
    private final TextView mTitle;
    private final TextView mSubTitle;
    private final View mSettingBtn;
    private final ImageView mRfBtn;
    private final View mBinoModeBtn;
    private final ImageView mPirBtn;
    private final View mMarkExist;
    private final RecyclerView mCameras;
    /**
     * Created once per holder with an empty list and reused across binds; loadData and setData
     * replace its content.
     */
    private final BCRecyclerAdapter mCameraAdapter;
    private DeviceItem mData;

    public DeviceItemHolder(View itemView) {
        super(itemView);
        mHeader = getView(R.id.device_item_header);
        mTitle = getView(R.id.device_name);
        mSubTitle = getView(R.id.device_state_tip);
        mSettingBtn = getView(R.id.device_item_setting);
        mRfBtn = getView(R.id.device_item_rf);
        mBinoModeBtn = getView(R.id.device_item_bino_mode);
        mPirBtn = getView(R.id.device_item_pir);
        mMarkExist = getView(R.id.device_item_mark_exist);
        mCameras = getView(R.id.device_item_cameras);
        // The camera list is a vertical linear list, and with nested scrolling off it leaves
        // scroll gestures to the outer list.
        mCameras.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        mCameras.setNestedScrollingEnabled(false);
        mCameraAdapter = new BCRecyclerAdapter(new java.util.ArrayList<>());
        mCameras.setAdapter(mCameraAdapter);
        mHeader.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mBinoModeBtn.setOnClickListener(this);
        mPirBtn.setOnClickListener(this);
        mRfBtn.setOnClickListener(this);
    }

    @Override
    public void bindViewData(DeviceItem item) {
        mData = item;
        mTitle.setText(item.title);
        setSubtitle(item);
        setRfView(item);
        setPirView(item);
        mBinoModeBtn.setVisibility(item.isBinocular ? View.VISIBLE : View.GONE);
        mBinoModeBtn.setSelected(item.isShowBinocularMode);
        // INVISIBLE rather than GONE keeps the mark's space, so the header does not shift when the
        // mark comes and goes.
        mMarkExist.setVisibility(item.needMarkExist ? View.VISIBLE : View.INVISIBLE);
        // A full bind rebinds every camera row of the device.
        mCameraAdapter.loadData(item.cameras);
    }

    /**
     * A channel index of -1 updates the header; any other index updates that camera only.
     */
    @Override
    public void bindViewData(DeviceItem item, Payload payload) {
        mData = item;
        // The index and view type are read before recycleUnchecked hands the payload back to the
        // pool, because the pooled object may be reused after that.
        int index = payload.getChannelSortedIndex();
        int viewType = payload.getViewType();
        payload.recycleUnchecked();
        // Out of range covers -1 and any index past the last camera; for example, index 3 on a
        // device with 3 cameras updates the header.
        if (index < 0 || index >= item.cameras.size()) {
            switch (viewType) {
                case Payload.TITLE:
                    mTitle.setText(item.title);
                    break;
                case Payload.PIR:
                    setPirView(item);
                    break;
                case Payload.RF:
                    setRfView(item);
                    break;
                // Every other view type, CONNECT_STATUS included, redoes the full bind, which also
                // reloads all camera rows.
                default:
                    bindViewData(item);
                    break;
            }
            return;
        }
        // The adapter gets the current list before the notify, so the changed row binds from the
        // new CameraItem.
        mCameraAdapter.setData(item.cameras);
        // The incoming payload has been recycled, so a new one is taken from the pool;
        // CameraItemHolder picks what to refresh from its view type.
        Payload cameraPayload = Payload.obtain();
        cameraPayload.setChannelSortedIndex(index);
        cameraPayload.setViewType(viewType);
        mCameraAdapter.notifyItemChanged(index, cameraPayload);
    }

    private void setSubtitle(DeviceItem item) {
        boolean isOpen = BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getStateString().equals(item.subtitle);
        // The tip hides only for the open-succeeded state or a null subtitle; an empty string
        // still leaves the view visible with no text.
        mSubTitle.setVisibility(isOpen || item.subtitle == null ? View.GONE : View.VISIBLE);
        mSubTitle.setText(item.subtitle);
    }

    private void setRfView(DeviceItem item) {
        // Hidden when rfStatus is 0 or the device is shared; the button is selected for any value
        // except 2.
        mRfBtn.setVisibility(item.rfStatus == 0 || item.isShareDevice ? View.GONE : View.VISIBLE);
        mRfBtn.setSelected(item.rfStatus != 2);
    }

    private void setPirView(DeviceItem item) {
        mPirBtn.setVisibility(item.pirStatus == 0 || item.isShareDevice ? View.GONE : View.VISIBLE);
        // The on icon shows only for value 2, and the button is disabled only for value 3.
        mPirBtn.setImageResource(item.pirStatus == 2 ? R.drawable.home_pir_on : R.drawable.home_pir_off);
        mPirBtn.setEnabled(item.pirStatus != 3);
    }

    /**
     * Shows, once, a tip next to the binocular mode button of this row. Returns false when the row
     * has no such button on screen.
     */
    public boolean showBinoModePopup(Context context) {
        // A view without a window token is not attached, and a popup anchored to it cannot be
        // shown, so the method returns false instead.
        if (mData == null || !mData.isBinocular || mBinoModeBtn.getVisibility() != View.VISIBLE
                || mBinoModeBtn.getWindowToken() == null) {
            return false;
        }
        View content = LayoutInflater.from(context).inflate(R.layout.bino_mode_tip_popup, null);
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        content.setOnClickListener(v -> popupWindow.dismiss());
        popupWindow.showAsDropDown(mBinoModeBtn);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (mData == null) {
            return;
        }
        // The RF button is handled before the event-listener check, so it works even when the
        // entry has no event listener.
        if (v == mRfBtn) {
            if (mData.getRfButtonListener() != null) {
                mData.getRfButtonListener().onClick(v);
            }
            return;
        }
        DeviceItem.EventListener listener = mData.getEventListener();
        if (listener == null) {
            return;
        }
        if (v == mHeader) {
            listener.onHeaderClick(v);
        } else if (v == mSettingBtn) {
            listener.onDeviceSettingClick(v);
        } else if (v == mBinoModeBtn) {
            listener.onDeviceBinoModeClick(v);
        } else if (v == mPirBtn) {
            listener.onCameraPirButtonClick(v);
        }
    }

    @Override
    public void endAnimation() {
        // Only the nested rows attached at this moment are visited.
        for (int i = 0; i < mCameras.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mCameras.getChildViewHolder(mCameras.getChildAt(i));
            if (holder instanceof AnimateHolder) {
                ((AnimateHolder) holder).endAnimation();
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(DeviceItem item) {
    }
}
