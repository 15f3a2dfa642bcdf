/*
 * Reports which SDK panel fragment an activity is showing and saves the activity's window as a
 * PNG, for the host examples to print and keep.
 */
package com.alvovan.examples;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/** What a host example shows of the screen: the visible SDK panel, and a PNG of the window. */
class Screens {

    /**
     * Checked in this order and the first shown one wins, so if two panels were visible at once
     * the earlier name here is reported.
     */
    static final String[] PANELS = {"LOGIN_FRAGMENT", "LOGIN_PHONE_FRAGMENT", "LOGIN_EMAIL_FRAGMENT",
            "REGISTER_EMAIL_FRAGMENT", "MAIN_CONTAINER_FRAGMENT", "PROMO_FRAGMENT"};

    static String visiblePanel(Activity activity) {
        // The view with id 1 gates the search: when it is absent or not VISIBLE, no fragment tag
        // is examined.
        View container = activity.findViewById(1);
        if (container == null || container.getVisibility() != View.VISIBLE) return "none (SDK panel hidden)";
        for (String tag : PANELS) {
            android.app.Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            if (f != null && f.isAdded() && !f.isHidden()) return tag;
        }
        return "none";
    }

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view's current layout, so the activity must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; FileOutputStream fails if the target directory does
        // not exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] screen saved to " + file.getPath());
    }
}
