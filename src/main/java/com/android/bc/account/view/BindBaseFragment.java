/*
 * Lists the cameras that can still be bound to the current base device and runs the bind flow for
 * each row. Each time the fragment becomes visible, refreshUi shows a loader and getListItems
 * sends one firmware query per eligible non-base device plus one bind-info query to the base.
 * mWaitCount counts the successes still needed in the current round. When it reaches zero,
 * filterDevices builds rows from IPC cameras that can bind now or after an upgrade and are not
 * already bound. mDevices and the adapter's first rows share indexes. Tapping a row offers an
 * upgrade or opens the camera, checks any existing binding and calls realBind, with bindLoading
 * and bindFail updating the row state.
 */
package com.android.bc.account.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.EmergencyUpdateBoard.GetLatestRomRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.WebViewActivity;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.deviceList.BCRecyclerAdapter;
import com.android.bc.deviceList.bean.AddDeviceItem1;
import com.android.bc.deviceList.bean.OneLineTextItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.realplay.LoadDataView;
import com.android.bc.remoteConfig.UploadUpgradeForBaseFragment;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfo;
import com.android.bc.sdkdata.remoteConfig.Base.BaseBindInfoList;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's click listener, so onItemClick receives adapter positions and uses them
 * as indexes into mDevices.
 */
public class BindBaseFragment extends BCFragment implements BCRecyclerAdapter.OnItemClickListener {

    private TextView mTvTopTip;
    private RecyclerView mRecyclerView;
    /**
     * Base device being configured, read from the app-wide current device in onViewCreated; the
     * list query, the tip text and every bind target it.
     */
    private Device mBase;
    /**
     * Successes still awaited in the current round; notifySuccessOnce counts it down and builds
     * the list when it hits zero.
     */
    private int mWaitCount;
    /**
     * Raised by each getListItems call; callbacks capture the value and are dropped once it no
     * longer matches.
     */
    private int mRound;
    /**
     * True when hosted by InitDeviceActivity; then back and done finish the activity instead of
     * popping a fragment, and the add, done and skip buttons can show.
     */
    private boolean fromInit;

    /**
     * Cameras shown as bind rows, in the same order as the adapter's first rows, so a position or
     * an indexOf result addresses both lists; cleared on each refresh.
     */
    ArrayList<Device> mDevices = new ArrayList<>();
    private BCRecyclerAdapter mRecyclerAdapter;

    private View mLoadContainerView;
    private BCLoadButton mLoadSkipBtn;
    private LoadDataView mLoadDataView;
    private boolean fromDeviceList;
    private View mNoCamerasView;
    private View mCamerasView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bind_base_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBase = GlobalAppManager.getInstance().getCurrentGlDevice();
        // The flags come from the host activity's type, so the same fragment behaves differently
        // in the setup flow and in the main screen.
        fromDeviceList = getActivity() != null && getActivity() instanceof MainActivity;
        fromInit = getActivity() != null && getActivity() instanceof InitDeviceActivity;

        BCNavigationBar navigationBar = view.findViewById(R.id.im_nav);
        navigationBar.hideRightTextView();
        navigationBar.getRightButton().setVisibility(View.GONE);
        navigationBar.setTitle(R.string.base_bind_camera);
        navigationBar.getLeftButton().setOnClickListener(v -> onBackPressed());
        // In the setup flow the back arrow is hidden so the user leaves through done, skip or add.
        if (fromInit) {
            navigationBar.getLeftButton().setVisibility(View.GONE);
        }

        mLoadContainerView = view.findViewById(R.id.load_failed_view);
        mLoadDataView = view.findViewById(R.id.load_data_view);
        // Retry reruns refreshUi, which starts a new round and makes late callbacks from the
        // failed round stale.
        mLoadDataView.setRetryListener(v -> refreshUi());
        mLoadSkipBtn = view.findViewById(R.id.btn_load_skip);
        // Hidden until showLoadFailed reveals it, and only in the setup flow.
        mLoadSkipBtn.setVisibility(View.GONE);
        mLoadSkipBtn.setText(R.string.common_skip);
        mLoadSkipBtn.setOnClickListener(v -> btnDoneClicked());

