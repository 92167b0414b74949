/*
 * Player exception page whose constructor calls the overridable setListener hook, which does
 * nothing in this class.
 */
package com.android.bc.bcplayer;

import com.android.bc.bcsurface.BCGLPlayerExceptionPage;

public class BCPlayerExceptionPage extends BCGLPlayerExceptionPage {

    /**********  Constructor Part Begin     **********/

    public BCPlayerExceptionPage() {
        super();

        setListener();
    }

    public void setListener() {
    }
}
