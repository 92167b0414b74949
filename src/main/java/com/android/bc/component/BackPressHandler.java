package com.android.bc.component;

/**
 * Something that can take the back key before its host acts on it.
 */
public interface BackPressHandler {
    /**
     * @return true when the back press has been handled here.
     */
    boolean onBackPressed();
}
