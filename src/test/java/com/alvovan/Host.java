package com.alvovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.unity3d.player.UnityPlayer;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.VendorServer;

/** What the device and the Unity host provide around the app, for tests and host examples. */
public class Host {

    public static VendorServer server;

    /** Starts the vendor server stand-in once, resets the SDK's singletons and registers Play billing, unpaid. */
    public static void setUp() throws Exception {
        quiet();
        if (server == null) server = VendorServer.start();
        server.useAsProxy();
        for (String c : new String[]{"com.alvovan.sdk.core.PDGManager", "com.alvovan.sdk.ui.PDGUIManager",
                "com.alvovan.sdk.core.PDGIABManager", "com.alvovan.sdk.core.PDGSupportManager",
                "com.alvovan.sdk.core.PDGAppsflyerManager", "com.alvovan.sdk.util.PDGDataManager"}) {
            java.lang.reflect.Field f = Class.forName(c).getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        UnityPlayer.messages.clear();
        TyrantdbGameTracker.events.clear();
        InAppBillingService.store = new InAppBillingService.Unpaid(); // a test may have set a paying one
        registerPlayBilling();
        // normal permissions, granted at install on a device
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "com.android.vending.BILLING");
        if (System.getProperty("host.log") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    /** No network: the app's requests fail (nothing listens on the proxy port) until setUp or useAsProxy. */
    public static void offline() throws Exception {
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Registers the billing stand-in as the device's Play Store billing service. */
    public static void registerPlayBilling() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName cn = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = cn.getPackageName();
        ri.serviceInfo.name = cn.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, cn,
                Robolectric.buildService(InAppBillingService.class).create().get().onBind(bind));
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no thread of the app's is still at work, so nothing it posts reaches the next test. */
    public static void quiet() {
        do {
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(Host::loading));
            shadowOf(Looper.getMainLooper()).idle();
        } while (Thread.getAllStackTraces().keySet().stream().anyMatch(Host::loading));
    }

    private static boolean loading(Thread t) {
        for (StackTraceElement e : t.getStackTrace()) {
            if (t != Thread.currentThread() && e.getClassName().startsWith("com.alvovan.")) return true;
        }
        return false;
    }

    /** Lets pending requests and timers settle for a moment. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
