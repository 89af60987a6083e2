/*
 * Shows a full-screen dialog that promotes another app listed in a Firebase Realtime Database.
 * init watches this app's own "is_promote" flag, stored under its package name with dots replaced
 * by underscores. Once that flag is true, the whole database root is read once. Advertised entries
 * other than this app are sorted into five shuffled priority buckets, and the first pick's texts
 * and icon are preloaded. showAd opens the dialog only when a pick is ready and reports the
 * outcome to the IAdsListener. Dismissing the dialog moves on to the next pick, so init and
 * setAdsListener must both be called before showAd.
 */
package com.belnorix.remotecontrolforcatjoke;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.Collections;

public class BelnorixAds extends DialogFragment implements View.OnClickListener{

    private static final String TAG = BelnorixAds.class.getSimpleName();
    /**
     * The current pick; it stays null until findAdvertisedApp first succeeds, and fillAd leaves
     * the views untouched while it is null.
     */
    AdvertisedApp advertisedApp;
    int layoutID;
    /**
     * Built from the database key by turning underscores back into dots, e.g. key
     * "com_example_app" gives "com.example.app".
     */
    String packageName; // advertisedApp packageName
    /**
     * Off-screen view that the icon URL is loaded into ahead of time, so fillAd can copy its
     * drawable into the dialog when the dialog is built.
     */
    ImageView temporaryImageView; // need for store advertisedApp icon
    // BelnorixAds layout references
    TextView appTitleTextView;
    TextView appOfferTextView;
    ImageView appIconImageView;
    View dialogView;
    Context context;
    IAdsListener adsListener;

    ValueEventListener rootListener;
    ValueEventListener isPromoteListener;
    DatabaseReference rootRef;
    DatabaseReference isPromoteRef;
    DataSnapshot rootSnapshot;
    /**
     * Set true by the first successful pick and never reset.
     */
    boolean ready; // Flag to check is there App that can be promoted.

    /**
     * Five buckets indexed by the entry's "priority" value 0 to 4, filled once by initAppsList.
     */
    ArrayList<ArrayList<DataSnapshot>> apps = new ArrayList<ArrayList<DataSnapshot>>();
    /**
     * Cursor into the buckets: listIndex picks the bucket and appIndex the next entry in it.
     */
    int appIndex = 0;
    int listIndex = 0;
    /**
     * Kept from showAd so onDismiss can pass the same value to onAdClose.
     */
    boolean isOnBack;



    /**
     * Only builds the listeners; nothing subscribes to the database until init attaches
     * isPromoteListener.
     */
    public BelnorixAds() {
        rootListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                rootSnapshot = dataSnapshot;
                Log.d(TAG, "SnapShot received");
                // findAdvertisedApp only stops once some bucket is non-empty, so the lists are
                // built only when at least one entry qualifies.
                if (isAdvertisedAppsExist()) {
                    initAppsList();
                    findAdvertisedApp();
                }
                // Makes this a single read, because another run of initAppsList would append five
                // more buckets.
                rootRef.removeEventListener(rootListener);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        isPromoteListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                boolean isPromote = dataSnapshot.getValue(Boolean.class);
                // This listener stays attached while the flag is false, so a later switch to true
                // still starts the root read.
                if (isPromote) {
                    rootRef.addValueEventListener(rootListener);
                    isPromoteRef.removeEventListener(isPromoteListener);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
    }


    /**
     * Must run before the dialog is created, since onCreateView dismisses at once when context is
     * null.
     */
    public void init(int layoutID, Context context) {
        this.layoutID = layoutID;
        this.context = context;
        temporaryImageView = new ImageView(context);
        rootRef = FirebaseDatabase.getInstance().getReference();
        // For package com.example.app this watches com_example_app/is_promote.
        isPromoteRef = rootRef.child(context.getPackageName().replace(".", "_")).child("is_promote");
        isPromoteRef.addValueEventListener(isPromoteListener);

    }

    public static class AdvertisedApp {
        public String icon;
        public String offer_eng;
        public String offer_ru;
        public boolean is_advertised;
        public boolean is_promote;
        public String title_eng;
        public String title_ru;
        public int priority;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system without init: there is nothing to show, so it goes at once.
        if (context == null) {
            setShowsDialog(false);
            dismiss();
            return null;
        }
        dialogView = inflater.inflate(layoutID, container, false);

        View downloadButton = dialogView.findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);
        View dismissButton = dialogView.findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(this);

        appTitleTextView = (TextView) dialogView.findViewById(R.id.ad_title);
        appOfferTextView = (TextView) dialogView.findViewById(R.id.ad_offer);
        appIconImageView = (ImageView) dialogView.findViewById(R.id.ad_icon);

        setStyle(DialogFragment.STYLE_NORMAL, getTheme());
        fillAd();
        return dialogView;
    }


