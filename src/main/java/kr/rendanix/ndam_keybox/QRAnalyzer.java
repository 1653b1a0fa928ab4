/*
 * Implements a CameraX frame analyzer that wraps each camera image, with its rotation, as an ML
 * Kit input and runs a scanner limited to QR codes. On success the first barcode with a non-null
 * raw value is passed to the listener. The constructor builds the scanner once. analyze only
 * starts the asynchronous scan and closes the frame when the task completes.
 */
package kr.rendanix.ndam_keybox;

import android.annotation.SuppressLint;
import android.media.Image;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

public class QRAnalyzer implements ImageAnalysis.Analyzer {

    AppBase.QRCodeResultListener listener;
    BarcodeScanner scanner;
    @SuppressLint("UnsafeExperimentalUsageError")
    @Override
    public void analyze(@NonNull ImageProxy imageProxy) {
        Image mediaImage = imageProxy.getImage();
        if(mediaImage != null){

            // The rotation degrees let ML Kit read codes in frames that the sensor delivers
            // turned.
            InputImage image = InputImage.fromMediaImage(
                    mediaImage,
                    imageProxy.getImageInfo().getRotationDegrees()
            );

            scanner.process(image)
                    .addOnSuccessListener(barcodes -> {
                        // The break means that when several QR codes are in view, only the first
                        // with a raw value reaches the listener.
                        for (Barcode barcode : barcodes) {
                            if(barcode.getRawValue() != null){
                                listener.onQRCodeDetected(barcode.getRawValue());
                                break;//하나만처리
                            }
                        }
                    })
                    .addOnFailureListener(Throwable::printStackTrace)
                    .addOnCompleteListener(task -> {
                        // Scan -> close
                        imageProxy.close();
                    });

        }
    }


    //------------------------------- 초기화 및 셋팅
    public QRAnalyzer(AppBase.QRCodeResultListener listener){
        this.listener = listener;

        //QR코드만 일단 구현 0.0
        BarcodeScannerOptions options = new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE).build();
        scanner = BarcodeScanning.getClient(options);
    }
}
// Class 끝 -----------------------------------------
