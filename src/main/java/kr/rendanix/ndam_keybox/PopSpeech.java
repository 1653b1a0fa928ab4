/*
 * Shows a transparent, untitled dialog and starts Korean speech recognition from its constructor.
 * The recognition listener's onResults stores recognized text in speechData and dismisses the
 * dialog, and callers read it through getSpeechData once the dialog closes. startListening is
 * called only in the constructor and onStop destroys the recognizer, so each recognition needs a
 * new instance.
 */
package kr.rendanix.ndam_keybox;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Window;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Dialog that starts Korean speech recognition as soon as it is constructed; the back key and
 * outside touches do not close it, only the cancel button and the listener's error or result
 * callbacks do. The recognizer is destroyed when it closes.
 */
public class PopSpeech extends Dialog {
    Context context;
    protected RecognitionListener speechListener;
    String speechData = "";
    SpeechRecognizer mRecognizer;
    public PopSpeech(Context context) {
        super(context);
        this.context= context;

        // requireNonNull throws a NullPointerException if the dialog has no window; the
        // transparent drawable lets the layout's own background show.
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//다이얼로그 흰색 면 제거
        // Android requires requestWindowFeature to run before setContentView, so this order must
        // stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pop_speech);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        speechListener = new RecognitionListener() {
            @Override public void onReadyForSpeech(Bundle params) {

            }

            @Override public void onBeginningOfSpeech() {

            }

            @Override public void onRmsChanged(float rmsdB) {

            }

            @Override public void onBufferReceived(byte[] buffer) {

            }

            @Override public void onEndOfSpeech() {

            }

            @Override public void onError(int error) {
                // The guard keeps dismiss from running on a dialog that is already closed, for
                // example after the cancel button.
                if(isShowing()){
                    dismiss();
                }
            }

            @Override public void onResults(Bundle results) {
                ArrayList<String> speechList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Each pass overwrites speechData, so the last candidate wins: for ["a", "b"] the
                // result is "b". An empty list keeps the previous value, and a missing list
                // throws.
                for(int i = 0; i< Objects.requireNonNull(speechList).size(); i++){speechData = speechList.get(i);}
                if(isShowing()){ dismiss(); }
            }

            @Override public void onPartialResults(Bundle partialResults) {

            }

            @Override
            public void onEvent(int eventType, Bundle params) {

            }
        };
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
        mRecognizer.setRecognitionListener(speechListener);
        // Listening begins before show() is called, so the recognizer starts even if the dialog is
        // never displayed.
        mRecognizer.startListening(intent);

        findViewById(R.id.alert_cancel).setOnClickListener(v -> {
            mRecognizer.stopListening();
            mRecognizer.cancel();
            // Cancel stops recognition, resets speechData to "" and closes the dialog.
            speechData = "";
            dismiss();
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing the recognizer here frees it whenever the dialog stops, whichever path closed
        // it.
        mRecognizer.destroy();
    }
    /**
     * Returns "" after cancel or after an error that came before any result.
     */
    protected String getSpeechData(){return speechData;}
}
