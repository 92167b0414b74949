/*
 * Renames the selected device remotely and stores the new name locally. On entry the edit field is
 * filled with the device's current name, and every edit is copied into mTempDeviceName. A save can
 * come from the navigation bar, the title button or the leave dialog. It checks the input, then on
 * the device's own queue sends the name command and subscribes one reused callback. That callback
 * copies mSavingDeviceName into the device objects and the database, then goes back. Going back
 * compares the stored name with mTempDeviceName to decide whether to offer a save first.
 */
package com.android.bc.remoteConfig;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCToast;
import com.android.bc.component.RemoteEditLayout;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.UIHandler;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.util.Utility;

public class DeviceNameChangeFragment extends BaseRemoteLoadFragment {
	private RemoteEditLayout mNameEditText;
	private BaseSaveCallback mSaveCallback;
	/**
	 * Follows the field content as the user types and is set to the trimmed name on save.
	 * backToLastFragment compares it with the device's stored name.
	 */
	String mTempDeviceName;
	/**
	 * Holds the trimmed name of the latest save. The response callback applies this value, not
	 * whatever the field holds when the reply arrives.
	 */
	private String mSavingDeviceName;

	@Override
	protected int getContainerLayoutRes() {
		return R.layout.device_name_edit_layout;
	}

	@Override
	protected int getTitleTextRes() {
		return R.string.device_edit_name_page_title;
	}

	@Override
	protected boolean isHideContainerByDefault() {
		return false;
	}

	@Override
	protected boolean onFragmentHiddenChanged(boolean hidden) {
		return false;
	}

	@Override
	protected void findContainerChildViews() {
		View mainView = getView();
		if (mainView == null) {
			return;
		}
		mNameEditText = mainView.findViewById(R.id.edit_device_name_text);
		mNameEditText.setIsCanShowTipsButton(true, Utility.getResString(R.string.edit_rule_1));
		showSaveButton();
		reportEvent("RemoteConfig    ", "enterEditDeviceNamePage");
		mBCNavigationBar.showEditPageBarMode();

	}

	@Override
	protected void refreshDataAndItems() {
	}

	@Override
	protected void callGetDataOnEnterPage() {
		// The field starts with the device's current name, so backToLastFragment sees no change
		// until the user edits it.
		mTempDeviceName = mSelGlobalDevice.getDeviceName();
		mNameEditText.setData("", mTempDeviceName,
				Utility.getResString(R.string.common_view_name_placeholder),
				31, 1);
		mNameEditText.getRightEt().setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Keeping mTempDeviceName in step with the field is what lets the back check detect
		// unsaved edits.
		mNameEditText.setOnContentChanged(content -> mTempDeviceName = content);
		mBCNavigationBar.getLeftTv().setOnClickListener(view -> backToLastFragment());
		mBCNavigationBar.getRightTextView().setOnClickListener(view -> saveData(true));
	}

	@Override
	public void backToLastFragment() {
		// This is an exact string comparison, so an untrimmed edit counts as a change. After a
		// successful save both values hold the same trimmed name, so the page closes without
		// asking again, unless the field was edited during the save.
		if (!mSelGlobalDevice.getDeviceName().equals(mTempDeviceName)) {
			mSafeInfoDialog = new BCDialogBuilder(getContext())
					.setTitle(getTitleTextRes())
					.setMessage(R.string.remote_config_page_back_to_save_dialog_message)
					.setPositiveButton(R.string.common_dialog_yes_button, (dialog, which) -> saveData(true))
					.setNegativeButton(R.string.common_dialog_no_button, (dialog, which) -> {
						hideSoftInput();
						super.backToLastFragment();
					}).create();
			mSafeInfoDialog.show();
		} else {
			hideSoftInput();
			super.backToLastFragment();
		}
	}

	/**
	 * Save Data
	 */
	private void saveData(boolean isExitAfterSuccess) {
		// The checks run in order: missing device, then admin rights, then an empty name. Each one
		// stops before the progress bar appears or anything is sent.
		if (null == mSelGlobalDevice) {
			Utility.showErrorTag();
			return;
		}

		if (!mSelGlobalDevice.getHasAdminPermission()) {
			showFailed(R.string.common_no_admin_permission_message);
			return;
		}

		String tempDeviceName = mNameEditText.getContent().trim();

		// Trimming happens first, so input of only spaces, such as "   ", becomes "" and is
		// rejected here.
		if (TextUtils.isEmpty(tempDeviceName)) {
			Utility.showToast(R.string.device_edit_page_device_name_is_null);
			return;
		}
		mBCNavigationBar.showProgress();
		// For input "  Garage ", both fields become "Garage". After a successful save the stored
		// name is also "Garage", so the back check finds a match.
		mTempDeviceName = tempDeviceName;
		mSavingDeviceName = tempDeviceName;
		setNotIPCDeviceName(isExitAfterSuccess);
	}

	/**
	 * Set non IPC name
	 */
	private void setNotIPCDeviceName(boolean isExitAfterSuccess) {
		// This runs on the device's posted queue, not the UI thread. Failures therefore go through
		// showSetFailedUi, which moves the UI work back to the main thread.
		mSelGlobalDevice.post(() -> {

			if (!openDeviceAndRefreshUIBeforeSet(mSelGlobalDevice)) {
				showSetFailedUi();
				return;
			}


			// A non-zero return means the command was not sent, so no callback is subscribed and
			// the failure is reported at once.
			if (0 != mSelGlobalDevice.setGeneralConfigDeviceNameJni(mSavingDeviceName)) {
				showSetFailedUi();
				return;
			}
			// The callback is created once and reused. It reads mSavingDeviceName when the response
			// arrives, not when it subscribes.
			if (null == mSaveCallback) {
				mSaveCallback = new BaseSaveCallback() {
					@Override
					public void resultCallback(Object userObject, BC_RSP_CODE rspCode, Bundle bundle) {
						if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
							showSetFailedUi();
							return;
						}

						mSelGlobalDevice.setDeviceName(mSavingDeviceName);
						mEditDevice.setDeviceName(mSavingDeviceName);
						GlobalAppManager.getInstance().updateDeviceInDB(mSelGlobalDevice);
						mBCNavigationBar.stopProgress();
						// Unless the field was edited during the save, the names now match, so this
						// goes straight back without showing the save dialog.
						DeviceNameChangeFragment.this.backToLastFragment();
					}
				};
			}

			// The callback instance is shared between saves, so the exit flag is set again on
			// every save.
			mSaveCallback.setIsExitAfterSuccess(isExitAfterSuccess);

			// The subscription is made after the command has been issued, and the response for
			// E_BC_CMD_SET_DEVICE_NAME is delivered to mSaveCallback.
			CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_DEVICE_NAME, mSelGlobalDevice, mSaveCallback);

		});

	}

	/**
	 * Called from the device queue and from the response callback. Posting to UIHandler keeps the
	 * progress stop and the toast on the UI thread.
	 */
	final void showSetFailedUi() {
		UIHandler.post(() -> {
			mBCNavigationBar.stopProgress();
			BCToast.showToast(getContext(), R.string.common_operate_failed);
		});
	}

	@Override
	protected void onTitleRightButtonClick() {
		// This path passes false, while the navigation bar's save button and the dialog's yes
		// button pass true.
		saveData(false);
	}

	@Override
	protected void removeCallbacksOnDestroy() {
		// Unsubscribes the reused save callback on destroy, so a reply arriving later is not
		// handled by a fragment that is gone.
		CMDSubscriptionCenter.unsubscribe(mSelGlobalDevice, mSaveCallback);
	}
}
