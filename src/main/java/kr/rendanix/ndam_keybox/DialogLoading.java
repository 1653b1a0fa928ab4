/*
 * A progress dialog with a transparent, untitled window showing the loading layout.
 */
package kr.rendanix.ndam_keybox;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import java.util.Objects;

public class DialogLoading extends Dialog {

    private void commonDialog() {
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 다이얼로그 제목 없애기
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 다이얼로그 화면 연결
        setContentView(R.layout.dialog_loading);
    }
    public DialogLoading(Context context) {
        super(context);
        commonDialog();
    }
}
