/*
 * Shows a device-setup step that asks the user to confirm they heard the device's voice prompt
 * before Wi-Fi setup continues. On activity creation it takes the device being edited from
 * GlobalAppManager, binds the views, and picks one of two cards: one with a playable sample sound
 * (using the parent's media player) or a plain one. Listeners are wired only when a device exists.
 * Selecting either "heard" toggle enables the next button, which opens WifiSettingsFragment, while
 * the not-heard button opens ResetHelpDialog. It also resets three public static fields and then
 * refills them from the device's profile JSON, so they act as process-wide shared state.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.LightControlFragment;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Fragment of reset device function
 *
 */
public class ResetDeviceFragment extends PlayTipsSoundFragment
{
    private static final String TAG = "ResetDeviceFragment";

    /**
     * Argument key: when true, the page shows the reset-hole picture and the reset tip. When it is
     * absent, false, or there is no arguments Bundle, it shows the power-on wording.
     */
    public static final String IS_RESET_MODE = "IS_RESET_MODE";

    // I heard check box
    private ImageView mHeardButton;
    /**
     * The "heard" toggle inside the sound-supporting card, as opposed to mHeardButton in the plain
     * card; either one drives mBtnHear's enabled state.
     */
    private View mSupportSoundHeardButton;

    // Not heard button
    private Button mBtnNotHear;

    // next button
    private BCLoadButton mBtnHear;

    // navigation bar
    private BCNavigationBar mNavigationBar;
    private ImageView mBackButton;

    private ImageView mTopDeviceImageView;
    private TextView mDescriptionTv;

    private TextView mIHeardTipsTv;

    /**
     * Front cover overlay showing the device image; its Next button only hides the overlay.
     */
    private FrameLayout mFrFront;
    private ImageView mImFront;
    private BCLoadButton mBtnFront;
    /**
     * Its selected state is flipped on click and flipped again when playback completes, so
     * "selected" tracks whether the sample is playing.
     */
    private PlaySoundAnimationImageView mPlaySoundButton;
    private View mNotSupportSoundCard;
    private View mSupportSoundCard;

    private View mDividerLine;
    private LinearLayout mPlaySoundLayout;

    private Device mDevice;

    /**
     * Filled by getGetDistanceAndWifiTypeData. If the JSON has no QR scan section, wifi type is
     * already set, getQrScan() yields null and throws, and the distance stays 20 and max channels
     * stay 0.
     */
    public static int reset_device_wifi_type = 0;
    public static int reset_device_qr_distance = 20;
    public static int reset_device_max_channels = 0;

    public static ResetDeviceFragment newInstance( final Bundle extras )
    {
        ResetDeviceFragment fragment = new ResetDeviceFragment();
        fragment.setArguments( extras );
        return fragment;
    }

    @Override
    public View onCreateView( final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState )
    {
        return inflater.inflate( R.layout.rst_device_layout, container, false );
    }

    @Override
    public void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onActivityCreated( final Bundle savedInstanceState )
    {
        super.onActivityCreated( savedInstanceState );

        // findViews assigns mDevice, so it must run before this check; setListener touches views
        // that are bound only when a device exists.
        findViews();
        if( mDevice != null )
        {
            setListener();
        }
        // Defaults are restored before parsing so values from a previously shown device cannot
        // carry over.
        reset_device_qr_distance = 20;
        reset_device_wifi_type = 0;
        reset_device_max_channels = 0;
        // Runs even without a device; the resulting exception inside the try is caught and the
        // defaults above remain.
        getGetDistanceAndWifiTypeData();
    }

