package com.quanevo.cc5;

/**
 * The build's own constants. The feature flags are on, so each of their parts runs.
 */
public final class BuildConfig {
    public static final boolean GOOGLE_PLAY_GAMES_SERVICES = true;
    public static final boolean YOOKASSA_BILLING = true;
    public static final boolean LOCAL_NOTIFICATION = true;
    public static final String YANDEX_INTERSTITIAL_AD_UNIT = "demo-interstitial-yandex";
    public static final String YANDEX_REWARDED_AD_UNIT = "demo-rewarded-yandex";
}
