// Stand-in for Unity Ads (no registry serves the Unity Ads SDK): ready once initialized; show
// reports the start and then the finish to the listener on the main looper.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    public enum FinishState { COMPLETED, SKIPPED, ERROR }

    public enum UnityAdsError { }

    /** Set only by a test's own call: how the next ad finishes; null means no ad is ready. */
    public static FinishState testFinishState = FinishState.COMPLETED;

    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsListener listener;

    /**
     * Never calls onUnityAdsReady, which Unity Ads calls when an ad is ready.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isReady() {
        return listener != null && testFinishState != null;
    }

    public static void show(Activity activity) {
        final IUnityAdsListener current = listener;
        final FinishState finishState = testFinishState;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                current.onUnityAdsStart(PLACEMENT);
                current.onUnityAdsFinish(PLACEMENT, finishState);
            }
        });
    }
}
