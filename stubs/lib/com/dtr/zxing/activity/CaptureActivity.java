// Stand-in for the zxing CaptureActivity (QR scanner): there is no camera here, so it says so and goes back.
package com.dtr.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText("没有可用的相机，无法扫描二维码");
        message.setGravity(Gravity.CENTER);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is made, so the caller always gets RESULT_CANCELED and no scanned
                // text.
                finish();
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(message);
        root.addView(back);
        setContentView(root);
    }
}
