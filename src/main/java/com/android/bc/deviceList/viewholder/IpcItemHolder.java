/*
 * Binds an IPC device entry to a list row. A full bind fills in the title, connection state,
 * snapshot, PIR control, signal and battery indicators and feature icons. A partial bind, chosen
 * by a Payload's view type, refreshes only one of those areas and then recycles the payload. The
 * setters share state through view visibility: setStatusView reads what the signal, battery and
 * icon setters left visible. The snapshot mask follows whether the subtitle is visible when the
 * image finishes loading. Taps on the config button, snapshot, PIR control and edit icon go to the
 * item's listener, with the row's root view passed along.
 */
package com.android.bc.deviceList.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.component.DLBatteryView;
import com.android.bc.deviceList.Payload;
import com.android.bc.deviceList.bean.IPCItem;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Implements AnimateHolder so callers can stop the connecting animation through endAnimation
 * without knowing the row's state.
 */
public class IpcItemHolder extends AbsViewHolder<IPCItem> implements View.OnClickListener, AnimateHolder
{
    /**
     * Taken from the bound item in initListener; onClick forwards each handled tap to it.
     */
    IPCItem.ItemClickListener listener;
    private LinearLayout pirStatus, mLlBattery, mLlSignal;
    private View mLlMarlExist;
    private ImageView pirIm;
    private TextView pirTv;
    TextView subTitle;
    private ImageView snapShot, batteryStatus, dryBatteryPower, ivNetworkType, ivSignalStrength;
    ImageView snapShotMask;
    private View imEdit, imSnapProgress, configBtn;
    private LinearLayout mStatusLayout;
    private TextView title;
    private DLBatteryView DLBatteryView;
    private View pirMask;
    private ImageView mImAccount, mImCloud, mImBase, mImSmartHome, shareDeviceIcon;
    /**
     * The progress view's background, fetched once in initView. It is started while the device is
     * opening, and stopped by any other state or by endAnimation.
     */
    private AnimationDrawable mAnimationDrawable;

    public IpcItemHolder( View itemView )
    {
        super( itemView );

        // All child views are looked up once here, so later binds only update views that already
        // exist.
        initView();
    }

    @Override
    public void bindViewData( IPCItem data )
    {
        // Data is shown even when the item has no listener; in that case initListener returns
        // early.
        initData( data );
        initListener( data );
    }

    @Override
    public void bindViewData( final IPCItem data, Payload payload )
    {
        // The view type picks a single area to refresh: 2 reloads the snapshot, 0 the title, 5 the
        // battery and then the status row, 1 the connection state, and 3 the PIR control. Any
        // other value changes nothing, but the payload is still recycled.
        switch( payload.getViewType() ){
            case 2:
                // Posting defers the load to the snapshot view's message queue. Night mode selects
                // the alternate display options.
                snapShot.post( () -> ImageLoader.getInstance().displayImage( "file://" + data.snapImagePath, snapShot,
                        Utility.getIsNightMode() ? DISPLAY_IMAGE_OPTION_NIGHT_MODE : DISPLAY_IMAGE_OPTION
                        , new ImageLoadingListener()
                        {
                            @Override
                            public void onLoadingStarted( String imageUri, View view )
                            {
                            }

                            @Override
                            public void onLoadingFailed( String imageUri, View view, FailReason failReason )
                            {
                                // A failed load never leaves the mask over the fallback image.
                                snapShotMask.setVisibility( View.GONE );
                            }

                            @Override
                            public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
                            {
                                // The mask covers the snapshot only while a status subtitle is
                                // shown, which happens in every connection state except
                                // open-succeeded.
                                if( subTitle.getVisibility() == View.VISIBLE ) {
                                    snapShotMask.setVisibility( View.VISIBLE );
                                } else {
                                    snapShotMask.setVisibility( View.GONE );
                                }
                            }

                            @Override
                            public void onLoadingCancelled( String imageUri, View view )
                            {
                            }
                        } ) );
                break;
            case 0:
                title.setText( data.title );
                break;
            case 5:
                setDLBatteryView( data );
                // Runs after the battery update because the status row's visibility depends on
                // mLlBattery and dryBatteryPower.
                setStatusView();
                break;
            case 1:
                setConnectStatus( data );
                // This only ever hides the mask; it is shown again by the next snapshot load that
                // completes while the subtitle is visible.
                if( subTitle.getVisibility() != View.VISIBLE )
                    snapShotMask.setVisibility( View.GONE );
                break;
            case 3:
                setPirView( data );
                break;
        }

        // Reached for every view type, so the payload must not be used after this call.
        payload.recycleUnchecked();
    }

