package kr.rendanix.ndam_keybox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kr.rendanix.ndam_keybox.util.SoapRemote;

import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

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

    /** A member's USER_INFO, as Act2_UserQR hands it on. */
    static HashMap<String, String> user(String code, String name, String level) {
        HashMap<String, String> user = new HashMap<>();
        user.put("sUserCode", code);
        user.put("sUserName", name);
        user.put("sUserTelnum", "01012345678");
        user.put("iUserLevel", level);
        user.put("sUserPicturePath", "");
        user.put("sStoreName", "강남지점");
        user.put("sStoreTelnum", "");
        return user;
    }

    /** A car's CAR_INFO row from the stand-in, through the app's own SoapRemote. */
    static HashMap<String, String> carInfo(String code) throws Exception {
        String reply = new SoapRemote().Procedure_List("psDAMkey_getData4 'CAR_INFO','','QR','" + code + "','0','','1.0'", "test");
        JSONObject row = new JSONObject(reply).getJSONArray("body").getJSONObject(0);
        HashMap<String, String> car = new HashMap<>();
        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
            String key = keys.next();
            car.put(key, row.get(key).toString());
        }
        return car;
    }

    /** Robolectric's speech recognizer hears the words. */
    static void speak(String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        ((ShadowSpeechRecognizer) Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())).triggerOnResults(results);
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
