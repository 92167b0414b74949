/*
 * Shows the user's devices that can be linked to a smart-home service and lets each one be
 * switched on or off from a horizontal list. onCreateView builds the views and shows a loading
 * state. getData then filters DeviceManager's devices into mDeviceList, sizes one callback or
 * request array per device, and queries the account's bound-device list; when that query succeeds,
 * the RecyclerView is built. Turning a device on runs a chain on the device's post queue: open the
 * device, bind it to the account if needed, enable signature login, then send a
 * SetSmartHomeRequest. A device whose current firmware lacks support first has its system version
 * fetched, and a server request then decides between an upgrade dialog and a failure dialog.
 * Turning a device off sends the request with open false and then disables signature login. Every
 * array slot is keyed by the adapter position, and onBackPressed unsubscribes and cancels them
 * all.
 */
package com.android.bc.account.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.URLRequest.account.GetSupportSmartHomeFwVerRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.account.bean.SmartHomeAbilityBean;
import com.android.bc.account.bean.UserDeviceListItemInfo;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.BaseWebViewFragment;
import com.android.bc.component.LoadingDialog;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.info.AppClient;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.UploadUpgradeForSmartHomeFragment;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * The five array fields run parallel to mDeviceList: slot i holds the callback or request for
 * mDeviceList.get(i), and the item at adapter position i shows that same device.
 */
public class SmartHomeFragment extends BCFragment {

    private static final String TAG = "SmartHomeFragment";
    private BCNavigationBar mNavigationBar;

    private LinearLayout deviceListLayout;
    private LinearLayout checkMoreLayout;
    private RecyclerView mRecyclerView;

    private LoadDataView loadDataView;
    private TextView howToConnectSmartHomeTv;
    private TextView firstDescriptionTv;

    /**
     * The devices shown in the list, rebuilt by getSupportSmartHomeDeviceList on each getData
     * call; its size fixes the length of every per-position array.
     */
    private ArrayList<Device> mDeviceList = new ArrayList<>();
    private SmartHomeDeviceListAdapter mAdapter;

    /**
     * The per-position arrays below are allocated in getData with length mDeviceList.size(). A
     * slot stays null until the matching flow first runs for that position.
     */
    private ICallbackDelegate[] mBindDeviceCallbackList;
    private ICallbackDelegate[] mSignatureCallbackList;
    private GetSupportSmartHomeFwVerRequest[] mGetSupportSmartHomeFwVerRequestList;
    private ICallbackDelegate[] mGetSystemCallbackList;
    private SetSmartHomeRequest[] setSmartHomeRequestList;
    private SmartHomePrivacyDialog mPrivacyDialog;
    /**
     * Created lazily in queryBindDeviceList. onLeavingFragment dereferences it, and that is safe
     * because onCreateView calls getData, which calls queryBindDeviceList.
     */
    private BindDeviceListManager mBindDeviceManager;

    /**
     * Replaced on every showLoadingDialog call, so the dismiss calls in the firmware-check
     * callbacks close the most recently created dialog.
     */
    LoadingDialog loadingDialog;

    /**
     * initView must run first because it assigns loadDataView, which statLoadingAnimation uses.
     * The loading state shown here stays until the bind-list query in getData succeeds or fails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.smart_home_guide_fragment, container, false);
        initView(view);
        statLoadingAnimation();
        getData();
        showPrivacyDialog();

        return view;
    }

    private void statLoadingAnimation() {
        loadDataView.setVisibility(View.VISIBLE);
        loadDataView.setLoading(R.string.nothing);
    }

    private void loadSuccessfully() {
        loadDataView.setVisibility(View.GONE);
        loadDataView.loadSuccess();
    }

    /**
     * The retry listener reruns getData. That clears and refills mDeviceList and reallocates every
     * per-position array.
     */
    private void loadFailed() {
        loadDataView.setLoadFailedState(R.string.nothing);
        loadDataView.setRetryListener(view -> {
            statLoadingAnimation();
            getData();
        });
    }

