package com.quanevo.analytics.dma;

import android.content.Context;

/**
 * An SDK that must be told the user's consent under the EU Digital Markets Act (DMA) before it
 * starts collecting.
 */
public interface DmaDependency {
    /**
     * @param isGdprUser    the user is subject to GDPR (the consent form applied to them)
     * @param useTcfData    read the user's choices from the IAB TCF data that the consent form
     *                      saved on the device
     */
    void start(Context context, boolean isGdprUser, boolean useTcfData);
}
