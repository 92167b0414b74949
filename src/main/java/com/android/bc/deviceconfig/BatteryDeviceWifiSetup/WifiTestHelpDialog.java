/*
 * Shows a titleless help dialog on a transparent, wrap-content window with a btn_recon button and
 * a more-help button. btn_recon sends the owning fragment back through backToMoreFragment(3), and
 * the more-help button hands off to a delegate. The ll_hide_5g row is shown only for devices that
 * support just 2.4 GHz Wi-Fi. The more-help button is hidden when no help URL exists for the
 * edited device or when the AppClient client check fails.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.android.bc.R;
import com.android.bc.component.BCFragment;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.ProfileDeviceInfoBean;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;

class WifiTestHelpDialog extends Dialog implements View.OnClickListener {

    private final BCFragment fragment;
    private WifiTestHelpDialogDelegate mDelegate;

    public WifiTestHelpDialog(@NonNull Context context, BCFragment fragment, WifiTestHelpDialogDelegate delegate) {
        super(context);
        this.fragment = fragment;
        mDelegate = delegate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // The title feature must be requested before setContentView, because Android rejects
        // requestFeature once content is set.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.wifi_test_help_dialog, null);
        setContentView(root);

        getWindow().setBackgroundDrawable(new ColorDrawable(Utility.getResColor(R.color.transparent)));
        getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        initView(root);

        // Tapping outside cancels the dialog without running either button handler.
        setCanceledOnTouchOutside(true);

        if (ResetDeviceFragment.reset_device_wifi_type == ProfileDeviceInfoBean.WIFI_TYPE_ONLY_24G){
            findViewById(R.id.ll_hide_5g).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.ll_hide_5g).setVisibility(View.GONE);
        }
    }

    private void initView(View root) {
        root.findViewById(R.id.btn_recon).setOnClickListener(this);
        View moreHelpButton = root.findViewById(R.id.wifi_test_help_more_help_button);
        moreHelpButton.setOnClickListener(this);
        // Either an empty help URL or a false result from the AppClient check hides the button.
        if (TextUtils.isEmpty(WifiHelpUrlUtil
                .getConnectRouterFailedHelpWebUrl(GlobalAppManager.getInstance().getEditDevice()))
                || !AppClient.getIsReolinkClient()) {
            moreHelpButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_recon) {
            dismiss();
            // Dismisses before navigating; the value 3 is passed to backToMoreFragment unchanged.
            fragment.backToMoreFragment(3);
        }else if (v.getId() == R.id.wifi_test_help_more_help_button) {
            dismiss();
            // With a null delegate the more-help click only closes the dialog.
            if (mDelegate != null) {
                mDelegate.onMoreHelpButtonClick();
            }

        }
    }

    interface WifiTestHelpDialogDelegate {
        void onMoreHelpButtonClick();
    }
}
