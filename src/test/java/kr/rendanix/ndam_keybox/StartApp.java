package kr.rendanix.ndam_keybox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import kr.rendanix.ndam_keybox.stub.QueryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The README's start command, not a test: starts the query server stand-in and the launcher
 * Act0_Intro under Robolectric, follows the screens it opens and prints what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        QueryServer server = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Act0_IntroTest.PERMISSIONS);
        Activity screen = Robolectric.setupActivity(Act0_Intro.class);
        String shown = "";
        // Fifty rounds of 100 ms make five seconds of looper time for delayed work. The real 20 ms
        // sleeps give the server's threads time to answer.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // getNextStartedActivity takes the intent off the queue, so each start is followed
            // once. The new screen is built with that intent so its extras reach it.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null)
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            String now = "[" + screen.getClass().getSimpleName() + "] " + texts(screen.getWindow().getDecorView());
            // Prints only on change, so a screen that stays the same is printed once.
            if (!now.equals(shown)) System.out.println(shown = now);
        }
        server.stop();
    }

    /**
     * Depth-first. A view that is not VISIBLE drops its whole subtree, a TextView or subclass with
     * empty text adds nothing, and one with text adds "text | ".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText().length() == 0 ? "" : ((TextView) view).getText() + " | ";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
