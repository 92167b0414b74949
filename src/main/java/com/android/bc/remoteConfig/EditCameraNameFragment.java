/*
 * Edits a camera channel's name as shown in its on-screen display (OSD). Saving checks the
 * characters and shows a progress dialog. On the device's queue it then opens the device and
 * requests the current OSD settings. When those arrive, setName sends them back unchanged except
 * for the new name. The set reply updates the cached OSD name and the database, then posts SUCCESS
 * or FAIL to ResultHandler. ResultHandler closes the dialog and either leaves the page or shows a
 * toast. Leaving with text that differs from the channel's name asks whether to save first.
 */
package com.android.bc.remoteConfig;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.R;
import com.android.bc.api.BC_CMD_E;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.ProgressDialog;
import com.android.bc.devicemanager.Channel;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.sdkdata.device.BC_DEVICE_STATE_E;
import com.android.bc.sdkdata.device.BC_RSP_CODE;
import com.android.bc.sdkdata.remoteConfig.OSD.OSDData;
import com.android.bc.util.Utility;

public class EditCameraNameFragment extends BCFragment implements View.OnClickListener{

	private final static String TAG = "EditCameraNameFragment";

	/**
	 * These are the message codes ResultHandler switches on. Both the posted device work and the
	 * subscription callbacks report back through them.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = 1;

	/**
	 * Set at save time and read again when the set reply arrives, when it becomes the cached
	 * channel name.
	 */
	private String lastSetName;
	private ProgressDialog progressDialog;
	private EditText edtName;
	private BCNavigationBar nav;
	private BaseSaveCallback mSaveCallback;

