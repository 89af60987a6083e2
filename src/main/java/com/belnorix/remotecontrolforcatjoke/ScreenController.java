/*
 * Treats a list of views as ordered screens with a current index starting at 0. Each step forward
 * or back hides the current view and shows its neighbour. At the first screen going back does
 * nothing, and at the last screen going forward does nothing. Screens must be added in display
 * order.
 */
package com.belnorix.remotecontrolforcatjoke;

import android.view.View;

import java.util.ArrayList;

class ScreenController {
    private ArrayList<View> screens = new ArrayList<>();
    private int currentScreen;

    void addScreen(View screen) {
        screens.add(screen);
    }

    /**
     * Uses the same bounds as showNextScreen, so at either end the current screen stays visible.
     */
    void hidePrevScreen(boolean isOnBack) {
        if (isOnBack) {
            if (currentScreen != 0)
                screens.get(currentScreen).setVisibility(View.INVISIBLE);
        } else {
            if (currentScreen < screens.size() - 1)
                screens.get(currentScreen).setVisibility(View.INVISIBLE);
        }
    }

    void showNextScreen(boolean isOnBack) {
        if (isOnBack) {
            if (currentScreen != 0) {
                --currentScreen;
                screens.get(currentScreen).setVisibility(View.VISIBLE);
            }
        } else {
            if (currentScreen < screens.size() - 1) {
                ++currentScreen;
                screens.get(currentScreen).setVisibility(View.VISIBLE);
            }
        }
    }


    void changeScreen(boolean isOnBack) {
        hidePrevScreen(isOnBack);
        showNextScreen(isOnBack);
    }
}
