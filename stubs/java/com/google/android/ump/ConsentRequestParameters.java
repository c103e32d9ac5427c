// Stand-in for Google's User Messaging Platform (com.google.android.ump): not served by any registry here;
// the parameters of a consent request (none are set by this app).
package com.google.android.ump;

public class ConsentRequestParameters {
    private ConsentRequestParameters() {
    }

    public static final class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
