package com.pelviza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelviza.activity.WelcomeActivity;
import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): starts the app from its launcher as Android would, under Robolectric, follows the
 * screens it opens, prints the visible texts of the screen in front and saves a PNG of it (target/start.png).
 * -Dstart.consent=enter answers the consent screen of the first start with its "enter" button and walks on.
 * Not a *Test class: it runs only when asked for with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Started before the first screen so that screen's first requests find the service
        // running.
        com.pelviza.stubs.auth.AuthServer.start(); // the stand-in management service (stubs/authserver)
        Activity previous = null;
        Activity front = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // At most five screen changes; the loop stops earlier once a screen starts none.
        for (int step = 0; step < 5; step++) {
            // Two seconds of main-looper time let posted and delayed work run, such as a timed
            // move to the next screen.
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            // The consent screen is recognised by its enter button. Its result goes back to the
            // screen that opened it, as Android would deliver it, and that screen becomes the
            // front again to start the next one.
            if ("enter".equals(System.getProperty("start.consent")) && front.findViewById(R.id.tv_enter_app) != null) {
                front.findViewById(R.id.tv_enter_app).performClick();
                shadowOf(previous).receiveResult(front.getIntent(), shadowOf(front).getResultCode(), null);
                front = previous;
                continue;
            }
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next == null) {
                break;
            }
            previous = front;
            // Built from the started intent so the new screen gets its extras.
            front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("Screen in front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        printTexts(root);
        // At least 1x1 because createBitmap throws on a zero width or height, which a decor view
        // that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
