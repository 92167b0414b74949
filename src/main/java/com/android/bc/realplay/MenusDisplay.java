package com.android.bc.realplay;

/**
 * A console page whose menu buttons depend on the current channel's abilities.
 */
public interface MenusDisplay {

    void reloadMenus();
}
