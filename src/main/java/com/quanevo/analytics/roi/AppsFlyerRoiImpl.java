package com.quanevo.analytics.roi;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;

/**
 * In-app purchase revenue measured by AppsFlyer (ROI360): AppsFlyer validates each purchase it is
 * given against the store, and this reports the outcome while started. AppsFlyer keeps the
 * listener for the whole process (it has no way to remove one), so stop only silences it.
 */
public class AppsFlyerRoiImpl implements RoiDependency {
    private static final String TAG = "AppsFlyerRoi";

    private volatile boolean mStarted = false;
    private boolean mSandbox = false;

    @Override
    public void start(Context context, boolean isSandbox) {
        mSandbox = isSandbox;
        mStarted = true;
        AppsFlyerLib.getInstance().registerValidatorListener(context, new AppsFlyerInAppPurchaseValidatorListener() {
            @Override
            public void onValidateInApp() {
                if (mStarted) {
                    Log.d(TAG, "Purchase validated");
                }
            }

            @Override
            public void onValidateInAppFailure(String error) {
                if (!mStarted) {
                    return;
                }
                // Test purchases are expected to fail validation against the live store.
                if (mSandbox) {
                    Log.d(TAG, "Sandbox purchase not validated: " + error);
                } else {
                    Log.w(TAG, "Purchase not validated: " + error);
                }
            }
        });
    }

    @Override
    public void stop() {
        mStarted = false;
    }
}
