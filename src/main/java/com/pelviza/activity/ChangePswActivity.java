/*
 * Password change screen with a back button and a save button; on start the DragView is filled
 * with fixed text, and save only shows a toast.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelviza.vegarena.R;
import com.pelviza.view.DragView;

public class ChangePswActivity extends Activity implements View.OnClickListener {
    private ImageView ivBack;
    private Button btnSave;
    private DragView view;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_psw);
        initView();
    }

    private void initView() {
        ivBack = findViewById(R.id.iv_back_reset_psw);
        btnSave = findViewById(R.id.btn_save);
        view = findViewById(R.id.tv_free);
        // The DragView shows this same text each time the screen is created.
        view.setText("123456");
        ivBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back_reset_psw) {
            finish();
        } else if (id == R.id.btn_save) {
            // Nothing is written here; the toast text comes from R.string.save.
            Toast.makeText(this,getResources().getString(R.string.save),Toast.LENGTH_SHORT).show();
        }
    }
}
