package com.quanevo.analytics.roi;

import android.content.Context;

/**
 * A revenue (ROI) measurement that runs between start and stop.
 */
public interface RoiDependency {
    /**
     * @param isSandbox the revenue comes from test purchases or test ads
     */
    void start(Context context, boolean isSandbox);

    void stop();
}
