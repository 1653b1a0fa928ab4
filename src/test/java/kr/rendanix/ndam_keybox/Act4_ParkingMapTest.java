package kr.rendanix.ndam_keybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import kr.rendanix.ndam_keybox.stub.QueryServer;
import kr.rendanix.ndam_keybox.util.AES256;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act4_ParkingMapTest {
    QueryServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Act4_ParkingMap open(HashMap<String, String> user, String car) throws Exception {
        // CAR_INFO comes from StandIn.carInfo for the given car code.
        Intent intent = new Intent().putExtra("USER_INFO", user).putExtra("CAR_INFO", StandIn.carInfo(car));
        return Robolectric.buildActivity(Act4_ParkingMap.class, intent).setup().get();
    }

    private long smsCount() {
        // Only KEY_SMS notices are counted; KEY_BACK ones are left out.
        return server.notices.stream().filter(n -> n.startsWith("KEY_SMS")).count();
    }

    /** Presses a key button, confirms, and waits for "[ 처리 완료 ]". */
    private void setKey(Act4_ParkingMap screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
        StandIn.waitFor(() -> "[ 처리 완료 ]".equals(StandIn.popTitle()));
        // Both key buttons stay disabled once the change has completed.
        assertFalse(screen.a4_keySet1.isEnabled());
        assertFalse(screen.a4_keySet2.isEnabled());
    }

    @Test
    public void keyInAndOutChangeTheKeyAndNotifyTheMaster() throws Exception {
        // Member M005 with level 5 presses a4_keySet2 on C000002, and its key becomes "1"; M001
        // then presses a4_keySet1 on C000001, giving key "2" with M001 as the holder.
        setKey(open(StandIn.user("M005", "박관리", "5"), "C000002"), R.id.a4_keySet2);
        assertEquals("1", server.car("C000002").get("key"));

        Act4_ParkingMap screen = open(StandIn.user("M001", "김민수", "1"), "C000001");
        setKey(screen, R.id.a4_keySet1);
        assertEquals("2", server.car("C000001").get("key"));
        assertEquals("M001", server.car("C000001").get("holder"));
        assertEquals(View.VISIBLE, screen.a4_carStatus.getVisibility());
        // Notices reach the server after the popup, so the count is waited for; only M001's change
        // yields one, sent to M002.
        StandIn.waitFor(() -> smsCount() > 0);
        assertEquals("the level-5 member's key in sent none", 1, smsCount());
        assertEquals("KEY_SMS to=M002 from=M001 car=12가3456 state=2", server.notices.get(0));
    }

    @Test
    public void keyThatIsOutAsksItsHolderBack() throws Exception {
        Act4_ParkingMap screen = open(StandIn.user("M002", "이영희", "1"), "C000002");
        // C000002 is held by M001 at this point, so M002's key-out press opens the holder popup
        // with its date and name instead of a confirmation.
        screen.findViewById(R.id.a4_keySet1).performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2026.12.10  10:15:00", ((TextView) popup.findViewById(R.id.pop_keyDate)).getText().toString());
        assertEquals("김민수", ((TextView) popup.findViewById(R.id.pop_rentName)).getText().toString());
        popup.findViewById(R.id.pop_plz).performClick();
        assertEquals("메세지를 전송하였습니다.", ShadowToast.getTextOfLatestToast());
        // The toast shows first and the notice reaches the server later, hence the wait.
        StandIn.waitFor(() -> !server.notices.isEmpty());
        assertEquals("KEY_BACK to=M001 from=M002 car=34나3456", server.notices.get(0));
    }

    @Test
    public void guestSeesTheMapsButNoKeyButtons() throws Exception {
        // The guest map has an empty code and level, which hides the key box.
        HashMap<String, String> guest = StandIn.user("", "GUEST", "");
        Act4_ParkingMap screen = open(guest, "C000001");
        assertEquals(View.GONE, screen.a4_keySetBox.getVisibility());
        assertEquals("지하 1층\t\tA-01", ((TextView) screen.findViewById(R.id.a4_carMap)).getText().toString());

        // Both map pages carry the car code as AES256.aes_P text in CPC under MAP_URL; only the
        // page path differs between the key box and the parking box.
        String cpc = "CPC=" + AES256.aes_P("C000001");
        screen.findViewById(R.id.a4_carKeyBox).performClick();
        assertEquals(screen.MAP_URL + "sub_map_m/map_m_keybox_view.aspx?" + cpc, shadowOf(screen.a4_webView).getLastLoadedUrl());
        screen.findViewById(R.id.a4_carMapBox).performClick();
        assertEquals(screen.MAP_URL + "sub_map_m/map_m_parking_view.aspx?" + cpc, shadowOf(screen.a4_webView).getLastLoadedUrl());
    }
}
