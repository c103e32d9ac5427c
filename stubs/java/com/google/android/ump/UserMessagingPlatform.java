// Stand-in for Google's User Messaging Platform (com.google.android.ump): not served by any registry here;
// the consent flow answers on the main thread, later, as the SDK does. The status is kept in the
// app's preferences (as the SDK keeps it on the device), starting UNKNOWN on a new install.
// A request answers NOT_REQUIRED (a user outside the EEA) unless a test's own call to
// answerNextRequest chose the answer of the next request: the status the flow ends in (for
// OBTAINED the request answers REQUIRED and the form then obtains consent), and the errors of the
// request and of the form (null for none).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    private static final String PREFS = "ump_stand_in";
    private static final String KEY_STATUS = "consent_status";

    private static int nextStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
    private static FormError nextRequestError = null;
    private static FormError nextFormError = null;

    /** Status the current form step leads to, and its error; set by the last request. */
    private static int formStatus = ConsentInformation.ConsentStatus.NOT_REQUIRED;
    private static FormError formError = null;

    private UserMessagingPlatform() {
    }

    public static synchronized void answerNextRequest(int consentStatus, FormError requestError, FormError formError) {
        nextStatus = consentStatus;
        nextRequestError = requestError;
        nextFormError = formError;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new Information(context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE));
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        Information information = (Information) getConsentInformation(activity);
        post(() -> {
            FormError error = null;
            if (information.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                error = formError;
                if (error == null) {
                    information.setStatus(formStatus);
                }
            }
            listener.onConsentFormDismissed(error);
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static final class Information implements ConsentInformation {
        private final SharedPreferences prefs;

        Information(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            final int status;
            final FormError requestError;
            synchronized (UserMessagingPlatform.class) {
                status = nextStatus;
                requestError = nextRequestError;
                formStatus = nextStatus;
                formError = nextFormError;
                nextStatus = ConsentStatus.NOT_REQUIRED;
                nextRequestError = null;
                nextFormError = null;
            }
            post(() -> {
                if (requestError != null) {
                    onFailure.onConsentInfoUpdateFailure(requestError);
                    return;
                }
                setStatus(status == ConsentStatus.OBTAINED && getConsentStatus() != ConsentStatus.OBTAINED
                        ? ConsentStatus.REQUIRED : status);
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public int getConsentStatus() {
            return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
        }

        @Override
        public boolean canRequestAds() {
            int status = getConsentStatus();
            return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
        }

        void setStatus(int status) {
            prefs.edit().putInt(KEY_STATUS, status).apply();
        }
    }
}