    /**
     * The status string falls into one of three cases. Open-succeeded hides the subtitle and the
     * spinner. Opening shows both. Anything else shows the string as the subtitle with the spinner
     * stopped. The constant's string is compared with equals, so a null status takes the last
     * branch.
     */
    private void setConnectStatus( IPCItem data )
    {
        String strStatus = data.connectStatus;
        if( BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED.getStateString().equals( strStatus ) ) {
            subTitle.setVisibility( View.GONE );
            if( mAnimationDrawable != null )
                mAnimationDrawable.stop();
            imSnapProgress.setVisibility( View.GONE );
        } else if( BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPENING.getStateString().equals( strStatus ) ) {
            imSnapProgress.setVisibility( View.VISIBLE );
            // The isRunning check keeps repeated opening updates from restarting the frame
            // sequence.
            if( mAnimationDrawable != null && !mAnimationDrawable.isRunning() ) {
                mAnimationDrawable.start();
            }

            subTitle.setVisibility( View.VISIBLE );
            subTitle.setText( strStatus );
        } else {
            if( mAnimationDrawable != null )
                mAnimationDrawable.stop();
            imSnapProgress.setVisibility( View.GONE );

            subTitle.setVisibility( View.VISIBLE );
            subTitle.setText( strStatus );
        }
    }

    private void initListener( IPCItem data )
    {
        // When the item has no listener, neither the click handlers nor the listener field are
        // touched.
        if( data.listener == null )
            return;

        listener = data.listener;

        // The holder itself handles all four views; onClick tells them apart by identity.
        configBtn.setOnClickListener( this );
        pirStatus.setOnClickListener( this );
        snapShot.setOnClickListener( this );
        imEdit.setOnClickListener( this );
    }

    private void initData( final IPCItem data )
    {
        // INVISIBLE keeps the marker's space in the layout, unlike the GONE used for most other
        // icons.
        mLlMarlExist.setVisibility( data.needMarkExist ? View.VISIBLE : View.INVISIBLE );
        // Signal and battery are set first because setStatusView, at the end, reads their
        // resulting visibility.
        setGoNetworkView( data );
        setDLBatteryView( data );

        // A null status leaves the subtitle and the spinner as they were.
        if( data.connectStatus != null ) {
            setConnectStatus( data );
        }

        //title
        if( data.title != null ) {
            title.setText( data.title );
        }

        // This is the same snapshot load and mask rule as payload view type 2.
        snapShot.post( () -> ImageLoader.getInstance().displayImage( "file://" + data.snapImagePath, snapShot,
                Utility.getIsNightMode() ? DISPLAY_IMAGE_OPTION_NIGHT_MODE : DISPLAY_IMAGE_OPTION,
                new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted( String imageUri, View view )
                    {
                    }

                    @Override
                    public void onLoadingFailed( String imageUri, View view, FailReason failReason )
                    {
                        snapShotMask.setVisibility( View.GONE );
                    }

                    @Override
                    public void onLoadingComplete( String imageUri, View view, Bitmap loadedImage )
                    {
                        if( subTitle.getVisibility() == View.VISIBLE ) {
                            snapShotMask.setVisibility( View.VISIBLE );
                        } else {
                            snapShotMask.setVisibility( View.GONE );
                        }
                    }

                    @Override
                    public void onLoadingCancelled( String imageUri, View view )
                    {
                    }
                } ) );

