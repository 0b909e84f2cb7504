/*
 * Launches the app as its launcher would, under Robolectric with native graphics so that drawing
 * yields real pixels. The backends come up first, and the splash runs until it finishes. The
 * intent it records then starts the main screen, whose shown texts are printed before the window
 * is drawn at 1080x1920 into a PNG. Each step needs the one before it: the main screen can only be
 * built from the intent that the finished splash leaves behind.
 */
package it.velbenor.lab.citybusnapoli;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import it.velbenor.lab.citybusnapoli.activity.MainActivity;
import it.velbenor.lab.citybusnapoli.activity.SplashActivity;
import maps.MapRenderer;

/**
 * The README's start command (not one of the tests: `mvn -B -q test -Dtest=StartApp`): starts the
 * stand-ins and the app from its launcher, lets the splash finish, prints the texts that the main
 * screen shows and saves a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Runs before any activity is built, so whatever it installs is already in place when the
        // splash and the main screen are set up.
        MapRenderer.install();
        System.out.println("transit backend stand-in at " + Backends.transit().baseUrl());
        System.out.println("directions stand-in at " + Backends.directions().origin());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records started activities instead of running them, so the looper is idled
        // until the splash reports it is finishing; only then is its next intent sure to be
        // recorded.
        Backends.idleUntil(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opens the main screen", next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // A condition that never holds makes idleUntil idle for its whole wait, so answers still
        // pending from the backends reach the main screen before it is read.
        Backends.idleUntil(() -> false);

        View root = main.getWindow().getDecorView();
        System.out.println("Main screen shows:");
        printTexts(root);
        // The decor view is measured and laid out at exactly the bitmap's size, so draw() fills
        // the whole 1080x1920 bitmap with a laid-out tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory; under Maven's test phase the target
        // directory already exists, which FileOutputStream needs.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // For the lossless PNG format the quality argument of 100 has no effect on the pixels.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first, printing a parent before its children in index order. A view
     * that is not shown cuts off its whole subtree, because isShown also checks the ancestors.
     * TextViews with empty text are skipped.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
