/*
 * Shows the device's FTP upload settings as a list of rows, lets the user edit a copy of them, and
 * sends that copy back to the device. initData calls requestItemsFromDevice, which fetches the
 * config, copies it into ftpConfigBeanCopy and builds the rows through loadItems and getItemList.
 * Text rows report their new text to onItemEvent, which writes it into the copy and re-checks the
 * save button; picker rows open sub-fragments whose callbacks write into the copy and rebuild the
 * list with loadItems. The save button runs applyConfig, which sends the copy, caches it on the
 * device, turns FTP on when the device supports that, and then leaves. ftpConfigBeanCopy stays
 * null until the load succeeds, and the save button, onItemEvent, loadItems and judgeCanSave do
 * nothing while it is null.
 */
package com.android.bc.remoteConfig.ftp;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.common.adapter.MyDiffAdapter;
import com.android.bc.common.listener.SuccessListener;
import com.android.bc.deviceList.OnFocusChangeListener;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.WrapContentLinearLayoutManager;
import com.android.bc.deviceList.bean.BlankItem;
import com.android.bc.deviceList.bean.EditItem;
import com.android.bc.deviceList.bean.GroupTitleItem;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.SortedItem;
import com.android.bc.deviceList.bean.ToggleItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.BaseLoadingFragment;
import com.android.bc.remoteConfig.FTPConfigBean;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class FTPSettingFragment extends BaseLoadingFragment implements OnItemEventListener, OnFocusChangeListener {
    /**
     * Row tags: each one names a row in mData, is the tag passed to onItemEvent, and is the key
     * getEditItem searches for.
     */
    private static final String ANONYMOUS = "ANONYMOUS";
    private static final String SERVER_ADDRESS = "SERVER_ADDRESS";
    private static final String SERVER_PORT = "SERVER_PORT";
    private static final String USERNAME = "USERNAME";
    private static final String PASSWORD = "PASSWORD";
    private static final String UPLOAD_DIR = "UPLOAD_DIR";
    private static final String FILE_LENGTH = "FILE_LENGTH";
    private static final String FILE_TYPE = "FILE_TYPE";
    private static final String TRANS_MODE = "TRANS_MODE";
    private static final String INTERVAL = "INTERVAL";
    private static final String POSTPONE = "POSTPONE";
    private static final String CUSTOM_EDIT = "CUSTOM_EDIT";
    private final static String TAG = "FTPSettingFragment";
    /**
     * Package-private so that FtpEnableCommand can send its command through the same device.
     */
    Device mDevice;
    private RecyclerView mRcy;
    private MyDiffAdapter mMyDiffAdapter;
    /**
     * The list the adapter shows. getItemList clears and refills this same instance, and the
     * username and password rows are added to or removed from it in place.
     */
    private List<SortedItem> mData;
    private ToggleItem anonymousItem;
    /**
     * Working copy edited by the UI. The device's own cached config is replaced with it only after
     * the device accepts it in applyConfig.
     */
    private FTPConfigBean ftpConfigBeanCopy;
    private SuccessListener applySuccessListener;
    /**
     * Takes focus away from the edit rows when the user taps outside a field, so that editing
     * ends.
     */
    private View requestFocusView;

    /**
     * Returns this so the call can be chained. The listener fires only after applyConfig succeeds.
     */
    public FTPSettingFragment setSuccessListener(SuccessListener successListener) {
        this.applySuccessListener = successListener;
        return this;
    }

    @Override
    public void initView(View view) {
        // Uses getView(), so this must run after the fragment's view exists.
        requestFocusView = getView().findViewById(R.id.v_request_focus);
        mRcy = (RecyclerView) getView().findViewById(R.id.rcy);
        mDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
        // The left button backs out without saving. The right button saves, and it does nothing
        // until the config has loaded.
        mNavigationBar.showEditMode(v -> FTPSettingFragment.this.onBackPressed(), v -> {
            if (ftpConfigBeanCopy == null) {
                return;
            }
            // An empty file-length field is stored as -1. Saving turns it into 10 and shows "10",
            // so the field and the value sent agree. For example, a cleared field becomes 10
            // before applyConfig runs.
            if (getEditItem(FILE_LENGTH) != null) {
                EditItem fileLengthEditItem = getEditItem(FILE_LENGTH);
                if (ftpConfigBeanCopy.iwFileLen == -1) {
                    ftpConfigBeanCopy.iwFileLen = 10;
                }
                fileLengthEditItem.setInputText(String.valueOf(ftpConfigBeanCopy.iwFileLen));
                mMyDiffAdapter.notifyDataSetChanged();
            }
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            // The progress indicator runs until failed() stops it or the fragment is left.
            mNavigationBar.showProgress();
            applyConfig();
        });
        mNavigationBar.getTitleTextView().setText(R.string.remoteConfig_ftp_title);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        mRcy.setLayoutManager(wrapContentLinearLayoutManager);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ftp_setting_fragment;
    }

    @Override
    public void initData(Bundle bundle) {
        requestItemsFromDevice();
    }

    /**
     * Two steps. First the copy is sent with SET_FTPCFG; then, if the device supports it, FTP is
     * turned on with SET_FTP_ENABLE. Both buttons are disabled so the user cannot send another
     * request or leave while one is pending, and failed() enables them again.
     */
    private void applyConfig() {
        mNavigationBar.getRightTextView().setEnabled(false);
        mNavigationBar.getLeftTv().setEnabled(false);
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.applyFtpConfig(ftpConfigBeanCopy);
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                // A device-level failure and a non-OK response code both end in failed().
                failed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_FTPCFG, (response, code, h) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                failed();
                return;
            }
            // The device's cached config is replaced only once the device has answered OK.
            mDevice.setFtpConfig(ftpConfigBeanCopy);
            if (mDevice.isSupportFtpEnable()) {
                // With enable support, the success listener fires and the screen closes only after
                // both commands have succeeded, and the device is then marked as FTP-enabled.
                mDevice.postAsync(new FtpEnableCommand(this), BC_CMD_E.E_BC_CMD_SET_FTP_ENABLE, (response1, code1, h1) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != code1) {
                        failed();
                        return;
                    }
                    if (applySuccessListener != null) {
                        applySuccessListener.success();
                    }
                    mDevice.setIsFtpEnable(true);
                    backToLastFragment();
                });
            } else {
                if (applySuccessListener != null) {
                    applySuccessListener.success();
                }
                backToLastFragment();
            }
        });
    }

    /**
     * Package-private so FtpEnableCommand can report failure here. Enables both buttons again,
     * stops the progress indicator and shows a failure toast.
     */
    final void failed() {
        mNavigationBar.getRightTextView().setEnabled(true);
        mNavigationBar.getLeftTv().setEnabled(true);
        mNavigationBar.stopProgress();
        Utility.showToast(Utility.getResString(R.string.common_operate_failed));
    }

    private void requestItemsFromDevice() {
        // The save button stays hidden until the load succeeds, and stopLoading shows it again.
        mNavigationBar.getRightTextView().setVisibility(View.GONE);
        mLoadDataView.setLoading();
        mDevice.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                return mDevice.getFtpConfig();
            }

            @Override
            public void onFail(BC_DEVICE_STATE_E state, int errorCode) {
                loadFailed();
            }
        }, BC_CMD_E.E_BC_CMD_GET_FTPCFG, (response, code, h) -> {
            if (BC_RSP_CODE.E_BC_RSP_OK != code) {
                loadFailed();
                return;
            }
            // Edits go to a copy, so the device's bean keeps the loaded values until applyConfig
            // succeeds.
            ftpConfigBeanCopy = mDevice.getFtpConfigBean().copy();
            Log.d(TAG, "getFtpConfigBean: " + mDevice.getFtpConfigBean());
            stopLoading();
            loadItems();
        });
    }

    @Override
    public void loadFailed() {
        // Posted to the UI thread because this can be called from the device callback.
        runOnUiThread(() -> {
            mLoadDataView.setLoadFailedState(R.string.nothing);
        });
    }

    @Override
    public void stopLoading() {
        runOnUiThread(() -> {
            super.stopLoading();
            mNavigationBar.getRightTextView().setVisibility(View.VISIBLE);
        });
    }

    /**
     * Builds a new adapter on every call, so it also refreshes the screen after a picker changes
     * the copy. It then attaches the click handlers to the new rows and re-checks whether saving
     * is allowed.
     */
    private void loadItems() {
        if (mDevice == null) {
            return;
        }

        if (ftpConfigBeanCopy == null) {
            return;
        }
        mMyDiffAdapter = new MyDiffAdapter(getItemList());
        mMyDiffAdapter.setOnItemEventListener(this);
        mMyDiffAdapter.setOnFocusChangeListener(this);
        mRcy.setAdapter(mMyDiffAdapter);
        setLinearOnClickListener(mData);
        judgeCanSave();
    }

    /**
     * Each row gets a fixed index from 1 to 17. addUserAndPassWord and removeUserAndPassWord find
     * the anonymous toggle (5), the username row (6) and the password row (7) through getRealIndex
     * using these numbers, so the numbers must stay the same.
     */
    private List<SortedItem> getItemList() {
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }

        mData.add(new GroupTitleItem(Utility.getResString(R.string.ftp_upload_settings_page_ftp_server)).setIndex(1));

        EditItem ftpAddress = new EditItem(SERVER_ADDRESS, Utility.getResString(R.string.common_server_address),
                true, false, true, Utility.getResString(R.string.common_server_address_placeholder));
        ftpAddress.setInputText(ftpConfigBeanCopy.server);
        mData.add(ftpAddress.setIndex(2));

        EditItem port = new EditItem(SERVER_PORT, Utility.getResString(R.string.common_port),
                true, true, true, Utility.getResString(R.string.common_port_placeholder));
        port.setIsNumberType(true);
        // A port of -1 means no value, and it is shown as an empty field.
        if (ftpConfigBeanCopy.iPort == -1) {
            port.setInputText("");
        } else {
            port.setInputText(String.valueOf(ftpConfigBeanCopy.iPort));
        }

        mData.add(port.setIndex(3));


        mData.add(new BlankItem().setIndex(4));

        boolean isAnonymous = ftpConfigBeanCopy.anonymous;
        anonymousItem = new ToggleItem(ANONYMOUS, Utility.getResString(R.string.ftp_upload_settings_page_anonymous)
                , isAnonymous, isAnonymous);
        mData.add(anonymousItem.setIndex(5));

        // Username and password rows exist only when anonymous login is off. onItemEvent adds or
        // removes them when the toggle changes.
        if (!isAnonymous) {
            EditItem username = new EditItem(USERNAME, Utility.getResString(R.string.common_username_description),
                    true, false, true, Utility.getResString(R.string.common_username_placeholder));
            username.setInputText(ftpConfigBeanCopy.username);

            // The password length limit is at least 31: a device reporting 15 gives 31, and one
            // reporting 63 gives 63.
            EditItem password = new EditItem(PASSWORD, Utility.getResString(R.string.common_password_password_description),
                    true, true, Utility.getResString(R.string.common_password_password_placeholder), true,
                    Math.max(mDevice.getFtpConfigBean().passwordMaxLen, 31));
            password.setInputText(ftpConfigBeanCopy.password);
            mData.add(username.setIndex(6));
            mData.add(password.setIndex(7));
        }

        mData.add(new BlankItem().setIndex(8));

        EditItem remoteDir = new EditItem(UPLOAD_DIR, Utility.getResString(R.string.ftp_upload_settings_page_upload_directory),
                true, false, false, Utility.getResString(R.string.ftp_upload_settings_page_upload_directory_placeholder));
        remoteDir.setInputText(ftpConfigBeanCopy.remoteDir);
        mData.add(remoteDir.setIndex(9));

        // The hint says 10 - 1024. The length filter below allows at most four digits, and
        // onItemEvent lowers values above 1024 to 1024.
        EditItem fileLength = new EditItem(FILE_LENGTH, Utility.getResString(R.string.ftp_upload_settings_page_file_max_size),
                true, true, true, "10 - 1024M");
        fileLength.setIsNumberType(true);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(4);
        fileLength.setInputFilter(filters[0]);

        if (ftpConfigBeanCopy.iwFileLen == -1) {
            fileLength.setInputText("");
        } else {
            fileLength.setInputText(String.valueOf(ftpConfigBeanCopy.iwFileLen));
        }

        mData.add(fileLength.setIndex(10));

        mData.add(new BlankItem().setIndex(11));
        // The upload-content row appears only when the device's loaded bean reports stream-type
        // support above 0.
        int fileType = mDevice.getFtpConfigBean().iSupportStreamType;
        if (fileType > 0) {
            mData.add(new RemoteSubItem(false
                    , FILE_TYPE
                    , Utility.getResString(R.string.ftp_upload_settings_page_upload_content)
                    , getFileTypeText(ftpConfigBeanCopy.iStreamType)).setIndex(12));
        }
        boolean isValid = true;
        boolean isCustom = ChooseIntervalFragment.isCustom(ftpConfigBeanCopy.iInterval, ftpConfigBeanCopy.intervals);
        if (ftpConfigBeanCopy.iSupportInterval > 0) {
            // Stream type 3 gets the INTERVAL row (index 14), which may be followed by a custom
            // value field. Every other stream type gets the POSTPONE row (index 13). Both rows
            // open the same interval picker.
            if (ftpConfigBeanCopy.iStreamType != 3) {
                RemoteSubItem postpone = new RemoteSubItem(false
                        , POSTPONE
                        , Utility.getResString(R.string.ftp_upload_settings_page_upload_postpone)
                        , getIntervalText(ftpConfigBeanCopy.iInterval));
                // isValid becomes false once iInterval matches an entry in intervals, so it stays
                // true only when there is no match. For example, intervals {5, 10, 15} with
                // iInterval 7 gives no match, and 15 is used.
                for (int i = 0; i < ftpConfigBeanCopy.intervals.length; i++) {
                    if (ftpConfigBeanCopy.intervals[i] == ftpConfigBeanCopy.iInterval) {
                        isValid = false;
                        break;
                    }
                }
                // Fall back to 15 when the current interval is not one of the offered values
                if (isValid) {
                    ftpConfigBeanCopy.iInterval = 15;
                }
                // The right-hand text is set again because the constructor received the interval
                // before the fallback.
                postpone.setRightText(getIntervalText(ftpConfigBeanCopy.iInterval));
                mData.add(postpone.setIndex(13));
            } else {
                RemoteSubItem intervalItem = new RemoteSubItem(false
                        , INTERVAL
                        , Utility.getResString(R.string.common_Interval)
                        , isCustom ? Utility.getResString(R.string.common_view_custom) :
                        getIntervalText(ftpConfigBeanCopy.iInterval));
                intervalItem.setRightText(isCustom ? Utility.getResString(R.string.common_view_custom) :
                        getIntervalText(ftpConfigBeanCopy.iInterval));

                mData.add(intervalItem.setIndex(14));

                // Custom interval input
                if (isCustom) {
                    EditItem custom = new EditItem(CUSTOM_EDIT, Utility.getResString(R.string.common_view_custom),
                            true, false, true, "2 - 30s ");
                    custom.setIsNumberType(true);
                    if (ftpConfigBeanCopy.iInterval == -1) {
                        custom.setInputText("");
                    } else {
                        custom.setInputText(String.valueOf(ftpConfigBeanCopy.iInterval));
                    }
                    mData.add(custom.setIndex(15));
                }
            }
        }


        if (mDevice.getFtpConfigBean().iSupportTransportMode > 0) {
            mData.add(new RemoteSubItem(true
                    , TRANS_MODE
                    , Utility.getResString(R.string.ftp_upload_settings_page_transmission_type)
                    , getTransModeText(ftpConfigBeanCopy.eTransportMode)).setIndex(16));
        }

        mData.add(new BlankItem().setIndex(17));

        return mData;
    }

    /**
     * Puts username right after the row with index 5 (the anonymous toggle) and password right
     * after the row with index 6. Username therefore has to be inserted and the adapter refreshed
     * before password.
     */
    private void addUserAndPassWord() {
        EditItem username = new EditItem(USERNAME, Utility.getResString(R.string.common_username_description),
                true, false, true, Utility.getResString(R.string.common_username_placeholder));
        username.setInputText(ftpConfigBeanCopy.username);

        EditItem password = new EditItem(PASSWORD, Utility.getResString(R.string.common_password_password_description),
                true, true, Utility.getResString(R.string.common_password_password_placeholder), true,
                Math.max(mDevice.getFtpConfigBean().passwordMaxLen, 31));
        password.setInputText(ftpConfigBeanCopy.password);
        mData.add(mMyDiffAdapter.getRealIndex(5) + 1, username.setIndex(6));
        mMyDiffAdapter.notifyDiff();
        mData.add(mMyDiffAdapter.getRealIndex(6) + 1, password.setIndex(7));
        mMyDiffAdapter.notifyDiff();
    }

    /**
     * Removes password (7) before username (6). Each removal happens only when getRealIndex
     * returns a position above 0 for that index.
     */
    private void removeUserAndPassWord() {
        if (mMyDiffAdapter.getRealIndex(7) > 0) {
            mData.remove(mMyDiffAdapter.getRealIndex(7));
            mMyDiffAdapter.notifyDiff();
        }
        if (mMyDiffAdapter.getRealIndex(6) > 0) {
            mData.remove(mMyDiffAdapter.getRealIndex(6));
            mMyDiffAdapter.notifyDiff();

        }
    }

    /**
     * Edit rows and blank rows get the same tap handler. It hides the keyboard, restores the
     * empty-field rules, refreshes the list, moves focus to requestFocusView and re-checks saving.
     * For example, an empty file length (-1) becomes 10, while an empty port or custom interval
     * stays blank.
     */
    private void setLinearOnClickListener(List<SortedItem> items) {
        if (items == null || items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof EditItem) {
                ((EditItem) items.get(i)).setLinearOnClickListener(v -> {
                    hideSoftInput();

                    if (getEditItem(FILE_LENGTH) != null) {
                        EditItem fileLengthEditItem = getEditItem(FILE_LENGTH);
                        if (ftpConfigBeanCopy.iwFileLen == -1) {
                            ftpConfigBeanCopy.iwFileLen = 10;
                        }
                        fileLengthEditItem.setInputText(String.valueOf(ftpConfigBeanCopy.iwFileLen));
                    }
                    if (getEditItem(SERVER_PORT) != null) {
                        EditItem portEditItem = getEditItem(SERVER_PORT);
                        if (ftpConfigBeanCopy.iPort == -1) {
                            portEditItem.setInputText("");
                        }
                    }

                    if (getEditItem(CUSTOM_EDIT) != null) {
                        EditItem customEditItem = getEditItem(CUSTOM_EDIT);
                        if (ftpConfigBeanCopy.iInterval == -1) {
                            customEditItem.setInputText("");
                        }
                    }
                    mMyDiffAdapter.notifyDataSetChanged();
                    if (requestFocusView != null) {
                        requestFocusView.requestFocus();
                    }
                    judgeCanSave();
                });
            }
            if (items.get(i) instanceof BlankItem) {
                ((BlankItem) items.get(i)).setOnClickListener(v -> {
                    hideSoftInput();
                    if (getEditItem(FILE_LENGTH) != null) {
                        EditItem fileLengthEditItem = getEditItem(FILE_LENGTH);
                        if (ftpConfigBeanCopy.iwFileLen == -1) {
                            ftpConfigBeanCopy.iwFileLen = 10;
                        }
                        fileLengthEditItem.setInputText(String.valueOf(ftpConfigBeanCopy.iwFileLen));
                    }
                    if (getEditItem(SERVER_PORT) != null) {
                        EditItem portEditItem = getEditItem(SERVER_PORT);
                        if (ftpConfigBeanCopy.iPort == -1) {
                            portEditItem.setInputText("");
                        }
                    }

                    if (getEditItem(CUSTOM_EDIT) != null) {
                        EditItem customEditItem = getEditItem(CUSTOM_EDIT);
                        if (ftpConfigBeanCopy.iInterval == -1) {
                            customEditItem.setInputText("");
                        }
                    }

                    mMyDiffAdapter.notifyDataSetChanged();
                    if (requestFocusView != null) {
                        requestFocusView.requestFocus();
                    }
                    judgeCanSave();
                });
            }
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        return true;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
    }

    /**
     * Text rows deliver their current text in the bundle under "TEXT". FILE_TYPE, INTERVAL,
     * POSTPONE and TRANS_MODE instead open a picker fragment, whose callback writes into the copy
     * and rebuilds the list.
     */
    @Override
    public void onItemEvent(String tag, boolean status, Bundle bundle) {
        if (ftpConfigBeanCopy == null) {
            return;
        }

        if (ANONYMOUS.equals(tag)) {
            Log.d(TAG, "ANONYMOUS");
            ftpConfigBeanCopy.anonymous = status;
            // The save state is checked against the new anonymous flag before the rows are added
            // or removed.
            judgeCanSave();
            if (status) {
                removeUserAndPassWord();
            } else {
                addUserAndPassWord();
            }
        } else if (SERVER_ADDRESS.equals(tag)) {
            Log.d(TAG, "SERVER_ADDRESS");
            String server = (String) bundle.get("TEXT");
            ftpConfigBeanCopy.server = server;
            judgeCanSave();
        } else if (SERVER_PORT.equals(tag)) {
            Log.d(TAG, "SERVER_PORT");
            String portStr = (String) bundle.get("TEXT");
            // Empty or non-numeric text is stored as -1, the same empty marker getItemList shows
            // as a blank field.
            try {
                ftpConfigBeanCopy.iPort = Integer.valueOf(portStr);
            } catch (NumberFormatException exception) {
                ftpConfigBeanCopy.iPort = -1;
            } finally {
                judgeCanSave();
            }
        } else if (USERNAME.equals(tag)) {
            Log.d(TAG, "USERNAME");
            String username = (String) bundle.get("TEXT");
            ftpConfigBeanCopy.username = username;
            judgeCanSave();
        } else if (PASSWORD.equals(tag)) {
            Log.d(TAG, "PASSWORD");
            String password = (String) bundle.get("TEXT");
            // Password and upload-directory changes do not re-check the save button.
            ftpConfigBeanCopy.password = password;
        } else if (UPLOAD_DIR.equals(tag)) {
            Log.d(TAG, "UPLOAD_DIR");
            String dir = (String) bundle.get("TEXT");
            ftpConfigBeanCopy.remoteDir = dir;
        } else if (FILE_LENGTH.equals(tag)) {
            Log.d(TAG, "FILE_LENGTH");
            String fileLength = (String) bundle.get("TEXT");

            try {
                // Values above 1024 are lowered to 1024, so "2000" is stored as 1024. Empty or
                // non-numeric text is stored as -1. No lower limit is applied here, so "5" is
                // stored as 5.
                ftpConfigBeanCopy.iwFileLen = Integer.valueOf(fileLength);
                if (Integer.valueOf(fileLength) > 1024) {
                    ftpConfigBeanCopy.iwFileLen = 1024;
                }
            } catch (NumberFormatException exception) {
                ftpConfigBeanCopy.iwFileLen = -1;
            } finally {
                judgeCanSave();
            }
        } else if (FILE_TYPE.equals(tag)) {
            Log.d(TAG, "FILE_TYPE");
            hideSoftInput();
            ChooseFileTypeFragment chooseFileTypeFragment = new ChooseFileTypeFragment();
            chooseFileTypeFragment.setStreamType(ftpConfigBeanCopy.iStreamType);
            chooseFileTypeFragment.setStreamTypeChangeListener(new ChooseFileTypeFragment.IStreamTypeChangeListener() {
                @Override
                public void onStreamTypeChange(int streamType) {
                    ftpConfigBeanCopy.iStreamType = streamType;
                    loadItems();
                }
            });
            goToSubFragment(chooseFileTypeFragment);
        }

        // Both rows open the same picker and pass it the stream type, the current interval and the
        // list of offered intervals.
        if (INTERVAL.equals(tag) || POSTPONE.equals(tag)) {
            Log.d(TAG, "INTERVAL");
            hideSoftInput();
            ChooseIntervalFragment chooseIntervalFragment = new ChooseIntervalFragment();
            chooseIntervalFragment.setIntervalChangeListener(new ChooseIntervalFragment.IIntervalChangeListener() {
                @Override
                public void onIntervalChange(int interval) {
                    ftpConfigBeanCopy.iInterval = interval;
                    loadItems();
                }
            });
            chooseIntervalFragment.setStreamType(ftpConfigBeanCopy.iStreamType);
            chooseIntervalFragment.setInterval(ftpConfigBeanCopy.iInterval);
            chooseIntervalFragment.setIntervals(ftpConfigBeanCopy.intervals);
            goToSubFragment(chooseIntervalFragment);
        }
        if (CUSTOM_EDIT.equals(tag)) {
            Log.d(TAG, "CUSTOM_EDIT");
            String customeStr = (String) bundle.get("TEXT");
            try {
                // The custom interval uses the same rule: empty or non-numeric text is stored as
                // -1.
                ftpConfigBeanCopy.iInterval = Integer.valueOf(customeStr);
            } catch (NumberFormatException exception) {
                ftpConfigBeanCopy.iInterval = -1;
            } finally {
                judgeCanSave();
            }
        }

        // Unlike the other pickers, this one does not hide the keyboard before opening.
        if (TRANS_MODE.equals(tag)) {
            Log.d(TAG, "TRANS_MODE");
            ChooseTransModeFragment chooseTransModeFragment = new ChooseTransModeFragment();
            chooseTransModeFragment.setTransModeChangeListener(new ChooseTransModeFragment.ITransModeChangeListener() {
                @Override
                public void onTransModeChange(int streamType) {
                    ftpConfigBeanCopy.eTransportMode = streamType;
                    loadItems();
                }
            });
            chooseTransModeFragment.setTransportMode(ftpConfigBeanCopy.eTransportMode);
            goToSubFragment(chooseTransModeFragment);
        }
    }

    @Override
    public void onFocusChange(boolean isFocus) {
    }
    /**
     * The save button is enabled or disabled from the copy's own judgeCanSave result. Without a
     * device it shows an error tag instead.
     */
    private void judgeCanSave() {
        if (mDevice == null) {
            Utility.showErrorTag();
            return;
        }
        if (ftpConfigBeanCopy == null) {
            return;
        }
        mNavigationBar.getRightTextView().setEnabled(ftpConfigBeanCopy.judgeCanSave());
    }

    /**
     * From 60 up, the value is shown in whole minutes with the remainder dropped: 90 gives 1
     * minute and 45 gives 45 seconds. Negative values, such as the -1 empty marker, show the
     * custom label.
     */
    static String getIntervalText(int interval) {
        if (interval >= 60) {
            return interval / 60 + Utility.getResString(R.string.common_time_minute);
        } else if (interval >= 0) {
            return interval + Utility.getResString(R.string.common_time_second);
        } else {
            return Utility.getResString(R.string.common_view_custom);
        }
    }

    /**
     * Types 0–2 map to video-and-picture labels and 4–6 to video-only labels. Any other value,
     * including 3, uses the picture label.
     */
    static String getFileTypeText(int streamType) {
        int textRes;
        switch (streamType) {
            case 0:
                textRes = R.string.ftp_upload_settings_page_upload_content_clear_video_and_picture;
                break;
            case 1:
                textRes = R.string.ftp_upload_settings_page_upload_content_fluent_video_and_picture;
                break;
            case 2:
                textRes = R.string.ftp_upload_settings_page_upload_content_balanced_video_and_picture;
                break;
            case 4:
                textRes = R.string.ftp_upload_settings_page_upload_content_clear_video;
                break;
            case 5:
                textRes = R.string.ftp_upload_settings_page_upload_content_fluent_video;
                break;
            case 6:
                textRes = R.string.ftp_upload_settings_page_upload_content_balanced_video;
                break;
            default:
                textRes = R.string.email_attach_page_attach_picture_item;
                break;
        }
        return Utility.getResString(textRes);
    }


    /**
     * 0 shows the localized auto label, 1 shows PORT and 2 shows PASV. Any other value gives an
     * empty string.
     */
    static String getTransModeText(int transMode) {
        String value = "";
        switch (transMode) {
            case 0:
                value = Utility.getResString(R.string.common_view_auto);
                break;
            case 1:
                value = "PORT";

                break;
            case 2:
                value = "PASV";
                break;
            default:
                value = "";
                break;
        }
        return value;
    }

    /**
     * Linear search that returns the first EditItem whose tag matches. It returns null when the
     * row is absent, for example USERNAME while anonymous login is on. mData must already be
     * built.
     */
    private EditItem getEditItem(String tag) {
        for (int i = 0; i < mData.size(); i++) {
            SortedItem sortedItem = mData.get(i);
            if (sortedItem instanceof EditItem) {
                EditItem editItem = (EditItem) sortedItem;
                if (editItem.getTag().equals(tag)) {
                    return editItem;
                }
            }
        }
        return null;
    }


    @Override
    public void removeAllCallback() {

    }
}
