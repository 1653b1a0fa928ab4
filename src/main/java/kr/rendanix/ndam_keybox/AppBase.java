/*
 * Base activity that gives each subclass the shared preferences and their editor, the remote
 * caller, a non-cancelable loading dialog and a single camera thread, all created in onCreate. It
 * also provides two popup dialogs, the app version lookup and a reverse slide animation on back.
 * Subclasses must call super.onCreate before using any of these fields, because they are null
 * until then.
 */
package kr.rendanix.ndam_keybox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.core.CameraSelector;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.rendanix.ndam_keybox.util.SoapRemote;

public class AppBase extends AppCompatActivity {
    SharedPreferences prefKB;
    SharedPreferences.Editor prefKB_e;
    LayoutInflater inflater;
    SoapRemote sr;
    final String psDAMkey = "psDAMkey_getData4";
    final String IMAGE_URL = "https://img.vehiclestore.example/";
    DialogLoading loading;
    /**
     * Set by a subclass search when a result was found, and read when that search finishes.
     */
    boolean isNext = false;
    /**
     * True once a QR value has been taken from the current camera binding; startCamera clears it
     * on each rebind.
     */
    boolean isScanCheck = false;

    /**
     * Single thread for camera frame analysis, created in onCreate; Act3_CarSearch shuts it down
     * in onDestroy.
     */
    ExecutorService cameraExecutor;
    CameraSelector cameraSelector;
    /**
     * Receives a decoded QR string.
     */
    public interface QRCodeResultListener {
        void onQRCodeDetected(String qrValue);
    }

    /**
     * Called with the OK button's view after the scan error dialog closes.
     */
    public interface OKListener {
        void onOk(View OK);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The app always uses the light theme, set before super.onCreate builds the activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        prefKB = getSharedPreferences("pref_DAM_KB", MODE_PRIVATE);
        // One editor is shared by every write, so each caller must call apply after its puts for
        // them to be stored.
        prefKB_e = prefKB.edit();
        sr = new SoapRemote();
        loading = new DialogLoading(this);
        // Only code can close the loading dialog; the back key and outside taps do not.
        loading.setCancelable(false);
        cameraExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Not cancelable; only the OK button closes it. Returns the dialog, which is showing.
     */
    protected AlertDialog customDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_dialog, null);
        AppCompatTextView pTitle = view.findViewById(R.id.pop_title);
        pTitle.setText(title);
        AppCompatTextView pContent = view.findViewById(R.id.pop_content);
        pContent.setText(message);
        AppCompatButton pOk = view.findViewById(R.id.pop_ok);
        builder.setView(view);
        final AlertDialog diag = builder.create();
        // A transparent window background lets the popup layout's own shape show without the
        // default dialog frame.
        Objects.requireNonNull(diag.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pOk.setOnClickListener(OK -> {
            diag.dismiss();
        });
        diag.setCancelable(false);
        diag.show();
        return diag;
    }

    /**
     * Shows the fixed scan error popup. OK dismisses it first and then calls the listener; with a
     * null listener the exception is only logged, and the dialog still closes.
     */
    protected void scanErrDialog(Context context, OKListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_dialog, null);
        AppCompatTextView pTitle = view.findViewById(R.id.pop_title);
        pTitle.setText("[ 스캔 오류 ]");
        AppCompatTextView pContent = view.findViewById(R.id.pop_content);
        pContent.setText("잘못된 접근입니다.");
        AppCompatButton pOk = view.findViewById(R.id.pop_ok);
        builder.setView(view);
        final AlertDialog diag = builder.create();
        Objects.requireNonNull(diag.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pOk.setOnClickListener(OK -> {
            try {
                diag.dismiss();
                listener.onOk(OK);
            } catch (NullPointerException nfe) {
                Log.e("zz:exr", nfe.toString());
            }
        });
        diag.setCancelable(false);
        diag.show();
    }

    /**
     * Returns the installed versionName, or null if the lookup fails; the result is sent as the
     * last query argument.
     */
    protected String getNowVer() {
        String verName = null;
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            verName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("zz:exr", e.toString());
        }
        return verName;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the in_left/out_left slide used when screens open.
        overridePendingTransition(R.anim.in_right, R.anim.out_right);
    }


}
