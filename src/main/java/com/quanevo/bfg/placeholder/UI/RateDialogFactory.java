/*
 * Holds the rating dialog only when StorePlatform reports getGooglePlay or getAmazonAppStore.
 * Otherwise the interface stays null and StartRateDialogActivity does nothing.
 */
package com.quanevo.bfg.placeholder.UI;

import com.quanevo.bfg.placeholder.StorePlatform;

public class RateDialogFactory {
    private final RateDialogInterface m_RateDialogInterface;

    public RateDialogFactory()
    {
        if (StorePlatform.INSTANCE.getGooglePlay() || StorePlatform.INSTANCE.getAmazonAppStore())
        {
            m_RateDialogInterface = new RateAppDialog();
        }
        else
        {
            m_RateDialogInterface = null;
        }
    }

    public void StartRateDialogActivity()
    {
        // The null check covers every store platform that got no dialog.
        if (m_RateDialogInterface != null)
        {
            m_RateDialogInterface.startRateDialog();
        }
    }
}
