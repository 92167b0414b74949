/*
 * Drives a navigation drawer with four parts: a menu list, an account header, a dark-mode toggle,
 * and an advertisement WebView. The menu is rebuilt as string-resource IDs with a matching list of
 * icons. A RecyclerView adapter binds these, and one shared click listener uses each row's ID to
 * pick the screen to open. The constructor runs findViews, which builds the lists before creating
 * the adapter, and then setListeners. The host later calls onStart and loadData to refresh the
 * account header and the list, and to load an advert. The advert URL is picked from launch data by
 * country, time window, language and dismissed versions. If a load fails, it is retried once from
 * cache only.
 */
package com.android.bc.navigation;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.BaseActivity;
import com.android.bc.BuildConfig;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.RegisterProductActivity;
import com.android.bc.SupportCentreActivity;
import com.android.bc.WebViewActivity;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.AccountCenterActivity;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.component.MaxHeightRecyclerView;
import com.android.bc.deviceList.DeviceListFragment;
import com.android.bc.deviceList.ProductRegisterFragment;
import com.android.bc.global.AdvertiseBean;
import com.android.bc.global.GlobalApplication;
import com.android.bc.global.RequestDataOnLaunchManager;
import com.android.bc.info.AppClient;
import com.android.bc.info.ProductRelatedInfo;
import com.android.bc.util.Utility;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Every view is looked up under the root view passed in by the host. mContext is cast to
 * MainActivity on several paths, such as the dark-mode toggle, deals, about, settings and help, so
 * those paths need that host.
 */
public class BCNavigationController {

    private static final String APP_CACHE_DIRNAME = "/webcache";
    /**
     * Request codes passed to startActivityForResult, so the host's onActivityResult can tell
     * which screen returned.
     */
    public static final int REQUEST_CODE_LOGIN = 1130;
    public static final int REQUEST_CODE_WEB = 1131;
    public static final int REQUEST_CODE_CLOUD = 1132;
    public static final int REQUEST_CODE_ACCOUNT = 1133;
    public static final int REQUEST_CODE_SCAN_GALLERY = 1135;
    public static final int REQUEST_CODE_INIT_DEVICE = 1136;

    private static final String TAG = "BCNavigationController";

    /**
     * Host activity, used for inflation, shared-file storage, reportEvent and starting activities.
     */
    private BaseActivity mContext;
    private View mRootView;


    private MaxHeightRecyclerView mRecyclerView;
    private MyAdapter mAdapter;
    /**
     * Each entry is a string resource ID. It is the row's label, its view tag and the key the
     * click listener switches on. mImageDataList must keep the icon for the same index, so entries
     * are always added in pairs.
     */
    private ArrayList<Integer> mDataList;
    private ArrayList<Integer> mImageDataList;
    private ImageView mCloseAddBtn;
    private ViewGroup mAdvertiseLayout;
    private View.OnClickListener mClickListener;
    private WebView mAdvertiseWebView;
    /**
     * Set as a side effect of getAdvertiseUrl to the version of the last advert that had a
     * matching URL. The close button stores this value as dismissed.
     */
    private int mCurrentUrlVersion;
    /**
     * Cleared by loadWebViewDirectly before each load and set by the error callbacks.
     * onPageFinished checks it, because that callback still fires after a failed load.
     */
    private boolean mIsLoadError;

