// Stand-in for AdMob's banner view (no registry serves the ads SDK): it draws a plain banner once
// it gets a request.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fixed text; AdMob fetches a real ad.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(0xFF1565C0);
        setTextColor(0xFFFFFFFF);
        setGravity(Gravity.CENTER);
        setText("Ad banner");
    }
}
