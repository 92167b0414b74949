/*
 * Holds product-specific constants for this build: feature switches, client and product names,
 * defaults for a newly added device, web and follow-us links, and the UDP push server host. Three
 * switches form a chain: the reset-tip flag copies IS_FORCE_CHANGE_UNSAFE_PASSWORD, and the
 * bulletin flag copies the reset-tip flag, so changing that first constant changes all three. The
 * help, store, deals and registration links are looked up from string resources on each call. The
 * About, privacy and terms links are fixed literals.
 */
package com.android.bc.info;

import com.android.bc.R;
import com.android.bc.util.Utility;

public class ProductRelatedInfo {

    //是否强制修改不安全密码
    public static final Boolean IS_FORCE_CHANGE_UNSAFE_PASSWORD = true;

    //设备重置提示中是否显示App名字
    public final static Boolean IS_SHOW_APP_NAME_IN_RESET_DEVICE_TIP = IS_FORCE_CHANGE_UNSAFE_PASSWORD;

    //是否支持公告和强制升级功能
    public final static Boolean IS_SUPPORT_BULLETIN_AND_FORCE_UPDATE = IS_SHOW_APP_NAME_IN_RESET_DEVICE_TIP;

    //客户端英文名称
    public static final String CLIENT_NAME = "Camvendor";

    //设备列表是否显示“购买”按钮，以及购买链接
    public static final Boolean IS_SHOW_BUY_BUTTON_IN_DEVICE_LIST = false;
    /**
     * Declared as a pair with the false button flag above.
     */
    public static final String BUY_LINK_IN_DEVICE_LIST = "";

    //客户端名字
    public static final String APP_NAME = CLIENT_NAME;
    //产品名字
    public static final String BASE_PRODUCT_NAME = "Camvendor Drive";
    //客户端默认设备名
    public static final String DEFAULT_DEVICE_NAME = "My Device";

    //新增设备时，设备端口默认值
    public static final String DEFAULT_DEVICE_PORT = "9000";
    //新增设备时，设备用户名默认值
    public static final String DEFAULT_DEVICE_USER_NAME = "admin";
    //新增设备时，设备密码默认值
    public static final String DEFAULT_DEVICE_PASSWORD = "";
    //新增电池设备时，默认密码
    public static final String DEFAULT_BATTERY_DEVICE_PASSWORD = "";



    //-------------------------------------------------------------------------------
    // 帮助链接
    //Help
    public static String GetHelpURL() {
        // Looked up through Utility.getResString on every call instead of being stored as a
        // constant, unlike the About, privacy and terms links below.
        return Utility.getResString(R.string.reolink_sidebar_page_support_link_ch);
    }
    public static String GetStoreURL() {
        return Utility.getResString(R.string.reolink_sidebar_page_store_item_link_ch);
    }
    //Deals & New
    public static String GetDealAndNewURL() {
        return Utility.getResString(R.string.reolink_sidebar_page_deals_new_item_link);
    }
    // 侧边栏的【产品注册】入口链接
    public static String GetProductRegistrationURL() {
        return Utility.getResString(R.string.reolink_sidebar_page_product_warranty_registration_item_link);
    }
    //About
    public static String GetAboutURL() {
        // A fixed literal, so unlike the resource-backed links above it does not depend on
        // resource lookup.
        return "https://camvendor.example/about-us/";
    }
    //Privacy
    public static String GetPolicyURL() {
        return "https://camvendor.example/privacy-policy/";
    }
    //Terms & Condition
    public static String GetTermsURL() {
        return "https://camvendor.example/terms-of-use/";
    }

    //其它公众号平台
    public final static String FOLLOW_US_FACEBOOK_WEB_URL = "";
    public final static String FOLLOW_US_FACEBOOK_APP_URL = "";

    public final static String FOLLOW_US_TWITTER_WEB_URL = "";
    public final static String FOLLOW_US_TWITTER_APP_URL = "";

    public final static String FOLLOW_US_YOUTUBE_WEB_URL = "";
    public final static String FOLLOW_US_YOUTUBE_APP_URL = "";

    public final static String FOLLOW_US_INSTAGRAM_WEB_URL = "";
    public final static String FOLLOW_US_INSTAGRAM_APP_URL = "";

    //===================================================================
    //推送服务器
    public static final String UDP_PUSH_SERVER = "push.camvendor.example";
    /**
     * The same "camvendor" text that AppClient uses for its paths, database and preference names.
     */
    public static final String SUB_FILE_NAME = "camvendor";

    //-------------------------------------------------------------------------------
    public static final String CAPTURE_URL = "";
    //重置设备页面中的 “帮助链接”页面
    public static final String APP_RESET_DEVICE_HELP_URL = "";
    public static final String PC_RESET_DEVICE_HELP_URL = "";



}
