package com.android.bc.sdkdata.remoteConfig.email;

/**
 * The alarm e-mail settings of a device: SMTP server, port and SSL, sender and password, up to
 * three recipients, what is attached and how often a mail may go out. The SDK answers
 * E_BC_CMD_GET_EMAIL (nativeRemoteGetMailCfg) through the device's mail callback, which sets these
 * values; they go back (and are tested) with nativeSetDeviceEmailInfos.
 */
public class EmailInfo implements Cloneable {
    // Null until the device has sent its mail settings.
    private Boolean mIsEnableSSl;
    private String mSMTPServer = "";
    // Kept as typed; parsed when the settings are sent.
    private String mSMTPPort = "";
    private String mSenderAddress = "";
    private String mSenderNickname = "";
    private String mPassword = "";
    private String mRecAdd1 = "";
    private String mRecAdd2 = "";
    private String mRecAdd3 = "";
    // 0 no attachment, 1 picture, 2 video.
    private int mAttachType = 0;
    // With a picture attachment: 0 the picture only, else picture and text.
    private int mPictureAttachType = 0;
    // Seconds between two alarm mails.
    private int mInterval = 0;
    // Whether the device can send the picture without the text.
    private boolean mIsSupportTextType = false;

    public Boolean getIsEnableSSl() {
        return mIsEnableSSl;
    }

    public void setIsEnableSSl(Boolean value) {
        mIsEnableSSl = value;
    }

    public String getSMTPServer() {
        return mSMTPServer;
    }

    public void setSMTPServer(String value) {
        mSMTPServer = value == null ? "" : value;
    }

    public String getSMTPPort() {
        return mSMTPPort;
    }

    public void setSMTPPort(String value) {
        mSMTPPort = value == null ? "" : value;
    }

    public String getSenderAddress() {
        return mSenderAddress;
    }

    public void setSenderAddress(String value) {
        mSenderAddress = value == null ? "" : value;
    }

    public String getSenderNickname() {
        return mSenderNickname;
    }

    public void setSenderNickname(String value) {
        mSenderNickname = value == null ? "" : value;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String value) {
        mPassword = value == null ? "" : value;
    }

    public String getRecAdd1() {
        return mRecAdd1;
    }

    public void setRecAdd1(String value) {
        mRecAdd1 = value == null ? "" : value;
    }

    public String getRecAdd2() {
        return mRecAdd2;
    }

    public void setRecAdd2(String value) {
        mRecAdd2 = value == null ? "" : value;
    }

    public String getRecAdd3() {
        return mRecAdd3;
    }

    public void setRecAdd3(String value) {
        mRecAdd3 = value == null ? "" : value;
    }

    public int getAttachType() {
        return mAttachType;
    }

    public void setAttachType(int value) {
        mAttachType = value;
    }

    public int getPictureAttachType() {
        return mPictureAttachType;
    }

    public void setPictureAttachType(int value) {
        mPictureAttachType = value;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int value) {
        mInterval = value;
    }

    public boolean getIsSupportTextType() {
        return mIsSupportTextType;
    }

    public void setIsSupportTextType(boolean value) {
        mIsSupportTextType = value;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "EmailInfo{" + "mSMTPServer='" + mSMTPServer + '\'' + ", mSMTPPort='" + mSMTPPort + '\''
                + ", mIsEnableSSl=" + mIsEnableSSl + ", mSenderAddress='" + mSenderAddress + '\'' + ", mAttachType="
                + mAttachType + ", mPictureAttachType=" + mPictureAttachType + ", mInterval=" + mInterval + '}';
    }
}
