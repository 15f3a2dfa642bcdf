/*
 * Checks that a first registration produces two tracker records on the test server, an attribution
 * hit and then a register hit sharing one cookie, and that AppsFlyer queues
 * af_complete_registration. Attribution is fed by calling the conversion listener the SDK
 * registered with AppsFlyer. An empty attribution map yields "Organic" as both source and
 * campaign. The record count is taken before launch, so subList picks out only the records this
 * test produced.
 */
package com.alvovan.sdk.core;

import static org.junit.Assert.*;

import android.app.Activity;

import com.alvovan.Host;
import com.alvovan.sdk.test.SdkHost;
import com.alvovan.sdk.util.PDGTools;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    /** AppsFlyer hands install attribution to the listener the SDK registered with it (AppsFlyerLib keeps it in its one static field of that type). */
    static void appsFlyerAttributes(Map<String, String> data) throws Throwable {
        // The listener is read through a private lookup on AppsFlyerLib; the SDK registers it
        // during launch, so this is only called after SdkHost.launch.
        AppsFlyerConversionListener l = (AppsFlyerConversionListener) MethodHandles.privateLookupIn(AppsFlyerLib.class, MethodHandles.lookup())
                .findStaticGetter(AppsFlyerLib.class, "\u02cf\u0971", AppsFlyerConversionListener.class).invoke();
        l.onInstallConversionDataLoaded(data);
    }

    /** Whether AppsFlyer holds the event in its outgoing request queue (its server is not reachable here). */
    static boolean appsFlyerQueued(Activity a, String event) {
        // listFiles returns null while the cache directory does not exist, and that case counts as
        // an empty queue.
        File[] queued = new File(a.getFilesDir(), "AFRequestCache").listFiles();
        for (File f : queued == null ? new File[0] : queued) {
            try {
                // A read that fails while a file is still being written is ignored, and the next
                // poll tries again.
                if (new String(Files.readAllBytes(f.toPath())).contains("\"eventName\":\"" + event + "\"")) return true;
            } catch (java.io.IOException e) {
                // still being written
            }
        }
        return false;
    }

    @Test
    public void firstFacebookRegistrationIsTrackedWithAttribution() throws Throwable {
        // The count is taken before launch because the attribution hit can be sent as soon as the
        // SDK starts.
        int before = Host.server.records("tracker").size();
        Activity a = SdkHost.launch();
        Map<String, String> data = new HashMap<>();
        data.put("media_source", "fb_ads");
        data.put("campaign", "spring");
        appsFlyerAttributes(data);
        PDGManager.getInstance().doLoginFacebook(a);
        SdkHost.facebookGrants(a, "t3-tracked");
        // The queued AppsFlyer event marks the end of registration; subList throws if fewer than
        // two new records have arrived by then.
        Host.waitFor(() -> appsFlyerQueued(a, "af_complete_registration"));
        List<JSONObject> t = Host.server.records("tracker").subList(before, before + 2);
        assertEquals("/api/v1", t.get(0).getString("path"));
        assertEquals("fb_ads", t.get(0).getString("utm_source"));
        assertEquals("spring", t.get(0).getString("campaign_id"));
        assertEquals("/api/v1/register", t.get(1).getString("path"));
        // The shared cookie is what ties the attribution hit to the registration hit.
        assertEquals(t.get(0).getString("cookie"), t.get(1).getString("cookie"));
        assertEquals(PDGTools.getPrefsString(a, "userFacebookId"), t.get(1).getString("facebook"));
        assertEquals(PDGTools.getPrefsString(a, "userFacebookEmail"), t.get(1).getString("username"));
    }

    @Test
    public void emailRegistrationWithoutAttributionIsTrackedOrganic() throws Throwable {
        int before = Host.server.records("tracker").size();
        Activity a = SdkHost.launch();
        // An empty map means no media source and no campaign, so both are expected to fall back to
        // "Organic".
        appsFlyerAttributes(new HashMap<>());
        PDGManager.getInstance().doRegisterWithEmail("t3-tracked@mail.example", "secret1", "secret1");
        Host.waitFor(() -> appsFlyerQueued(a, "af_complete_registration"));
        List<JSONObject> t = Host.server.records("tracker").subList(before, before + 2);
        assertEquals("Organic", t.get(0).getString("utm_source"));
        assertEquals("Organic", t.get(0).getString("campaign_id"));
        assertEquals("t3-tracked@mail.example", t.get(1).getString("email"));
        // An email registration sends the email and no facebook field.
        assertFalse(t.get(1).has("facebook"));
    }
}
