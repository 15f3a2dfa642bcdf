package com.alvovan.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.alvovan.Host;
import com.alvovan.dom.MainActivity;
import com.alvovan.dom.R;
import com.unity3d.player.UnityPlayer;
import com.xnhd.sdo.utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Host example: plays Android's and Unity's part around the game activity. Starts the vendor
 * server stand-in, registers Play billing, launches the activity, grants the permissions when the
 * prompt asks, calls login() as Unity does, lets the player log in as a guest, then fires the
 * first-entry-to-world-map listener. Run: mvn -B test -Dtest=GameHostExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class GameHostExample {

    @Test
    public void run() throws Exception {
        Host.setUp();
        System.out.println("[host] vendor server stand-in on 127.0.0.1:" + Host.server.port());
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog prompt = ShadowDialog.getLatestDialog();
        System.out.println("[host] permission prompt showing: " + prompt.isShowing());
        prompt.getWindow().findViewById(R.id.permission).performClick();
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        shadowOf(game.getApplication()).grantPermissions(asked);
        game.onRequestPermissionsResult(1, asked, new int[asked.length]);
        System.out.println("[host] granted " + asked.length + " permissions");

        game.login();
        Host.settle(500);
        System.out.println("[host] after login(): panel " + Screens.visiblePanel(game));
        Screens.save(game, "game-login.png");

        game.findViewById(R.id.cbox_tocpp).performClick();
        game.findViewById(R.id.btn_login_guest).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_guess_alert_ok).performClick();
        Host.waitFor(() -> !UnityPlayer.messages.isEmpty());
        System.out.println("[host] after guest login: panel " + Screens.visiblePanel(game));

        Common.fireFirstEnterWorldMap();
        Host.settle(1500);
        System.out.println("[host] after first entry to the world map: panel " + Screens.visiblePanel(game));
        Screens.save(game, "game-promo.png");
        System.out.println("[host] messages that reached Unity: " + UnityPlayer.messages);
    }
}
