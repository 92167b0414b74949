package com.android.bc.global;

import java.util.List;
import java.util.Map;

/**
 * One advert of the side menu, as the launch request returns it: where and when it may show, and
 * its page URL per language code ("en", "de", ...).
 */
public class AdvertiseBean {
    private int version;
    private List<Country> availableCountries;
    private List<Map<String, String>> url;

    public int getVersion() {
        return version;
    }

    public List<Country> getAvailableCountries() {
        return availableCountries;
    }

    public List<Map<String, String>> getUrl() {
        return url;
    }

    /**
     * A country code with the window, in milliseconds since the epoch, in which the advert shows
     * there.
     */
    public static class Country {
        private String countryName;
        private long countryStartTime;
        private long countryEndTime;

        public String getCountryName() {
            return countryName;
        }

        public long getCountryStartTime() {
            return countryStartTime;
        }

        public long getCountryEndTime() {
            return countryEndTime;
        }
    }
}
