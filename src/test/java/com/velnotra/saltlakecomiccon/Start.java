/*
 * Drives the app from its launcher intent under Robolectric, building each screen through its full
 * start-up and then watching only that screen for an activity it starts. Each started intent
 * becomes the next screen, until one starts nothing before its 15-second deadline. The last
 * screen's shown texts are gathered depth-first from its view tree, its decor view is drawn into a
 * bitmap, and StandInServer.stop then closes the JVM-wide listeners.
 */
package com.velnotra.saltlakecomiccon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnotra.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: opens the app as a user does, through its launcher (MainGather), with the stand-in
 * server answering, follows the screens the app opens until it lands, then prints that screen
 * (activity and visible texts) and writes it to target/start.png. Run: mvn -B test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.velnotra.saltlakecomiccon", MainGather.class.getName());
        Activity screen = open(launch);
        Intent next;
        while ((next = nextScreen(screen)) != null) {
            screen = open(next);
        }

        StringBuilder texts = new StringBuilder();
        collectTexts(screen.getWindow().getDecorView(), texts);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\n" + texts);

        View decor = screen.getWindow().getDecorView();
        // Sized to the laid-out decor view: a 360 by 640 dp window at xhdpi density 2 gives at
        // most 720 by 1280 pixels, and a zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture of the screen: target/start.png");
        StandInServer.stop();
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) throws Exception {
        // This needs an explicit component, which setClassName gives the launch intent.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the screen is laid out
        // before it is watched.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("Opened " + type.getSimpleName());
        return activity;
    }

    /** The screen this one opens within 15 s, or null when it stays. */
    private Intent nextScreen(final Activity screen) throws Exception {
        final long until = System.currentTimeMillis() + 15000;
        waitFor("the screen to settle", new Callable<Boolean>() {
            public Boolean call() {
                // Peeking leaves the started intent queued so getNextStartedActivity below can
                // take it, and the time test ends the wait when nothing starts.
                return shadowOf(screen).peekNextStartedActivity() != null || System.currentTimeMillis() > until;
            }
        });
        return shadowOf(screen).getNextStartedActivity();
    }

    private void collectTexts(View view, StringBuilder texts) {
        // isShown also checks every ancestor, and returning here skips the whole hidden subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

}
