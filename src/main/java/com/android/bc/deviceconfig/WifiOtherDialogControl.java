/*
 * Dialog asking for a network's SSID and password, built on the two-field base edit dialog: the
 * first field gets input type code 0 and the SSID hint, the second gets type code 1 and the
 * password hint.
 */
package com.android.bc.deviceconfig;

import android.content.Context;

import com.android.bc.R;
import com.android.bc.component.BaseEditDialogControl;

/**
 * 输入网络的名称和密码对话框
 */
public class WifiOtherDialogControl extends BaseEditDialogControl
{

    public WifiOtherDialogControl(Context context)
    {
        super(context);
        findViews();
    }

    public void findViews()
    {
        setTitle(R.string.wifi_config_password_dialog_title);
        setTip(R.string.wifi_config_other_dialog_message);
        setEditTextType(mEditText1.getEditText(), 0);
        setEditTextType(mEditText2.getEditText(), 1);
        setEditText1Hint(R.string.common_SSID);
        setEditText2Hint(R.string.common_password_password_description);
    }
}
