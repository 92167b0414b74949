/*
 * Fetches one device's profile from the account API and applies it to that device. The request
 * goes to /devices/<UID>/profile through the GetRequest base class, unless sendRequestAsync
 * refuses the UID first. On success the JSON is parsed into a ProfileDeviceInfoBean, and its
 * values are copied into the Device and its DB info. The device is then saved through
 * GlobalAppManager, and the bean is passed to the caller's delegate. Server error codes are
 * narrowed to the three public error constants before they reach the caller.
 */
package com.android.bc.devicemanager;

import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_TYPE_E;
import com.google.gson.Gson;

import java.util.Map;

public class GetProfileDeviceInfoRequest extends GetRequest {
    private Device mDevice;
    private GetDeviceInfoRequestDelegate mDelegate;

    private static final String TAG = "GetProfileDeviceInfoRequest";
    /**
     * Error codes that the caller's GetDeviceInfoRequestDelegate.onReject receives. The inner
     * Delegate's onReject and the parse-failure path translate into these.
     */
    public static final int INVALID_UID_ERROR = 0;
    public static final int NOT_REGISTER_UID_ERROR = 1;
    public static final int NETWORK_ERROR = 2;

    public GetProfileDeviceInfoRequest(Device device, GetDeviceInfoRequestDelegate delegate) {
        mDevice = device;
        mDelegate = delegate;
        Log.d(TAG,"GetProfileDeviceInfoRequest: new one " + " device uid" + device.getDeviceUid());
    }

    @Override
    protected String getUrl() {
        // With no device, the UID stays empty and the path becomes "/devices//profile". Otherwise
        // it is upper-cased, so "abc12" is sent as "ABC12".
        String uid = "";
        if (mDevice != null) {
            uid = mDevice.getDeviceUid().toUpperCase();
        }

        return String.format("%s/devices/%s/profile", URL_ACCOUNT_API, uid);
    }

    @Override
    public void sendRequestAsync() {
        // A UID starting with "XCP" or "xcp" is refused at once with code -1 and no request is
        // sent. A mixed-case prefix such as "Xcp" does not match and goes through.
        if (mDevice.getDeviceUid() != null
                && (mDevice.getDeviceUid().startsWith("XCP") || mDevice.getDeviceUid().startsWith("xcp"))) {
            if (mDelegate != null) {
                mDelegate.onReject(-1, "");
            }
            return;
        }

        super.sendRequestAsync();
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected Delegate getDelegate() {
        // Each call builds a new adapter. It turns the base request's raw result into calls on
        // mDelegate.
        return new Delegate() {
            @Override
            public void onConfirm(String content) {
                // Any exception here, such as malformed JSON or a missing qrScan, is printed,
                // and the delegate then gets onReject with NETWORK_ERROR.
                try {
                    Gson gson = new Gson();
                    ProfileDeviceInfoBean deviceInfoBean = gson.fromJson(content, ProfileDeviceInfoBean.class);
                    if (mDevice != null) {
                        // The profile's type string is turned into the P2P enum by name. A BASE
                        // result also changes the device type below.
                        BC_SONG_P2P_TYPE_E typeE = BC_SONG_P2P_TYPE_E.initEnumByName(deviceInfoBean.getType());
                        mDevice.setSongP2PType(typeE);
                        // A positive qrScan mode marks QR-code support, and a positive batteryType
                        // marks a battery device. A value of 0 clears either flag.
                        mDevice.getDBDeviceInfo().setIsSupportQRCode(deviceInfoBean.getQrScan().getMode() > 0);
                        mDevice.getDBDeviceInfo().setIsBatteryDevice(deviceInfoBean.getBatteryType() > 0);
                        mDevice.getDBDeviceInfo().setModel(deviceInfoBean.getModel());
                        // The raw JSON is kept on the device next to the parsed values.
                        mDevice.setProfileDeviceInfoDB(content);
                        mDevice.setSupportWire(deviceInfoBean.hwFeatures != null &&
                                               deviceInfoBean.hwFeatures.ethInterface == 2); //2：有线
                        if (BC_SONG_P2P_TYPE_E.BASE == typeE) {
                            Log.d(getClass().getName(), "fortest --- is base uid");
                            mDevice.setDeviceType(BC_DEVICE_TYPE_E.E_BC_DEVICE_TYPE_BASE.getName());
                        }

                        // The device is persisted before the caller is notified, so the caller's
                        // onConfirm sees the saved state.
                        GlobalAppManager.getInstance().updateDeviceInDB(mDevice);
                    }

                    // The caller receives the bean even when no device was given, in which case
                    // nothing was stored.
                    if (mDelegate != null) {
                        mDelegate.onConfirm(deviceInfoBean);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (mDelegate != null) {
                        mDelegate.onReject(NETWORK_ERROR, "");
                    }
                }
            }

            @Override
            public void onReject(int errorCode, String errorMsg) {
                Log.d(TAG, "GetProfileDeviceInfoRequest onReject: code = " + errorCode + "msg = " + errorMsg);
                if (mDelegate == null) {
                    return;
                }

                // Code 1 maps to INVALID_UID_ERROR and 28672 maps to NOT_REGISTER_UID_ERROR, both
                // with an empty message. Any other code, for example 500, becomes NETWORK_ERROR
                // and keeps the server's message.
                if (1 == errorCode) {
                    mDelegate.onReject(INVALID_UID_ERROR, "");
                } else if (28672 == errorCode) {
                    mDelegate.onReject(NOT_REGISTER_UID_ERROR, "");
                } else {
                    mDelegate.onReject(NETWORK_ERROR, errorMsg);
                }
            }
        };
    }

    public interface GetDeviceInfoRequestDelegate {
        void onConfirm(ProfileDeviceInfoBean deviceInfoBean);

        void onReject(int errorCode, String errorMsg);
    }
}
