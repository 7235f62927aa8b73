package com.welrevex.equimera;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class EquimeraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Creates a new tracker on every call. Nothing is kept between calls.
     */
    public static Tracker getTracker(Context context) {
        return GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
    }

    /**
     * idTrack is a string resource id, and its text becomes the screen name of the hit.
     */
    public static void sendToAnalytics(Context context, int idTrack) {
        Tracker t = getTracker(context);
        t.setScreenName(context.getResources().getString(idTrack));
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
