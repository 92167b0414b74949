/*
 * Shows a setup step with two model-specific pictures, one for plugging in the cable and one for
 * powering on the camera, plus a button that logs into the device being edited. Both pictures load
 * through the shared image loader with this fragment as the listener. The listener marks a
 * finished picture by switching it to FIT_XY, and onClick uses that scale type to decide whether a
 * tap should load the picture again. The connect button takes the edited device from the global
 * manager again, returns to the bottom fragment if the device is already under control, and
 * otherwise runs a quiet login whose result decides between a failure toast and an analytics
 * event.
 */
package com.android.bc.deviceconfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ConnectNewE1Fragment extends BCFragment implements View.OnClickListener, ImageLoadingListener {

    /**
     * Options shared by both pictures. A null URI shows the loading drawable, and a failed load
     * shows the retry drawable, which invites the tap that reloads it. Pictures are downsampled by
     * powers of two and decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 that
     * ARGB_8888 uses. The view is not reset before loading because onLoadingStarted sets its own
     * placeholder.
     */
    public static DisplayImageOptions DISPLAY_IMAGE_OPTION = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.adddevices_loading)
            .showImageOnFail(R.drawable.adddevices_retry)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(false)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    private BCLoadButton btn;
    private ImageView imCable;
    private ImageView imPower;

    /**
     * Read once, when the fragment is constructed, and used only to build the two picture URIs.
     * The connect button reads the edited device from the global manager again at click time.
     */
    private Device editDevice;

    public ConnectNewE1Fragment() {
        editDevice = GlobalAppManager.getInstance().getEditDevice();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.connect_new_e1_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imPower = view.findViewById(R.id.im_power);
        imCable = view.findViewById(R.id.im_cable);
        imPower.setOnClickListener(this);
        imCable.setOnClickListener(this);

        btn = view.findViewById(R.id.btn_connect);
        btn.setOnClickListener(this);

        BCNavigationBar navigationBar = view.findViewById(R.id.nav);
        navigationBar.setTitle(R.string.devices_page_add_device_button);
        navigationBar.getRightButton().setVisibility(View.GONE);

        navigationBar.getLeftButton().setOnClickListener(v -> onBackPressed());

        // The cable picture and the power picture are requested separately. Each one reports back
        // to this fragment's listener methods with its own view, so each can finish or fail on its
        // own.
        ImageLoader.getInstance().displayImage(getImageUrl(editDevice, true), imCable, DISPLAY_IMAGE_OPTION, this);
        ImageLoader.getInstance().displayImage(getImageUrl(editDevice, false), imPower, DISPLAY_IMAGE_OPTION, this);
    }

    private static String getImageUrl(Device device, boolean isCablePic) {
        String url = "https://web-cdn.vendor.example/app/model-images/";
        // With no edited device there is no model name, so null is returned. Under
        // DISPLAY_IMAGE_OPTION the view then shows the loading drawable instead of starting a
        // download.
        if (device == null) {
            return null;
        }
        // The model's folder sits between the base path and the file name. A device whose image
        // model name is "M1" gets the base followed by "M1/plug_cable.png" for the cable picture
        // and "M1/power_on_camera.png" for the power picture.
        String suffix = isCablePic ? "/plug_cable.png" : "/power_on_camera.png";
        url += device.getModelNameForImageUrl() + suffix;
        return url;
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == imCable) {
            // FIT_XY is set only in onLoadingComplete, so a picture that is still loading, or that
            // failed and kept the CENTER scale from onLoadingStarted, is requested again on tap. A
            // picture that has already loaded ignores taps.
            if (imCable.getScaleType() != ImageView.ScaleType.FIT_XY) {
                ImageLoader.getInstance().displayImage(getImageUrl(editDevice, true), imCable, DISPLAY_IMAGE_OPTION, this);
            }
        } else if (view == imPower) {
            if (imPower.getScaleType() != ImageView.ScaleType.FIT_XY) {
                ImageLoader.getInstance().displayImage(getImageUrl(editDevice, false), imPower, DISPLAY_IMAGE_OPTION, this);
            }
        } else {
            // Any click that is not on one of the two pictures is treated as the connect button.
            // With no edited device the click does nothing.
            Device wifiConfigDevice = GlobalAppManager.getInstance().getEditDevice();
            if (wifiConfigDevice == null) {
                return;
            }

            // A device that is already under control needs no login here, so the flow jumps
            // straight back to the bottom fragment.
            if (GlobalAppManager.getInstance().isDeviceUnderControl(wifiConfigDevice)) {
                backToBottomFragment();
                return;
            }

            // The button shows its spinner in place of the connecting and retry dialogs, which are
            // both turned off on the processor. The completion callback stops the spinner.
            btn.showLoading();
            new LoginDeviceProcessor(this, wifiConfigDevice).setShowConnectingDialog(false)
                    .setShowRetryDialogWhenFailed(false).start(__ -> {
                btn.stopLoading();
                // The device's state after the login attempt decides the outcome: anything other
                // than OPEN_SUCCEED shows the connection-failed toast, and success is only
                // reported as an event.
                if (wifiConfigDevice.getDeviceState() != BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                    Utility.showToast(R.string.common_camera_connection_failed_tip);
                } else {
                    reportEvent("QRCodeConfigWiFi", "connectNetwordChooseCableConnectSuccess");
                }
            });
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        ImageView imageView = ((ImageView) view);
        // Each new load puts the centered loading drawable in place and resets the scale type from
        // FIT_XY to CENTER. Until onLoadingComplete runs, onClick therefore treats the picture as
        // not yet loaded.
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.adddevices_loading);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Any view other than the power picture is taken to be the cable picture, since only these
        // two views are ever passed to the loader with this listener.
        if (view == imPower) {
            imPower.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            imCable.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
