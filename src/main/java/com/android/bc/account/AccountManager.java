/*
 * Holds the signed-in account as a process-wide singleton and mirrors its token, refresh token,
 * profile fields and login type in shared-preference keys so they survive restarts. The
 * constructor restores the persisted values. Each change of token (construction, setToken, logout)
 * is also handed to the native SDK through setTokenSdk. Login is judged only by a non-empty access
 * token. The full AccountBean arrives only after refreshAccount completes, so getters derived from
 * it return false, empty or null until then. logout clears the in-memory state, the token and name
 * keys and the cloud caches, then publishes a logout command to subscribers.
 */
package com.android.bc.account;

import android.text.TextUtils;
import android.util.Log;

import com.android.bc.URLRequest.account.AccountByTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.BasicPlan.UserStoragePlanRequest;
import com.android.bc.account.bean.AccountBean;
import com.android.bc.account.view.CloudGuideFragment;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.api.JniAPI;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalApplication;
import com.android.bc.util.Utility;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.List;

public class AccountManager {

    /**
     * Constant true, so callers gating account features on it always proceed.
     */
    public static boolean isEnabled() {
        return true;
    }

    private String mToken;

    private String mRefreshToken;

    private AccountBean mAccount;

    private String mDisplayName;

    private String mIconUrl;

    private int mLoginType;

    private String mNumber;

    /**
     * Storage-plan data set by callers through setCloudBean; it is held only in memory and dropped
     * on logout.
     */
    private UserStoragePlanRequest.Bean cloudBean;

    /**
     * Profile keys are read only when a stored token exists, so without a token the profile fields
     * stay null and the login type stays 0, whatever those keys hold. The token, read with an
     * empty default, is pushed to the SDK in both cases.
     */
    private AccountManager() {
        mToken = Utility.getShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_TOKEN", "");
        if (!TextUtils.isEmpty(mToken)) {
            mRefreshToken = Utility.getShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN", "");
            mDisplayName = Utility.getShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME", "");
            mIconUrl = Utility.getShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_ACCOUNT_ICON_URL", "");
            mLoginType = Utility.getShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE", 0);
            mNumber = Utility.getShareFileData(GlobalApplication.getInstance(),
                    "SHARE_FILE_KEY_ACCOUNT_MOBILE_NUMBER", "");
        }
        setTokenSdk(mToken);
    }

    public String getNumber(){
        return mNumber;
    }

    /**
     * The instance is created eagerly when the class loads, so the constructor's shared-preference
     * reads need GlobalApplication to be initialised before the first access.
     */
    private static final AccountManager sInstance = new AccountManager();
    public static AccountManager getInstance() {
        return sInstance;
    }

    // Login Type
    public final static int LOGIN_TYPE_EMAIL =0;
    public final static int LOGIN_TYPE_GOOGLE = 1;

    public final static int LOGIN_TYPE_FACEBOOK = 2;

    /**
     * Login state rests only on the access token, so a restored token counts as logged in before
     * any account data is fetched.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(mToken);
    }

    public boolean isEmailVerified(){
        return true;
    }

    public boolean isHasPassword(){
        return mAccount != null && mAccount.isHasPassword();
    }

    public String getToken() {
        return mToken == null ? "" : mToken;
    }

    public String getRefreshToken() {
        return mRefreshToken == null ? "" : mRefreshToken;
    }

    /**
     * Persists both tokens, records the absolute expiry from expires_in, then passes the new
     * access token to the SDK; getToken and getRefreshToken map a null field to an empty string.
     */
    public void setToken(AccountManager.TokenBean tokenBean) {
        mToken = tokenBean.access_token;
        mRefreshToken = tokenBean.refresh_token;
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_TOKEN", mToken);
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN", mRefreshToken);
        AccountManager.getInstance().setExpireTime(tokenBean.expires_in);
        setTokenSdk(mToken);
    }

    private void setDisplayName(String userName) {
        mDisplayName = userName;
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME", userName);
    }

