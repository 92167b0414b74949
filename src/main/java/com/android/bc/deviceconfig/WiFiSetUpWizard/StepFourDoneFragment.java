/*
 * Final page of the Wi-Fi setup wizard. It marks step four on the step indicator and hides step
 * three when the device being edited already has non-default credentials. It fills the finishing
 * tip, with the start-live button label in bold, and shows the banner image. Tapping the button
 * opens the player on the first sorted available channel of the current device, then closes the
 * hosting activity.
 */
package com.android.bc.deviceconfig.WiFiSetUpWizard;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCFragment;
import com.android.bc.component.SwannWifiSetUpWizardIndicator;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.util.Utility;

/**
 * A simple {@link Fragment} subclass.
 */
public class StepFourDoneFragment extends BCFragment {

    private static final String TAG = "StepFourDoneFragment";

    private Button mStartLiveButton;
    private SwannWifiSetUpWizardIndicator mSetUpWizardComponent;
    private TextView mStartLiveTip;

    public StepFourDoneFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mContentView = inflater.inflate(R.layout.step_four_done_layout, container, false);

        return mContentView;
    }

    /**
     * findViews must run before setListener, because setListener dereferences mStartLiveButton,
     * which findViews assigns.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        setListener();
    }

    private void setListener() {
        // The device is read at tap time, not at setup, so the click uses whichever device is
        // current when the button is pressed.
        mStartLiveButton.setOnClickListener((view) -> {
            Device mCurrent = GlobalAppManager.getInstance().getCurrentGlDevice();

            if (mCurrent == null) {
                Utility.showErrorTag();
                return;
            }
            // With an empty channel list no player is opened, yet the activity is still finished
            // below, so the wizard simply closes.
            if (mCurrent.getAvailableChannelListSorted().size() > 0) {
                ((BaseActivity) getActivity()).gotoPlayerActivity(mCurrent.getAvailableChannelListSorted().get(0));
            }

            getActivity().finish();
        });
    }

    private void findViews() {
        mSetUpWizardComponent = (SwannWifiSetUpWizardIndicator) getActivity().findViewById(R.id.step_four_indicator);
        mSetUpWizardComponent.showStep(4);
        // The indicator is driven by the device under edit, while the click handler reads the
        // current device. Step three is hidden only when this device exists and no longer uses
        // default credentials.
        Device mDevice = GlobalAppManager.getInstance().getEditDevice();

        if (mDevice != null && !mDevice.isDeviceUsernamePasswordDefault()) {
            mSetUpWizardComponent.hideStepThree();
        }
        mStartLiveButton = (Button) getActivity().findViewById(R.id.start_preview);
        mStartLiveTip = (TextView) getActivity().findViewById(R.id.start_live_tip);

        // The tip is the completion text, a newline, then the live-view tip with its placeholder
        // filled by the start-live button label. That same label is bolded in the next step, so
        // the label string must appear verbatim in the result.
        String startLiveTipText = String.format(Utility.getResString(R.string.setup_wizard_finish_page_complete_tip) + "\n"
                + String.format(Utility.getResString(R.string.setup_wizard_finish_page_live_view_tip),
                Utility.getResString(R.string.setup_wizard_finish_page_start_live_button)));

        SpannableStringBuilder spannableLiveView = new SpannableStringBuilder(startLiveTipText);
        Utility.boldPartOfTextView(spannableLiveView, startLiveTipText, Utility.getResString(R.string.setup_wizard_finish_page_start_live_button));
        mStartLiveTip.setText(spannableLiveView);

        // Unlike the views above, which are found through the activity, the banner image is looked
        // up in this fragment's own view.
        AutoFitImageView mStepComponent = (AutoFitImageView) getView().findViewById(R.id.step_four_center_image);
        mStepComponent.setImageResourceAutoFit(R.drawable.banner);
    }
}
