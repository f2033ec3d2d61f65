/*
 * Binds a list of machine entries to rows inflated from float_view_layout, showing each machine's
 * name, IP and a state label, and acts when that label is tapped. A tap first stores the entry as
 * the application's current selection. A RUNNING machine with an IP then opens
 * RemoteCanvasActivity, while a STOPPED one triggers openDevice, which posts a start request
 * carrying the stored user credentials and this device's MAC. The request's outcome is shown as a
 * Toast on a server error or is otherwise only logged.
 */
package com.pelviza.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelviza.activity.RemoteCanvasActivity;
import com.pelviza.bean.MachinesListBean;
import com.pelviza.bean.OpenMachinesBean;
import com.pelviza.db.UserInfoData;
import com.pelviza.http.BaseCallBack;
import com.pelviza.http.BaseOkHttpClient;
import com.pelviza.http.HttpApi;
import com.pelviza.maxviewer.Utils;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;

public class HostListAdapter extends BaseAdapter {
    private String TAG = "HostListAdapter";

    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied, so getCount and getView read the caller's list as it is now,
     * and changes appear only after the adapter is notified.
     */
    private List<MachinesListBean.machineInfo> mDatas;
    private Context context;

    public HostListAdapter(Context context, List<MachinesListBean.machineInfo> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids change whenever entries are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and view lookup happen only for a fresh row. A recycled row brings its
        // ViewHolder back through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.float_view_layout, null);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(R.id.rl_top_part);
            holder.tvIp = convertView.findViewById(R.id.rl_to_install);
            holder.tvState = convertView.findViewById(R.id.rl_tv_back_key);
            holder.ivheader = convertView.findViewById(R.id.itemInputMode);
            holder.tvDevice = convertView.findViewById(R.id.rl_title_setting);
            holder.tvVNC = convertView.findViewById(R.id.selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MachinesListBean.machineInfo bean = mDatas.get(position);
        holder.tvName.setText(bean.name);
        holder.tvIp.setText(bean.getIp());
        holder.tvDevice.setText(bean.getState(bean.state, bean.getIp()));

        bean.setVmState(bean.state, bean.getIp(), holder.tvState, holder.ivheader);

        // Hidden on every bind, so a recycled row never shows this view, whatever its earlier
        // entry did.
        holder.tvVNC.setVisibility(View.GONE);

        // A new listener is set on every bind so that the captured bean is this position's entry
        // rather than the one a recycled row last showed.
        holder.tvDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置当前连接的是哪个ip
                MyApplication.getInstance().setCurrentSelectVM(bean);
                // The constant is compared first, so a null state matches neither branch and the
                // tap only records the selection.
                if ("RUNNING".equals(bean.state)) {
                    // Without an IP there is nothing to connect to, so no activity is started
                    // although the selection was already stored.
                    if (!StringUtils.isEmpty(bean.getIp())) {
                        Intent intent = new Intent();
                        intent.putExtra("AutoLogin", false);
                        intent.setClass(context, RemoteCanvasActivity.class);
                        context.startActivity(intent);
                    }
                } else if ("STOPPED".equals(bean.state)) {
                    openDevice(bean.uuid);
                }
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

    /**
     * 开机
     */
    private void openDevice(String uuid) {
        // The start request is built from the logged-in user's stored name, password and domain
        // plus the target vmuuid, sent as a POST to the Machines_Open URL. It is enqueued, so this
        // method returns before any response arrives.
        UserInfoData userInfo = MyApplication.getInstance().getUserInfo();
        String url = HttpApi.getUrl(HttpApi.Machines_Open);

        BaseOkHttpClient.newBuilder()
                .addParam("username", userInfo.getUserName())
                .addParam("password", userInfo.getUserPsw())
                .addParam("domain", userInfo.getUserYu())
                .addParam("usesession", "false")
                .addParam("response", "json")
                .addParam("mac", Utils.getMacAddress())
                .addParam("vmuuid", uuid)
                .addCommonParam()
                .post()
                .url(url)
                .build()
                .enqueue(new BaseCallBack<OpenMachinesBean>() {
                    @Override
                    public void onSuccess(OpenMachinesBean openMachinesBean) {
                        // A non-empty errorcode means the server rejected the start, and its
                        // errortext is shown to the user. Otherwise the started machine's name is
                        // logged.
                        if (!StringUtils.isEmpty(openMachinesBean.StartVirtualMachinesResponse.errorcode)) {
                            Toast.makeText(context, openMachinesBean.StartVirtualMachinesResponse.errortext, Toast.LENGTH_SHORT).show();
                        } else {
                            Log.e("开机", openMachinesBean.StartVirtualMachinesResponse.virtualmachine.name);
                        }

                    }

                    @Override
                    public void onError(int code) {
                        Log.e("错误编码：", "错误编码：" + code);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("失败：", e.toString());
                    }
                });

    }
}
