/*
 * Runs the app end to end on the JVM under Robolectric. It launches SplashScreen, advances the
 * main looper's clock until the splash starts its next activity, and builds MainActivity from that
 * same intent. It then applies each requested move, idling after each one so that posted callbacks
 * run. Last, it reports which screen is visible and draws the window that is on top to a PNG.
 */
package com.belnorix.remotecontrolforcatjoke;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on these machines, where Robolectric is its host: launches SplashScreen as
 * Android would, runs the main looper's clock until MainActivity opens, optionally passes on the
 * user's moves (-Dmoves=btn_start,btn_1,button,back: a view id to tap, or back), then draws the
 * top window to target/screen.png. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The host's part: media info for Robolectric's players, and the local database's file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // An explicit -Dfirebase.database.file wins; the sample file is used only when none is
        // set, and the database stub reads it on first use.
        if (System.getProperty(FirebaseDatabase.FILE_PROPERTY) == null) {
            System.setProperty(FirebaseDatabase.FILE_PROPERTY, "stubs/sample-database.json");
        }
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        // Polls in 100 ms steps, for at most 10 s of looper time, and stops at the first started
        // intent; if the splash starts nothing in that time, next stays null.
        for (int ms = 0; next == null && ms < 10000; ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String moves = System.getProperty("moves", "");
        // Moves run in the order given; each is either back or the name of an id resource in the
        // app's own package.
        for (String move : moves.isEmpty() ? new String[0] : moves.split(",")) {
            if (move.equals("back")) {
                main.onBackPressed();
            } else {
                View view = main.findViewById(main.getResources().getIdentifier(move, "id", main.getPackageName()));
                // performClick returns false when the view has no click listener; such a view gets
                // a synthetic press and release 100 ms apart instead, which reaches touch
                // listeners.
                if (!view.performClick()) {
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                    view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 0, 0, 0));
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }

        String showing = "no screen";
        // The screens are checked in this order, so if more than one is visible the last one wins.
        for (String screen : new String[]{"screen_start", "screen_types", "screen_game"}) {
            if (main.findViewById(main.getResources().getIdentifier(screen, "id", main.getPackageName())).getVisibility() == View.VISIBLE) {
                showing = screen;
            }
        }
        View root = main.getWindow().getDecorView();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is still showing covers the activity, so its window is drawn instead.
        if (dialog != null && dialog.isShowing()) {
            root = dialog.getWindow().getDecorView();
            showing += " under a dialog";
        }
        // The bitmap takes the decor view's laid-out size; PNG is lossless, so compress ignores
        // the quality of 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MainActivity is showing " + showing + "; drawn to " + png.getAbsolutePath());
    }
}