        setPirView( data );

        // With FORCE_ACCOUNT_LOGIN set, the account icon is always hidden and the share icon
        // follows isShareDevice. Without it, the share icon is left untouched.
        mImAccount.setVisibility(BuildConfig.FORCE_ACCOUNT_LOGIN ? View.GONE : (data.isAccount ? View.VISIBLE : View.GONE));
        mImCloud.setVisibility( data.isCloud ? View.VISIBLE : View.GONE );
        mImSmartHome.setVisibility( data.isSmartHome ? View.VISIBLE : View.GONE );
        mImBase.setVisibility( data.isBase ? View.VISIBLE : View.GONE );
        if(BuildConfig.FORCE_ACCOUNT_LOGIN)
            shareDeviceIcon.setVisibility( data.isShareDevice ? View.VISIBLE : View.GONE );
        // Must come last, since it reads the cloud, smart-home and base icons set just above along
        // with the signal and battery rows.
        setStatusView();
    }

    /**
     * Signal strengths 1 to 5 each map to their own drawable, and network types 1 to 3 map to the
     * mobile_g2, g3 and g4 drawables. Any other value hides that icon. Example: signalStrength 0
     * with networkType 2 hides the signal icon, shows mobile_g3, and leaves mLlSignal visible.
     */
    private void setGoNetworkView( IPCItem data )
    {
        // Reset to VISIBLE first, because a recycled row may have been hidden by a previous item's
        // default case.
        ivSignalStrength.setVisibility( View.VISIBLE );
        switch( data.signalStrength ) {
            case 1:
                ivSignalStrength.setImageResource( R.drawable.signal_intensity_1 );
                break;
            case 2:
                ivSignalStrength.setImageResource( R.drawable.signal_intensity_2 );
                break;
            case 3:
                ivSignalStrength.setImageResource( R.drawable.signal_intensity_3 );
                break;
            case 4:
                ivSignalStrength.setImageResource( R.drawable.signal_intensity_4 );
                break;
            case 5:
                ivSignalStrength.setImageResource( R.drawable.signal_intensity_5 );
                break;
            default:
                ivSignalStrength.setVisibility( View.GONE );
                break;
        }

        ivNetworkType.setVisibility( View.VISIBLE );
        switch( data.networkType ) {
            case 1:
                ivNetworkType.setImageResource( R.drawable.mobile_g2 );
                break;
            case 2:
                ivNetworkType.setImageResource( R.drawable.mobile_g3 );
                break;
            case 3:
                ivNetworkType.setImageResource( R.drawable.mobile_g4 );
                break;
            default:
                ivNetworkType.setVisibility( View.GONE );
                break;
        }

        // The row is hidden only when both of its icons ended up GONE.
        mLlSignal.setVisibility( ((ivNetworkType.getVisibility() == View.GONE) && (ivSignalStrength.getVisibility() == View.GONE)) ? View.GONE : View.VISIBLE );
    }

    /**
     * The closed and open states show the control with their own background, icon and text color.
     * The progress state shows it with a mask on top and keeps whatever look it already had. Any
     * other value hides both.
     */
    private void setPirView( final IPCItem data )
    {
        switch( data.pirStatus ) {
            case IPCItem.PIR_DISPLAY_CLOSE:
                pirStatus.setVisibility( View.VISIBLE );
                pirMask.setVisibility( View.GONE );
                pirStatus.setBackgroundResource( R.drawable.home_pir_boder );
                pirIm.setImageResource( R.drawable.home_pir_off );
                // Only the closed state picks its text color by night mode.
                pirTv.setTextColor( Utility.getIsNightMode() ? 0xFF999999 : 0xFF777777 );
                break;
            case IPCItem.PIR_DISPLAY_OPEN:
                pirStatus.setVisibility( View.VISIBLE );
                pirMask.setVisibility( View.GONE );
                pirStatus.setBackgroundResource( R.drawable.home_pir_div );
                pirIm.setImageResource( R.drawable.home_pir_on );
                pirTv.setTextColor( Utility.getResColor( R.color.white ) );
                break;
            case IPCItem.PIR_DISPLAY_PROGRESS:
                pirStatus.setVisibility( View.VISIBLE );
                pirMask.setVisibility( View.VISIBLE );
                break;
            default:
                pirStatus.setVisibility( View.GONE );
                pirMask.setVisibility( View.GONE );
                break;

        }

        // Disabled while in progress, so the control does not respond to taps until the state
        // changes.
        pirStatus.setEnabled( data.pirStatus == IPCItem.PIR_DISPLAY_PROGRESS ? false : true );

    }

    /**
     * Rechargeable batteries use the percentage view plus a charge-source icon inside mLlBattery;
     * other batteries use one low-or-enough-power icon. A negative percentage hides the battery
     * display in both cases. Example: a rechargeable battery at 40 with adapter charging shows 40
     * percent and the charging-adapter icon, starts the charge animation, and shows mLlBattery.
     */
    private void setDLBatteryView( IPCItem data )
    {
        if( data.isChargeableBattery ) {
            if( data.batteryPercentage >= 0 ) {
                DLBatteryView.setVisibility( View.VISIBLE );
                DLBatteryView.setBatteryPercentage( data.batteryPercentage );
                // A status matching no case leaves the icon and the animation as they were.
                switch( data.batteryStatus ) {
                    case IPCItem.BATTERY_DISPLAY_HIDE:
                        batteryStatus.setVisibility( View.GONE );
                        DLBatteryView.stopChargingAnimation();
                        break;
                    case IPCItem.BATTERY_DISPLAY_ADAPTER_IDLE:
                        batteryStatus.setVisibility( View.VISIBLE );
                        batteryStatus.setImageResource( R.drawable.go_devicelist_adapter );
                        DLBatteryView.stopChargingAnimation();
                        break;
                    case IPCItem.BATTERY_DISPLAY_SOLAR_IDLE:
                        batteryStatus.setVisibility( View.VISIBLE );
                        batteryStatus.setImageResource( R.drawable.go_devicelist_solar );
                        DLBatteryView.stopChargingAnimation();
                        break;
                    case IPCItem.BATTERY_DISPLAY_ADAPTER_CHARGING:
                        batteryStatus.setVisibility( View.VISIBLE );
                        batteryStatus.setImageResource( R.drawable.go_devicelist_adapter_ing );
                        DLBatteryView.startChargeAnimation();
                        break;
                    case IPCItem.BATTERY_DISPLAY_SOLAR_CHARGING:
                        batteryStatus.setVisibility( View.VISIBLE );
                        batteryStatus.setImageResource( R.drawable.go_devicelist_solar );
                        DLBatteryView.startChargeAnimation();
                        break;
                }
            } else {
                DLBatteryView.setVisibility( View.GONE );
                batteryStatus.setVisibility( View.GONE );
            }
            // Rechargeable devices never show the dry-battery icon.
            dryBatteryPower.setVisibility( View.GONE );
            // The container is hidden only when both its children ended up GONE.
            mLlBattery.setVisibility( (batteryStatus.getVisibility() == View.GONE && DLBatteryView.getVisibility() == View.GONE) ? View.GONE : View.VISIBLE );
        } else {
            mLlBattery.setVisibility( View.GONE );
            // Here batteryPercentage only decides whether the icon is shown; the low or enough
            // image comes from isBatteryLowPower.
            if( data.batteryPercentage >= 0 ) {
                dryBatteryPower.setImageResource( data.isBatteryLowPower ?
                        R.drawable.device_list_dry_battery_low_power : R.drawable.device_list_dry_battery_enough_power );
                dryBatteryPower.setVisibility( View.VISIBLE );
            } else {
                dryBatteryPower.setVisibility( View.GONE );
            }
        }

    }

    /**
     * The status row is visible when any of signal, battery, dry battery, cloud, smart-home or
     * base is visible. The account and share icons are not considered.
     */
    private void setStatusView()
    {
        if( mLlSignal.getVisibility() == View.VISIBLE
                || mLlBattery.getVisibility() == View.VISIBLE
                || dryBatteryPower.getVisibility() == View.VISIBLE
                || mImCloud.getVisibility() == View.VISIBLE
                || mImSmartHome.getVisibility() == View.VISIBLE
                || mImBase.getVisibility() == View.VISIBLE ) {
            mStatusLayout.setVisibility( View.VISIBLE );
        } else {
            mStatusLayout.setVisibility( View.GONE );
        }
    }

    private void initView()
    {
        imSnapProgress = getView( R.id.im_snapshot_progress );
        // The background is read back as an AnimationDrawable so setConnectStatus and endAnimation
        // can start and stop it.
        imSnapProgress.setBackground( getLoadingDrawable() );
        mAnimationDrawable = (AnimationDrawable) imSnapProgress.getBackground();

        imEdit = getView( R.id.im_edit_device );
        configBtn = getView( R.id.recycle_item_config );
        subTitle = (TextView) getView( R.id.recycle_item_subtitle );
        title = (TextView) getView( R.id.recycle_item_title );

        snapShot = (ImageView) getView( R.id.recycle_item_snapshot );
        // Snapshot and mask both use FIT_XY, so they stretch to the same bounds.
        snapShot.setScaleType( ImageView.ScaleType.FIT_XY );

        snapShotMask = (ImageView) getView( R.id.snapshot_mask_ipc );
        snapShotMask.setScaleType( ImageView.ScaleType.FIT_XY );

        batteryStatus = (ImageView) getView( R.id.recycle_item_battery_status );
        DLBatteryView = (DLBatteryView) getView( R.id.recycle_item_battery );
        dryBatteryPower = (ImageView) getView( R.id.dry_battery_img );
        pirStatus = (LinearLayout) getView( R.id.recycle_item_pir_status );
        pirTv = (TextView) getView( R.id.pir_tv );
        pirIm = (ImageView) getView( R.id.pir_im );
        pirMask = getView( R.id.pir_mask );
        mStatusLayout = (LinearLayout) getView( R.id.ipc_device_status_layout );
        ivNetworkType = (ImageView) getView( R.id.recycle_item_network_type );
        ivSignalStrength = (ImageView) getView( R.id.recycle_item_signal_strength );
        mLlSignal = (LinearLayout) getView( R.id.ll_signal );
        mLlBattery = (LinearLayout) getView( R.id.ll_battery );
        mLlMarlExist = getView( R.id.ll_exist );
        mImAccount = (ImageView) getView( R.id.im_account );
        mImCloud = (ImageView) getView( R.id.im_cloud );
        mImBase = (ImageView) getView( R.id.im_base );
        mImSmartHome = (ImageView) getView( R.id.im_smart_home );
        shareDeviceIcon = (ImageView) getView( R.id.im_share_device );
    }


    @Override
    public void onViewDetachedFromWindow( IPCItem data )
    {

    }

    @Override
    public void onClick( View v )
    {
        // Views not registered in initListener fall through without a call.
        if( v == configBtn )
            listener.onSettingButtonClick( mItemView );
        else if( v == snapShot )
            listener.onPlayButtonClick( mItemView );
        else if( v == pirStatus )
            listener.onPirClick( mItemView );
        else if( v == imEdit )
            listener.onEitClick( mItemView );
    }

    @Override
    public void endAnimation()
    {
        // Only stops the frames; the progress view's visibility is left as it is.
        if( mAnimationDrawable != null )
            mAnimationDrawable.stop();
    }
}
