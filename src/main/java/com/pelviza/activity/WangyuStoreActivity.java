/*
 * Shows ten generated stores as a list in which tapping a row toggles its price display and closes
 * every other row. The activity and its adapter share one list of store beans. A click flips the
 * beans' showPrice flags in place and then tells the adapter to redraw. The back icon closes the
 * screen.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelviza.adapter.WangyuStoreAdapter;
import com.pelviza.bean.WangyuStoreInfoBean;
import com.pelviza.vegarena.R;

import java.util.ArrayList;

public class WangyuStoreActivity extends Activity implements View.OnClickListener {

    private ImageView ivBack;
    private ListView storeLv;

    /**
     * Owned here but shared with the adapter, so the click handler changes beans inside this same
     * list and then notifies the adapter.
     */
    private ArrayList<WangyuStoreInfoBean> datas = new ArrayList<>();
    private WangyuStoreAdapter storeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wangyu_store);
        initView();
    }

    private void initView() {
        // Builds ten placeholder stores; for example, i = 0 gives the name "1 号 店" and i = 9 gives
        // "10 号 店".
        for (int i = 0; i < 10; i++) {
            WangyuStoreInfoBean storeInfoBean = new WangyuStoreInfoBean();
            storeInfoBean.storeName = (i + 1) + " 号 店";
            datas.add(storeInfoBean);
        }
        ivBack = (ImageView) findViewById(R.id.iv_back_setting);
        storeLv = (ListView) findViewById(R.id.lv_store);
        storeAdapter = new WangyuStoreAdapter(this, datas);
        storeLv.setAdapter(storeAdapter);
        ivBack.setOnClickListener(this);
        storeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(WangyuStoreActivity.this, datas.get(position).storeName, Toast.LENGTH_SHORT).show();
                // Keeps at most one row open. The tapped row flips its flag, so a second tap on an
                // open row closes it, and every other row is forced to false.
                for (int i = 0; i < datas.size(); i++) {
                    if (i == position) {
                        datas.get(position).showPrice = !datas.get(position).showPrice;
                    } else {
                        datas.get(i).showPrice = false;
                    }

                }
                storeAdapter.notifyDataSetChanged();
                // Only a tap on the last row (position 9 with ten stores) repositions the list
                // after the redraw.
                if (position == datas.size() - 1) {
                    storeLv.setSelection(storeLv.getBottom());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_setting:
                finish();
                break;
        }
    }
}