        // no cameras view
        mNoCamerasView = view.findViewById(R.id.no_cameras_found_view);

        TextView tvUnsupportCameras = view.findViewById(R.id.tv_unsupport_cameras);
        String support = Utility.getResString(R.string.base_bind_camera_support_models);
        String unSupportTip = String.format(Utility.getResString(R.string.base_bind_camera_unsupport_camera), Utility.getResString(R.string.base_bind_camera_support_models), support);
        // Only the supported-models part of the tip is a link; tapping it opens goSupportWeb.
        Utility.buildLinkTextView(tvUnsupportCameras, unSupportTip, support, R.color.common_blue_text, v -> {
            goSupportWeb();
        });

        BCLoadButton addButton = view.findViewById(R.id.btn_no_cameras_add);
        addButton.setVisibility(fromInit ? View.VISIBLE : View.GONE);
        addButton.setText(R.string.base_bind_camera_no_support_camera_title_add_new);
        // Hands GOTO_ADD_DEVICE_RESULT back to the caller and closes, so the caller can start
        // adding a device.
        addButton.setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(MainActivity.GOTO_ADD_DEVICE_RESULT);
                activity.finish();
            }
        });

        View tvDone = view.findViewById(R.id.tv_no_cameras_done);
        tvDone.setVisibility(fromInit ? View.VISIBLE : View.GONE);
        tvDone.setOnClickListener(v -> btnDoneClicked());

        // cameras view
        mCamerasView = view.findViewById(R.id.cameras_view);
        mTvTopTip = view.findViewById(R.id.tv_top_tip);
        String sBaseName = "Example Hub";
        // The base's maximum bind count is turned into a string to fill the first placeholder of
        // the tip.
        mTvTopTip.setText(String.format(Utility.getResString(R.string.base_bind_camera_result_tip), mBase.getBaseMaxBindNum() + "", sBaseName));

        mRecyclerView = view.findViewById(R.id.rcy);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with no rows; filterDevices loads them once a round completes.
        mRecyclerAdapter = new BCRecyclerAdapter(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.setOnItemClickListener(this);

        View doneButton = view.findViewById(R.id.btn_done);
        doneButton.setVisibility(fromInit ? View.VISIBLE : View.GONE);
        doneButton.setOnClickListener(v -> btnDoneClicked());
    }

    /**
     * In the setup flow, a launching intent with FROM_QRCODE_SCAN set to true makes this return
     * the base's device ID with GOTO_BASE_DEVICE_GUID_RESULT before finishing; otherwise no result
     * is set. Outside the setup flow it pops back to the previous fragment.
     */
    private void btnDoneClicked() {
        boolean scanResult = false;
        Activity activity = getActivity();
        if (activity != null){
            Intent intent = activity.getIntent();
            if (intent != null) {
                scanResult = intent.getBooleanExtra("FROM_QRCODE_SCAN", false);
            }
        }
        if (fromInit) {
            if (scanResult){
                Intent intent = new Intent();
                intent.putExtra("DEVICE_ID", mBase.getDeviceId());
                getActivity().setResult(MainActivity.GOTO_BASE_DEVICE_GUID_RESULT, intent);
            }
            getActivity().finish();
        } else {
            backToLastFragment();
        }
    }

    /**
     * Hides both content views and shows the loader, then empties the rows and mDevices before the
     * new round so stale positions cannot reach old devices.
     */
    private void refreshUi() {
        mCamerasView.setVisibility(View.GONE);
        mNoCamerasView.setVisibility(View.GONE);
        mLoadContainerView.setVisibility(View.VISIBLE);
        mLoadDataView.setVisibility(View.VISIBLE);
        mLoadDataView.setLoading(R.string.common_loading_info);
        mLoadSkipBtn.setVisibility(View.GONE);

        mRecyclerAdapter.loadData(null);
        mDevices.clear();
        getListItems();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        refreshUi();
    }

    private void getListItems() {
        // Reset because a retry starts a new round. Success callbacks from an earlier round are
        // ignored by their round number.
        mWaitCount = 0;
        // Each callback below captures this round so notifySuccessOnce can drop it if a retry has
        // started since.
        final int round = ++mRound;
        final List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();

        for (int i = 0; i < deviceList.size(); i++) {
            final Device fDevice = deviceList.get(i);
            // Only devices that are neither base stations nor already able to bind are queried.
            // Example: with three devices, one a base and one already able to bind, one request
            // goes out here and mWaitCount is 1, then 2 after the base query below.
            if (!fDevice.getIsBaseStationDevice() && !fDevice.isSupportNasBind()) {
                mWaitCount++;
                GetLatestRomRequest baseUpgradeRequest = new GetLatestRomRequest(fDevice.getDeviceUid(), fDevice.getFirmwareVer(), GetLatestRomRequest.TYPE_BASE);
                baseUpgradeRequest.request(new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String jsonString) {
                        // A body that parses to null is handled as a rejection, so the round fails
                        // instead of counting a success.
                        GetLatestRomRequest.Bean bean = new Gson().fromJson(jsonString, GetLatestRomRequest.Bean.class);
                        if (bean == null) {
                            onReject(-1, "data error");
                            return;
                        }
                        // The first file's URL is stored on the device only when an update is
                        // flagged and at least one file is listed; without one the reply still
                        // counts as a success.
                        if (bean.getNeedupdate() != 0 && bean.getFiles() != null && bean.getFiles().size() != 0) {
                            GetLatestRomRequest.Bean.FilesBean filesBean = bean.getFiles().get(0);
                            fDevice.setSupportBaseNewFirmwareUrl(filesBean.getUrl());
                        }
                        notifySuccessOnce(round);
                    }

                    @Override
                    public void onReject(int errCode, String error) {
                        // Shows the failure without counting down, so this round cannot finish and
                        // a retry is needed.
                        showLoadFailed(R.string.common_failed_to_get_info);
                    }
                });
            }
        }
        // get the base's bind info
        mWaitCount++;
        // One more success is awaited for the base's own bind info; notifySuccessOnce later reads
        // the result back through getBasebindInfo.
        mBase.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mBase.remoteGetBaseBindInfo();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int param) {
                showLoadFailed(R.string.common_failed_to_get_info);
            }
        }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, (device, nPushCommand, dataBundle) ->
        {
            // Any push code other than OK fails the round in the same way as a failed send.
            if (BC_RSP_CODE.E_BC_RSP_OK != nPushCommand)
            {
                showLoadFailed(R.string.common_failed_to_get_info);
                return;
            }
            notifySuccessOnce(round);
        });
    }

    /**
     * A failure never counts down, so after any failure the list is not built until refreshUi
     * starts a new round. A success from an earlier round is ignored.
     */
    private void notifySuccessOnce(int round) {
        if (round != mRound) {
            return;
        }
        // Example: with mWaitCount at 2, the firmware reply brings it to 1 and the base reply
        // brings it to 0, which builds the list; the order of replies does not matter.
        mWaitCount--;
        if (mWaitCount == 0) {
            mLoadDataView.setVisibility(View.GONE);
            // get bind info from base and filter devices to get all available devices
            filterDevices(mBase.getBasebindInfo().getBindInfoList());
        }
    }

    /**
     * Can run more than once in a round, once per failing request; each call just resets the
     * loader to its failed state with the given retry text.
     */
    private void showLoadFailed(int retryTextRes) {
        mLoadDataView.setTextVisible(true);
        mLoadDataView.setLoadFailedState(retryTextRes);
        mLoadSkipBtn.setVisibility(fromInit ? View.VISIBLE : View.GONE);
    }

    /**
     * Only IPC devices become rows; every other device type is skipped without setting the
     * unsupported flag.
     */
    private void filterDevices(ArrayList<BaseBindInfo> bindInfoList) {
        ArrayList<Viewable> addDeviceItems = new ArrayList<>();
        final List<Device> deviceList = GlobalAppManager.getInstance().getDeviceList();
        boolean hasUnsupportedCamera = false;
        for (int i = 0; i < deviceList.size(); i++) {
            final Device fDevice = deviceList.get(i);
            if (fDevice.getIsIPCDevice()) {
                // A camera that can bind neither now nor after an upgrade is left out, but it
                // makes the unsupported-models tip appear.
                if (!fDevice.isSupportNasBind() && !fDevice.getIsSupportNasBindByUpgrade()) {
                    // remember that an unsupported model exists
                    if (!hasUnsupportedCamera) {
                        hasUnsupportedCamera = true;
                    }
                    continue;
                }
                boolean isBind = false;
                // A camera is hidden when any entry with bind status 1 carries its UID; entries
                // with other statuses do not hide it, and a null or empty list hides none.
                if (bindInfoList != null && bindInfoList.size() > 0) {
                    for (int k = 0; k < bindInfoList.size(); k++) {
                        BaseBindInfo info = bindInfoList.get(k);
                        if (info.getiBindStatus() == 1) {
                            if (info.getcUID().equals(fDevice.getDeviceUid())) {
                                isBind = true;
                                break;
                            }
                        }
                    }
                    if (isBind) {
                        continue;
                    }
                }
                // Both lists grow in step, which keeps a row position equal to the device's index
                // in mDevices.
                mDevices.add(fDevice);
                addDeviceItems.add(convertDevice(fDevice));
            }
        }

        // no device to add
        if (addDeviceItems.isEmpty()) {
            mCamerasView.setVisibility(View.GONE);
            mNoCamerasView.setVisibility(View.VISIBLE);
            mLoadContainerView.setVisibility(View.GONE);

            if (getView() != null) {
                getView().findViewById(R.id.tv_unsupport_cameras).setVisibility(hasUnsupportedCamera ? View.VISIBLE : View.GONE);
            }
        } else {
            mCamerasView.setVisibility(View.VISIBLE);
            mNoCamerasView.setVisibility(View.GONE);
            mLoadContainerView.setVisibility(View.GONE);
            // The tip row is appended after every camera row, so its position equals
            // mDevices.size(); if a click reaches onItemClick with that position, mDevices.get
            // throws and the handler returns.
            if (hasUnsupportedCamera) {
                String support = Utility.getResString(R.string.base_bind_camera_support_models);
                String unSupportTip = String.format(Utility.getResString(R.string.base_bind_camera_unsupport_camera), support, support);
                addDeviceItems.add(new OneLineTextItem(unSupportTip, support, view -> {
                    goSupportWeb();
                }));
            }
            mRecyclerAdapter.loadData(addDeviceItems);
        }
    }

    private void goSupportWeb() {
        // Opens the in-app web view through the URL extra key that WebViewActivity reads.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("WebViewActivity_URL_KEY", "");
        startActivity(intent);
    }

    /**
     * Every row is created with the same name and the true flag; status 3 is used only for cameras
     * that can bind after an upgrade, and status 0 for the rest.
     */
    private Viewable convertDevice(Device device) {
        AddDeviceItem1 addDeviceItem = null;
        if (device.isSupportNasBind()) {
            addDeviceItem = new AddDeviceItem1(device.getDeviceName(), 0, true);
        } else {
            if (device.getIsSupportNasBindByUpgrade()) {
                addDeviceItem = new AddDeviceItem1(device.getDeviceName(), 3, true);
            } else {
                addDeviceItem = new AddDeviceItem1(device.getDeviceName(), 0, true);
            }
        }
        return addDeviceItem;
    }

    @Override
    public boolean onBackPressed() {
        if (fromInit){
            getActivity().finish();
        }else{
            backToLastFragment();
        }
        return true;
    }

    /**
     * Maps a bind outcome to row state. A negative pos (the camera is no longer listed) is ignored.
     * Case 4 also reads mDevices at pos, which relies on the two lists staying aligned. An
     * unlisted code leaves status 0 with empty texts.
     */
    protected void bindFail(int error, final int pos) {
        if (pos < 0) {
            return;
        }
        int status = 0;
        String buttonText = "";
        String errorText = "";
        switch (error) {
            case 0: // click cancel
                status = 0;
                break;
            case 1: // failed to bind
                status = 0;
                errorText = Utility.getResString(R.string.base_bind_failed);
                break;
            // Code 2 sets status 3 with no button or error text.
            case 2:
                status = 3;
                break;
            case 3:
                status = 1;
                buttonText = Utility.getResString(R.string.common_bind_view);
                errorText = Utility.getResString(R.string.base_bind_camera_cloud_already_enbled_state_tip);
                break;
            case 4: //device need init
                status = 1;
                buttonText = Utility.getResString(R.string.common_bind_view);
                String tip = mDevices.get(pos).getName();
                errorText = String.format(Utility.getResString(R.string.base_bind_camera_need_init_camera), tip);
                break;
            case 123:
                status = 1;
                buttonText = Utility.getResString(R.string.common_bind_view);
                errorText = Utility.getResString(R.string.common_password_error);
                break;
        }
        // The row object is changed in place and passed back to setItem so the adapter redraws
        // that position.
        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(pos);
        item.setBtnName(buttonText);
        item.setError(errorText);
        item.setAddStatus(status);
        mRecyclerAdapter.setItem(pos, item);
    }

    /**
     * Sets status 4, the value realBind checks to avoid setting the loading state twice; it does
     * no bounds check, so callers pass an index already confirmed to be non-negative.
     */
    protected void bindLoading(final int pos) {
        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(pos);
        item.setAddStatus(4);
        mRecyclerAdapter.setItem(pos, item);
    }

    /**
     * Returns at once if the device is no longer listed. Otherwise the row shows loading, then the
     * camera is opened and checked before binding.
     */
    private void bindDevice(final Device device) {
        final int index = mDevices.indexOf(device);
        if (index < 0) {
            return;
        }

        bindLoading(index);

        // Calls to bindFail from inside this block go through UIHandler.post, while the postAsync
        // callbacks call bindFail directly.
        device.post(() -> {
            device.openDevice();
            BC_DEVICE_STATE_E state = device.getDeviceState();
            if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED) {
                // A camera that still shows its setup wizard is not bound; code 4 puts the
                // need-init tip on its row.
                if (!device.getIsShowSetupWizard()){
                    //get bindings first
                    device.postAsync(new Device.DeviceCommand() {
                        @Override
                        public int sendCommand() {
                            return device.remoteGetBaseBindInfo();
                        }

                        @Override
                        public void onFail(BC_DEVICE_STATE_E state, int param) {
                            bindFail(1, mDevices.indexOf(device));
                        }
                    }, BC_CMD_E.E_BC_CMD_NAS_GET_BIND_INFO, (device1, nPushCommand, dataBundle) ->
                    {
                        if (BC_RSP_CODE.E_BC_RSP_OK != nPushCommand)
                        {
                            bindFail(1, mDevices.indexOf(device));
                            return;
                        }

                        // Only the first entry of the camera's own bind info is checked; if its
                        // status is 1, the row goes back to status 0 and the user must confirm the
                        // move in a dialog.
                        BaseBindInfoList bb = device.getBasebindInfo();
                        if (bb != null && bb.getBindInfoList() != null && bb.getBindInfoList().size() > 0){
                            BaseBindInfo bind = bb.getBindInfoList().get(0);
                            if (bind.getiBindStatus() == 1){
                                //show warnning dialog
                                AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(index);
                                item.setAddStatus(0);
                                mRecyclerAdapter.setItem(index, item);
                                showBindAnotherBaseDialog(device, bind);
                                return;
                            }
                        }
                        //not bind to any base, just do real bind
                        realBind(device);
                    });
                } else {
                    UIHandler.post(() -> bindFail(4, mDevices.indexOf(device)));}
            } else {
                // A wrong password maps to code 123; any other failure to open maps to code 1.
                if (state == BC_DEVICE_STATE_E.BC_DEVICE_STATE_PASSWORD_ERROR) {
                    UIHandler.post(() -> bindFail(123, mDevices.indexOf(device)));
                } else {
                    UIHandler.post(() -> bindFail(1, mDevices.indexOf(device)));
                }
            }
        });
    }

    /**
     * Can be reached from bindDevice, where the row is already at status 4, or from the confirm
     * dialog, where the row was reset to 0 and the loading state is set again.
     */
    private void realBind(Device device){
        final int index = mDevices.indexOf(device);
        if (index < 0) {
            return;
        }

        AddDeviceItem1 item = (AddDeviceItem1) mRecyclerAdapter.getData().get(index);
        if (4 != item.getAddStatus()){
            bindLoading(index);
        }

        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                // Asks the camera to bind to mBase, the base this fragment configures.
                return device.bindToBaseNasJni(mBase);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int param) {
                bindFail(1, mDevices.indexOf(device));
            }
        }, BC_CMD_E.E_BC_CMD_NAS_BIND, (device1, nPushCommand, dataBundle) ->
        {
            // The index is looked up again because a refresh during the request can rebuild
            // mDevices; -1 means the camera is gone, and its row is left alone.
            final int postIndex = mDevices.indexOf(device);
            if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == nPushCommand) {
                if (postIndex >= 0) {
                    bindFail(1, postIndex);
                }
                return;
            }
            // A busy reply maps to code 3 and also opens an information dialog, but only while the
            // camera is still listed.
            if (BC_RSP_CODE.E_BC_RSP_SYS_BUSY == nPushCommand)
            {
                if (postIndex >= 0) {
                    bindFail(3, postIndex);
                    new BCDialogBuilder(getContext())
                            .setTitle(R.string.base_bind_camera_cloud_already_enbled_title)
                            .setMessage(String.format(Utility.getResString(R.string.base_bind_camera_cloud_already_enbled_msg), device.getName(), "Example Hub"))
                            .setPositiveButton(R.string.common_i_got_it_button, null)
                            .show();
                }
                return;
            }
            if (BC_RSP_CODE.E_BC_RSP_OK != nPushCommand) {
                if (postIndex >= 0) {
                    bindFail(1, postIndex);
                }
                return;
            }

            // Status 2 is set only on an OK reply while the camera is still listed.
            if (postIndex >= 0) {
                AddDeviceItem1 postItem = (AddDeviceItem1) mRecyclerAdapter.getData().get(postIndex);
                postItem.setAddStatus(2);
                mRecyclerAdapter.setItem(postIndex, postItem);
            }

            // Asks the base to reload its bind info; nothing here waits for the answer.
            mBase.remoteGetBaseBindInfo();
        });
    }

    private void showBindAnotherBaseDialog(Device device, BaseBindInfo bind){
        // The message names the camera being moved and the base it will be bound to.
        String message = String.format(Utility.getResString(R.string.base_bind_camera_will_unbind_another_base), device.getName(), "Example Hub", mBase.getName());

        new BCDialogBuilder(getContext())
                .setMessage(message)
                .setPositiveButton(R.string.common_bind_view,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realBind(device);
                    }
                }).setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel maps to code 0, which clears the row's texts and puts it back to status
                // 0.
                bindFail(0, mDevices.indexOf(device));
            }
        }).show();
    }

    @Override
    public void onItemClick(View view, int position) {
        Device device;
        try {
            device = mDevices.get(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return;
        }
        // Cameras that can bind only after an upgrade get the upgrade dialog; all others start the
        // bind flow.
        if (!device.isSupportNasBind() && device.getIsSupportNasBindByUpgrade()){
            showUpgradeDialog(device);
        } else {
            bindDevice(mDevices.get(position));
        }
    }

    /**
     * Confirming stores the camera as the device being edited, then opens the upgrade fragment;
     * the cancel handler is empty.
     */
    private void showUpgradeDialog(Device device){
        BCDialogBuilder dialog = new BCDialogBuilder(getContext(), true, Utility.getResColor(R.color.common_blue_text) );
        String tip = String.format(Utility.getResString(R.string.base_bind_camera_upgrade_camera_msg), "Example Hub");
        dialog.setMessage( tip + "\n" + Utility.getResString(R.string.update_config_page_upgrade_not_power_off_tip), 2, 17.0F, R.color.text_hint2);
        dialog.setTitle(R.string.system_config_page_upgrade_device, 2, 23.0F, Color.BLACK).
                setPositiveButton( R.string.common_view_upgrade_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GlobalAppManager.getInstance().setEditDevice(device);
                        goToSubFragment(new UploadUpgradeForBaseFragment());
                    }
                }).
                setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
    }
}
