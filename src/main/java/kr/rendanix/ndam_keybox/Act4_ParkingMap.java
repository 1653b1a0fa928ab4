/*
 * Shows one car's details, its owner and the viewing user from two string maps passed in the
 * launching intent, and lets the user switch a WebView between a key-box map and a parking map for
 * that car. The key-out and key-in buttons open a confirmation dialog (setKey), whose OK runs
 * setData. setData sends a stored-procedure command on an io thread and, on a successful answer,
 * disables both buttons, updates the car-status label and may send a notification command. If the
 * car map says the key is already out, the out button opens alreadyOutKey instead, which shows the
 * current renter and can send a return request. A five-minute countdown, started in onStart and
 * cancelled in onStop, returns to the main screen when it runs out.
 */
package kr.rendanix.ndam_keybox;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import kr.rendanix.ndam_keybox.util.AES256;

import org.json.JSONException;
import org.json.JSONObject;

public class Act4_ParkingMap extends AppBase {
    //차량 지도
    final String MAP_URL = "https://map.carsite.example/";
    /**
     * Stays invisible from onCreate until a map tab is clicked, and is destroyed and nulled in
     * onDestroy.
     */
    WebView a4_webView;
    LinearLayoutCompat a4_keySetBox;
    RelativeLayout a4_carKeyBox;
    AppCompatTextView a4_timer, a4_carStatus, a4_keyMapTitle, a4_carMapTitle, a4_web_msg;
    AppCompatButton a4_keySet1, a4_keySet2;
    /**
     * Tab indicators: after either tab click exactly one of the two is visible, and a4_show1
     * starts hidden.
     */
    AppCompatImageView a4_show1, a4_show2;

