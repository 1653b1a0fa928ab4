package kr.rendanix.ndam_keybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;

import kr.rendanix.ndam_keybox.stub.QueryServer;
import kr.rendanix.ndam_keybox.util.AES256;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Act2_UserQRTest {
    QueryServer server;
    ActivityController<Act2_UserQR> controller;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        CameraStandIn.install();
        // setup runs create, start and resume, which starts the camera binding that boundAnalyzer
        // later waits for.
        controller = Robolectric.buildActivity(Act2_UserQR.class).setup();
    }

    @After
    public void stop() throws Exception {
        // The activity is taken down first, then the camera provider is shut down and the server
        // stopped.
        controller.pause().stop().destroy();
        CameraStandIn.shutdown();
        server.stop();
    }

    @Test
    public void memberCardOpensTheCarSearch() throws Exception {
        Act2_UserQR screen = controller.get();
        // The QR carries the AES256.aes_E text of "UM001"; the leading U is the member mark, and
        // the rest, M001, comes back as sUserCode below.
        CameraStandIn.boundAnalyzer().listener.onQRCodeDetected(AES256.aes_E("UM001"));
        StandIn.waitFor(() -> ((TextView) screen.findViewById(R.id.a2_userName)).getText().toString().equals("김민수"));
        assertEquals("강남지점", ((TextView) screen.findViewById(R.id.a2_storeName)).getText().toString());

        // After 800 ms the member box is shown with its countdown; 2500 ms more lets the countdown
        // run out and start the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, screen.a2_membersUserBox.getVisibility());
        assertTrue(screen.a2_membersTimer.getText().toString().endsWith("초 후, 자동 이동합니다.\n(터치시 바로 이동)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act3_CarSearch.class.getName(), next.getComponent().getClassName());
        assertEquals("M001", ((HashMap<?, ?>) next.getSerializableExtra("USER_INFO")).get("sUserCode"));
    }

    @Test
    public void badOrUnknownCardsAreScanErrors() throws Exception {
        QRAnalyzer first = CameraStandIn.boundAnalyzer();
        // Plain text that is not an encrypted card is refused at once with a scan-error title.
        first.listener.onQRCodeDetected("not a card");
        assertEquals("[ 스캔 오류 ]", StandIn.popTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
        QRAnalyzer again = CameraStandIn.boundAnalyzer();
        // OK restarts the camera, which binds a new analyzer object rather than reusing the old
        // one.
        assertNotSame("OK starts the camera again", first, again);

        again.listener.onQRCodeDetected(AES256.aes_E("M001"));
        assertEquals("a code without the member mark", "[ 스캔 오류 ]", StandIn.popTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
        QRAnalyzer third = CameraStandIn.boundAnalyzer();
        assertNotSame(again, third);

        // UM999 has the member mark but matches no member on the server, so the error only comes
        // after the query and carries the cannot-load message.
        third.listener.onQRCodeDetected(AES256.aes_E("UM999"));
        StandIn.waitFor(() -> "[ 스캔 오류 ]".equals(StandIn.popTitle()));
        assertEquals("데이터를 불러올 수 없습니다.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
        assertNotSame(third, CameraStandIn.boundAnalyzer());
    }

    @Test
    public void cameraSwitchIsKept() {
        // The front switch stores CAMERA_POS 1, and a second activity reads it back into its
        // checked state.
        controller.get().a2_qrCamFront.performClick();
        assertEquals(1, controller.get().prefKB.getInt("CAMERA_POS", 0));
        Act2_UserQR again = Robolectric.buildActivity(Act2_UserQR.class).setup().get();
        assertTrue(again.a2_qrCamFront.isChecked());
    }
}
