/*
 * Lazily builds one analytics tracker for the whole application and hands that same instance to
 * every later caller.
 */
package anime.blackrosestudio.com.xemanimevietsub.server;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {

    private Tracker mTracker;
    /**
     * Synchronized so that two first calls at once cannot create two trackers; only the first call
     * sets up advertising-ID collection, exception reporting and automatic activity tracking.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }
}
