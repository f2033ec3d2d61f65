/*
 * Screen for a draggable key layout stored in the database. onCreate registers with
 * StoneMessageCenter and LocalActivityMgr, wires four database buttons and an add button, and
 * loads the keys saved under one fixed game name into the DragViewLayout. The buttons insert the
 * current layout, delete the keys stored under another fixed game name, or log every stored game
 * type and then open MoveKeyActivity.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.pelviza.db.DBSQLManager;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.manager.LocalActivityMgr;
import com.pelviza.msg.StoneMessage;
import com.pelviza.msg.StoneMessageCenter;
import com.pelviza.msg.StoneMessageReceiver;
import com.pelviza.vegarena.R;
import com.pelviza.view.DragViewLayout;

import java.util.ArrayList;

public class KeyBardActivity extends Activity implements StoneMessageReceiver, View.OnClickListener {
    private String Tag = "KeyBardActivity";
    private DragViewLayout root;
    private int tag;
    private Button btnInsert;
    private Button btnDelete;
    private Button btnQuery;
    private Button btnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_bard);
        root = findViewById(R.id.rl_add);
        StoneMessageCenter.getInstance().registerMessageReceiver(this);
        LocalActivityMgr.getInstance().pushActivity(this);

        btnInsert = findViewById(R.id.btn_insert);
        btnDelete = findViewById(R.id.btn_delete);
        btnQuery = findViewById(R.id.btn_query);
        btnUpdate = findViewById(R.id.btn_update);
        btnInsert.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnQuery.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap calls addChild for q, w and r, in that order.
                root.addChild("q");
                root.addChild("w");
                root.addChild("r");

            }
        });

        // Loads keys saved under a fixed game name; a null result adds nothing.
        ArrayList<GameKeyInfoData> dataList = DBSQLManager.getDBManager(this).queryGameView("王者荣耀");
        if (dataList != null) {
            root.addChild(dataList);
        }

    }

    @Override
    public void onReceiveMessage(StoneMessage msg) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_insert) {
            // Saving is delegated to the layout, which holds the data of its children.
            root.insertDBData();
        } else if (id == R.id.btn_delete) {
            deleteDBdata("吃鸡");
        } else if (id == R.id.btn_query) {
            // The type list is only logged before MoveKeyActivity opens.
            queryDBData();
            Intent intent = new Intent(this, MoveKeyActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_update) {

        }
    }

    private void queryDBData() {
        ArrayList<String> strings = DBSQLManager.getDBManager(this).queryGameType();
        for (String type : strings) {
            Log.i(Tag, "type = " + type);
        }
    }

    private void deleteDBdata(String input) {
        // Passes the game name to deleteGamesData and ignores its result.
        DBSQLManager.getDBManager(this).deleteGamesData(input);
    }

}
