/*
 * Binds one camera entry to its row views and passes taps on to the entry's listener. A full bind
 * sets the title, state text, PIR button, snapshot and cloud icon. A payload bind refreshes only
 * the part the payload names, and any other view type falls back to the full bind. mData holds the
 * entry bound last, so onClick reads its current listener, index and disabled flag. setSubtitle
 * starts and stops the loading animation, and endAnimation also stops it when the list no longer
 * shows the row.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.CameraItem;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One camera entry inside a DeviceItemHolder: snapshot (tap to play), name (tap to rename), state
 * text, PIR button and settings button.
 */
public class CameraItemHolder extends AbsViewHolder<CameraItem> implements View.OnClickListener, AnimateHolder {

    private final ImageView mSnapShot;
    private final ImageView mSnapShotMask;
    private final ImageView mImSnapProgress;
    private final TextView mTitle;
    private final TextView mSubTitle;
    private final View mEditName;
    private final View mSettingBtn;
    private final View mPirBtn;
    private final ImageView mPirIm;
    private final View mPirMask;
    private final ImageView mImCloud;
    /**
     * Null when the loading drawable is not an AnimationDrawable, which is why every start and
     * stop first checks it.
     */
    private final AnimationDrawable mAnimationDrawable;
    private CameraItem mData;

    public CameraItemHolder(View itemView) {
        super(itemView);
        mSnapShot = getView(R.id.camera_snapshot);
        mSnapShotMask = getView(R.id.camera_snapshot_mask);
        mImSnapProgress = getView(R.id.im_snapshot_progress);
        mImSnapProgress.setBackground(getLoadingDrawable());
        // The background is set first and then read back, so the cast applies to the drawable the
        // view actually holds.
        mAnimationDrawable = mImSnapProgress.getBackground() instanceof AnimationDrawable
                ? (AnimationDrawable) mImSnapProgress.getBackground() : null;
        mTitle = getView(R.id.recycle_item_title);
        mSubTitle = getView(R.id.recycle_item_subtitle);
        mEditName = getView(R.id.im_edit_device);
        mSettingBtn = getView(R.id.recycle_item_config);
        mPirBtn = getView(R.id.recycle_item_pir_status);
        mPirIm = getView(R.id.pir_im);
        mPirMask = getView(R.id.pir_mask);
        mImCloud = getView(R.id.im_cloud);
        // All four clickable views share this holder as their listener, and onClick tells them
        // apart by identity.
        mSnapShot.setOnClickListener(this);
        mEditName.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mPirBtn.setOnClickListener(this);
    }

    @Override
    public void bindViewData(CameraItem item) {
        // Stored before any view changes, so a tap that comes in during the bind already sees the
        // new entry.
        mData = item;
        mTitle.setText(item.title);
        setSubtitle(item);
        setPirView(item);
        setSnap(item);
        mImCloud.setVisibility(item.isCloud() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindViewData(CameraItem item, Payload payload) {
        mData = item;
        // Each case touches only the views of that part; for example, a SNAP payload reloads the
        // image but leaves the title and the animation as they are.
        switch (payload.getViewType()) {
            case Payload.TITLE:
                mTitle.setText(item.title);
                break;
            case Payload.CONNECT_STATUS:
                setSubtitle(item);
                break;
            case Payload.SNAP:
                setSnap(item);
                break;
            case Payload.PIR:
                setPirView(item);
                break;
            default:
                bindViewData(item);
                break;
        }
    }

    private void setSnap(CameraItem item) {
        // The stored path is made into a file URI for the image loader, and the night-mode option
        // set is chosen on each call, so a theme change takes effect at the next bind.
        ImageLoader.getInstance().displayImage("file://" + item.snapImagePath, mSnapShot,
                Utility.getIsNightMode() ? DISPLAY_IMAGE_OPTION_NIGHT_MODE : DISPLAY_IMAGE_OPTION);
    }

    /**
     * The state text and the mask over the snapshot show while the camera is not playable; the
     * opening state also runs the loading animation.
     */
    private void setSubtitle(CameraItem item) {
        String status = item.subtitle;
        // The state string is on the left of equals, so a null subtitle counts as neither open nor
        // opening: the text view and the mask show and the progress hides.
        boolean isOpen = com.android.bc.sdkdata.device.BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED
                .getStateString().equals(status);
        boolean isOpening = com.android.bc.sdkdata.device.BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING
                .getStateString().equals(status);
        mSubTitle.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        mSubTitle.setText(status);
        mSnapShotMask.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        // For example, the opening state shows the text, mask and progress and starts the
        // animation, while the open-succeeded state hides all three and stops it.
        mImSnapProgress.setVisibility(isOpening ? View.VISIBLE : View.GONE);
        // Stopping on every state other than opening keeps a recycled row from carrying on an
        // animation started for an earlier entry.
        if (mAnimationDrawable != null) {
            if (isOpening) {
                mAnimationDrawable.start();
            } else {
                mAnimationDrawable.stop();
            }
        }
    }

    private void setPirView(CameraItem item) {
        // Value 1 shows the button unselected with the off icon, 2 shows it selected with the on
        // icon, and 3 shows it under a mask; any other value hides both the button and the mask.
        switch (item.pirStatus) {
            case 1:
                mPirBtn.setVisibility(View.VISIBLE);
                mPirMask.setVisibility(View.GONE);
                mPirBtn.setSelected(false);
                mPirIm.setImageResource(R.drawable.home_pir_off);
                break;
            case 2:
                mPirBtn.setVisibility(View.VISIBLE);
                mPirMask.setVisibility(View.GONE);
                mPirBtn.setSelected(true);
                mPirIm.setImageResource(R.drawable.home_pir_on);
                break;
            // This case changes neither the selected state nor the icon, so both stay as the last
            // bind for value 1 or 2 left them.
            case 3:
                mPirBtn.setVisibility(View.VISIBLE);
                mPirMask.setVisibility(View.VISIBLE);
                break;
            default:
                mPirBtn.setVisibility(View.GONE);
                mPirMask.setVisibility(View.GONE);
                break;
        }
        // The button is disabled only for value 3 and stays enabled for every other value,
        // including the values that hide it.
        mPirBtn.setEnabled(item.pirStatus != 3);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped before the first bind, while the entry has no listener, or while it is
        // disabled.
        if (mData == null || mData.getListener() == null || mData.isDisabled) {
            return;
        }
        CameraItem.EventListener listener = mData.getListener();
        // The listener receives the entry's own index, not the adapter position of the row.
        int index = mData.getIndex();
        if (v == mSnapShot) {
            listener.onPlayButtonClick(v, index);
        } else if (v == mEditName) {
            listener.onEditNameClick(v, index);
        } else if (v == mSettingBtn) {
            listener.onSettingButtonClick(v, index);
        } else if (v == mPirBtn) {
            listener.onPirButtonClick(v, index);
        }
    }

    @Override
    public void endAnimation() {
        // This only stops the animation; setSubtitle starts it again at the next bind that sees
        // the opening state.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    @Override
    public void onViewDetachedFromWindow(CameraItem item) {
    }
}
