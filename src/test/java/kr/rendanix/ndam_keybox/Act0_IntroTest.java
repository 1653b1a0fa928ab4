package kr.rendanix.ndam_keybox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import kr.rendanix.ndam_keybox.stub.QueryServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Act0_IntroTest {
    /**
     * The permissions in the order the intro requests them; assertArrayEquals compares the order
     * too, and launch grants exactly these three.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_WIFI_STATE};
    QueryServer server;

    @After
    public void stop() {
        // The permission test never starts a server and the no-server test sets the field back to
        // null, so both skip this stop.
        if (server != null) server.stop();
    }

    @Test
    public void refusedPermissionsStopTheApp() {
        Act0_Intro intro = Robolectric.setupActivity(Act0_Intro.class);
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Answering with the request code read from the shadow makes the activity take the three
        // denials as the reply to its own request, which leads to the no-permission dialog.
        intro.onRequestPermissionsResult(request.requestCode, PERMISSIONS, denied);
        assertEquals("실행 권한이 없습니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private Act0_Intro launch() {
        // Granting before setupActivity lets the intro get past the permission step during its
        // first lifecycle calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.setupActivity(Act0_Intro.class);
    }

    @Test
    public void upToDateGoesOnToTheMenu() throws Exception {
        server = StandIn.start();
        Act0_Intro intro = launch();
        StandIn.waitFor(() -> intro.a0_ready.getText().toString().equals("앱을 준비 중입니다."));
        // Advancing the main looper by 600 ms covers the delay between the ready text and the
        // start of Act1_Main.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Act1_Main.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertEquals("20260101", intro.pref.getString("SERVER_DAY", ""));
    }

    @Test
    public void newerVersionAsksToUpdate() throws Exception {
        server = StandIn.start();
        // The row is changed before launch, so the intro reads version 2.0 with sCancelable N.
        server.table("version").get(0).put("sVersionCode", "2.0");
        server.table("version").get(0).put("sCancelable", "N");
        Act0_Intro intro = launch();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("새 업데이트(v_2.0) 내용이 있습니다.", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the looper lets the negative click finish the activity, and no next screen may
        // start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
        assertEquals(null, shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void noServerIsANetworkErrorOrTheServerDay() throws Exception {
        server = StandIn.start();
        // Starting and then stopping leaves a server that no longer answers; nulling the field
        // keeps @After from stopping it a second time.
        server.stop();
        server = null;
        launch();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("[ 네트워크 오류 ]", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        // A SERVER_DAY equal to today in yyyyMMdd turns the same failure into the maintenance
        // dialog instead of the network error.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref_DAM_KB", 0).edit().putString("SERVER_DAY", today).commit();
        // Reset so the wait sees only the second launch's dialog.
        ShadowAlertDialog.reset();
        launch();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("서버점검 중입니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
