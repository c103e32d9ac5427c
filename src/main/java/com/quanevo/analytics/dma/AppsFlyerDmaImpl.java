package com.quanevo.analytics.dma;

import android.content.Context;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;

/**
 * DMA consent for AppsFlyer. It must run before AppsFlyer starts (AppsflyerWrapper.init), which
 * the consent flow ensures: analytics is initialised only after this.
 */
public class AppsFlyerDmaImpl implements DmaDependency {

    @Override
    public void start(Context context, boolean isGdprUser, boolean useTcfData) {
        AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();
        // With TCF data on, AppsFlyer reads a GDPR user's choices from what the consent form saved.
        appsFlyer.enableTCFDataCollection(useTcfData);
        if (!isGdprUser) {
            appsFlyer.setConsentData(AppsFlyerConsent.forNonGDPRUser());
        }
    }
}