    //화면 이동
    HashMap<String, String> getUserInfo, getCarInfo;
    /**
     * Created in onCreate, started in every onStart and cancelled in every onStop.
     */
    CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act4_map);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            //화면 이동
            getUserInfo = (HashMap<String, String>) extras.getSerializable("USER_INFO");
            getCarInfo = (HashMap<String, String>) extras.getSerializable("CAR_INFO");

            a4_keyMapTitle = findViewById(R.id.a4_keyMapTitle);
            a4_carMapTitle = findViewById(R.id.a4_carMapTitle);

            AppCompatImageView a4_carImg = findViewById(R.id.a4_carImg);
            AppCompatTextView a4_carNum = findViewById(R.id.a4_carNum);
            AppCompatTextView a4_carName = findViewById(R.id.a4_carName);

            AppCompatTextView a4_carMap = findViewById(R.id.a4_carMap);
            AppCompatTextView a4_carKey = findViewById(R.id.a4_carKey);
            a4_carNum.setText(getCarInfo.get("sCarProductNum"));

            a4_web_msg = findViewById(R.id.a4_web_msg);
            // requireNonNull throws if the map has no sMapPointName key; an empty point name hides
            // the web message and shows a gray "no location" text on both labels.
            if (!Objects.requireNonNull(getCarInfo.get("sMapPointName")).isEmpty()) {
                a4_carKey.setText(getCarInfo.get("sMapName") + "\t\t" + getCarInfo.get("sMapPointName"));
                a4_carMap.setText(getCarInfo.get("sMapName") + "\t\t" + getCarInfo.get("sMapPointName"));
            } else {
                a4_web_msg.setVisibility(View.GONE);
                a4_carKey.setTextColor(getColor(R.color.mLineGray));
                a4_carMap.setTextColor(getColor(R.color.mLineGray));
                a4_carKey.setText("(위치 없음)");
                a4_carMap.setText("(위치 없음)");
            }

            // Objects.equals against "" means only an empty file name falls back to the stock
            // thumbnail; a missing key takes the load branch. The URL joins the product code and
            // the file name.
            if (!Objects.equals(getCarInfo.get("sCarProductPhotoImageFile"), "")) {
                String getCarPic = "https://image.carsite.example/image_product/" + getCarInfo.get("sCarProductCode") + "/" + getCarInfo.get("sCarProductPhotoImageFile");
                // Disk caching is off, so each visit fetches the picture from the network again.
                Glide.with(this).load(getCarPic).skipMemoryCache(false)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(a4_carImg);
            } else {
                a4_carImg.setImageResource(R.drawable.img_car_thumb);
            }
            // Status "9" replaces the location text set above with a "sold" label, so this check
            // must stay after the location branch to win.
            if (Objects.equals(getCarInfo.get("sCarStatus"), "9")) {
                a4_carMap.setTextColor(getColor(R.color.mGray));
                a4_carKey.setTextColor(getColor(R.color.mGray));
                a4_carMap.setText("판매 완료");
                a4_carKey.setText("판매 완료");
            }
            // Import type "3" builds the name from parts 1, 2 and 3; every other type uses parts
            // 1, 3 and 5.
            if (Objects.equals(getCarInfo.get("sCarImportType"), "3")) {
                a4_carName.setText(getCarInfo.get("sCarName1") + " " + getCarInfo.get("sCarName2") + " " + getCarInfo.get("sCarName3"));
            } else {
                a4_carName.setText(getCarInfo.get("sCarName1") + " " + getCarInfo.get("sCarName3") + " " + getCarInfo.get("sCarName5"));
            }

            AppCompatImageView a4_masterPic = findViewById(R.id.a4_masterPic);
            AppCompatTextView a4_masterStoreName = findViewById(R.id.a4_masterStoreName);
            AppCompatTextView a4_masterName = findViewById(R.id.a4_masterName);
            AppCompatTextView a4_masterTel = findViewById(R.id.a4_masterTel);

            // With no picture name the layout's own image stays; otherwise the placeholder shows
            // while Glide loads.
            if (!Objects.equals(getCarInfo.get("sMasterPic"), "")) {
                String getImgPath = "https://image.carsite.example/image_user/" + getCarInfo.get("sMasterPic");
                Glide.with(this).load(getImgPath)
                        .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.img_user_thumb)
                        .into(a4_masterPic);
            }

            a4_masterStoreName.setText(getCarInfo.get("sMasterStore"));
            a4_masterName.setText(getCarInfo.get("sMasterName"));
            // An empty number shows "no contact"; any other value is formatted for the device's
            // country.
            if (Objects.equals(getCarInfo.get("sMasterTel"), "")) a4_masterTel.setText("(연락처 없음)");
            else
                a4_masterTel.setText(PhoneNumberUtils.formatNumber(getCarInfo.get("sMasterTel"), Locale.getDefault().getCountry()));

            //조회자 정보
            AppCompatImageView a4_rentPic = findViewById(R.id.a4_rentPic);
            AppCompatTextView a4_rentStoreName = findViewById(R.id.a4_rentStoreName);
            AppCompatTextView a4_rentName = findViewById(R.id.a4_rentName);
            AppCompatTextView a4_rentTel = findViewById(R.id.a4_rentTel);

            // Same picture, store, name and phone pattern as the owner block, applied to the
            // viewing user.
            if (!Objects.equals(getUserInfo.get("sUserPicturePath"), "")) {
                String getImgPath = "https://image.carsite.example/image_user/" + (getUserInfo.get("sUserPicturePath"));
                Glide.with(this).load(getImgPath)
                        .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.img_user_thumb)
                        .into(a4_rentPic);
            }
            a4_rentStoreName.setText(getUserInfo.get("sStoreName"));
            a4_rentName.setText(getUserInfo.get("sUserName"));
            if (Objects.equals(getUserInfo.get("sUserTelnum"), ""))
                a4_rentTel.setText("(연락처 없음)");
            else
                a4_rentTel.setText(PhoneNumberUtils.formatNumber(getUserInfo.get("sUserTelnum"), Locale.getDefault().getCountry()));
        }

        //차량 출고,입고
        a4_keySetBox = findViewById(R.id.a4_keySetBox);
        // These lookups sit outside the extras check, so the key buttons and timer label are bound
        // on every launch.
        a4_carKeyBox = findViewById(R.id.a4_carKeyBox);
        a4_keySet1 = findViewById(R.id.a4_keySet1);
        a4_keySet2 = findViewById(R.id.a4_keySet2);
        a4_timer = findViewById(R.id.a4_timer);
        a4_carStatus = findViewById(R.id.a4_carStatus);
        a4_show1 = findViewById(R.id.a4_show1);
        a4_show2 = findViewById(R.id.a4_show2);
        a4_show1.setVisibility(View.INVISIBLE);

        //게스트는 키 출고/입고 버튼 숨김
        if (Objects.equals(getUserInfo.get("sUserName"), "GUEST"))
            a4_keySetBox.setVisibility(View.GONE);

        // Hardware layer and settings are applied before any URL is loaded, so both map pages use
        // them.
        a4_webView = findViewById(R.id.a4_webView);

        //가속 확인
        a4_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        //처음에 안 뜨게
        a4_webView.setVisibility(View.INVISIBLE);
        // JavaScript is on for the map pages, wide viewport with overview mode fits the page to
        // the screen width, pinch zoom works without on-screen controls, no cache means each tab
        // click reloads, and text zoom is pinned at 100 so the system font size does not rescale
        // the page.
        WebSettings a4_webSet = a4_webView.getSettings();
        a4_webSet.setDefaultTextEncodingName("UTF-8");
        a4_webSet.setJavaScriptEnabled(true);
        a4_webSet.setUseWideViewPort(true);
        a4_webSet.setLoadWithOverviewMode(true);
        a4_webSet.setSupportZoom(true);
        a4_webSet.setBuiltInZoomControls(true);
        a4_webSet.setDisplayZoomControls(false);
        a4_webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
        a4_webSet.setTextZoom(100);

        //5분
        countDownTimer = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                // For any value this timer reports (at most 300000) the subtracted term divides by
                // 3600000 and is 0, so the value passes through unchanged.
                millisUntilFinished = millisUntilFinished - (millisUntilFinished / (1000 * 60 * 60));
                // For example 125000 ms gives 125000 / 60000 = 2 minutes and (125000 % 60000) /
                // 1000 = 5 seconds, shown as "2분 5초" followed by the auto-move notice.
                String mMin = (millisUntilFinished / (1000 * 60)) + "분 ";
                String mSec = String.valueOf((millisUntilFinished % 60000) / 1000);
                @SuppressLint("DefaultLocale") String result = mMin + mSec + "초 후, 자동 이동합니다.";
                a4_timer.setText(result);
            }

            // When time runs out, this opens the main screen with CLEAR_TOP and NEW_TASK, which
            // removes activities stacked above an existing main screen.
            public void onFinish() {
                Intent intent = new Intent(Act4_ParkingMap.this, Act1_Main.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.in_right, R.anim.out_right);
            }
        };
    }

    /**
     * Dispatches clicks from the action bar, the two map tabs and the two key buttons by view id.
     */
    public void onA4Buttons(View view) {
        switch (view.getId()) {
            //액션바
            case R.id.a4_back:
                onBackPressed();
                break;
            case R.id.a4_goHome:
                Intent intent = new Intent(this, Act1_Main.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.in_right, R.anim.out_right);
                break;

            //탭
            case R.id.a4_carKeyBox:    //차량 키보관함
                // Key-box tab: its title turns black, the parking title gray, and a4_show2 becomes
                // the visible indicator.
                a4_keyMapTitle.setTextColor(getColor(R.color.black));
                a4_carMapTitle.setTextColor(getColor(android.R.color.darker_gray));
                a4_show1.setVisibility(View.INVISIBLE);
                a4_show2.setVisibility(View.VISIBLE);

                //맵 열기
                String getMapImg1 = MAP_URL + "sub_map_m/map_m_keybox_view.aspx?" + "CPC=" + AES256.aes_P(getCarInfo.get("sCarProductCode"));
                // The product code reaches the page only in the form AES256.aes_P returns,
                // appended as the CPC parameter.
                a4_webView.setVisibility(View.VISIBLE);
                a4_webView.loadUrl(getMapImg1);
                break;

            case R.id.a4_carMapBox:    //차량 주차장
                a4_keyMapTitle.setTextColor(getColor(android.R.color.darker_gray));
                a4_carMapTitle.setTextColor(getColor(R.color.black));
                a4_show1.setVisibility(View.VISIBLE);
                a4_show2.setVisibility(View.INVISIBLE);

                // The parking tab differs from the key-box tab only in the page path and in which
                // title and indicator are highlighted.
                String getMapImg2 = MAP_URL + "sub_map_m/map_m_parking_view.aspx?" + "CPC=" + AES256.aes_P(getCarInfo.get("sCarProductCode"));
                a4_webView.setVisibility(View.VISIBLE);
                a4_webView.loadUrl(getMapImg2);
                break;

            case R.id.a4_keySet1:
                // "2" is the same value setData sends as KEY_OUT, so when the car map says the key
                // is out, the out button shows the renter popup instead of asking to confirm.
                if (Objects.equals(getCarInfo.get("sCarKeyInOutSet"), "2")) {
                    alreadyOutKey();
                } else {
                    // The button's tag becomes N; setData maps "2" to KEY_OUT and any other tag to
                    // KEY_IN, so the layout tags decide the command.
                    setKey(view.getTag().toString(), "차량 키를 출고(대여)하시겠습니까?");
                }
                break;
            case R.id.a4_keySet2:
                // The in button always goes to confirmation, whatever the key state in the map.
                setKey(view.getTag().toString(), "차량 키를 입고(반납)하시겠습니까?");
                break;
        }
    }

    /**
     * Runs each time the screen becomes visible; setData never changes the map, so returning here
     * resets the status label to the intent's key state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (Objects.equals(getCarInfo.get("sCarKeyInOutSet"), "2"))
            a4_carStatus.setVisibility(View.VISIBLE);
        else
            a4_carStatus.setVisibility(View.INVISIBLE);

        // CountDownTimer.start restarts from the full duration, so leaving and returning gives a
        // fresh five minutes.
        countDownTimer.start();
    }

    /**
     * Builds a popup showing the renter and owner of a car whose key is already out, with a button
     * that sends a return request.
     */
    protected void alreadyOutKey() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.pop_rent, null);

        //팝업에 화면 생성
        AppCompatImageView pop_rentPic = view.findViewById(R.id.pop_rentPic);
        AppCompatTextView pop_rentStore = view.findViewById(R.id.pop_rentStore);
        AppCompatTextView pop_rentName = view.findViewById(R.id.pop_rentName);
        AppCompatTextView pop_rentTel = view.findViewById(R.id.pop_rentTel);
        AppCompatTextView pop_rentState = view.findViewById(R.id.pop_rentState);
        AppCompatTextView pop_keyDate = view.findViewById(R.id.pop_keyDate);

        AppCompatImageView pop_masterPic = view.findViewById(R.id.pop_masterPic);
        AppCompatTextView pop_masterStore = view.findViewById(R.id.pop_masterStore);
        AppCompatTextView pop_masterName = view.findViewById(R.id.pop_masterName);
        AppCompatTextView pop_masterTel = view.findViewById(R.id.pop_masterTel);

        AppCompatTextView pop_keyStatus = view.findViewById(R.id.pop_keyStatus);
        AppCompatButton pop_close = view.findViewById(R.id.pop_close);
        AppCompatButton pop_plz = view.findViewById(R.id.pop_plz);

        // The shared pop_rent layout is relabelled here for a renter and a key-out date.
        pop_plz.setText("키 반납 요청 보내기");
        pop_rentState.setText("대여인");
        pop_keyStatus.setText("출고일 : ");

        pop_rentStore.setText(getCarInfo.get("sRentStore"));
        pop_rentName.setText(getCarInfo.get("sRentName"));
        if (Objects.equals(getCarInfo.get("sRentTel"), ""))
            pop_rentTel.setText("(연락처 없음)");
        else
            pop_rentTel.setText(PhoneNumberUtils.formatNumber(getCarInfo.get("sRentTel"), Locale.getDefault().getCountry()));

        // Expects at least 14 characters laid out as year, month, day, hour, minute, second; a
        // shorter non-empty value makes substring throw.
        if (!Objects.equals(getCarInfo.get("sRentDate"), "")) {
            String get_iDate = getCarInfo.get("sRentDate");
            String mYer = Objects.requireNonNull(get_iDate).substring(0, 4);
            String mMon = "." + Objects.requireNonNull(get_iDate).substring(4, 6);
            String mDay = "." + Objects.requireNonNull(get_iDate).substring(6, 8);
            String mHor = "  " + Objects.requireNonNull(get_iDate).substring(8, 10);
            String mMin = ":" + Objects.requireNonNull(get_iDate).substring(10, 12);
            String mSec = ":" + Objects.requireNonNull(get_iDate).substring(12, 14);
            // The result reads as "YYYY.MM.DD  HH:MM:SS", with two spaces between date and time.
            String mResult1 = mYer + mMon + mDay + mHor + mMin + mSec;
            pop_keyDate.setText(mResult1);
        } else {
            // An empty date clears the field rather than leaving the layout's default text.
            pop_keyDate.setText(null);
        }

        if (!Objects.equals(getCarInfo.get("sRentPic"), "")) {
            String getImgPath = "https://image.carsite.example/image_user/" + (getCarInfo.get("sRentPic"));
            Glide.with(this).load(getImgPath)
                    .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.img_user_thumb)
                    .into(pop_rentPic);
        }

        pop_masterStore.setText(getCarInfo.get("sMasterStore"));
        pop_masterName.setText(getCarInfo.get("sMasterName"));
        if (Objects.equals(getCarInfo.get("sMasterTel"), ""))
            pop_masterTel.setText("(연락처 없음)");
        else
            pop_masterTel.setText(PhoneNumberUtils.formatNumber(getCarInfo.get("sMasterTel"), Locale.getDefault().getCountry()));

        if (!Objects.equals(getCarInfo.get("sMasterPic"), "")) {
            String getImgPath = "https://image.carsite.example/image_user/" + (getCarInfo.get("sMasterPic"));
            Glide.with(this).load(getImgPath)
                    .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.img_user_thumb)
                    .into(pop_masterPic);
        }

        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // The dialog window background is made transparent so only the inflated layout's own
        // background is drawn.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pop_close.setOnClickListener(v -> dialog.dismiss());

        //키 반납 요청
        pop_plz.setOnClickListener(v -> {
            // Procedure name followed by quoted, comma-separated arguments: the KEY_BACK command,
            // the viewer's user code, the renter code, the car number, two blanks and the app
            // version.
            String sql = "psDAMkey_getData4" + " " +
                    "'KEY_BACK'," +
                    "'" + getUserInfo.get("sUserCode") + "'," +
                    "'" + getCarInfo.get("sRentCode") + "'," +
                    "'" + getCarInfo.get("sCarProductNum") + "'," +
                    "'','','" + getNowVer() + "'";

            // Sent on an io thread with no observer, so the answer is discarded and the toast
            // below appears at once whatever the outcome.
            Observable.create(emitter -> {
                emitter.onNext(sr.Procedure_List(sql, getPackageName()));
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).subscribe();

            Toast.makeText(getApplicationContext(), "메세지를 전송하였습니다.", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * N is the clicked button's tag, passed on unchanged to setData; Value is the question shown
     * in the dialog.
     */
    protected void setKey(String N, String Value) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.pop_set, null);

        AppCompatTextView pop_title = view.findViewById(R.id.pop_title);
        AppCompatTextView pop_content = view.findViewById(R.id.pop_content);
        AppCompatButton pop_ok = view.findViewById(R.id.pop_ok);
        AppCompatButton pop_cancel = view.findViewById(R.id.pop_cancel);

        pop_title.setText(getCarInfo.get("sCarProductNum"));
        pop_content.setText(Value);

        builder.setView(view);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        pop_cancel.setOnClickListener(v -> dialog.dismiss());

        // The dialog is dismissed before setData so the loading dialog shown on subscribe appears
        // on its own.
        pop_ok.setOnClickListener(v -> {
            dialog.dismiss();
            setData(N);
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    @SuppressLint("CheckResult")
    protected void setData(String n) {
        // Tag "2" selects KEY_OUT; any other value selects KEY_IN.
        String t = (n.equals("2") ? "KEY_OUT" : "KEY_IN");
        // Arguments are the command, the viewer's user code, the product code, three blanks and
        // the app version; unlike the return request this passes the product code, not the renter
        // code.
        String sql = "psDAMkey_getData4" + " " +
                "'" + t + "'," +
                "'" + getUserInfo.get("sUserCode") + "'," +
                "'" + getCarInfo.get("sCarProductCode") + "'," +
                "'','','','" + getNowVer() + "'";

        // Work runs on an io thread and results arrive on the main thread, so onComplete can
        // change views directly.
        Observable.<String>create(emitter -> {
            emitter.onNext(sr.Procedure_List(sql, getPackageName()));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // isNext is reset before the request so a success flag from an earlier
                        // call cannot carry over into this one.
                        loading.show();
                        isNext = false;
                    }

                    @Override
                    public void onNext(String s) {
                        try {
                            JSONObject jObj = new JSONObject(s);
                            // Success needs result "true", a message equal to sr.getSUCCESS() and
                            // a body array with at least one entry; a missing key throws
                            // JSONException, which is logged and leaves isNext false.
                            String result = jObj.get(sr.getRESULT()).toString();
                            String message = jObj.get(sr.getMESSAGE()).toString();
                            if (result.equals("true") && message.equals(sr.getSUCCESS()) && jObj.getJSONArray(sr.getBODY()).length() >= 1) {
                                isNext = true;
                            }
                        } catch (JSONException j) {
                            Log.e("zz:exr", j.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Routing through onComplete still dismisses the loading dialog; with
                        // isNext false no view changes.
                        Log.e("zz:err", e.toString());
                        onComplete(); // a failed call ends as an answer with nothing in it
                    }

                    @Override
                    public void onComplete() {
                        // On success both buttons are dimmed to 40% opacity and disabled, so only
                        // one key action can be made per visit to this screen.
                        if (isNext) {
                            a4_keySet1.setAlpha(.4f);
                            a4_keySet1.setEnabled(false);
                            a4_keySet2.setAlpha(.4f);
                            a4_keySet2.setEnabled(false);
                            customDialog(Act4_ParkingMap.this, "[ 처리 완료 ]", "정상 처리되었습니다.");

                            // The status label is shown after a key-out and hidden after a key-in.
                            if (n.equals("2")) {
                                a4_carStatus.setVisibility(View.VISIBLE);
                            } else {
                                a4_carStatus.setVisibility(View.INVISIBLE);
                            }

                            //레벨 5 사용자는 알림 안 보냄
                            if (!Objects.equals(getUserInfo.get("iUserLevel"), "5")) {
                                // Users whose level is "5" skip this step; both branches send the
                                // same KEY_SMS command with n as the fourth argument, each
                                // fire-and-forget on an io thread.
                                if (n.equals("2")) { //출고
                                    String sql_sms2 = "psDAMkey_getData4" + " " +
                                            "'KEY_SMS'," +
                                            "'" + getUserInfo.get("sUserCode") + "'," +
                                            "'" + getCarInfo.get("sCarProductCode") + "'," +
                                            "'" + n + "'," +
                                            "'','','" + getNowVer() + "'";

                                    Observable.create(emitter -> {
                                        emitter.onNext(sr.Procedure_List(sql_sms2, getPackageName()));
                                        emitter.onComplete();
                                    }).subscribeOn(Schedulers.io()).subscribe();

                                } else {  //입고
                                    String sql_sms1 = "psDAMkey_getData4" + " " +
                                            "'KEY_SMS'," +
                                            "'" + getUserInfo.get("sUserCode") + "'," +
                                            "'" + getCarInfo.get("sCarProductCode") + "'," +
                                            "'" + n + "'," +
                                            "'','','" + getNowVer() + "'";

                                    Observable.create(emitter -> {
                                        emitter.onNext(sr.Procedure_List(sql_sms1, getPackageName()));
                                        emitter.onComplete();
                                    }).subscribeOn(Schedulers.io()).subscribe();
                                }
                            }
                        }
                        // Runs on both success and failure, so the loading dialog is always closed
                        // once the call ends.
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy and nulled so nothing uses it afterward.
        if (a4_webView != null) {
            a4_webView.destroy();
            a4_webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling while the screen is not visible stops the countdown from opening the main
        // screen from the background; any exception is only logged.
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
            Log.e("zz:exr", e.toString());
        }
    }
}