    private void findViews() {
        // The lists must be filled before the adapter exists, because getItemCount reads mDataList
        // directly.
        refreshListData();
        mRecyclerView = mRootView.findViewById(R.id.nav_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mCloseAddBtn = mRootView.findViewById(R.id.close_add_btn);
        mAdvertiseLayout = mRootView.findViewById(R.id.advertise_layout);
        mAdvertiseWebView = mRootView.findViewById(R.id.advertise);
        WebSettings webSettings = mAdvertiseWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Must run after mAdvertiseWebView is assigned, since it changes that view's settings.
        resetCacheMode();
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        mAdvertiseWebView.setWebViewClient(new MyWebViewClient());
        mAdvertiseWebView.setScrollContainer(false);
        mAdvertiseWebView.setVerticalScrollBarEnabled(false);
        mAdvertiseWebView.setHorizontalScrollBarEnabled(false);
        webSettings.setAppCacheEnabled(true);
        mAccountBtn = mRootView.findViewById(R.id.rl_account_container);
        // A logged-in user goes to the account centre and anyone else goes to login, each with its
        // own request code. This container is the same view configClouds shows or hides.
        mAccountBtn.setOnClickListener((view) -> {
            Activity activity = mContext;
            if (AccountManager.getInstance().isLogin()) {
                Intent intent = new Intent(activity, AccountCenterActivity.class);
                activity.startActivityForResult(intent, REQUEST_CODE_ACCOUNT);
            } else {
                Intent intent = new Intent(activity, LoginAccountActivity.class);
                activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
            }

        });
        mTvAccountName = (TextView) mRootView.findViewById(R.id.tv_account_name);
        mAccountIcon = (CircleImageView) mRootView.findViewById(R.id.im_account_icon);

        ImageView modeImage = mRootView.findViewById(R.id.night_mode_icon);
        TextView modeText = mRootView.findViewById(R.id.night_mode_text);
        // Icon and label show the mode at the time views are found. Toggling recreates the
        // activity, so this runs again with the new mode.
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            modeImage.setImageResource(R.drawable.menu_dark);
            modeText.setText(R.string.sidebar_page_ios_dark_mode_state);
        } else {
            modeImage.setImageResource(R.drawable.menu_light);
            modeText.setText(R.string.sidebar_page_ios_light_mode_state);
        }
        mRootView.findViewById(R.id.ll_dark).setOnClickListener((view) -> {
            // Any mode other than MODE_NIGHT_YES, including follow-system, becomes YES, and YES
            // becomes NO. For example, the default follow-system mode becomes YES on the first tap
            // and NO on the second.
            int n = AppCompatDelegate.getDefaultNightMode();
            if (n != AppCompatDelegate.MODE_NIGHT_YES) {
                n = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                n = AppCompatDelegate.MODE_NIGHT_NO;
            }
            AppCompatDelegate.setDefaultNightMode(n);
            mContext.reportEvent("DarkMode", n == AppCompatDelegate.MODE_NIGHT_YES ? "enableDarkmode" : "disableDarkMode");
            // The stored flag makes the everEnable event fire only the first time this handler
            // runs with the flag unset. The flag is then written true.
            if (!(boolean) Utility.getShareFileData(mContext, "EVER_ENABLE_DARK_MODE_REPORTED", false)) {
                mContext.reportEvent("DarkMode", "everEnableDarkModePhoneCount");
                Utility.setShareFileData(mContext, "EVER_ENABLE_DARK_MODE_REPORTED", true);
            }
            // The chosen mode is persisted as a boolean, true meaning night.
            Utility.setShareFileData(mContext, "KEY_DEFAULT_NIGHT_MODE", n == AppCompatDelegate.MODE_NIGHT_YES);

            // The static flag and window animation are set before recreate(), so both are in place
            // while the activity is rebuilt.
            MainActivity activity = (MainActivity) mContext;
            MainActivity.pendingShowDrawer = true;
            activity.getWindow().setWindowAnimations(R.style.DayNightChangeAnimationStyle);
            activity.recreate();
        });
    }

