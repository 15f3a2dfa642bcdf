// Stand-in for the TyrantDB game analytics tracker: keeps and logs what it is told.
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TyrantdbGameTracker {

    public enum TGTUserType { TGTTypeAnonymous, TGTTypeRegistered }

    public enum TGTUserSex { TGTSexMale, TGTSexFemale, TGTSexUnknown }

    /** Each call as "name args", oldest first. */
    public static final List<String> events = new ArrayList<String>();

    /**
     * Every public method ends here, so each call is only kept in events and written to the
     * Android log; unlike the real tracker, nothing is sent to the TyrantDB service and the
     * Activity arguments go unused.
     */
    private static synchronized void log(String name, Object... args) {
        String line = name + " " + Arrays.toString(args);
        events.add(line);
        Log.i("TyrantdbGameTracker", line);
    }

    public static void init(Activity activity, String appId, String channel, String version, boolean isDebug) {
        log("init", appId, channel, version, isDebug);
    }

    public static void setUser(String userId, TGTUserType type, TGTUserSex sex, int age, String name) {
        log("setUser", userId, type, sex, age, name);
    }

    public static void setServer(String server) { log("setServer", server); }

    public static void setLevel(int level) { log("setLevel", level); }

    public static void onChargeRequest(String orderId, String product, long amount, String currency,
                                       long virtualCurrencyAmount, String payment) {
        log("onChargeRequest", orderId, product, amount, currency, virtualCurrencyAmount, payment);
    }

    public static void onChargeSuccess(String orderId) { log("onChargeSuccess", orderId); }

    public static void onChargeFail(String orderId, String reason) { log("onChargeFail", orderId, reason); }

    public static void onResume(Activity activity) { log("onResume"); }

    public static void onStop(Activity activity) { log("onStop"); }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults));
    }
}
