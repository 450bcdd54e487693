package doncode.taxidriver.main;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class VarApplication extends Application {

    // The taxi service's API; on this machine the stand-in in stubs/ listens here and knows this
    // api_id and secret.
    public static String apiHost = "localhost:8443";
    public static String apiId = "1";
    public static String apiSecret = "taxi-secret";
    /**
     * MainActivity replaces this with itself, since dialogs need an activity window.
     */
    public static Context context;
    public static Settings settings;
    /**
     * The tests compare these before and after a call to count requests and errors.
     */
    public static int requestCount;
    public static int errorCount;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        settings = new Settings(this);
    }

    public static void log(String message) {
        // Both logs use the tag DCU, so one filter shows them.
        Log.d("DCU", message);
    }

    public static void logError(String message) {
        Log.e("DCU", message);
    }
}
