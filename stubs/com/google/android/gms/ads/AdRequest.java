/*
 * Stand-in for the mobile ads SDK, which no registry reachable here serves: only the members
 * that the app calls. Ads load at once and show at once; nothing is fetched or displayed.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
