/*
 * Builds a static help screen listing four causes of an abnormal battery voltage reading, each
 * shown as a text row with an illustration. onCreate inflates the layout. findViews then binds the
 * rows, loads the four images, sets the title and texts, and hides the right button. Last,
 * setListener makes the back button finish the activity.
 */
package com.android.bc.deviceconfig.BatteryDeviceHelp;

import android.os.Bundle;

import com.android.bc.BaseActivity;
import com.android.bc.R;
import com.android.bc.component.AutoFitImageView;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.LeftSpotLayout;

public class BatteryVoltageUnusualActivity extends BaseActivity {
    /**
     * Text rows, one per listed cause; findViews sets their text once and the shown code never
     * changes it afterwards.
     */
    LeftSpotLayout mBatteryLooselyInstall;
    LeftSpotLayout mNewOldBattery;
    LeftSpotLayout mChargeableNonChargeable;
    LeftSpotLayout mDiffBrandBattery;

    private BCNavigationBar mBCNavigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_voltage_unusual_activity_layout);
        // findViews must run before setListener, because the listener is attached to the
        // navigation bar that findViews looks up; in the other order mBCNavigationBar would still
        // be null.
        findViews();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean shouldFinishAfterHandlePush() {
        return true;
    }

    private void findViews() {
        mBCNavigationBar = findViewById(R.id.power_supply_abnormal_navigator);


        mBatteryLooselyInstall = findViewById(R.id.battery_install_unstably);
        mNewOldBattery = findViewById(R.id.both_new_old_battery);
        mChargeableNonChargeable = findViewById(R.id.both_chargeable_and_non_chargeable);
        mDiffBrandBattery = findViewById(R.id.use_diff_brand_battery);

        ((AutoFitImageView) findViewById(R.id.batteries_loose)).setImageResourceAutoFit(
                R.drawable.batteries_loose);
        ((AutoFitImageView) findViewById(R.id.new_old_batteries_together)).setImageResourceAutoFit(
                R.drawable.new_old_batteries_together);
        ((AutoFitImageView) findViewById(R.id.rechargeable_and_non_rechargeable)).
                setImageResourceAutoFit(R.drawable.rechargeable_and_non_rechargeable);
        ((AutoFitImageView) findViewById(R.id.battery_diff_brands)).setImageResourceAutoFit(
                R.drawable.battery_diff_brands);

        mBCNavigationBar.setTitle(R.string.common_view_help);

        mBatteryLooselyInstall.setTextContent(
                R.string.battery_help_battery_unusual_page_battery_loose_problem);
        mNewOldBattery.setTextContent(
                R.string.battery_help_battery_unusual_page_new_and_old_battery_problem);
        mChargeableNonChargeable.setTextContent(
                R.string.battery_help_battery_unusual_page_non_rechareable_problem);
        mDiffBrandBattery.setTextContent(
                R.string.battery_help_battery_unusual_page_different_brand_problem);

        // The page has no right-hand action, so only the left (back) button stays visible.
        mBCNavigationBar.hideRightButton();
    }

    private void setListener() {
        // Back only closes this activity; nothing is saved or returned to the caller.
        mBCNavigationBar.setLeftClickListener((v) -> finish());
    }
}
