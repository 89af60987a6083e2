/*
 * Base for JobsTest and RulesTest: it resets shared static state before each test, launches
 * MainActivity through an ActivityController, and offers helpers for clicks, touches on buttonGo
 * and visibility checks. database() writes a JSON file and points the Firebase stub at it, so it
 * must run before launch() for the app to see it. onlyHandled() limits which view intents can
 * start, to exercise the market fallbacks.
 */
package com.belnorix.remotecontrolforcatjoke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.FirebaseDatabase;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Launches MainActivity as Robolectric hosts it, with the ad stand-ins reset and no database. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each test gets a fresh folder for its database and icon files, which JUnit deletes
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ActivityController<MainActivity> controller;
    MainActivity main;

    /**
     * The app and the ad stubs read these statics, and the statics outlive a single test, so they
     * return to the defaults here: Google ads fill, Unity ads complete, and there is no database
     * file, which leaves the database stub offline.
     */
    @Before
    public void resetHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        System.clearProperty(FirebaseDatabase.FILE_PROPERTY);
        MainActivity.actionCounter = 0;
        MainActivity.isInnerAds = false;
        InterstitialAd.testNoFill = false;
        UnityAds.testFinishState = UnityAds.FinishState.COMPLETED;
    }

    /**
     * setup() runs create, start and resume, and the idle then runs the callbacks posted during
     * them, such as the stub interstitial's load. A second call replaces controller and main with
     * a new activity.
     */
    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        main.findViewById(id).performClick();
    }

    void touch(int action) {
        main.buttonGo.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Writes a database with this app's is_promote flag and the given apps, and points the replacement at it. */
    void database(boolean isPromote, String... apps) throws Exception {
        // This app's own entry is fixed apart from its flag, and each app string becomes another
        // top-level key: database(true, app("a", ...)) gives
        // {"com_belnorix_remotecontrolforcatjoke": {...}, "com_belnorix_a": {...}}.
        StringBuilder json = new StringBuilder("{\"com_belnorix_remotecontrolforcatjoke\": {\"is_promote\": " + isPromote
                + ", \"is_advertised\": true, \"priority\": 0}");
        for (String app : apps) {
            json.append(", ").append(app);
        }
        // TemporaryFolder.newFile throws if the name already exists, so database() works only once
        // per test.
        File file = folder.newFile("database.json");
        Files.write(file.toPath(), json.append('}').toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, file.getPath());
    }

    /**
     * Builds one entry keyed com_belnorix_ plus the name, with titles and offers derived from the
     * name and the Russian ones suffixed " ru"; the icon goes in without JSON escaping.
     */
    static String app(String name, boolean advertised, int priority, String icon) {
        return "\"com_belnorix_" + name + "\": {\"is_advertised\": " + advertised + ", \"priority\": " + priority
                + ", \"title_eng\": \"" + name + "\", \"title_ru\": \"" + name + " ru\", \"offer_eng\": \"" + name
                + " offer\", \"offer_ru\": \"" + name + " offer ru\", \"icon\": \"" + icon + "\"}";
    }

    /** Makes startActivity throw for every intent but this one, as on a phone with no market app. */
    static void onlyHandled(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
        // With checkActivities on, startActivity throws ActivityNotFoundException for any intent
        // that has no resolve info, and the ACTION_VIEW intent for uri is the only one registered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }
}
