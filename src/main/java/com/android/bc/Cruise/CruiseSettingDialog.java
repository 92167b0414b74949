package com.android.bc.Cruise;

public class CruiseSettingDialog extends android.app.Dialog {
    public CruiseSettingDialog(android.content.Context context) {
        super(context);
    }
}
