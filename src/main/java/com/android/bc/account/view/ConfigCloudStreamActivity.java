/*
 * Lets the user choose which device stream (clear, balanced or fluent) is uploaded for cloud
 * recording, and saves that choice. getItems builds one selectable row for each stream in the
 * device's cloud ability list and marks the current choice. onClick turns the tapped label into a
 * stream index in the shared selected array. doSet then sends that index to the account server as
 * a PATCH, or to the device as a command, depending on whether the device supports
 * server-controlled stream types. Both paths report into one callback, which stores selected on
 * the device's cloud config and rebuilds the list.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ClearStreamDialog;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.SelDeviceItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCloudStreamActivity extends BaseActivity implements View.OnClickListener {
    private static final String SP = "NONE_BATTERY_SHOW_CLEAR_HINT";
    /**
     * These labels are resolved once, when the class loads, and also serve as keys: onClick and
     * doSet compare row text against them to find the tapped stream.
     */
    public static final String CLEAR = Utility.getResString(R.string.common_clarity_stream_clear);
    public static final String FLUENT = Utility.getResString(R.string.common_clarity_stream_fluent);
    public static final String BALANCED =
            Utility.getResString(R.string.common_clarity_stream_balanced);

    private BCNavigationBar mNav;
    private String mType;

    private BCRecyclerAdapter bcRecyclerAdapter;

    private boolean showLabTip;
    private boolean extStreamEnabled;
    private boolean serverDisallowClear;
    /**
     * Single-element holder for the index being saved (0 clear, 1 balanced, 2 fluent). On success
     * it is assigned by reference as the device's selectedStreamList, so later writes to
     * selected[0] also show through that list.
     */
    private int[] selected = new int[1];
    /**
     * Built on the first click and reused for every later save. deviceSetType and serverSetType
     * both report through it, so they rely on onClick having created it first.
     */
    private ICallbackDelegate mConfigStreamCallback;

    final Device glDevice = GlobalAppManager.getInstance().getCurrentGlDevice();

    public ConfigCloudStreamActivity() {
        extStreamEnabled = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.config_cloud_stream);

        RecyclerView rcy = findViewById(R.id.rcy);
        rcy.setLayoutManager(new LinearLayoutManager(this));

        // This first list uses the field defaults: no type override, no lab tip, balanced allowed
        // and clear allowed. setStreamTypeFromServer rebuilds the list once the intent extras are
        // known.
        bcRecyclerAdapter = new BCRecyclerAdapter(getItems());
        rcy.setAdapter(bcRecyclerAdapter);

        mNav = findViewById(R.id.nav);
        mNav.setTitle(R.string.cloud_store_settings_page_record_clarity);
        mNav.hideRightButton();
        mNav.getLeftButton().setOnClickListener(v -> {
            setResult(55);
            finish();
        });

        setStreamTypeFromServer();
    }

    private void setStreamTypeFromServer() {
        // The extras override the device's stored state. type names the current stream. The flags
        // control whether the lab label is appended to clear, whether balanced may be offered, and
        // whether clear is forbidden.
        mType = getIntent().getStringExtra("type");
        showLabTip = getIntent().getBooleanExtra("showLabTip", false);
        extStreamEnabled = getIntent().getBooleanExtra("extStreamEnabled", false);
        serverDisallowClear = getIntent().getBooleanExtra("serverDisallowClear", false);

        bcRecyclerAdapter.loadData(getItems());
    }

    private List<Viewable> getItems() {
        List<Viewable> list = new ArrayList<>();

        Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Starts from the device's stored choice. A type of main, ext or sub replaces it with 0, 1
        // or 2; any other value leaves it unchanged.
        int selectedStream =
                mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList[0];
        if (!TextUtils.isEmpty(mType)) {
            if ("main".equals(mType)) {
                selectedStream = 0;
            } else if ("ext".equals(mType)) {
                selectedStream = 1;
            } else if ("sub".equals(mType)) {
                selectedStream = 2;
            }
        }
        // Choose a stream type based on server information.
        if (mSelGlobalDevice.getIsSupportServerControlStreamType()) {
            if (selectedStream == 0 && serverDisallowClear) {
                if (extStreamEnabled) {
                    selectedStream = 1;
                } else {
                    selectedStream = 2;
                }
            } else if (selectedStream == 1 && !extStreamEnabled){
                selectedStream = 2;
            }
        }

        // Rows follow the order of streamAbilityList, and unknown indexes add no row. The third
        // SelDeviceItem argument is 1 for the row equal to selectedStream and 2 for every other
        // row.
        for (int stream : mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.streamAbilityList) {
            switch (stream) {
                case 0:
                    if (!serverDisallowClear) {
                        // The lab label, formatted with the app name, is appended only when
                        // showLabTip is set. This is why doSet matches clear with contains rather
                        // than equals.
                        String grayTip = String.format(
                                Utility.getResString(R.string.lab_feature_label),
                                AppClient.getAppName());
                        list.add(new SelDeviceItem(this, showLabTip ? (CLEAR + grayTip) : CLEAR,
                                stream == selectedStream ? 1 : 2, false, true, 0,
                                Utility.getResString(R.string.cloud_upload_clear_perferred_tip)));
                    } else if (stream == selectedStream){
                        selectedStream = 1;
                    }
                    break;
                case 1:
                    if (extStreamEnabled) {
                        list.add(new SelDeviceItem(this, BALANCED, stream == selectedStream ? 1 : 2,
                                false, true, 0));
                    }
                    break;
                case 2:
                    list.add(new SelDeviceItem(this, FLUENT, stream == selectedStream ? 1 : 2,
                            false, true, 0));
                    break;
                default:
                    break;
            }
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        TextView type = v.findViewById(R.id.sel_device_name);
        String streamName = type.getText().toString();
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (mConfigStreamCallback == null) {
            mConfigStreamCallback =
                    (sender, result, data) -> {
                        if (BC_RSP_CODE.E_BC_RSP_OK != result) {
                            mNav.stopProgress();
                            Utility.showToast(R.string.common_setting_info_failed);
                            return;
                        }
                        mNav.stopProgress();
                        mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo.selectedStreamList =
                                selected;
                        // Clearing mType makes getItems fall back to the stored selection, which
                        // now holds the new choice.
                        mType = null;
                        bcRecyclerAdapter.loadData(getItems());
                    };
        }

        boolean isServerControlStreamType = mSelGlobalDevice.getIsSupportServerControlStreamType();

        if (BALANCED.equals(streamName)) {
            reportEvent("Warranty", "cloudChooseBalanceStream");
        } else if (CLEAR.equals(streamName)) {
            reportEvent("Warranty",
                    mSelGlobalDevice.isBatteryDevice() ?
                            "batteryDeviceCloudChooseClearStream" :
                            "adapterDeviceCloudChooseClearStream");
        } else if (FLUENT.equals(streamName)) {
            reportEvent("Warranty", "cloudChooseFluentStream");
        }

        // For non-battery devices, choosing clear opens a dialog first, and saving and the spinner
        // start only from its confirm action.
        if (!mSelGlobalDevice.isBatteryDevice() && streamName.contains(CLEAR)) {
            new ClearStreamDialog(this, v1 -> {
                doSet(isServerControlStreamType, streamName);
                mNav.showProgress();
            }).show();
        } else {
            doSet(isServerControlStreamType, streamName);
            mNav.showProgress();
        }
    }

    private void doSet(boolean isServerControlStreamType, String streamName) {
        if (TextUtils.isEmpty(streamName)) {
            return;
        }
        // Balanced and clear are matched with contains, and fluent with equals. A label that
        // matches none of them leaves selected[0] unchanged.
        if (streamName.contains(BALANCED)) {
            selected[0] = 1;
        } else if (streamName.contains(CLEAR)) {
            selected[0] = 0;
        } else if (FLUENT.equals(streamName)) {
            selected[0] = 2;
        }
        if (isServerControlStreamType) {   // Use the server control stream type to set up.
            serverSetType(streamName);
        } else {
            deviceSetType(streamName);
        }
    }

    private void deviceSetType(String streamName) {
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        if (mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo == null) {
            return;
        }
        // Runs asynchronously on the device, sending selected with the current auto-upload flag.
        // The result code goes to mConfigStreamCallback, and onFail adds its own toast.
        mSelGlobalDevice.postAsync(
                new Device.DeviceCommand() {
                    @Override
                    public int sendCommand() {
                        return mSelGlobalDevice.setCloudCfgJni(
                                selected,
                                mSelGlobalDevice.getDeviceRemoteManager().cloudConfigInfo
                                        .isAutoUpload);
                    }

                    @Override
                    public void onFail(BC_DEVICE_STATE_E device_error_code, int response_code) {
                        Utility.showToast(R.string.common_setting_info_failed);
                    }
                },
                BC_CMD_E.E_BC_CMD_SET_CLOUD_CFG,
                mConfigStreamCallback);
    }

    private void serverSetType(String streamName) {
        final Device mSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // Maps the index back to the server's names: 1 is ext, 0 is main, 2 is sub, and any other
        // value gives an empty type.
        String serverType = selected[0] ==1 ? "ext" : (selected[0] == 0 ? "main" :
                (selected[0] == 2) ? "sub" : "");

        new PatchJsonRequest() {

            @Override
            protected String getUrl() {
                // The PATCH targets this device's UID with a body such as
                // {"stream":{"type":"ext"}} and the token headers.
                return String.format(
                        URL_ACCOUNT_API + "/storage/devices/%s/", mSelGlobalDevice.getDeviceUid());
            }

            @Override
            protected Delegate getDelegate() {
                return new Delegate() {
                    @Override
                    public void onConfirm(String data) {
                        // Server outcomes are turned into SDK result codes so the shared callback
                        // treats them like the device path. Any rejection becomes
                        // E_BC_RSP_SDK_ERR, which shows the failure toast.
                        mConfigStreamCallback.resultCallback(
                                null, BC_RSP_CODE.E_BC_RSP_OK, null);
                    }

                    @Override
                    public void onReject(int error_code, String rsp) {
                        mConfigStreamCallback.resultCallback(
                                null, BC_RSP_CODE.E_BC_RSP_SDK_ERR, null);
                    }
                };
            }

            @Override
            protected String getJson() {

                JSONObject json = new JSONObject();

                try {
                    JSONObject stream = new JSONObject();
                    stream.put("type", serverType);
                    json.put("stream", stream);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return json.toString();
            }

            @Override
            protected Map<String, String> getHeadersMap() {
                return getHeaderWithToken();
            }
        }.sendRequestAsync();
    }
}
