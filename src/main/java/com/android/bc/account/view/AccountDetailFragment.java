/*
 * Shows and edits the signed-in account: it inflates a detail layout, routes every row and button
 * to one click handler, and fills name, ID, email, avatar and a masked phone number from
 * AccountManager. Each time the fragment becomes visible it first renders the cached account data,
 * then asks AccountManager to refresh and renders again on success if it is still resumed and
 * visible. Clicks open sub-fragments for name, email, password, phone and a web page, start an
 * avatar picker for a result, send a verification email, or confirm logout through a dialog.
 */
package com.android.bc.account.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.bc.PickAvatarActivity;
import com.android.bc.R;
import com.android.bc.URLRequest.account.IDCodeByEmailRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.AccountWebFragment;
import com.android.bc.account.LoginWithTelNumberFragment;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.ImmersiveEffectUtil;
import com.android.bc.sysconfig.SettingsItemLayout;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;

/**
 * Account detail fragment
 */
public class AccountDetailFragment extends BCFragment implements View.OnClickListener {

    /**
     * Request code passed to startActivityForResult for the avatar picker and matched in
     * onActivityResult; results for any other code are ignored there.
     */
    private static final int PICK_AVATAR = 0x32;

    SettingsItemLayout mSilModifyPwd;
    SettingsItemLayout mSilId;
    SettingsItemLayout mSilBindEmail;
    private RelativeLayout mRlChangePhone;
    private ImageView mAccountIcon;
    private TextView mTvName;
    private TextView mTvPhone;

    public static DisplayImageOptions IMAGE_OPTION;

