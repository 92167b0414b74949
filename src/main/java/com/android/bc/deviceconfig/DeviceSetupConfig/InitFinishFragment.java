/*
 * Final step of a device setup wizard: shows a QR code built from the device UID with an option to
 * save it, and an option to turn on Samba when the device reports support. Next first checks the
 * save box; when ticked, it saves or asks for storage permission and returns without going on.
 * Otherwise goNextPage sends the Samba command when that box is ticked and then calls goNext,
 * which sends base-station devices to a bind screen and others to the parent's next page.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.QrCodeUtils;
import com.android.bc.account.view.BindBaseFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.google.zxing.WriterException;

public class InitFinishFragment extends InitStepRootFragment {

    private LinearLayout mSaveQrCodeLayout;
    private LinearLayout mEnableSambaLayout;
    private ImageView mSaveQrCodeButton;
    private ImageView mEnableSambaButton;
    private TextView mEnableSambaText;
    private ImageView mQrCodeImage;
    private CardView mQrCodeAndSambaCard;
    private BCLoadButton mNextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.init_finish_layout, container, false);
        init(view);
        return view;
    }

    private void init(View view) {

        BCNavigationBar navigationBar = view.findViewById(R.id.init_finish_navigation_bar);
        TextView description = view.findViewById(R.id.init_finish_description);
        mSaveQrCodeLayout = view.findViewById(R.id.save_qr_code_layout);
        mSaveQrCodeButton = view.findViewById(R.id.save_qr_code_button);
        mEnableSambaLayout = view.findViewById(R.id.enable_samba_layout);
        mEnableSambaButton = view.findViewById(R.id.enable_samba_button);
        mEnableSambaText = view.findViewById(R.id.enable_samba_text);
        mQrCodeImage = view.findViewById(R.id.init_finish_qr_code);
        mQrCodeAndSambaCard = view.findViewById(R.id.save_layout);
        mNextButton = view.findViewById(R.id.init_finish_button);
        String sambaText = Utility.getResString(R.string.device_init_setup_wizard_enable_samba);
        String enableSambaText = String.format(sambaText, Utility.getResString(R.string.common_samba_feature));
        mEnableSambaText.setText(enableSambaText);
        navigationBar.hideLeftButton();
        navigationBar.hideRightButton();
        navigationBar.setTitle(Utility.getResString(R.string.common_view_init_tip));
        // Base-station devices continue to a binding screen, so the button reads Next instead of
        // its default text.
        if(mSelDevice.getIsBaseStationDevice()){
            mNextButton.setText(R.string.common_Next);
        }

        description.setText(String.format(Utility.getResString(R.string.device_init_setup_wizard_finish_tip), Utility.getResString(R.string.device_init_setup_wizard_device_settings_title)));
        // The save option starts ticked.
        mSaveQrCodeButton.setSelected(true);
        // With no UID there is nothing to encode, so both the save option and the QR image card
        // are hidden.
        if (TextUtils.isEmpty(mSelDevice.getDeviceUid())) {
            CardView qrCodeLayout = view.findViewById(R.id.qr_code_image_layout);
            mSaveQrCodeLayout.setVisibility(View.GONE);
            qrCodeLayout.setVisibility(View.GONE);
        } else {
            mSaveQrCodeLayout.setVisibility(View.VISIBLE);
        }
        // setSambaView must run after the save layout's visibility is set, because it hides the
        // shared card when both options are hidden.
        setSambaView();
        setQrCodeImage();
        initListener();
    }

    private void initListener() {
        // Both checkboxes are plain ImageViews whose selected state stands for checked.
        mSaveQrCodeButton.setOnClickListener(v -> {
            mSaveQrCodeButton.setSelected(!mSaveQrCodeButton.isSelected());
        });

        mEnableSambaButton.setOnClickListener(v -> {
            mEnableSambaButton.setSelected(!mEnableSambaButton.isSelected());
        });

        mNextButton.setOnClickListener(v -> {
            // While the save box is ticked, this click only saves or requests permission and then
            // returns without calling goNextPage.
            if (mSaveQrCodeButton.isSelected()) {
                if (PermissionUtils.checkPermission(getContext(), 2)) {
                    saveQrCodeToGallery();
                } else {
                    requestWriteExternalStoragePermission();
                }
                return;
            }
            goNextPage();
        });
    }

    @Override
    protected void goNextPage() {
        // The Samba command is sent only when its box is ticked, and the button shows loading
        // while it runs.
        if (mEnableSambaButton != null && mEnableSambaButton.isSelected()) {
            mNextButton.showLoading();
            Device currentGlDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

            // The command runs asynchronously on the current device and is built from its native
            // handle.
            currentGlDevice.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return JniAPI.nativeSetSambaInfo(currentGlDevice.getDeviceHandle(), 1);
                }

                @Override
                public void onFail(final BC_DEVICE_STATE_E state, int error) {
                    setSambaFail();
                }
            }, BC_CMD_E.E_BC_CMD_SET_SMB_CFG, (result, code, bc_package) -> {
                // A send failure and a non-OK response both end in setSambaFail.
                if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                    setSambaFail();
                    return;
                }
                goNext();
            }, 8000);
        } else {
            goNext();
        }
    }

    /**
     * Shows a toast and still continues, so a failed Samba enable never stops the wizard.
     */
    private void setSambaFail() {
        Utility.showToast(R.string.device_init_setup_wizard_samba_enable_failed_tip);
        goNext();
    }

    protected void goNext() {
        // Base-station devices go to a bind screen as a sub-fragment; all others take the parent's
        // next step.
        if(mSelDevice.getIsBaseStationDevice()){
            goToSubFragment(new BindBaseFragment());
        }
        else
        {
            super.goNextPage();
        }
    }

    private void setQrCodeImage() {
        String qrCode;
        // The client variant flagged by AppClient encodes the raw UID; others encode the string
        // built by QrCodeUtils.generateScanCodeString.
        if (AppClient.getIsReolinkCNClient()) {
            qrCode = mSelDevice.getDeviceUid();
        } else {
            qrCode = QrCodeUtils.generateScanCodeString(mSelDevice.getDeviceUid());
        }

        if (!TextUtils.isEmpty(qrCode)) {
            try {
                // A detached fragment has no context, and getResources would throw, so drawing is
                // skipped.
                if (getContext() == null) {
                    return;
                }
                // The bitmap is sized to the dp_270 dimension in pixels and is also given the
                // model name and UID.
                Bitmap bitmap = QrCodeUtils.createQRCodeWithDescribe(qrCode, mSelDevice.getModelName(), mSelDevice.getDeviceUid(), (int) getResources().getDimension(R.dimen.dp_270));
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getContext().getResources(), bitmap);
                mQrCodeImage.setBackground(bitmapDrawable);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private void setSambaView() {
        Device currentGlDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Support comes from the native layer by device handle; the shared card is hidden only
        // when the save option is gone and Samba is unsupported.
        boolean isSupportSamba = JniAPI.nativeGetSupportSamba(currentGlDevice.getDeviceHandle(), 0);
        mEnableSambaLayout.setVisibility(isSupportSamba ? View.VISIBLE : View.GONE);
        if (mSaveQrCodeLayout.getVisibility() == View.GONE && !isSupportSamba) {
            mQrCodeAndSambaCard.setVisibility(View.GONE);
        }
        if (isSupportSamba) {
            String sambaRealName = Utility.getResString(R.string.common_samba_feature);
            String sambaText = Utility.getResString(R.string.device_init_setup_wizard_enable_samba);
            String enableSambaText = String.format(sambaText, sambaRealName);
            // The IP stays empty when the device has no network state yet; it is filled into two
            // places in the help text.
            String ip = "";
            if (currentGlDevice.getDeviceRemoteManager().getNetworkStateInfo() != null) {
                ip = currentGlDevice.getDeviceRemoteManager().getNetworkStateInfo().getIp();
            }
            String sambaHelpTip = String.format(Utility.getResString(R.string.samba_enable_help_tip), "Nimbus Share", ip, ip);
            String sambaDisableTip = String.format(Utility.getResString(R.string.device_init_setup_wizard_samba_disable_tip), "Nimbus Share");
            // The feature name inside the label becomes a link that opens a dialog with the help
            // text and the disable tip.
            Utility.buildLinkTextView(mEnableSambaText, enableSambaText, sambaRealName, R.color.common_blue_text, v -> {
                new BCDialogBuilder(getContext())
                        .setTitle(sambaRealName)
                        .setMessage(sambaHelpTip + "\n" + sambaDisableTip)
                        .setPositiveButton(R.string.common_i_got_it_button, null)
                        .show();
            });
        }
    }
}
