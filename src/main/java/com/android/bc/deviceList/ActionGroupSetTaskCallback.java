/*
 * Carries one RF detector's requested settings through an asynchronous call. The task, channel,
 * detector and the PIR, audio, push, email and record flags are fixed at construction.
 * resultCallback hands them unchanged to ActionGroupSetTask.setRfActionsResult, together with the
 * result, response code and bundle, so each response stays tied to the request that produced it.
 */
package com.android.bc.deviceList;

import android.os.Bundle;

import com.android.bc.devicemanager.Channel;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;

public final class ActionGroupSetTaskCallback implements ICallbackDelegate {
   public final ActionGroupSetTask task;
   public final Channel channel;
   public final RFDetector detector;
   public final boolean isPirEnable;
   public final boolean isAudioOn;
   public final boolean isPushOn;
   public final boolean isEmailOn;
   public final boolean isRecordOn;

   public ActionGroupSetTaskCallback(ActionGroupSetTask task, Channel channel, RFDetector detector, boolean isPirEnable, boolean isAudioOn, boolean isPushOn, boolean isEmailOn, boolean isRecordOn) {
      this.task = task;
      this.channel = channel;
      this.detector = detector;
      this.isPirEnable = isPirEnable;
      this.isAudioOn = isAudioOn;
      this.isPushOn = isPushOn;
      this.isEmailOn = isEmailOn;
      this.isRecordOn = isRecordOn;
   }

   @Override
   public final void resultCallback(Object result, BC_RSP_CODE code, Bundle bundle) {
      this.task.setRfActionsResult(this.channel, this.detector, this.isPirEnable, this.isAudioOn, this.isPushOn, this.isEmailOn, this.isRecordOn, result, code, bundle);
   }
}
