/*
 * Shows one channel's LED page, either the status (indicator) light or the infrared light, chosen
 * by the IS_INFRARED argument. onViewCreated takes the edit channel from GlobalAppManager and
 * binds the views. setUpCameraImage then reads the channel's cached LedState to set the toggle and
 * the infrared markers, and loads an "off" and an "on" model picture. A user change flips the
 * toggle first. setLedData then sends the LED command asynchronously: success writes the new
 * values into the cached LedState and redraws, while any failure calls revertLedSelection to flip
 * the views back. Infrared states 0 and 2 are read as night/on, and the command sends 0 for night
 * and 1 otherwise.
 */
package com.android.bc.remoteConfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.LED.LedState;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Used to control led page.
 */
public class LightControlFragment extends BCFragment implements View.OnClickListener {

    /**
     * Image types shared by getImageOption and getImageUrl. STATUS_OFF is also the starting value
     * in setUpCameraImage.
     */
    public static final int STATUS_OFF = 0;
    private static final int STATUS_ON = 1;
    private static final int INFRARED_ON = 2;
    private static final int INFRARED_OFF = 3;
    /**
     * Argument key read in onCreateView. True selects the infrared layout, texts, title and image
     * types.
     */
    public static final String IS_INFRARED = "IS_INFRARED";

