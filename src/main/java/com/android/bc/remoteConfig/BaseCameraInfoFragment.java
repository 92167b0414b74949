/*
 * Builds a settings page in code with three rows, and fills them each time the fragment becomes
 * visible. The device and channel are read from the global app manager once, when the view is
 * created. The unbind row is shown only when findBindInfo finds this channel's entry in the base
 * station's bind list and the user has admin permission. Tapping that row looks the entry up again
 * before it opens the unbind page.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.bc.R;
import com.android.bc.base.view.RemoteBaseUnbindFragment;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.util.Utility;

/**
 * Info of one camera of the device list's recorder or base station (its edit channel): its name,
 * which opens the rename page, its UID, and for a camera bound to a base station the page that
 * unbinds it.
 */
public class BaseCameraInfoFragment extends BCFragment {
    private static final String TAG = "BaseCameraInfoFragment";

    private BCNavigationBar mNavigationBar;
    private RemoteItemLayout mNameItem;
    private RemoteItemLayout mUidItem;
    private RemoteItemLayout mUnbindItem;
    private Device mDevice;
    private Channel mChannel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // A clickable root takes taps on empty space, so they don't reach views underneath this
        // page.
        root.setClickable(true);
        root.setBackgroundColor(Utility.getResColor(R.color.common_page_gray_bg));
        mNavigationBar = new BCNavigationBar(inflater.getContext());
        root.addView(mNavigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout items = new LinearLayout(inflater.getContext());
        items.setOrientation(LinearLayout.VERTICAL);
        items.setPadding(0, Utility.dip2px(10), 0, 0);
        root.addView(items);
        mNameItem = new RemoteItemLayout(inflater.getContext());
        items.addView(mNameItem);
        mUidItem = new RemoteItemLayout(inflater.getContext());
        items.addView(mUidItem);
        mUnbindItem = new RemoteItemLayout(inflater.getContext());
        items.addView(mUnbindItem);
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read only here, so if the global current device or channel changes later, this page
        // keeps the ones it read.
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        mChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
        mNavigationBar.setTitle(R.string.remote_base_camera_info_title);
        mNavigationBar.hideRightButton();
        mNavigationBar.setLeftClickListener(v -> onBackPressed());
        mNameItem.setOnClickListener(v -> goToSubFragment(new EditCameraNameFragment()));
        mUnbindItem.setOnClickListener(v -> {
            // Looked up again when tapped rather than reused from refreshItems, so a changed bind
            // list is used. If no entry is found, the tap does nothing.
            BaseBindInfo bindInfo = findBindInfo();
            if (bindInfo != null) {
                goToSubFragment(RemoteBaseUnbindFragment.newInstance(bindInfo));
            }
        });
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The rows are filled each time the page becomes visible, not only once when the view is
        // created.
        refreshItems();
    }

    /**
     * The bind entry of this camera on its base station, or null when it is not bound to one.
     */
    private BaseBindInfo findBindInfo() {
        // Only a base station device gets a bind entry. Any other device, or a missing device or
        // channel, gives null, which hides the unbind row.
        if (mDevice == null || mChannel == null || !mDevice.getIsBaseStationDevice()) {
            return null;
        }
        BaseBindInfoList bindInfoList = mDevice.getBasebindInfo();
        String uid = mChannel.getBaseBindingChannelUID();
        if (bindInfoList == null || TextUtils.isEmpty(uid)) {
            return null;
        }
        // The channel's UID is compared with each entry's camera UID and the first match is
        // returned; an empty channel UID has already returned null.
        for (BaseBindInfo bindInfo : bindInfoList.getBindingList()) {
            if (TextUtils.equals(uid, bindInfo.getcUID())) {
                return bindInfo;
            }
        }
        return null;
    }

    private void refreshItems() {
        // With no channel, the rows are left unfilled.
        if (mChannel == null) {
            Utility.showErrorTag();
            return;
        }
        mNameItem.setHasSubModeWithParams(Utility.getResString(R.string.remote_settings_home_channel_name),
                mChannel.getChannelName());
        mNameItem.setDiverMode(RemoteItemLayout.DIVER_MODE_TOP);
        String uid = mChannel.getBaseBindingChannelUID();
        // When the channel has no binding UID, the device's UID is shown instead; with no device,
        // the empty value itself is shown.
        mUidItem.setSysInfoModeWithParams(0, Utility.getResString(R.string.remote_config_device_info_uid),
                TextUtils.isEmpty(uid) && mDevice != null ? mDevice.getDeviceUid() : uid);
        mUidItem.setClickable(false);
        BaseBindInfo bindInfo = findBindInfo();
        // mDevice is not null here, because findBindInfo returns null when there is no device.
        if (bindInfo != null && mDevice.getHasAdminPermission()) {
            // The divider mode depends on which row is last: with the unbind row shown the UID row
            // is in the middle, otherwise it closes the group.
            mUidItem.setDiverMode(RemoteItemLayout.DIVER_MODE_MIDDLE);
            mUnbindItem.setVisibility(View.VISIBLE);
            mUnbindItem.setHasSubModeWithParams(Utility.getResString(R.string.common_unbind), null);
            mUnbindItem.setDiverMode(RemoteItemLayout.DIVER_MODE_BOTTOM);
        } else {
            mUidItem.setDiverMode(RemoteItemLayout.DIVER_MODE_BOTTOM);
            mUnbindItem.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always handled here by going back one fragment, so the back event is never passed on.
        backToLastFragment();
        return true;
    }
}
