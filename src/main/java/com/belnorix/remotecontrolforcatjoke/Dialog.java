/*
 * Shows a two-button dialog whose layout and owner MainActivity come from initDialog, which must
 * run before show. Both buttons play the click sound; the first just closes, the second asks the
 * activity for a Unity ad and then closes, and the unlock itself happens later in MainActivity.
 * isShowing is set in show and cleared in onDismiss, so the activity can check it and avoid
 * stacking a second copy.
 */
package com.belnorix.remotecontrolforcatjoke;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Dialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = Dialog.class.getSimpleName();




    View dialogView;

    int layoutID;

    private MainActivity activity;


    boolean isShowing;

    public void initDialog(MainActivity activity, int layoutID) {
        this.activity = activity;
        this.layoutID = layoutID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated by the system without initDialog: there is nothing to show, so it goes at once.
        if (activity == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }

        // The layout from initDialog must contain btn_first and btn_second, or the listener calls
        // below throw.
        dialogView = inflater.inflate(layoutID, null);
        dialogView.findViewById(R.id.btn_first).setOnClickListener(this);
        dialogView.findViewById(R.id.btn_second).setOnClickListener(this);







        return dialogView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_first:

                    activity.sp.play(activity.soundIdClick, 1, 1, 0, 0, 1);
                    dismiss();

                break;
            case R.id.btn_second:

                    activity.sp.play(activity.soundIdClick, 1, 1, 0, 0, 1);
                    // The ad only starts here; the sound is unlocked by MainActivity's
                    // UnityAdsListener once it finishes as completed.
                    activity.showUnityAd();
                    dismiss();

                break;
        }
    }




    @Override
    public void show(FragmentManager manager, String tag) {
        // Set before super.show so a repeated tap is already blocked while the fragment
        // transaction is pending.
        isShowing = true;
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
         super.onCancel(dialog);
    }
}