    /**
     * Takes the entry at appIndex in bucket listIndex. When the bucket is used up, it steps to the
     * next bucket (wrapping from the last to 0) and retries from position 0. Example: with bucket
     * sizes 0 and 2, starting at 0/0, bucket 0 fails and the walk moves to bucket 1; calls then
     * return 1/0, 1/1 and then move on to bucket 2.
     */
    private void findAdvertisedApp() {
        if (apps.get(listIndex).size() > appIndex) {
            advertisedApp = apps.get(listIndex).get(appIndex).getValue(AdvertisedApp.class);
            packageName = apps.get(listIndex).get(appIndex).getKey().replace("_", ".");
            // Starts the icon download now so it has a chance to be ready before the dialog is
            // shown.
            UrlImageViewHelper.setUrlDrawable(temporaryImageView, advertisedApp.icon);
            appIndex++;
            ready = true;
            Log.d(TAG, "BelnorixAds is ready");
        } else {
            if (listIndex != apps.size() - 1) {
                listIndex++;
            } else {
                listIndex = 0;
            }
            appIndex = 0;
            findAdvertisedApp();
        }
    }


    /**
     * Each qualifying entry's priority must lie in 0..4 to index a bucket. Shuffling makes the
     * order within one priority vary from run to run, while lower priorities are still walked
     * first.
     */
    private void initAppsList() {
        for (int i = 0; i < 5; i++) {
            apps.add(new ArrayList<DataSnapshot>());
        }
        for (DataSnapshot app : rootSnapshot.getChildren()) {
            // Same filter as isAdvertisedAppsExist, so the buckets hold only what that check
            // counted.
            if (app.child("is_advertised").getValue(Boolean.class) && !isCurrentApp(app.getKey())) {
                int priority = app.child("priority").getValue(Integer.class);
                apps.get(priority).add(app);
            }
        }
        for (ArrayList<DataSnapshot> priorityList : apps) {
            Collections.shuffle(priorityList);
        }
    }


    private void fillAd() {
        if (advertisedApp != null) {
            // Only the exact locale "ru_RU" gets the Russian texts; every other locale gets the
            // English ones.
            if (context.getResources().getConfiguration().locale.toString().equals("ru_RU")) {
                appTitleTextView.setText(advertisedApp.title_ru);
                appOfferTextView.setText(advertisedApp.offer_ru);
            } else {
                appTitleTextView.setText(advertisedApp.title_eng);
                appOfferTextView.setText(advertisedApp.offer_eng);
            }
            // Copies whatever drawable has loaded into the hidden view so far.
            appIconImageView.setImageDrawable(temporaryImageView.getDrawable());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.btn_download):
                download();
                dismiss();
                break;
            case (R.id.btn_dismiss):
                dismiss();
                break;
        }
    }

    private void download() {
        // The market: scheme opens the store app. If no activity handles it, startActivity throws,
        // and the web URL for the same package is opened instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Picks and fills the next entry, so the following showAd presents a different app.
        load();
        adsListener.onAdClose(isOnBack);
    }

    public void load() {
        findAdvertisedApp();
        fillAd();
    }

    @Override
    public void onStart() {
        super.onStart();
        android.app.Dialog d = getDialog();
        if (d != null) {
            // Stretches the dialog window to fill the screen in both directions.
            d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }



    /**
     * Database keys use underscores where the package name has dots, so the package is converted
     * before comparing.
     */
    private boolean isCurrentApp(String appName) {
        if (appName.equals(context.getPackageName().replace(".", "_"))) {
            return true;
        } else {
            return false;
        }
    }


    private boolean isAdvertisedAppsExist() {
        boolean isAppExist = false;
        for (DataSnapshot app : rootSnapshot.getChildren()) {
            if (app.child("is_advertised").getValue(Boolean.class) && !isCurrentApp(app.getKey())) {
                isAppExist = true;
                break;
            }
        }
        return isAppExist;
    }

    public boolean isReady() {
        return ready;
    }


    /**
     * Shows nothing until a pick exists; either way the listener is told whether the ad was shown,
     * along with isOnBack.
     */
    public void showAd(FragmentManager manager, String tag, boolean isOnBack) {
        this.isOnBack = isOnBack;
        if (isReady()) {
            super.show(manager, tag);
            adsListener.onAdShow(isOnBack);
        } else {
            adsListener.onAdNotReadyToShow(isOnBack);
        }

    }

    public void setAdsListener(IAdsListener adsListener) {
        this.adsListener = adsListener;
    }
}