    private void initView(View view) {
        mNavigationBar = (BCNavigationBar) view.findViewById(R.id.smart_home_navigationbar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.device_recyclerview);
        checkMoreLayout = (LinearLayout) view.findViewById(R.id.check_more_layout);
        deviceListLayout = (LinearLayout) view.findViewById(R.id.device_list_layout);
        loadDataView = (LoadDataView) view.findViewById(R.id.smart_home_load_data_view);
        firstDescriptionTv = (TextView) view.findViewById(R.id.smart_home_page_first_description_tv);
        howToConnectSmartHomeTv = (TextView) view.findViewById(R.id.how_to_connect_google_home_tv);
        // Appends " >" to the label text from the layout. The label is then shown only when
        // AppClient's app name matches one value, compared ignoring case.
        howToConnectSmartHomeTv.setText(howToConnectSmartHomeTv.getText().toString() + " >");
        if (AppClient.getAppName().equalsIgnoreCase("reolink")) {
            howToConnectSmartHomeTv.setVisibility(View.VISIBLE);
        } else {
            howToConnectSmartHomeTv.setVisibility(View.GONE);
        }
        // The description resource holds a format placeholder, which is filled with a fixed name.
        firstDescriptionTv
                .setText(String.format(Utility.getResString(R.string.smart_home_page_description),
                        "Examplecam"));
        initListener();
        initNavigationBar();
    }

    private void initListener() {
        // goToSubFragment runs before the URL is loaded. The close listener pops back to this
        // fragment.
        howToConnectSmartHomeTv.setOnClickListener(p -> {
            BaseWebViewFragment fragment = new BaseWebViewFragment();
            goToSubFragment(fragment);
            fragment.loadWebViewWithURL("");
            fragment.setWebViewCloseListener(() -> {
                backToLastFragment();
            });
        });
    }

