package kr.rendanix.ndam_keybox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.time.Duration;
import java.util.HashMap;

import kr.rendanix.ndam_keybox.stub.QueryServer;
import kr.rendanix.ndam_keybox.util.A3_ADT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Act3_CarSearchTest {
    QueryServer server;
    ActivityController<Act3_CarSearch> controller;
    Act3_CarSearch screen;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        CameraStandIn.install();
        // The user map holds a code, a name and the level value "1"; openedCar checks that the
        // code is passed on.
        Intent intent = new Intent().putExtra("USER_INFO", StandIn.user("M001", "김민수", "1"));
        controller = Robolectric.buildActivity(Act3_CarSearch.class, intent).setup();
        screen = controller.get();
        // 200 ms of main-looper time lets work the screen posts during start-up finish before a
        // test types.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @After
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        CameraStandIn.shutdown();
        server.stop();
    }

    /**
     * Sets the text and presses the OK button, the same path a user takes.
     */
    private void search(String text) {
        screen.a3_edit.setText(text);
        screen.findViewById(R.id.a3_edit_ok).performClick();
    }

    /** The car that Act4_ParkingMap was opened with; one hit opens it 400 ms after the answer. */
    private HashMap<?, ?> openedCar() throws Exception {
        StandIn.waitFor(() -> {
            // Each poll moves the main looper on by 100 ms, so the 400 ms delay passes after a few
            // rounds; peek leaves the intent in place for getNextStartedActivity to take.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(screen).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act4_ParkingMap.class.getName(), next.getComponent().getClassName());
        assertEquals("M001", ((HashMap<?, ?>) next.getSerializableExtra("USER_INFO")).get("sUserCode"));
        return (HashMap<?, ?>) next.getSerializableExtra("CAR_INFO");
    }

    private View row(int position) {
        // A RecyclerView that is not attached has no size and creates no rows; measuring it at
        // exactly 2000 by 400 and laying it out makes it bind its visible children. The position
        // is a child index, which equals the adapter position only while the list is unscrolled.
        screen.a3_rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        screen.a3_rv.layout(0, 0, 2000, 400);
        return screen.a3_rv.getChildAt(position);
    }

    @Test
    public void twoCarsAreListedAndATapOpensOne() throws Exception {
        // "3456" matches two cars, so the list shows both instead of opening one.
        search("3456");
        StandIn.waitFor(() -> screen.a3_resultLayout.getVisibility() == View.VISIBLE);
        assertEquals("2", screen.a3_result_cnt.getText().toString());
        assertEquals("12가3456", ((TextView) row(0).findViewById(R.id.rwA3_carNum)).getText().toString());
        assertEquals("현대 쏘나타 DN8", ((TextView) row(0).findViewById(R.id.rwA3_carName)).getText().toString());
        row(1).performClick();
        assertEquals("C000002", openedCar().get("sCarProductCode"));

        RecyclerView.ViewHolder photoRow = screen.a3_rv.getChildViewHolder(row(1));
        // Binds row 1's holder again with position 0, as when a row is reused; Glide keeps its
        // request as a tag on the view, so a new target over the same image reads it back, and
        // null shows the old load was cleared.
        screen.a3_ADT.bindViewHolder((A3_ADT.ViewHolder) photoRow, 0);
        assertNull("the reused row drops its photo load", new DrawableImageViewTarget(photoRow.itemView.findViewById(R.id.rwA3_img)).getRequest());
    }

    @Test
    public void filterBoxLeavesSoldCarsOut() throws Exception {
        // Unchecking a3_ft9 keeps sold cars in the results, so "7890" matches two cars, and the
        // choice is saved as SEARCH_FILTER.
        screen.a3_ft9.setChecked(false);
        search("7890");
        StandIn.waitFor(() -> screen.a3_resultLayout.getVisibility() == View.VISIBLE);
        assertEquals("2", screen.a3_result_cnt.getText().toString());
        int grey = screen.getColor(R.color.mGray);
        assertEquals("the sold car is grey", grey, ((ColorDrawable) row(0).findViewById(R.id.rwA3_bg).getBackground()).getColor());
        assertFalse(screen.prefKB.getBoolean("SEARCH_FILTER", true));

        screen.a3_resultLayout.performClick();
        screen.a3_ft9.setChecked(true);
        // Surrounding spaces are trimmed; with the filter on, the sold car drops out, leaving
        // C000004 as the only hit, which opens at once.
        search(" 7890 ");
        assertEquals("one car opens at once", "C000004", openedCar().get("sCarProductCode"));
        assertTrue(screen.prefKB.getBoolean("SEARCH_FILTER", false));
    }

    @Test
    public void shortOrUnknownTextIsRefused() throws Exception {
        // Three digits followed by a space are refused at once, while four unknown digits reach
        // the server and come back with the search-result popup.
        search("345 ");
        assertEquals("[ 입력 오류 ]", StandIn.popTitle());
        ShadowDialog.getLatestDialog().dismiss();
        search("9999");
        StandIn.waitFor(() -> "[ 검색 결과 ]".equals(StandIn.popTitle()));
    }

    @Test
    public void voiceSearch() throws Exception {
        screen.findViewById(R.id.a3_btn_voice).performClick();
        Dialog speech = ShadowDialog.getLatestDialog();
        // The voice button's dialog closes on its cancel button; the second press opens it again
        // for the spoken text.
        speech.findViewById(R.id.alert_cancel).performClick();
        assertFalse("cancel closes it", speech.isShowing());
        screen.findViewById(R.id.a3_btn_voice).performClick();
        // The recognized "3456" goes into the edit box and runs the same search as typing.
        StandIn.speak("3456");
        StandIn.waitFor(() -> screen.a3_resultLayout.getVisibility() == View.VISIBLE);
        assertEquals("3456", screen.a3_edit.getText().toString());
        assertEquals("2", screen.a3_result_cnt.getText().toString());
    }

    @Test
    public void keyTagQrOpensItsCar() throws Exception {
        // A six-character tag is refused at once as a scan error, and isScanCheck false after OK
        // shows scanning resumed; "C999999" is well formed but unknown and ends in the
        // search-result popup, while "C000002" opens its car directly.
        CameraStandIn.boundAnalyzer().listener.onQRCodeDetected("C00000");
        assertEquals("[ 스캔 오류 ]", StandIn.popTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
        assertFalse("OK starts the camera again", screen.isScanCheck);
        CameraStandIn.boundAnalyzer().listener.onQRCodeDetected("C999999");
        StandIn.waitFor(() -> "[ 검색 결과 ]".equals(StandIn.popTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_ok).performClick();
        CameraStandIn.boundAnalyzer().listener.onQRCodeDetected("C000002");
        assertEquals("34나3456", openedCar().get("sCarProductNum"));
    }

    @Test
    public void fragmentShowsItsCar() {
        Bundle args = new Bundle();
        // An empty CAR_IMG still leaves a drawable on the image view, as the last assertion
        // checks.
        args.putString("CAR_IMG", "");
        args.putString("CAR_CODE", "C000001");
        args.putString("CAR_NAME", "현대 쏘나타");
        args.putString("CAR_NUM", "12가3456");
        Act3_Fragment fragment = new Act3_Fragment();
        fragment.setArguments(args);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // commitNow creates the fragment's view synchronously, so getView returns it on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View view = fragment.getView();
        assertEquals("현대 쏘나타", ((TextView) view.findViewById(R.id.rwA3_carName)).getText().toString());
        assertEquals("12가3456", ((TextView) view.findViewById(R.id.rwA3_carNum)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.rwA3_img)).getDrawable());
    }
}
