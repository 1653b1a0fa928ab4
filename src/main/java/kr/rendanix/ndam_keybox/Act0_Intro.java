/*
 * Startup screen that first makes sure the camera, audio and Wi‑Fi state permissions are granted,
 * then asks a remote procedure for the latest version, download address, cancel flag and server
 * day. It ends in one of four outcomes: network error, server maintenance, update prompt, or
 * moving on to the main screen. The remote call runs on an io thread and its answer is handled on
 * the main thread. onNext and onComplete share the local getData array. Slot 0 holds the outcome
 * code and slots 1 to 4 hold the version, URL, cancel flag and server day.
 */
package kr.rendanix.ndam_keybox;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

import kr.rendanix.ndam_keybox.util.SoapRemote;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act0_Intro extends AppCompatActivity {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    AppCompatTextView a0_ready;
    private String[] pmList;
    /**
     * Request code that onRequestPermissionsResult checks to recognise this permission request.
     */
    private final int ALL_PERMISSION = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act0_intro);
        pref = getSharedPreferences("pref_DAM_KB", MODE_PRIVATE);
        editor = pref.edit();

        a0_ready = findViewById(R.id.a0_ready);

        // 앱 실행에 필요한 권한
        pmList = new String[]{Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_WIFI_STATE,};
        // When any permission is missing, all of them are requested, and the version check then
        // starts only from onRequestPermissionsResult.
        if (isBlockPermission()) { // 권한 실행거부
            ActivityCompat.requestPermissions(this, pmList, ALL_PERMISSION);
        } else { // 권한 허용
            getVersionCheck();
        }
    }

    private boolean isBlockPermission() { // 권한 실행여부
        // Returns true at the first denied permission, and returns false only when every listed
        // permission is granted.
        for (String pm : pmList) {
            int permissionResult = ContextCompat.checkSelfPermission(this, pm);
            if (permissionResult == PackageManager.PERMISSION_DENIED) return true;
        }
        return false;
    }

    protected void getVersionCheck() {
        // Defaults: slot 0 stays "ERROR" unless onNext gets as far as the version comparison,
        // version "0.0" makes any installed version count as current, and the cancel flag starts
        // as "Y".
        String[] getData = new String[]{"ERROR", "0.0", "about:blank", "Y", "yyyyMMdd"};
        // 요청: psDAM_verCheck '패키지이름'
        SoapRemote sr = new SoapRemote();
        String psQuery = "psDAM_verCheck '" + getPackageName() + "'";

        // Emits the single response string from the remote call and then completes, so onComplete
        // runs after onNext has filled getData.
        Observable.create((ObservableEmitter<String> view) -> {
            view.onNext(sr.Procedure_List(psQuery, getPackageName()));
            view.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        a0_ready.setText("앱 버전을 검사 중입니다.");
                    }

                    @Override
                    public void onNext(String nStr) {
                        try {
                            JSONObject jsonObject = new JSONObject(nStr);
                            // The success flag and the body array are read under the keys that
                            // SoapRemote supplies.
                            String sCONN = jsonObject.get(sr.getRESULT()).toString();
                            JSONArray a_result = jsonObject.getJSONArray(sr.getBODY());

                            // Only the first row is used, and only when the flag is "true";
                            // otherwise the defaults stay and the comparison runs against "0.0".
                            if (sCONN.equals("true")) {
                                if (a_result.length() >= 1) {
                                    getData[1] = a_result.getJSONObject(0).get("sVersionCode").toString();
                                    getData[2] = a_result.getJSONObject(0).get("sUrl").toString();
                                    getData[3] = a_result.getJSONObject(0).get("sCancelable").toString();
                                    getData[4] = a_result.getJSONObject(0).get("sServerDay").toString();
                                }
                            }

                            // Versions are compared as floats. For example, installed "1.2"
                            // against server "1.3" gives 1.2 < 1.3, so the outcome is "UPDATE"; an
                            // equal or higher installed version gives "OK".
                            float fV = Float.parseFloat(Objects.requireNonNull(getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
                            float vV = Float.parseFloat(getData[1]);
                            getData[0] = (fV < vV) ? "UPDATE" : "OK";
                            // Saves the server day so that a later run whose check fails can
                            // recognise a maintenance day.
                            editor.putString("SERVER_DAY", getData[4]).apply();
                        } catch (Exception e) {
                            // On any exception, such as bad JSON, a missing key or an unparsable
                            // version, the outcome stays "ERROR" unless the saved server day
                            // equals today's date in yyyyMMdd form, in which case it becomes
                            // "SERVER_DAY".
                            SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                            String sDate = ft.format(Calendar.getInstance().getTime());
                            if (pref.getString("SERVER_DAY", "").equals(sDate))
                                getData[0] = "SERVER_DAY";
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("zz:err", e.toString());
                        onComplete(); // a failed call ends as an answer with nothing in it
                    }

                    @Override
                    public void onComplete() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Act0_Intro.this);
                        // Each dialog is non-cancelable, so it can only be left through its
                        // buttons. "OK" has no case of its own and falls to default.
                        switch (getData[0]) {
                            case "ERROR":
                                builder.setTitle("[ 네트워크 오류 ]")
                                        .setMessage("네트워크 연결을 확인해주세요.")
                                        .setPositiveButton("확인", (dialog, id) -> finish())
                                        .setCancelable(false).show();
                                break;
                            case "SERVER_DAY":
                                String getDay = pref.getString("SERVER_DAY", "");
                                // Splits the saved yyyyMMdd value into year, month and day
                                // (characters 0–3, 4–5 and 6–7), joins them with dots and puts
                                // them in parentheses on a new line, so the value must be at least
                                // 8 characters long.
                                String yyyy = Objects.requireNonNull(getDay).substring(0, 4);
                                String MM = "." + Objects.requireNonNull(getDay).substring(4, 6);
                                String dd = "." + Objects.requireNonNull(getDay).substring(6, 8);
                                String getDayMsg = "\n(" + yyyy + MM + dd + ")";

                                builder.setTitle("서버점검 중입니다.")
                                        .setMessage("시스템 향상을 위해 서버점검 중입니다." + getDayMsg)
                                        .setPositiveButton("확인", (dialog, id) -> finish())
                                        .setCancelable(false).show();
                                break;
                            case "UPDATE":
                                builder.setTitle("새 업데이트(v_" + getData[1] + ") 내용이 있습니다.")
                                        .setMessage("설치 파일을 다운받아 앱을 설치해주세요.")
                                        .setPositiveButton("확인", (dialog, id) -> {
                                            // Opens the server-supplied URL with whatever app
                                            // handles it, then closes this screen.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getData[2]));
                                            startActivity(intent);
                                            finish();
                                        })
                                        .setNegativeButton("취소", (dialog, id) -> {
                                            // Cancel moves on to the main screen only when the
                                            // server flag is exactly "Y"; any other value closes
                                            // the app.
                                            if (getData[3].equals("Y")) goToMain();
                                            else finish();
                                        }).setCancelable(false).show();

                                Snackbar.make(findViewById(R.id.a0_layout), "예제센터에서 제공하는 안전한 앱입니다.", Snackbar.LENGTH_INDEFINITE).show();
                                break;
                            default:
                                goToMain();
                        }
                    }
                });
    }

    private void goToMain() {
        a0_ready.setText("앱을 준비 중입니다.");
        // Waits 600 ms while the status text is shown, then finishes this screen so that Back from
        // the main screen does not return here.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(this, Act1_Main.class);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }, 600);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { // 권한실행 처리
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ALL_PERMISSION) {
            a0_ready.setText("실행 권한을 확인 중입니다.");
            // The first result that is not granted shows a closing dialog and stops. If the
            // results arrays are empty, the loop is skipped and the version check runs straight
            // away.
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(Act0_Intro.this)
                            .setMessage("실행 권한이 없습니다.")
                            .setPositiveButton("확인", (dialog, which) -> finish())
                            .setCancelable(false).show();
                    return;
                }
            }
            getVersionCheck();
        }
    }

    @Override
    public void onBackPressed() { }
}
