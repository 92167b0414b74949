/*
 * Lets the user pick one of three PIR sensitivity modes (0 low, 1 mid, 2 high) for the current
 * device's RF detector, using a seek bar with max 99. On start, the stored mode becomes a bar
 * position: 0, half the max, or the max. While dragging, the label, demo image and description
 * follow the position. On release, the bar snaps to the chosen mode's position and setRfInfo sends
 * that mode to the device. The command resends all the detector's other settings with only the
 * mode changed. Only an OK reply writes the mode back into the cached RFDetector. mCallback holds
 * the current reply subscription: it is replaced on each send and unsubscribed in onDestroy.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCSeekBar;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

public class PirSensitivityModeFragment extends BCFragment {


		private BCNavigationBar mTitleBar;

		private TextView mValueTv;

		private ImageView imDemoValue;

		private BCSeekBar mSeekBar;

		private TextView mTvSenInfo;

		/**
		 * Only the newest callback stays subscribed, because setRfInfo unsubscribes the previous
		 * one before each send, so only the latest reply updates the detector.
		 */
		private ICallbackDelegate mCallback;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				return inflater.inflate(R.layout.sensitivity_mode_fragment, container, false);
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
				super.onActivityCreated(savedInstanceState);

				View view = getView();
				mTitleBar = (BCNavigationBar) view.findViewById(R.id.navigator);
				mValueTv = (TextView) view.findViewById(R.id.sensitivity_value);

				mSeekBar = (BCSeekBar) view.findViewById(R.id.seek_bar);
				mSeekBar.setIsMagnifyWhenTouched(false);

				mSeekBar.setUnpressedRollerHeight((int) Utility.dip2px(30));

				mSeekBar.setRollerStyle(1);

				mTitleBar.setTitle(R.string.common_Sensitivity);
				mTitleBar.hideRightButton();
				imDemoValue = (ImageView) view.findViewById(R.id.im_demo_value);
				RFDetector rfDetector = getRfDetector();
				// Without a detector the bar gets no max and no listener, so the page shows the
				// bare layout.
				if (rfDetector == null) {
						Log.e(getClass().getName(), "(onActivityCreated) --- rfDetector is null");
						return;
				}

				mSeekBar.setMax(99);
				mTvSenInfo = view.findViewById(R.id.tv_sen_info);
				int alarmMode = rfDetector.getSensitivityMode();

				// 0 = low, 1 = mid, 2 = high
				int  progress = 0;
				// Mid uses half of the bar's max, truncated, so a max of 99 gives 49. Any mode
				// other than 0, 1 or 2 leaves the progress at 0.
				switch (alarmMode) {
					case 0:
							progress = 0;
							break;
					case 1:
							progress = (int) (mSeekBar.getMaxProgress() / 2);
							break;
					case 2:
							progress = (int) mSeekBar.getMaxProgress();
							break;
				}
				mSeekBar.setProgress( progress);
				mSeekBar.setLastTimeProgress(progress);
				setImage(progress);
				setListener();
				refreshItemBySensitivity(rfDetector.getSensitivityMode());
		}

		/**
		 * Above 66 counts as high, 33 and below as low, and 34 through 66 as mid.
		 */
		private void setImage(int progress) {

				if (progress > 66 ) {
						imDemoValue.setImageResource(R.drawable.sensi_small);
						mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high_describe);
				} else if(progress <= 33){
						imDemoValue.setImageResource(R.drawable.sensi_big);
						mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe);
				} else {
						imDemoValue.setImageResource(R.drawable.sensi_mid);
						mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid_describe);
					}
		}

		private RFDetector getRfDetector() {
				// A NullPointerException anywhere along the lookup, such as no current device, is
				// turned into a null return.
				RFDetector rfDetector;
				try {
						rfDetector = GlobalAppManager.getInstance().getCurrentGlDevice().getRFDetector();
				} catch (NullPointerException e) {
						return null;
				}
				return rfDetector;
		}

	private void setListener() {
			mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(BCSeekBar seekbar, int progress, boolean fromUser) {
							// Mid is the default. Progress 67–99 maps to high (2) and 0–33 to low
							// (0), so 50 gives mid and 34 is the lowest mid value.
							int alarmMode = 1;
							 if (progress >66  && progress < 100) {
									 alarmMode = 2;
							 } else if (progress >= 0 && progress <= 33) {
									 alarmMode = 0;
							 }
							 refreshItemBySensitivity(alarmMode);
							 setImage(progress);
					}

					@Override
					public void onStartTrackingTouch(BCSeekBar seekbar) {

					}

					@Override
					public void onStopTrackingTouch(BCSeekBar seekbar) {
							int progress = (int) seekbar.getProgress();
							Log.d(getClass().getName(), "fortest (onStopTrackingTouch) --- progress = " + progress);
							int alarmMode = 1;
							// This is the snap target. Releasing at 80 gives high and the max,
							// releasing at 20 gives 0, and releasing at 50 gives half the max.
							float newProgress = 0;
							if (progress >66  && progress < 100) {
									alarmMode = 2;
									newProgress = mSeekBar.getMaxProgress();
							} else if (progress >= 0 && progress <= 33) {
									alarmMode = 0;
									newProgress = 0;
							} else {
									newProgress = (int) mSeekBar.getMaxProgress() / 2;
							}
							refreshItemBySensitivity(alarmMode);
							// The image follows the released position, which lies in the same band
							// as the snap target.
							setImage(progress);
							// snap the bar to the position of the chosen mode
							mSeekBar.setProgress((int) newProgress);
							// The mode is sent only on release, not while dragging, so one drag
							// sends one command.
							setRfInfo(alarmMode);
					}
			});

			mTitleBar.setLeftClickListener(v -> onBackPressed());

	}

		@Override
		public boolean onBackPressed() {
				this.backToLastFragment();
				return true;
		}

		@Override
		public void onDestroy() {
				// mCallback is still null if no mode was ever sent.
				CMDSubscriptionCenter.unsubscribe(getGlobalSelDevice(), mCallback);
				super.onDestroy();
		}

		private void refreshItemBySensitivity(int alarmMode) {
				// High is the fallback, so mode 2 and any unrecognised mode both show High.
				int res = R.string.common_High;
				switch (alarmMode) {
					case 1:
							res = R.string.alarm_settings_page_sensitivity_mid;
							break;
					case 0:
							res = R.string.common_Low;
							break;
					default:
				}
				mValueTv.setText(res);
		}

		public void setRfInfo(int senseMode) {
				// The detector is captured now, and sendCommand reads its other settings from this
				// object when the command runs.
				RFDetector rfDetector = getRfDetector();
				if (rfDetector == null) {
						return;
				}
				Device device = getGlobalSelDevice();
				CMDSubscriptionCenter.unsubscribe(device, mCallback);
				mCallback = new ICallbackDelegate() {
						@Override
						public void resultCallback(Object result, BC_RSP_CODE errorCode, Bundle data) {
								// On a timeout or any non-OK code the cache stays unchanged,
								// although the bar already shows the new mode.
								if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == errorCode) {
										return;
								}
								if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
										return;
								}
								Log.d(getClass().getName(), "fortest (successCallback) --- senseMode = "  + senseMode);
								// The detector is looked up again when the reply arrives and is
								// updated only if one is still available.
								RFDetector currentDetector = getRfDetector();
								if (currentDetector != null) {
										currentDetector.setSensitivityMode(senseMode);
								}
						}
				};
				Device.DeviceCommand command = new Device.DeviceCommand() {
						@Override
						public int sendCommand() {
								// Everything except senseMode is copied from the captured
								// detector, so the full configuration is resent with only the mode
								// changed.
								return device.remoteSetRfAlarmCfgJni(rfDetector.isCopyTo(), rfDetector.getRfId(),
										rfDetector.getIsEnable(), rfDetector.getInvalid(), rfDetector.getIsAudioWarning(),
										rfDetector.getIsSendPush(), rfDetector.getIsSendEmail(), rfDetector.getIsRecord(),
										rfDetector.getTimeTable(), senseMode, rfDetector.getSensitivityValue(), rfDetector.isReduceFalseAlarm());
						}
						@Override
						public void onFail(BC_DEVICE_STATE_E resCode, int res) {

						}
				};
				// The reply is delivered to mCallback under the SET_RF_CFG command type.
				device.postAsync(command, BC_CMD_E.E_BC_CMD_SET_RF_CFG, mCallback);
		}
}
