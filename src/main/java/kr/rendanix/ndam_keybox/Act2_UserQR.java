/*
 * Scans a QR code with CameraX, decrypts it and, when it carries the user marker, looks that
 * member up through a stored-procedure call, shows the member card and then opens Act3_CarSearch
 * with the member data. startCamera binds a preview and an analyzer; the first decoded frame stops
 * analysis and goes either to getUserInfo or to an error dialog whose callback calls startCamera
 * again. getUserInfo runs the query on an I/O thread and fills userData and the views on the main
 * thread. The chosen camera is kept in preferences under CAMERA_POS, and onStart rebinds the
 * camera each time the screen becomes visible.
 */
package kr.rendanix.ndam_keybox;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import kr.rendanix.ndam_keybox.util.AES256;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act2_UserQR extends AppBase {
    RelativeLayout a2_membersLayout, a2_membersUserBox;
    LinearLayoutCompat a2_membersProgress;
    PreviewView a2_qrReader;
    AppCompatRadioButton a2_qrCamFront, a2_qrCamBack;
    AppCompatTextView a2_membersTimer;
    /**
     * Member fields from the lookup, keyed by the seven names set in onSubscribe; passed whole to
     * the next screen as USER_INFO.
     */
    private HashMap<String, String> userData;
    // member look-ups still running; they end with the screen
    final CompositeDisposable userLoads = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act2_user_qr);

        userData = new HashMap<>();

        a2_qrCamBack = findViewById(R.id.a2_qrCamBack);
        a2_qrCamFront = findViewById(R.id.a2_qrCamFront);
        a2_qrReader = findViewById(R.id.a2_qrReader);
        a2_membersUserBox = findViewById(R.id.a2_membersUserBox);
        a2_membersProgress = findViewById(R.id.a2_membersProgress);
        a2_membersTimer = findViewById(R.id.a2_membersTimer);
        a2_membersLayout = findViewById(R.id.a2_membersLayout);
        // Tapping the member panel skips the countdown; nextPage ignores the tap until the user
        // box is visible.
        a2_membersLayout.setOnClickListener(v -> nextPage());

        // Start in the scanning state: only the preview and progress area show until a lookup
        // begins.
        a2_membersLayout.setVisibility(View.GONE);
        a2_membersUserBox.setVisibility(View.GONE);
        a2_membersTimer.setVisibility(View.GONE);

        // CAMERA_POS 0 selects the back camera; any other stored value, such as 1, selects the
        // front one.
        if (prefKB.getInt("CAMERA_POS", 0) == 0) {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            a2_qrCamBack.setChecked(true);
        } else {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
            a2_qrCamFront.setChecked(true);
        }

        // Listeners are attached after the initial setChecked so restoring the saved choice does
        // not persist it again or restart the camera.
        a2_qrCamBack.setOnCheckedChangeListener(onCheckedChangeListener);
        a2_qrCamFront.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCamera();
    }


    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Both radio buttons report a change when the selection moves; only the newly checked
            // one (b true) acts, so each switch binds the camera once.
            if (b) {
                if (compoundButton.getId() == a2_qrCamFront.getId()) {
                    cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                    prefKB_e.putInt("CAMERA_POS", 1);
                } else {
                    cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                    prefKB_e.putInt("CAMERA_POS", 0);
                }
                loading.show();
                prefKB_e.apply();
                startCamera();

                // The loading overlay is closed after a fixed 600 ms, whether or not the camera
                // has finished binding by then.
                new Handler().postDelayed(() -> {
                    loading.dismiss();
                }, 600);
            }
        }
    };

    private void startCamera() {
        // Clearing the flag lets the new analyzer handle its first decoded code.
        isScanCheck = false;
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                // Dropping earlier bindings keeps a single preview and analyzer bound when the
                // camera is switched or restarted.
                cameraProvider.unbindAll();

                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(a2_qrReader.getSurfaceProvider());

                // KEEP_ONLY_LATEST discards frames that arrive while the analyzer is busy, so
                // decoding works on the newest image.
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
                imageAnalysis.setAnalyzer(cameraExecutor, new QRAnalyzer(qrCode -> {
                    // Once a code has been handled, later callbacks return at once until
                    // startCamera resets the flag.
                    if (isScanCheck) return;
                    try {
                        // Analysis stops after the first code so one scan leads to one lookup or
                        // one error dialog.
                        imageAnalysis.clearAnalyzer();

                        String _qrData = qrCode;
                        // An empty code starts no lookup and no dialog.
                        if (!_qrData.isEmpty()) {
                            // A decryption failure throws into the catch below and shows the scan
                            // error dialog.
                            _qrData = AES256.aes_D(_qrData);

                            // user QR codes are marked with "U"
                            if (_qrData.contains("U")) getUserInfo(_qrData.replace("U", ""));
                            else scanErrDialog(Act2_UserQR.this, v -> startCamera());
                        }
                    } catch (Exception e) {
                        scanErrDialog(Act2_UserQR.this, v -> startCamera());
                    }

                    // Set after either outcome, including the error path, so frames already queued
                    // are ignored.
                    isScanCheck = true;
                }));

                // Binding to this activity's lifecycle stops and restarts the camera with the
                // screen.
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);

            } catch (ExecutionException | InterruptedException e) {
                Log.e("zz:exr", e.toString());
            }
        }, ContextCompat.getMainExecutor(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the analyzer's executor and cancels any member lookup still waiting for its
        // answer.
        cameraExecutor.shutdown();
        userLoads.dispose();
    }

    private void getUserInfo(String userCode) {
        // escape quotes so the scanned code stays inside its SQL string literal
        String sqlGetUser = "psDAMkey_getData4 'USER_INFO','" + userCode.replace("'", "''") + "','','','','','" + getNowVer() + "'";

        // Procedure_List runs when subscribed, which is on the I/O scheduler given below, and its
        // string becomes the single emitted value.
        Observable<String> observerGetUser = Observable.create(emitter -> {
            emitter.onNext(sr.Procedure_List(sqlGetUser, getPackageName()));
            emitter.onComplete();
        });
        observerGetUser.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Runs on the subscribing thread before the query: registers the call for disposal
                // and shows the panel with its progress area.
                userLoads.add(d);
                a2_membersLayout.setVisibility(View.VISIBLE);
                // Every key is reset to an empty string so a failed or partial answer never leaves
                // the previous member's data in place.
                userData.clear();
                userData.put("sUserCode", "");
                userData.put("sUserName", "");
                userData.put("sUserTelnum", "");
                userData.put("iUserLevel", "");
                userData.put("sUserPicturePath", "");
                userData.put("sStoreName", "");
                userData.put("sStoreTelnum", "");
                isNext = false;
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONObject j_jso = new JSONObject(s);
                    // sr.getRESULT and sr.getMESSAGE give the key names; a missing key throws
                    // JSONException and the member stays unset.
                    String _result = j_jso.get(sr.getRESULT()).toString();
                    String _message = j_jso.get(sr.getMESSAGE()).toString();

                    // Only a true result with the success message is read; the first row of the
                    // body supplies all fields, and an empty body throws JSONException at
                    // getJSONObject(0).
                    if (_result.equals("true") && _message.equals(sr.getSUCCESS())) {
                        JSONArray jsonArray = j_jso.getJSONArray(sr.getBODY());

                        userData.put("sUserCode", jsonArray.getJSONObject(0).get("sUserCode").toString());
                        userData.put("sUserName", jsonArray.getJSONObject(0).get("sUserName").toString());
                        userData.put("sUserTelnum", jsonArray.getJSONObject(0).get("sUserTelnum").toString());
                        userData.put("sUserPicturePath", jsonArray.getJSONObject(0).get("sUserPicturePath").toString());
                        userData.put("sStoreName", jsonArray.getJSONObject(0).get("sStoreName").toString());
                        userData.put("sStoreTelnum", jsonArray.getJSONObject(0).get("sStoreTelnum").toString());
                        userData.put("iUserLevel", jsonArray.getJSONObject(0).get("iUserLevel").toString());
                    }

                    // A non-empty user code is the sole test for success; isNext decides which
                    // branch onComplete takes.
                    if (!Objects.equals(userData.get("sUserCode"), "")) isNext = true;

                } catch (JSONException e) {
                    Log.e("zz:exr", e.toString());
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("zz:err", e.toString());
                onComplete(); // a failed call ends as an answer with nothing in it
            }

            @Override
            public void onComplete() {
                // Success fills the card, then counts down to nextPage; failure hides the panel
                // and reports the error.
                if (isNext) {
                    AppCompatImageView a2_userPic = findViewById(R.id.a2_userPic);
                    a2_userPic.setClipToOutline(true);

                    // Without a picture path no load is made and the image view keeps whatever the
                    // layout gives it.
                    if (!Objects.equals(userData.get("sUserPicturePath"), "")) {
                        String _imgPath = "https://image.example/image_user/" + userData.get("sUserPicturePath");

                        // The memory cache stays on while the disk cache is off, so a changed
                        // picture is fetched again after the in-memory copy is gone.
                        Glide.with(Act2_UserQR.this).load(_imgPath).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.img_user_thumb).into(a2_userPic);
                    }

                    ((AppCompatTextView) findViewById(R.id.a2_userName)).setText(userData.get("sUserName"));
                    ((AppCompatTextView) findViewById(R.id.a2_storeName)).setText(userData.get("sStoreName"));

                    AppCompatTextView a2_userTel = findViewById(R.id.a2_userTel);
                    if (Objects.equals(userData.get("sUserTelnum"), "")) {
                        a2_userTel.setText("(연락처 없음)");
                    } else {
                        // Formats the raw number by the device locale's country code.
                        a2_userTel.setText(PhoneNumberUtils.formatNumber(userData.get("sUserTelnum"), Locale.getDefault().getCountry()));
                    }


                    // The card and timer appear 800 ms after the answer, replacing the progress
                    // area.
                    new Handler().postDelayed(() -> {
                        a2_membersProgress.setVisibility(View.GONE);
                        a2_membersUserBox.setVisibility(View.VISIBLE);
                        a2_membersTimer.setVisibility(View.VISIBLE);

                        // 2500 ms with 1000 ms ticks: integer division shows 2 at the first tick
                        // (2500 ms left) and 1 at the next (1500 ms left).
                        new CountDownTimer(2500, 1000) {
                            @Override
                            public void onTick(long l) {
                                a2_membersTimer.setText(l / 1000 + "초 후, 자동 이동합니다.\n(터치시 바로 이동)");
                            }

                            @Override
                            public void onFinish() {
                                a2_membersTimer.setText(null);
                                // If a tap already moved on, the user box is hidden and this call
                                // does nothing.
                                nextPage();
                            }
                        }.start();
                    }, 800);


                } else {
                    a2_membersLayout.setVisibility(View.GONE);
                    a2_membersTimer.setVisibility(View.GONE);

                    // Closing the dialog restarts the camera for another scan.
                    customDialog(Act2_UserQR.this, "[ 스캔 오류 ]", "데이터를 불러올 수 없습니다.")
                            .setOnDismissListener(dialog -> startCamera());
                }
            }
        });
    }

    protected void nextPage() {
        // Visibility of the user box acts as the guard, so the tap and the timer together open the
        // next screen only once.
        if (a2_membersUserBox.getVisibility() == View.VISIBLE) {
            Bundle bundle = new Bundle();
            // HashMap is Serializable, so the whole map travels in the bundle.
            bundle.putSerializable("USER_INFO", userData);

            Intent intent = new Intent(this, Act3_CarSearch.class);
            intent.putExtras(bundle);
            startActivity(intent);

            overridePendingTransition(R.anim.in_left, R.anim.out_left);

            // Puts the panel back in its progress state so the next lookup starts from a clean
            // view.
            a2_membersProgress.setVisibility(View.VISIBLE);
            a2_membersUserBox.setVisibility(View.GONE);
            a2_membersLayout.setVisibility(View.GONE);
            a2_membersTimer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The views are reset after the default back handling, which may already be finishing the
        // activity.
        super.onBackPressed();

        a2_membersProgress.setVisibility(View.VISIBLE);
        a2_membersUserBox.setVisibility(View.GONE);
        a2_membersLayout.setVisibility(View.GONE);
        a2_membersTimer.setVisibility(View.GONE);
    }
}
