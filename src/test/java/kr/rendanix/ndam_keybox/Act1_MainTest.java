/*
 * Robolectric tests of the main menu: each of the four buttons starts its own screen with its
 * extras, a screen below the large size gets a warning popup, and a missing network stops a button
 * from starting anything.
 */
package kr.rendanix.ndam_keybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class Act1_MainTest {
    /**
     * Clicks a button and returns the intent it started, or null when nothing was started.
     */
    private Intent click(Act1_Main main, int button) {
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void buttonsOpenTheirScreens() {
        Act1_Main main = Robolectric.setupActivity(Act1_Main.class);
        assertEquals("VER_1.0", main.a1_ver.getText().toString());
        assertNull("a large screen gets no warning", StandIn.popTitle());

        assertEquals(Act2_UserQR.class.getName(), click(main, R.id.a1_btnMain1).getComponent().getClassName());
        Intent history = click(main, R.id.a1_btnMain2);
        assertEquals(Act5_ListHistory.class.getName(), history.getComponent().getClassName());
        // The LIST extra picks which list Act5_ListHistory shows: KEY_HISTORY here, KEY_NOT_IN for
        // the fourth button.
        assertEquals("KEY_HISTORY", history.getStringExtra("LIST"));
        Intent guest = click(main, R.id.a1_btnMain3);
        assertEquals(Act3_CarSearch.class.getName(), guest.getComponent().getClassName());
        // The guest button passes a user map whose sUserName is GUEST, with no member behind it.
        assertEquals("GUEST", ((HashMap<?, ?>) guest.getSerializableExtra("USER_INFO")).get("sUserName"));
        Intent notIn = click(main, R.id.a1_btnMain4);
        assertEquals(Act5_ListHistory.class.getName(), notIn.getComponent().getClassName());
        assertEquals("KEY_NOT_IN", notIn.getStringExtra("LIST"));
    }

    @Test
    public void smallScreenIsWarned() {
        Robolectric.setupActivity(Act1_Main.class);
        assertEquals("권장 해상도가 아닙니다.", StandIn.popTitle());
    }

    @Test
    public void noNetworkOpensNothing() {
        Act1_Main main = Robolectric.setupActivity(Act1_Main.class);
        // A null active network makes the app see no connection, so the click starts nothing and
        // shows the network error instead.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(click(main, R.id.a1_btnMain1));
        assertEquals("[ 네트워크 오류 ]", StandIn.popTitle());
    }
}
