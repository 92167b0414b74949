/*
 * Shows help after a device setup sync fails, with two sections that expand and collapse: port and
 * Wi-Fi. The device is looked up by an id passed in the arguments. If it supports both QR code
 * sync AP and init AP, the Wi-Fi card is shown and the port details are hidden. The fragment then
 * opens the device, requests its Wi-Fi info and draws the SSID and password as a QR code.
 * Otherwise the Wi-Fi card is hidden and the port details are shown. Any failure along the way
 * puts the load view into a failed state whose retry runs the whole fetch again.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.bc.R;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;
import com.google.zxing.WriterException;

public class ConnectInitFailFragment extends BCFragment implements View.OnClickListener {
    private BCNavigationBar mNav;
    private ImageView mImWifiDown;
    private LinearLayout mLlContainerWifi;
    private ImageView mImPortDown;
    private LinearLayout mLlContainerPort;
    //自定义判断port是否展示
    private boolean mPortExpanded;
    /**
     * Both expand flags start false, and each tap on its header flips one flag.
     */
    private boolean mWifiExpanded;
    ImageView mImWifiQr;
    LoadDataView mLoadView;
    Device mSelDevice;
    /**
     * Created on the first successful open and reused on retries. The same object is therefore
     * passed to subscribe and later to unsubscribe in onDestroy.
     */
    ICallbackDelegate mGetWifiCallback;

    /**
     * Argument key for the device id. A missing value falls back to -1.
     */
    public static final String SCAN_CODE_DEVICE_ID_KEY = "SCAN_CODE_DEVICE_ID_KEY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sync_help_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNav = view.findViewById(R.id.nav);
        mNav.getRightButton().setVisibility(View.GONE);

        mNav.setTitle(R.string.device_init_setup_wizard_synchronize_settings_help_title);
        mNav.getLeftButton().setOnClickListener(this);
        mImPortDown = view.findViewById(R.id.im_port_down);
        mLlContainerPort = view.findViewById(R.id.ll_container_port);
        mImWifiDown = view.findViewById(R.id.im_wifi_down);
        mLlContainerWifi = view.findViewById(R.id.ll_container_wifi);
        mImWifiQr = view.findViewById(R.id.im_wifi_qr);
        mLoadView = view.findViewById(R.id.load_view);
        getView().findViewById(R.id.fr_port).setOnClickListener(this);
        getView().findViewById(R.id.fr_wifi).setOnClickListener(this);
        if(getArguments() != null){
            // With no arguments or no matching device, mSelDevice stays null and the QR path below
            // is not taken.
            int devId = getArguments().getInt(ConnectInitFailFragment.SCAN_CODE_DEVICE_ID_KEY, -1);
            mSelDevice = GlobalAppManager.getInstance().getDeviceByDeviceID(devId);
        }

        // All three conditions must hold before the Wi-Fi card is shown and a device connection is
        // made.
        boolean isQrCode = mSelDevice != null && mSelDevice.getIsSupportQrCodeSyncAp() && mSelDevice.getIsSupportInitAP();

        getView().findViewById(R.id.card_wifi).setVisibility(isQrCode ? View.VISIBLE : View.GONE);
        mLlContainerPort.setVisibility(isQrCode ? View.GONE : View.VISIBLE);

        if(isQrCode){
            getSSidAndPw();
        }

    }

    @Override
    public boolean onBackPressed() {
        // Navigates back before the base class handles the back press.
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Opens the device asynchronously and, on success, posts the Wi-Fi info request to it. Each
     * outcome then either draws the QR code or ends in loadFailed. Open errors, a wrong password
     * and failed requests all end the same way.
     */
    private void getSSidAndPw(){
        if(mSelDevice == null){
            Utility.showErrorTag();
            return;
        }
        // The loading state is shown before the asynchronous open, so it covers both the connect
        // and the request.
        mLoadView.setLoading(R.string.nothing);
        mLoadView.setVisibility(View.VISIBLE);

        final BC_CMD_E getWifiInfoCMD = BC_CMD_E.E_BC_CMD_GET_WIFI_INFO;

        mSelDevice.openDeviceAsync(new Device.OpenResultCallback() {
            @Override
            public void onSuccess() {
                mSelDevice.post(()->{
                    // The return code only reports whether the request could be sent. The Wi-Fi
                    // data itself arrives later through the subscribed delegate.
                    int ret = mSelDevice.remoteGetWifiInfoJni();
                    if(BC_RSP_CODE.isFailedNoCallback(ret)){
                        loadFailed();
                        return;
                    }
                    if(mGetWifiCallback == null){
                        mGetWifiCallback = new ICallbackDelegate() {
                            @Override
                            public void resultCallback(Object sender, BC_RSP_CODE responseCode, Bundle data) {
                                if(BC_RSP_CODE.E_BC_RSP_OK == responseCode){
                                    mLoadView.loadSuccess();
                                    mLoadView.setVisibility(View.GONE);
                                    // The QR payload wraps the SSID in S tags and the password in
                                    // P tags inside QR tags. For example, SSID Home and password
                                    // 1234 give <QR><S>Home</S><P>1234</P></QR>.
                                    if(mSelDevice != null && mSelDevice.getDeviceRemoteManager().getWifiInfo() != null){
                                        //生成二维码
                                        String content = "<QR>" +
                                                "<S>" + mSelDevice.getDeviceRemoteManager().getWifiInfo().getSSid() + "</S>" +
                                                "<P>" + mSelDevice.getDeviceRemoteManager().getWifiInfo().getPassword() + "</P>" +
                                                "</QR>";
                                        // Setting the bitmap is queued on the image view, so it
                                        // runs on the UI thread.
                                        mImWifiQr.post(()->{
                                            mImWifiQr.setImageBitmap(generateScanCode(content, mImWifiQr.getWidth()));
                                        });
                                    } else {
                                        loadFailed();
                                    }
                                } else {
                                    // Any response code other than OK is treated as a failure and
                                    // gets the retry option.
                                    loadFailed();
                                    Log.d(getClass().getName(), "fortest (failCallback) --- mGetWifiCallback");
                                }
                            }
                        };
                    }
                    // The subscription is made after the request is sent, and reuses the single
                    // delegate field.
                    CMDSubscriptionCenter.subscribe(getWifiInfoCMD, mSelDevice, mGetWifiCallback, true, 20);
                });
            }

            @Override
            public void onError(int errorID) {
                loadFailed();
            }

            @Override
            public void onWrongPassword() {
                loadFailed();
            }
        });
    }

    /**
     * Wrapped in runOnUiThread because it is reached from device and subscription callbacks. Retry
     * calls getSSidAndPw again, which reuses the existing delegate.
     */
    final void loadFailed(){
        runOnUiThread(()->{
            mLoadView.setLoadFailedState(R.string.nothing);
            mLoadView.setRetryListener(v->{
                getSSidAndPw();
            });
        });
    }

    @Override
    public void onDestroy() {
        // Unsubscribes using the same delegate field that was passed to subscribe.
        CMDSubscriptionCenter.unsubscribe(mSelDevice, mGetWifiCallback);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each header tap swaps the arrow icon and shows or hides its container. Any other clicked
        // view, such as the navigation bar's left button, goes back.
        if (v.getId() == R.id.fr_port) {
            mPortExpanded = !mPortExpanded;
            mImPortDown.setImageResource(mPortExpanded ? R.drawable.player_back : R.drawable.next_month_bg);
            mLlContainerPort.setVisibility(mPortExpanded ? View.VISIBLE : View.GONE);
        } else if(v.getId() == R.id.fr_wifi){
            mWifiExpanded = !mWifiExpanded;
            mImWifiDown.setImageResource(mWifiExpanded ? R.drawable.player_back : R.drawable.next_month_bg);
            mLlContainerWifi.setVisibility(mWifiExpanded ? View.VISIBLE : View.GONE);
        } else {
            backToLastFragment();
        }
    }


    /**
     * If encoding throws WriterException, null is returned, and setImageBitmap(null) leaves the
     * image view empty.
     */
    final Bitmap generateScanCode(String content, int size) {
        Bitmap bitmap = null;
        try {
            bitmap = EncodeHandler.createQRCode(content, (int) Utility.getResDimention(R.dimen.dp_320));
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
