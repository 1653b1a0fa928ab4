package kr.rendanix.ndam_keybox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.rendanix.ndam_keybox.stub.QueryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class Act5_ListHistoryTest {
    /**
     * The current month as yyyyMM, since the history list opens on this month; a row dated outside
     * it is left out.
     */
    static final String MONTH = new SimpleDateFormat("yyyyMM", Locale.KOREA).format(new Date());
    QueryServer server;

    @Before
    public void start() throws Exception {
        server = StandIn.start();
        server.table("history").clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Act5_ListHistory open(String list) throws Exception {
        Act5_ListHistory screen = Robolectric.buildActivity(Act5_ListHistory.class, new Intent().putExtra("LIST", list)).setup().get();
        // Waits for the loading dialog to hide, which marks the end of a load.
        loaded(screen);
        return screen;
    }

    private void loaded(Act5_ListHistory screen) throws Exception {
        StandIn.waitFor(() -> !screen.loading.isShowing());
    }

    private String text(Act5_ListHistory screen, int position, int view) {
        // getView with a null convertView builds a fresh row for any position, so no layout is
        // needed, even for row 1233.
        return ((TextView) screen.a5_adt.getView(position, null, screen.a5_list).findViewById(view)).getText().toString();
    }

    @Test
    public void historyOfTheMonth() throws Exception {
        server.add("history", "C000001|M002|2|" + MONTH + "01080000");
        server.add("history", "C000001|M002|1|" + MONTH + "01093000");
        server.add("history", "C000003|M002|1|" + MONTH + "02150000");
        // This row lies outside the current month, so only three of the four rows are counted.
        server.add("history", "C000002|M001|2|20200110101500");
        Act5_ListHistory screen = open("KEY_HISTORY");
        assertEquals("  주차키 입/출고 목록  ", ((TextView) screen.findViewById(R.id.a5_title)).getText().toString());
        assertEquals(MONTH.substring(0, 4) + "." + MONTH.substring(4), screen.rA5_date.getText().toString());
        assertEquals("(3)", screen.a5_cnt.getText().toString());
        assertEquals("총 3 대의 차량이 검색되었습니다.", screen.foot_more.getText().toString());

        assertEquals("56다7890", text(screen, 0, R.id.rA5_carNum));
        assertEquals("판매\n완료", text(screen, 0, R.id.rA5_map));
        // Row 0 is the newest, day 02 at 15:00:00, shown as yy.MM.dd over HH:mm:ss built from
        // MONTH's substrings.
        assertEquals(MONTH.substring(2, 4) + "." + MONTH.substring(4) + ".02\n15:00:00", text(screen, 0, R.id.rA5_date));
        assertEquals("입고", text(screen, 1, R.id.rA5_set));
        assertEquals("출고", text(screen, 2, R.id.rA5_set));
        assertEquals("지하 1층\nA-01", text(screen, 2, R.id.rA5_map));

        // Row 1 is the key-in at 09:30; its popup reads returned and hides the ask-back button.
        screen.a5_list.performItemClick(null, 1, 1);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("반납", ((TextView) popup.findViewById(R.id.pop_rentState)).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.pop_plz).getVisibility());
    }

    @Test
    public void moreRowsArePagedBehindTheFirst() throws Exception {
        // Each row uses day 01 with the six-digit index as its time, so i=0 is the oldest row and
        // lands last when the list is sorted newest first.
        for (int i = 0; i < 1234; i++) server.add("history", "C000004|M001|1|" + MONTH + String.format("01%06d", i));
        Act5_ListHistory screen = open("KEY_HISTORY");
        // Pages hold 500 rows: the footer goes from 500 to 1,000 and then to the total once all
        // 1,234 rows are loaded, with thousands separators.
        assertEquals("더 보기 (500 / 1,234)", screen.foot_more.getText().toString());
        assertEquals("(1,234)", screen.a5_cnt.getText().toString());
        screen.foot_more.performClick();
        loaded(screen);
        assertEquals("더 보기 (1,000 / 1,234)", screen.foot_more.getText().toString());
        screen.foot_more.performClick();
        loaded(screen);
        assertEquals("총 1,234 대의 차량이 검색되었습니다.", screen.foot_more.getText().toString());
        assertEquals(1234, screen.getDataArr.size());
        assertEquals(MONTH.substring(2, 4) + "." + MONTH.substring(4) + ".01\n00:00:00", text(screen, 1233, R.id.rA5_date));
    }

    @Test
    public void keysNotReturnedAskTheirHolderBack() throws Exception {
        // The not-returned list does not draw on the cleared history table, so it still finds
        // C000002, held by M001, and its date label reads all instead of a month.
        Act5_ListHistory screen = open("KEY_NOT_IN");
        assertEquals("  주차키 미입고 목록  ", ((TextView) screen.findViewById(R.id.a5_title)).getText().toString());
        assertEquals("전체", screen.rA5_date.getText().toString());
        assertEquals("(1)", screen.a5_cnt.getText().toString());
        assertEquals("34나3456", text(screen, 0, R.id.rA5_carNum));

        screen.a5_list.performItemClick(null, 0, 0);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("대여", ((TextView) popup.findViewById(R.id.pop_rentState)).getText().toString());
        popup.findViewById(R.id.pop_plz).performClick();
        StandIn.waitFor(() -> !server.notices.isEmpty());
        // The screen was opened with no user, so the sender in the KEY_BACK notice is empty.
        assertEquals("KEY_BACK to=M001 from= car=34나3456", server.notices.get(0));
    }

    @Test
    public void searchNeedsTwoCharactersAndHearsVoice() throws Exception {
        server.add("history", "C000001|M002|1|" + MONTH + "01093000");
        server.add("history", "C000004|M001|1|" + MONTH + "02093000");
        Act5_ListHistory screen = open("KEY_HISTORY");
        // A single character is too short and brings up the search-error popup.
        screen.a5_edit.setText("3");
        screen.findViewById(R.id.a5_edit_ok).performClick();
        assertEquals("[ 검색 오류 ]", StandIn.popTitle());

        screen.findViewById(R.id.a5_btn_voice).performClick();
        StandIn.speak("3456");
        // Spoken "3456" fills the box and narrows the two rows to C000001.
        StandIn.waitFor(() -> screen.getDataArr.size() == 1);
        assertEquals("3456", screen.a5_edit.getText().toString());
        assertEquals("12가3456", text(screen, 0, R.id.rA5_carNum));
    }

    @Test
    public void floorChoiceFiltersAndIsKept() throws Exception {
        server.add("history", "C000001|M002|1|" + MONTH + "01093000");
        server.add("history", "C000002|M001|2|" + MONTH + "02093000");
        Act5_ListHistory screen = open("KEY_HISTORY");
        assertEquals("(2)", screen.a5_cnt.getText().toString());
        screen.findViewById(R.id.rA5_floorBox).performClick();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Item 2 of the floor dialog is the ground-floor choice, which leaves only C000002
        // (34나3456).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        loaded(screen);
        assertEquals("지상 1층", screen.rA5_floor.getText().toString());
        assertEquals("(1)", screen.a5_cnt.getText().toString());
        assertEquals("34나3456", text(screen, 0, R.id.rA5_carNum));

        // A new screen starts with the same floor and count, so the choice is stored rather than
        // held by the first screen.
        Act5_ListHistory again = open("KEY_HISTORY");
        assertEquals("지상 1층", again.rA5_floor.getText().toString());
        assertEquals("(1)", again.a5_cnt.getText().toString());
    }
}
