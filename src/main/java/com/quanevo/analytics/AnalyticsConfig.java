/*
 * Plain holder of analytics settings, each field starting null with its own getter and setter;
 * AnalyticsWrapper matches the store platform exactly against "GOOGLE_PLAY" or "RUSTORE" and hands
 * back the debug flag as stored.
 */
package com.quanevo.analytics;

public class AnalyticsConfig {
    private String STORE_PLATFORM;

    public String getSTORE_PLATFORM() {
        return STORE_PLATFORM;
    }

    public void setSTORE_PLATFORM(String store_platform) {
        STORE_PLATFORM = store_platform;
    }

    /**
     * Boxed, so it stays null until set, and isDebug then returns null.
     */
    private Boolean DEBUG;

    public Boolean getDEBUG() {
        return DEBUG;
    }

    public void setDEBUG(Boolean debug) {
        DEBUG = debug;
    }

    private String APPSFLYER_KEY;
    private String APPMETRICA_KEY;

    public String getAPPSFLYER_KEY() {
        return APPSFLYER_KEY;
    }

    public String getAPPMETRICA_KEY() {
        return APPMETRICA_KEY;
    }

    public void setAPPSFLYER_KEY(String APPSFLYER_KEY) {
        this.APPSFLYER_KEY = APPSFLYER_KEY;
    }

    public void setAPPMETRICA_KEY(String APPMETRICA_KEY) {
        this.APPMETRICA_KEY = APPMETRICA_KEY;
    }
}
