/*
 * Main menu that shows the app version and warns when the screen is below a recommended size. It
 * sends four buttons to other screens through one click handler that branches on the view id, and
 * each button first checks that a network is active. Leaving the app takes two Back presses within
 * two seconds.
 */
package kr.rendanix.ndam_keybox;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;

public class Act1_Main extends AppBase {
    /**
     * Time in milliseconds of the last Back press that showed the exit hint; starting at 0 makes
     * the first press always show the hint.
     */
    private long finishTime = 0;
    AppCompatTextView a1_ver;
    ConnectivityManager cm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act1_main);
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        a1_ver = findViewById(R.id.a1_ver);
        a1_ver.setText("VER_" + getNowVer());
        deviceWScreen();
    }

    public void onA1Buttons(View view) {
        // Without an active network, a dialog is shown and no screen opens.
        if (!networkStatus()) return;

        switch (view.getId()) {
            case R.id.a1_btnMain1: {
                Intent intent = new Intent(this, Act2_UserQR.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_left, R.anim.out_left);
                break;
            }
            case R.id.a1_btnMain2: {   // 조회 목록 (태그로 목록 종류 전달)
                Intent intent = new Intent(this, Act5_ListHistory.class);
                // The view's tag becomes the LIST extra, so both history buttons open the same
                // screen with different list kinds; the tag must be set, or toString fails.
                intent.putExtra("LIST", view.getTag().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.in_up, R.anim.out_up);
                break;
            }
            case R.id.a1_btnMain3: {   // 게스트로 차량 검색
                // Builds a guest user with the same keys as a real user record, using the name
                // "GUEST", a tab as the phone value and empty strings elsewhere. HashMap is
                // Serializable, so it can be placed in the Bundle.
                HashMap<String, String> user = new HashMap<>();
                user.put("sUserCode", "");
                user.put("sUserName", "GUEST");
                user.put("sUserTelnum", "\t");
                user.put("sUserPicturePath", "");
                user.put("sStoreName", "");
                user.put("sStoreTelnum", "");

                Bundle bundle = new Bundle();
                bundle.putSerializable("USER_INFO", user);
                Intent intent = new Intent(this, Act3_CarSearch.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.in_left, R.anim.out_left);
                break;
            }
            case R.id.a1_btnMain4: {
                Intent intent = new Intent(this, Act5_ListHistory.class);
                intent.putExtra("LIST", view.getTag().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.in_up, R.anim.out_up);
                break;
            }
        }
    }

    private boolean networkStatus() {
        // A null active network means no connection is currently up.
        if (cm.getActiveNetworkInfo() == null) {
            customDialog(this, "[ 네트워크 오류 ]", "네트워크 연결을 확인해주세요.");
            return false;
        }
        return true;
    }

    private void deviceWScreen() {
        Display dw = getWindowManager().getDefaultDisplay();
        DisplayMetrics dwd = new DisplayMetrics();
        dw.getRealMetrics(dwd);
        // Converts the real pixel size to dp by dividing by density; for example, 1600 px at
        // density 2.0 gives 800 dp.
        float yPi = dwd.heightPixels / getResources().getDisplayMetrics().density;
        float xPi = dwd.widthPixels / getResources().getDisplayMetrics().density;

        float getYPi = 900;  // 세로 900 이하시
        float getXPi = 600;  // 가로 600 이하시

        // Either dimension at or below its limit is enough for the warning; for example, a height
        // of 800 dp triggers it even when the width is wide.
        if (yPi <= getYPi || xPi <= getXPi)
            customDialog(this, "권장 해상도가 아닙니다.", "앱을 이용하기에 불편할 수 있습니다.");
    }

    @Override
    public void onBackPressed() {
        // The first press, or any press more than 2000 ms after the last hint, records the time,
        // shows a toast and shakes the layout. A press within 2000 ms finishes every activity in
        // the task and exits the process.
        if (System.currentTimeMillis() - finishTime >= 2000) {
            finishTime = System.currentTimeMillis();
            Toast.makeText(getApplicationContext(), "한번 더 누르면 앱을 종료합니다.", Toast.LENGTH_SHORT).show();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
            RelativeLayout a1layout = findViewById(R.id.a1_layout);
            a1layout.startAnimation(animation);
        } else if (System.currentTimeMillis() - finishTime < 2000) {
            ActivityCompat.finishAffinity(this);
            System.exit(0);
        }
    }
}
