/*
 * Holds a device's profile: Wi-Fi capability, channel count, hardware identity, P2P state, QR-scan
 * capabilities, battery type, hardware features and cloud binding. The outer class and QrScanBean
 * keep their data in private fields behind getters and setters. HwFeaturesBean and Cloud expose
 * public fields directly. QrScanBean also works out which QR-code formats are supported from a bit
 * mask plus its mode value. Apart from the setters, no method changes any state.
 */
package com.android.bc.deviceconfig.BatteryDeviceWifiSetup.bean;

public class ProfileDeviceInfoBean {

    /**
     * These are the values meant for wifiType, but setWifiType accepts any int and never checks it
     * against them.
     */
    public static int WIFI_TYPE_UNKNOWN = 0;
    public static int WIFI_TYPE_NOT_SUPPORT = 1;
    public static int WIFI_TYPE_ONLY_24G = 2;
    public static int WIFI_TYPE_SUPPORT_5G = 3;

    private int wifiType;
    private int maxChannels;
    private String model;
    private String board;
    private String type;
    private String hwVersion;
    private P2pBean p2p;
    private QrScanBean qrScan;
    private int batteryType;
    public HwFeaturesBean hwFeatures;
    public Cloud cloud;

    public int getWifiType() {
        return wifiType;
    }

    public void setWifiType(int wifiType) {
        this.wifiType = wifiType;
    }

    public int getMaxChannels() {
        return maxChannels;
    }

    public void setMaxChannels(int maxChannels) {
        this.maxChannels = maxChannels;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(String hwVersion) {
        this.hwVersion = hwVersion;
    }

    public P2pBean getP2p() {
        return p2p;
    }

    public void setP2p(P2pBean p2p) {
        this.p2p = p2p;
    }

    public QrScanBean getQrScan() {
        return qrScan;
    }

    public void setQrScan(QrScanBean qrScan) {
        this.qrScan = qrScan;
    }

    public int getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(int batteryType) {
        this.batteryType = batteryType;
    }

    public static class QrScanBean {

        private int mode;
        private int distance;
        private int showCountryCode;
        private String[] languages;
        private int attributes;

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public String[] getLanguages() {
            return languages;
        }

        public void setLanguages(String[] languages) {
            this.languages = languages;
        }

        public int getShowCountryCode() {
            return showCountryCode;
        }

        public void setShowCountryCode(int showCountryCode) {
            this.showCountryCode = showCountryCode;
        }

        public int getAttributes() {
            return attributes;
        }

        public void setAttributes(int attributes) {
            this.attributes = attributes;
        }

        /**
         * Reads bit 0 of attributes. For example, attributes = 5 (binary 101) gives true and
         * attributes = 2 gives false.
         */
        public boolean getSupportQrCode() {
            return (attributes & 0x1) != 0;
        }

        /**
         * True when bit 1 of attributes is set, or whenever mode is positive, whatever the bits
         * say. With attributes = 5 and mode = 0 it returns false; with the same attributes and
         * mode = 1 it returns true.
         */
        public boolean getSupportXmlQrCode() {
            return ((attributes >> 1) & 0x1) != 0 || mode > 0;
        }

        /**
         * Reads bit 2 of attributes. For example, attributes = 5 gives true and attributes = 3
         * gives false.
         */
        public boolean getSupportTlvQrCode() {
            return ((attributes >> 2) & 0x1) != 0;
        }
    }

    /**
     * activatedAt has a getter but no setter in this class, so none of the shown code ever writes
     * it.
     */
    public static class P2pBean {

        private boolean enabled;
        private long activatedAt;
        private boolean activated;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isActivated() {
            return activated;
        }

        public void setActivated(boolean activated) {
            this.activated = activated;
        }

        public long getActivatedAt() {
            return activatedAt;
        }

    }

    /**
     * These public int fields have no accessors, and nothing in this file interprets their values.
     */
    public static class HwFeaturesBean {

        public int cellNetwork;
        public int ethInterface;
        public int reproduced;
    }

    public static class Cloud {
        public boolean bound;
        public OwnerBean owner;

        /**
         * The owner's phone number is reached through owner.mobilePhone.number. Nothing here
         * initialises any link in that chain, so each one may be null.
         */
        public static class OwnerBean {
            public MobilePhoneBean mobilePhone;

            public static class MobilePhoneBean {
                public String number;
            }
        }
    }
}