    private void findViews()
    {
        mDevice = GlobalAppManager.getInstance().getEditDevice();
        if( mDevice == null )
        {
            // Returning here leaves every view field null, which is why callers check mDevice
            // before using them.
            return;
        }
        // Front cover layer
        mFrFront = getView().findViewById( R.id.fr_front );
        mBtnFront = getView().findViewById( R.id.btn_front );
        mBtnFront.setText( R.string.common_Next );
        mBtnFront.setOnClickListener( v -> {
            mFrFront.setVisibility( View.GONE );
        } );
        mImFront = getView().findViewById( R.id.im_camera );
        String path = LightControlFragment.getImageUrl( mDevice, 0 );
        try
        {
            // Glide errors are caught and logged so a bad image path cannot abort view setup;
            // black is shown until the image loads.
            Glide.with( this ).load( path ).fitCenter().placeholder( R.color.black ).listener( null ).into( mImFront );
        }
        catch( Exception e )
        {
            Log.e( TAG, "load imageUrl error: " + e.getMessage() );
        }
        mBtnHear = getView().findViewById( R.id.btn_hear );
        mBtnNotHear = getView().findViewById( R.id.btn_not_hear );
        mHeardButton = getView().findViewById( R.id.i_heard_tips_button );

        mTopDeviceImageView = getView().findViewById( R.id.rest_device_picture_image_view );
        mDescriptionTv = getView().findViewById( R.id.rest_device_description_tv );
        mDividerLine = getView().findViewById( R.id.play_sound_divide_line );
        mPlaySoundLayout = getView().findViewById( R.id.play_sound_layout );
        mPlaySoundButton = getView().findViewById( R.id.play_sound_button );
        mNotSupportSoundCard = getView().findViewById( R.id.not_support_sound_card );
        mSupportSoundCard = getView().findViewById( R.id.support_sound_card );
        mSupportSoundHeardButton = getView().findViewById( R.id.support_sound_i_heard_tips_button );
        mIHeardTipsTv = getView().findViewById( R.id.i_heard_tips_tv );
        mIHeardTipsTv.setText( String.format( Utility.getResString( R.string.smart_config_if_heard_voice ),
                Utility.getResString( R.string.smart_config_ding_wait_for_scan_sound ) ) );

        // Next stays disabled until one of the heard toggles is selected.
        mBtnHear.setEnabled( false );

        final boolean isResetMode = (getArguments() != null) && getArguments().getBoolean( IS_RESET_MODE );
        if( isResetMode )
        {
            // Device Image options
            DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri( R.drawable.devicevoice_rst )
                    .showImageOnFail( R.drawable.devicevoice_rst ).showImageOnLoading( R.drawable.devicevoice_rst )
                    .imageScaleType( ImageScaleType.IN_SAMPLE_POWER_OF_2 ).cacheInMemory( true ).cacheOnDisk( true )
                    .resetViewBeforeLoading( false ).bitmapConfig( Bitmap.Config.RGB_565 ).build();

            // The bundled devicevoice_rst drawable is shown for an empty URI, while loading, and
            // on failure, so the top image is never blank.
            ImageLoader.getInstance().displayImage( getImageUrl(), mTopDeviceImageView, options );
            mDescriptionTv.setText( R.string.smart_config_reset_page_reset_effect_tip );
        }
        else
        {
            mDescriptionTv.setText( R.string.smart_config_power_on_and_wait_prompt );
        }

        // The sample sound is prepared with z_start only when the device supports sound tips or
        // five countries. Five-country devices additionally lose the play controls below.
        if( isShowSoundTipsDeviceMode() || mDevice.isSupportFiveCountries() )
        {
            initMediaPlayer( R.raw.z_start );
            showSupportSoundUi();
            if( mDevice.isSupportFiveCountries() )
            {
                setFiveCountriesUi();
            }
        }
        else
        {
            showNotSupportSoundUi();
        }

        mNavigationBar = getView().findViewById( R.id.reset_device_navigation_bar );
        mNavigationBar.getRightButton().setVisibility( View.GONE );
        mNavigationBar.setDividerVisible( false );

        mBackButton = mNavigationBar.getLeftButton();

        // Runs last so its larger text size overrides any earlier description styling.
        setUpForNewE1();
    }

