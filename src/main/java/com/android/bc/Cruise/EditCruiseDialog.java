package com.android.bc.Cruise;

public class EditCruiseDialog extends android.app.Dialog {
    public EditCruiseDialog(android.content.Context context) {
        super(context);
    }
}