    static {
        // Built once for the class: an empty URI shows the default account icon, images are
        // downsampled by powers of two, cached on disk and decoded as RGB_565, which takes two
        // bytes per pixel instead of the four of ARGB_8888.
        IMAGE_OPTION = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.account_icon).
                imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).cacheOnDisk(true).
                resetViewBeforeLoading(false).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    private ImageView   mImRightIcon;
    private ImageView   mImRightName;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findViews must run first, because setEvents and initViewData dereference the view fields
        // it assigns; reordering these calls would throw a NullPointerException.
        findViews(view);
        setEvents();
        initViewData();
    }

    private void findViews(View root) {
        mRlChangePhone = root.findViewById(R.id.layout_change_phone);
        mRlChangePhone.setOnClickListener(this);
        mTvPhone = root.findViewById(R.id.tv_phone);
        mTvName = root.findViewById(R.id.tv_name_detail);
        mSilModifyPwd = root.findViewById(R.id.sil_account_modify_password);
        mSilId = root.findViewById(R.id.sil_account_id);
        mSilBindEmail = root.findViewById(R.id.sil_account_bind_email);
        mImRightIcon = root.findViewById(R.id.im_right_icon);
        mImRightName = root.findViewById(R.id.im_right_name);
        mAccountIcon = getView().findViewById(R.id.im_icon);
        View vMask = root.findViewById(R.id.v_mask_bottom);
        vMask.setOnClickListener(this);
        View btnLogout = root.findViewById(R.id.btn_logout);
        btnLogout.setOnClickListener(this);
        View btnDelete = root.findViewById(R.id.delete_account_button);
        btnDelete.setOnClickListener(this);
    }

    private void initViewData() {
        reportEvent("sidebarUser");
        View root = getView();
        if (root == null) {
            return;
        }
        View rlContainer = root.findViewById(R.id.rl_container);
        // Top padding is 22 passed through dip2px when navigationAddHolder reports true, otherwise
        // 0.
        int topPadding = ImmersiveEffectUtil.navigationAddHolder() ? Utility.dip2px(22) : 0;
        rlContainer.setPadding(0, topPadding, 0, 0);
        mSilId.setText("ID");
        mSilModifyPwd.setText(Utility.getResString(R.string.common_changePassword));
        mSilBindEmail.setText(Utility.getResString(R.string.common_mailbox_mailbox_description));
        String displayName = AccountManager.getInstance().getDisplayName();
        mTvName.setText(displayName);
        mAccountIcon.setOnClickListener(this);
        // Avatar and phone are filled here as well, so the header shows values before any refresh
        // completes.
        setAccountIcon();
        setAccountPhoneNumber();
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        if (getActivity() != null) {
            ImmersiveEffectUtil.adaptStatusLight(getActivity().getWindow(), false);
        }
        // Renders cached values at once; refreshData may then render a second time when the server
        // reply arrives.
        setViewData();
        refreshData();
    }

    @Override
    public boolean onBackPressed() {
        // Always reports the back press as handled, after stepping back with backToLastFragment.
        backToLastFragment();
        return true;
    }

    private void setEvents() {
        mSilBindEmail.setOnClickListener(this);
        mSilModifyPwd.setOnClickListener(this);
        mImRightIcon.setOnClickListener(this);
        mImRightName.setOnClickListener(this);
        View root = getView();
        if (root != null) {
            root.findViewById(R.id.im_back).setOnClickListener(this);
        }
    }

    /**
     * Refresh account
     */
    private void refreshData() {
        // Failures are ignored, so the cached values stay on screen.
        AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
            @Override
            public void onSuccess() {
                // The reply can arrive after the user has left; updating only while resumed and
                // visible keeps it from writing into the views of a hidden or torn-down fragment.
                if (AccountDetailFragment.this.isResumed() && AccountDetailFragment.this.isVisible()) {
                    AccountDetailFragment.this.setViewData();
                }
            }

            @Override
            public void onFail() {
            }
        });
    }

    private void setViewData() {
        // Refresh name
        String displayName = AccountManager.getInstance().getDisplayName();
        mTvName.setText(displayName);

        AccountBean.Email email = AccountManager.getInstance().getEmail();
        // An email counts as bound only when the object exists and its address is neither null nor
        // empty.
        boolean bindEmail = (email != null && (!TextUtils.isEmpty(email.getAddress())));
        // Set account
        String id = AccountManager.getInstance().getID();
        mSilId.setEndText(id);

        // Set visibility
        mSilModifyPwd.setVisibility((bindEmail || AccountManager.getInstance().isHasPassword()) ?
                View.VISIBLE : View.GONE);
        mSilBindEmail.setVisibility((bindEmail && AccountManager.getInstance().isHasPassword()) ?
                View.VISIBLE : View.GONE);
        // Reads back the visibility just set, so the email text is written only when the row
        // shows; email is non-null whenever that holds, since visibility requires a bound email.
        if (mSilBindEmail.getVisibility() == View.VISIBLE) {
            mSilBindEmail.setEndText(email != null ? email.getAddress() : displayName);
        }
        setAccountIcon();
        setAccountPhoneNumber();
    }

    private void setAccountIcon() {
        String imgUrl = AccountManager.getInstance().getAccountIconUrl();
        // Glide loads the URL asynchronously into the avatar view and ties the request to this
        // fragment's lifecycle through with(this).
        Glide.with(this).load(imgUrl).into(mAccountIcon);
    }

    private void setAccountPhoneNumber() {
        String number = AccountManager.getInstance().getNumber();
        String formateNum = "";
        // Numbers of 10 or more characters have indices 6 to 9 masked; replace swaps every
        // occurrence of that substring, e.g. 13812345678 takes 4567 and becomes 138123****8.
        // Shorter, empty or null numbers are shown unchanged.
        if (!TextUtils.isEmpty(number) && number.length() >= 10) {
            String targetStr = number.substring(6, 10);
            formateNum = number.replace(targetStr, "****");
        } else {
            formateNum = number;
        }
        mTvPhone.setText(formateNum);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_AVATAR) {
            // Only a successful result that carries a data URI updates the avatar; a cancel or an
            // empty intent leaves the current image.
            if (resultCode == Activity.RESULT_OK && data != null
                    && data.getData() != null) {
                Uri resultUri = data.getData();
                mAccountIcon = (ImageView) getView().findViewById(R.id.im_icon);
                // The image is set from the URI before the file at the URI's path is removed, so
                // the view reads it while it still exists.
                mAccountIcon.setImageURI(resultUri);
                File file = new File(resultUri.getPath());
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Several IDs share a target: the name mask and the right-name arrow both open
        // ChangeNameFragment, and the icon and its arrow both start the avatar picker.
        switch (v.getId()) {
            case R.id.im_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.v_mask_bottom:
                reportEvent("sidebarName");
                goToSubFragment(new ChangeNameFragment());
                break;
            case R.id.im_icon:
            case R.id.im_right_icon:
                reportEvent("sidebarProfilePhoto");
                startActivityForResult(new Intent(getActivity(), PickAvatarActivity.class), PICK_AVATAR);
                break;
            case R.id.layout_change_phone:
                goToChangeTelFragment();
                break;
            case R.id.im_right_name:
                reportEvent("sidebarName");
                goToSubFragment(new ChangeNameFragment());
                break;
            case R.id.sil_account_bind_email:
                reportEvent("sidebarBindEmail");
                goToSubFragment(new BindEmailFragment());
                break;
            case R.id.sil_account_modify_password:
                // Login type 0 or an existing password opens the change-password page directly;
                // otherwise the only route is a verification email to the bound address, and with
                // no address the tap does nothing.
                if (AccountManager.getInstance().getLoginType() == 0 ||
                        AccountManager.getInstance().isHasPassword()) {
                    reportEvent("sidebarPassword");
                    goToSubFragment(new ChangeAccountPwdFragment());
                } else {
                    String email = null;
                    if (AccountManager.getInstance().getEmail() != null) {
                        email = AccountManager.getInstance().getEmail().getAddress();
                        if (!TextUtils.isEmpty(email)) {
                            sendRequestAndShowVerifyDialog(email);
                        }
                    }
                }
                break;
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            case R.id.delete_account_button:
                // Account deletion is handed to an in-app web page at a fixed address.
                String deleteAccountUrl = "https://account.example/?tab=security";
                goWebView(deleteAccountUrl);
                break;
            default:
                break;
        }
    }

    private void goWebView(String webUrl) {
        AccountWebFragment accountWebFragment = new AccountWebFragment();
        Bundle bundle = new Bundle();
        // The address travels to the web fragment in its arguments under the ACCOUNT_WEB_URL_KEY
        // key.
        bundle.putString("ACCOUNT_WEB_URL_KEY", webUrl);
        accountWebFragment.setArguments(bundle);
        goToSubFragment(accountWebFragment);
    }

    private void goToChangeTelFragment() {
        LoginWithTelNumberFragment telNumberFragment = new LoginWithTelNumberFragment();
        Bundle args = new Bundle();
        // Opens the phone-login fragment with the SET_NEW_PHONE argument set to true.
        args.putBoolean("SET_NEW_PHONE", true);
        telNumberFragment.setArguments(args);
        goToSubFragment(telNumberFragment);
    }

    // Send a request and popup verify dialog
    private void sendRequestAndShowVerifyDialog(final String address) {
        // The request runs asynchronously; each callback returns early once the fragment is
        // detached, then shows the verify dialog on success or a toast on rejection.
        IDCodeByEmailRequest.getInstanceOfGetBackPassword(address, new BaseRequest.Delegate() {
                    @Override
                    public void onConfirm(String message) {
                        if (AccountDetailFragment.this.isDetached()) {
                            return;
                        }
                        // getContext can still be null at this point, in which case no dialog is
                        // shown.
                        if (getContext() != null) {
                            new VerifySendEmailDialog(getContext(), address, VerifySendEmailDialog.TYPE_MODIFY_PASSWORD).show();
                        }
                    }

                    @Override
                    public void onReject(int error, String message) {
                        if (AccountDetailFragment.this.isDetached()) {
                            return;
                        }
                        // Error 20480 gets the account-not-found message; every other code gets
                        // the generic send-failure message.
                        if (error == 20480) {
                            Utility.showToast(R.string.common_account_account_not_exist);
                        } else {
                            Utility.showToast(R.string.common_mailbox_send_mail_failed);
                        }
                    }
                })
                .sendRequestAsync();
    }

    // Show dialog when logout
    private void showLogoutDialog() {
        BCDialogBuilder builder = new BCDialogBuilder(getContext());
        // The message color follows night mode: the e1e1e1 text color at night, the 333333 one by
        // day.
        builder.setMessage(R.string.exit_dialog_message, Utility.getResColor(Utility.getIsNightMode() ? R.color.text_color_e1e1e1 : R.color.text_color_333333), true);
        builder.setPositiveButton(R.string.common_dialog_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logs out through AccountManager first, then closes the hosting activity,
                        // which leaves the account screen.
                        AccountManager.getInstance().logout();
                        getActivity().finish();
                    }
                })
                .setNegativeButton(R.string.common_dialog_cancel_button, new DialogInterface.OnClickListener() {
                    // Cancel has no action of its own.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    @Override
    public String getModuleName() {
        return "LocalSettings";
    }
}
