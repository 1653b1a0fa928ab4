/*
 * Searches for a car by typed text, voice input or a scanned QR value, then opens its parking map.
 * Text from the box, the speech popup and the camera all ends in getCarInfo. It runs a
 * stored-procedure call off the main thread and fills carInfo from the JSON reply. It then opens
 * Act4_ParkingMap directly for a single hit, shows a horizontal list for two or more, or reports
 * that nothing was found. startCamera rebinds the camera on start, on a camera switch and after a
 * scan error, and the inherited isScanCheck flag lets each binding handle one QR value.
 */
package kr.rendanix.ndam_keybox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import kr.rendanix.ndam_keybox.util.A3_ADT;
import kr.rendanix.ndam_keybox.util.A3_Deco;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act3_CarSearch extends AppBase {

    AppCompatImageButton a3_btn_voice;
    InputMethodManager imm;
    PreviewView a3_qrReader;
    AppCompatRadioButton a3_qrCamBack,a3_qrCamFront;
    AppCompatEditText a3_edit;
    AppCompatCheckBox a3_ft9;
    RelativeLayout a3_resultLayout;
    AppCompatTextView a3_result_cnt;
    RecyclerView a3_rv;
    A3_ADT a3_ADT;
    /**
     * User record from the USER_INFO extra. It is passed on unchanged to the next screen, and its
     * sUserCode goes into every query. It stays null when the activity starts without extras.
     */
    HashMap<String, String> getUserInfo;
    /**
     * Result rows, one map per car. The same list is handed to the adapter at creation, and
     * getCarInfo clears and refills it in place before calling notifyDataSetChanged.
     */
    private ArrayList<HashMap<String, String>> carInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act3_search);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Bundle getExtra = getIntent().getExtras();
        if(getExtra != null){
            getUserInfo = (HashMap<String, String>) getExtra.getSerializable("USER_INFO");
        }

        carInfo = new ArrayList<>();
        a3_ft9 = findViewById(R.id.a3_ft9);
        // The filter checkbox starts from the value saved after the last search that found
        // something, and defaults to checked.
        a3_ft9.setChecked(prefKB.getBoolean("SEARCH_FILTER", true));
        a3_qrReader = findViewById(R.id.a3_qrReader);
        a3_qrCamBack = findViewById(R.id.a3_qrCamBack);
        a3_qrCamFront = findViewById(R.id.a3_qrCamFront);
        AppCompatButton a3_btn_edit = findViewById(R.id.a3_edit_ok);
        // The listener reads a3_edit only when clicked, so it works even though the field is
        // assigned a few lines later. Trimmed input of three characters or fewer is refused: "abc"
        // shows the error dialog, while " abcd " searches for "abcd".
        a3_btn_edit.setOnClickListener(view -> {
            if (Objects.requireNonNull(a3_edit.getText()).toString().trim().length() <= 3)
                customDialog(this, "[ 입력 오류 ]", "4글자 이상 입력해주세요.");
             else
                getCarInfo("TXT", a3_edit.getText().toString().trim());
        });
        a3_edit = findViewById(R.id.a3_edit);
        a3_edit.requestFocus();
        // Enter on key-down runs the same check as the button, and returning true consumes the key
        // so no line break reaches the field; all other keys fall through.
        a3_edit.setOnKeyListener((view, keyCode, keyEvent) -> {
            if(keyEvent.getAction()==KeyEvent.ACTION_DOWN && keyCode== KeyEvent.KEYCODE_ENTER){
                a3_btn_edit.performClick();
                return true;
            }
            return false;
        });

        a3_resultLayout = findViewById(R.id.a3_resultLayout);
        a3_resultLayout.setVisibility(View.GONE);
        // Tapping the result overlay hides it and asks for the soft keyboard so a new search can
        // be typed; onStart also fires this click to reset the screen.
        a3_resultLayout.setOnClickListener(view -> {
            imm.showSoftInput(a3_edit, InputMethodManager.SHOW_IMPLICIT);
            a3_resultLayout.setVisibility(View.GONE);

        });
        a3_result_cnt = findViewById(R.id.a3_result_cnt);
        a3_rv = findViewById(R.id.a3_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        a3_rv.setLayoutManager(layoutManager);
        // Tapping a card clears the box and opens the parking map with the user record and the car
        // map at that position. This is the same bundle the single-result path builds.
        a3_ADT = new A3_ADT(this, carInfo, (view, position) -> {
            a3_edit.setText(null);
            Bundle clickSend = new Bundle();
            clickSend.putSerializable("USER_INFO", getUserInfo);
            clickSend.putSerializable("CAR_INFO", carInfo.get(position));
            Intent sendReq = new Intent(this, Act4_ParkingMap.class);
            sendReq.putExtras(clickSend);
            startActivity(sendReq);
            overridePendingTransition(R.anim.in_left, R.anim.out_left);
        });
        A3_Deco decoration = new A3_Deco();
        a3_rv.setAdapter(a3_ADT);
        a3_rv.addItemDecoration(decoration);

        a3_btn_voice = findViewById(R.id.a3_btn_voice);
        // The speech popup is shown first and its result is read when it is dismissed. A non-empty
        // transcript is put in the box and sent through the button click, so the four-character
        // rule applies to spoken text too.
        a3_btn_voice.setOnClickListener(view -> {
            PopSpeech popSpeech = new PopSpeech(Act3_CarSearch.this);
            popSpeech.show();
            popSpeech.setOnDismissListener(dialogInterface -> {
                if (!popSpeech.getSpeechData().isEmpty()){
                    a3_edit.setText(popSpeech.getSpeechData());
                    a3_btn_edit.performClick();
                }
            });
        });

        // A CAMERA_POS of 0, or no saved value, selects the back camera; any other value selects
        // the front one. The radio is checked before the listeners are attached, so restoring it
        // does not trigger a rebind.
        if (prefKB.getInt("CAMERA_POS",0) == 0) {
            cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
            a3_qrCamBack.setChecked(true);
        } else {
            cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
            a3_qrCamFront.setChecked(true);
        }
        a3_qrCamBack.setOnCheckedChangeListener(onCheckedChangeListener);
        a3_qrCamFront.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Shared by both radios. Calls with isChecked false are ignored. A checked call stores 1 for
     * front or 0 for back, rebinds the camera, and covers the switch with the loading dialog for
     * 600 ms.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                if (compoundButton.getId() == a3_qrCamFront.getId()) {
                    cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                    prefKB_e.putInt("CAMERA_POS", 1);
                }
                else {
                    cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                    prefKB_e.putInt("CAMERA_POS", 0);
                }
                loading.show();
                prefKB_e.apply();
                startCamera();
                new Handler().postDelayed(() -> {
                    loading.dismiss();
                },600);
            }
        }


    };
    @Override
    protected void onStart() {
        super.onStart();

        // The camera is bound again each time the screen becomes visible. After 200 ms the overlay
        // click resets the screen: results hidden and keyboard requested.
        startCamera();
        new Handler().postDelayed(() -> {
            a3_resultLayout.performClick();
        },200);
    }

    /**
     * Rebinds preview and QR analysis to this activity's lifecycle using the current
     * cameraSelector. Clearing isScanCheck first readies the analyzer for one new QR value.
     */
    private void startCamera() {
        isScanCheck = false;
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The provider future's listener runs on the main executor, so binding and the preview
        // surface are set up on the main thread.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                // Unbinding everything before binding keeps a camera switch, or a restart after an
                // error, from adding a second set of use cases.
                cameraProvider.unbindAll();

                Preview preview = new Preview.Builder().build();
                preview.setSurfaceProvider(a3_qrReader.getSurfaceProvider());

                // Keep-only-latest drops frames that arrive while the analyzer is busy instead of
                // queuing them.
                ImageAnalysis qrAnalysis = new ImageAnalysis.Builder().setBackpressureStrategy(
                        ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
                        qrAnalysis.setAnalyzer(
                                cameraExecutor,
                                new QRAnalyzer(qrValue -> {
                                    // Frames are analysed on cameraExecutor. The first value seen
                                    // while isScanCheck is false detaches the analyzer, so no more
                                    // frames arrive. A value of exactly seven characters is
                                    // searched with type QR; any other length, or an exception,
                                    // shows the scan error dialog, whose OK rebinds the camera.
                                    // isScanCheck is then set, so a call already in flight is
                                    // ignored.
                                    if(!isScanCheck)
                                        try {
                                            qrAnalysis.clearAnalyzer();
                                            if(qrValue.length() == 7){
                                                getCarInfo("QR",qrValue);
                                            }else{
                                                scanErrDialog(this, view ->{
                                                    startCamera();
                                                });
                                            }
                                        } catch (Exception e) {
                                            scanErrDialog(this, view ->{
                                                startCamera();
                                            });
                                        }
                                    isScanCheck = true;
                                })
                        );
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, qrAnalysis);
            } catch (ExecutionException | InterruptedException e) {
                Log.e("zz:exr", e.toString());
            }
        }, ContextCompat.getMainExecutor(this));
    }


    /**
     * Queries car data for obj "TXT" or "QR" and the search value, then routes the result. The
     * command is a stored-procedure call with seven quoted arguments in this order: readSP, the
     * user code, obj, value, the filter flag ("9" when the checkbox is checked, "0" otherwise), an
     * empty field, and the app version.
     */
    protected void getCarInfo(String obj, String value){

        String car9lifeCheck = a3_ft9.isChecked() ? "9" : "0";
        HashMap<String, String> defCarInfo = new HashMap<>();
        String readSP, readCmd;
        readSP = "CAR_INFO";
        // single quotes are doubled so the user code and search text cannot leave their SQL literals
        readCmd = "psDAMkey_getData4 '" + readSP + "','" +
                String.valueOf(getUserInfo.get("sUserCode")).replace("'", "''") + "','" +
                obj +"','" +
                String.valueOf(value).replace("'", "''") + "','" +
                car9lifeCheck +"','" +
                "','" +
                getNowVer() +"'";
        // The remote call runs on an io thread, and its single reply string is handled on the main
        // thread.
        Observable.<String>create(emitter -> {
            emitter.onNext(sr.Procedure_List(readCmd, getPackageName()));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Runs before the call starts. It shows loading, empties the previous results and
                // builds a template row of 26 empty keys, which are the only fields a result row
                // can have. isNext is reset so that a failed call reads as no result.
                loading.show();
                carInfo.clear();
                defCarInfo.put("sCarProductCode", "");
                defCarInfo.put("sCarProductNum", "");
                defCarInfo.put("sMapCode", "");
                defCarInfo.put("sMapName", "");
                defCarInfo.put("sMapPointCode", "");
                defCarInfo.put("sMapPointName", "");
                defCarInfo.put("sCarName1", "");
                defCarInfo.put("sCarName2", "");
                defCarInfo.put("sCarName3", "");
                defCarInfo.put("sCarName5", "");
                defCarInfo.put("sCarImportType", "");
                defCarInfo.put("sCarKeyInOutSet", "");
                defCarInfo.put("sCarKeyInOutRegDate", "");
                defCarInfo.put("sRentCode", "");
                defCarInfo.put("sRentName", "");
                defCarInfo.put("sRentDate", "");
                defCarInfo.put("sRentTel", "");
                defCarInfo.put("sRentPic", "");
                defCarInfo.put("sRentStore", "");
                defCarInfo.put("sMasterCode", "");
                defCarInfo.put("sMasterName", "");
                defCarInfo.put("sMasterTel", "");
                defCarInfo.put("sMasterPic", "");
                defCarInfo.put("sMasterStore", "");
                defCarInfo.put("sCarStatus", "");
                defCarInfo.put("sCarProductPhotoImageFile", "");

                isNext = false;
            }
            @Override
            public void onNext(String get) {
                try {
                    JSONObject jsonObject = new JSONObject(get);

                    // Only a result of "true" together with the success message has its body array
                    // read; any other reply leaves carInfo empty.
                    String Res = jsonObject.get(sr.getRESULT()).toString();
                    String Msg = jsonObject.get(sr.getMESSAGE()).toString();
                    if (Res.equals("true") && Msg.equals(sr.getSUCCESS())) {
                        JSONArray jsonArray = jsonObject.getJSONArray(sr.getBODY());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonOb = jsonArray.getJSONObject(i);
                            // Each row starts as a copy of the template and takes, as strings,
                            // only the template keys present in the JSON. Extra JSON fields are
                            // dropped and missing ones stay empty.
                            HashMap<String, String> carObject = new HashMap<>(defCarInfo);
                            for(Map.Entry<String, String> tempSet : carObject.entrySet()) {
                                if(jsonOb.has(tempSet.getKey()))
                                    carObject.put(tempSet.getKey(), jsonOb.get(tempSet.getKey()).toString());
                            }
                            carInfo.add(carObject);
                        }
                    }

                    // A search counts as found only when the first row has a non-empty
                    // sCarProductCode; a parse error leaves isNext false.
                    if (!carInfo.isEmpty() && !Objects.equals(carInfo.get(0).get("sCarProductCode"), ""))
                        isNext = true;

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
                // Two or more rows show the horizontal list with its count. Exactly one row opens
                // that car's parking map after 400 ms without showing the list. The filter choice
                // is saved only after a search that found something.
                if (isNext){
                    if (carInfo.size() >= 2) {
                        a3_result_cnt.setText(String.valueOf(carInfo.size()));
                        a3_resultLayout.setVisibility(View.VISIBLE);
                        a3_ADT.notifyDataSetChanged();
                        if(loading.isShowing())
                            loading.dismiss();
                    } else {
                        new Handler().postDelayed(() -> {
                            a3_edit.setText(null);
                            Bundle clickSend = new Bundle();
                            clickSend.putSerializable("USER_INFO", getUserInfo);
                            clickSend.putSerializable("CAR_INFO", carInfo.get(0));
                            Intent sendReq = new Intent(Act3_CarSearch.this, Act4_ParkingMap.class);
                            sendReq.putExtras(clickSend);
                            startActivity(sendReq);
                            overridePendingTransition(R.anim.in_left, R.anim.out_left);
                            if(loading.isShowing())
                                loading.dismiss();
                        },400);
                    }
                    prefKB_e.putBoolean("SEARCH_FILTER", a3_ft9.isChecked()).apply();
                }else {
                    if(loading.isShowing())
                        loading.dismiss();
                    // a scanned tag that found nothing starts the camera again when the dialog closes
                    customDialog(Act3_CarSearch.this,"[ 검색 결과 ]","대상을 찾을 수 없습니다.")
                            .setOnDismissListener(obj.equals("QR") ? dialog -> startCamera() : null);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the single camera-analysis thread created in AppBase.onCreate.
        cameraExecutor.shutdown();
    }
}
