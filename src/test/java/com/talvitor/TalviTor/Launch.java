/*
 * Runs the launcher activity named in the manifest under Robolectric with native graphics, against
 * a local stub service, and saves a PNG of its first drawn screen. The stub is started first so
 * its address can be given to the app. The stub is stopped in finally even if launching or drawing
 * fails.
 */
package com.talvitor.TalviTor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talvitor.TalviTor.stub.TimingServiceStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as the host would: the timing service stand-in on this machine, the app pointed
 * at it, then the manifest's launcher activity, whose first screen is saved to target/start.png.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {

    @Test
    public void start() throws Exception {
        TimingServiceStub stub = new TimingServiceStub(0);
        stub.start();
        // This must be set before the activity is built, because JSONHttpClient reads the property
        // on every request, including any made during setup.
        System.setProperty("talvitor.baseUrl", stub.baseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class comes from the package's launch intent, so the test follows whichever
            // activity the manifest marks as launcher.
            Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();

            View screen = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which depends on the screen that
            // @Config asks for.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The target directory must already exist, or FileOutputStream throws.
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                // The quality value has no effect for lossless PNG.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println(launcher.getSimpleName() + " started against " + stub.baseUrl() + "; its screen is in target/start.png");
        } finally {
            stub.stop();
        }
    }
}
