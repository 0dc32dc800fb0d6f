package com.zalrador.market;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import marketserver.MarketServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone does, with Robolectric as its host: the Application from the
 * manifest, then the launcher activity of the package's launch intent, against the backend
 * replacement on the port upconfig.xml names. It runs the main looper until the start-up
 * requests are answered and writes the window to target/start.png.
 * Run: mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // This is the fixed port upconfig.xml names, unlike the free ports of MarketTestBase.
        // Starting fails if the port is taken.
        MarketServer server = MarketServer.start(18089);
        try {
            // The device's position, which the location stand-in reports to the campus dialog.
            Location here = new Location(LocationManager.NETWORK_PROVIDER);
            // The same coordinates that schoolChosen saves for seed school 1: 30.520 and 114.360.
            here.setLatitude(30.52);
            here.setLongitude(114.36);
            LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
            shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The class comes from the package's launch intent, so a different launcher in the
            // manifest needs no edit here.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            // Stops after 15 s in all, or once 1.5 s pass without a new request reaching the
            // server.
            long end = System.currentTimeMillis() + 15000;
            // Starts at -1 so the first count, even 0, resets the quiet timer.
            int seen = -1;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1500) {
                shadowOf(Looper.getMainLooper()).idle();
                if (server.received().size() != seen) {
                    seen = server.received().size();
                    quietSince = System.currentTimeMillis();
                }
                Thread.sleep(50);
            }
            System.out.println("Requests answered at start: " + server.received());

            View window = activity.getWindow().getDecorView();
            // createBitmap rejects a width or height of 0, which a window not yet laid out can
            // have.
            Bitmap picture = Bitmap.createBitmap(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            File out = new File("target/start.png");
            // The target directory may not exist when this test runs alone.
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                // PNG is lossless, so the quality of 100 is ignored.
                picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            // Stopped even on failure, so the fixed port is free for the next run.
            server.stop();
        }
    }
}
