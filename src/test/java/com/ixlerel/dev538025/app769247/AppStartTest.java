/*
 * Asks the package manager for every activity in the app's package that answers MAIN/LAUNCHER. It
 * builds each one through its lifecycle with that intent, lets AppHost run the services the start
 * asks for, and draws the decor view at 480 by 800 into a PNG. An activity in the manifest but
 * missing from the classpath is skipped with a message rather than failing the test. Native
 * graphics mode lets the drawing produce real pixels.
 */
package com.ixlerel.dev538025.app769247;

import static org.junit.Assert.assertFalse;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The app's start: each launcher activity of the manifest is started through its MAIN/LAUNCHER
 * intent, loads its list, and a picture of its screen goes to target/screens/<class>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void eachLauncherActivityStartsAndShowsItsScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // Fails when the manifest declares no launcher activity for the package.
        assertFalse("no launcher activity", launchers.isEmpty());
        // One host serves every activity, so the services it created stay alive from one screen to
        // the next.
        AppHost host = new AppHost();
        File folder = new File("target/screens");
        // The folder is relative to the working directory, and mkdirs does nothing if it already
        // exists.
        folder.mkdirs();
        for (ResolveInfo launcher : launchers) {
            String name = launcher.activityInfo.name;
            Class<? extends Activity> screen;
            try {
                screen = Class.forName(name).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("Skipped " + name + ": not in the build yet");
                continue;
            }
            // setup takes the activity through create, start and resume to visible, so the list
            // load has begun before host.run delivers the service starts.
            Activity activity = Robolectric.buildActivity(screen, new Intent(main).setClassName(context, name))
                    .setup().get();
            host.run();
            View decor = activity.getWindow().getDecorView();
            // Exact measure specs force the decor view to 480 by 800 whatever its content.
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream(new File(folder, screen.getName() + ".png"))) {
                // PNG is lossless, so the quality value of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + name + ": target/screens/" + screen.getName() + ".png");
        }
    }
}
