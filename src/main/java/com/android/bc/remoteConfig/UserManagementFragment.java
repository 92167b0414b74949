/*
 * Shows the selected device's accounts in two lists, administrators and common users, and lets an
 * account with admin rights add users or open another user's settings. On entry,
 * callGetDataOnEnterPage either fetches the user configuration from the device in the background
 * (reloadData) or draws only the signed-in user. The fetch reply arrives through a subscription
 * callback that calls refreshDataAndItems, and that method picks the admin or the plain layout by
 * the same permission test. Each list item's tag holds either one of the ADD_* keys or the user's
 * index in the sorted list. The listeners in setListener parse that index against a freshly sorted
 * list, so both sides depend on sortList giving the same order. Pages opened from here call
 * reloadData after a change.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.deviceList.BCRemoteRecyclerAdapter;
import com.android.bc.deviceList.OnItemEventListener;
import com.android.bc.deviceList.bean.RemoteCardItem;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BCUser;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class UserManagementFragment extends BaseRemoteLoadFragment {
    /**
     * Tags for the add items; the *_MAX_KEY variants mark the greyed-out add item shown once the
     * user count reaches the limit, and clicks on it do nothing.
     */
    public static final String ADD_USER_KEY = "ADD_USER_KEY";
    public static final String ADD_ADMIN_KEY = "ADD_ADMIN_KEY";
    public static final String ADD_USER_MAX_KEY = "ADD_USER_MAX_KEY";
    public static final String ADD_ADMIN_MAX_KEY = "ADD_ADMIN_MAX_KEY";

    private RecyclerView mAdminReView;
    private RecyclerView mCommonUserReView;

    private TextView mAdminMaxTip;
    private TextView mUserMaxTip;

    private View       mAdminTitleTv;
    private View       mAdminDetailTv;
    private View       mChangePasswordTv;


    private BCRemoteRecyclerAdapter mAdministratorAdapter;
    private BCRemoteRecyclerAdapter mCommonUserAdapter;

    /**
     * Built once and reused, so that removeCallbacksOnDestroy unsubscribes the same instance that
     * reloadData subscribed.
     */
    private ICallbackDelegate       mGetUserCfgCallback;

    @Override
    protected int getContainerLayoutRes() {
        return R.layout.user_management_page;
    }

    @Override
    protected int getTitleTextRes() {
        return R.string.remote_config_page_account_section_user_manager_item_label;
    }

    @Override
    protected void onTitleRightButtonClick() {

    }

    @Override
    protected void findContainerChildViews() {
        mAdminReView = (RecyclerView) getView().findViewById(R.id.administrator_user_list);
        mAdministratorAdapter = new BCRemoteRecyclerAdapter(new ArrayList<>());
        mAdminReView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mAdminReView.setAdapter(mAdministratorAdapter);

        mCommonUserReView = (RecyclerView) getView().findViewById(R.id.common_user_list);
        mCommonUserAdapter = new BCRemoteRecyclerAdapter(new ArrayList<>());
        mCommonUserReView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCommonUserReView.setAdapter(mCommonUserAdapter);

        mAdminTitleTv = getView().findViewById(R.id.user_management_admin_title_tv);
        mAdminDetailTv = getView().findViewById(R.id.user_management_admin_detail_tv);
        mChangePasswordTv = getView().findViewById(R.id.user_management_change_password_tv);

        mAdminMaxTip = getView().findViewById(R.id.admin_count_max);
        mUserMaxTip = getView().findViewById(R.id.user_count_max);
    }

    @Override
    protected boolean isHideContainerByDefault() {
        return true;
    }

    @Override
    protected boolean onFragmentHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    protected void callGetDataOnEnterPage() {
        // Only devices that support adding and deleting users, and where the signed-in account has
        // admin permission, get a fresh user config; all others render from what the device object
        // already holds.
        if (getGlobalSelDevice().isSupportUserAddDel() && (getGlobalSelDevice().getHasAdminPermission())) {
            // Recall get user cfg from device when is admin permission
            reloadData();
        } else {
            refreshDataAndItems();
        }
    }

    /**
     * Sets load mode 0 while waiting, then sends the request on the device's own thread; the reply
     * sets -1 on failure, or redraws and sets 1.
     */
    private void reloadData() {
        setLoadMode(0);
        final BC_CMD_E cmd = BC_CMD_E.E_BC_CMD_GET_USERCFG;
        final Device device = getGlobalSelDevice();

        device.post(() -> {
            // Stops without requesting if the device cannot be opened.
            if(!openDeviceAndRefreshUIBeforeGet(device)) return;
            // If the request fails to send, no reply will come, so the load is marked failed here
            // instead of waiting on the subscription.
            if(BC_RSP_CODE.isFailedNoCallback(device.getUserCfgJni())) {
                setLoadMode(-1);
                return;
            }

            if(mGetUserCfgCallback == null) {
                mGetUserCfgCallback = (subscriptionDevice, cmdRspCode, data) -> {
                    if (BC_RSP_CODE.E_BC_RSP_OK != cmdRspCode) {
                        setLoadMode(-1);
                        return;
                    }
                    refreshDataAndItems();
                    setLoadMode(1);
                };
            }
            // Listens for the GET_USERCFG reply for this device; the callback redraws both lists
            // only on E_BC_RSP_OK.
            CMDSubscriptionCenter.subscribe(cmd, device,mGetUserCfgCallback);
        });
    }

    @Override
    protected void refreshDataAndItems() {
        Device device = getGlobalSelDevice();
        // Same test as callGetDataOnEnterPage, so the layout always matches whether data was
        // reloaded.
        if (device.isSupportUserAddDel() && (device.getHasAdminPermission())) {
            showAdminUi();
        } else {
            showUserUi();
        }
    }

    /**
     * Plain view for accounts without admin rights: one item for the signed-in name with tag "0",
     * admin list and limit tips hidden, change-password link shown. The "0" tag is never acted on,
     * because the common-list listener needs the same admin permission this view lacks.
     */
    private void showUserUi() {
        setLoadMode(1);
        Device device = getGlobalSelDevice();
        List<RemoteCardItem> commonUserItemList = new ArrayList<>();
        RemoteCardItem userItem;
        userItem = new RemoteCardItem(true, R.drawable.setting_email_user_icon,
                device.getUserName(), Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333,
                R.drawable.next_month_bg, "0", false);
        commonUserItemList.add(userItem);
        mCommonUserAdapter.loadData(commonUserItemList);

        mAdminReView.setVisibility(View.GONE);
        mAdminTitleTv.setVisibility(View.GONE);
        mAdminDetailTv.setVisibility(View.GONE);
        mAdminMaxTip.setVisibility(View.GONE);
        mUserMaxTip.setVisibility(View.GONE);
        mChangePasswordTv.setVisibility(View.VISIBLE);
    }

    /**
     * Fills both lists from the sorted users, tagging each item with its index i, then appends the
     * add items whose look and tag depend on the 20-user limit.
     */
    private void showAdminUi() {
        Device device = getGlobalSelDevice();
        List<BCUser> userList = getUserList();
        List<RemoteCardItem> adminItemList = new ArrayList<>();
        List<RemoteCardItem> commonUserItemList = new ArrayList<>();
        // Only a super admin gets the add-administrator item.
        boolean isAddAdmin = device.isSupportUserAddDel() && (device.getIsSuperAdmin());
        for (int i = 0; i < userList.size(); i++) {
            BCUser bcUser = userList.get(i);
            String userName;
            // Marks the signed-in account by appending the "current user" label to its name.
            if (mSelGlobalDevice.getUserName().equals(bcUser.getUserName())) {
                userName = bcUser.getUserName() + " (" + Utility.getResString(R.string.user_manage_current_user) + ")";
            } else {
                userName = bcUser.getUserName();
            }
            if (bcUser.getIsAdministrator()) {
                //If the current user is not a super user only display yourself
                if (!device.getIsSuperAdmin() && (!bcUser.getUserName().equals(device.getUserName()) )) {
                    continue;
                }
                RemoteCardItem adminItem = new RemoteCardItem(true, R.drawable.setting_email_user_icon,
                        userName, Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333,
                        R.drawable.next_month_bg, "" + i, true);
                adminItemList.add(adminItem);
            }
            // A user flagged both administrator and common gets an item in each list, both
            // carrying the same index tag.
            if (bcUser.getIsCommonUser()) {
                RemoteCardItem userItem = new RemoteCardItem(true, R.drawable.setting_email_user_icon,
                        userName, Utility.getIsNightMode() ? 0xFFE1E1E1 : 0xFF333333,
                        R.drawable.next_month_bg, "" + i, true);
                commonUserItemList.add(userItem);
            }
            Log.d(getClass().getName(), "fortest (refreshDataAndItems) --- user = " + bcUser.getUserName());
        }

        boolean isNight = Utility.getIsNightMode();
        if (isAddAdmin) {
            // The limit counts all users, admins and common together: 19 users gives the blue
            // ADD_ADMIN_KEY item and hides the tip, 20 gives the disabled ADD_ADMIN_MAX_KEY item
            // and shows it.
            if(userList.size() < 20) {
                // Add add administrator item
                RemoteCardItem addAdminItem = new RemoteCardItem(false, R.drawable.setting_email_user_icon,
                        Utility.getResString(R.string.remote_config_user_manager_page_add_administrator),
                        Utility.getResColor(R.color.common_blue_text),
                        R.drawable.display_text_add, ADD_ADMIN_KEY, true);
                adminItemList.add(addAdminItem);
                mAdminMaxTip.setVisibility(View.GONE);
            } else {
                RemoteCardItem addAdminItem = new RemoteCardItem(false, R.drawable.setting_email_user_icon,
                        Utility.getResString(R.string.remote_config_user_manager_page_add_administrator),
                        Utility.getResColor(isNight ? R.color.text_hint_color_4d4d4d : R.color.common_hint_text),
                        R.drawable.add_disable, ADD_ADMIN_MAX_KEY, true);
                adminItemList.add(addAdminItem);
                mAdminMaxTip.setVisibility(View.VISIBLE);
            }
        }

        // Add add common user item
        RemoteCardItem addUserItem;
        // Same 20-user limit for the add-user item, which is always appended last, whether or not
        // the account is a super admin.
        if(userList.size() < 20) {
            addUserItem= new RemoteCardItem(false, R.drawable.setting_email_user_icon,
                    Utility.getResString(R.string.common_AddUser),
                    Utility.getResColor(R.color.common_blue_text),
                    R.drawable.display_text_add, ADD_USER_KEY, true);
            mUserMaxTip.setVisibility(View.GONE);
        } else {
            addUserItem = new RemoteCardItem(false, R.drawable.setting_email_user_icon,
                    Utility.getResString(R.string.common_AddUser),
                    Utility.getResColor(isNight ? R.color.text_hint_color_4d4d4d : R.color.common_hint_text),
                    R.drawable.add_disable, ADD_USER_MAX_KEY, true);
            mUserMaxTip.setVisibility(View.VISIBLE);
        }
        commonUserItemList.add(addUserItem);

        // Loading replaces each adapter's previous items.
        mAdministratorAdapter.loadData(adminItemList);
        mCommonUserAdapter.loadData(commonUserItemList);
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Every branch re-checks admin permission, so clicks do nothing while the plain view is
        // shown.
        mAdministratorAdapter.setOnItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean isChecked, Bundle extraData) {
                Device device = getGlobalSelDevice();
                if (device.isSupportUserAddDel() && (device.getHasAdminPermission() )) {
                    if(tag.equals(ADD_ADMIN_MAX_KEY)) {
                        //max check
                    } else if (tag.equals(ADD_ADMIN_KEY)) {
                        AddUserFragment addAdminFragment = new AddUserFragment();
                        addAdminFragment.setUserLevel(1);
                        // TITLE_RES is static and shared by both add paths, so it must be set just
                        // before opening the page.
                        AddUserFragment.TITLE_RES = R.string.remote_config_user_manager_page_add_administrator;
                        addAdminFragment.setOnReLoadDataListener(new AddUserFragment.OnReLoadDataListener() {
                            @Override
                            public void onReload() {
                                reloadData();
                            }
                        });
                        // After an admin is added, onReload refetches the config so the new entry
                        // and the limit state refresh.
                        goToSubFragment(addAdminFragment);
                        reportEvent("RemoteConfig    ", "remoteAddAdmins");
                    } else {
                        // Rebuilt with the same sort as showAdminUi so the parsed index points to
                        // the clicked user, provided the device's list has not changed since
                        // drawing.
                        List<BCUser> userList = getUserList();
                        int index = -1;
                        // A tag that is not a number leaves index at -1, and the bounds check then
                        // ignores the click.
                        try {
                            index = Integer.parseInt(tag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (index < 0 || index >= userList.size()) {
                            return;
                        }
                        BCUser bcUser = userList.get(index);
                        AdminModifyOtherUserFragment fragment = new AdminModifyOtherUserFragment();
                        fragment.setSelUser(bcUser);
                        fragment.setOnPwModifySuccessListener(() -> {
                            reloadData();
                        });
                        goToSubFragment(fragment);
                    }
                }
            }
        });

        mCommonUserAdapter.setOnItemEventListener(new OnItemEventListener() {
            @Override
            public void onItemEvent(String tag, boolean isChecked, Bundle extraData) {
                Device device = getGlobalSelDevice();
                if (device.isSupportUserAddDel() && (device.getHasAdminPermission())) {
                    if (tag.equals(ADD_USER_MAX_KEY)) {
                        //max check
                    } else if (tag.equals(ADD_USER_KEY)) {
                        AddUserFragment addAdminFragment = new AddUserFragment();
                        // Level 0 opens the page for adding a common user, where the admin path
                        // uses level 1.
                        addAdminFragment.setUserLevel(0);
                        AddUserFragment.TITLE_RES = R.string.common_AddUser;
                        addAdminFragment.setOnReLoadDataListener(new AddUserFragment.OnReLoadDataListener() {
                            @Override
                            public void onReload() {
                                reloadData();
                            }
                        });
                        goToSubFragment(addAdminFragment);
                        reportEvent("RemoteConfig    ", "remoteAddUser");
                    } else {
                        // Same index lookup as in the admin list.
                        List<BCUser> userList = getUserList();
                        int index = -1;
                        try {
                            index = Integer.parseInt(tag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (index < 0 || index >= userList.size()) {
                            return;
                        }
                        BCUser bcUser = userList.get(index);
                        AdminModifyOtherUserFragment fragment = new AdminModifyOtherUserFragment();
                        fragment.setSelUser(bcUser);
                        fragment.setOnPwModifySuccessListener(() -> {
                            reloadData();
                        });
                        goToSubFragment(fragment);
                        Log.d(getClass().getName(), "fortest (onItemEvent) mCommonUserAdapter--- index =" + index);
                    }
                }
            }
        });

        // The change-password link is only made visible by showUserUi.
        mChangePasswordTv.setOnClickListener(v -> goToSubFragment(new ChangePwFragment()));
    }

    /**
     * Returns an empty list when the device has none, otherwise the sortList order that item tags
     * are indexed against.
     */
    private List<BCUser> getUserList() {
        ArrayList<BCUser> userList = getGlobalSelDevice().getUserList();
        if (userList == null) {
            Log.e(getClass().getName(), "(refreshDataAndItems) --- userList is null");
            return new ArrayList<>();
        }
        // The cast holds because sortList always builds an ArrayList.
        userList = (ArrayList<BCUser>) sortList(userList);
        return userList;
    }

    /**
     * Moves administrators named "admin" to the front and keeps all other users in their original
     * order after them; for example [bob, admin, carl] with admin an administrator becomes [admin,
     * bob, carl].
     */
    private List<BCUser> sortList(List<BCUser> source) {
        if (source == null) {
            return new ArrayList<>();
        }
        List<BCUser> temp = new ArrayList<>();
        for (BCUser user : source) {
            if (user.getIsAdministrator() && user.getUserName().equals("admin")) {
                temp.add(user);
            }
        }
        for (BCUser user : source) {
            if (user.getIsAdministrator() && user.getUserName().equals("admin")) {
            } else {
                temp.add(user);
            }
        }
        return temp;
    }

    /**
     * Removes the subscription added by reloadData, using the shared callback field.
     */
    @Override
    protected void removeCallbacksOnDestroy() {
        CMDSubscriptionCenter.unsubscribe(getGlobalSelDevice(), mGetUserCfgCallback);
    }
}
