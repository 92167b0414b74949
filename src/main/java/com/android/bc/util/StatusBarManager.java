package com.android.bc.util;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Switches the status bar icons and text between dark (for light screens) and light (for dark
 * screens such as the camera preview).
 */
public class StatusBarManager {
    private static final String TAG = "StatusBarManager";

    private static volatile StatusBarManager sInstance;

    private StatusBarManager() {
    }

    public static StatusBarManager getInstance() {
        if (sInstance == null) {
            synchronized (StatusBarManager.class) {
                if (sInstance == null) {
                    sInstance = new StatusBarManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param isDark true for dark status bar text and icons, false for light ones
     */
    public void setStatusBarTextColor(Window window, boolean isDark) {
        if (window == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(isDark ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
                return;
            }
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (isDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }
}