	/**
	 * Created with no Looper argument, so it uses the looper of the thread that builds the
	 * fragment. Messages sent from device threads are handled there.
	 */
	private Handler resultHandler = new ResultHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.edit_camera_name_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view,savedInstanceState);

		edtName = (EditText) getView().findViewById(R.id.edt_camera_name);
		InputFilter inputFilter = new MyInputFilter();
		// Replaces any existing filters on the field with the single length-limiting filter below.
		edtName.setFilters(new InputFilter[]{inputFilter});
		edtName.setText(GlobalAppManager.getInstance().getEditChannel().getName());

		nav = (BCNavigationBar)getView().findViewById(R.id.nav);
		nav.showEditPageBarMode();
		nav.setTitle(R.string.device_edit_name_page_title);
		nav.getLeftTv().setOnClickListener(this);
		nav.getRightTextView().setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// One listener serves both navigation bar views and tells them apart by object identity.
		if (v == nav.getLeftTv())
		{
			onBackPressed();
		}else if (v == nav.getRightTextView())
		{
			SetOsdName();
		}
	}

	@Override
	public boolean onBackPressed()
	{
		if (!edtName.getText().toString().equals(GlobalAppManager.getInstance().getCurrentGlobalChannel().getName()))
		{
			showDialog();
		}else {
			hideSoftInput();
			backToLastFragment();
		}
		// Always returns true, so the back event is consumed whether the dialog opens or the page
		// closes.
		return true;
	}

	private void showDialog()
	{
		BCDialogBuilder builder = new BCDialogBuilder(getActivity())
				.setTitle(R.string.device_edit_name_page_title)
				.setMessage(R.string.remote_config_page_back_to_save_dialog_message)
				.setPositiveButton(R.string.common_dialog_yes_button, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						SetOsdName();
					}
				})
				.setNegativeButton(R.string.common_dialog_no_button, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						hideSoftInput();
						backToLastFragment();
					}
				});
		builder.show();
	}

	private void SetOsdName()
	{
		lastSetName = edtName.getText().toString();
		// The raw, untrimmed text is checked, so spaces at either end are kept and sent.
		if (!isNameLeagal(lastSetName)) {
			Utility.showToast(R.string.common_not_support_character);
			return;
		}

		final Device tempSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
		final Channel tempEditChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.show();
		progressDialog.hideCancelButton();
		progressDialog.setText(Utility.getResString(R.string.common_Connecting));
		// The open call is followed directly by a state check. If the device is not in the
		// open-succeeded state right after that call, the save fails at once.
		tempSelGlobalDevice.post(() -> {
			tempSelGlobalDevice.openDeviceAsync();
			if(!tempSelGlobalDevice.getDeviceState().equals(BC_DEVICE_STATE_E.BC_DEVICE_STATE_OPEN_SUCCEED)){
				resultHandler.sendEmptyMessage(FAIL);
				return;
			}
			// The current OSD settings are fetched first so that setName can send back the
			// existing display flags and positions along with the new name.
			if(BC_RSP_CODE.isFailedNoCallback(tempEditChannel.remoteGetOSDJni())) {
				resultHandler.sendEmptyMessage(FAIL);
				return;
			}
			// A new callback is subscribed on every save attempt, and only an OK reply moves on to
			// setName.
			CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_GET_OSD, tempEditChannel, (o, rspCode, bundle) -> {
				if (BC_RSP_CODE.E_BC_RSP_OK != rspCode) {
					resultHandler.sendEmptyMessage(FAIL);
					return;
				}
				setName();
			});
		});
	}

	private void setName()
	{
		final Device tempSelGlobalDevice = GlobalAppManager.getInstance().getCurrentGlDevice();
		final Channel tempEditChannel = GlobalAppManager.getInstance().getCurrentGlobalChannel();
		// This data is filled by the GET_OSD reply, so every OSD field except the name keeps the
		// value the device reported.
		OSDData osdData = tempEditChannel.getChannelRemoteManager().getOSDData();
		lastSetName = edtName.getText().toString();
        // The name is sent as bytes in the platform's default charset.
        if (BC_RSP_CODE.isFailedNoCallback(tempEditChannel.remoteSetOSDJni(lastSetName.getBytes(),
				osdData.getIsDisplayName(), osdData.getNamePos(), osdData.getIsDisPlayDate(), osdData.getDatePosition(),
				osdData.isUseBackground(), osdData.isWaterMask())))
		{
			resultHandler.sendEmptyMessage(FAIL);
			return;
		}
		// The callback is built once. The device and channel it uses are the ones read on that
		// first call.
		if(null==mSaveCallback){
		mSaveCallback = new BaseSaveCallback(){
				@Override
				public void resultCallback(Object userObject,
						BC_RSP_CODE rspCode, Bundle bundle) {
					if (BC_RSP_CODE.E_BC_RSP_OK != rspCode)
					{
						resultHandler.sendEmptyMessage(FAIL);
						return;
					}
					if (tempEditChannel.getChannelRemoteManager().getOSDData()==null) {
						return;
					}
					tempEditChannel.getChannelRemoteManager().getOSDData().setChannelName(lastSetName);
					GlobalAppManager.getInstance().updateDeviceInDB(tempSelGlobalDevice);
					resultHandler.sendEmptyMessage(SUCCESS);
				}
			};
		}
		CMDSubscriptionCenter.subscribe(BC_CMD_E.E_BC_CMD_SET_OSD, tempEditChannel, mSaveCallback);
	}

	/**
	 * Accepts only ASCII letters, digits and spaces, and an empty string passes because the loop
	 * never runs. For example, "Cam 1" passes, but "Cam-1" stops at '-' and returns false.
	 */
	private boolean isNameLeagal(String tempStr)
	{
		boolean flag = true;
		char c[]=tempStr.toCharArray();
		for(int i=0;i<c.length;i++)
		{
			if((c[i]<'a' || c[i]>'z'))
			{
				if((c[i]<'A' || c[i]>'Z'))
				{
					if((c[i]<'0' || c[i]>'9'))
					{
						if((c[i]!=' '))
						{
							flag = false;
							break;
						}
					}
				}
			}
		}
		return flag;
	}
	/**
	 * Caps the field at 31 characters when the inserted text is all ASCII letters and digits,
	 * otherwise at 10. The cap is measured against the text that remains after the replaced range.
	 * Example: the field holds 28 characters, nothing is replaced, and "abcde" is typed. The cap
	 * is 31, 31-28=3 is left, and 5>3, so "abc" is kept. A deletion has an empty source and gets
	 * the 10 limit, but an empty replacement is returned either way.
	 */
	public static class MyInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			
			int maxLength;
			if(!isChinese(source.toString())&&!isChinese(source.toString())){
				maxLength=31;
			}else{
				maxLength=10;
			}
			int oldLen=dest.length();
			int deletedLen=dend-dstart;
			int count=oldLen-deletedLen;
			maxLength-=count;
			if(maxLength<=0){
				return "";
			}
			int Len=end-start;
            if(maxLength>=Len){
                return null;
            }
			int keep = maxLength + start;
            // If the cut would fall after a high surrogate, it moves back one character so a
            // surrogate pair is never split. If nothing would then remain, the insertion is
            // dropped.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                   return "";
                }
            }
            return source.subSequence(start, keep);
		}

		private boolean isChinese(String text)
		{
			return !text.matches("[a-zA-Z0-9]+");
		}
	}
	
	/**
	 * Both outcomes close the progress dialog when one exists. Only SUCCESS leaves the page.
	 */
	private class ResultHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			switch (msg.what)
			{
			case SUCCESS: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				backToLastFragment();
				break;
			}

			case FAIL: {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Utility.showToast(R.string.sidebar_cloud_video_edit_page_edit_failed);
				break;
			}

				default:
					break;
			}
		}
	}
}
