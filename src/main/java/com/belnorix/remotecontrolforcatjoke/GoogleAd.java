/*
 * Sets up AdMob for one activity: the constructor loads a banner into view adVi and starts loading
 * an interstitial, both requests marked with the test device from tester_id. showInterstitial
 * shows the interstitial if it is loaded and reports onAdShow, otherwise it reports
 * onAdNotReadyToShow; when the ad closes, the next one is loaded and onAdClose is reported. The
 * isOnBack flag is kept in a field so the close callback can hand back the value given to the
 * matching show. setAdsListener must be called before any show, since each path calls the
 * listener.
 */
package com.belnorix.remotecontrolforcatjoke;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class GoogleAd extends Application {

    Activity activity;

    public InterstitialAd interstitial;
    AdRequest adRequest;



    boolean isInterstitialShowing;

    IAdsListener adsListener;

    boolean isOnBack;

    public GoogleAd(Context context) {


        // The context must be an Activity, since the banner view is looked up in its content view;
        // setContentView has to have run first.
        activity = (Activity) context;

        initInterstitial(context);
        initBanner(context);

    }

    private void initBanner(Context context) {
        AdView mAdView = (AdView) activity.findViewById(R.id.adVi);


        AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
        adRequestBannerBuilder.addTestDevice(context.getString(R.string.tester_id));

        AdRequest adRequestBanner = adRequestBannerBuilder.build();

        mAdView.loadAd(adRequestBanner);

    }

    private void initInterstitial(Context context) {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.banner_inter));
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(context.getString(R.string.tester_id));
        adRequest = adRequestBuilder.build();


        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next interstitial is requested before reporting the close, so a later
                // showInterstitial has a chance of finding it loaded.
                interstitial.loadAd(adRequest);
                isInterstitialShowing = false;
                adsListener.onAdClose(isOnBack);
            }
        });
        interstitial.loadAd(adRequest);
    }



    /**
     * Returns true only when an ad was actually shown; either way the listener decides what screen
     * change follows.
     */
    public boolean showInterstitial(boolean isOnBack) {
        this.isOnBack = isOnBack;
        boolean result;

        if (interstitial != null && interstitial.isLoaded()) {
            isInterstitialShowing = true;
            interstitial.show();

            adsListener.onAdShow(isOnBack);

            result = true;
        } else {

            adsListener.onAdNotReadyToShow(isOnBack);
            result = false;
        }

        return result;
    }
    public void setAdsListener(IAdsListener adsListener) {
        this.adsListener = adsListener;
    }



}
