/*
 * Binds one list row that shows two cameras (entry0 and entry1) and one shared strip of device
 * status icons, all taken from a BinoItem. A full bind stores the item's listener, fills titles,
 * connection state and snapshots for both entries, then sets the signal, battery and cloud icons,
 * and last decides whether the strip shows at all. setStatusView must run after the icon setters,
 * because it reads the visibility they leave behind. A partial bind uses the payload's view type
 * to refresh only titles (0), connection state (1) or snapshots (2), then recycles the payload.
 * Clicks on a snapshot or edit icon go to the stored listener with entry index 0 or 1.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.DLBatteryView;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.BinoItem;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BinoItemHolder extends AbsViewHolder<BinoItem> implements View.OnClickListener, AnimateHolder {

    /**
     * Replaced on every full bind. onClick reads it when a tap happens and returns early while it
     * is null, so taps before the first bindViewData do nothing.
     */
    private BinoItem.EventListener listener;

    /**
     * initData and its helpers update the views held in icons0. icons1 is filled in initView from
     * the same view ids, without statusLayout.
     */
    private BinoItemHolder.Icons icons0;
    private BinoItemHolder.Icons icons1;

    /**
     * Views for one of the two cameras in the row. initView builds one instance per camera; the
     * second camera's view ids all contain a 2.
     */
    static class Entry {
        public View container;
        public View mEditName;

        public TextView title;
        public TextView onlineStatus;

        public ImageView snapShot;
        public ImageView snapShotMask;
        /**
         * Shows the loading animation while the entry is in the opening state.
         */
        public ImageView imSnapProgress;

        public CameraItem.EventListener listener;
        /**
         * The background of imSnapProgress, cast in initView. setConnectStatus starts it while the
         * entry is opening and stops it in the other states; endAnimation stops both.
         */
        public AnimationDrawable mAnimationDrawable;

        /**
         * Private, but the enclosing holder can still call it, as initView does.
         */
        private Entry() {
        }
    }

    /**
     * Index 0 and 1 in the listener callbacks refer to these two entries, in this order.
     */
    BinoItemHolder.Entry entry0;
    BinoItemHolder.Entry entry1;

    /**
     * Views are looked up once here, so every later bind reuses the same references.
     */
    public BinoItemHolder(View itemView) {
        super(itemView);
        initView();
    }

    @Override
    public void bindViewData(BinoItem bean) {
        // Stored before initListener runs. The click handlers read it when a tap happens, not when
        // they are attached.
        this.listener = bean.getListener();
        initData(bean);
        initListener();
    }

    @Override
    public void bindViewData(BinoItem bean, Payload payload) {
        // Any view type other than 0, 1 or 2 updates nothing, but the payload is still recycled
        // below.
        switch (payload.getViewType()) {
            case 0:
                // View type 0 refreshes only the two titles.
                entry0.title.setText(bean.entry0.title);
                entry1.title.setText(bean.entry1.title);
                break;
            case 1:
                // View type 1 recomputes the status text, progress, mask and edit icon for both
                // entries.
                setSubtitle(bean);
                break;
            case 2:
                // View type 2 reloads both snapshots from local files. View.post queues the load
                // on the UI thread after the current bind pass.
                entry0.snapShot.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().
                                displayImage("file://" + bean.entry0.snapImagePath,
                                        entry0.snapShot,
                                        Utility.getIsNightMode() ? DISPLAY_IMAGE_OPTION_NIGHT_MODE : DISPLAY_IMAGE_OPTION,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {

                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                // If the image fails to load, the darkening mask
                                                // stays hidden.
                                                entry0.snapShotMask.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                                // The mask is shown only while the status text is
                                                // visible. setConnectStatus hides that text only in
                                                // the open-succeeded state. For example, an entry
                                                // that is opening shows its text, so a snapshot that
                                                // finishes loading gets the mask.
                                                if (entry0.onlineStatus.getVisibility() == View.VISIBLE) {
                                                    entry0.snapShotMask.setVisibility(View.VISIBLE);
                                                } else {
                                                    entry0.snapShotMask.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {

                                            }
                                        });
                    }
                });
                // Same load for the second entry, with its own path, image view and mask.
                entry1.snapShot.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().
                                displayImage("file://" + bean.entry1.snapImagePath,
                                        entry1.snapShot,
                                        Utility.getIsNightMode() ? DISPLAY_IMAGE_OPTION_NIGHT_MODE : DISPLAY_IMAGE_OPTION,
                                        new ImageLoadingListener() {
                                            @Override
                                            public void onLoadingStarted(String imageUri, View view) {

                                            }

                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                entry1.snapShotMask.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                                if (entry1.onlineStatus.getVisibility() == View.VISIBLE) {
                                                    entry1.snapShotMask.setVisibility(View.VISIBLE);
                                                } else {
                                                    entry1.snapShotMask.setVisibility(View.GONE);
                                                }
                                            }

                                            @Override
                                            public void onLoadingCancelled(String imageUri, View view) {

                                            }
                                        });
                    }
                });
                break;
        }
        // Runs after every branch, including unknown view types, so the payload is handed back
        // exactly once per call.
        payload.recycleUnchecked();
    }

    /**
     * The holder itself handles all four clickable views. This runs on each full bind and sets the
     * same listener again.
     */
    private void initListener() {
        entry0.snapShot.setOnClickListener(this);
        entry0.mEditName.setOnClickListener(this);

        entry1.snapShot.setOnClickListener(this);
        entry1.mEditName.setOnClickListener(this);
    }

    /**
     * Order matters. The signal and battery setters and the cloud line must all run before
     * setStatusView, which reads the visibility they set.
     */
    private void initData(BinoItem bean) {

        setGoNetworkView(bean);
        setDLBatteryView(bean);


        // A null title leaves whatever text the view already shows. On a reused holder, that can
        // be text from an earlier bind.
        if (bean.entry0.title != null) {
            entry0.title.setText(bean.entry0.title);
        }
        if (bean.entry1.title != null) {
            entry1.title.setText(bean.entry1.title);
        }

        setSubtitle(bean);

        // Same deferred snapshot load and mask rule as payload view type 2.
        entry0.snapShot.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().
                        displayImage("file://" + bean.entry0.snapImagePath,
                                entry0.snapShot,
                                Utility.getIsNightMode() ? DISPLAY_IMAGE_OPTION_NIGHT_MODE : DISPLAY_IMAGE_OPTION,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        entry0.snapShotMask.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                        if (entry0.onlineStatus.getVisibility() == View.VISIBLE) {
                                            entry0.snapShotMask.setVisibility(View.VISIBLE);
                                        } else {
                                            entry0.snapShotMask.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
            }
        });
        entry1.snapShot.post(new Runnable() {
            @Override
            public void run() {
                ImageLoader.getInstance().
                        displayImage("file://" + bean.entry1.snapImagePath,
                                entry1.snapShot,
                                Utility.getIsNightMode() ? DISPLAY_IMAGE_OPTION_NIGHT_MODE : DISPLAY_IMAGE_OPTION,
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        entry1.snapShotMask.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                        if (entry1.onlineStatus.getVisibility() == View.VISIBLE) {
                                            entry1.snapShotMask.setVisibility(View.VISIBLE);
                                        } else {
                                            entry1.snapShotMask.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
            }
        });
        // Only icons0 gets the cloud icon. Its visibility feeds setStatusView on the next line.
        icons0.mImCloud.setVisibility(bean.isCloud() ? View.VISIBLE : View.GONE);
        setStatusView();
    }

    /**
     * Maps signalStrength 1 to 5 to bar drawables and networkType 1 to 3 to mobile-generation
     * drawables. A value of 0 or any out-of-range value hides that icon. Each icon is first made
     * visible again, so a hide from an earlier bind does not stick.
     */
    private void setGoNetworkView(BinoItem bean) {
        //==============================================每次设置图标状态===========================
        icons0.ivSignalStrength.setVisibility(View.VISIBLE);
        // Example: strength 3 shows signal_intensity_3, while 0, 7 or -1 hides the icon.
        switch (bean.signalStrength) {
            case 0:
                icons0.ivSignalStrength.setVisibility(View.GONE);
                break;
            case 1:
                icons0.ivSignalStrength.setImageResource(R.drawable.signal_intensity_1);
                break;
            case 2:
                icons0.ivSignalStrength.setImageResource(R.drawable.signal_intensity_2);
                break;
            case 3:
                icons0.ivSignalStrength.setImageResource(R.drawable.signal_intensity_3);
                break;
            case 4:
                icons0.ivSignalStrength.setImageResource(R.drawable.signal_intensity_4);
                break;
            case 5:
                icons0.ivSignalStrength.setImageResource(R.drawable.signal_intensity_5);
                break;
            default:
                icons0.ivSignalStrength.setVisibility(View.GONE);
        }

        // Made visible first for the same reason as the signal icon.
        icons0.ivNetworkType.setVisibility(View.VISIBLE);
        switch (bean.networkType) {
            case 0:
                icons0.ivNetworkType.setVisibility(View.GONE);
                break;
            case 1:
                icons0.ivNetworkType.setImageResource(R.drawable.mobile_g2);
                break;
            case 2:
                icons0.ivNetworkType.setImageResource(R.drawable.mobile_g3);
                break;
            case 3:
                icons0.ivNetworkType.setImageResource(R.drawable.mobile_g4);
                break;
            default:
                icons0.ivNetworkType.setVisibility(View.GONE);
        }

        // The signal container hides only when both icons are gone. For example, strength 0 with
        // network type 2 keeps it visible, showing just the mobile_g3 icon.
        icons0.mLlSignal.setVisibility(icons0.ivNetworkType.getVisibility() == View.GONE
                && icons0.ivSignalStrength.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
    }

    /**
     * Rechargeable devices use the percentage view plus a power-source icon. Other devices show
     * only a dry-battery icon in low or enough state. A negative batteryPercentage hides the
     * battery views in both cases.
     */
    private void setDLBatteryView(BinoItem bean) {
        //==============================================每次设置图标状态===========================
        if (bean.isChargeableBattery) {//说明该设备是可充电设备
            // Example: a percentage of -1 hides both views, so mLlBattery below also becomes GONE.
            if (bean.batteryPercentage >= 0) {
                icons0.DLBatteryView.setVisibility(View.VISIBLE);
                icons0.DLBatteryView.setBatteryPercentage(bean.batteryPercentage);

                // The display state chooses the power-source drawable and whether the percentage
                // view plays its charging animation.
                switch (bean.batteryStatus) {
                    case BinoItem.BATTERY_DISPLAY_HIDE:
                        icons0.batteryStatus.setVisibility(View.GONE);
                        icons0.DLBatteryView.stopChargingAnimation();
                        break;
                    case BinoItem.BATTERY_DISPLAY_ADAPTER_IDLE:
                        icons0.batteryStatus.setVisibility(View.VISIBLE);
                        icons0.batteryStatus.setImageResource(R.drawable.go_devicelist_adapter);
                        icons0.DLBatteryView.stopChargingAnimation();
                        break;
                    case BinoItem.BATTERY_DISPLAY_SOLAR_IDLE:
                        icons0.batteryStatus.setVisibility(View.VISIBLE);
                        icons0.batteryStatus.setImageResource(R.drawable.go_devicelist_solar);
                        icons0.DLBatteryView.stopChargingAnimation();
                        break;
                    case BinoItem.BATTERY_DISPLAY_ADAPTER_CHARGING:
                        icons0.batteryStatus.setVisibility(View.VISIBLE);
                        icons0.batteryStatus.setImageResource(R.drawable.go_devicelist_adapter_ing);
                        icons0.DLBatteryView.startChargeAnimation();
                        break;
                    case BinoItem.BATTERY_DISPLAY_SOLAR_CHARGING:
                        icons0.batteryStatus.setVisibility(View.VISIBLE);
                        icons0.batteryStatus.setImageResource(R.drawable.go_devicelist_solar);
                        icons0.DLBatteryView.startChargeAnimation();
                        break;
                    // The charging animation is also left as it was.
                    default:
                        // other states leave the status icon unchanged
                        break;
                }
            } else {
                icons0.DLBatteryView.setVisibility(View.GONE);
                icons0.batteryStatus.setVisibility(View.GONE);
            }
            // Rechargeable devices never show the dry-battery icon.
            icons0.dryBatteryPower.setVisibility(View.GONE);
            // The container stays visible while either the percentage view or the status icon is
            // visible.
            icons0.mLlBattery.setVisibility(icons0.batteryStatus.getVisibility() == View.GONE
                    && icons0.DLBatteryView.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);
        } else {
            // Non-rechargeable path. The whole rechargeable container is hidden, and
            // isBatteryLowPower alone picks the dry-battery drawable.
            icons0.mLlBattery.setVisibility(View.GONE);
            if (bean.batteryPercentage >= 0) {
                boolean isBatteryLowPower = bean.isBatteryLowPower;
                icons0.dryBatteryPower.setImageResource(isBatteryLowPower ? R.drawable.device_list_dry_battery_low_power
                        : R.drawable.device_list_dry_battery_enough_power);
                icons0.dryBatteryPower.setVisibility(View.VISIBLE);
            } else {
                icons0.dryBatteryPower.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares the entry's status string with the state strings, in three cases. Open-succeeded
     * hides the progress, status text and mask. Opening shows the progress and the text. Any other
     * string, null included, stops the animation and shows the string as text.
     */
    private void setConnectStatus(Entry entry, BinoItem.Entry be) {
        String onlineStatus = be.onlineStatus;
        // INVISIBLE rather than GONE keeps the edit icon's space in the layout when it is hidden.
        entry.mEditName.setVisibility(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getStateString().equals(onlineStatus) ? View.VISIBLE : View.INVISIBLE);
        if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getStateString().equals(onlineStatus)) {
            // Only this entry's drawable is stopped; the other entry keeps its own state.
            if (entry.mAnimationDrawable != null) {
                entry.mAnimationDrawable.stop();
            }
            entry.imSnapProgress.setVisibility(View.GONE);
            entry.onlineStatus.setVisibility(View.GONE);
            // Hiding the mask here matches the load callbacks, which also keep it hidden once the
            // status text is gone.
            entry.snapShotMask.setVisibility(View.GONE);
        } else if (BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING.getStateString().equals(onlineStatus)) {
            entry.imSnapProgress.setVisibility(View.VISIBLE);
            if (entry.mAnimationDrawable != null) {
                if (!entry.mAnimationDrawable.isRunning()) {
                    entry.mAnimationDrawable.start();
                }
            }

            // In the opening state the mask is not changed here. The snapshot load callback
            // decides it later.
            entry.onlineStatus.setVisibility(View.VISIBLE);
            entry.onlineStatus.setText(onlineStatus);
        } else {
            // Covers every other status, such as a failed or closed state, and shows the raw
            // string as the subtitle.
            if (entry.mAnimationDrawable != null) {
                entry.mAnimationDrawable.stop();
            }
            entry.imSnapProgress.setVisibility(View.GONE);
            entry.onlineStatus.setVisibility(View.VISIBLE);
            entry.onlineStatus.setText(onlineStatus);
        }
    }

    /**
     * Shows the strip when any of the signal container, rechargeable battery container,
     * dry-battery icon or cloud icon is visible. Otherwise the whole strip collapses.
     */
    private void setStatusView() {
        if (icons0.mLlSignal.getVisibility() == View.VISIBLE
                || icons0.mLlBattery.getVisibility() == View.VISIBLE
                || icons0.dryBatteryPower.getVisibility() == View.VISIBLE
                || icons0.mImCloud.getVisibility() == View.VISIBLE) {
            icons0.statusLayout.setVisibility(View.VISIBLE);
        } else {
            icons0.statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the connection rules to each entry independently, each with its own BinoItem entry.
     */
    private void setSubtitle(BinoItem bean) {
        setConnectStatus(entry0, bean.entry0);
        setConnectStatus(entry1, bean.entry1);
    }

    /**
     * Detaching leaves the loading drawables as they are; endAnimation is what stops them.
     */
    @Override
    public void onViewDetachedFromWindow(BinoItem bean) {
    }

    /**
     * References to the status strip views, which belong to the row as a whole rather than to
     * either entry.
     */
    private static class Icons {
        public LinearLayout mLlSignal, mLlBattery;
        public LinearLayout statusLayout;
        public ImageView ivSignalStrength, ivNetworkType;
        public ImageView batteryStatus ,dryBatteryPower ;
        public ImageView mImCloud;
        public DLBatteryView DLBatteryView;
    }

    /**
     * Each entry gets its own loading background. The cast requires getLoadingDrawable to return
     * an AnimationDrawable, otherwise construction throws ClassCastException.
     */
    private void initView() {

        entry0 = new BinoItemHolder.Entry();
        entry0.imSnapProgress = getView(R.id.im_snapshot_progress);
        entry0.imSnapProgress.setBackground(getLoadingDrawable());
        entry0.mAnimationDrawable = (AnimationDrawable) entry0.imSnapProgress.getBackground();

        entry0.title = getView(R.id.recycle_item_title);
        entry0.snapShot = getView(R.id.camera_snapshot);
        entry0.snapShotMask = getView(R.id.camera_snapshot_mask);
        entry0.onlineStatus = getView(R.id.recycle_item_subtitle);
        entry0.container = getView(R.id.rv_header);
        entry0.mEditName = getView(R.id.im_edit_device);

        entry1 = new BinoItemHolder.Entry();
        entry1.imSnapProgress = getView(R.id.im_snapshot_progress2);
        entry1.imSnapProgress.setBackground(getLoadingDrawable());
        entry1.mAnimationDrawable = (AnimationDrawable) entry1.imSnapProgress.getBackground();
        entry1.title = getView(R.id.recycle_item_title2);
        entry1.snapShot = getView(R.id.camera_snapshot2);
        entry1.snapShotMask = getView(R.id.camera_snapshot2_mask);
        entry1.onlineStatus = getView(R.id.recycle_item_subtitle2);
        entry1.container = getView(R.id.rv_header2);
        entry1.mEditName= getView(R.id.im_edit_device2);

        icons0 = new BinoItemHolder.Icons();
        icons0.statusLayout = getView(R.id.bino_device_status_layout);
        icons0.mLlSignal = getView(R.id.ll_signal);
        icons0.ivNetworkType = getView(R.id.recycle_item_network_type);
        icons0.ivSignalStrength = getView(R.id.recycle_item_signal_strength);
        icons0.mLlBattery = getView(R.id.ll_battery);
        icons0.batteryStatus = getView(R.id.recycle_item_battery_status);
        icons0.DLBatteryView = getView(R.id.recycle_item_battery);
        icons0.dryBatteryPower = getView(R.id.dry_battery_img);
        icons0.mImCloud = getView(R.id.im_cloud);

        // Uses the same view ids as icons0, so its fields point at the same strip views.
        icons1 = new BinoItemHolder.Icons();
        icons1.mLlSignal = getView(R.id.ll_signal);
        icons1.ivNetworkType = getView(R.id.recycle_item_network_type);
        icons1.ivSignalStrength = getView(R.id.recycle_item_signal_strength);
        icons1.mLlBattery = getView(R.id.ll_battery);
        icons1.batteryStatus = getView(R.id.recycle_item_battery_status);
        icons1.DLBatteryView = getView(R.id.recycle_item_battery);
        icons1.dryBatteryPower = getView(R.id.dry_battery_img);
        icons1.mImCloud = getView(R.id.im_cloud);
    }

    /**
     * Matches the clicked view by identity. A snapshot tap passes that entry's container view, and
     * an edit tap passes the tapped icon, each with the entry index.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == entry0.snapShot) {
            listener.onPlayBtnClick(entry0.container, 0);
            return;
        } else if (v == entry1.snapShot) {
            listener.onPlayBtnClick(entry1.container, 1);
            return;
        } else if (v == entry0.mEditName) {
            listener.onEditNameClick(v, 0);
        } else if (v == entry1.mEditName) {
            listener.onEditNameClick(v, 1);
        }


    }

    /**
     * Stops the loading animation of both entries.
     */
    @Override
    public  void endAnimation() {
        if(entry0.mAnimationDrawable != null) {
            entry0.mAnimationDrawable.stop();
        }
        if(entry1.mAnimationDrawable != null) {
            entry1.mAnimationDrawable.stop();
        }
    }

}
