/*
 * Shows how to reset a forgotten device password, with wording and a reset-hole picture chosen for
 * the device being edited. The go-set button either opens ResetDeviceFragment in reset mode for
 * devices that support QR codes, or sets the device back to the admin user with its default
 * password, saves it and posts mConnectTask. That task opens the device, retrying on errors until
 * mFailCount reaches four; on success it opens InitDeviceActivity with request code 4. editDevice,
 * mLoadingDialog and mFailCount are shared between onGoConfigClick and the task's callbacks, so
 * the task may only run after onGoConfigClick has set them. The device-not-around link opens
 * DeviceNotAroundFragment.
 */
package com.android.bc.deviceconfig;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.LoadingDialog;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ForgetDevicePasswordFragment extends BCFragment implements View.OnClickListener{
    private BCNavigationBar nav;
    private ImageView imDemo;
    private BCLoadButton btnGoSet;
    private TextView deviceNotAround;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forget_device_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nav = view.findViewById(R.id.nav);
        nav.hideRightButton();
        nav.getLeftButton().setOnClickListener((v) -> backToLastFragment());
        nav.setTitle(R.string.account_center_forget_password_title);

        imDemo = view.findViewById(R.id.im_demo);
        btnGoSet = view.findViewById(R.id.btn_go_set);
        btnGoSet.setOnClickListener(this);

        deviceNotAround = (TextView) view.findViewById(R.id.device_not_around);
        deviceNotAround.setOnClickListener(this);

        initTv(view);
        initView();
    }

    private void initTv(View view) {
        TextView txt1 = view.findViewById(R.id.forget_password_txt1);
        TextView txt2 = view.findViewById(R.id.forget_password_txt2);
        // QR code support picks both instruction texts, so the same device check decides the first
        // and second paragraphs.
        String s1 = GlobalAppManager.getInstance().getEditDevice().isSupportQRCode() ?
                Utility.getResString(R.string.forget_pw_page_find_reset_hole) : Utility.getResString(R.string.forget_pw_page_find_reset_hole_longer_time);
        String s2 = Utility.getResString(GlobalAppManager.getInstance().getEditDevice().isSupportQRCode() ?
                R.string.forget_pw_page_erase_info_in_device_without_cable : R.string.forget_pw_page_erase_info_in_cable_device);
        txt1.setText(s1);
        txt2.setText(s2);
    }

    private void initView() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // The same drawable is shown while loading, for an empty URI and on failure, so the view
        // never stays blank.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.devicevoice_rst) // resource or drawable
                .showImageOnFail(R.drawable.devicevoice_rst) // resource or drawable
                .showImageOnLoading(R.drawable.devicevoice_rst) // resource or drawable
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(getImageUrl(GlobalAppManager.getInstance().getEditDevice()), imDemo, options);
    }
    
    /**
     * Set in onGoConfigClick before mConnectTask is posted; the task reads it only when it runs.
     */
    private Device  editDevice;
    private LoadingDialog mLoadingDialog;
    /**
     * Reset to zero on each go-set click and raised by onError and onWrongPassword.
     */
    private int mFailCount;
    /**
     * The lambda reads editDevice and the callbacks read mLoadingDialog when it runs, so posting
     * it before onGoConfigClick has set them would fail.
     */
    Runnable mConnectTask = () -> editDevice.openDeviceAsync(new Device.OpenResultCallback() {
        public void onSuccess() {
            ForgetDevicePasswordFragment.this.mLoadingDialog.dismiss();
            ForgetDevicePasswordFragment.this.backToBottomFragment();
            Intent intent = new Intent(ForgetDevicePasswordFragment.this.getActivity(), InitDeviceActivity.class);
            intent.putExtra("DEVICE_OBJ", editDevice);
            // The device object goes under "DEVICE_OBJ", and request code 4 lets a result handler
            // match the returned activity.
            ForgetDevicePasswordFragment.this.startActivityForResult(intent, 4);
        }

        public void onError(int errorCode) {
            ++mFailCount;
            // Example: errors one to three each repost the task with no delay, and the fourth
            // shows the power-on dialog, so at most four opens are tried when every attempt ends
            // in onError.
            if (mFailCount >= 4) {
                final BCDialogBuilder builder = new BCDialogBuilder(ForgetDevicePasswordFragment.this.getContext());
                builder.setTitle(R.string.config_views_no_available_devices_dialog_title)
                        .setMessage(R.string.forget_pw_page_check_power_on)
                        .setPositiveButton(R.string.common_dialog_yes_button, null)
                        .show();
                ForgetDevicePasswordFragment.this.mLoadingDialog.dismiss();
            } else {
                // Reposting through mUIHandler runs the next attempt on the UI thread rather than
                // inside this callback.
                ForgetDevicePasswordFragment.this.mUIHandler.post(ForgetDevicePasswordFragment.this.mConnectTask);
            }

        }

        @Override
        public void onWrongPassword() {
            // A wrong password stops the retries at once and asks the user to check the reset. It
            // still counts as a failure.
            mFailCount++;
            mLoadingDialog.dismiss();
            final BCDialogBuilder builder = new BCDialogBuilder(getContext());
            builder.setTitle(R.string.config_views_no_available_devices_dialog_title)
                    .setMessage(R.string.forget_pw_page_check_reset)
                    .setPositiveButton(R.string.common_dialog_yes_button, null)
                    .show();
        }
    });

    @Override
    public void onClick(View view) {
        // The two ids differ, so at most one branch runs per click.
        if (view.getId() == R.id.btn_go_set) {
            onGoConfigClick();
        }

        if (view.getId() == R.id.device_not_around) {
            goToSubFragment(new DeviceNotAroundFragment());
        }
    }

    private void onGoConfigClick() {
        if(GlobalAppManager.getInstance().getEditDevice().isSupportQRCode()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_RESET_MODE", true);
            goToSubFragment(ResetDeviceFragment.newInstance(bundle));
        } else {
            // The loading dialog stays up across all retries and is dismissed by success, by the
            // final failure, by a wrong password or by a failed save.
            mLoadingDialog = new LoadingDialog(getContext(), true);
            mLoadingDialog.show();
            mLoadingDialog.setLoadingText(Utility.getResString(R.string.common_loading_info));

            this.editDevice = GlobalAppManager.getInstance().getEditDevice();
            editDevice.setUserName("admin");
            // The device is switched to the admin user with its default password before the save,
            // so the open attempt uses these credentials.
            editDevice.setPassword(editDevice.getDefaultPassword());
            // When saving to the database and SDK fails, the loading dialog closes and no
            // connection is tried.
            if (!GlobalAppManager.getInstance().modifyDeviceInDBAndSDK(editDevice)) {
                mLoadingDialog.dismiss();
                return;
            }
            // Each click starts with no failures, so its first attempt waits 10 s and later
            // attempts retry until the fourth failure.
            mFailCount = 0;
            mUIHandler.postDelayed(mConnectTask, mFailCount == 0 ? 10000 : 0);
        }
    }

    private static String getImageUrl(Device dev) {
        // Joins a fixed image path with the device's model name for image URLs and the reset-hole
        // file name.
        return "https://web-cdn.acme.example/app/model-images/" + dev.getModelNameForImageUrl() + "/reset_hole.png";
    }

    @Override
    public boolean onBackPressed() {
        // Goes back to the previous fragment and then returns whatever the superclass gives.
        backToLastFragment();
        return super.onBackPressed();
    }
}
