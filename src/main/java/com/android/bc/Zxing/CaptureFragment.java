/*
 * Scans QR codes from the camera preview or from an album picture and turns the decoded text into
 * a device to add. Camera setup needs both a live surface (hasSurface) and camera permission:
 * initCamera, called from surface creation, fragment visibility or a permission grant, opens the
 * driver and creates the CaptureActivityHandler that runs preview and decoding, while
 * onFragmentInVisible quits that handler and closes the driver. Decoded text goes through
 * handleDecode, which sends share-invitation links to a web page and everything else to
 * addDeviceAndLogin. addDeviceAndLogin validates the UID, reopens a known device, or classifies
 * the UID and either fetches profile info through ProfileInfoDelegate or starts login or
 * configuration. Error dialogs restart decoding on dismiss, and a failed album decode sets
 * mIsDecodeFailed, which blocks handler creation until resumeDecodeAfterDecodeFailed runs.
 */
package com.android.bc.Zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.bc.BuildConfig;
import com.android.bc.R;
import com.android.bc.Zxing.camera.CameraManager;
import com.android.bc.Zxing.decoding.CaptureActivityHandler;
import com.android.bc.Zxing.decoding.InactivityTimer;
import com.android.bc.Zxing.decoding.QrCodeUtils;
import com.android.bc.Zxing.view.ViewfinderView;
import com.android.bc.api.BC_P2P_TYPE_E;
import com.android.bc.api.BC_SONG_P2P_TYPE_E;
import com.android.bc.api.JniAPI;
import com.android.bc.component.BCDialogBuilder;
import com.android.bc.component.BCFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.BCToast;
import com.android.bc.component.BaseCancelProgressbar;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.ResetDeviceFragment;
import com.android.bc.deviceconfig.ConfigCameraFragment;
import com.android.bc.deviceconfig.ConfigNewE1CameraFragment;
import com.android.bc.deviceconfig.DeviceAddFragment;
import com.android.bc.deviceconfig.DeviceAddFromLanActivity;
import com.android.bc.deviceconfig.DeviceAddUidFragment;
import com.android.bc.deviceconfig.LoginDeviceProcessor;
import com.android.bc.devicemanager.AddDeviceWebFragment;
import com.android.bc.devicemanager.Device;
import com.android.bc.devicemanager.GetProfileDeviceInfoRequest;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.info.AppClient;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.StatusBarManager;
import com.android.bc.util.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.io.StringReader;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CaptureFragment extends BCFragment implements SurfaceHolder.Callback, CameraManager.CameraManagerDelegate {

    /**
     * Extra keys read in onActivityResult from the LAN device activity's result; a non-empty UID
     * takes precedence over the IP.
     */
    public static final String ADD_DEVICE_UID = "ADD_DEVICE_UID";
    public static final String ADD_DEVICE_IP = "ADD_DEVICE_IP";
    public static final int ADD_DEVICE_FROM_LAN_REQUEST = 1;
    private static final String TAG = "CaptureFragment";
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Request code for the album picker; its result is decoded in handleAlbumPic.
     */
    private static final int REQUEST_CODE_SCAN_PHOTO = 1135;

    /**
     * true while a picture from the album could not be decoded, reset when decoding resumes
     */
    private boolean mIsDecodeFailed = false;

    /**
     * Null while the camera is closed or while a failed album decode is shown;
     * restartPreviewAndDecode does nothing useful without it.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView mViewfinderView;
    private BCNavigationBar mBCNavigationBar;
    private View mHandInputLayout;
    private View mAddLanDeviceLayout;
    private SurfaceView mSurfaceView;
    /**
     * True between surfaceCreated and surfaceDestroyed; initCamera is only called while it is
     * true, because opening the driver needs the holder.
     */
    private boolean hasSurface;
    /**
     * Reset to null on each onFragmentVisible and passed with characterSet to every new
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    /** Package-private because ProfileInfoDelegate hides it when it shows the device-added page. */
    BaseCancelProgressbar mCancelProgressBar;
    private MediaPlayer mediaPlayer;
    /**
     * Cleared in onFragmentVisible unless the ringer is in normal mode, so no beep player is
     * created or started in silent or vibrate mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Created in onViewCreated; results from the album decode thread and from device requests are
     * posted through it before they touch views.
     */
    private Handler mHandler;
    private PermissionUtils.PermissionGrant mPermissionGrant;
    /**
     * Set only when the camera request is denied; the denied view appears only while
     * checkCameraPermission also fails.
     */
    private boolean mIsCameraPermissionDenied;
    /**
     * Set in onDestroyView and cleared when the fragment becomes visible; async callbacks check it
     * (here and in ProfileInfoDelegate) before showing UI.
     */
    boolean mIsDestroyed;

    /**
     * Rewinds after each beep so the next start plays the sound from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.deviceconfig_capture_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // CameraManager must be initialised before any CameraManager.get() call below or in the
        // surface callbacks.
        CameraManager.init(getActivity().getApplication());
        CameraManager.get().setCameraManagerDelegate(this);

        mViewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
        mViewfinderView.initAbnormalView();

        mBCNavigationBar = (BCNavigationBar) view.findViewById(R.id.capture_navigation_bar);

        mHandInputLayout = (View) view.findViewById(R.id.manual_input_layout);
        mAddLanDeviceLayout = (View) view.findViewById(R.id.search_lan_device_layout);

        mSurfaceView = (SurfaceView) view.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        // From here on, surfaceCreated triggers initCamera once the preview surface exists.
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        mBCNavigationBar.getTitleTextView().setText(R.string.tooltip_AddDevice);
        mBCNavigationBar.getTitleTextView().setTextColor(Color.WHITE);
        mBCNavigationBar.showRightTextView(Utility.getResString(R.string.my_album_item), v -> getPictureFromGallery());

        mBCNavigationBar.getLeftButton().setOnClickListener(v -> onBackPressed());
        mHandInputLayout.setOnClickListener(v -> {
            // After a failed album decode there is no handler, and initCamera will not make one
            // while the flag is set, so decoding is resumed before leaving so it runs again on
            // return.
            if (mIsDecodeFailed) {
                resumeDecodeAfterDecodeFailed();
            }
            goToAddFragment();
        });

        mAddLanDeviceLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), DeviceAddFromLanActivity.class);
            startActivityForResult(intent, ADD_DEVICE_FROM_LAN_REQUEST);

            // Report device list button interaction events.
            reportEvent("DeviceList", "enterLanPage");

        });

        mCancelProgressBar = (BaseCancelProgressbar) getView().findViewById(R.id.capture_activity_container_cancel_progress_bar);

        setListener();

        hasSurface = false;
        // The timer is reset on each decode in handleDecode and shut down in onDestroyView.
        inactivityTimer = new InactivityTimer(this);
        mHandler = new Handler();

        // Also builds mPermissionGrant, which the album button and onRequestPermissionsResult rely
        // on later.
        requestCameraPermission();
    }

    private void getPictureFromGallery() {
        // Request code 4 is checked before opening the picker; if it is missing, the grant
        // callback for code 4 opens the album once the user allows it.
        if (PermissionUtils.checkPermission(getContext(), 4)) {
            readImageFromAlbum();
        } else {
            PermissionUtils.requestPermission(this,
                4, mPermissionGrant);
        }
    }


    private void readImageFromAlbum() {
        // The chosen image comes back through onActivityResult with REQUEST_CODE_SCAN_PHOTO.
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(innerIntent, REQUEST_CODE_SCAN_PHOTO);
    }

    public void requestCameraPermission() {
        // The listener is built once and shared by both request codes, 1 for the camera and 4 for
        // the album.
        if (mPermissionGrant == null) {
            mPermissionGrant = new PermissionUtils.PermissionGrant() {
                @Override
                public void onPermissionGranted(int requestCode) {
                    Log.d(getClass().getName(), "fortest (onPermissionGranted) --- ");
                    if (requestCode == 1) {
                        updatePermissionView();
                        try {
                            // If the surface does not exist yet, surfaceCreated opens the camera
                            // later instead.
                            if (hasSurface) {
                                initCamera(mSurfaceView.getHolder());
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "requestCameraPermission initCamera error:" + e.getMessage());
                        }
                    }

                    if (requestCode == 4) {
                        readImageFromAlbum();
                    }
                }

                @Override
                public void onPermissionDenied(int requestCode, boolean isNeverAsk) {
                    switch (requestCode) {
                        case 1:
                            mIsCameraPermissionDenied = true;
                            updatePermissionView();

                            break;
                        case 4:
                            // A plain denial of the album request is silent; the toast appears
                            // only when the system will no longer ask.
                            if (isNeverAsk) {
                                BCToast.showToast(getContext(),
                                    R.string.common_capture_sdcard_unavailable);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        PermissionUtils.requestPermission(this, 1, mPermissionGrant);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils dispatches the outcome to mPermissionGrant's granted or denied callback.
        PermissionUtils.requestPermissionsResult(getActivity(), requestCode, permissions, grantResults,
            mPermissionGrant);
    }

    private void goToAddFragment() {
        // An AppClient flag chooses between the UID-entry page and the general add page.
        if (AppClient.getIsReolinkCNClient()) {
            goToSubFragment(new DeviceAddUidFragment());
        } else {
            goToSubFragment(new DeviceAddFragment());
        }
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        StatusBarManager.getInstance().setStatusBarTextColor(getActivity().getWindow(), false);
        mSurfaceView.setVisibility(View.VISIBLE);
        mIsDestroyed = false;
        try {
            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            // Without a surface the camera is opened later by surfaceCreated.
            if (hasSurface) {
                initCamera(surfaceHolder);
            }
            decodeFormats = null;
            characterSet = null;

            playBeep = true;
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // For example, in vibrate mode playBeep becomes false, so initBeepSound creates no
            // player and playBeepSoundAndVibrate only vibrates.
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
            initBeepSound();
            vibrate = true;
            updatePermissionView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        backToLastFragment();
        return super.onBackPressed();
    }

    /**
     * update permissionView
     */
    private void updatePermissionView() {
        // The denied overlay needs both conditions: permission or camera missing now, and a
        // recorded denial. The view is clickable while either overlay is shown, and the click
        // handler in setListener acts on that state.
        final boolean isPermissionCameraDisable = !checkCameraPermission() && mIsCameraPermissionDenied;
        mViewfinderView.setIsShowPermissionDenied(isPermissionCameraDisable);
        mViewfinderView.setEnabled(isPermissionCameraDisable || mViewfinderView.isShowDecodeFailed());
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        if (!Utility.getIsNightMode()) {
            StatusBarManager.getInstance().setStatusBarTextColor(getActivity().getWindow(), true);
        }
        mSurfaceView.setVisibility(View.GONE);
        try {
            if (handler != null) {
                // The handler is stopped before the driver closes so decoding ends before the
                // camera is released; it is nulled so initCamera builds a fresh one on return.
                handler.quitSynchronously();
                handler = null;
            }
            CameraManager.get().closeDriver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsDestroyed = true;
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Handler scan result
     */
    public void handleDecode(final Result result) {
        // Every decode, from the camera or the album, resets the inactivity timer and gives beep
        // and vibration feedback.
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        String text = result.getText();
        if (TextUtils.isEmpty(text)) {
            // The QR code holds no content
            Utility.showToast(Utility.getResString(R.string.device_edit_page_get_device_state_failed));
        } else {
            // Returns "" when the text has no query string or no invitation parameter, which sends
            // the text down the device UID path instead.
            String invitationId = parseShareInvitationId(text);
            if (!TextUtils.isEmpty(invitationId)) {
                AddDeviceWebFragment fragment = new AddDeviceWebFragment();
                Bundle bundle = new Bundle();
                bundle.putString("id", invitationId);
                bundle.putString("url", text);
                fragment.setArguments(bundle);
                goToSubFragment(fragment);

            } else {
                addDeviceAndLogin(text, false);
            }
        }
    }

    private void addDeviceAndLogin(String uid, boolean isFromLan) {
        boolean isXS = false;
        // Text starting with "<S>" is an XML payload; the UID parsed from it replaces the text and
        // forces the login path through isXS.
        if (uid.startsWith("<S>")) {
            uid = handleAccessCameraScan(uid);
            isXS = true;
        }
        if (!Device.isValidUid(uid)) {
            // The page may already be gone by the time this runs, so no dialog is shown then.
            if (mIsDestroyed) {
                return;
            }
            Utility.showErrorTag(getClass().getName(), "Wrong uid format ... ");
            showValidUidDialog();

        } else {
            Device device = GlobalAppManager.getInstance().getDeviceByUID(uid);
            // A UID already in the device list is not added again: the device is marked for the
            // list, opened asynchronously and the scanner is left.
            if (device != null) {
                //DeviceUID has existed.
                BCToast.showToast(getContext(), R.string.device_edit_page_device_exist);
                GlobalApplication.getInstance().setExistDeviceIDToLocateInListView(device.getDeviceId());
                device.openDeviceAsync();
                backToLastFragment();
            } else {
                device = new Device();
                device.setDeviceUid(uid);
                device.setPassword(device.getDefaultPassword());
                device.setDeviceName("My Device");
                //Login Device
                handleQueryDeviceUidType(device, isFromLan || isXS);
            }
        }
    }

    private String handleAccessCameraScan(String uid) {
        // The code holds an XML document with UID and OPE tags
        try {
            // If parsing throws, for example because OPE is not a number, the raw text, prefix
            // included, goes on to UID validation.
            return parseXmlUid(uid);
        } catch (Exception e) {
            e.printStackTrace();
            return uid;
        }
    }

    private String parseXmlUid(String xmlUid) throws Exception {
        XmlPullParserFactory parserFactory = XmlPullParserFactory
            .newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = parserFactory.newPullParser();
        xmlPullParser.setInput(new StringReader(xmlUid));

        String uid = null;
        // Defaults to "0", so a payload without an OPE tag yields null.
        String ope = "0";
        while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
            if (xmlPullParser.getEventType()
                == XmlPullParser.START_TAG) {
                String nodeName = xmlPullParser.getName();
                if (nodeName.equals("UID")) {
                    // nextText leaves the parser on the end tag, and the next() below moves past
                    // it.
                    uid = xmlPullParser.nextText();
                }
                if (nodeName.equals("OPE")) {
                    ope = xmlPullParser.nextText();
                }
            }
            xmlPullParser.next();
        }
        // For example, OPE "3" gives 3 & 1 = 1 and returns the UID, while "2" gives 0 and returns
        // null.
        int opeNumber = Integer.valueOf(ope);
        // The UID is only accepted when bit 0 of OPE is set
        if ((opeNumber & 0x01) > 0) {
            return uid;
        } else {
            return null;
        }

    }

    // when parse uid form error, show dialog
    private void showValidUidDialog() {
        BCDialogBuilder bcDialogBuilder = new BCDialogBuilder(getContext());
        // Dismissing the dialog, not just pressing OK, restarts preview and decoding through the
        // capture handler.
        String description = String.format(Utility.getResString(R.string.scan_qrcode_qrcode_invalid_description),
            "Vistacam");
        bcDialogBuilder.setTitle(R.string.common_Error)
            .setMessage(description)
            .setPositiveButton(R.string.common_dialog_ok_button, null)
            .setOnDismissListener(dialogInterface -> restartPreviewAndDecode())
            .show().setCanceledOnTouchOutside(false);
    }

    private void handleQueryDeviceUidType(Device device, boolean toLogin) {
        // The native library classifies the UID string, and the enum maps that value; only the
        // SONG type takes the profile-info path.
        int nativeType = JniAPI.nativeGetDeviceUIDType(device.getDeviceUid());
        BC_P2P_TYPE_E typeE = BC_P2P_TYPE_E.getEnumByValue(nativeType);

        if (BC_P2P_TYPE_E.SONG != typeE) {
            device.setSongP2PType(BC_SONG_P2P_TYPE_E.UNKNOWN);
        }
        boolean isSongDevice = BC_P2P_TYPE_E.SONG == typeE;

        if (isSongDevice) {
            // The progress bar stays up until ProfileInfoDelegate hides it through onLoginProcess,
            // showErrorDialog or its bound-device branch.
            mCancelProgressBar.showWithContent(Utility.getResString(R.string.add_device_page_adding_device));
            device.post(() -> {
                GetProfileDeviceInfoRequest getDeviceInfoRequest = new GetProfileDeviceInfoRequest(device, new ProfileInfoDelegate(this, device, toLogin));
                getDeviceInfoRequest.sendRequestAsync();
            });
        } else {
            onLoginProcess(device, toLogin);
        }
    }

    final void showErrorDialog(final String errorMsg) {
        // Runs through mHandler, so the dialog is built on the thread that created it in
        // onViewCreated, whatever thread reports the error.
        mHandler.post(() -> {
            mCancelProgressBar.hideAfterMinimumTime();
            BCDialogBuilder bcDialogBuilder = new BCDialogBuilder(getContext());
            bcDialogBuilder.setTitle(R.string.common_Error)
                .setMessage(errorMsg)
                .setPositiveButton(R.string.common_dialog_ok_button, null)
                .setOnDismissListener((dialog) -> restartPreviewAndDecode())
                .show().setCanceledOnTouchOutside(false);

        });
    }

    final void onLoginProcess(final Device device, final boolean toLogin) {

        mHandler.post(() -> {
            mCancelProgressBar.hideAfterMinimumTime();

            // Login runs when it is forced or the device cannot be configured by QR. Mode 1 is
            // used when forced and 3 otherwise, and the callback restarts scanning.
            if (toLogin || !device.isSupportQRCode()) {
                GlobalAppManager.getInstance().setEditDevice(device);
                new LoginDeviceProcessor(this, device).start((k) -> {
                    restartPreviewAndDecode();
                }, toLogin ? 1 : 3);
            } else {
                // QR-capable devices are routed by wire support, then by the FORCE_ACCOUNT_LOGIN
                // build flag; each branch stores the device as the edit device before navigating.
                if (device.isSupportWireAndScanQr()) {
                    GlobalAppManager.getInstance().setEditDevice(device);
                    goToSubFragment(new ConfigNewE1CameraFragment());
                } else {
                    if (BuildConfig.FORCE_ACCOUNT_LOGIN) {
                        goToResetDeviceFragment(device);
                    } else {
                        gotoWhetherConfigWifiFragment(device);
                    }
                }
            }

        });
    }

    private void gotoWhetherConfigWifiFragment(Device device) {
        GlobalAppManager.getInstance().setEditDevice(device);
        goToSubFragment(new ConfigCameraFragment());
    }

    private void goToResetDeviceFragment(Device device) {
        GlobalAppManager.getInstance().setEditDevice(device);
        goToSubFragment(new ResetDeviceFragment());
    }

    private void restartPreviewAndDecode() {
        // The handler is null while the camera is closed or decoding is paused, and then nothing
        // restarts.
        if (null == getHandler()) {
            Utility.showErrorTag();
            return;
        }
        // The message is handled by CaptureActivityHandler, which restarts preview and decoding.
        Message restartMessage = Message.obtain(getHandler(), R.id.restart_preview);
        restartMessage.sendToTarget();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
            //if flash light is on, then turn on again
            if (mViewfinderView.isFlashLightButtonSelected()) {
                CameraManager.get().on();
            }

        } catch (Exception ioe) {
            ioe.printStackTrace();
            // A driver failure returns before any handler is made, so the handler stays null and
            // decoding does not start.
            return;
        }
        try {
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (handler == null && !mIsDecodeFailed) {
                handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps repeated callbacks from opening the camera twice; hasSurface is reset
        // only by surfaceDestroyed.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    private void setListener() {
        mViewfinderView.setFlashLightDelegate(() -> {
            try {
                // The torch state follows the button's selection: unselected turns it on, selected
                // turns it off, and the button is updated to match.
                if (!mViewfinderView.isFlashLightButtonSelected()) {
                    CameraManager.get().on();
                    mViewfinderView.onFlashLightClick(true);
                } else {
                    CameraManager.get().off();
                    mViewfinderView.onFlashLightClick(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        mViewfinderView.setOnClickListener(view -> {
            // is has no camera permission?
            final boolean isPermissionCameraDisable = !checkCameraPermission() && mIsCameraPermissionDenied;

            // if has no camera permission, open app systemSetting Activity to open the permission
            if (isPermissionCameraDisable && !mViewfinderView.isShowDecodeFailed()) {
                startInstalledAppDetailsActivity(getActivity());
            } else if (mViewfinderView.isShowDecodeFailed()) {
                resumeDecodeAfterDecodeFailed();
                if (!isPermissionCameraDisable) {
                    mViewfinderView.setEnabled(false);
                }
            }
        });
    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();

    }

    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            // Play the beep on the music stream.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has taken it.
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // With no player, playBeepSoundAndVibrate skips the sound but still vibrates.
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Check the camera permission, one is from the system "android.permission.CAMERA", another is from the application "CameraManager.get().getIsHasCamera()"
     *
     * @return true = has permission and camera, false = no permission or no camera
     */
    private boolean checkCameraPermission() {
        // Both the system permission and CameraManager's camera flag must hold; either one missing
        // counts as disabled.
        boolean isHasPermission = getActivity().checkCallingOrSelfPermission(Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED;
        boolean isHasCamera = CameraManager.get().getIsHasCamera();
        Log.d(TAG, "(checkCameraPermission) ---isHasCamera = " + isHasCamera);
        return isHasPermission && isHasCamera;
    }

    /**
     * Start the system's application details to activity
     */
    public static void startInstalledAppDetailsActivity(final Activity context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        // The settings page opens in its own task, is kept out of history and recents, and context
        // being null simply does nothing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public void onCameraPermissionViewUpdated() {
        updatePermissionView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SCAN_PHOTO) {
            handleAlbumPic(data);
        }
        // Handle device input from lan device list fragment, start device configure.
        if (resultCode == Activity.RESULT_OK && requestCode == ADD_DEVICE_FROM_LAN_REQUEST) {
            // A non-empty UID goes down the UID path with isFromLan true, so it always logs in; an
            // empty one adds the device by IP.
            String uid = data.getStringExtra(ADD_DEVICE_UID);
            String ip = data.getStringExtra(ADD_DEVICE_IP);
            if (!TextUtils.isEmpty(uid)) {
                addDeviceAndLogin(data.getStringExtra(ADD_DEVICE_UID), true);
            } else {
                addIpDevice(ip);
            }
        }
    }

    private void handleAlbumPic(Intent data) {
        final Uri uri = data.getData();
        final Context context = getContext();
        // Image decoding runs off the main thread; only the posted result touches state and views.
        new Thread(() -> {
            Result rawResult = QrCodeUtils.scanningImage(context, uri);
            mHandler.post(() -> {
            // The result may arrive after onDestroyView, when the views and handler must not be
            // touched.
            if (mIsDestroyed) {
                return;
            }
            if (rawResult == null) {
                Utility.showErrorTag();
                // The handler is stopped and dropped: the page may have come back and started a
                // new one before the picture was decoded. resumeDecodeAfterDecodeFailed then builds
                // a new one.
                mIsDecodeFailed = true;
                if (handler != null) {
                    handler.quitSynchronously();
                    handler = null;
                }
                mViewfinderView.setIsShowDecodeFailed(true);
                drawViewfinder();
                mViewfinderView.setEnabled(true);
            } else {
                // A successful album decode follows exactly the same path as a camera decode.
                handleDecode(rawResult);
            }

            });
        }).start();
    }

    /**
     * when uid decoded failed, then call the method
     * decode the uid again
     */
    private void resumeDecodeAfterDecodeFailed() {
        Log.d(TAG, "resumeDecodeAfterDecodeFailed: ");
        mViewfinderView.setIsShowDecodeFailed(false);
        drawViewfinder();
        // The handler is null here: a failed picture drops it, and initCamera creates none while
        // decoding is paused. The flag is cleared only after decoding is running again.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        } else {
            // This branch is reached only if a handler already exists; it is restarted instead of
            // replaced.
            handler.restartPreviewAndDecode();
        }
        mIsDecodeFailed = false;
    }

    protected boolean addIpDevice(String ip) {
        Device device = new Device();
        device.setDeviceIp(ip);
        // IP devices get a fixed port of "9000".
        device.setDevicePort("9000");

        // A host already in the device list is skipped without login; the method returns true in
        // every case.
        if (GlobalAppManager.getInstance().isDeviceHostExist(device)) {
            return true;
        }
        GlobalAppManager.getInstance().setEditDevice(device);
        device.setDeviceUid("");

        // No completion callback is passed, so scanning is not restarted after this login.
        new LoginDeviceProcessor(CaptureFragment.this, device)
            .start(null, 1);

        return true;
    }

    public static String parseShareInvitationId(String url) {
        // For example, "a?x=1&share-invitation-id=42" splits into "x=1" and
        // "share-invitation-id=42" and returns "42". "abc?" gives only one part and returns "".
        if (!TextUtils.isEmpty(url) && url.contains("?")) {
            String[] split = url.split("\\?");
            if (split.length < 2) {
                return "";
            }
            split = split[1].split("&");

            for (String param : split) {
                // The match uses contains, so any parameter whose name includes this text matches,
                // and the first one wins; without "=" it returns "".
                if (param.contains("share-invitation-id")) {
                    String[] pair = param.split("=");
                    return pair.length > 1 ? pair[1] : "";
                }
            }
        }
        return "";
    }
}
