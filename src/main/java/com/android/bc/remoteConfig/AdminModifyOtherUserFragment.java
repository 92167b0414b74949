/*
 * Shows one selected user of the current device, with actions to change that user's password or to
 * delete the user. setSelUser must be called before the view is created, because init reads the
 * user's name for the title, the label and the delete button's visibility. Change password opens
 * ChangePwFragment with the same user and a flag in its arguments. Delete asks for confirmation,
 * then posts a type 2 set-user command built from the matching entry in the device's user list.
 * The subscribed callback either reports success to the DeleteSuccessListener and goes back, or
 * stops progress and shows a failure toast.
 */
package com.android.bc.remoteConfig;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;

/**
 * Lets an administrator change another user's password or delete that user.
 */
public class AdminModifyOtherUserFragment extends BCFragment {

    private BCNavigationBar mNavigationBar;
    private TextView mUserNameTv;
    private View mDeleteButton;
    private TextView mChangePasswordButton;
    private AlertDialog mDeleteDialog;
    /**
     * Subscription for the latest delete result. It is replaced on each delete and unsubscribed
     * when the page becomes invisible.
     */
    private ICallbackDelegate mCallback;
    private BCUser mSelUser;
    private DeleteSuccessListener mDeleteSuccessDelegate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remote_admin_modify_other_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        init(view);
        initListener();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initListener() {
        mNavigationBar.setLeftClickListener(view -> onBackPressed());
        mDeleteButton.setOnClickListener(view -> showDeleteDialog());
        mChangePasswordButton.setOnClickListener(view -> {
            ChangePwFragment fragment = new ChangePwFragment();
            Bundle bundle = new Bundle();
            // The flag marks ChangePwFragment as opened from this page; the user itself is passed
            // through setSelUser rather than in the bundle.
            bundle.putBoolean("CHANGE_PASSWORD_FROM_MODIFY_USER", true);
            fragment.setArguments(bundle);
            fragment.setSelUser(mSelUser);
            goToSubFragment(fragment);
        });

    }

    private void showDeleteDialog() {

        // The dialog is built once and reused. Yes starts the delete, and No only dismisses it.
        if (null == mDeleteDialog) {
            mDeleteDialog = new BCDialogBuilder(getContext())
                    .setMessage(R.string.remote_config_user_manager_page_delete_user_dialog_msg)
                    .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> deleteUser())
                    .setNegativeButton(R.string.common_dialog_no_button, null)
                    .create();

        }
        mDeleteDialog.show();

    }

    private void deleteUser() {
        // Show Temp spinner
        mNavigationBar.showProgress();
        // A missing user or user name returns here without sending anything.
        if (null == mSelUser || null == mSelUser.getUserName()) {
            Log.e(getClass().getName(), "(saveData) --- is null");
            return;
        }

        Device device = getGlobalSelDevice();
        if (null == device) {
            Utility.showErrorTag();
            return;
        }

        // Drops the previous delete's subscription, so only the latest callback handles a result.
        if (mCallback != null)
            CMDSubscriptionCenter.unsubscribe(device, mCallback);
        mCallback = new ICallbackDelegate() {
            @Override
            public void resultCallback(Object context, BC_RSP_CODE repCode, Bundle bundle) {
                // A timeout or another error code ends the operation as a failure, and OK ends
                // it as a success. Both stop the spinner.
                if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == repCode) {
                    onDeleteFailed();
                    return;
                }

                if (BC_RSP_CODE.E_BC_RSP_OK != repCode) {
                    Log.d(getClass().getName(), "fortest (failCallback) --- " + repCode);
                    onDeleteFailed();
                } else {
                    // On success, progress stops and the listener runs before the page goes back.
                    mNavigationBar.stopProgress();
                    if (null != mDeleteSuccessDelegate) {
                        mDeleteSuccessDelegate.onDeleteSuccess();
                    }
                    backToLastFragment();
                }
            }
        };


        device.postAsync(new Device.DeviceCommand() {
            @Override
            public int sendCommand() {
                ArrayList<BCUser> userList = device.getUserList();
                if (null == userList) {
                    Log.e(getClass().getName(), "(sendCommand) --- userList is null");
                    return -1;
                }
                String[] userName = new String[1];
                String[] passWord = new String[1];
                int[] type = new int[1];
                int[] priority = new int[1];

                // Finds the entry equal to mSelUser and copies its name, password and priority. If
                // the user is not in the list, indexOf gives -1 and no index matches, so the
                // arrays keep a null name and type 0.
                int selPosition = userList.indexOf(mSelUser);
                for (int i = 0; i < userList.size(); i++) {
                    if (selPosition == i) {
                        userName[0] = userList.get(i).getUserName();
                        passWord[0] = userList.get(i).getPassword();
                        priority[0] = userList.get(i).getPriority();
                        // Type 2 deletes the user
                        type[0] = 2;
                    }
                }

                return device.setUserCfgJni(userName, passWord, type, priority);

            }

            @Override
            public void onFail(BC_DEVICE_STATE_E e, int rspCode) {
                Log.d(getClass().getName(), "fortest (onFail) --- rep = " + rspCode);
                onDeleteFailed();
            }
        }, BC_CMD_E.E_BC_CMD_SET_USERCFG, mCallback);
    }

    /**
     * This function handles failed results. It stops the 'Saving' animation and shows a toast informing of the failure.
     */
    private void onDeleteFailed() {
        // Shared by the onFail path and by any non-OK response, including a timeout.
        mNavigationBar.stopProgress();
        BCToast.showToast(getContext(), R.string.common_setting_info_failed);
    }

    private void init(View view) {
        mNavigationBar = view.findViewById(R.id.admin_modify_other_navigation_bar);
        mUserNameTv = view.findViewById(R.id.account_modify_user_name_tv);
        mDeleteButton = view.findViewById(R.id.account_modify_delete_button);
        mChangePasswordButton = view.findViewById(R.id.account_modify_change_password_bututon);
        mNavigationBar.hideRightButton();
        mNavigationBar.setTitle(mSelUser.getUserName());
        // Delete is shown only when the selected name is not "admin", differs from the device's
        // own user name, and the device supports adding and deleting users. Example: on a
        // supporting device whose user name is "admin", selecting "guest" shows the button, and
        // selecting "admin" hides it.
        int visibility = !"admin".equals(mSelUser.getUserName()) &&
                !getGlobalSelDevice().getUserName().equals(mSelUser.getUserName()) &&
                getGlobalSelDevice().isSupportUserAddDel() ? View.VISIBLE : View.GONE;
        mDeleteButton.setVisibility(visibility);
        mUserNameTv.setText(mSelUser.getUserName());
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        // Unsubscribes when the page stops being visible, so a late delete result is no longer
        // delivered to this page.
        CMDSubscriptionCenter.unsubscribe(getGlobalSelDevice(), mCallback);
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * The select item is user.
     *
     * @param user the user's object.
     */
    public void setSelUser(BCUser user) {
        mSelUser = user;
    }

    /**
     * Set a callback for a successful delete.
     *
     * @param listener user deleted callback
     */
    public void setOnPwModifySuccessListener(DeleteSuccessListener listener) {
        // Stores the listener that is called after a successful delete, before the page goes back.
        mDeleteSuccessDelegate = listener;
    }


    /**
     * The listener which will be called when the user is deleted successfully.
     */
    interface DeleteSuccessListener {
        void onDeleteSuccess();
    }
}
