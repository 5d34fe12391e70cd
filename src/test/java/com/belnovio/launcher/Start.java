/*
 * The start command: Robolectric plays Android, the launcher's host. It builds App and MainActivity from
 * the manifest, presses the keys named in -Dkeys (KeyEvent names without KEYCODE_, comma separated, e.g.
 * MENU,DPAD_DOWN,5,ENDCALL), with the stand-ins of Host in place, writes the screen as a PNG after each key (in -Dout, default
 * target/screens) and prints the top screen's class at each step. It does the host's part only.
 */
package com.belnovio.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("keys", String.join(",", args));
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("qualifiers", "");
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        File out = new File(System.getProperty("out", "target/screens"));
        out.mkdirs();
        Host.setUp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        step(activity, out, 0, "START");
        String keys = System.getProperty("keys", "");
        int n = 0;
        for (String name : keys.split(",")) {
            if (name.trim().isEmpty()) continue;
            int code = KeyEvent.class.getField("KEYCODE_" + name.trim()).getInt(null);
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            step(activity, out, ++n, name.trim());
        }
    }

    private static void step(MainActivity activity, File out, int n, String key) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File png = new File(out, String.format("step-%02d-%s.png", n, key));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        Object top = activity.screenStack.isEmpty() ? null : activity.screenStack.get(activity.screenStack.size() - 1);
        System.out.println(key + " -> " + (top == null ? "(no screen)" : top.getClass().getName()) + "  " + png);
    }
}