    /**
     * Keeps the advert WebView on its own page. The advert layout is only shown when the advert
     * URL finishes loading without an error. On any error it is hidden and reloaded once in
     * cache-only mode.
     */
    private class MyWebViewClient extends WebViewClient {
        /**
         * Any non-null link followed inside the advert opens in WebViewActivity with an empty
         * title. Returning true stops the advert view itself from navigating.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("WebViewActivity_URL_KEY", url);
                intent.putExtra("WebViewActivity_TITLE_KEY", "");
                mContext.startActivityForResult(intent, REQUEST_CODE_LOGIN);
                return true;
            } else
                return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // getAdvertiseUrl recomputes the URL on every call, so this comparison ignores
            // callbacks for any other URL, such as subresources or followed pages.
            if (getAdvertiseUrl().equals(url)) {
                // A failed load still reaches onPageFinished, and this flag keeps the layout
                // hidden in that case.
                if (mIsLoadError) return;
                mAdvertiseLayout.setVisibility(View.VISIBLE);
                Log.d(getClass().getName(), "fortest (onPageFinished) --- ");
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (getAdvertiseUrl().equals(failingUrl)) {
                Log.d(getClass().getName(), "fortest (onReceivedError) --- errorCode = " + errorCode);
                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                // The cache-mode check bounds the retry. The first failure switches to
                // LOAD_CACHE_ONLY and reloads, while a failure already in that mode stops. The
                // reload clears mIsLoadError, so a cached copy can still be shown.
                if (view.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ONLY) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getAdvertiseUrl());
                }
            }
        }

        /**
         * HTTP error statuses on the advert URL are handled the same way as network errors.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            if (getAdvertiseUrl().equals(request.getUrl().toString())) {
                Log.d(getClass().getName(), "fortest (onReceivedHttpError) --- LOLLIPOP" + errorResponse.getStatusCode());
                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                if (view.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ONLY) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getAdvertiseUrl());
                }
            }
        }

        /**
         * Request-based variant of the error callback, with the same hide-and-retry-from-cache
         * handling.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            if (getAdvertiseUrl().equals(request.getUrl().toString())) {
                Log.d(getClass().getName(), "fortest (onReceivedError) ---Build.VERSION_CODES.M " + error.getErrorCode());
                mAdvertiseLayout.setVisibility(View.GONE);
                mIsLoadError = true;
                if (view.getSettings().getCacheMode() != WebSettings.LOAD_CACHE_ONLY) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
                    loadWebViewDirectly(getAdvertiseUrl());
                }
            }
        }
    }

    /**
     * Binds rows straight from mDataList and mImageDataList. Whenever refreshListData rebuilds
     * those lists, notifyDataSetChanged must follow.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.nav_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // Holders are recycled, so the red dot is reset first. Only the warranty and capture
            // rows can turn it back on.
            holder.redPoint.setVisibility(View.GONE);
            holder.title.setText(mDataList.get(position));
            // The capture_video string is a format template. The app name is put into it,
            // replacing the plain label set just above.
            if (mDataList.get(position) == R.string.capture_video) {
                String title = String.format(Utility.getResString(R.string.capture_video), AppClient.getAppName());
                holder.title.setText(title);
            }
            // The resource ID stored here is what mClickListener reads to choose an action.
            holder.container.setTag(mDataList.get(position));
            holder.icon.setImageResource(mImageDataList.get(position));
            holder.container.setOnClickListener(mClickListener);
            if (mDataList.get(position) == R.string.sidebar_product_warranty_page_title) {
                // Defaults to true, so the dot shows until the stored flag is written false. The
                // click handler for this row does that.
                if((Boolean) Utility.getShareFileData(mContext, "SHARE_FILE_KEY_IS_NEED_SHOW_PRODUCT_REGISTER_RED_POINT", true)) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
            }
            if (mDataList.get(position) == R.string.capture_video) {
                holder.description.setVisibility(View.VISIBLE);
                boolean isCaptureSalesOn = GlobalApplication.getInstance().isCaptureSalesOn();
                holder.description.setText(isCaptureSalesOn ? R.string.capture_video_description : R.string.capture_video_description_no_gift);
                if ((boolean)Utility.getShareFileData(mContext, "SHARE_FILE_KEY_IS_NEED_SHOW_CAPTURE_RED_POINT", true)) {
                    holder.redPoint.setVisibility(View.VISIBLE);
                } else {
                    holder.redPoint.setVisibility(View.GONE);
                }
            } else {
                holder.description.setVisibility(View.GONE);
            }
            // Only the last row hides its divider. With six entries, positions 0 to 4 show it and
            // position 5 does not.
            holder.divideLine.setVisibility(position != mDataList.size() - 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;
            private final TextView description;
            private ImageView redPoint;
            private final ImageView icon;
            private final View container;
            private final View divideLine;

            /**
             * Looks up the child views once per holder, so binding does not search the view tree
             * again.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(R.id.ll_container);
                description = itemView.findViewById(R.id.tv_sub);
                title = (TextView) itemView.findViewById(R.id.id_text_view);
                redPoint = itemView.findViewById(R.id.nav_item_red_dot);
                icon = (ImageView) itemView.findViewById(R.id.id_img_view);
                divideLine = itemView.findViewById(R.id.v_div);
            }
        }
    }

    /**
     * On a null context or root, the constructor logs and returns without finding views or setting
     * listeners. Such an instance must not be used for any view work.
     */
    public BCNavigationController(BaseActivity context, View root) {
        if (context == null || root == null) {
            Log.e(TAG, "(BCNavigationController) --- error init");
            return;
        }
        mContext = context;
        mRootView = root;
        findViews();
        setListeners();
    }

