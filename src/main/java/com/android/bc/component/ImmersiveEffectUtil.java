package com.android.bc.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.bc.util.Utility;

/**
 * Lets the pages draw under a transparent status bar. When that is on, the title bars add a
 * placeholder of the status bar's height (navigationAddHolder) so their content starts below it.
 */
public class ImmersiveEffectUtil {
    private static final String TAG = "ImmersiveEffectUtil";
    private static final int DEFAULT_STATUS_BAR_DP = 24;

    private ImmersiveEffectUtil() {
    }

    /**
     * @return true when the status bar is made transparent over the content, so a page's top
     * must leave room for it.
     */
    public static boolean navigationAddHolder() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Makes the status bar transparent and lets the content lie under it.
     */
    public static void transparentStatusAndLiftContent(Window window) {
        if (window == null || !navigationAddHolder()) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decor.setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar icons by day, light ones at night.
     */
    public static void adjustNightMode(Window window) {
        adaptStatusLight(window, !Utility.getIsNightMode());
    }

    /**
     * @param isLightBackground true when the page under the status bar is light, so the icons
     *                          must be dark to be seen.
     */
    public static void adaptStatusLight(Window window, boolean isLightBackground) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isLightBackground) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            int height = context.getResources().getDimensionPixelSize(resId);
            if (height > 0) {
                return height;
            }
        }
        return (int) (DEFAULT_STATUS_BAR_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
