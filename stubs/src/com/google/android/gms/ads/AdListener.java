// Stand-in for the ad service's listener: the stand-in views only ever report a failed load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
