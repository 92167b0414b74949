/*
 * First wizard page, which tells the user to join the access point of the current device and then
 * tap Next. It sets the step indicator to step one and hides step three for devices whose
 * credentials are no longer the defaults. It sizes the help image to the screen width and builds
 * three tips, two of them with a key word in bold. Exit closes the hosting activity and Next
 * replaces this page with the Wi-Fi choosing step.
 */
package com.android.bc.deviceconfig.WiFiSetUpWizard;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;

public class StepOneFragment extends BCFragment {

    private Button mNextButton;
    private Button mLastButton;
    private AutoFitImageView mCenterImage;
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private TextView mStepOneNoteTip;
    private TextView mStepOneNextTip;
    private TextView mStepOneTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** Inflate the layout for this fragment */
        View mContentView = inflater.inflate(R.layout.wizard_step_one_layout, container, false);

        return mContentView;
    }

    /**
     * findViews assigns both buttons, so it has to run before setListener attaches their click
     * handlers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    private void setListener() {
        // Exit ends the whole wizard activity rather than stepping back through fragments.
        mLastButton.setOnClickListener((View v) -> {
            getActivity().finish();
        });

        mNextButton.setOnClickListener((View v) -> {
            goToSubFragment(new StepTwoChooseWifiFragment());
        });
    }

    private void findViews() {
        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) getView().findViewById(R.id.step_indicator);
        mSetUpWizardComponent.showStep(1);
        // This page reads the current device, whereas the done page reads the device under edit.
        // Step three stays visible when there is no device or it still uses default credentials.
        Device mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

        if (mDevice != null && !mDevice.isDeviceUsernamePasswordDefault()) {
            mSetUpWizardComponent.hideStepThree();
        }
        mCenterImage = (AutoFitImageView) getView().findViewById(R.id.step_one_center_image);
        // The height keeps a 1242:990 width-to-height ratio at full screen width. For example, a
        // width of 1080 gives 1080 * 990 / 1242 ≈ 860.87, truncated to 860 pixels.
        mCenterImage.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (GlobalApplication.getInstance().getScreenWidth() * 990 / 1242f)));
        mCenterImage.setImageResourceAutoFit(R.drawable.wifi_settings_help);
        mLastButton = (Button) getView().findViewById(R.id.exit_button);
        mNextButton = (Button) getView().findViewById(R.id.next_button);
        mStepOneTip = (TextView) getView().findViewById(R.id.step_one_tip);

        // Without a device the SSID placeholder is filled with an empty string instead of failing.
        String searchWifiText = String.format(Utility.getResString(R.string.setup_wizard_ap_connect_page_tip),
                mDevice == null ? "" : mDevice.getApDeviceSSID());
        mStepOneTip.setText(searchWifiText);
        mStepOneNoteTip = (TextView) getView().findViewById(R.id.step_one_note_tip);
        mStepOneNextTip = (TextView) getView().findViewById(R.id.step_one_next_tip);

        // The note word is inserted into the note tip and then bolded within the combined text.
        String prioritizedText = Utility.getResString(R.string.setup_wizard_note);
        String combinedText = String.format(Utility.getResString(R.string.setup_wizard_ap_connect_page_note_tip), prioritizedText);
        SpannableStringBuilder prioritizedStrAli = new SpannableStringBuilder(combinedText);
        Utility.boldPartOfTextView(prioritizedStrAli, combinedText, prioritizedText);
        mStepOneNoteTip.setText(prioritizedStrAli);

        // Likewise, the Next button label is embedded in the tap-next hint and bolded so it
        // matches the button text.
        String prioritizedNextTip = Utility.getResString(R.string.common_Next);
        String combineNextTip = String.format(Utility.getResString(R.string.setup_wizard_tap_next), prioritizedNextTip);
        SpannableStringBuilder prioritizedNextStr = new SpannableStringBuilder(combineNextTip);
        Utility.boldPartOfTextView(prioritizedNextStr, combineNextTip, prioritizedNextTip);
        mStepOneNextTip.setText(prioritizedNextStr);
    }
}
