/*
 * Edits the numeric PIR sensitivity value and the reduce-false-alarm toggle of the current
 * device's RF detector. The seek bar (max 99) runs opposite to the value: progress = 100 - value,
 * so a stored value of 30 puts the bar at 70. Releasing the bar or tapping the toggle sends the
 * full RF configuration with the new value and toggle state, keeping the stored mode and other
 * settings. Only an OK reply copies the value and flag into the cached RFDetector. As in the mode
 * page, mCallback is swapped on each send and unsubscribed on destroy.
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
import com.android.bc.component.LoadingImage;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.ICallbackDelegate;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.RF.RFDetector;
import com.android.bc.util.Utility;

public class PirSensitivityValueAdjustFragment extends BCFragment {


		private BCNavigationBar mTitleBar;

		private TextView mValueTv;

		private ImageView imDemoValue;

		private BCSeekBar mSeekBar;

		private TextView mTvSenInfo;
		private ImageView mToggle;

		private ICallbackDelegate mCallback;
	    private LoadingImage mLoad;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflates a different layout from the mode page, one that also holds the loading view
			// and the toggle.
			return inflater.inflate(R.layout.sensitivity_adjust_layout, container, false);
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
				mLoad = (LoadingImage) view.findViewById(R.id.load_view);
				mTvSenInfo = view.findViewById(R.id.tv_sen_info);
				mToggle = view.findViewById(R.id.im_remote_toggle);
				mTitleBar.setTitle(R.string.common_Sensitivity);
				mTitleBar.hideRightButton();
				mTitleBar.setDividerVisible(false);
				imDemoValue = (ImageView) view.findViewById(R.id.im_demo_value);

				RFDetector rfDetector = getRfDetector();
				if (rfDetector == null) {
						Log.e(getClass().getName(), "(onActivityCreated) --- rfDetector is null");
						return;
				}

				mSeekBar.setMax(99);

				int sensitivityValue = rfDetector.getSensitivityValue();

				int selectedProgress = sensitivityToProgress(sensitivityValue);
				mSeekBar.setProgress(selectedProgress);
				mSeekBar.setLastTimeProgress(selectedProgress);
				setListener();
				// The label gets progress + 1, so a stored value of 30 (progress 70) shows the
				// high text with 71.
				refreshItemBySensitivity(selectedProgress + 1);
				mToggle.setSelected(rfDetector.isReduceFalseAlarm());
		}



		private RFDetector getRfDetector() {
				// A NullPointerException during the lookup, such as no current device, is turned
				// into a null return.
				RFDetector rfDetector;
				try {
						rfDetector = GlobalAppManager.getInstance().getCurrentGlDevice().getRFDetector();
				} catch (NullPointerException e) {
						return null;
				}
				return rfDetector;
		}

		private void setImage(int progress) {

				// Called with progress + 1, so bar 66 (67) is high, bar 32 (33) is mid, and bar 31
				// (32) is low.
				if (progress > 66 ) {
						imDemoValue.setImageResource(R.drawable.sensi_small);
						mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high_describe);
				} else if(progress < 33){
						imDemoValue.setImageResource(R.drawable.sensi_big);
						mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low_describe);
				} else {
						imDemoValue.setImageResource(R.drawable.sensi_mid);
						mTvSenInfo.setText(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid_describe);
				}
		}

	private void setListener() {
			mToggle.setOnClickListener(v -> {

					// The selection flips first, so the state sent is the new one, paired with the
					// current bar position converted to a value.
					v.setSelected(!v.isSelected());
					setRfInfo(v.isSelected(), progressToSensitivity((int) mSeekBar.getProgress()));
			});
			mSeekBar.setOnSeekBarChangeListener(new BCSeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(BCSeekBar seekbar, int progress, boolean fromUser) {
							 refreshItemBySensitivity(progress + 1);
							 // The image is refreshed only while dragging, not on release or at
							 // start.
							 setImage(progress + 1);
					}

					@Override
					public void onStartTrackingTouch(BCSeekBar seekbar) {

					}

					@Override
					public void onStopTrackingTouch(BCSeekBar seekbar) {
							int progress = (int) seekbar.getProgress();
							Log.d(getClass().getName(), "fortest (onStopTrackingTouch) --- progress = " + progress);
							refreshItemBySensitivity(progress + 1);
							// The command is sent only on release, with the toggle's current state
							// and the released position converted, for example progress 0 sends
							// 100 and progress 99 sends 1.
							setRfInfo(mToggle.isSelected(), progressToSensitivity(progress));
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
		    // mCallback is still null if nothing was ever sent.
		    CMDSubscriptionCenter.unsubscribe(getGlobalSelDevice(), mCallback);
		    super.onDestroy();
		}

		private void refreshItemBySensitivity(int sensitivityValue) {
		    // Each resource string is a format with one string slot that receives the number.
		    String res_mid = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_mid);
			String res_high = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_high);
			String res_low = Utility.getResString(R.string.device_pir_settings_sensitivity_settings_page_sensitivity_low);
			String format = res_mid;
			// Below 33 uses the low text and above 66 the high text. 33 through 66 stay mid.
			if (sensitivityValue < 33) {
				format = res_low;
			} else if(sensitivityValue > 66) {
				format = res_high;
			}

			mValueTv.setText(String.format(format, sensitivityValue + ""));
		}

		public void setRfInfo(boolean reduce, int senseValue) {
				RFDetector rfDetector = getRfDetector();
				if (rfDetector == null) {
						return;
				}
				Device device = getGlobalSelDevice();
				CMDSubscriptionCenter.unsubscribe(device, mCallback);
				// Captures reduce and senseValue, so an OK reply stores exactly the pair that was
				// sent.
				mCallback = (result, errorCode, data) -> {
				    if (BC_RSP_CODE.E_BC_RSP_TIMEOUT == errorCode) {
							return;
				    }
				    if (BC_RSP_CODE.E_BC_RSP_OK != errorCode) {
							return;
				    }
				    RFDetector currentDetector = getRfDetector();
				    if (currentDetector != null) {
							currentDetector.setIsReduceFalseAlarm(reduce);
							currentDetector.setSensitivityValue(senseValue);
				    }
				};
				Device.DeviceCommand command = new Device.DeviceCommand() {
					@Override
					public int sendCommand() {
							// The stored mode is kept, and only the value and reduce flag come
							// from the arguments. All other fields come from the detector captured
							// when setRfInfo ran.
							return device.remoteSetRfAlarmCfgJni(rfDetector.isCopyTo(), rfDetector.getRfId(),
								rfDetector.getIsEnable(), rfDetector.getInvalid(), rfDetector.getIsAudioWarning(),
								rfDetector.getIsSendPush(), rfDetector.getIsSendEmail(), rfDetector.getIsRecord(),
								rfDetector.getTimeTable(), rfDetector.getSensitivityMode(), senseValue, reduce);
					}
					@Override
					public void onFail(BC_DEVICE_STATE_E resCode, int res) {

					}
				};
				device.postAsync(command, BC_CMD_E.E_BC_CMD_SET_RF_CFG, mCallback);
		}

		/**
		 * 100 - x both ways makes the two conversions inverse to each other: progress 70 gives
		 * value 30, and value 30 gives progress 70.
		 */
		private int progressToSensitivity(int progress) {
			return 100 - progress;
		}

		private int sensitivityToProgress(int sensitivityValue) {
			return 100 - sensitivityValue;
		}
}
