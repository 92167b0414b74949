/*
 * Shows the settings page of a remote base device: a top card with name, model, image and storage,
 * a list of setting rows, and reboot, restore and delete buttons. onCreateView creates the
 * presenter, and loadData asks it for data. The presenter answers through
 * setRetryLayoutAfterLoaded, setPasswordErrorLayoutAfterLoaded, setUninitializedLayoutAfterLoaded
 * or refreshUiAfterLoading, each of which posts to the UI thread and returns early if the fragment
 * is detached. The loading view's mode is set to 0 by loadData and to 1, 2 or 3 by the failure
 * callbacks, and a tap on that view acts according to its mode. Reboot, restore and delete each
 * pass through a confirm dialog, and their presenter callbacks close the loading state and leave
 * the page.
 */
package com.android.bc.base.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.RemoteActivity;
import com.android.bc.base.contract.RemoteBaseSettingGuideContract;
import com.android.bc.base.presenter.RemoteBaseSettingGuidePresenterImpl;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.LoadingDialog;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.bean.RemoteSubItem;
import com.android.bc.deviceList.bean.Viewable;
import com.android.bc.deviceconfig.DeviceSetupConfig.InitDeviceActivity;
import com.android.bc.deviceconfig.ReLoginFragment;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.remoteConfig.ChangePwFragment;
import com.android.bc.remoteConfig.RemoteConfigLoadView;
import com.android.bc.remoteConfig.RemoteSettingTopCard;
import com.android.bc.remoteConfig.RmDeviceInfoFragment;
import com.android.bc.remoteConfig.ShareFragment;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class RemoteBaseSettingGuideFragment extends BCFragment
        implements RemoteBaseSettingGuideContract.View {

    // The id's of the items in the list
    private static final String CAMERA_MANAGE = "CAMERA_MANAGE";
    /**
     * Each id is passed as the second RemoteSubItem argument and compared with equals in the item
     * event listener, so a new row needs a matching branch there.
     */
    private static final String SAMBA_SERVER = "SAMBA_SERVER";
    private static final String CHANGE_PASSWORD = "CHANGE_PASSWORD";
    private static final String SHARE = "SHARE";

    private RemoteSettingTopCard mTopCard;
    private RemoteConfigLoadView mLoadingView;
    private RecyclerView mBaseSettingRecyclerView;
    private BCRemoteRecyclerAdapter mBaseSettingRecyclerViewAdapter;
    private BCNavigationBar mNavigationBar;
    private LoadingDialog mLoadingDialog;

    private View mRebootButton;
    private View mRestoreButton;
    private View mDeleteButton;

    private RemoteBaseSettingGuideContract.Presenter mPresenter;
    /**
     * These rows are kept after refreshUiAfterLoading builds the list, so that onFragmentVisible
     * can rewrite their right-hand text in place. mSambaItem is only assigned when the presenter
     * reports Samba support.
     */
    private RemoteSubItem mBindItem;
    private RemoteSubItem mSambaItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.remote_base_setting_guide_fragment_layout, container, false);
        // The presenter must exist before the views and listeners are wired, because the listeners
        // and lifecycle callbacks call it. initRecyclerView must also run before initListener,
        // which attaches the item listener to the adapter it creates.
        mPresenter = new RemoteBaseSettingGuidePresenterImpl(this);
        initView(root);
        initRecyclerView();
        initListener();
        return root;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // A visible loading view means loaded data has not taken over the page, so each visible
        // event in that state starts a new load.
        if(mLoadingView.getVisibility() == View.VISIBLE){
            loadData();
        }
        // Counts and Samba state are read again from the presenter, and only the text of the
        // existing rows changes before the redraw. For example, 3 bound cameras fills the format
        // string with "3".
        if(mBindItem != null || mSambaItem != null){
            if(mBindItem != null){
                String boundCameraNum = mPresenter.getBindDevicesNumber() + "";
                String fmtString = Utility.getResString(R.string.base_home_page_bound_camera_num);
                mBindItem.setRightText(String.format(fmtString, boundCameraNum));
            }
            if(mSambaItem != null){
                String sambaSettings = mPresenter.getIsSambaOn()
                        ? Utility.getResString(R.string.common_view_on_button)
                        : Utility.getResString(R.string.common_view_off_full);
                mSambaItem.setRightText(sambaSettings);
            }
            mBaseSettingRecyclerViewAdapter.notifyDataSetChanged();
        }
        // The model text stays empty when the presenter has no model, so the card gets no model
        // label holding a blank value.
        String deviceModel = "";
        if (!TextUtils.isEmpty(mPresenter.getDeviceModel())) {
            deviceModel = String.format(Utility.getResString(R.string
                    .remote_config_page_model_item), mPresenter.getDeviceModel());
        }
        // The top card is rebuilt on every visible event, with the current activity as its
        // context.
        mTopCard.setContext(getActivity());
        mTopCard.getBuilder()
                .setDeviceName(mPresenter.getDeviceName())
                .setDeviceType((deviceModel))
                .setImageUrl(mPresenter.getDeviceImageUrl())
                .setIsIpc(mPresenter.getIsIpc())
                .apply();
    }

    private void initView(View root) {
        mNavigationBar = root.findViewById(R.id.remote_base_settings_navigation_bar);
        mBaseSettingRecyclerView = root.findViewById(R.id.base_setting_recycler_view);

        mTopCard = root.findViewById(R.id.remote_base_setting_top_card);
        mLoadingView = root.findViewById(R.id.remote_base_loading_view);

        mRebootButton = root.findViewById(R.id.remote_config_reboot_device_button);
        mRestoreButton = root.findViewById(R.id.remote_config_restore_device_button);
        mDeleteButton = root.findViewById(R.id.remote_config_ipc_delete_device_button);
        TextView mDeleteButtonTv = root.findViewById(R.id.remote_config_ipc_delete_device_button_tv);
        // The delete label is a format string filled with a fixed display name; the same name
        // fills the share title and the delete message.
        String deleteButtonText = String.format(Utility.getResString(
                R.string.remote_config_page_delete_notipc_button),
                "Reolink Drive");
        mDeleteButtonTv.setText(deleteButtonText);
        // Restore and reboot start hidden. refreshUiAfterLoading shows them only once admin
        // permission is known and, for reboot, reboot support as well.
        mRestoreButton.setVisibility(View.GONE);
        mRebootButton.setVisibility(View.GONE);

        mNavigationBar.setTitle(R.string.common_view_settings);
        mNavigationBar.hideRightButton();
    }

    private void initRecyclerView() {
        // The list starts empty; the load callbacks supply its rows later through setData.
        List<Viewable> settingItem = new ArrayList<>();
        mBaseSettingRecyclerViewAdapter = new BCRemoteRecyclerAdapter(settingItem);
        mBaseSettingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        mBaseSettingRecyclerView.setAdapter(mBaseSettingRecyclerViewAdapter);
    }

    private void initListener(){
        // One listener serves all five views and dispatches on reference identity.
        View.OnClickListener listener = view -> {
            // A tap on the loading view opens re-login, reloads, or starts device initialization,
            // chosen by the view's current mode.
            if(mLoadingView == view){
                if(mLoadingView.isPasswordErrorMode()){
                    goToSubFragment(new ReLoginFragment());
                }else if(mLoadingView.isRetryMode()){
                    loadData();
                }else if(mLoadingView.isUninitializedMode()){
                    // The device object is passed under the "DEVICE_OBJ" extra, with request code
                    // 3.
                    Intent intent = new Intent(getActivity(), InitDeviceActivity.class);
                    intent.putExtra("DEVICE_OBJ", mPresenter.getDevice());
                    startActivityForResult(intent, 3);
                }
            }else if(mTopCard == view){
                goToSubFragment(new RmDeviceInfoFragment());
            }else if(mRebootButton == view){
                showRebootDialog();
            }else if(mRestoreButton == view){
                showRestoreDialog();
            }else if(mDeleteButton == view){
                showDeleteDialog();
            }
        };
        mRebootButton.setOnClickListener(listener);
        mRestoreButton.setOnClickListener(listener);
        mTopCard.setOnClickListener(listener);
        mLoadingView.setOnClickListener(listener);
        mDeleteButton.setOnClickListener(listener);
        mNavigationBar.setLeftClickListener(view -> onBackPressed());
        // Row taps arrive with the id given when the row was built; ids that match no branch are
        // ignored.
        mBaseSettingRecyclerViewAdapter.setOnItemEventListener((id, message, container)->{
                if(CAMERA_MANAGE.equals(id)){
                    goToSubFragment(new RemoteBaseCameraManageFragment());
                }else if(SAMBA_SERVER.equals(id)){
                    goToSubFragment(new SetSambaFragment());
                }else if(CHANGE_PASSWORD.equals(id)){
                    goChangePasswordFragment();
                }else if(SHARE.equals(id)){
                    gotoShareFragment();
                }
        });
    }

    private void gotoShareFragment(){
        String fmtTitle = Utility.getResString(R.string.remote_config_page_non_ipc_share_label);
        String title = String.format(fmtTitle, "Reolink Drive");
        ShareFragment fragment = new ShareFragment();
        Bundle bundle = new Bundle();
        // The share page receives the device uid and the formatted title through its arguments
        // bundle.
        bundle.putString("UID_TO_SHARE", mPresenter.getDevice().getDeviceUid());
        bundle.putString("FRAGMENT_TITLE", title);
        fragment.setArguments(bundle);
        goToSubFragment(fragment);
    }

    private void goChangePasswordFragment(){
        ChangePwFragment fragment = new ChangePwFragment();
        // When the password change succeeds, the new fragment pops itself through its own
        // backToLastFragment.
        fragment.setOnCreatePwSucceedListener(fragment::backToLastFragment);
        goToSubFragment(fragment);
    }

    private void showDeleteDialog(){
        String message = String.format(
                Utility.getResString(R.string.base_remote_config_delete_base_tip),
                "Reolink Drive");
        new BCDialogBuilder(getContext(),
                true,
                Utility.getResColor(R.color.common_red_text))
                .setTitle(R.string.devices_page_delete_dialog_message)
                .setMessage(message)
                .setNegativeButton(R.string.common_dialog_no_button, null)
                .setPositiveButton(R.string.common_view_delete_button, (dialog, which)->{
                    // Two analytics events are reported. The navigation bar then shows progress
                    // while the presenter deletes, and the outcome arrives through
                    // deleteDeviceSuccess.
                    reportEvent("remoteDelete");
                    reportEvent("RemoteConfig    ", "remoteDelete");
                    mNavigationBar.showProgress();
                    mPresenter.deleteDevice();
                })
                .show();
    }

    private void showRestoreDialog(){
        // Restore needs admin rights; without them a toast is shown and no dialog opens.
        if(!mPresenter.getHasAdminPermission()){
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            return;
        }
        if(getContext() == null){
            return;
        }
        new BCDialogBuilder(getContext())
                .setTitle(R.string.restore_device_title)
                .setMessage(R.string.base_remote_config_restore_tip)
                .setConfirmColor(Utility.getResColor(R.color.common_red_text))
                .setNegativeButton(R.string.common_dialog_cancel_button, null)
                .setPositiveButton(R.string.common_Restore, (dialog, which) -> {
                    // The dialog can outlive the fragment, so the confirm handler checks context
                    // and attachment again before it creates the LoadingDialog that the result
                    // callbacks look for.
                    if (getContext() != null && !isDetached()) {
                        dialog.dismiss();
                        // Stored in a field because restoreDeviceSuccess and restoreDeviceFailed
                        // dismiss it and use its showing state as their guard.
                        mLoadingDialog = new LoadingDialog(getContext());
                        mLoadingDialog.show();
                        mPresenter.restoreDevice();
                    }
                })
                .show();
    }

    private void showRebootDialog(){
        // Reboot has the same admin check as restore.
        if(!mPresenter.getHasAdminPermission()){
            BCToast.showToast(getContext(), R.string.common_no_admin_permission_message);
            return;
        }

        new BCDialogBuilder(getContext())
                .setTitle(R.string.common_Reboot)
                .setMessage(R.string.remote_config_reboot_dialog_message)
                .setNegativeButton(R.string.common_dialog_no_button, null)
                .setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> {
                    if (getContext() != null && !isDetached()) {
                        dialog.dismiss();
                        mLoadingDialog = new LoadingDialog(getContext());
                        mLoadingDialog.show();
                        mPresenter.rebootDevice();
                    }
                })
                .show();
    }

    private void loadData(){
        // Mode 0 marks a load in progress, and onFragmentInVisible checks for it.
        mLoadingView.setMode(0);
        mPresenter.getData();
    }

    @Override
    public void setRetryLayoutAfterLoaded(){
        // Presenter results may arrive off the UI thread, so the work is posted there; a detached
        // fragment ignores the result.
        runOnUiThread(()->{
            if(isDetached()){
                return;
            }
            mLoadingView.setMode(1);
            // In this layout the card shows the device uid and the list holds only the share row,
            // so sharing stays reachable without the loaded settings.
            mTopCard.getBuilder().setUid(mPresenter.getDeviceUid()).apply();

            List<Viewable> settingItem = new ArrayList<>();
            settingItem.add(new RemoteSubItem(true, SHARE, String.format(
                            Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                            "Reolink Drive"),
                    ""));
            mBaseSettingRecyclerViewAdapter.setData(settingItem);
            mBaseSettingRecyclerViewAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void setPasswordErrorLayoutAfterLoaded(){
        runOnUiThread(()->{
            if(isDetached()){
                return;
            }
            // Sets mode 3 and shows the uid from the presenter's device on the card; the list
            // keeps whatever rows it had.
            mLoadingView.setMode(3);
            mTopCard.getBuilder().setUid(mPresenter.getDevice().getDeviceUid()).apply();
            });
    }

    @Override
    public void setUninitializedLayoutAfterLoaded(){
        runOnUiThread(()->{
            if(isDetached()){
                return;
            }
            // Sets mode 2 and shows the device uid on the card; the list is left as it was.
            mLoadingView.setMode(2);
            mTopCard.getBuilder().setUid(mPresenter.getDevice().getDeviceUid()).apply();
        });
    }

    @Override
    public void refreshUiAfterLoading(boolean hasHddInfo,
                                      long freeSpaceBytes,
                                      long maxSpaceBytes,
                                      boolean hasSubDevice,
                                      int boundCameraNumber){
        runOnUiThread(()->{
            if(isDetached()){
                return;
            }
            // Restore needs admin permission, and reboot also needs the globally current device to
            // report reboot support.
            mRestoreButton.setVisibility(mPresenter.getHasAdminPermission()
                    ? View.VISIBLE : View.GONE);
            mRebootButton.setVisibility(mPresenter.getHasAdminPermission()
                    && GlobalAppManager.getInstance().getCurrentGlDevice().getIsSupportReboot()
                    ? View.VISIBLE : View.GONE);
            // The storage string stays null without disk info, and the progress bar is hidden in
            // that case.
            String storageString = null;
            if(hasHddInfo) {
                long usedSpace = maxSpaceBytes - freeSpaceBytes;
                // Both figures are multiplied by 1024 before formatting. With max 1000 and free
                // 250, used is 750, so convertCapacity receives 768000 and 1024000.
                String usedSt = Utility.convertCapacity(usedSpace * 1024);
                String totalSpace = Utility.convertCapacity(maxSpaceBytes * 1024);
                storageString = usedSt + "/" + totalSpace;
            }
            // Progress is the used share in truncated whole percent: 750 / 1000 * 100 = 75. The
            // uid is cleared once real data is shown.
            mTopCard.getBuilder().setDeviceStorageString(storageString)
                    .setIsProgressBarVisible(hasHddInfo)
                    .setProgress(((int) (((double)(maxSpaceBytes - freeSpaceBytes) / (double)maxSpaceBytes) * 100.0)))
                    .setUid("")
                    .apply();
            // Stops the loading view once the card holds its data.
            mLoadingView.stopLoading();

            // Rows come in a fixed order: camera management with the bound count, Samba only when
            // supported, change password, then share.
            List<Viewable> settingItem = new ArrayList<>();
            String boundCameraText = String.format(Utility.getResString(R.string
                    .base_home_page_bound_camera_num), boundCameraNumber+"");
            // Kept in mBindItem so that onFragmentVisible can refresh the count later.
            mBindItem = new RemoteSubItem(false,
                    CAMERA_MANAGE,
                    Utility.getResString(R.string.base_camera_management_title),
                    boundCameraText);
            settingItem.add(mBindItem);
            if (mPresenter.getIsSupportSamba()) {
                mSambaItem = new RemoteSubItem(false,
                        SAMBA_SERVER,
                        Utility.getResString(R.string.common_samba_feature),
                        mPresenter.getIsSambaOn()
                                ? Utility.getResString(R.string.common_view_on_button) :
                                Utility.getResString(R.string.common_view_off_full));
                settingItem.add(mSambaItem);
            }
            settingItem.add(new RemoteSubItem(false, CHANGE_PASSWORD,
                    Utility.getResString(R.string.remote_config_page_change_pw_label), ""));

            settingItem.add(new RemoteSubItem(true, SHARE, String.format(
                            Utility.getResString(R.string.remote_config_page_non_ipc_share_label),
                            "Reolink Drive"),
                    ""));
            mBaseSettingRecyclerViewAdapter.setData(settingItem);
            mBaseSettingRecyclerViewAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void rebootDeviceSuccess(){
        runOnUiThread(()->{
            // Acts only while the loading dialog from the reboot confirm is still showing, so a
            // late or repeated callback after dismissal does nothing.
            if(isDetached() || mLoadingDialog == null || !mLoadingDialog.isShowing()){
                return;
            }
            mLoadingDialog.dismiss();
            backToBottomFragment();
        });
    }

    @Override
    public void rebootDeviceFailed(){
        runOnUiThread(()->{
            // Same guard as the success path; a failed reboot also returns to the bottom fragment,
            // with no message.
            if(isDetached() || mLoadingDialog == null || !mLoadingDialog.isShowing()){
                return;
            }
            mLoadingDialog.dismiss();
            backToBottomFragment();
        });
    }

    @Override
    public void restoreDeviceSuccess(){
        runOnUiThread(()->{
            if(isDetached() || mLoadingDialog == null || !mLoadingDialog.isShowing()){
                return;
            }
            mLoadingDialog.dismiss();
            FragmentActivity act = getActivity();
            // Inside RemoteActivity, a restored device closes the whole activity; anywhere else
            // the stack is popped to the bottom fragment.
            if(act != null && act instanceof RemoteActivity){
                act.finish();
            }else{
                backToBottomFragment();
            }
        });
    }

    @Override
    public void restoreDeviceFailed(){
        runOnUiThread(()->{
            // Same dialog guard as the other results; a failed restore returns to the bottom
            // fragment.
            if(isDetached() || mLoadingDialog == null || !mLoadingDialog.isShowing()){
                return;
            }
            mLoadingDialog.dismiss();
            backToBottomFragment();
        });
    }

    @Override
    public void deleteDeviceSuccess(){
        runOnUiThread(()->{
            // After deletion the page is left either way: RemoteActivity is finished when it hosts
            // the fragment, otherwise one fragment is popped.
            if(getActivity() != null && (getActivity() instanceof RemoteActivity)){
                getActivity().finish();
            }else{
                backToLastFragment();
            }
        });
    }

    @Override
    protected void onFragmentInVisible() {
        // A load still in mode 0 is switched to the retry layout. The presenter callbacks are then
        // removed before super runs, so the page does not stay in the loading state while nothing
        // can answer it.
        if(mLoadingView.getMode() == 0){
            setRetryLayoutAfterLoaded();
        }
        mPresenter.removeAllCallBack();
        super.onFragmentInVisible();
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes the back event after popping one fragment.
        backToLastFragment();
        return true;
    }
}