    /**
     * For the branded client flag in AppClient, cloud support depends on the user's country.
     * Otherwise it comes from the build flag.
     */
    public static boolean showCloud() {
        if (AppClient.getIsReolinkClient()) {
            return ofCloudCountry();
        } else {
            return BuildConfig.SUPPORT_CLOUD;
        }
    }

    private static boolean ofCloudCountry() {
        // Four default country codes. A non-empty dash-separated list in shared storage replaces
        // them. For example, "US-GB" gives two codes, while a stored "-" splits into zero parts
        // and the defaults stay.
        String[] clouds = { "US", "CA", "AU", "NZ" };
        String ofCloudCountry = (String)Utility.getShareFileData(GlobalApplication.getInstance(), "SHARE_FILE_KEY_CLOUD_COUNTRY", "");
        if (!TextUtils.isEmpty(ofCloudCountry)) {
            String [] newClouds = ofCloudCountry.split("-");
            if (newClouds.length > 0) {
                clouds = newClouds;
            }
        }
        for (int i = 0; i < clouds.length; i++) {
            // A code matches if it equals, ignoring case, either the locale country or the SIM
            // country.
            if (clouds[i].equalsIgnoreCase(Utility.getUserCountry()) || clouds[i].equalsIgnoreCase(Utility.getUserSimCountry()))
                return true;
        }
        return false;
    }

    /**
     * Clears the existing lists in place rather than replacing them, so the adapter keeps reading
     * the same list objects. The order of the adds below is the order shown in the drawer.
     */
    private void refreshListData() {
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        } else {
            mDataList.clear();
        }
        if (mImageDataList == null) {
            mImageDataList = new ArrayList<>();
        } else {
            mImageDataList.clear();
        }
        configClouds();


        // China builds leave out the store, deals and registration entries even when their URLs
        // exist.
        boolean isChinaVersion = BuildConfig.CHINA_VERSION;
         /* Store */
        if (!TextUtils.isEmpty(ProductRelatedInfo.GetStoreURL()) && !isChinaVersion) {
            // Shown only when a store URL is configured.
            mDataList.add(R.string.sidebar_store_page_title);
            mImageDataList.add(R.drawable.menu_store);
        }

        /* Capture */
        if (!TextUtils.isEmpty("")) {
            mDataList.add(R.string.capture_video);
            mImageDataList.add(R.drawable.menu_video);
        } else {
            Utility.setShareFileData(mContext, "SHARE_FILE_KEY_IS_NEED_SHOW_CAPTURE_RED_POINT", false);
        }

