package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.util.Log;

import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;

/**
 * Handles the reply for one bind attempt and keeps its list position for error reporting.
 */
class CameraBindBaseFragment$3$1 extends Object implements ICallbackDelegate
{
    final CameraBindBaseFragment$3 parent;
    final int ret;
    final int position;

    CameraBindBaseFragment$3$1(CameraBindBaseFragment$3 outerClass, int bindRet, int bindPosition)
    {
        super();
        this.parent = outerClass;
        this.ret = bindRet;
        this.position = bindPosition;
    }

    @Override
    public void resultCallback(Object sender, BC_RSP_CODE ret, Bundle data)
    {
        if(BC_RSP_CODE.E_BC_RSP_OK != ret) {
            // this.ret is the bind result from the constructor, not the reply code.
            Log.d(this.getClass().getName(), "fortest (failCallback) --- ret = " + this.ret);
            this.parent.this$0.onBindError(this.position);
        } else {
            this.parent.this$0.setNavProgress(false);
            this.parent.this$0.callGetDataOnEnterPage();
        }
    }
}
