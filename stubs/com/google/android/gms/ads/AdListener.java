// Stand-in for AdMob's AdListener (no registry serves the ads SDK): the two callbacks the app uses.
package com.google.android.gms.ads;

/**
 * Lacks AdMob's other callbacks, such as onAdFailedToLoad.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
