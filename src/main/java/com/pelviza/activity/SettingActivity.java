/*
 * Shows the settings held in the UserInfoData record from DBSQLManager and lets each row change
 * one of them: a 0/1 flip for zhuanfa, the switch for yuancheng, cycling lists for the decoder,
 * liuliang and screen, and a dialog for the port. Every change goes through save, which writes the
 * record, hands it to MyApplication and redraws all fields from it.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;

import java.util.Arrays;

/**
 * 设置: shows and saves the stored connection settings of the person record, which ConnectVMBean and
 * MainActivity read.
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    /**
     * Choice lists for next; their order is the cycling order.
     */
    private static final String[] LIULIANG = {constants.LIULINAG_16, constants.LIULINAG_8, constants.LIULINAG_4,
            constants.LIULINAG_2, constants.LIULINAG_1};
    private static final String[] SCREENS = {constants.SCREEN_WIDTH_1, constants.SCREEN_WIDTH_2, constants.SCREEN_WIDTH_3};
    private static final String[] DECODERS = {constants.HW_DECODER_H264, constants.HW_DECODER_H265};
    private UserInfoData userInfo;
    private TextView tvZhuanfa;
    private TextView tvHwdecoder;
    private TextView tvLiuliang;
    private TextView tvScreen;
    private TextView tvPort;
    private ToggleButton tbYuancheng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Loaded once; every edit changes this object before save writes it back.
        userInfo = DBSQLManager.getDBManager(this).query();
        tvZhuanfa = findViewById(R.id.tv_zhuanfa);
        tvHwdecoder = findViewById(R.id.tv_hwdecoder);
        tvLiuliang = findViewById(R.id.tv_liuliang);
        tvScreen = findViewById(R.id.tv_screen);
        tvPort = findViewById(R.id.tv_port);
        tbYuancheng = findViewById(R.id.tb_yuancheng);
        ((TextView) findViewById(R.id.tv_version)).setText(StringUtils.getVerName(this));
        for (int id : new int[]{R.id.rl_zhuanfa, R.id.rl_hwdecoder, R.id.rl_liuliang, R.id.rl_screen, R.id.rl_port}) {
            findViewById(id).setOnClickListener(this);
        }
        show();
        // Set after the first show, so loading the stored value does not save; in later redraws
        // setChecked gets the state already shown, which does not fire the listener.
        tbYuancheng.setOnCheckedChangeListener((button, checked) -> {
            userInfo.setUserYuancheng(StringUtils.booleanToInt(checked));
            save();
        });
    }

    private void show() {
        tvZhuanfa.setText(userInfo.getUserZhuanfa() == 1 ? R.string.already_open : R.string.already_close);
        tbYuancheng.setChecked(StringUtils.intToBoolean(userInfo.getUserYuancheng()));
        tvHwdecoder.setText(userInfo.getUserHwDecoder());
        tvLiuliang.setText(userInfo.getUserLiuliang());
        tvScreen.setText(userInfo.getScreen());
        tvPort.setText(userInfo.getUserPort());
    }

    private void save() {
        DBSQLManager.getDBManager(this).updateUserInfo(userInfo);
        MyApplication.getInstance().setUserInfo(userInfo);
        show();
    }

    /**
     * The choice after the current one, the first again after the last.
     */
    private static String next(String[] choices, String current) {
        // A current value not in the list gives index -1 and so the first choice; e.g. with three
        // screens, index 2 wraps to (2 + 1) % 3 = 0.
        return choices[(Arrays.asList(choices).indexOf(current) + 1) % choices.length];
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_zhuanfa) {
            // 1 - value flips between 0 and 1, which show reads as open and closed.
            userInfo.setUserZhuanfa(1 - userInfo.getUserZhuanfa());
        } else if (id == R.id.rl_hwdecoder) {
            userInfo.setUserHwDecoder(next(DECODERS, userInfo.getUserHwDecoder()));
        } else if (id == R.id.rl_liuliang) {
            userInfo.setUserLiuliang(next(LIULIANG, userInfo.getUserLiuliang()));
        } else if (id == R.id.rl_screen) {
            userInfo.setScreen(next(SCREENS, userInfo.getScreen()));
        } else {
            // The port is only saved from the dialog's positive button, after StringUtils.setPort
            // turns the text into the stored value; the return skips the save below, since nothing
            // has changed yet.
            EditText editPort = new EditText(this);
            editPort.setText(userInfo.getUserPort());
            new AlertDialog.Builder(this).setTitle(R.string.input_port).setView(editPort)
                    .setPositiveButton(R.string.sure, (dialog, which) -> {
                        userInfo.setUserPort(StringUtils.setPort(editPort.getText().toString()));
                        save();
                    }).show();
            return;
        }
        save();
    }
}
