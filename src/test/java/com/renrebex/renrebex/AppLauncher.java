/*
 * Starts the app's launcher activity under Robolectric with native graphics on a 360x640dp xhdpi
 * screen, prints its view tree and saves a PNG of the window. The backend replacement starts first
 * so that network calls made during startup get answers. The launcher is looked up through the
 * package manager, so it follows the manifest.
 */
package com.renrebex.renrebex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app in its host, Robolectric (there is no emulator). Surefire's default
 * run skips it; start it with  mvn -q test -Dtest=AppLauncher
 * It starts the manifest's launcher activity (the Application class first), prints the view tree
 * and writes a rendering of the screen to target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        TestSupport.backend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first activity that answers MAIN/LAUNCHER for this package; get(0) throws if
        // there is none.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> activityClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through its start lifecycle, and visible attaches the window
        // so the decor view is laid out and has a size.
        Activity activity = Robolectric.buildActivity(activityClass, main).setup().visible().get();
        // Runs main-thread work queued during startup before the tree is read.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // createBitmap throws on a zero width or height, so this needs the laid-out decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + activityClass.getSimpleName() + ".png");
        // Creates target/screenshots if it is absent; each run overwrites the file for the same
        // activity.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("wrote " + out.getAbsolutePath() + " " + root.getWidth() + "x" + root.getHeight());
    }

    private static void dump(View v, String indent) {
        // Only views with a positive id get a resource name; the others print none.
        String id = v.getId() > 0 ? name(v) : "";
        System.out.println(indent + v.getClass().getName() + " " + id + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String name(View v) {
        try {
            // An id that is not a resource makes this throw, so the raw number is printed instead.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "#" + v.getId();
        }
    }
}
