/*
 * Lets the user add a host entry or edit and delete an existing one, stored through DBSQLManager.
 * initView reads an optional HostIpData from the "edit_ip" extra; when present, edtOrAdd fills the
 * fields and switches to edit mode. Save checks that the IP is not blank, then inserts or updates
 * the row; delete asks for confirmation first. Each successful database call shows a toast and
 * finishes the activity.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelviza.db.DBSQLManager;
import com.pelviza.db.HostIpData;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

public class AddIpActivity extends Activity implements View.OnClickListener {

    private String TAG = "AddIpActivity";
    /**
     * True means add mode; edtOrAdd clears it when an entry was passed in, which makes
     * insertDBdata update instead of insert.
     */
    private boolean Flag = true;
    private Button btnDelete;
    private TextView tvSave;
    private TextView ivBack;
    private HostIpData ipBean;
    private EditText edtName;
    private EditText edtIp;
    private EditText edtPort;
    private ToggleButton tgBtn;
    /**
     * Mirrors the toggle state and is saved as the entry's windowsYu value.
     */
    private boolean zhufaFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_ip);
        initView();

    }

    private void initView() {
        // Null when the activity is opened to add a new entry.
        ipBean = (HostIpData) getIntent().getSerializableExtra("edit_ip");
        edtName = findViewById(R.id.edt_beizhu);
        edtIp = findViewById(R.id.edt_ip);
        edtPort = findViewById(R.id.edt_duankouhao);
        tvSave = findViewById(R.id.btn_save);
        btnDelete = findViewById(R.id.btn_delete);
        ivBack = findViewById(R.id.iv_back);
        tgBtn = findViewById(R.id.tgbtn);
        // Runs before the toggle listener is attached, so edtOrAdd sets zhufaFlag itself rather
        // than through the listener.
        edtOrAdd();
        tgBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                zhufaFlag = b;
            }
        });
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
    }

    /*
     * 是否是编辑IP
     * */
    private void edtOrAdd() {
        if (ipBean != null) {
            edtIp.setText(ipBean.getIp());
            edtName.setText(ipBean.getDescribe());
            edtPort.setText(ipBean.getPort());
            // Places the cursor after the trimmed name text.
            edtName.setSelection(edtName.getText().toString().trim().length());
            // Only the exact string "1" turns the toggle on; null or any other value leaves it
            // off.
            zhufaFlag = "1".equals(ipBean.getWindowsYu());
            tgBtn.setChecked(zhufaFlag);
            Flag = false;
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_save) {
            saveWbsocket();
        } else if (id == R.id.btn_delete) {
            showDeleteDialog();
        }
    }

    private void saveWbsocket() {
        String input = edtIp.getText().toString().trim();
        // A blank IP shows a toast and writes nothing.
        if (!StringUtils.isEmpty(input)) {
            insertDBdata();
        } else {
            String tip = getResources().getString(R.string.ip_empty);
            Toast.makeText(this, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 插入数据
     */
    private void insertDBdata() {
        String ip = edtIp.getText().toString().trim();
        String name = edtName.getText().toString().trim();
        String port = edtPort.getText().toString().trim();
        HostIpData ipData = new HostIpData();
        ipData.setIp(ip);
        ipData.setDescribe(name);
        // The stored port comes from StringUtils.setPort, not the raw typed text, so an empty
        // field still goes through that helper.
        ipData.setPort(StringUtils.setPort(port));
        // Both paths set backStage to 0, including updates of existing entries.
        ipData.setBackStage(0);
        ipData.setWindowsYu(StringUtils.booleanToString(zhufaFlag));
        if (Flag) {
            // New entries start unselected.
            ipData.setIsSelect(0);
            // If the insert reports failure, no toast is shown and the screen stays open.
            if (DBSQLManager.getDBManager(this).insertIp(ipData)) {
                Toast.makeText(this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Editing keeps the stored row id and selection state; only the typed fields change.
            ipData.set_id(ipBean.get_id());
            ipData.setIsSelect(ipBean.getIsSelect());
            if (DBSQLManager.getDBManager(this).updateIp(ipData)) {
                Toast.makeText(this, getResources().getString(R.string.change_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }


    /**
     * 删除IP
     */
    private void deleteData() {
        // In edit mode deletes by the IP of the loaded entry; otherwise by the IP currently typed.
        String ip = ipBean != null ? ipBean.getIp() : edtIp.getText().toString().trim();
        if (!StringUtils.isEmpty(ip)) {
            if (DBSQLManager.getDBManager(this).deleteIp(ip)) {
                Toast.makeText(this, getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this, getResources().getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.ip_empty), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 删除dialog
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.tip));

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.delete_dialog, null);
        builder.setView(view);

        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Deletion runs only after the user confirms; the cancel button just lets the
                // dialog close.
                deleteData();
            }
        })
                .setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();

    }
}