    /**
     * Builds the horizontal list after the bind-list query succeeds. mAdapter must be assigned
     * before convertToRecyclerModel runs, because that method creates items through mAdapter.new
     * and would fail on a null adapter.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SmartHomeDeviceListAdapter();
        mAdapter.setModel(convertToRecyclerModel());
        mAdapter.setDelegate(new SmartHomeDeviceListAdapter.ButtonDelegate() {
            @Override
            public void onOpen(int position) {
                Log.d(getClass().toString(), "onOpen: ");
                if (mDeviceList.get(position).getIsSupportSmartHome()) {
                    onSmartHomeOpen(mDeviceList.get(position), position);
                } else {
                    showLoadingDialog();
                    getSystemVersionThenQueryNewVersionIsSupportSmartHome(
                            mDeviceList.get(position), position);
                }
            }

            @Override
            public void onClose(int position) {
                onSmartHomeClose(mDeviceList.get(position), position);
                Log.d(getClass().toString(), "onclose: ");
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(mAdapter.mSpaceItemDecoration);
    }

    private void showLoadingDialog() {
        // A new dialog is created each time, and show is posted to the UI thread because callers
        // may be on other threads.
        loadingDialog = new LoadingDialog(getContext());
        runOnUiThread(() -> {
            loadingDialog.show();
        });
    }

    /**
     * Runs on the device's post queue. It opens the device, issues the version command, and
     * subscribes a callback for E_BC_CMD_GET_VERSION; that callback continues into
     * getNewSmartHomeFw. Each early exit dismisses the loading dialog and resets the item button
     * through showOpenFailedUi.
     */
    private void getSystemVersionThenQueryNewVersionIsSupportSmartHome(
            Device device, int position) {
        device.post(() -> {
            if (!device.openDevice()) {
                Log.d(getClass().toString(), " onSmartHomeOpen run: !isDeviceOpen");
                // Loading end, recover UI
                loadingDialog.dismiss();
                showOpenFailedUi(position);
                return;
            }
            BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_GET_VERSION;
            int ret = device.remoteGetSystemVersionJni();
            Log.d(getClass().toString(), "run: remoteGetSystemVersionJni");
            // A code that counts as isFailedNoCallback is treated as an immediate failure, so the
            // loading UI is ended here rather than in a callback.
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                Log.d(getClass().toString(), "isFailedNoCallback: getSystemVersion");
                // Loading end, recover UI
                loadingDialog.dismiss();
                showOpenFailedUi(position);
                return;
            }

            // The delegate is created once per position and reused on later taps. It keeps the
            // device and position captured the first time.
            if (mGetSystemCallbackList[position] == null) {
                mGetSystemCallbackList[position] = new ICallbackDelegate() {
                    @Override
                    public void resultCallback(Object requester, BC_RSP_CODE returnValue,
                            Bundle data) {
                        if (BC_RSP_CODE.E_BC_RSP_OK != returnValue) {
                            // Loading end, recover UI
                            loadingDialog.dismiss();
                            showOpenFailedUi(position);
                            return;
                        }
                        Log.d(getClass().toString(), "successCallback: getSystemVersion");
                        getNewSmartHomeFw(device, position);

                    }
                };
            }
            // The subscription is made after the command is issued. The OK response moves on to
            // the server firmware check, and any other code ends the loading UI.
            CMDSubscriptionCenter.subscribe(cmd, device, mGetSystemCallbackList[position]);
        });
    }

    /**
     * Asks the server whether newer firmware supports the feature, using the device UID and its
     * current firmware version. An empty version cannot be sent, so that case fails at once.
     */
    final void getNewSmartHomeFw(Device device, int position) {
        device.post(() -> {
            String firmwareVer = device.getFirmwareVer();
            if (TextUtils.isEmpty(firmwareVer)) {
                Log.d(getClass().getName(),
                        " (getNewSmartHomeFw) --- firmwareVer is empty but it is a param"
                                + " to get newer version");
                // Loading end, recover UI
                loadingDialog.dismiss();
                showOpenFailedUi(position);
                return;
            }
            // The request object is built once per position and holds the firmware version read at
            // that moment. Later taps resend that same object.
            if (mGetSupportSmartHomeFwVerRequestList[position] == null) {
                GetSupportSmartHomeFwVerRequest.GetSmartHomeVerCallback callback =
                        new GetSupportSmartHomeFwVerRequest.GetSmartHomeVerCallback() {
                    @Override
                    public void onSuccess(
                            boolean isNeedToUpgrade,
                            String downloadUrl,
                            int targetVersion,
                            String verFileName) {
                        Log.d(
                                getClass().toString(),
                                "getNewSmartHomeFw onSuccess: "
                                        + isNeedToUpgrade + " " + downloadUrl + " "
                                        + targetVersion + " " + verFileName);
                        // Saves the server's answer on the device and persists it through
                        // GlobalAppManager. getSupportSmartHomeDeviceList reads
                        // getIsNewFirmwareSupportSmartHome when it filters devices.
                        device.setIsNewFirmwareSupportSmartHome(isNeedToUpgrade);
                        GlobalAppManager.getInstance().updateDeviceInDB(device);
                        updateIsItemLoading(position, false);
                        // Loading end, recover UI
                        loadingDialog.dismiss();
                        showNeedToUpgradeDialog(
                                isNeedToUpgrade, downloadUrl, verFileName, device);
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMsg) {
                        Log.d(getClass().toString(), "getNewSmartHomeFw onFailed: ");
                        // Loading end, recover UI
                        loadingDialog.dismiss();
                        showOpenFailedUi(position);
                    }

                };
                        mGetSupportSmartHomeFwVerRequestList[position] =
                                new GetSupportSmartHomeFwVerRequest(
                                        device.getDeviceUid(), firmwareVer, callback);
            }
            // Cancels any earlier send of this slot's request before sending it again, so at most
            // one send per position is active here.
            mGetSupportSmartHomeFwVerRequestList[position].cancelTask();
            mGetSupportSmartHomeFwVerRequestList[position].sendRequestAsync();
        });
    }

    /**
     * When isNeedToUpgrade is true, offers an upgrade that opens
     * UploadUpgradeForSmartHomeFragment. The download URL, target version file name and device are
     * passed under the bundle keys shown. When it is false, shows an operation-failed dialog with
     * an OK button only.
     */
    final void showNeedToUpgradeDialog(
            boolean isNeedToUpgrade,
            String downloadUrl,
            String verFileName,
            final Device device) {
        runOnUiThread(() -> {
            if (isNeedToUpgrade) {
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.common_view_upgrade_button)
                        .setMessage(R.string.smart_home_page_upgrade_dialog_msg)
                        .setPositiveButton(
                                R.string.common_view_upgrade_button,
                                (dialog, which) -> {
                            UploadUpgradeForSmartHomeFragment fragment =
                                    new UploadUpgradeForSmartHomeFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("DOWNLOAD_PKG_URL", downloadUrl);
                            bundle.putString("TARGET_VER", verFileName);
                            bundle.putParcelable("DEVICE_OBJ", device);
                            fragment.setArguments(bundle);
                            goToSubFragment(fragment);
                        })
                        .setNegativeButton(
                                R.string.common_later,
                                null)
                        .create()
                        .show();
            } else {
                new BCDialogBuilder(getContext())
                        .setTitle(R.string.common_operate_failed)
                        .setMessage(R.string.smart_home_page_enable_failed_dialog_msg)
                        .setPositiveButton(
                                R.string.common_dialog_ok_button,
                                null)
                        .create()
                        .show();
            }
        });
    }

    private void initNavigationBar() {
        mNavigationBar.hideRightButton();
        mNavigationBar.setDividerVisible(false);
        mNavigationBar.setLeftClickListener(view -> {
            onBackPressed();
        });
    }

    /**
     * The preference defaults to true, so the dialog shows unless a false value has been stored
     * under that key. The dialog receives this fragment as its second argument.
     */
    private void showPrivacyDialog() {
        Log.d(TAG, "initPrivacyDialog");
        if (getContext() != null && mDeviceList != null) {

            // Check if need to display the privacy dialog
            boolean isNeedShowDialog = Utility.getShareFileData(getContext(),
                    "SHARE_FILE_KEY_IS_NEED_SHOW_SMART_HOME_PRIVACY", true);

            if (isNeedShowDialog) {
                mPrivacyDialog = new SmartHomePrivacyDialog(getContext(), this);
                mPrivacyDialog.show();
            }
        }
    }

    /**
     * Cleanup runs before the fragment is popped, so subscriptions and requests are released while
     * mDeviceList still matches the array lengths.
     */
    @Override
    public boolean onBackPressed() {
        onLeavingFragment();
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * Besides releasing per-device work, this closes battery devices through GlobalAppManager and
     * re-runs the bind-list query with a null callback.
     */
    private void onLeavingFragment() {
        cancelTask();
        GlobalAppManager.getInstance().closeAllBatteryDevices();
        mBindDeviceManager.queryBindDeviceList(null);
    }

    /**
     * Indexes every array by mDeviceList positions. This relies on the arrays being allocated from
     * the same list size in getData, with no later change to mDeviceList.
     */
    private void cancelTask() {
        for (int i = 0; i < mDeviceList.size(); i++) {
            if (mBindDeviceCallbackList[i] != null) {
                CMDSubscriptionCenter.unsubscribe(mDeviceList.get(i), mBindDeviceCallbackList[i]);
            }
            if (mSignatureCallbackList[i] != null) {
                CMDSubscriptionCenter.unsubscribe(mDeviceList.get(i), mSignatureCallbackList[i]);
            }
            if (setSmartHomeRequestList[i] != null) {
                setSmartHomeRequestList[i].cancelTask();
            }
            if (mGetSupportSmartHomeFwVerRequestList[i] != null) {
                mGetSupportSmartHomeFwVerRequestList[i].cancelTask();
            }
            if (mGetSystemCallbackList[i] != null) {
                CMDSubscriptionCenter.unsubscribe(mDeviceList.get(i), mGetSystemCallbackList[i]);
            }
        }
    }

    /**
     * Order matters: the list is filtered first because every array length reads
     * mDeviceList.size(). The bind-list query comes last because its success builds the
     * RecyclerView, whose taps index these arrays. For example, with three devices where one is in
     * setup wizard and two support the feature, every array gets length 2.
     */
    private void getData() {
        getSupportSmartHomeDeviceList();
        initBindDeviceCallBack();
        initSignatureCallbackList();
        initOpenSmartHomeDelegateList();
        initSystemVersionCallback();
        initGetSupportSmartHomeFwVerCallback();
        queryBindDeviceList();
    }

    private void initGetSupportSmartHomeFwVerCallback() {
        mGetSupportSmartHomeFwVerRequestList =
                new GetSupportSmartHomeFwVerRequest[mDeviceList.size()];
    }

    private void initSystemVersionCallback() {
        mGetSystemCallbackList = new ICallbackDelegate[mDeviceList.size()];
    }

    private void initBindDeviceCallBack() {
        mBindDeviceCallbackList = new ICallbackDelegate[mDeviceList.size()];
    }

    private void initSignatureCallbackList() {
        mSignatureCallbackList = new ICallbackDelegate[mDeviceList.size()];
    }

    private void initOpenSmartHomeDelegateList() {
        setSmartHomeRequestList = new SetSmartHomeRequest[mDeviceList.size()];
    }

    private void showDeviceListLayout() {
        checkMoreLayout.setVisibility(View.GONE);
        deviceListLayout.setVisibility(View.VISIBLE);
    }

    private void showNoSmartHomeDeviceUi() {
        checkMoreLayout.setVisibility(View.VISIBLE);
        deviceListLayout.setVisibility(View.GONE);
        loadSuccessfully();
    }

    private void getSupportSmartHomeDeviceList() {
        // Cleared first so a retry through getData does not add the same devices twice.
        mDeviceList.clear();
        List<Device> devices = DeviceManager.getInstance().getDeviceList();

        Log.d(getClass().toString(),
                "getSupportSmartHomeDeviceList: " + DeviceManager.getInstance().getDeviceList());
        if (devices.size() == 0 || devices == null) {
            return;
        }

        for (Device device : devices) {
            // Devices still flagged for the setup wizard are left out even if they support the
            // feature.
            if (device.getIsShowSetupWizard()) {
                continue;
            }

            // Includes devices supported now or by newer firmware. The second kind is sent to the
            // firmware check when the user taps open.
            if (device.getIsSupportSmartHome() || device.getIsNewFirmwareSupportSmartHome()) {
                mDeviceList.add(device);
            }
        }

        Log.d(getClass().toString(), "getSupportSmartHomeDeviceList: " + mDeviceList.size());

    }

    /**
     * The returned list is not read here. Later bound checks go through the static
     * BindDeviceListManager.isAccountBoundListContainDevice. On a null list the loading state is
     * left as is. On failure the view switches to the retry state.
     */
    private void queryBindDeviceList() {
        if (mBindDeviceManager == null) {
            mBindDeviceManager = new BindDeviceListManager();
        }
        mBindDeviceManager.queryBindDeviceList(new BindDeviceListManager.QueryCallback() {
            @Override
            public void onSuccess(List<UserDeviceListItemInfo> userDeviceList) {
                if (userDeviceList == null) {
                    Log.d(getClass().getName(), "(onSuccess) --- userDeviceList is null");
                    return;
                }
                showLoadSuccessfulUi();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                loadFailed();
                Log.d(getClass().toString(), "queryBindDeviceList onFailed: ");
            }
        });
    }

    /**
     * The RecyclerView and adapter are built even when no device qualifies, and an empty list then
     * shows the check-more layout instead of the device list.
     */
    private void showLoadSuccessfulUi() {
        loadSuccessfully();
        initRecyclerView();
        if (mDeviceList == null || mDeviceList.size() == 0) {
            showNoSmartHomeDeviceUi();
            return;
        }
        showDeviceListLayout();
    }

    /**
     * Both must agree: the UID must be in BindDeviceListManager's bound list and the device's own
     * database flag must be set.
     */
    private boolean getIsDeviceBindToAccount(Device device) {
        return BindDeviceListManager.isAccountBoundListContainDevice(device.getDeviceUid())
                && device.getIsBindToAccountDb();
    }

    /**
     * Each step of the open chain returns after starting the next one. Bind success moves on to
     * signature login, and signature success moves on to openSmartHome, so only the first missing
     * step runs from here.
     */
    private void onSmartHomeOpen(Device device, int position) {
        device.post(() -> {
            if (!device.openDevice()) {
                Log.d(getClass().toString(), " onSmartHomeOpen run: !isDeviceOpen");
                showOpenFailedUi(position);
                return;
            }
            if (!getIsDeviceBindToAccount(device)) {
                Log.d(getClass().toString(), "onSmartHomeOpen run: bind");
                bindDevice(device, position);
                return;
            }
            if (!device.getIsSignatureOpen()) {
                Log.d(getClass().toString(), "onSmartHomeOpen run: openSignatureLogin");
                openSignatureLogin(device, position);
                return;
            }
            Log.d(getClass().toString(), "onSmartHomeOpen run: openSmartHome");
            openSmartHome(device, position);
        });
    }

    private void showHasBeenBoundByOthersDialog() {
        runOnUiThread(() -> {
            new BCDialogBuilder(getContext())
                    .setMessage(R.string.cloud_store_settings_page_bind_by_others)
                    .setPositiveButton(
                            R.string.common_dialog_ok_button,
                            null)
                    .show();
        });
    }

    private void showContactCustomerServiceDialog() {
        runOnUiThread(() -> {
            new BCDialogBuilder(getContext())
                    .setMessage(R.string.cloud_store_settings_page_bind_error)
                    .setPositiveButton(
                            R.string.common_dialog_ok_button,
                            null)
                    .show();
        });
    }

    /**
     * The delegate is cached per position and passed to bindDeviceToAccount with false.
     */
    private void bindDevice(Device device, int position) {
        Log.d(getClass().toString(), "bindDevice: ");
        if (mBindDeviceCallbackList[position] == null) {
            mBindDeviceCallbackList[position] = new ICallbackDelegate() {
                @Override
                public void resultCallback(Object requester, BC_RSP_CODE returnValue, Bundle data) {
                    // A busy code is reported by dialog instead of a toast: if the local database
                    // already marks the device as bound, the message says another account holds
                    // it; otherwise it asks the user to contact support. Either way the button is
                    // reset.
                    if (returnValue == BC_RSP_CODE.E_BC_RSP_SYS_BUSY) {
                        updateIsItemLoading(position, false);
                        if (device.getIsBindToAccountDb()) {
                            showHasBeenBoundByOthersDialog();
                        } else {
                            showContactCustomerServiceDialog();
                        }
                        return;
                    }
                    if (BC_RSP_CODE.E_BC_RSP_OK != returnValue) {
                        Log.d(getClass().getName(),
                                "bindDevice (failCallback) ---mBindDeviceCallback ");
                        showOpenFailedUi(position);
                        return;
                    }
                    // A requester that is not a Device ends the flow silently, with no UI update.
                    if (!(requester instanceof Device)) {
                        return;
                    }
                    Log.d(getClass().getName(),
                            "bindDevice (successCallback) ---mBindDeviceCallback ");
                    Device device = (Device) requester;
                    // Marks the device as bound both in its database flag and in shared
                    // preferences before moving on to signature login.
                    device.setIsBindToAccountDb(true);
                    BindDeviceListManager.updateStateOfBindOnSp(device, true);
                    openSignatureLogin(device, position);
                }
            };
        }
        device.bindDeviceToAccount(mBindDeviceCallbackList[position], false);
    }

    /**
     * Sets one item's button state in the adapter model and posts a redraw. When not loading, the
     * state comes from the device: a device whose getIsSmartHomeOpen is true gets
     * BUTTON_STATE_OPEN, and any other device gets BUTTON_STATE_CLOSED.
     */
    final void updateIsItemLoading(int position, boolean isLoading) {
        List<SmartHomeDeviceListAdapter.SmartHomeItemData> model = mAdapter.getModel();
        // The bounds check covers only the model write. notifyItemChanged is still posted for the
        // given position.
        if (model != null && position >= 0 && position < model.size()) {
            // Button state: 1 open, 2 closed, 3 loading
            if (isLoading) {
                model.get(position).buttonState = SmartHomeDeviceListAdapter.BUTTON_STATE_LOADING;
            } else {
                int smartHomeState = SmartHomeDeviceListAdapter.BUTTON_STATE_CLOSED;
                if (mDeviceList.get(position).getIsSmartHomeOpen()) {
                    smartHomeState = SmartHomeDeviceListAdapter.BUTTON_STATE_OPEN;
                }
                model.get(position).buttonState = smartHomeState;
            }
        }
        runOnUiThread(() -> mAdapter.notifyItemChanged(position));
    }

    /**
     * A successful open only refreshes the button from the device's current state, with no
     * message.
     */
    private void showOpenSuccessUi(int position) {
        runOnUiThread(() -> {
            updateIsItemLoading(position, false);
        });
    }

    /**
     * Resets the button from the device state and shows an operation-failed toast. Every failure
     * in the open chain and the firmware check ends here.
     */
    final void showOpenFailedUi(int position) {
        runOnUiThread(() -> {
            updateIsItemLoading(position, false);
            BCToast.showToast(getContext(), R.string.common_operate_failed);
        });
    }

    /**
     * Builds one item per device in mDeviceList order, so item index equals array slot. Each
     * button starts open or closed from getIsSmartHomeOpen.
     */
    private List<SmartHomeDeviceListAdapter.SmartHomeItemData> convertToRecyclerModel() {
        List<SmartHomeDeviceListAdapter.SmartHomeItemData> mList = new ArrayList<>();
        if (mDeviceList == null || mDeviceList.size() == 0) {
            return mList;
        }
        for (Device device : mDeviceList) {
            int buttonState = SmartHomeDeviceListAdapter.BUTTON_STATE_CLOSED;
            if (device.getIsSmartHomeOpen()) {
                buttonState = SmartHomeDeviceListAdapter.BUTTON_STATE_OPEN;
            }
            mList.add(mAdapter.new SmartHomeItemData(
                    buttonState,
                    device.getDeviceName(),
                    1));
        }
        Log.d(getClass().toString(), "convertToRecyclerModel: " + mList.size());
        return mList;
    }

    private void showCloseSuccessUi(int position) {
        runOnUiThread(() -> {
            updateIsItemLoading(position, false);
        });
    }

    private void showCloseFailedUi(int position) {
        runOnUiThread(() -> {
            updateIsItemLoading(position, false);
            BCToast.showToast(getActivity(), R.string.common_operate_failed);
        });
    }

    /**
     * Any previous signature callback for this slot is unsubscribed before replacement, so a late
     * reply from an earlier attempt cannot reach the old delegate.
     */
    private void openSignatureLogin(final Device device, final int position) {
        if (mSignatureCallbackList[position] != null) {
            CMDSubscriptionCenter.unsubscribe(device, mSignatureCallbackList[position]);
        }
        mSignatureCallbackList[position] = new ICallbackDelegate() {
            @Override
            public void resultCallback(Object requester, BC_RSP_CODE returnValue, Bundle data) {
                if (BC_RSP_CODE.E_BC_RSP_OK != returnValue) {
                    showOpenFailedUi(position);
                    return;
                }
                Log.d(getClass().getName(), "openSignatureLogin (successCallback) --- "
                        + "mOpenSmartHomeCallback");
                onOpenSignatureLoginSuccess(device, position);
            }
        };
        device.openSignatureLogin(mSignatureCallbackList[position]);
    }

    /**
     * If the cloud side already reports the feature as on, the list only refreshes. Otherwise the
     * set request is sent.
     */
    private void onOpenSignatureLoginSuccess(Device device, int position) {
        if (device.getIsSmartHomeOpenOnCloud()) {
            showOpenSuccessUi(position);
        } else {
            openSmartHome(device, position);
        }
    }

    /**
     * On confirm, the cloud flag is set to true before the button refreshes. A reject shows the
     * failure toast.
     */
    private void openSmartHome(Device device, int position) {
        setSmartHome(
                position,
                true,
                new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String token) {
                Log.d(getClass().toString(), "openSmartHome:  onConfirm" + token);
                device.setIsSmartHomeOpenOnCloud(true);
                showOpenSuccessUi(position);
            }

            @Override
            public void onReject(int errorCode, String errorMessage) {
                Log.d(getClass().toString(), "openSmartHome:  onReject" + errorCode + errorMessage);
                showOpenFailedUi(position);
            }
        });
        Log.d(getClass().toString(), "openSmartHome: ");
    }

    /**
     * Shared by open and close. It cancels this slot's previous request and then sends a new one
     * with the upper-case UID and the ability values.
     */
    private void setSmartHome(int position, boolean open, BaseRequest.Delegate delegate) {
        if (setSmartHomeRequestList[position] != null) {
            setSmartHomeRequestList[position].cancelTask();
        }

        int[] ableUids = SmartHomeAbilityBean.getUiValues(mDeviceList.get(position));
        // When no ability values are found, it returns without calling the delegate, so neither
        // the success UI nor the failure UI runs.
        if (ableUids == null) {
            return;
        }
        setSmartHomeRequestList[position] = new SetSmartHomeRequest(delegate,
                mDeviceList.get(position).getDeviceUidUpperCase(),
                open,
                ableUids);
        setSmartHomeRequestList[position].sendRequestAsync();
    }

    /**
     * Opening the device is required before the close request. If that fails, a failure toast is
     * shown and no request is sent.
     */
    private void onSmartHomeClose(Device device, int position) {
        device.post(() -> {
            if (!device.openDevice()) {
                showCloseFailedUi(position);
                Log.d(getClass().toString(), "run: isDeviceOpen");
                return;
            }
            closeSmartHome(device, position);
        });
    }

    private void closeSmartHome(Device device, int position) {
        setSmartHome(
                position,
                false,
                new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String token) {
                // Signature login is turned off first; closeSignatureLogin queues its work on the
                // device. Then the cloud flag is cleared and the button is refreshed.
                onCloseSmartHomeSuccess(device, position);
                device.setIsSmartHomeOpenOnCloud(false);
                showCloseSuccessUi(position);
                Log.d(getClass().toString(), "closeSmartHome onConfirm: ");
            }

            @Override
            public void onReject(int errorCode, String errorMessage) {
                showCloseFailedUi(position);
                Log.d(getClass().toString(), "closeSmartHome onReject: ");
            }
        });
    }

    private void onCloseSmartHomeSuccess(Device device, int position) {
        closeSignatureLogin(device, position);
    }

    /**
     * Runs on the device's post queue. It sends the disable command, then replaces this slot's
     * signature callback and subscribes it to E_BC_CMD_SET_SIGNATURE_LOGIN_CFG with the extra
     * arguments true and 30.
     */
    private void closeSignatureLogin(Device device, int position) {
        device.post(() -> {
            int ret = device.setSignatureLoginCfgJni(false);
            Log.d(getClass().getName(), "closeSignatureLogin  --- "
                    + "start");
            // An immediate failure ends silently here. The close has already been reported as
            // successful in the UI.
            if (BC_RSP_CODE.isFailedNoCallback(ret)) {
                Log.d(getClass().getName(), "close SignatureLogin  --- isFailedNoCallback");
                return;
            }
            if (mSignatureCallbackList[position] != null) {
                CMDSubscriptionCenter.unsubscribe(device, mSignatureCallbackList[position]);
            }
            // The callback only logs the outcome and logs a timeout separately from other
            // failures. No UI change depends on it.
            mSignatureCallbackList[position] = new ICallbackDelegate() {
                @Override
                public void resultCallback(Object requester, BC_RSP_CODE returnValue, Bundle data) {
                    if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == returnValue) {
                        Log.d(getClass().getName(), "close SignatureLogin  --- timeoutCallback");
                        return;
                    }

                    if (BC_RSP_CODE.E_BC_RSP_OK != returnValue) {
                        Log.d(getClass().getName(), "close SignatureLogin  --- failCallback");
                        return;
                    }

                    Log.d(getClass().getName(), "close SignatureLogin  --- successCallback");
                }
            };
            CMDSubscriptionCenter.subscribe(
                    BC_CMD_E.E_BC_CMD_SET_SIGNATURE_LOGIN_CFG,
                    device,
                    mSignatureCallbackList[position], true, 30);
        });
    }

}
