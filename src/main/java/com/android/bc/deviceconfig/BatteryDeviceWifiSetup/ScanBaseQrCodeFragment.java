/*
 * Shows the Wi-Fi QR code that a battery device scans to join a network. The code is built from
 * the SSID and password in the fragment arguments, plus details of the global edit device.
 * onViewCreated fetches that device, binds views and listeners, and picks between the sound-tips
 * layout and the plain layout. onResume then encodes the payload as XML or as a length-prefixed
 * text form, as the device profile selects, and draws it once the image view has a width. While
 * visible, the window brightness is set to 0.33 and restored when hidden, and the confirm button
 * stays disabled until one of the "heard" toggles is selected.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.android.bc.R;
import com.android.bc.WebViewActivity;
import com.android.bc.Zxing.decoding.EncodeHandler;
import com.android.bc.component.BCLoadButton;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.component.DemonstrateDialog;
import com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean.WifiHelpUrlUtil;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.info.AppClient;
import com.android.bc.util.Utility;
import com.google.zxing.WriterException;

import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ScanBaseQrCodeFragment extends PlayTipsSoundFragment {

    /**
     * SSID and PASSWORD are argument keys, read both in onResume and in the QR image click
     * handler.
     */
    public static final String SSID = "SSID";
    public static final String PASSWORD = "PASSWORD";
    public static final String SCAN_CODE_STRING_KEY = "QR_CODE_STRING";

    private ImageView qrCode_img;
    private BCNavigationBar nav;
    private BCLoadButton mBtnHear;
    private TextView mBtnNotHear;
    private TextView mScanDistanceTv;
    private View mHaveHeardButton;

    private PlaySoundAnimationImageView mSoundTipsButton;
    private PlaySoundAnimationImageView mFailedSoundTipsButton;
    private CardView mNotSupportSoundTipsCard;
    private CardView mSupportSoundTipsCard;
    private TextView mGoScanFailedHelpButton;
    private View mListenFailedSoundLayout;
    private View mHeardButton;
    private TextView mIHeardTv;

    /**
     * Window brightness saved in onFragmentVisible and put back in onFragmentInVisible.
     */
    private float mOldscreenBrightness;

    /**
     * Device being configured, taken from GlobalAppManager in onViewCreated; the payload builders
     * read its profile and UID.
     */
    private Device mDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_qrcode_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both guards matter: without arguments there is nothing to encode, and mDevice stays null
        // when onViewCreated found no edit device, in which case no views were bound.
        if (null != getArguments() && null != mDevice) {
            String ssid = getArguments().getString(SSID);
            String password = getArguments().getString(PASSWORD);

            String QRCodeString = generateScanCodeString(ssid, password);
            Log.d(this.getClass().toString(), "onResume: QRCodeString generated, empty = " + TextUtils.isEmpty(QRCodeString));

            // Null comes back when SSID or password is missing, and an empty string when the
            // device has no profile or supports neither format; the image is then left unchanged.
            if (TextUtils.isEmpty(QRCodeString)) {
                return;
            }

            // Posting defers the encode until the view has been laid out, so getWidth returns the
            // real size instead of zero and the square bitmap fits the view.
            qrCode_img.post(new Runnable() {
                @Override
                public void run() {
                    qrCode_img.setImageBitmap(generateScanCode(QRCodeString, qrCode_img.getWidth()));
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mDevice = GlobalAppManager.getInstance().getEditDevice();
        // Without an edit device no views or listeners are bound; onResume checks the same field
        // and skips its work.
        if (mDevice == null) {
            return;
        }
        initView();
        initEvent();
        reportEvent("QRCodeConfigWiFi", "clickEnterQRCodeScanPage");
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        Window window = this.getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Saved before overriding so onFragmentInVisible can put back whatever value the window
        // had.
        mOldscreenBrightness = layoutParams.screenBrightness;
        layoutParams.screenBrightness = 0.33f;
        window.setAttributes(layoutParams);
    }

    @Override
    protected void onFragmentInVisible() {
        super.onFragmentInVisible();
        Window window = this.getActivity().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = mOldscreenBrightness;
        window.setAttributes(layoutParams);
    }

    @Override
    public boolean onBackPressed() {
        hideSoftInput();
        backToLastFragment();
        // Returns true after navigating back, reporting the press as handled.
        return true;
    }

    /**************************************************************************
     * Private functions
     **************************************************************************/

    /**
     * initialize events
     */
    private void initEvent() {
        nav.getRightButton().setVisibility(View.GONE);
        nav.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToLastFragment();
            }
        });
        nav.setDividerVisible(false);
        mBtnHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices in sound-tips mode that do not use a supported language go to the
                // sound-guided connect page, which is also reported; every other case, including
                // devices without sound tips, goes to the standard connect page.
                if (isShowSoundTipsDeviceMode() && !isUseSupportLanguage()) {
                    goToSubFragment(new OnConnectWithSoundFragment());
                    reportEvent("QRCodeConfigWiFi", "clickEnterAutoLoginPageAfterScanSuccess");
                } else {
                    goToSubFragment(new OnConnectFragment());
                }
            }
        });

        mBtnNotHear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("WebViewActivity_URL_KEY", WifiHelpUrlUtil.getScanFailedHelpWebUrl(mDevice));
                startActivity(intent);
                reportEvent("QRCodeConfigWiFi", "clickScanFailedHelp");
            }
        });

        qrCode_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the code opens a demonstration dialog and rebuilds the same payload and
                // bitmap from the arguments at the current view width, separately from the bitmap
                // set in onResume.
                DemonstrateDialog dialog = new DemonstrateDialog(getContext(), 2);
                dialog.show();
                String ssid = getArguments().getString(SSID);
                String password = getArguments().getString(PASSWORD);
                String qrCodeString = generateScanCodeString(ssid, password);
                Bitmap qrCodeBitmap = generateScanCode(qrCodeString, qrCode_img.getWidth());
                dialog.setQrCodeBitmap(qrCodeBitmap);
            }
        });
        mHaveHeardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each heard toggle flips its own selected state and copies it onto the confirm
                // button, so the last-tapped toggle decides whether it is enabled; initView starts
                // the button disabled.
                mHaveHeardButton.setSelected(!mHaveHeardButton.isSelected());
                mBtnHear.setEnabled(mHaveHeardButton.isSelected());
            }
        });

        mSoundTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is flipped before playback so the button shows its playing state; the
                // completion listener below flips it back when the clip ends.
                mSoundTipsButton.setSelected(!mSoundTipsButton.isSelected());
                playOrStopTheSound();
            }
        });
        mFailedSoundTipsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFailedSoundTipsButton.setSelected(!mFailedSoundTipsButton.isSelected());
                playOrStopTheFailedSound();
            }
        });

        mHeardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeardButton.setSelected(!mHeardButton.isSelected());
                mBtnHear.setEnabled(mHeardButton.isSelected());
            }
        });
        // Flips the selection back when the success clip finishes, undoing the flip made when it
        // was started.
        setMediaPlayerCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mSoundTipsButton.setSelected(!mSoundTipsButton.isSelected());
            }
        });
        setFailedMediaPlayerCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mFailedSoundTipsButton.setSelected(!mFailedSoundTipsButton.isSelected());
            }
        });
    }

    /**
     * Picks the payload format from the profile's QR settings. Missing SSID or password gives
     * null; a missing profile gives an empty string. If both XML and TLV are allowed, the TLV
     * result overwrites the XML one because it is assigned second; if neither is allowed, the
     * result stays empty.
     */
    private String generateScanCodeString(String ssid, String password) {
        if (ssid == null || password == null) {
            return null;
        }

        String qrCodeStr = "";
        if (null == mDevice.getProfileDeviceInfo()) {
            Log.e("ScanBaseQrCodeFragment", "generateScanCodeString: profile bean is null");
            return qrCodeStr;
        }
        if (mDevice.getProfileDeviceInfo().getQrScan().getSupportXmlQrCode()) {
            qrCodeStr = generateXmlString(ssid, password);
        }
        if (mDevice.getProfileDeviceInfo().getQrScan().getSupportTlvQrCode()) {
            qrCodeStr = generateTlvString(ssid, password);
        }
        return qrCodeStr;
    }

    /**
     * Builds <QR><S>ssid</S><P>password</P>[<L>language</L>]<C>UID tail</C>[<G>country</G>]</QR>,
     * with text escaped by the serializer. The language element is added only in sound-tips mode
     * or for five-country devices, and the country element only when the profile's country-code
     * flag is nonzero. Any exception is printed and an empty string is returned.
     */
    private String generateXmlString(String ssid, String password) {
        String qrCodeStr = "";
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlSerializer serializer = factory.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            //write xml elements
            serializer.startTag(null, "QR");
            serializer.startTag(null, "S"); //SSID
            ssid = new String(ssid.getBytes("UTF-8"), "UTF-8");
            serializer.text(ssid);
            serializer.endTag(null, "S");
            serializer.startTag(null, "P"); //PASSWORD
            serializer.text(password);
            serializer.endTag(null, "P");

            if(isShowSoundTipsDeviceMode() || mDevice.isSupportFiveCountries()) {
                serializer.startTag(null, "L"); //LANGUAGE
                serializer.text(getDeviceLanguage());
                serializer.endTag(null, "L");
            }
            serializer.startTag(null, "C"); //UID_LAST_FOUR
            String uid = mDevice.getDeviceUid();
            int length = uid.length();
            // Last four UID characters in upper case, e.g. a UID ending in "a1b2" gives "A1B2";
            // this needs a UID of at least four characters.
            String uidLastFour = uid.substring(length - 4, length).toUpperCase();
            serializer.text(uidLastFour);
            serializer.endTag(null, "C");
            if(mDevice.getProfileDeviceInfo().getQrScan().getShowCountryCode() != 0) {
                serializer.startTag(null, "G");
                serializer.text(Utility.getUserCountry());
                serializer.endTag(null, "G");
            }
            serializer.endTag(null, "QR");
            serializer.endDocument();
            qrCodeStr = writer.toString();
            // Drops the XML declaration written by startDocument so the payload begins at <QR>.
            qrCodeStr = qrCodeStr.substring(qrCodeStr.indexOf("<QR>"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return qrCodeStr;
    }

    /**
     * Each field is a one-letter tag (S, P, optional L, C, optional G) followed by its
     * length-prefixed value, in the same order and under the same conditions as the XML form. For
     * SSID "home", password "12345678", no optional fields and UID tail "A1B2", the result is
     * "S$homeP(12345678C$A1B2".
     */
    private String generateTlvString(String ssid, String password) {
        StringBuilder qrCodeStringBuilder = new StringBuilder();
        /*Add SSID*/
        qrCodeStringBuilder.append("S").append(generateTlvString(ssid));
        /*Add Password*/
        qrCodeStringBuilder.append("P").append(generateTlvString(password));

        if(isShowSoundTipsDeviceMode() || mDevice.isSupportFiveCountries()) {
            /*Add Language*/
            qrCodeStringBuilder.append("L").append(generateTlvString(getDeviceLanguage()));
        }
        /*Add Uid*/
        {
            String uid = mDevice.getDeviceUid();
            int length = uid.length();
            String uidLastFour = uid.substring(length - 4, length).toUpperCase();
            qrCodeStringBuilder.append("C").append(generateTlvString(uidLastFour));
        }
        if(mDevice.getProfileDeviceInfo().getQrScan().getShowCountryCode() != 0) {
            /*Add Country*/
            qrCodeStringBuilder.append("G").append(generateTlvString(Utility.getUserCountry()));
        }
        Log.d("tlv", "generateTlvString: qrCodeString length: " + qrCodeStringBuilder.length());
        return qrCodeStringBuilder.toString();
    }


    /**
     * Prefixes item with its length as printable characters: one '~' for each 93 subtracted while
     * more than 93 remain, then the character 32 plus what is left. Lengths 0 to 93 give one
     * character from space to '}', e.g. 10 gives '*'; length 100 gives "~" then the character for
     * 7 ('\''); a null item throws.
     */
    private String generateTlvString(String item) {
        StringBuilder builder = new StringBuilder();
        int length = item.length();
        int remainderLength = length;
        while (remainderLength > 93) {
            remainderLength -= 93;
            if (remainderLength > 0) {
                builder.append('~');
            }
        }
        builder.append((char) (32 + remainderLength)).append(item);
        return builder.toString();
    }

    private void showSoundTipsLayout() {
        mNotSupportSoundTipsCard.setVisibility(View.GONE);
        mSupportSoundTipsCard.setVisibility(View.VISIBLE);
    }

    private void showNotSupportSoundTipsLayout() {
        // The scan-failed help link is shown only when AppClient's client check is true.
        mBtnNotHear.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mNotSupportSoundTipsCard.setVisibility(View.VISIBLE);
        mSupportSoundTipsCard.setVisibility(View.GONE);
    }

    private void initView() {
        mBtnHear = (BCLoadButton) getView().findViewById(R.id.btn_hear);
        mBtnNotHear = (TextView) getView().findViewById(R.id.btn_not_hear);
        mHaveHeardButton = getView().findViewById(R.id.i_heard_tips_button);
        mSoundTipsButton = getView().findViewById(R.id.play_sound_button);
        mFailedSoundTipsButton = getView().findViewById(R.id.play_failed_sound_button);
        mGoScanFailedHelpButton = getView().findViewById(R.id.go_scan_failed_help_tv);
        mNotSupportSoundTipsCard = (CardView) getView().findViewById(R.id.not_support_sound_tips_card);
        mSupportSoundTipsCard = (CardView) getView().findViewById(R.id.support_sound_card);
        mScanDistanceTv = getView().findViewById(R.id.base_qr_code_distance_tv);
        mListenFailedSoundLayout = getView().findViewById(R.id.failed_sound_listen_layout);
        mHeardButton = getView().findViewById(R.id.support_sound_i_heard_tips_button);
        mIHeardTv = getView().findViewById(R.id.i_heard_tips_tv);
        nav = ((BCNavigationBar) getView().findViewById(R.id.nav));
        qrCode_img = ((ImageView) getView().findViewById(R.id.im_base_qr));
        mBtnHear.setEnabled(false);

        // Distance hint follows the value ResetDeviceFragment stored: 30 selects the 30 cm text,
        // and any other value selects the 20 cm text.
        String deviceQrDistanceText = ResetDeviceFragment.reset_device_qr_distance == 30 ? Utility.getResString(R.string.smart_config_30cm_12inches) : Utility.getResString(R.string.smart_config_20cm_8inches);
        mIHeardTv.setText(String.format(Utility.getResString(R.string.smart_config_if_heard_voice), Utility.getResString(R.string.smart_config_beep_scan_success_sound)));
        mScanDistanceTv.setText(String.format(Utility.getResString(R.string.smart_config_camera_scan_code_with_some_distance), deviceQrDistanceText));
        // Sound tips are offered only in sound-tips mode or for five-country devices, and only
        // those load the success and failure clips. Within that layout, the failure-help section
        // replaces the help link unless the device uses a supported language or is a five-country
        // device.
        if(!isShowSoundTipsDeviceMode() && !mDevice.isSupportFiveCountries()) {
            showNotSupportSoundTipsLayout();
        } else {
            initMediaPlayer(R.raw.z_consucc, R.raw.z_confail);
            showSoundTipsLayout();
            if(!isUseSupportLanguage() && !mDevice.isSupportFiveCountries()) {
                showNotSupportLanguageUI();
            }else {
                showSupportLanguageUI();
            }
        }
    }

    private void showSupportLanguageUI() {
        mBtnNotHear.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mListenFailedSoundLayout.setVisibility(View.GONE);
        mGoScanFailedHelpButton.setVisibility(View.GONE);
    }

    /**
     * When AppClient's client check is true, this builds the formatted fail text followed by a
     * help link, with the fail-sound name in bold and the trailing help part clickable; otherwise
     * the help text is cleared.
     */
    private void showNotSupportLanguageUI() {
        mBtnNotHear.setVisibility(View.GONE);
        mListenFailedSoundLayout.setVisibility(AppClient.getIsReolinkClient() ? View.VISIBLE : View.GONE);
        mGoScanFailedHelpButton.setVisibility(View.VISIBLE);
        if(AppClient.getIsReolinkClient()) {
            SpannableStringBuilder scanFailedTipsStringBuilder = new SpannableStringBuilder();
            String failSound = Utility.getResString(R.string.smart_config_fail_sound);
            String iHeardFiledText = String.format(Utility.getResString(R.string.smart_config_scan_faild), failSound);
            String scanFailedHelp = AppClient.getIsReolinkClient() ? Utility.getResString(R.string.smart_config_click_here_for_help) : "";

            ClickableSpan helpCS = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("WebViewActivity_URL_KEY", WifiHelpUrlUtil.getScanFailedHelpWebUrl(mDevice));
                    startActivity(intent);
                    reportEvent("QRCodeConfigWiFi", "clickScanFailedHelp");
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Utility.getResColor(R.color.hyperlink_text_color));
                    ds.setUnderlineText(false);
                }
            };

            scanFailedTipsStringBuilder.append(iHeardFiledText).append(scanFailedHelp);
            // Bold range is the first place the fail-sound name occurs in the formatted text, so
            // the format result must contain it.
            scanFailedTipsStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), iHeardFiledText.indexOf(failSound), iHeardFiledText.indexOf(failSound) + failSound.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Link span covers only the appended help string, from the end of the formatted text
            // to the end of the builder.
            scanFailedTipsStringBuilder.setSpan(helpCS, iHeardFiledText.length(), scanFailedTipsStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what routes taps to the ClickableSpan; the transparent
            // highlight hides the press colour.
            mGoScanFailedHelpButton.setMovementMethod(LinkMovementMethod.getInstance());
            mGoScanFailedHelpButton.setHighlightColor(Utility.getResColor(R.color.transparent));
            mGoScanFailedHelpButton.setText(scanFailedTipsStringBuilder);
        }else {
            mGoScanFailedHelpButton.setText("");
        }
    }

    /**
     * Encodes the payload as a square QR bitmap of the given side length; returns null if encoding
     * fails, and setImageBitmap then shows no image.
     */
    private Bitmap generateScanCode(String wifiMessage, int qrCodeSize) {
        // 生成二维码
        Bitmap qrCodeBitmap = null;
        try {
            qrCodeBitmap = EncodeHandler.createQRCode(wifiMessage, qrCodeSize);
        } catch (WriterException e1) {
            e1.printStackTrace();
        }
        return qrCodeBitmap;
    }

}
