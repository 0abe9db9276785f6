/*
 * Runs the app end to end and captures the screen it settles on. MainActivity starts first. Then,
 * for five seconds, each round lets the main looper run and takes the next intent the app started.
 * If that intent names a component, the round builds and sets up that activity, and it becomes the
 * top one. When the loop ends, the top activity's decor view is drawn into a bitmap, written as a
 * PNG, and its class and title are printed. The native graphics mode is what makes draw produce
 * real pixels.
 */
package ru.fentador;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a user would, with Robolectric as its host: the replacement backend runs (AppTest),
 * the launcher activity starts, each activity the app starts is started in turn, the main looper runs
 * for a few seconds, then the screen on top is named and drawn to target/screen.png.
 * Run: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        Activity top = start(MainActivity.class);
        // The deadline is wall-clock time, and each round also sleeps 100 ms, so there are roughly
        // fifty rounds.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // The condition is true at once, so waitFor only lets the queued looper work run.
            waitFor("the main looper", () -> true);
            Intent next = nextStarted();
            // Intents without a component, such as implicit actions, are skipped. Only one intent
            // is handled per round, so a burst of launches takes several rounds.
            if (next != null && next.getComponent() != null)
                top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            Thread.sleep(100);
        }
        View view = top.getWindow().getDecorView();
        // Both sizes are kept at 1 or more because createBitmap rejects a zero size, which an
        // activity that was never laid out can report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen showing: " + top.getClass().getName() + " \"" + top.getTitle() + "\"; drawn to target/screen.png");
    }
}
