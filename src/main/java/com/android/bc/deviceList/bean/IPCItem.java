/*
 * List entry for a single camera device. It holds the snapshot path, login result, PIR and battery
 * display codes, title, connection text, network and signal readings, and several flags, with an
 * ItemClickListener for its four row actions. obtainViewHolder inflates recycle_item_ipc into an
 * IpcItemHolder. getDefaultInstance builds an entry before any attributes are known: it fills
 * placeholders, then derives the account flag from cloud settings and the share flag from the
 * device.
 */
package com.android.bc.deviceList.bean;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IntDef;

import com.android.bc.R;
import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.deviceList.viewholder.AbsViewHolder;
import com.android.bc.deviceList.viewholder.IpcItemHolder;
import com.android.bc.devicemanager.Device;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class IPCItem implements Viewable {

  @Override
  public AbsViewHolder obtainViewHolder(ViewGroup parent, boolean usePayload) {
    View itemView =
        LayoutInflater.from(parent.getContext()).inflate(layoutID(), parent, false);
    if (itemView == null)
      return null;
    else
      return new IpcItemHolder(itemView);
  }

  /**
   * Each callback receives only the clicked view, with no item or position argument.
   */
  public interface ItemClickListener {
    void onSettingButtonClick(View view);

    void onPlayButtonClick(View view);

    void onPirClick(View view);

    void onEitClick(View view);
  }

  //  pir显示的类型：0-隐藏；1-关闭；2-打开；
  public static final int PIR_DISPLAY_HIDE = 0;
  public static final int PIR_DISPLAY_CLOSE = 1;
  public static final int PIR_DISPLAY_OPEN = 2;
  /**
   * PIR_DISPLAY_PROGRESS adds a fourth state beyond the three listed above and is included in
   * PirDisPlay.
   */
  public static final int PIR_DISPLAY_PROGRESS = 3;

  @Retention(RetentionPolicy.SOURCE)
  @IntDef(value = {PIR_DISPLAY_HIDE, PIR_DISPLAY_CLOSE, PIR_DISPLAY_OPEN, PIR_DISPLAY_PROGRESS})
  public @interface PirDisPlay {
  }

  /**
   * These carry the same values as BinoItem's battery codes, and 1 and 2 are unused here as well.
   */
  public static final int BATTERY_DISPLAY_HIDE = 0;
  public static final int BATTERY_DISPLAY_ADAPTER_IDLE = 3;
  public static final int BATTERY_DISPLAY_SOLAR_IDLE = 4;
  public static final int BATTERY_DISPLAY_ADAPTER_CHARGING = 5;
  public static final int BATTERY_DISPLAY_SOLAR_CHARGING= 6;

  @Retention(RetentionPolicy.SOURCE)
  @IntDef(value = {BATTERY_DISPLAY_HIDE, BATTERY_DISPLAY_ADAPTER_IDLE, BATTERY_DISPLAY_SOLAR_IDLE,
      BATTERY_DISPLAY_ADAPTER_CHARGING, BATTERY_DISPLAY_SOLAR_CHARGING})
  public @interface BatteryDisplay {
  }

  @Override
  public int layoutID() {
    return R.layout.recycle_item_ipc;
  }

  /**
   * All state fields are public and written directly. Only networkType, signalStrength and
   * batteryPercentage are final.
   */
  public String snapImagePath;
  public int isLoginSuccess;
  public int pirStatus;
  public String title;
  public String connectStatus;
  public boolean isBase;
  public boolean isShareDevice;
  public boolean isCloud;
  public boolean isAccount;
  public boolean isSmartHome;
  public int batteryStatus;
  public final int networkType;
  public final int signalStrength;
  public boolean isChargeableBattery;
  public final int batteryPercentage;
  public boolean isBatteryLowPower;
  public ItemClickListener listener;
  /**
   * Defaults to false. Neither the constructor nor getDefaultInstance sets it, and the same holds
   * for listener, isBase, isCloud and isSmartHome.
   */
  public boolean needMarkExist;

  /**
   * The parameter order differs from the field order: the battery values come before the title,
   * and network type and signal strength come last.
   */
  public IPCItem(String snapImagePath, int isLoginSuccess, int batteryStatus,
                 int batteryPercentage, boolean isChargeableBattery, boolean isBatteryLowPower,
                 String title, String connectStatus, int pirStatus, int networkType,
                 int signalStrength) {
    this.snapImagePath = snapImagePath;
    this.isLoginSuccess = isLoginSuccess;
    this.batteryStatus = batteryStatus;
    this.title = title;
    this.connectStatus = connectStatus;
    this.pirStatus = pirStatus;
    this.batteryPercentage = batteryPercentage;
    this.isChargeableBattery = isChargeableBattery;
    this.isBatteryLowPower = isBatteryLowPower;
    this.networkType = networkType;
    this.signalStrength = signalStrength;
  }

  /**
   * @param device
   * @return a default instance when we don't have any attribute
   */
  public static IPCItem getDefaultInstance(Device device) {
    // The device must be non-null. The placeholders are no snapshot, login result 0, battery
    // status 0 (hidden), percentage -1, PIR status 0 (hidden), and network type and signal
    // strength -1. The title falls back to the default device name when the device name is null or
    // empty, and the status text is the closed-state string.
    IPCItem retItem = new IPCItem(null, 0, 0,
            -1, false, false,
            TextUtils.isEmpty(device.getDeviceName()) ? Device.getDefaultDeviceName() : device.getDeviceName(),
            BC_DEVICE_STATE_E.BC_DEVICE_STATE_CLOSED.getStateString(), 0,
            -1, -1);
    // isAccount is true only when cloud is enabled, the bound list is non-null, and that list
    // contains this device's uid. With cloud disabled, the list is still fetched but contains is
    // skipped and the flag is false.
    List<String> cloudDeviceList = BindDeviceListManager.getCloudBoundDeviceList();
    retItem.isAccount = AccountManager.getInstance().isCloudEnabled() &&
        (cloudDeviceList != null &&
            cloudDeviceList.contains(device.getDeviceUid()));
    retItem.isShareDevice = device.getIsShareDevice();

    return retItem;
  }
}
