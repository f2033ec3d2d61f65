/*
 * Binds WangyuStoreInfoBean entries to rows that show the store name, and shows or hides a price
 * row for each entry according to its showPrice flag. Rows are reused through a ViewHolder stored
 * in the row's tag. The holder field is overwritten on every getView call, so it refers to the row
 * bound last.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.bean.WangyuStoreInfoBean;
import com.pelviza.vegarena.R;

import java.util.ArrayList;

public class WangyuStoreAdapter extends BaseAdapter {
	ViewHolder holder = null;
	private ArrayList<WangyuStoreInfoBean> storeData;
	private LayoutInflater inflater;

	public WangyuStoreAdapter(Context context,
			ArrayList<WangyuStoreInfoBean> storeData) {
		inflater = LayoutInflater.from(context);
		this.storeData = storeData;
	}

	@Override
	public int getCount() {
		return storeData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return storeData.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Caches the lookups for the name text, the four price texts and the two containers, so
	 * recycled rows skip findViewById.
	 */
	private class ViewHolder {
		private TextView tvName, tv3Y, tv5Y, tv8Y, tv10Y;
		private RelativeLayout rlParent;
		private LinearLayout rlPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_wangyu_store, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_store_name);
			holder.rlParent = (RelativeLayout) convertView.findViewById(R.id.rl_name_item);
			holder.rlPrice = (LinearLayout) convertView.findViewById(R.id.rl_price);
			holder.tv3Y = (TextView) convertView.findViewById(R.id.tv_3yuan);
			holder.tv5Y = (TextView) convertView.findViewById(R.id.tv_5yuan);
			holder.tv8Y = (TextView) convertView.findViewById(R.id.tv_8yuan);
			holder.tv10Y = (TextView) convertView.findViewById(R.id.tv_10yuan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvName.setText(storeData.get(position).storeName);
		// Both branches set the visibility, so a recycled row never keeps the previous entry's
		// price state. GONE also removes the price row from the layout, unlike INVISIBLE.
		if(storeData.get(position).showPrice){
			holder.rlPrice.setVisibility(View.VISIBLE);
		}else{
			holder.rlPrice.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
