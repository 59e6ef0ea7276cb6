/*
 * Launches SplashActivity under Robolectric with the server rule running, then builds the first
 * activity the splash starts. It prints that screen's class name and visible texts, draws its
 * decor view into a bitmap and writes the bitmap out as a PNG. The native graphics mode and the
 * w411dp-h731dp qualifiers let the drawing produce real pixels at a phone-sized window.
 */
package com.quavodor.school;

import static com.quavodor.school.AppTestSupport.nextStarted;
import static com.quavodor.school.AppTestSupport.texts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quavodor.school.modules.app_init_auth.controller.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServerRule;

/**
 * The README's start command (mvn test -Dtest=StartApp): launches SplashActivity as Android launches
 * it, with the stand-in server running, prints the texts of the screen it reaches and saves a
 * screenshot of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class StartApp {

    @ClassRule
    public static final StandInServerRule server = new StandInServerRule();

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // nextStarted idles the main looper until the splash has started something; start builds
        // that intent's activity through its whole setup.
        Activity screen = AppTestSupport.start(nextStarted(splash));
        AppTestSupport.waitUntil(() -> true);
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(texts(root));
        // Math.max keeps each side at least 1 pixel, because Bitmap.createBitmap rejects a zero
        // width or height, which a decor view that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The stream is closed even if compress throws; PNG is lossless, so the quality argument
        // of 100 has no effect on it.
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
