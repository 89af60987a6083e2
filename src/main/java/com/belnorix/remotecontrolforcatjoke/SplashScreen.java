/*
 * Tries to show an AdMob interstitial before opening MainActivity. If the ad loads first, it is
 * shown after a one-second delay, and MainActivity opens when the ad is closed. If nothing has
 * loaded after five seconds, MainActivity opens directly. The shared started flag lets only one of
 * these paths run, and onDestroy cancels both.
 */
package com.belnorix.remotecontrolforcatjoke;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends AppCompatActivity {

    boolean started;
    InterstitialAd mInterstitialAd;
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MultiDex.install(this);
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Requests from the device named by this resource receive test ads.
        adRequestBuilder.addTestDevice(getString(R.string.tester_id));
        AdRequest adRequest = adRequestBuilder.build();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_inter));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The timeout may already have opened MainActivity, and the ad must not be shown
                // more than once.
                if (!started){
                    started = true;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mInterstitialAd.show();
                        }
                    }, 1 * 1000);
                }
            }

            @Override
            public void onAdClosed() {
                // MainActivity opens only after the user closes the shown ad.
                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mInterstitialAd.loadAd(adRequest);

        // Fall back to the main screen if no ad has loaded in time
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the ad has already loaded, started is true and this fallback does nothing.
                if (!started) {
                    started = true;
                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 5 * 1000);
    }

    @Override
    protected void onDestroy() {
        // Leaving early ends both paths, so neither the ad nor MainActivity opens afterwards.
        started = true;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