    private void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_ICON_URL", iconUrl);
    }

    public String getAccountIconUrl() {
        return mIconUrl == null ? "" : mIconUrl;
    }

    /**
     * A name equal to the access token is hidden, giving the same empty string as a null or empty
     * name.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(mDisplayName) || mDisplayName.equals(mToken)) {
            return "";
        }
        return mDisplayName;
    }

    /**
     * The numeric id becomes a string through concatenation; it is empty until refreshAccount has
     * stored an account.
     */
    public String getID() {
        return mAccount != null ? (mAccount.getId()+"") : "";
    }

    public AccountBean.Email getEmail() {
        return mAccount == null ? null : mAccount.getEmail();
    }

    /**
     * Subscribers to ACCOUNT_LOGOUT run only after the in-memory fields, stored keys, cloud caches
     * and SDK token are already cleared.
     */
    public void logout() {
        mAccount = null;
        mToken = null;
        mRefreshToken = null;
        mDisplayName = null;
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_TOKEN", "");
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_REFRESH_TOKEN", "");
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_DISPLAY_NAME", "");
        BindDeviceListManager.clearCloudDeviceSp();
        CloudGuideFragment.clearCloudVideoData();
        cloudBean = null;
        setTokenSdk("");
        CMDSubscriptionCenter.publish(BC_CMD_E.ACCOUNT_LOGOUT.getValue());
    }

    /**
     * A null nickname, avatar or phone leaves the earlier display name, icon URL or number in
     * place rather than blanking it.
     */
    private void setAccount(AccountBean accountBean) {
        if (accountBean == null) {
            return;
        }
        mAccount = accountBean;
        if (mAccount.getNickName() != null) {
            setDisplayName(mAccount.getNickName());
        }
        if (mAccount.getAvatar() != null) {
            setIconUrl(mAccount.getAvatar().getUrl());
        }
        if(null != mAccount.mobilePhone){
            setPhone(mAccount.mobilePhone.number);
        }
    }

    private void setPhone(String number){
        mNumber = number;
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_MOBILE_NUMBER", mNumber);
    }

    public boolean getIsHasAccountData() {
        return mAccount != null;
    }

    /**
     * Fetches the account asynchronously, then parses the response JSON with Gson and caches it. A
     * null parse result is ignored by setAccount but still reported through onSuccess, and a null
     * delegate is allowed.
     */
    public void refreshAccount(RefreshAccountDelegate delegate) {
        AccountByTokenRequest accountRequest = new AccountByTokenRequest(new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String returnData) {
                Gson gson = new Gson();
                AccountBean accountBean = gson.fromJson(returnData, AccountBean.class);
                AccountManager.getInstance().setAccount(accountBean);
                if (delegate != null) {
                    delegate.onSuccess();
                }
            }
            @Override
            public void onReject(int code, String msg) {
                if (delegate != null) {
                    delegate.onFail();
                }
            }
        });
        accountRequest.sendRequestAsync();
    }

    public interface RefreshAccountDelegate {
        void onSuccess();
        void onFail();
    }

    /**
     * Stores an absolute deadline in epoch milliseconds: with expires_in 3600 and current time T,
     * the key gets T + 3,600,000. Zero or negative values keep whatever deadline was stored
     * before.
     */
    private void setExpireTime(long expireTimeS) {
        if (expireTimeS <= 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        long currentTimeMS = calendar.getTimeInMillis();
        currentTimeMS += expireTimeS * 1000L;
        Utility.setShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_EXPIRE_TIME", currentTimeMS);
    }

    /**
     * Returns the stored deadline but never a time before now. With no stored value the default is
     * the current time, so an expired deadline and an absent one both read as now.
     */
    public long getExpireTime() {
        Calendar calendar = Calendar.getInstance();
        long currentTimeMS = calendar.getTimeInMillis();
        return Math.max((long) Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_ACCOUNT_EXPIRE_TIME", currentTimeMS), currentTimeMS);
    }

    /**
     * False until refreshAccount has loaded an account.
     */
    public boolean isCloudEnabled() {
        return mAccount != null && mAccount.getMetadata().enabled;
    }
    
    public void setType(int tyep){
        mLoginType = tyep;
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_LOGIN_TYPE", mLoginType);
    }
    
    public int getLoginType(){
        return mLoginType;
    }

    /**
     * Changes only the cached account's metadata in memory. Nothing is persisted, and the call
     * does nothing before account data is loaded.
     */
    public void setCloudEnabled(boolean enabled) {
        if (mAccount != null) {
            mAccount.getMetadata().enabled = enabled;
        }
    }

    public void setCloudBean(UserStoragePlanRequest.Bean cloudBean) {
        this.cloudBean = cloudBean;
    }

    public UserStoragePlanRequest.Bean getCloudStorageBean(){
        return cloudBean;
    }

    /**
     * Gson target for token responses, with field names matching the JSON keys. Only access_token,
     * refresh_token and expires_in are read here; expires_in is in seconds, since setExpireTime
     * scales it by 1000.
     */
    public static class TokenBean {
        public String access_token;
        public long expires_in;
        public String token_type;
        public String refresh_token;
        public long refresh_token_expires_in;
        public String web_session_auth_code;
        public long web_session_expires_in;
    }

    /**
     * Registers the account-token endpoint, the token and the path of the asset-cached cacert.pem
     * CA bundle with the native layer; the returned code is only logged.
     */
    private void setTokenSdk(String token) {
        String URL = BaseRequest.URL_ACCOUNT_TOKEN_TO_SDK;
        String cerPath = Utility.getAssetsCacheFile(GlobalApplication.getInstance(), "cacert.pem");
        String token1 = token;
        int ret=JniAPI.SetAccountCenter(URL,token1,cerPath);
        Log.d("TAG", "setTokenSdk: aaaa ret = "+ret);
    }

    /**
     * Persists the plan's device list. A null bean, or a null or empty list, returns early and
     * leaves any previously stored list untouched.
     */
    public void setCloudDeviceList(UserStoragePlanRequest.Bean bean) {
        if(bean == null){
            return;
        }
        List<String> mCloudDevices = bean.getDevices();
        if (mCloudDevices == null || mCloudDevices.size() == 0) {
            return;
        }
        Utility.setShareFileData(GlobalApplication.getInstance(),
                "SHARE_FILE_KEY_ACCOUNT_CLOUD_DEVICE",mCloudDevices);
    }
}
