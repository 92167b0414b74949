package com.android.bc.deviceList;

import android.os.Bundle;

import com.android.bc.devicemanager.Channel;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;

/**
 * Carries the arguments of one RF action request so the SDK reply can be handed back together with
 * them.
 */
public final class ActionGroupSetTaskCallback implements ICallbackDelegate {
   public final ActionGroupSetTask task;
   public final Channel channel;
   public final RFDetector detector;
   public final boolean flag1;
   public final boolean flag2;
   public final boolean flag3;
   public final boolean flag4;
   public final boolean flag5;

   public ActionGroupSetTaskCallback(ActionGroupSetTask task, Channel channel, RFDetector detector, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
      this.task = task;
      this.channel = channel;
      this.detector = detector;
      this.flag1 = flag1;
      this.flag2 = flag2;
      this.flag3 = flag3;
      this.flag4 = flag4;
      this.flag5 = flag5;
   }

   @Override
   public final void resultCallback(Object result, BC_RSP_CODE code, Bundle bundle) {
      // Passes the stored values unchanged, followed by the SDK result, code and bundle.
      this.task.setRfActionsResult(this.channel, this.detector, this.flag1, this.flag2, this.flag3, this.flag4, this.flag5, result, code, bundle);
   }
}
