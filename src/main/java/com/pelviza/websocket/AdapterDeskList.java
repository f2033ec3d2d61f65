/*
 * Binds a list of desktop results to ListView rows and turns row taps into outgoing commands.
 * getView reuses rows through a ViewHolder, fills in the name and IP, and lets each item paint its
 * own state, header and device views. A device tap records the selection in MyApplication and
 * sends a code that depends on the power state through MessageSender. A VNC tap opens
 * RemoteCanvasActivity for the item's uuid, and the two-argument notifyDataSetChanged rebinds one
 * visible row in place.
 */
package com.pelviza.websocket;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviza.activity.RemoteCanvasActivity;
import com.pelviza.msg.MessageSender;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

import java.util.ArrayList;

public class AdapterDeskList extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The constructor replaces this empty list with the caller's own list, so later changes the
	 * caller makes show up once the adapter is refreshed.
	 */
	private ArrayList<WebsocketDeskListResult> deskDatas = new ArrayList<>();
	private Context mContext;

	public AdapterDeskList(Context activity, ArrayList<WebsocketDeskListResult> deskDatas) {

		this.deskDatas = deskDatas;

		inflater = LayoutInflater.from(activity);

		mContext = activity;
	}

	@Override
	public int getCount() {
		return deskDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return deskDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_host, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_host_name);
			holder.tvIp = (TextView) convertView.findViewById(R.id.tv_host_ip);
			holder.tvState = (TextView) convertView.findViewById(R.id.tv_host_state);

			holder.ivheader = (ImageView) convertView.findViewById(R.id.iv_header);

			holder.tvDevice = (TextView) convertView.findViewById(R.id.tv_host_deviece);
			holder.tvVNC = (TextView) convertView.findViewById(R.id.tv_see_vnc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final WebsocketDeskListResult data = deskDatas.get(position);

		holder.tvName.setText(data.getLabel());
		holder.tvIp.setText(data.deskIp());

		// The item fills in the state text and header image itself, given the views and its IP.
		data.getState(holder.tvState, holder.ivheader, data.deskIp());

		data.setDeviece(holder.tvDevice);

		if (!StringUtils.isEmpty(data.getUuid())) {
			holder.tvVNC.setVisibility(View.VISIBLE);
		} else {
			holder.tvVNC.setVisibility(View.GONE);
		}

		// Listeners are set on every bind, not only at inflation, because a recycled row would
		// otherwise still act on the item it showed before.
		holder.tvDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				MyApplication.getInstance().setCurrentSelectVM(StringUtils.getMachineInfo(data));

				String powerState = data.getPowerState();
				// Ready with an IP sends 1004 and Halted sends 1001. Any other state sends
				// nothing, though the selection above is still recorded.
				if ("Ready".equalsIgnoreCase(powerState) && !StringUtils.isEmpty(data.deskIp())) {
					MessageSender.sendMessage("1004", data.getUuid());
				} else if ("Halted".equalsIgnoreCase(powerState)) {

					MessageSender.sendMessage("1001", data.getUuid());
				}

			}
		});

		holder.tvVNC.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(mContext, RemoteCanvasActivity.class);

				intent.putExtra("DID", data.getUuid());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}


	private class ViewHolder {
		TextView tvName;
		TextView tvIp;
		TextView tvState;

		ImageView ivheader;

		TextView tvDevice;
		TextView tvVNC;
	}

	public void notifyDataSetChanged(ListView listView, int position) {

		//第一个可见的位置
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		//最后一个可见的位置
		int lastVisiblePosition = listView.getLastVisiblePosition();
		// Children are indexed from the first visible row: with rows 5 to 9 shown, position 7 is
		// child 2. Passing that child as convertView rebinds it through its existing holder, and
		// rows off screen are skipped because they are bound when scrolled in.
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {

			//得到要更新的item的view
			View view = listView.getChildAt(position - firstVisiblePosition);

			//调用adapter更新界面
			getView(position, view, listView);
		}
	}

}
