// Stand-in for the mobile ads SDK (served by no registry here): called members only; ads load and show at once.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
