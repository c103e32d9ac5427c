package com.quanevo.analytics;

/**
 * Revenue of one ad impression, as AnalyticsWrapper.sendRevenueAds hands it to every provider:
 * the mediation platform, the ad network that filled the impression, the ad format, the ad unit,
 * and the revenue with its currency.
 */
public class AdsDataModel {
    private final String mAdPlatform;
    private final String mAdSource;
    private final String mAdFormat;
    private final String mAdUnitName;
    private final double mValue;
    private final String mCurrency;

    public AdsDataModel(String adPlatform, String adSource, String adFormat, String adUnitName, double value, String currency) {
        mAdPlatform = adPlatform;
        mAdSource = adSource;
        mAdFormat = adFormat;
        mAdUnitName = adUnitName;
        mValue = value;
        mCurrency = currency;
    }

    public String getAdPlatform() {
        return mAdPlatform;
    }

    public String getAdSource() {
        return mAdSource;
    }

    public String getAdFormat() {
        return mAdFormat;
    }

    public String getAdUnitName() {
        return mAdUnitName;
    }

    /**
     * Boxed as Double when put in an event map, so hashMapToBundle keeps it.
     */
    public double getValue() {
        return mValue;
    }

    public String getCurrency() {
        return mCurrency;
    }
}
