package com.alvovan.examples;

import com.alvovan.Host;
import com.alvovan.sdk.test.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Host example: Android's part around the SDK's test activity. Starts the vendor server stand-in,
 * registers Play billing and launches the activity. Run: mvn -B test -Dtest=SdkTestActivityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class SdkTestActivityHostExample {

    @Test
    public void run() throws Exception {
        Host.setUp();
        System.out.println("[host] vendor server stand-in on 127.0.0.1:" + Host.server.port());
        MainActivity sdkTest = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.settle(500);
        System.out.println("[host] panel " + Screens.visiblePanel(sdkTest));
        Screens.save(sdkTest, "sdk-test-activity.png");
    }
}
