/*
 * Fetches the signed-in user's storage subscription with an authenticated GET and no query
 * parameters. The delegate parses the JSON body into a Bean and keeps it as the last result. It
 * then hands the Bean to AccountManager as both the cloud bean and the cloud device list before
 * calling the caller's Callback. Rejections go straight to the Callback without touching
 * AccountManager. Bean holds the subscription fields Gson fills by name, plus date-formatting
 * getters.
 */
package com.android.bc.account.BasicPlan;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.account.AccountManager;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserStoragePlanRequest extends GetRequest {

  private Callback callback;
  private Bean mCallbackBean;

  public UserStoragePlanRequest(Callback callback) {
    this.callback = callback;
  }

  @Override
  protected Map<String, String> getHeadersMap() {
    // The token header is sent with every call of this request.
    return getHeaderWithToken();
  }

  @Override
  protected String getUrl() {
    return URL_ACCOUNT_API + "/users/@me/storage-subscription";
  }

  @Override
  protected Map<String, String> getParamsMap() {
    return null;
  }

  @Override
  protected BaseRequest.Delegate getDelegate() {
    return new BaseRequest.Delegate() {
      @Override
      public void onConfirm(String s) {
        Log.d(getClass().getName(), "fortest (onConfirm) --- UserStoragePlanRequest s = " + s);
        Gson gson = new Gson();
        // Gson returns null for a null body, so mBean can be null here and that null is what
        // reaches AccountManager and the callback.
        Bean mBean = gson.fromJson(s, Bean.class);
        mCallbackBean = mBean;
        // Flags a Bean that came from an empty body, so readers can tell it apart from a real
        // subscription. The flag stays false otherwise.
        if(TextUtils.isEmpty(s) && mBean != null){
          mBean.setDataEmpty(true);
        }
        // AccountManager is updated before the callback runs, so code inside onConfirm already
        // sees the new subscription there.
        AccountManager.getInstance().setCloudBean(mBean);
        AccountManager.getInstance().setCloudDeviceList(mBean);
        callback.onConfirm(mBean);
      }

      @Override
      public void onReject(int errorCode, String message) {
        callback.onReject(errorCode, message);
      }
    };
  }

  /**
   * Holds the most recent parsed result, and is null until a response has been confirmed.
   */
  public Bean getCallbackBean() {
    return mCallbackBean;
  }

  public interface Callback {
    void onConfirm(Bean bean);
    void onReject(int errorCode, String errorMsg);
  }

  public static final class Bean {
    private int id;
    private long planId;
    private boolean autoExtend;
    private long capacity;
    private int lifetime;
    private long createdAt;
    private int deviceQuantity;
    private boolean enableMotion;
    private boolean enableRegular;
    private long expiredAt;
    private long usedSpace;
    private List<String> devices;
    private boolean isDataEmpty = false;
    private String status;
    /**
     * Gson fills this from the JSON key with the same spelling, speedlyPlay. It stays null when
     * the key is absent.
     */
    public SpeedPlay speedlyPlay;

    public static class SpeedPlay{
      public boolean enabled;
      public long remainTrailTimes;
    }

    public String getStatus() {
      return status;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public long getPlanId() {
      return planId;
    }

    public long getUsedSpace() {
      return usedSpace;
    }

    public boolean isAutoExtend() {
      return autoExtend;
    }

    public long getCapacity() {
      return capacity;
    }

    public int getLifetime() {
      return lifetime;
    }

    public int getDeviceQuantity() {
      return deviceQuantity;
    }

    public boolean isEnableMotion() {
      return enableMotion;
    }

    public boolean isEnableRegular() {
      return enableRegular;
    }

    /**
     * Formats the expiry as a date in the device's default locale style and time zone. expiredAt
     * is treated as epoch milliseconds by new Date(long).
     */
    public String getExpiredAt() {
      SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
      String strDate = DateFormat.getDateInstance().format(new Date(expiredAt));
      return strDate;
    }

    /**
     * Always uses the MM/dd/yyyy pattern in the default time zone. A createdAt of 86400000 ms, one
     * day after the epoch, prints as 01/02/1970 in UTC.
     */
    public String getCreatedAt() {
      SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
      String strDate = sdf1.format(new Date(createdAt));
      return strDate;
    }

    public List<String> getDevices() {
      return devices;
    }

    /**
     * Returns the raw epoch milliseconds for comparisons, where the formatted strings above would
     * not sort correctly.
     */
    public long getExpiredAtWithLong() {
      return expiredAt;
    }

    public long getCreatedAtWithLong() {
      return createdAt;
    }

    public void setUsedSpace(long usedSpace) {
      this.usedSpace = usedSpace;
    }

    public void setCapacity(long capacity) {
      this.capacity = capacity;
    }

    public void setDeviceQuantity(int deviceQuantity) {
      this.deviceQuantity = deviceQuantity;
    }

    public void setExpiredAt(long expiredAt) {
      this.expiredAt = expiredAt;
    }

    public void setCreatedAt(long createdAt) {
      this.createdAt = createdAt;
    }

    public void setDevices(List<String> devices) {
      this.devices = devices;
    }

    public void setLifetime(int lifetime) {
      this.lifetime = lifetime;
    }

    /**
     * Gson can also set this from a JSON key of the same name. Otherwise it is false unless the
     * delegate marks an empty body.
     */
    public boolean isDataEmpty() {
      return isDataEmpty;
    }

    public void setDataEmpty(boolean dataEmpty) {
      isDataEmpty = dataEmpty;
    }
  }
}
