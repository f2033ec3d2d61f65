/*
 * Shows the activity_text_wss layout and attaches a touch listener to rl_text that consumes every
 * touch on it and writes an error-level log entry when the gesture is cancelled.
 */
package com.pelviza.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelviza.vegarena.R;

public class TextWssActivity extends AppCompatActivity {
    private String TAG = "TextWssActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_wss);

        findViewById(R.id.rl_text).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                    Log.e(TAG, "onTouch: ACTION_CANCEL" );
                }
                // Returning true on the first down event makes this view the gesture's target, so
                // later events, including a cancel from a parent, are delivered here.
                return true;
            }
        });
    }
}
