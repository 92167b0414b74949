/*
 * Lets the user replace their account avatar with a photo from the camera or the gallery, cropped
 * to a square. A tap on the pick button opens a popup, then a permission check, then a camera or
 * gallery activity, and each result comes back in onActivityResult. Camera and gallery results
 * start the cropper, which writes to mCorp, and a crop result starts handleUpload. The upload runs
 * in two steps: AvatarParamsRequest sends the image, and on success RefreshIconRequest patches the
 * profile, whose callbacks are this activity's onConfirm and onReject. The mOrigin and mCorp temp
 * files are shared by all steps and kept across recreation through the saved state.
 */
package com.android.bc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.android.bc.URLRequest.account.AvatarParamsRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.PatchJsonRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.account.view.AccountDetailFragment;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.LoadingButton;
import com.android.bc.component.SelectPicturePopupWindow;
import com.android.bc.global.UIHandler;
import com.android.bc.util.PermissionUtils;
import com.android.bc.util.Utility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PickAvatarActivity extends BaseActivity implements View.OnClickListener, BaseRequest.Delegate {
    /**
     * Request codes that tell camera and gallery results apart in onActivityResult; the cropper's
     * result arrives as a third case under UCrop.REQUEST_CROP.
     */
    private static final int CAMERA_REQUEST_CODE = 0x14;
    private static final int GALLERY_REQUEST_CODE = 0x15;

    private BCNavigationBar mNavPickAvatar;
    private ImageView mImIcon;
    /**
     * Where the camera writes the full photo through EXTRA_OUTPUT; it is cropped from here and
     * deleted in onDestroy.
     */
    private File mOrigin;
    /**
     * Output of the cropper, the file that gets uploaded, and the Uri handed back to the caller on
     * success.
     */
    private File mCorp;

    LoadingButton mBtnPick;
    /**
     * Error overlay shown when either upload step fails; a tap on it uploads mCorp again.
     */
    RelativeLayout mRlError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pick_avatar_activity);

        mRlError = findViewById(R.id.rl_error);
        mRlError.setOnClickListener(this);

        mNavPickAvatar = findViewById(R.id.nav_pick_avatar);
        mNavPickAvatar.setTitle(R.string.sidebar_account_modify_profile_picture_page_title);
        mNavPickAvatar.getRightButton().setVisibility(View.GONE);
        mNavPickAvatar.getLeftButton().setOnClickListener((view) -> {
            // The caller gets no new avatar.
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        mImIcon = findViewById(R.id.im_icon);
        // Shows the current avatar from the account's icon URL until a new one is picked.
        ImageLoader.getInstance().displayImage(AccountManager.getInstance().getAccountIconUrl(),
                mImIcon, AccountDetailFragment.IMAGE_OPTION, null);

        mBtnPick = findViewById(R.id.btn_pick);
        mBtnPick.setOnClickListener(this);

        // Each new page gets its own pair of temp files, because createTempFile adds a unique part
        // to the name. Either file is null when creation threw. A page made anew (rotation or
        // process death) keeps the saved pair, as the camera may have been told to write mOrigin.
        if (savedInstanceState != null) {
            mOrigin = (File) savedInstanceState.getSerializable("origin");
            mCorp = (File) savedInstanceState.getSerializable("corp");
        } else {
            mOrigin = createOriImageFile();
            mCorp = createCropImageFile();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the same pair of paths is restored in onCreate.
        outState.putSerializable("origin", mOrigin);
        outState.putSerializable("corp", mCorp);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnPick) {
            SelectPicturePopupWindow popupWindow = new SelectPicturePopupWindow(this);
            popupWindow.setOnSelectedListener((view, position) -> {
                // Popup positions: 0 takes a photo, 1 opens the album, 2 only dismisses, and any
                // other position does nothing. Both pick paths hide a leftover error overlay
                // first.
                switch (position) {
                    case 0:
                        popupWindow.dismissPopupWindow();
                        mRlError.setVisibility(View.GONE);
                        onPickFromCameraClick();
                        break;
                    case 1:
                        popupWindow.dismissPopupWindow();
                        mRlError.setVisibility(View.GONE);
                        onPickFromAlbumClick();
                        break;
                    case 2:
                        popupWindow.dismissPopupWindow();
                        break;
                }
            });
            popupWindow.showPopupWindow(this);
        } else if (v == mRlError) {
            mRlError.setVisibility(View.GONE);
            // A retry uploads the crop output that already exists, without cropping again.
            handleUpload(Uri.fromFile(mCorp));
        }
    }

    /**
     * Crops originalUri to a 1:1 square and writes at most 512 by 512 pixels into mCorp; for
     * example, a 4000 by 3000 photo ends up as a square no larger than 512 px per side. The result
     * comes back to onActivityResult under UCrop.REQUEST_CROP.
     */
    public void startCropActivity(Uri originalUri) {
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(Color.WHITE);
        options.setStatusBarColor(Color.WHITE);

        //隐藏底部控件
        options.setHideBottomControls(true);
        options.setShowCropGrid(false);
        options.setFreeStyleCropEnabled(true);
        options.setAllowedGestures(2, 2, 2);
        options.setShowCropFrame(false);
        options.setToolbarTitle(Utility.getResString(R.string.sidebar_account_modify_profile_picture_page_title));
        options.setToolbarWidgetColor(Color.BLACK);

        UCrop.of(originalUri, Uri.fromFile(mCorp)).withAspectRatio(1, 1)
                .withOptions(options)
                .withMaxResultSize(512, 512)
                .start(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs after the system permission dialog. Code 1 belongs to the camera path and code 2 to
        // the album path, matching onPickFromCameraClick and onPickFromAlbumClick. The permission
        // is checked again instead of reading grantResults, so a refusal just leaves the page as
        // it is.
        if (1 == requestCode && PermissionUtils.checkPermission(this, 1)) {

            realPickFromCamera();
        } else if (2 == requestCode
                && PermissionUtils.checkPermission(this, 2)) {

            realPickFromAlbum();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera, gallery or crop step is ignored, and the page keeps its current
        // avatar.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAMERA_REQUEST_CODE:
                    // The camera returns no data Uri; the photo is in mOrigin because
                    // realPickFromCamera set EXTRA_OUTPUT to it.
                    startCropActivity(Uri.fromFile(mOrigin));
                    break;
                case GALLERY_REQUEST_CODE:
                    //直接裁剪
                    startCropActivity(data.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    handleUpload(Uri.fromFile(mCorp));
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the original photo is deleted, and not when the page is only being made anew, as the
        // new one goes on with it. mCorp is kept because its Uri is handed back to the caller.
        if (mOrigin != null && mOrigin.exists() && !isChangingConfigurations()) {
            mOrigin.delete();
        }
    }

    private void handleUpload(Uri uri) {
        // The cropped image is shown as a preview at once, before the server has accepted it.
        mImIcon.setImageURI(uri);
        mBtnPick.showLoading();
        // After an 800 ms delay the image is sent with AvatarParamsRequest. Only on its success
        // does RefreshIconRequest run, and that request's outcome lands in onConfirm or onReject.
        UIHandler.postDelayed(() -> new AvatarParamsRequest(new AvatarParamsRequest.Callback() {

            @Override
            public void success() {
                new RefreshIconRequest().sendRequestAsync();
            }

            @Override
            public void fail(int errorCode, String message) {
                // A failure in the first step stops the spinner and shows the retry overlay, just
                // as onReject does for the second step.
                mBtnPick.stopLoading();
                mRlError.setVisibility(View.VISIBLE);
            }
        }, uri).sendRequestAsync(), 800);

    }

    // 从相册中选择图片
    private void onPickFromAlbumClick() {
        // When this returns true the album opens at once; otherwise it waits for
        // onRequestPermissionsResult with the same code 2.
        if (PermissionUtils.checkAndRequestPermission(this, 2)) {
            realPickFromAlbum();
        }
    }

    // 从相册中选择图片
    private void realPickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        // ACTION_PICK over the external images collection, limited to image MIME types.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GALLERY_REQUEST_CODE);
    }

    // 拍摄图片
    private void onPickFromCameraClick() {
        if (PermissionUtils.checkAndRequestPermission(this, 1)) {
            realPickFromCamera();
        }
    }

    // 拍摄图片
    private void realPickFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(PickAvatarActivity.this, "com.mcu.reolink.cn.fileProvider", mOrigin);
        } else {
            uri = Uri.fromFile(mOrigin);
        }

        // With EXTRA_OUTPUT set, the camera writes the full-size photo into mOrigin instead of
        // returning a small bitmap.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    private File createOriImageFile() {
        // Subfolder of the app-specific external Pictures folder, created when missing;
        // createTempFile makes an empty file with a unique name, and the method returns null if
        // that throws.
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = null;
        try {
            file = File.createTempFile("temp_origin", ".jpg", dir);
        } catch (IOException e) {
        }
        return file;
    }

    private File createCropImageFile() {
        // Same scheme as createOriImageFile, but in its own subfolder with a different name
        // prefix.
        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = null;
        try {
            file = File.createTempFile("corp_output", ".jpg", dir);
        } catch (IOException e) {
        }
        return file;
    }

    @Override
    public void onConfirm(String json) {
        mBtnPick.stopLoading();
        AccountManager.getInstance().refreshAccount(null);

        Intent intent = new Intent();
        intent.setData(Uri.fromFile(mCorp));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onReject(int errorId, String errorMsg) {
        mBtnPick.stopLoading();
        mRlError.setVisibility(View.VISIBLE);
    }

    /**
     * PATCH to the account profile with the token headers and the body
     * {"avatar":{"source":"storage","type":"jpg"}}; it carries no image itself and follows the
     * upload done by AvatarParamsRequest.
     */
    class RefreshIconRequest extends PatchJsonRequest {
        @Override
        protected String getJson() {
            try {
                JSONObject dataJson = new JSONObject();
                dataJson.put("source", "storage");
                dataJson.put("type", "jpg");

                JSONObject json = new JSONObject();
                json.put("avatar", dataJson);

                return json.toString();
            } catch (JSONException e) {
                // On a JSON error the request body is null.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected Map<String, String> getHeadersMap() {
            return getHeaderWithToken();
        }

        @Override
        protected String getUrl() {
            return URL_ACCOUNT_API + "/users/@me/profile/";
        }

        @Override
        protected Delegate getDelegate() {
            return PickAvatarActivity.this;
        }
    }
}