        /* Browse photos*/
        mDataList.add(R.string.my_album_item);
        // The album entry is added unconditionally.
        mImageDataList.add(R.drawable.menu_photo);
        /*Deal*/
        if(!TextUtils.isEmpty(ProductRelatedInfo.GetDealAndNewURL()) && !isChinaVersion) {
            // Deals entry, which needs a deals URL.
            mDataList.add(R.string.sidebar_page_deals_new_item);
            mImageDataList.add(R.drawable.menu_deals);
        }

        /* Register */
        if (!TextUtils.isEmpty(ProductRelatedInfo.GetProductRegistrationURL()) && !isChinaVersion) {
            // When this entry is left out, the else branch stores its red-dot flag as false.
            mDataList.add(R.string.sidebar_product_warranty_page_title);
            mImageDataList.add(R.drawable.menu_product);
        } else {
            Utility.setShareFileData(mContext, "SHARE_FILE_KEY_IS_NEED_SHOW_PRODUCT_REGISTER_RED_POINT", false);
        }

        /* Help */
        String helperUrl = ProductRelatedInfo.GetHelpURL();
        if (!TextUtils.isEmpty(helperUrl)) {
            // A help URL starting with "http" gets the support-centre label, and any other value
            // gets the generic help label. Both labels go to SupportCentreActivity in the click
            // handler.
            mDataList.add(helperUrl.startsWith("http") ? R.string.settings_help_support_centre_item_label : R.string.common_view_help);
            mImageDataList.add(R.drawable.menu_support);
        }

        // Settings and About are always the last two rows.
        mDataList.add(R.string.common_view_settings);
        mImageDataList.add(R.drawable.menu_setting);

        mDataList.add(R.string.about_page_title);
        mImageDataList.add(R.drawable.menu_about);
    }

    /**
     * Despite its name, this only switches the header between the account container and the logo
     * by the SUPPORT_ACCOUNT build flag.
     */
    private void configClouds() {
        View accountRl = mRootView.findViewById(R.id.rl_account_container);
        View logoRl = mRootView.findViewById(R.id.rl_logo_container);
        if (BuildConfig.SUPPORT_ACCOUNT) {
            accountRl.setVisibility(View.VISIBLE);
            logoRl.setVisibility(View.GONE);
        } else {
            accountRl.setVisibility(View.GONE);
            logoRl.setVisibility(View.VISIBLE);
        }
    }

