/*
 * Callbacks each ad source reports through, carrying whether the request came from a back press.
 */
package com.belnorix.remotecontrolforcatjoke;

interface IAdsListener {
    void onAdClose(boolean isBack);

    void onAdShow(boolean isBack);

    void onAdNotReadyToShow(boolean isBack);
}
