/*
 * Full-screen, non-cancelable dialog showing reset-help text and a reset-hole picture for the
 * device currently being edited. The picture comes from a CDN path built from the device's model
 * name, with a bundled drawable as fallback. Only the voice_close view dismisses it.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * This class is its own click listener, registered only on voice_close, so any click it receives
 * dismisses the dialog.
 */
public class ResetHelpDialog extends Dialog implements View.OnClickListener {

    public ResetHelpDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // requestFeature must precede setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.reset_help_dialog, null);
        setContentView(v);
        getWindow().setBackgroundDrawable(new ColorDrawable(Utility.getResColor(R.color.black_transplate)));
        // Matching the parent in both directions makes the tinted background cover the whole
        // screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView(v);
        // Back and outside touches cannot close the dialog; voice_close is the only way out.
        setCancelable(false);
    }

    private void initView(View view) {
        TextView helpDes = view.findViewById(R.id.tv_help_des);
        helpDes.setText(R.string.smart_config_reset_help_plug_adapter_tip);

        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.reset_hole)
                .showImageOnFail(R.drawable.reset_hole)
                .showImageOnLoading(R.drawable.reset_hole)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        View voiceClose = view.findViewById(R.id.voice_close);
        voiceClose.setOnClickListener(this);

        ImageView resetPic = view.findViewById(R.id.im_demo);
        // The edit device is read when the dialog is created and must not be null, because
        // getImageUrl dereferences it. reset_hole covers loading, failure and an empty URI.
        ImageLoader.getInstance().displayImage(getImageUrl(GlobalAppManager.getInstance().getEditDevice()), resetPic, displayImageOptions);
    }

    private static String getImageUrl(Device device) {
        // Same path as ResetDeviceFragment.getImageUrl, so both screens show the same picture.
        String path = "https://cdn.vendor.example/app/model-images/" + device.getModelNameForImageUrl() + "/reset_hole.png";
        return path;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
