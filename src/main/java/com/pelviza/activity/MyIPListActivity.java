/*
 * Lists the saved host IP entries and lets the user pick the active one. Tapping a row marks only
 * that entry as selected, writes every entry's selection flag back, copies the entry into the user
 * info record and closes the screen; when the entry's back-stage value is 0, a "10004" message is
 * sent before closing. finish is overridden, so the user info record is rewritten from the current
 * selection on every exit. Returning from AddIpActivity reloads the list through onRestart.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.adapter.MyIpListAdapter;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.HostIpData;
import com.pelviza.db.UserInfoData;
import com.pelviza.msg.MessageSender;
import com.pelviza.vegarena.R;

import java.util.ArrayList;

public class MyIPListActivity extends Activity implements View.OnClickListener {

    private String TAG = "MyIPListActivity";
    private ListView lView;
    private ImageView ivBack;
    private ImageView ivNoData;
    private TextView tvAddIp;
    private MyIpListAdapter adapter;
    private DBSQLManager dbsqlManager;
    /**
     * List handed to the adapter in getDBData; onRestart refills that same object in place.
     */
    private ArrayList<HostIpData> datas = new ArrayList<>();
    private UserInfoData userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_iplist);
        initView();
        getDBData();
    }

    private void initView() {
        ivNoData = findViewById(R.id.iv_no_data);
        lView = findViewById(R.id.lv_myip);
        ivBack = findViewById(R.id.iv_back);
        tvAddIp = findViewById(R.id.tv_title_setting);
        ivBack.setOnClickListener(this);
        tvAddIp.setOnClickListener(this);
        ivNoData.setOnClickListener(this);
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Afterwards exactly one entry has isSelect 1 in memory, and all others are reset
                // to 0.
                for (int i = 0; i < datas.size(); i++) {
                    datas.get(i).setIsSelect(0);
                }
                datas.get(position).setIsSelect(1);
                adapter.notifyDataSetChanged();
                // 更新数据
                updateDB();
                // updateUserinfo runs here and again inside finish, so the user info row is
                // written twice on this path.
                updateUserinfo();
                HostIpData ipData = datas.get(position);
                // Only entries whose back-stage value is 0 trigger the message.
                if (ipData.getBackStage() == 0) {
                    MessageSender.sendMessage("10004");
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.iv_back) {
            finish();
        } else if (vid == R.id.iv_no_data || vid == R.id.tv_title_setting) {
            // Both the empty-state image and the title text open the add screen; the list is
            // reloaded in onRestart on return.
            startActivity(new Intent(MyIPListActivity.this, AddIpActivity.class));
        }
    }

    @Override
    public void finish() {
        // Runs on every exit, including the back arrow, so user info always mirrors the current
        // selection or is cleared.
        updateUserinfo();
        super.finish();
    }

    private HostIpData selectdIP() {
        // Scans all entries: if several are flagged 1 the last one wins, and null means none is
        // selected.
        HostIpData ipData = null;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getIsSelect() == 1) {
                ipData = datas.get(i);
            }
        }
        return ipData;
    }

    private void getDBData() {
        dbsqlManager = DBSQLManager.getDBManager(this);
        // userInfo must be loaded here before any finish call, because updateUserinfo writes into
        // it.
        userInfo = dbsqlManager.query(); //查询现在选中的ip
        datas = dbsqlManager.queryIP();
        adapter = new MyIpListAdapter(this, datas);
        lView.setAdapter(adapter);
        showNOData();
    }

    @Override
    protected void onRestart() {
        // Clears and refills in place, so the adapter shows the new rows after
        // notifyDataSetChanged.
        datas.clear();
        ArrayList<HostIpData> data = dbsqlManager.queryIP();
        datas.addAll(data);
        adapter.notifyDataSetChanged();
        showNOData();
        super.onRestart();
    }

    private void showNOData() {
        // A null or empty list shows the placeholder image instead of the list.
        if (datas != null && datas.size() > 0) {
            lView.setVisibility(View.VISIBLE);
            ivNoData.setVisibility(View.GONE);
        } else {
            lView.setVisibility(View.GONE);
            ivNoData.setVisibility(View.VISIBLE);
        }
    }

    private void updateDB() {
        // Writes every entry, not only the changed ones, so stored selection flags match memory.
        for (int i = 0; i < datas.size(); i++) {
            dbsqlManager.updateIp(datas.get(i));
        }
    }

    private void updateUserinfo() {
        HostIpData data = selectdIP();
        if (data != null) {
            userInfo.setUserIp(data.getIp());
            userInfo.setUserPort(data.getPort());
            userInfo.setUserDescripte(data.getDescribe());
            userInfo.setUserYu(data.getWindowsYu());
            userInfo.setBackStage(data.getBackStage());
        } else {
            // With no selection, the text fields are blanked and back-stage is set to 3.
            userInfo.setUserIp("");
            userInfo.setUserPort("");
            userInfo.setUserDescripte("");
            userInfo.setUserYu("");
            userInfo.setBackStage(3);
        }
        // 更新用户信息
        dbsqlManager.updateUserInfo(userInfo);
    }
}
