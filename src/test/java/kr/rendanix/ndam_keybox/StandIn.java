package kr.rendanix.ndam_keybox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import kr.rendanix.ndam_keybox.stub.QueryServer;

/** Starts the query server stand-in for a test and waits for answers that come on other threads. */
final class StandIn {
    static QueryServer start() throws IOException {
        QueryServer server = new QueryServer(Paths.get("stubs/query-server-data.txt"));
        System.setProperty("asmx_json", server.start(0));
        return server;
    }

    /** The title of the latest pop_dialog (AppBase.customDialog and scanErrDialog), or null. */
    static String popTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.pop_title);
        return title == null || !dialog.isShowing() ? null : title.getText().toString();
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
