// Stand-in for Baidu Speech SDK's recognition dialog (action "com.baidu.action.RECOGNIZE_SPEECH"): the words are typed instead of spoken; empty or back cancels.
package com.baidu.speech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class RecognitionActivity extends Activity {

    private EditText wordsInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wordsInput = new EditText(this);
        wordsInput.setHint("请说话");
        Button done = new Button(this);
        done.setText("说完了");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(wordsInput.getText().toString().trim());
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(wordsInput);
        root.addView(done);
        setContentView(root);
    }

    /** Returns the words as the recognition result (list and "origin_result"), or cancels when there are none. */
    private void finishWith(String words) {
        if (words.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            ArrayList<String> results = new ArrayList<String>();
            results.add(words);
            Intent data = new Intent();
            data.putStringArrayListExtra(SpeechRecognizer.RESULTS_RECOGNITION, results);
            data.putExtra("origin_result", words);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
