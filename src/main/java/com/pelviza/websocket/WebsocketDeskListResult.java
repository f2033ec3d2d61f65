/*
 * A desktop entry whose label, uuid, powerState and ip list are inherited fields. It turns power
 * state plus first IP into a status text, colour, badge and icon, and into the action button.
 * powerState is compared without regard to case. A desktop counts as connectable only when it is
 * Ready and has a non-empty first IP.
 */
package com.pelviza.websocket;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

/**
 * One desktop of desktop.list and of the desktop.add/update/remove pushes. powerState is "Halted"
 * (off), "Running" (starting) or "Ready" (up; connectable once it has an ip).
 */
public class WebsocketDeskListResult extends HostListResult {

	public String getLabel() {
		return label;
	}

	public String getUuid() {
		return uuid;
	}

	public String getPowerState() {
		return powerState;
	}

	public void setPowerState(String powerState) {
		this.powerState = powerState;
	}

	// 桌面的首个 IP,没有时为空串
	public String deskIp() {
		// A null list, an empty list and a null first entry all give "", so callers only have to
		// test for an empty string.
		if (ip == null || ip.isEmpty() || ip.get(0) == null) {
			return "";
		}
		return ip.get(0);
	}

	// 按电源状态设置状态文字与图标
	public void getState(TextView stateTV, ImageView stateImg, String deskIp) {
		// The IP here is the argument, not this object's own; callers normally pass deskIp().
		// Ready with an empty IP falls through to the last branch.
		if ("Ready".equalsIgnoreCase(powerState) && !StringUtils.isEmpty(deskIp)) {
			stateTV.setText(R.string.already_open);
			stateTV.setTextColor(Color.parseColor("#0e9500"));
			stateTV.setBackgroundResource(R.drawable.host_state_green);
			stateImg.setBackgroundResource(R.drawable.host_blue);
		} else if ("Halted".equalsIgnoreCase(powerState)) {
			stateTV.setText(R.string.already_close);
			stateTV.setTextColor(Color.parseColor("#979797"));
			stateTV.setBackgroundResource(R.drawable.host_state_gray);
			stateImg.setBackgroundResource(R.drawable.host_gray);
		} else {
			// Running, or Ready without an ip yet; any other state reads as an error.
			boolean starting = "Running".equalsIgnoreCase(powerState) || "Ready".equalsIgnoreCase(powerState);
			// Example: "Ready" with "" shows readying in yellow; an unknown state such as "Paused"
			// shows error, also in yellow.
			stateTV.setText(starting ? R.string.readying : R.string.error);
			stateTV.setTextColor(Color.parseColor("#ae7700"));
			stateTV.setBackgroundResource(R.drawable.host_state_yellow);
			stateImg.setBackgroundResource(R.drawable.host_yellow);
		}
	}

	// 操作按钮:可连接时为"连接",关机时为"开机",其他状态隐藏
	public void setDeviece(TextView deviceTV) {
		// Uses the same test as getState but with deskIp(), so the button matches the status
		// whenever getState was given deskIp().
		if ("Ready".equalsIgnoreCase(powerState) && !StringUtils.isEmpty(deskIp())) {
			deviceTV.setText(R.string.connect_desk);
			deviceTV.setVisibility(View.VISIBLE);
		} else if ("Halted".equalsIgnoreCase(powerState)) {
			deviceTV.setText(R.string.open_device);
			deviceTV.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no space in the row.
			deviceTV.setVisibility(View.GONE);
		}
	}
}
