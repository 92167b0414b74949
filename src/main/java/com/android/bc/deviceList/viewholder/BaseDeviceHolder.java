/*
 * Binds a base-station card: the name, a status overlay, total storage use and the number of bound
 * cameras. bindViewData runs a chain of checks on connection state, default credentials and
 * playback storage state, and each failing check shows the overlay with a message and returns
 * early. Only a fully ready device gets its disk sizes summed and its bind counts read into
 * fields, which refreshBaseCard and then setCameraNumberTv render. The loading animation runs only
 * while the device is opening and is stopped on every other overlay path. Clicks on the card body
 * and the settings icon go to the item's listener.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BaseDeviceItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.sdkdata.remoteConfig.HDD.HDDInfo;
import com.android.bc.util.Utility;

public class BaseDeviceHolder extends AbsViewHolder<BaseDeviceItem> implements View.OnClickListener {

    private LinearLayout llExist;

    private TextView baseName;
    private ImageView recycleItemConfig;

    private TextView baseCardCameraNumber;
    private ProgressBar baseCardStorage;
    private TextView storageTextView;

    private final View frState;
    private final TextView tvState;
    private ImageView mLoadingImage;

    private final View llContain;

    private BaseDeviceItem mData;
    /**
     * Totals over all disks from the last full bind, in whatever unit HDDInfo returns;
     * refreshBaseCard renders them.
     */
    private long mBaseCapacity;
    private long mBaseFreeSpace;
    private long mBaseUsedspace;

    /**
     * -1 means not known, as when the device has no bind info; setCameraNumberTv shows "-" in its
     * place.
     */
    private int totalBindNumber = -1;
    private int nowBindNumber = -1;
    private int totalCanBindNumber = -1;

    private AnimationDrawable mAnimationDrawable;

    public BaseDeviceHolder(View itemView) {
        super(itemView);
        llExist = itemView.findViewById(R.id.ll_exist);
        baseName = itemView.findViewById(R.id.base_name);
        recycleItemConfig = itemView.findViewById(R.id.recycle_item_config);

        baseCardCameraNumber = itemView.findViewById(R.id.base_card_camera_number);
        baseCardStorage = itemView.findViewById(R.id.base_card_storage);
        storageTextView = itemView.findViewById(R.id.storage_Textview);

        frState = itemView.findViewById(R.id.fr_state);

        mLoadingImage = itemView.findViewById(R.id.loading_state_progress);
        // The drawable comes from getLoadingDrawable and is installed before being read back, so
        // the cast below depends on what that method returns.
        mLoadingImage.setBackground(getLoadingDrawable());
        mAnimationDrawable = (AnimationDrawable) mLoadingImage.getBackground();
        tvState = itemView.findViewById(R.id.tv_state);
        llContain =  itemView.findViewById(R.id.ll_contain);
    }

    @Override
    public void bindViewData(BaseDeviceItem data) {
        mData = data;

        // INVISIBLE rather than GONE keeps the marker's space, so the layout does not shift
        // between items.
        llExist.setVisibility(data.needMarkExist ? View.VISIBLE : View.INVISIBLE);

        Device curDevice = data.getDevice();

        baseName.setText(curDevice.getDeviceName());


        // The listeners are set again on every bind, so a recycled holder forwards clicks to the
        // current item's listener. The card body goes through onClick and mData, while the
        // settings icon captures data directly.
        llContain.setOnClickListener(this);
        recycleItemConfig.setOnClickListener(view -> {
            data.listener.onSettingButtonClick(view);
        });

        // The checks run in order and each returns early, so a later check applies only once every
        // earlier one has passed; for example, an opened device with default credentials never
        // reaches the storage checks.
        if (curDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
            frState.setVisibility(View.VISIBLE);
            if (curDevice.getDeviceState() == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING) {
                startLoading();
            } else {
                stopLoading();
            }
            tvState.setText(curDevice.getDeviceState().getStateString(false));
            return;
        }

        if(curDevice.isDeviceUsernamePasswordDefault()){
            frState.setVisibility(View.VISIBLE);
            stopLoading();
            tvState.setText(R.string.common_not_init);
            return;
        }

        // playback HDD state 2: storage present but not initialized
        if (2 == curDevice.getPlaybackHddState()) {
            frState.setVisibility(View.VISIBLE);
            stopLoading();

            // Any disk with storage type 1 switches the message to the hard-disk wording; with no
            // such disk, or a null list, the message names an SD card.
            boolean isHDD = false;
            if (null != curDevice.getHDDList()) {
                for (HDDInfo hdd : curDevice.getHDDList()) {
                    if (1 == hdd.getStorageType()) {
                        isHDD = true;
                    }
                }
            }
            tvState.setText(String.format(Utility.getResString(R.string.base_device_list_base_have_not_init), isHDD
                    ? Utility.getResString(R.string.common_HDD) :
                    Utility.getResString(R.string.common_view_sdcard)));
            return;
        } else if (1 == curDevice.getPlaybackHddState()) {
            // playback HDD state 1: no storage
            frState.setVisibility(View.VISIBLE);
            stopLoading();
            tvState.setText(Utility.getResString(R.string.base_device_list_base_no_storage_tip));
            return;
        }

        frState.setVisibility(View.GONE);

        //在这里使用for循环添加每一个硬盘的容量进去。
        mBaseCapacity = 0;
        mBaseFreeSpace = 0;
        totalBindNumber = -1;
        nowBindNumber = -1;
        totalCanBindNumber = -1;


        if (null != curDevice.getHDDList()) {
            for (int index = 0; index < curDevice.getHDDList().size(); ++index) {
                mBaseCapacity += curDevice.getHDDList().get(index).getHDDCapacity();
                mBaseFreeSpace += curDevice.getHDDList().get(index).getHDDFreeSpace();
            }
        }
        // Example: two disks with capacities 500 and 1000 and free space 200 and 300 give a
        // capacity of 1500, free space of 500 and used space of 1000.
        mBaseUsedspace = mBaseCapacity - mBaseFreeSpace;


        BaseBindInfoList bindInfo = curDevice.getBasebindInfo();
        if (null != bindInfo) {
            totalBindNumber = bindInfo.getTotalBindSize();
            nowBindNumber = bindInfo.getBindingSize();
            totalCanBindNumber = curDevice.getBaseMaxBindNum();
        }

        refreshBaseCard();
    }


    public void refreshBaseCard() {
        // Both sizes are multiplied by 1024 before Utility.convertCapacity formats them.
        String storageCapacityStr = Utility.convertCapacity(mBaseUsedspace * 1024);
        String storageTotalCapacityStr = Utility.convertCapacity(mBaseCapacity * 1024);
        // A zero capacity skips the percentage and so avoids a division by zero; the bar then
        // keeps its earlier progress, while the text is still written. Example: 1000 used of 1500
        // gives 100000 / 1500 = 66 after integer truncation.
        if (0 != mBaseCapacity) {
            storageTextView.setVisibility(View.VISIBLE);

            int progressValue = (int) (mBaseUsedspace * 100 / mBaseCapacity);
            baseCardStorage.setProgress(progressValue);
        }
        storageTextView.setText(storageCapacityStr + "/" + storageTotalCapacityStr);

        setCameraNumberTv();
    }

    public void setCameraNumberTv() {
        // A total bind size of zero covers the card with the no-camera overlay and leaves the
        // count text unchanged.
        if (0 == totalBindNumber) {
            frState.setVisibility(View.VISIBLE);
            stopLoading();
            tvState.setText(R.string.base_device_list_base_no_camera_bound_tip);
            return;
        }

        // Example: 2 bound with an unknown maximum (-1) shows "2/-". The numerator is the binding
        // size and the denominator is the device's maximum, not the total bind size checked above.
        String bindNumStr = (-1 == nowBindNumber) ? "-" : "" + nowBindNumber;
        String totalBindNumStr = (-1 != totalCanBindNumber) ? "" + totalCanBindNumber : "-";

        baseCardCameraNumber.setText(String.format("%s/%s", bindNumStr, totalBindNumStr));
    }

    private void startLoading() {
        // The isRunning check avoids restarting an animation that is already playing when an
        // opening device is bound again.
        if (null != mAnimationDrawable && !mAnimationDrawable.isRunning()) {
            mAnimationDrawable.start();
        }
        mLoadingImage.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        if (null != mAnimationDrawable) {
            mAnimationDrawable.stop();
        }

        mLoadingImage.setVisibility(View.GONE);
    }

    @Override
    public void bindViewData(BaseDeviceItem model, Payload payload) {

    }

    @Override
    public void onViewDetachedFromWindow(BaseDeviceItem model) {

    }

    @Override
    public void onClick(View view) {
        // Relies on mData, which bindViewData sets; the click listener is also attached only
        // there.
        mData.listener.onPlayButtonClick(view);
    }
}
