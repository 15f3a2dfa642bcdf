package com.alvovan.sdk.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvovan.Host;
import com.alvovan.dom.R;
import com.alvovan.sdk.test.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Steps the panel tests share: the SDK test activity with a guest signed in through the login panel, views, clicks, alerts. */
final class Ui {

    /** The SDK test activity; a guest signs in through the login panel (agree box, guest, confirm); the promo panel opens. */
    static Activity guest() {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment login = frag(a, PDGLoginFragment.class);
        click(login, R.id.cbox_tocpp);
        click(login, R.id.btn_login_guest);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_guess_alert_ok));
        return signedIn(a);
    }

    /** The app started anew (fresh SDK state, same stored preferences): it signs in with the stored session. */
    static Activity restart() throws Exception {
        Host.setUp();
        return signedIn(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Waits for the user's data (getuser) and the promo panel with its pictures. */
    private static Activity signedIn(Activity a) {
        TextView name = (TextView) view(frag(a, PDGProfileFragment.class), R.id.etxt_profile_name);
        Host.waitFor(() -> name.length() > 0 && shows(a, PDGPromoFragment.class));
        images(frag(a, PDGPromoFragment.class), R.id.pager_promo);
        return a;
    }

    /** The promo closed: the main container, on its event page. */
    static Activity main(Activity a) {
        click(frag(a, PDGPromoFragment.class), R.id.btn_promo_close);
        images(frag(a, PDGEventFragment.class), R.id.pager_event);
        return a;
    }

    static Activity main() {
        return main(guest());
    }

    /** The image of each page the pager holds, once every one has been downloaded and shown (none is left loading). */
    static List<ImageView> images(Fragment f, int pager) {
        ViewGroup p = (ViewGroup) view(f, pager);
        List<ImageView> images = new ArrayList<>();
        Host.waitFor(() -> {
            images.clear();
            for (int i = 0; i < p.getChildCount(); i++) {
                ImageView img = (ImageView) ((ViewGroup) p.getChildAt(i)).getChildAt(0);
                if (img.getDrawable() == null) return false;
                images.add(img);
            }
            return !images.isEmpty();
        });
        return images;
    }

    static <T extends Fragment> T frag(Activity a, Class<T> type) {
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    static boolean shows(Activity a, Class<? extends Fragment> type) {
        return !frag(a, type).isHidden();
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    static void click(Fragment f, int id) {
        click(view(f, id));
    }

    static void click(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    /** Text of the latest dialog when it is an alert from PDGUIManager.createAlert, else null. */
    static String alert() {
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.txt_agreement);
        return text == null ? null : text.getText().toString();
    }

    /** Whether the view's background is the drawable resource res. */
    static boolean bg(View v, int res) {
        Drawable d = v.getBackground();
        return d != null && d.getConstantState() == v.getContext().getDrawable(res).getConstantState();
    }

    /**
     * Waits until no worker thread of the app (requests, picture downloads, update check, billing) runs and
     * what they posted is handled, so nothing lands in the next test after the singletons are reset.
     */
    /** Lets the main looper's clock run (timers, layout frames). */
    static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
