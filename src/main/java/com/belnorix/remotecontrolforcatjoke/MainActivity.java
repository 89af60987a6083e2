/*
 * Runs a three-screen cat-sound prank: nine sound buttons pick a looping sound, and holding
 * buttonGo plays it while the phone vibrates. Buttons 4 to 9 stay locked until a completed Unity
 * ad stores "true" under the lock view's id in DataKeeper; tapping a locked one opens the Dialog
 * instead. Screen changes go through showMixInterstitial, which either switches screens directly
 * or shows an interstitial, and the two IAdsListener classes then hide, show or switch screens as
 * that ad opens, closes or is unavailable. onCreate builds the views before the ads, dialog,
 * sound, listeners and lock icons, because each later step reads something set earlier.
 */
package com.belnorix.remotecontrolforcatjoke;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();


    /**
     * Serves both as the dialog layout and as the marker stored in currentDialogId that
     * onUnityAdsFinish checks before unlocking.
     */
    private static final int TYPES_DIALOG = R.layout.dialog;
    /**
     * Up to five click sounds can overlap in the SoundPool.
     */
    private static final int MAX_STREAMS = 5;

    SoundPool sp;
    MediaPlayer mediaPlayer;

    /**
     * Static, so it is shared across activity instances and replaced on each onCreate.
     */
    static ScreenController screenController;
    BelnorixAds belnorixAds;
    /**
     * Chooses the source for back-press interstitials: true sends them to belnorixAds, false to
     * AdMob. It is set after an AdMob back-press ad shows and cleared after a belnorixAds ad
     * shows, so back-press ads take turns between the two.
     */
    static boolean isInnerAds;
    GoogleAd googleAd;

    UnityAdsListener unityAdsListener;




    DataKeeper dataKeeper;
    Vibrator vibrator;

    Dialog dialog;

    int currentDialogId;
    /**
     * Lock view id of the last tapped sound button, 0 for the three free ones; onUnityAdsFinish
     * uses it as the DataKeeper key to unlock.
     */
    int currentLockId;

    int currentGameElementId;


    int soundIdClick;


    ImageView buttonGo;
    Animation buttonAnimation;



    /**
     * Counts clicks, back presses and every touch event on buttonGo, including moves, so one press
     * and hold can push it past 1 by itself.
     */
    static int actionCounter = 0;

    AdMobListener adMobListener;
    BelnorixListener belnorixListener;


    /**
     * Listeners are built here so they already exist when onCreate passes them to the ad SDKs.
     */
    public MainActivity() {
        unityAdsListener = new UnityAdsListener();
        adMobListener = new AdMobListener();
        belnorixListener = new BelnorixListener();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features and flags are set before super.onCreate and setContentView, since a
        // title feature cannot be requested once content is added.
        MultiDex.install(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        dataKeeper = new DataKeeper(this);

        buttonGo = (ImageView) findViewById(R.id.button);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        buttonAnimation = AnimationUtils.loadAnimation(this, R.anim.button_anim);



        // Screen views and the banner are found in activity_main, so these calls must follow
        // setContentView.
        initScreenController();

        initAd();
        initDialogs();
        initSound();


        initListeners();

        initLocks();


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    void initLocks() {
        // Checks lock_1 to lock_6; each key is the lock view's resource id as a decimal string,
        // the same key showElement reads and onUnityAdsFinish writes. A lock whose value is "true"
        // gets the empty image.
        for (int i = 1; i <= 6; i++) {
            if (dataKeeper.loadText(String.valueOf(getResources().getIdentifier("lock_" + i, "id", getPackageName()))).equals("true")) {
                ((ImageView) findViewById(getResources().getIdentifier("lock_" + i, "id", getPackageName()))).setImageResource(R.mipmap.empty);
            }
        }
    }

    private void initSound() {
        sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
        // load is asynchronous, so a play issued before loading finishes makes no sound.
        soundIdClick = sp.load(this, R.raw.click, 1);

        // Starts with the meaw sound looping, so the hold button works before any sound button is
        // tapped.
        mediaPlayer = MediaPlayer.create(this, R.raw.meaw);
        mediaPlayer.setLooping(true);
        mediaPlayer.setVolume(1, 1);


    }

    private void initAd() {
        googleAd = new GoogleAd(this);
        googleAd.setAdsListener(adMobListener);


        // Unity ad results come back through unityAdsListener, where a completed ad unlocks the
        // pending sound.
        UnityAds.initialize(this, getString(R.string.unity_id), unityAdsListener);

        belnorixAds = new BelnorixAds();
        belnorixAds.init(R.layout.belnorix_ads, this);
        belnorixAds.setAdsListener(belnorixListener);
    }

    public void showUnityAd() {
        // When no ad is ready, only the not_download toast appears and nothing is unlocked.
        if (UnityAds.isReady()) {
            UnityAds.show(this);
        } else {
            Toast toast_text = Toast.makeText(getApplicationContext(),
                    getString(R.string.not_download), Toast.LENGTH_SHORT);
            toast_text.show();
        }
    }

    private void initDialogs() {

        dialog = new Dialog();
        dialog.initDialog(this, TYPES_DIALOG);
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, dialog.getTheme());
        // This second setStyle call replaces the first, so STYLE_NO_TITLE is the style in effect.
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, dialog.getTheme());



    }

    private void moreGames() {
        // Tries the market_app link first; if no installed app can open it, falls back to the
        // market_web link.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.market_app))));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getResources().getString(R.string.market_web))));
        }
    }

    private void initListeners() {
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);
        findViewById(R.id.btn_4).setOnClickListener(this);
        findViewById(R.id.btn_5).setOnClickListener(this);
        findViewById(R.id.btn_6).setOnClickListener(this);
        findViewById(R.id.btn_7).setOnClickListener(this);
        findViewById(R.id.btn_8).setOnClickListener(this);
        findViewById(R.id.btn_9).setOnClickListener(this);



        // Pressing starts the sound and a vibration loop; releasing or cancelling pauses the sound
        // and restarts the pulse animation. Returning true keeps the view receiving the rest of
        // the gesture.
        buttonGo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                actionCounter++;

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // The check keeps a repeated down event from starting a second vibration
                        // thread.
                        if (!mediaPlayer.isPlaying()) {
                            buttonGo.clearAnimation();
                            mediaPlayer.start();
                            // The thread vibrates 100 ms, sleeps 100 ms and repeats until the
                            // player stops playing, so a pause on release or onPause ends it.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    while (mediaPlayer.isPlaying()) {
                                        vibrator.vibrate(100);
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();
                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        buttonGo.startAnimation(buttonAnimation);

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        }

                        break;

                }

                return true;
            }
        });

    }

    @Override
    public void onBackPressed() {
        sp.play(soundIdClick, 1, 1, 0, 0, 1);
        actionCounter++;

        // On the game screen, the sound is paused and the animation stopped before the back
        // transition; the types screen gets the same transition; on the start screen the default
        // back behavior closes the activity.
        if (findViewById(R.id.screen_game).getVisibility() == View.VISIBLE) {
            System.gc();
            buttonGo.clearAnimation();
            showMixInterstitial(true);

            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } else if (findViewById(R.id.screen_types).getVisibility() == View.VISIBLE) {
            showMixInterstitial(true);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Free sounds use lockId 0; locked ones need "true" stored under the lock id. Example: btn_4
     * passes lock_1's id; before any ad loadText returns "" and the dialog opens, after a
     * completed ad it returns "true" and the sound loads.
     */
    private void showElement(int lockId, int gameElementId) {
        currentLockId = lockId;
        if (currentLockId == 0 || dataKeeper.loadText(String.valueOf(currentLockId)).equals("true")) {
            currentGameElementId = gameElementId;
            // Replaces the player with one for the chosen sound, releasing the previous one.
            mediaPlayer.release();
            mediaPlayer = MediaPlayer.create(this,
                    currentGameElementId);
            mediaPlayer.setLooping(true);
            mediaPlayer.setVolume(1, 1);
            // Moves forward to the game screen, possibly through an interstitial.
            showMixInterstitial(false);

            buttonGo.startAnimation(buttonAnimation);

        } else {
            if (!dialog.isShowing) {
                // Marks that the coming Unity ad was started from the lock dialog.
                currentDialogId = TYPES_DIALOG;
                dialog.show(getFragmentManager(), "AdsDialog");
            }
        }
    }

    @Override
    protected void onPause() {
        // Pausing also ends the vibration thread, which polls isPlaying.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The player is left to its finalizer: the vibration thread may still poll it just after onPause.
        sp.release();
        super.onDestroy();
    }

    /*  Initialization of ScreenController
        which helps to switch among different layouts */
    void initScreenController() {
        screenController = new ScreenController();

        screenController.addScreen(findViewById(R.id.screen_start));
        screenController.addScreen(findViewById(R.id.screen_types));
        screenController.addScreen(findViewById(R.id.screen_game));
    }


    /* shows mixed interstitials which are taking ads from google and ads from belnorix */

    void showMixInterstitial(boolean isBack) {
        // Example: from a fresh start, tapping Start makes actionCounter 1, so the screen changes
        // directly; the next tap makes it 2, so it resets to 0 and an ad is requested instead.
        // Forward moves always ask AdMob first; back moves use isInnerAds to pick the source.
        if (actionCounter > 1) {
            actionCounter = 0;
            if (!isBack) {
                googleAd.showInterstitial(isBack);
            } else {
                if (isInnerAds) {
                    belnorixAds.showAd(getFragmentManager(), "NLA", isBack);
                } else {
                    googleAd.showInterstitial(isBack);
                }
            }
        } else {
            screenController.changeScreen(isBack);
        }
    }




    /* UnityAds Listener here defines the logic of unity ads behavior*/

    private class UnityAdsListener implements IUnityAdsListener {



        @Override
        public void onUnityAdsReady(String s) {

        }



        @Override
        public void onUnityAdsStart(String s) {

        }

        @Override
        public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
            // Only completed ads started from the lock dialog unlock; skipped or failed ones do not.
            if (finishState == UnityAds.FinishState.COMPLETED && currentDialogId == TYPES_DIALOG) {
                // The key is the lock view id as a string, so initLocks finds this entry and swaps
                // that lock's icon at once.
                dataKeeper.saveText(String.valueOf(currentLockId), "true");
                initLocks();
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

        }
    }


    /* BelnoRix Ad Listener here defines the logic of nameless lab ads behavior. */

    private class BelnorixListener implements IAdsListener {

        @Override
        public void onAdClose(boolean isBack) {
            // After the ad closes, the screen the transition targeted is shown.
            screenController.showNextScreen(isBack);
        }

        @Override
        public void onAdShow(boolean isBack) {
            // The previous screen is hidden while the ad covers it, and the next back-press ad
            // goes to AdMob.
            screenController.hidePrevScreen(isBack);

            isInnerAds = false;
        }

        @Override
        public void onAdNotReadyToShow(boolean isBack) {
            // With no ad available the screen simply switches, so the user is never stuck.
            screenController.changeScreen(isBack);
        }
    }

    /* AdMob Listener here defines the logic of AdMob ads behavior. */

    private class AdMobListener implements IAdsListener {

        @Override
        public void onAdClose(boolean isBack) {
            screenController.showNextScreen(isBack);
        }

        @Override
        public void onAdShow(boolean isBack) {
            screenController.hidePrevScreen(isBack);

            // Only back-press AdMob ads flip the flag, so forward ads do not change which source
            // serves the next back press.
            if (isBack)
                isInnerAds = true;

        }

        @Override
        public void onAdNotReadyToShow(boolean isBack) {
            // Falls back to belnorixAds, which was given belnorixListener in initAd; the screen
            // change then follows that listener's callbacks.
            belnorixAds.showAd(getFragmentManager(), "NL", isBack);
        }
    }



    @Override
    public void onClick(View v) {
        // Counted before dispatch, so showMixInterstitial below already sees this tap.
        actionCounter++;
        sp.play(soundIdClick, 1, 1, 0, 0, 1);
        switch (v.getId()) {
            case R.id.btn_start:
                showMixInterstitial(false);
                break;
            case R.id.btn_more:
                moreGames();
                break;
            case R.id.btn_1:
                // The first three buttons pass lockId 0 and are always playable.
                showElement(0, R.raw.mew);
                break;
            case R.id.btn_2:
                showElement(0, R.raw.angry);
                break;
            case R.id.btn_3:
                showElement(0, R.raw.meaw);
                break;
            case R.id.btn_4:
                // lock_1 to lock_6 pair with buttons 4 to 9 and with the ids initLocks checks.
                showElement(R.id.lock_1, R.raw.meouw);
                break;
            case R.id.btn_5:
                showElement(R.id.lock_2, R.raw.mewmewmew);
                break;
            case R.id.btn_6:
                showElement(R.id.lock_3, R.raw.mur);
                break;
            case R.id.btn_7:
                showElement(R.id.lock_4, R.raw.cat_purr);
                break;
            case R.id.btn_8:
                showElement(R.id.lock_5, R.raw.shhh);
                break;
            case R.id.btn_9:
                showElement(R.id.lock_6, R.raw.ksks);
                break;
        }
    }
}
