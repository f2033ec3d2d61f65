/*
 * Lists HostIpData entries with their IP text, a description passed through StringUtils.isNoData
 * and a selection icon. Clicking an entry's edit text opens AddIpActivity to edit that entry. The
 * data list is held by reference, and rows are reused through a ViewHolder stored in the row's
 * tag.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.activity.AddIpActivity;
import com.pelviza.db.HostIpData;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

import java.io.Serializable;
import java.util.ArrayList;

public class MyIpListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<HostIpData> datas;
	
	public MyIpListAdapter(Context context, ArrayList<HostIpData> datas) {
		this.context = context;
		this.datas = datas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_my_ip_list, null);
			holder = new ViewHolder();
			holder.tvIp = (TextView) convertView.findViewById(R.id.tv_ip);
			holder.tvBianji = (TextView) convertView.findViewById(R.id.tv_bianji);
			holder.tvBeizhu = (TextView) convertView.findViewById(R.id.tv_beizhu);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_selece);
			holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type_xieyi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvIp.setText(datas.get(position).getIp());
		holder.tvBeizhu.setText(StringUtils.isNoData(datas.get(position).getDescribe()));
		// A selection flag of exactly 1 shows the selected icon and every other value shows the
		// unselected one. Both branches set the icon, so a recycled row never keeps the previous
		// item's icon.
		if(datas.get(position).getIsSelect() == 1){
			holder.ivSelect.setImageResource(R.drawable.select_ip);
        }else{
        	holder.ivSelect.setImageResource(R.drawable.no_select_ip);
        }
		
		// The listener is replaced on every bind, so it captures the current position rather than
		// the one the recycled row first showed.
		holder.tvBianji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddIpActivity.class);
				Bundle bundle = new Bundle();
				// The entry is put into the extras under the key "edit_ip" through a Serializable
				// cast, so HostIpData must implement Serializable or the cast fails when the text
				// is clicked.
				bundle.putSerializable("edit_ip", (Serializable) datas.get(position));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		TextView tvIp, tvBianji, tvBeizhu;
		ImageView ivSelect, ivType;
	}
}
