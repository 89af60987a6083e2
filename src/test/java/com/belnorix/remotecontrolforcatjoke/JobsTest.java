/*
 * Each test covers one user-visible job, driving SplashScreen and MainActivity through Robolectric
 * and the ad and database stubs. Most tests launch, click through the screens and call idle() so
 * that callbacks the stubs post to the main looper run. They then check visibility, started
 * intents, media player state or what dataKeeper stored.
 */
package com.belnorix.remotecontrolforcatjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** One test a job of the app. */
public class JobsTest extends AppTest {

    @Test
    public void launchShowsSplashThenTheLoadedInterstitialThenMainOnce() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ViewGroup splashLayout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), ((TextView) splashLayout.getChildAt(0)).getText());
        // The stub interstitial fills at once, yet MainActivity has not started by 900 ms of
        // looper time; by 1100 ms it has, and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Six more seconds pass any timed fallback; no second intent shows that MainActivity opens
        // only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With no fill only the timed path is left, and leaving the splash by back and destroying
        // it before that path fires must start nothing.
        InterstitialAd.testNoFill = true;
        ActivityController<SplashScreen> left = Robolectric.buildActivity(SplashScreen.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    @Test
    public void startButtonOpensTheSoundList() {
        launch();
        click(R.id.btn_start);
        assertTrue(shown(R.id.screen_types));
        assertFalse(shown(R.id.screen_start));
    }

    @Test
    public void moreAppsOpensTheMarketOrElseTheWebPage() {
        launch();
        click(R.id.btn_more);
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(main.getString(R.string.market_app), market.getDataString());

        onlyHandled(main.getString(R.string.market_web));
        click(R.id.btn_more);
        assertEquals(main.getString(R.string.market_web), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void freeSoundIsLoadedAndTheGameShown() {
        launch();
        click(R.id.btn_start);
        // Kept so the test can check that loading a new sound releases the old player; END is the
        // shadow's state after release().
        MediaPlayer first = main.mediaPlayer;
        click(R.id.btn_2);
        idle();
        assertEquals(R.raw.angry, shadowOf(main.mediaPlayer).getSourceResId());
        assertTrue(shown(R.id.screen_game));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
    }

    @Test
    public void watchedAdUnlocksTheSoundForGood() {
        launch();
        click(R.id.btn_start);
        click(R.id.btn_4);
        idle();
        // btn_4 is locked, so the click opens the lock dialog instead of the game.
        assertTrue(main.dialog.getDialog().isShowing());
        // After recreate the AdsDialog fragment must not come back, so a fresh click is needed to
        // reopen the dialog.
        main = controller.recreate().get();
        idle();
        assertNull(main.getFragmentManager().findFragmentByTag("AdsDialog"));
        click(R.id.btn_start);
        click(R.id.btn_4);
        idle();
        // btn_second shows the Unity ad, which finishes COMPLETED by default; "true" is stored
        // under the decimal id of lock_1 and the lock image becomes R.mipmap.empty.
        main.dialog.getDialog().findViewById(R.id.btn_second).performClick();
        idle();
        assertFalse(main.dialog.isShowing);
        assertEquals("true", main.dataKeeper.loadText(String.valueOf(R.id.lock_1)));
        assertEquals(R.mipmap.empty, shadowOf(((ImageView) main.findViewById(R.id.lock_1)).getDrawable()).getCreatedFromResId());

        // A new launch reads the stored flag, so the lock stays open and btn_4 now plays
        // R.raw.meouw.
        launch();
        assertEquals(R.mipmap.empty, shadowOf(((ImageView) main.findViewById(R.id.lock_1)).getDrawable()).getCreatedFromResId());
        click(R.id.btn_start);
        click(R.id.btn_4);
        idle();
        assertEquals(R.raw.meouw, shadowOf(main.mediaPlayer).getSourceResId());
        assertTrue(shown(R.id.screen_game));
    }

    @Test
    public void holdingPlaysAndVibratesReleasingPausesAndAnimates() throws Exception {
        launch();
        click(R.id.btn_start);
        click(R.id.btn_1);
        idle();
        touch(MotionEvent.ACTION_DOWN);
        assertTrue(main.mediaPlayer.isPlaying());
        assertTrue(main.mediaPlayer.isLooping());
        assertNull(main.buttonGo.getAnimation());
        Vibrator vibrator = main.getSystemService(Vibrator.class);
        // The vibration isn't recorded during the touch call itself, so this waits in real time,
        // up to 200 × 10 ms = 2 s, for the 100 ms vibration.
        for (int i = 0; i < 200 && shadowOf(vibrator).getMilliseconds() != 100; i++) {
            Thread.sleep(10);
        }
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
        touch(MotionEvent.ACTION_UP);
        assertFalse(main.mediaPlayer.isPlaying());
        assertEquals(main.buttonAnimation, main.buttonGo.getAnimation());
    }

    @Test
    public void backWalksTheScreensWithAClickThenFinishes() {
        launch();
        click(R.id.btn_start);
        click(R.id.btn_1);
        idle();
        // The sound is started by hand and the played list is cleared, so only this back press's
        // own effects are checked.
        main.mediaPlayer.start();
        shadowOf(main.sp).clearPlayed();
        main.onBackPressed();
        idle();
        assertFalse(main.mediaPlayer.isPlaying());
        assertTrue(shown(R.id.screen_types));
        assertTrue(shadowOf(main.sp).wasResourcePlayed(R.raw.click));
        main.onBackPressed();
        idle();
        assertTrue(shown(R.id.screen_start));
        assertFalse(main.isFinishing());
        shadowOf(main.sp).clearPlayed();
        // On the start screen back finishes the activity, still with a click sound, and no idle is
        // needed for that.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(shadowOf(main.sp).wasResourcePlayed(R.raw.click));
    }

    @Test
    public void movesGoThroughGoogleAdsThenBackAlternatesWithOwnAds() throws Exception {
        database(true, app("dogwhistle", true, 1, ""));
        launch();
        click(R.id.btn_start);
        click(R.id.btn_1);
        // Right after the click both screens are hidden; the game appears only once idle runs the
        // posted ad callbacks.
        assertFalse(shown(R.id.screen_types));
        assertFalse(shown(R.id.screen_game));
        idle();
        assertTrue(shown(R.id.screen_game));

        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        // The first back from the game shows no dialog, and the types screen returns after idle.
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        idle();
        assertTrue(shown(R.id.screen_types));

        click(R.id.btn_1);
        idle();
        // The next back from the game shows this app's own ad dialog, and both screens stay hidden
        // until btn_dismiss is pressed.
        main.onBackPressed();
        idle();
        assertTrue(main.belnorixAds.getDialog().isShowing());
        assertFalse(shown(R.id.screen_game));
        assertFalse(shown(R.id.screen_types));
        main.belnorixAds.getDialog().findViewById(R.id.btn_dismiss).performClick();
        idle();
        assertTrue(shown(R.id.screen_types));

        click(R.id.btn_1);
        touch(MotionEvent.ACTION_DOWN);
        touch(MotionEvent.ACTION_UP);
        // A third round adds no dialog: only the one own ad has been shown, and back leads
        // straight to the types screen.
        main.onBackPressed();
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shown(R.id.screen_types));
    }

    @Test
    public void ownAdShowsAPromotedAppWithItsIconAndLinksToIt() throws Exception {
        File icon = folder.newFile("icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // birdsongs has priority 2 and an icon, while mosquito is not advertised, so birdsongs is
        // the only candidate.
        database(true, app("birdsongs", true, 2, icon.toURI().toString()), app("mosquito", false, 0, ""));
        launch();
        // Waits up to 500 × 10 ms of real time, running the looper each step, for the icon to
        // reach the hidden image view before the ad is shown.
        for (int i = 0; i < 500 && main.belnorixAds.temporaryImageView.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        main.belnorixAds.showAd(main.getFragmentManager(), "NL", true);
        idle();
        android.app.Dialog ad = main.belnorixAds.getDialog();
        assertEquals("birdsongs", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("birdsongs offer", ((TextView) ad.findViewById(R.id.ad_offer)).getText().toString());
        assertNotNull(((ImageView) ad.findViewById(R.id.ad_icon)).getDrawable());
        // Download opens the market URI for com.belnorix.birdsongs, built from its key, and closes
        // the dialog.
        ad.findViewById(R.id.btn_download).performClick();
        idle();
        assertEquals("market://details?id=com.belnorix.birdsongs", shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(ad.isShowing());

        main.belnorixAds.showAd(main.getFragmentManager(), "NL", true);
        idle();
        main = controller.recreate().get();
        idle();
        assertNull(main.getFragmentManager().findFragmentByTag("NL"));
    }

    @Test
    public void bannerGetsAnAdRequest() {
        launch();
        // The banner stub shows this text only from loadAd, so this proves the app requested an
        // ad.
        assertEquals("Ad banner", ((AdView) main.findViewById(R.id.adVi)).getText().toString());
    }

    @Test
    public void pausingPausesTheSound() {
        launch();
        main.mediaPlayer.start();
        controller.pause();
        assertFalse(main.mediaPlayer.isPlaying());
    }
}
