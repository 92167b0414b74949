/*
 * Dialog asking only for a network's password: the first field gets type code 1 and a password
 * hint, and the second field is hidden.
 */
package com.android.bc.deviceconfig;

import android.content.Context;
import android.view.View;

import com.android.bc.R;
import com.android.bc.component.BaseEditDialogControl;

/**
 * 输入网络密码对话框
 */
public class WifiPasswordDialogControl extends BaseEditDialogControl
{
    public WifiPasswordDialogControl(Context context)
    {
        super(context);

        findViews();
    }

    public void findViews()
    {
        setTitle(R.string.wifi_config_password_dialog_title);
        setTip(R.string.wifi_config_password_dialog_message);
        setEditText1Hint(R.string.common_password_password_description);
        setEditTextType(mEditText1.getEditText(), 1);
        mEditText2.setVisibility(View.GONE);
    }

    /**
     * Formats the SSID into the tip template, replacing the unformatted tip set in findViews. This
     * overload first resolves the SSID from a string resource, while the String overload below
     * uses it as given.
     */
    public void setTipKey(int key)
    {
        String ssidKey = mContentLayout.getResources().getString(key);
        setTip(String.format(mContext.getResources().getString(R.string.wifi_config_password_dialog_message),ssidKey));
    }

    public void setTipKey(String ssid)
    {
        setTip(String.format(mContext.getResources().getString(R.string.wifi_config_password_dialog_message),ssid));
    }
}