    private void resetCacheMode() {
        // Online uses the normal cache policy and offline prefers cached copies. Running this
        // before each load undoes the LOAD_CACHE_ONLY mode left by an earlier error retry.
        if (Utility.isNetworkAvailable(mContext)) {
            mAdvertiseWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }else {
            mAdvertiseWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    private void setListeners() {
        mCloseAddBtn.setOnClickListener(view -> {
            // Adds the current advert version to the dismissed list, so getAdvertiseUrl skips it
            // from now on. The advert is then hidden and its cache cleared.
            List<String> versionList = Utility.getShareFileData(mContext, "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER_LIST");
            versionList.add(String.valueOf(mCurrentUrlVersion));
            Utility.setShareFileData(mContext, "SHARE_FILE_KEY_SLIDER_ADVERTISE_VER_LIST",versionList);
            mAdvertiseLayout.setVisibility(View.GONE);
            clearWebViewCache();
        });

        mClickListener = view -> {
                // Rows are tagged with Integer resource IDs in onBindViewHolder, and views with
                // any other tag are ignored.
                Object obj = view.getTag();
                if(!(obj instanceof Integer)){
                    return;
                }
                int tag = (Integer) obj;
                if (R.string.sidebar_store_page_title == tag) {
                    mContext.reportEvent("LocalSettings", "sidebarStore");
                    // The store URL is a format template. With country "US" the code becomes "/us"
                    // and is put into the template. With an empty country the template is used
                    // unformatted.
                    String lan = Utility.getUserCountry().toLowerCase();
                    String language = Utility.getCurrentLanguageNoCountry();
                    String storeURL = ProductRelatedInfo.GetStoreURL();
                    String formatedUrl = storeURL;
                    if (!TextUtils.isEmpty(lan)) {
                        String country = "/" + lan;
                        formatedUrl = String.format(storeURL, country);
                    }
                    mContext.gotoWebViewActivity(formatedUrl, Utility.getResString(tag), language);
                    return;
                } else if (R.string.capture_video == tag) {
                    Utility.setShareFileData(mContext, "SHARE_FILE_KEY_IS_NEED_SHOW_CAPTURE_RED_POINT", false);
                    mContext.reportEvent("LocalSettings", "sidebarWebCaptures");
                    String url = "";
                    String capture_title = String.format(Utility.getResString(R.string.capture_video), AppClient.getAppName());
                    mContext.gotoWebViewActivity(url, capture_title);
                    return;
                } else if (R.string.my_album_item == tag) {
                    mContext.goToAlbumActivity();
                } else if (R.string.sidebar_page_deals_new_item == tag) {
                    mContext.reportEvent("LocalSettings", "sidebarDealsNew");
                    // Same country-to-path formatting as the store entry, applied to the deals
                    // URL.
                    String lan = Utility.getUserCountry().toLowerCase();
                    String language = Utility.getCurrentLanguageNoCountry();
                    String storeURL = ProductRelatedInfo.GetDealAndNewURL();
                    String formatedUrl = storeURL;
                    if (!TextUtils.isEmpty(lan)) {
                        String country = "/" + lan;
                        formatedUrl = String.format(storeURL, country);
                    }
                    ((MainActivity) mContext).gotoWebViewActivity(formatedUrl, Utility.getResString(tag), language);
                    return;
                } else if (R.string.sidebar_product_warranty_page_title == tag) {
                    // Clearing the flag hides this row's red dot on the next bind. The branded
                    // client with UI version 1 opens the native registration screen and sets two
                    // static flags, and every other case opens the registration URL in a web view.
                    Utility.setShareFileData(mContext, "SHARE_FILE_KEY_IS_NEED_SHOW_PRODUCT_REGISTER_RED_POINT", false);
                    mContext.reportEvent("LocalSettings", "sidebarProductRegistration");
                    if (AppClient.getIsReolinkClient() && GlobalApplication.registerProductUIVersion == 1) {
                        mContext.reportEvent("Warranty","enterWarrantyViaSider");
                        ProductRegisterFragment.enterWay = 0;
                        Intent intent = new Intent(mContext, RegisterProductActivity.class);
                        mContext.startActivityForResult(intent, REQUEST_CODE_WEB);
                        DeviceListFragment.mRegisterShown = true;
                    } else {
                        String productRegURL = ProductRelatedInfo.GetProductRegistrationURL();
                        mContext.gotoWebViewActivity(productRegURL, Utility.getResString(tag));
                    }
                    return;
                } else if (R.string.about_page_title == tag) {
                    // About, settings and help all cast the host to MainActivity.
                    mContext.reportEvent("LocalSettings", "sidebarAbout");
                    ((MainActivity) mContext).gotoAboutActivity();
                    return;
                } else if (R.string.common_view_settings == tag) {
                    mContext.reportEvent("LocalSettings", "sidebarSettings");
                    ((MainActivity) mContext).gotoSettingsActivity();
                    return;
                } else if (R.string.settings_help_support_centre_item_label == tag
                        || R.string.common_view_help == tag) {
                    // Both help labels lead here, and the label chosen in refreshListData becomes
                    // the screen title.
                    mContext.reportEvent("LocalSettings", "sidebarSupportCenter");
                    MainActivity activity = (MainActivity) mContext;
                    Intent intent = new Intent(activity, SupportCentreActivity.class);
                    intent.putExtra("TITLE_NAME", Utility.getResString(tag));
                    activity.startActivityForResult(intent, REQUEST_CODE_WEB);
                    return;
                }
        };

        mAdvertiseLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Sizes the advert layout once its width is known.
                        int mashup_width = mAdvertiseLayout.getMeasuredWidth();
                        // A width of zero means layout has not measured it yet, so the listener
                        // stays attached. It is removed only once a width is available, so the
                        // sizing runs once.
                        if(mashup_width == 0) return;
                        mAdvertiseLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // keep the advertise at a 544:350 aspect ratio
                        int mashup_height = mashup_width * 350 / 544;

                        // For example, a width of 1080 gives a height of 1080 * 350 / 544 = 694,
                        // since integer division truncates 694.85.
                        ViewGroup.LayoutParams param = mAdvertiseLayout.getLayoutParams();
                        param.height = mashup_height;
                        mAdvertiseLayout.setLayoutParams(param);
                    }
        });
    }

    public void loadData() {
        if (AccountManager.getInstance().isLogin()) {
            // The refresh is asynchronous. On success it rebuilds the header and the menu and
            // notifies the adapter. onFail leaves the current UI unchanged.
            AccountManager.getInstance().refreshAccount(new AccountManager.RefreshAccountDelegate() {
                @Override
                public void onSuccess() {
                    refreshAccountUi();
                    refreshListData();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onFail() {

                }
            });
        }
        // Only the branded client loads an advert, and other clients return here.
        if (!AppClient.getIsReolinkClient()) return;
        loadWebViewIfAllowed();
    }

    private void loadWebViewIfAllowed() {
        if (!AppClient.getIsReolinkClient()) {
            hideWebView();
            return;
        }
        // Each failed guard below hides the layout and clears the cache, so a stale advert is not
        // left on screen.
        String url = getAdvertiseUrl();
        if (mAdvertiseWebView == null) {
            Log.e(TAG, "loadWebViewIfAllowed mAdvertiseWebView is null");
            hideWebView();
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "loadWebViewIfAllowed url is empty");
            hideWebView();
            return;
        }
        resetCacheMode();
        loadWebViewDirectly(url);

    }
    private void hideWebView() {
        mAdvertiseLayout.setVisibility(View.GONE);
        clearWebViewCache();
    }
    private void loadWebViewDirectly(String url) {
        if (url == null) {
            Log.e(getClass().getName(), "(loadWebViewDirectly) --- url is null");
            return;
        }
        // Clears the error flag before loading, so only this load's callbacks decide whether the
        // layout is shown. Empty URLs are filtered out by loadWebViewIfAllowed, and this method
        // only rejects null.
        mIsLoadError = false;
        mAdvertiseWebView.loadUrl(url);
    }
    private TextView mTvAccountName;
    private CircleImageView mAccountIcon;
    private View mAccountBtn;
    public void refreshAccountUi() {
        AccountManager accountManager = AccountManager.getInstance();
        // When logged in, the display name is shown. The icon is loaded only for a non-empty URL
        // and a live activity, because Glide.with rejects a destroyed activity. If the icon URL is
        // empty, the previous image stays.
        if (accountManager != null && accountManager.isLogin()) {
            // Account name
            mTvAccountName.setText(accountManager.getDisplayName());

            // Account icon
            String accountIcon = AccountManager.getInstance().getAccountIconUrl();
            if (!TextUtils.isEmpty(accountIcon) && mContext != null && !mContext.isFinishing() && !mContext.isDestroyed()) {
                Glide.with(mContext).load(accountIcon).into(mAccountIcon);
            }
        } else {
            // Account name
            mTvAccountName.setText(Utility.getResString(R.string.account_center_account_login_button));

            // Default icon
            mAccountIcon.setImageResource(R.drawable.account_icon_logout);
        }
    }
    public void onStart() {
        refreshAccountUi();
        if (!TextUtils.isEmpty("")) {
            ((MainActivity)mContext).reportEvent("LocalSettings", "sidebarShowWebCapturesEntry");
        }
        // Rebuilds the menu on each start, so flags and URLs changed elsewhere are reflected. The
        // adapter null check covers a controller whose constructor returned early.
        refreshListData();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    private String getAdvertiseUrl() {
        // Returns an empty string when no advert data has been loaded.
        ArrayList<AdvertiseBean> advertiseList = RequestDataOnLaunchManager.getInstance().getAdvertiseResult();
        if (advertiseList == null || advertiseList.size() == 0) {
            Log.e(TAG, "advertise is null");
            return "";
        }
        int urlVersion;
        AdvertiseBean adBean;
        List<AdvertiseBean.Country> countryList;
        boolean isInCountry = false;
        boolean isInTime = false;
        String lan;
        List<Map<String, String>> urlList;
        String url = "";

        // Adverts are checked in list order. The first one that has a matching country, is inside
        // its time window, has a URL for the current language and has a version not yet dismissed
        // wins. If none qualifies, the result is an empty string.
        for (int i = 0; i < advertiseList.size(); i++) {
            adBean = advertiseList.get(i);
            countryList = adBean.getAvailableCountries();
            url = "";
            isInCountry = false;
            isInTime = false;
            if (countryList != null && countryList.size() > 0) {
                for (int j = 0; j < countryList.size(); j++) {
                    String userCoutry = Utility.getUserCountry();
                    String userSimCountry = Utility.getUserSimCountry();
                    // The loop stops at the first country entry that matches and is inside its
                    // window. A match outside the window keeps scanning, so isInCountry reflects
                    // the last entry checked.
                    isInCountry = countryList.get(j).getCountryName().equalsIgnoreCase(userCoutry) || countryList.get(j).getCountryName().equalsIgnoreCase(userSimCountry);
                    if (isInCountry) {
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        long startTime = countryList.get(j).getCountryStartTime();
                        long endTime = countryList.get(j).getCountryEndTime();
                        // Both bounds are strict, so a current time exactly equal to the start or
                        // end time does not count.
                        if (currentTime > startTime && currentTime < endTime) {
                            isInTime = true;
                            break;
                        }
                    }
                }
            }
            if (isInCountry && isInTime) {
                // The language is cut at the first dash: "en-US" becomes "en". That code is the
                // key looked up in each URL map, and the first non-empty value found is used.
                lan = Utility.getCurrentLanguage();
                String[] arr = lan.split("-");
                if(arr.length > 0){
                    lan = arr[0];
                } else {
                    lan = "";
                }
                urlList = adBean.getUrl();
                for (int j = 0; j < urlList.size(); j++) {
                    Map<String, String> urlMap = urlList.get(j);
                    if (!TextUtils.isEmpty(lan)) {
                        url = urlMap.get(lan);
                        if (!TextUtils.isEmpty(url)) {
                            break;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(url)) {
                urlVersion = adBean.getVersion();
                mCurrentUrlVersion = urlVersion;
                // For example, if versions 3 and 5 both qualify and 3 was dismissed, the URL is
                // cleared and the loop moves on. Version 5's URL is then returned, with
                // mCurrentUrlVersion set to 5.
                if (!versionHasAlreadyShown(mCurrentUrlVersion)) {
                    break;
                } else {
                    Log.d(TAG, "getAdvertiseUrl mCurrentUrlVersion has already been shown");
                    url = "";
                }
            }
        }
        return url;
    }

    private boolean versionHasAlreadyShown(int currentUrlVersion) {
        // Dismissed versions are stored as strings and parsed back to int for the comparison.
        List<String> versionList = Utility.getShareFileData(mContext,"SHARE_FILE_KEY_SLIDER_ADVERTISE_VER_LIST");
        if (versionList != null && versionList.size() > 0) {
            for (int i = 0; i < versionList.size(); i++) {
                int version = Integer.parseInt(versionList.get(i));
                if (version == currentUrlVersion) {
                    return true;
                }
            }
        }
        return false;
    }


    public void clearWebViewCache() {
        // Passing true removes disk-cached files as well as the in-memory cache.
        mAdvertiseWebView.clearCache(true);
    }

}