    private void setUpForNewE1()
    {
        // Only devices supporting both wire and QR scanning get the enlarged description and the
        // extra ll_new_e1 block.
        if( !mDevice.isSupportWireAndScanQr() )
        {
            return;
        }
        mDescriptionTv.setTextSize( TypedValue.COMPLEX_UNIT_PX, Utility.getResDimention( R.dimen.dp_17 ) );
        View llNewE1 = getView().findViewById( R.id.ll_new_e1 );
        llNewE1.setVisibility( View.VISIBLE );
    }

    private void setFiveCountriesUi()
    {
        if( mDevice == null )
        {
            return;
        }
        // Replaces the heard tip and hides the divider and play-sound row, so no sample can be
        // played on these devices.
        mIHeardTipsTv.setText( Utility.getResString( R.string.wifi_qr_reset_heard_voice_tip ) );
        mDividerLine.setVisibility( View.GONE );
        mPlaySoundLayout.setVisibility( View.GONE );
    }

    public String getImageUrl()
    {
        // Path is built from the device's model name; mDevice must be non-null, which holds
        // because this is only reached from findViews after its null check.
        String path = "https://cdn.vendor.example/app/model-images/" + mDevice.getModelNameForImageUrl() + "/reset_hole.png";
        return path;
    }

    @Override
    public boolean onBackPressed()
    {
        // Navigates back itself before delegating; the returned value is the parent's.
        hideSoftInput();
        backToLastFragment();

        return super.onBackPressed();
    }

    private void showNotSupportSoundUi()
    {
        mNotSupportSoundCard.setVisibility( View.VISIBLE );
        mSupportSoundCard.setVisibility( View.GONE );
    }

    private void showSupportSoundUi()
    {
        mNotSupportSoundCard.setVisibility( View.GONE );
        mSupportSoundCard.setVisibility( View.VISIBLE );
    }

    private void setListener()
    {
        mBackButton.setOnClickListener( v -> onBackPressed() );

        mBtnHear.setOnClickListener( v ->
        {
            goToSubFragment( new WifiSettingsFragment() );
        } );

        mBtnNotHear.setOnClickListener( v ->
        {
            ResetHelpDialog resetHelpDialog = new ResetHelpDialog( getContext() );
            resetHelpDialog.show();
        } );

        mHeardButton.setOnClickListener( v ->
        {
            // Each toggle flips only itself and sets Next to match, so the last one clicked
            // decides. For example, tapping mHeardButton once enables Next and tapping it again
            // disables it.
            mHeardButton.setSelected( !mHeardButton.isSelected() );
            mBtnHear.setEnabled( mHeardButton.isSelected() );
        } );

        mSupportSoundHeardButton.setOnClickListener( v ->
        {
            mSupportSoundHeardButton.setSelected( !mSupportSoundHeardButton.isSelected() );
            mBtnHear.setEnabled( mSupportSoundHeardButton.isSelected() );
        } );

        mPlaySoundButton.setOnClickListener( v ->
        {
            // The selection flips before playOrStopTheSound, and the completion listener below
            // flips it back when the sound ends by itself.
            mPlaySoundButton.setSelected( !mPlaySoundButton.isSelected() );
            playOrStopTheSound();
        } );

        setMediaPlayerCompletionListener( mediaPlayer -> mPlaySoundButton.setSelected( !mPlaySoundButton.isSelected() ) );
    }

    private void getGetDistanceAndWifiTypeData()
    {
        try
        {
            Gson gson = new Gson();
            String infoDB = mDevice.getProfileDeviceInfoDB();
            // Gson returns null for a null string, so a missing profile fails at the next line and
            // lands in the catch.
            ProfileDeviceInfoBean profileDeviceInfoBean = gson.fromJson( infoDB, ProfileDeviceInfoBean.class );
            reset_device_wifi_type = profileDeviceInfoBean.getWifiType();
            reset_device_qr_distance = profileDeviceInfoBean.getQrScan().getDistance();
            reset_device_max_channels = profileDeviceInfoBean.getMaxChannels();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
