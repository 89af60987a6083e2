/*
 * Checks the edge rules the jobs depend on: screen bounds in ScreenController, the splash's timed
 * fallback, the fallbacks when Google or Unity ads fail, the lock dialog's close path, and how own
 * ads are chosen and localized. Each test sets stub flags or writes a database before launch() so
 * that the app sees them.
 */
package com.belnorix.remotecontrolforcatjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void screenControllerStaysAtItsFirstAndLastScreen() {
        View first = new View(RuntimeEnvironment.getApplication());
        View last = new View(RuntimeEnvironment.getApplication());
        // Only first starts visible; changeScreen(true) on the first screen changes nothing, and
        // two changeScreen(false) calls over two screens stop at the last one.
        last.setVisibility(View.INVISIBLE);
        ScreenController screens = new ScreenController();
        screens.addScreen(first);
        screens.addScreen(last);
        screens.changeScreen(true);
        assertEquals(View.VISIBLE, first.getVisibility());
        screens.changeScreen(false);
        screens.changeScreen(false);
        assertEquals(View.INVISIBLE, first.getVisibility());
        assertEquals(View.VISIBLE, last.getVisibility());
    }

    @Test
    public void splashWithoutAdOpensMainAfterFiveSecondsOnce() {
        InterstitialAd.testNoFill = true;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // With no fill only the timer opens MainActivity: nothing at 4800 ms, a start by 5100 ms,
        // and none in the next 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4800));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unfilledGoogleAdFallsBackToOwnAdOrElseSwitchesDirectly() throws Exception {
        InterstitialAd.testNoFill = true;
        launch();
        click(R.id.btn_start);
        // With no fill and no database there is no own ad either, so the game shows at once, even
        // without an idle.
        click(R.id.btn_1);
        assertTrue(shown(R.id.screen_game));
        assertNull(main.belnorixAds.getDialog());

        // On a second launch with a database the own ad replaces the unfilled Google ad, and the
        // game waits behind it.
        database(true, app("dogwhistle", true, 0, ""));
        launch();
        click(R.id.btn_start);
        click(R.id.btn_1);
        idle();
        assertTrue(main.belnorixAds.getDialog().isShowing());
        assertFalse(shown(R.id.screen_game));
    }

    @Test
    public void lockDialogOpensOnceAndItsCloseButtonUnlocksNothing() {
        launch();
        click(R.id.btn_start);
        click(R.id.btn_5);
        // A second click while the dialog is pending opens no second dialog.
        click(R.id.btn_5);
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        main.dialog.getDialog().findViewById(R.id.btn_first).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // btn_first closes the dialog without storing anything, so the key for lock_2 still reads
        // empty.
        assertEquals("", main.dataKeeper.loadText(String.valueOf(R.id.lock_2)));
        assertTrue(shown(R.id.screen_types));
    }

    @Test
    public void skippedOrMissingUnityAdUnlocksNothing() {
        // A skipped ad must neither store the unlock nor change the lock_3 image.
        UnityAds.testFinishState = UnityAds.FinishState.SKIPPED;
        launch();
        click(R.id.btn_start);
        click(R.id.btn_6);
        idle();
        main.dialog.getDialog().findViewById(R.id.btn_second).performClick();
        idle();
        assertEquals("", main.dataKeeper.loadText(String.valueOf(R.id.lock_3)));
        assertEquals(R.drawable.lock, shadowOf(((ImageView) main.findViewById(R.id.lock_3)).getDrawable()).getCreatedFromResId());

        // null makes UnityAds.isReady false, so pressing watch then only shows the not_download
        // toast.
        UnityAds.testFinishState = null;
        click(R.id.btn_6);
        idle();
        main.dialog.getDialog().findViewById(R.id.btn_second).performClick();
        idle();
        assertEquals(main.getString(R.string.not_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownAdWaitsUntilThisAppIsPromoted() throws Exception {
        database(false, app("dogwhistle", true, 0, ""));
        launch();
        // With is_promote false the app keeps no root snapshot and own ads never become ready,
        // even though an advertised app exists.
        assertNull(main.belnorixAds.rootSnapshot);
        assertFalse(main.belnorixAds.isReady());
    }

    @Test
    public void ownAdsSkipThisAppAndUnadvertisedOnesAndWalkPrioritiesRoundAgain() throws Exception {
        // Expected order is a (priority 0), then b (3), then a again; c is not advertised and this
        // app's own entry is skipped.
        database(true, app("b", true, 3, ""), app("a", true, 0, ""), app("c", false, 0, ""));
        launch();
        assertEquals("a", showOwnAd().getText().toString());
        dismissOwnAd();
        assertEquals("b", showOwnAd().getText().toString());
        dismissOwnAd();
        assertEquals("a", showOwnAd().getText().toString());
    }

    /**
     * The ru-rRU locale selects the Russian title and offer, and with only the web URL resolvable
     * the download falls back to the Play Store page.
     */
    @Test
    @Config(qualifiers = "ru-rRU")
    public void ownAdIsInRussianForRuRuAndLinksToTheWebWithoutAMarketApp() throws Exception {
        database(true, app("a", true, 0, ""));
        launch();
        assertEquals("a ru", showOwnAd().getText().toString());
        assertEquals("a offer ru", ((TextView) main.belnorixAds.getDialog().findViewById(R.id.ad_offer)).getText().toString());
        onlyHandled("https://play.google.com/store/apps/details?id=com.belnorix.a");
        main.belnorixAds.getDialog().findViewById(R.id.btn_download).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.belnorix.a",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    /**
     * Shows an own ad under the fragment tag NL, then idles so the dialog exists before its title
     * view is returned.
     */
    private TextView showOwnAd() {
        main.belnorixAds.showAd(main.getFragmentManager(), "NL", true);
        idle();
        return (TextView) main.belnorixAds.getDialog().findViewById(R.id.ad_title);
    }

    private void dismissOwnAd() {
        main.belnorixAds.getDialog().findViewById(R.id.btn_dismiss).performClick();
        idle();
    }
}