    /**
     * Set once in onCreateView. Every later choice between the status page and the infrared page
     * reads it.
     */
    private boolean mIsForInfrared;
    /**
     * Static strings resolved once, when the class loads. setInfoText picks between the two
     * explanation texts.
     */
    private static final String EXPLAIN_STATUS = Utility.getResString(R.string.device_settings_status_light_page_explain);
    private static final String EXPLAIN_INFRARED = Utility.getResString(R.string.ir_light_usage);
    private static final String DARK = Utility.getResString(R.string.device_settings_infrared_light_page_low_light);
    private static final String LIGHT = Utility.getResString(R.string.device_settings_infrared_light_page_ambient_light);
    private static final String KEEP_OFF = Utility.getResString(R.string.device_settings_infrared_light_page_keep_off);
    private BCNavigationBar mNav;
    private TextView mTvInfo;
    /**
     * Receives the "on" model picture. mImCam1 receives the "off" picture, as set in setModeImage
     * and setNoChannelVerImage.
     */
    private ImageView mImCam;
    private ImageView mImCam1;
    /**
     * Selected means the controlled light is on. It is flipped before a request and flipped back
     * by revertLedSelection when the request fails.
     */
    private ImageView mImToggle;
    private Device mSelGlobalDevice;
    private Channel mSelGlobalChannel;
    /**
     * These markers are used only on the infrared page. Every call to
     * setInfraredButtonSelectedState comes from an infrared-only listener or is guarded by
     * mIsForInfrared.
     */
    private View mInfraredLightOpenSelectedImageView;
    private View mInfraredLightCloseSelectedImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle. A missing key reads as false,
        // which gives the status-light page.
        mIsForInfrared = getArguments().getBoolean(IS_INFRARED);
        return inflater.inflate(!mIsForInfrared ? R.layout.light_control_fragment
                : R.layout.light_control_fragment_infrared, container, false);
    }

    /**
     * Maps an image type to a local drawable. That drawable is shown while loading, on failure and
     * for an empty URI, so a placeholder always appears, even for the "" that getImageUrl returns
     * for a null device.
     */
    public DisplayImageOptions getImageOption(int imageType) {


        int iconRsId;
        switch (imageType) {
            case STATUS_OFF:
                iconRsId = R.drawable.light_off;
                break;
            case STATUS_ON:
                iconRsId = R.drawable.status_on;
                break;
            case INFRARED_ON:
                iconRsId = R.drawable.infrared_on;
                break;
            case INFRARED_OFF:
                iconRsId = R.drawable.infrared_off;
                break;
            // An unknown type falls back to the infrared-off drawable.
            default:
                iconRsId = R.drawable.infrared_off;
        }
        // Power-of-two subsampling and RGB_565 keep decoded bitmaps small. Memory and disk caching
        // let the same model pictures reload without a fresh download.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(iconRsId)
                .showImageOnFail(iconRsId)
                .showImageOnLoading(iconRsId)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getEditChannel is assumed non-null. The rest of the fragment dereferences both fields
        // without checks.
        mSelGlobalChannel = GlobalAppManager.getInstance().getEditChannel();
        mSelGlobalDevice = mSelGlobalChannel.getDevice();
        // The views must be bound before setUpViews, which writes to them.
        findViews(view);
        setUpViews();
    }

    private void findViews(View view){
        mNav = (BCNavigationBar) view.findViewById(R.id.nav);
        mTvInfo = (TextView) view.findViewById(R.id.tv_info);
        mImCam = (ImageView) view.findViewById(R.id.im_cam);
        mImCam1 = (ImageView) view.findViewById(R.id.im_cam_1);
        mImToggle = (ImageView) view.findViewById(R.id.im_toggle);

        // Both layouts are looked up whichever page is shown, but they get listeners only when
        // mIsForInfrared is true.
        View infraredLightOpenLayout = view.findViewById(R.id.infrared_light_open_layout);
        View infraredLightCloseLayout = view.findViewById(R.id.infrared_light_close_layout);

        mInfraredLightOpenSelectedImageView = view.findViewById(R.id.infrared_light_open_selected_image);
        mInfraredLightCloseSelectedImageView = view.findViewById(R.id.infrared_light_close_selected_image);

        // The nav left button shares this listener. onClick tells the two apart by view identity.
        mImToggle.setOnClickListener(this);

        // Infrared button; infrared states 0 and 2 count as "on"
        if (mIsForInfrared) {
            // The open option does nothing if the light is already night. Otherwise it selects the
            // open marker and the toggle, then requests night while keeping the current indicator
            // value. Example: infrared 1, indicator 1 gives setLedData(true, true), which sends
            // (0, version, 1).
            infraredLightOpenLayout.setOnClickListener((v) -> {
                boolean isNight = false;
                boolean isIndicatorLightOn = false;
                if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
                    LedState ledState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                    isNight = (ledState.getInfraredLightState() == 0) || (ledState.getInfraredLightState() == 2);
                    isIndicatorLightOn = ledState.getIndicatorLightState() == 1;
                }

                // With no cached LedState, isNight stays false, so the views change. setLedData
                // then finds no state and reverts them.
                if (isNight) {
                    return;
                }

                setInfraredButtonSelectedState(true);
                mImToggle.setSelected(true);
                setLedData(true, isIndicatorLightOn);
            });

            // The close option is the mirror of the open one. It returns when the light is already
            // off, which includes the case with no cached LedState.
            infraredLightCloseLayout.setOnClickListener((v -> {
                boolean isOn = false;
                boolean isIndicatorLightOn = false;
                if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
                    LedState ledState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                    isOn = (ledState.getInfraredLightState() == 0) || (ledState.getInfraredLightState() == 2);
                    isIndicatorLightOn = ledState.getIndicatorLightState() == 1;
                }

                if (!isOn) {
                    return;
                }

                setInfraredButtonSelectedState(false);
                mImToggle.setSelected(false);
                // Requesting off makes the command's first argument 1.
                setLedData(false, isIndicatorLightOn);
            }));
        }
    }

    /**
     * True shows only the open marker and false shows only the close marker, so exactly one is
     * visible.
     */
    private void setInfraredButtonSelectedState(boolean isNight) {
        if (isNight) {
            mInfraredLightOpenSelectedImageView.setVisibility(View.VISIBLE);
            mInfraredLightCloseSelectedImageView.setVisibility(View.GONE);
        } else {
            mInfraredLightOpenSelectedImageView.setVisibility(View.GONE);
            mInfraredLightCloseSelectedImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Undoes exactly one flip. It assumes the toggle was changed once before the failed request,
     * then realigns the infrared markers to the restored toggle.
     */
    private void revertLedSelection() {
        mImToggle.setSelected(!mImToggle.isSelected());
        if (mIsForInfrared) {
            setInfraredButtonSelectedState(mImToggle.isSelected());
        }
    }

    private void setUpViews() {
        // setUpCameraImage comes first because it sets the toggle and markers from the cache. The
        // texts and nav setup do not depend on it.
        setUpCameraImage();
        setInfoText();
        String navTitle = !mIsForInfrared ?  Utility.getResString(R.string.remote_config_page_tip_light_section_led_item_label) : Utility.getResString(R.string.remote_config_page_led_section_led_item_label);
        mNav.setTitle(navTitle);
        setUpNav();
    }

    private void setInfoText() {
        mTvInfo.setText(mIsForInfrared ? EXPLAIN_INFRARED : EXPLAIN_STATUS);
    }

    private void setUpNav() {
        // Only the back action is offered. The left button reaches onClick's else branch.
        mNav.getRightButton().setVisibility(View.GONE);
        mNav.getLeftButton().setOnClickListener(this);
    }

    /**
     * Both parameters carry the full desired state, because every command sets both lights. The
     * light this page does not control is passed its current cached value. Events are reported
     * before the checks, so they are logged even when nothing is sent.
     */
    private void setLedData(final boolean isNight, final boolean isIndicatorLightOn) {
        if (mIsForInfrared) {
            if (isNight) {
                reportEvent("RemoteConfig", "remoteIRLEDTurnOn");
            } else {
                reportEvent("RemoteConfig", "remoteIRLEDTurnOff");
            }
        } else {
            if (isIndicatorLightOn) {
                reportEvent("RemoteConfig", "remoteIndicatorLEDTurnOn");
            } else {
                reportEvent("RemoteConfig", "remoteIndicatorLEDTurnOff");
            }
        }

        // Nothing is sent without admin permission or a cached LedState. The toggle and markers
        // are set back to undo the change made before the request.
        if (!mSelGlobalDevice.getHasAdminPermission()) {
            Log.e(getClass().toString(), "not have admin permission");
            revertLedSelection();
            return;
        }

        // The cached object itself is used here, and only its version goes into the command.
        final LedState editLedState = mSelGlobalChannel.getChannelRemoteManager().getLedState();
        if (editLedState == null) {
            Log.e(getClass().toString(), "(setEncodeInfo) --- editLedState is null");
            revertLedSelection();
            return;
        }

        mSelGlobalChannel.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Example: isNight true and indicator off send (0, version, 0). isNight false and
                // indicator on send (1, version, 1).
                return mSelGlobalChannel.remoteSetLEDJni(isNight ? 0 : 1, editLedState.getVersion(), isIndicatorLightOn ? 1 : 0);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int responseCode) {
                // A transport failure also reverts the optimistic change and stops the progress.
                revertLedSelection();
                mNav.stopProgress();
            }
        }, BC_CMD_E.E_BC_CMD_SET_LED_STATE, (sender, responseCode, bundle) -> {
            // A non-OK reply undoes the optimistic toggle change, just as a transport failure
            // does.
            if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                revertLedSelection();
                mNav.stopProgress();
                return;
            }

            if (mSelGlobalDevice == null) {
                return;
            }

            // The requested values are written into the shared cache so later reads by the click
            // handlers and setUpCameraImage see them without a new fetch. The infrared value uses
            // the same 0/1 mapping as the command.
            LedState ledState = mSelGlobalChannel.getChannelRemoteManager().getLedState();
            ledState.setIndicatorLightState(isIndicatorLightOn ? 1 : 0);
            ledState.setInfraredLightState(isNight ? 0 : 1);
            mNav.stopProgress();
            // Redraws the toggle, markers and pictures from the updated cache.
            setUpCameraImage();
            setInfoText();
        });
        // Progress starts after the command is queued. A response or a transport failure
        // stops it.
        mNav.showProgress();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled here.
        backToLastFragment();
        return true;
    }

    /**
     * Derives the toggle and marker state from the cached LedState. With no cache, everything
     * reads as off. Example: infrared state 2 on the infrared page gives isNight true, then
     * INFRARED_ON, so the open marker is shown and the toggle is selected.
     */
    private void setUpCameraImage() {
        boolean isNight = false;
        boolean isOn = false;
        int imageType = STATUS_OFF;

        if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
            LedState ledState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
            isNight = (ledState.getInfraredLightState() == 0) || (ledState.getInfraredLightState() == 2);
            isOn = ledState.getIndicatorLightState() == 1;
        }
        if (mIsForInfrared) {
            imageType = !isNight ? INFRARED_OFF : INFRARED_ON;

            setInfraredButtonSelectedState(imageType == INFRARED_ON);
        } else {
            imageType = !isOn ? STATUS_OFF : STATUS_ON;
        }
        // Loads both pictures whatever imageType is. imageType drives only the toggle and the
        // markers.
        setModeImage();
        mImToggle.setSelected(imageType == STATUS_ON || imageType == INFRARED_ON);
    }

    /**
     * When the device supports channel versions, this asks for the channel version and builds the
     * picture URLs from the channel type. Otherwise, and on any failure or non-OK reply, it uses
     * the device model URLs from setNoChannelVerImage.
     */
    private void setModeImage() {

        if (mSelGlobalDevice.getIsDeviceSupportChannelVersion()) {
            mSelGlobalChannel.postAsync(new Device.DeviceCommand() {
                @Override
                public int sendCommand() {
                    return mSelGlobalChannel.getChannelVersion();
                }

                @Override
                public void onFail(BC_DEVICE_STATE_E state, int responseCode) {
                    setNoChannelVerImage();
                }
            }, BC_CMD_E.E_BC_CMD_GET_CHN_VERSION, (sender, responseCode, bundle) -> {
                if (BC_RSP_CODE.E_BC_RSP_OK != responseCode) {
                    setNoChannelVerImage();
                    return;
                }
                final String push = mIsForInfrared ? "/infrared_on.png" : "/status_on.png";

                String mChannelType = mSelGlobalChannel.mChannelType;
                try {
                    // "+" becomes "plus" before URL encoding, because URLEncoder would otherwise
                    // encode it. Example: "Cam Pro+" becomes "Cam Proplus", which encodes to
                    // "Cam+Proplus".
                    mChannelType = mChannelType.replace("+", "plus");
                    mChannelType = URLEncoder.encode(mChannelType, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                final String LED_OFF_URL = "https://web-cdn.vendor.example/app/model-images/" + mChannelType + "/light_off.png";
                final String LED_ON_URL = "https://web-cdn.vendor.example/app/model-images/" + mChannelType + push;
                // The off picture goes to mImCam1 and the on picture to mImCam. Each gets a local
                // placeholder that matches the page.
                ImageLoader.getInstance().displayImage(LED_OFF_URL, mImCam1, getImageOption(mIsForInfrared ? INFRARED_OFF : STATUS_OFF));
                ImageLoader.getInstance().displayImage(LED_ON_URL, mImCam, getImageOption(mIsForInfrared ? INFRARED_ON : STATUS_ON));
            });

            // Skips the fallback. That fallback runs only when channel versions are unsupported,
            // or from onFail and non-OK replies.
            return;
        }
        setNoChannelVerImage();
    }

    private void setNoChannelVerImage() {
        // Same image views and placeholders as the channel-version path, but the URLs come from
        // the device model name.
        ImageLoader.getInstance().displayImage(LightControlFragment.getImageUrl(mSelGlobalChannel.getDevice(), mIsForInfrared ? INFRARED_OFF : STATUS_OFF), mImCam1,
                getImageOption(mIsForInfrared ? INFRARED_OFF : STATUS_OFF));
        ImageLoader.getInstance().displayImage(LightControlFragment.getImageUrl(mSelGlobalChannel.getDevice(), mIsForInfrared ? INFRARED_ON : STATUS_ON), mImCam,
                getImageOption(mIsForInfrared ? INFRARED_ON : STATUS_ON));
    }

    /**
     * Builds a picture URL from the device's model name and a file chosen by type. A null device
     * gives "", which shows the empty-URI placeholder. Both off types map to light_off.png. An
     * unknown type leaves the suffix empty, so the URL ends at the model folder. Example:
     * STATUS_ON gives ".../<model>/status_on.png".
     */
    public static String getImageUrl(Device device, int imageType) {
        String push = "";
        if (device == null) {
            return "";
        }

        switch (imageType) {
            case STATUS_OFF:
                push = "/light_off.png";
                break;
            case STATUS_ON:
                push = "/status_on.png";
                break;
            case INFRARED_ON:
                push = "/infrared_on.png";
                break;
            case INFRARED_OFF:
                push = "/light_off.png";
                break;
        }

        return "https://web-cdn.vendor.example/app/model-images/" + device.getModelNameForImageUrl() + push;
    }

    @Override
    public void onClick(View v) {
        // The toggle is flipped first, and its new state is the request for the light this page
        // controls. The other light's value comes from the cache. Example: on the infrared page an
        // unselected toggle becomes selected, giving setLedData(true, indicator).
        if (v == mImToggle) {
            this.mImToggle.setSelected(!this.mImToggle.isSelected());
            boolean isNight = false;
            boolean isIndicatorLightOn = false;
            if (mSelGlobalChannel.getChannelRemoteManager().getLedState() != null) {
                LedState ledState = (LedState) mSelGlobalChannel.getChannelRemoteManager().getLedState().clone();
                isNight = (ledState.getInfraredLightState() == 0) || (ledState.getInfraredLightState() == 2);
                isIndicatorLightOn = ledState.getIndicatorLightState() == 1;
            }
            if (mIsForInfrared) {
                setLedData(this.mImToggle.isSelected(), isIndicatorLightOn);
            } else {
                // On the status page, the cached infrared night flag is passed through unchanged.
                setLedData(isNight, this.mImToggle.isSelected());
            }
        } else {
            // Only the nav left button reaches this branch.
            backToLastFragment();
        }
    }
}
