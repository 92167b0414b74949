package com.android.bc.deviceconfig.DeviceSetupConfig;

/**
 * One country of the assets' Country.json: its name, ISO code and mains frequency ("50" or "60"),
 * which picks the camera's anti-flicker setting.
 */
public class CountryItem {
    private String countryName;
    private String code;
    private String powerFrequency;

    public String getCountryName() {
        return countryName;
    }

    public String getCode() {
        return code;
    }

    public String getPowerFrequency() {
        return powerFrequency;
    }
}
