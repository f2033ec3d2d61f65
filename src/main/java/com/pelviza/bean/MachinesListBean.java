/*
 * Models the reply to a refresh of the user's virtual desktops: a count, a list of desktop
 * entries, and an error code and text. Each desktop entry keeps its network cards. It also offers
 * helpers that read its first IP, map its state string to a string resource id, and style a status
 * label and header image. setVmState pings the given IP on a background thread and passes the
 * outcome back through a Handler, which calls setHostState with connect true or false.
 */
package com.pelviza.bean;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.ping.PingNet;
import com.pelviza.ping.PingNetEntity;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 接口数据实体类
 */
public class MachinesListBean implements Serializable {
    /**
     * Left null by default and is the only member, so every read of the count or desktop list must
     * go through it and check it first.
     */
    public MachinesResponse RefreshUserVirtualMachinesResponse;

    public class MachinesResponse  {
        public String count;                                // 云桌面数量
        public ArrayList<machineInfo> virtualmachine;       // 云桌面
        public String errorcode;
        public String errortext;
    }

    public class machineInfo {
        public String name;                                 // 名字
        public String state;                                // 机器状态
        public String uuid;                                 // 机器uuid
        public String qos;                                  // 质量
        public String description;                          // 描述
        public String connectType;                          // 机器类型
        public ArrayList<ipInfo> nic;                       // 存放ip列表

        /**
         * 获得云桌面的首个IP
         */
        public String getIp() {
            // Only the first card is read; a null or empty list gives an empty string, while a
            // first card whose ipaddress is null gives null.
            if (nic == null || nic.size() == 0) {
                return "";
            }
            return nic.get(0).ipaddress;
        }

        /**
         * 获得云桌面的状态,返回对应字符串资源id的文本;没有IP时返回空串
         */
        public String getState(String state, String ip) {
            // The state parameter is tested, not the field of the same name; an ip that
            // StringUtils.isEmpty accepts returns an empty string before any state is checked.
            if (StringUtils.isEmpty(ip)) {
                return "";
            }
            String temp = "";
            if ("RUNNING".equalsIgnoreCase(state)) {    // 当前云桌面是运行状态
                // Appending an int to a String writes the resource id's number, so the result is
                // that id as decimal text rather than the words it names; showing them needs
                // Integer.parseInt and a resource lookup.
                temp += R.string.auth_config;
            } else if ("STOPPED".equalsIgnoreCase(state)) { // 当前云桌面是停止状态
                temp += R.string.open_device;
            } else if ("OUTSYNC".equalsIgnoreCase(state)) { // 当前云桌面是异常状态
                temp += R.string.error;
            } else {
                temp += R.string.readying;
            }

            return temp;
        }

        /**
         * 设置云桌面的状态
         */
        public void setHostState(String state, String ip, TextView view, ImageView headImgView, boolean connect) {
            // Matching ignores case, and a null state falls through to the last branch. Example:
            // state "running", a non-empty ip and connect false give the readying text in amber
            // with both yellow drawables, the same look OUTSYNC and unknown states get apart from
            // the text.
            if ("RUNNING".equalsIgnoreCase(state)) {                // 当前云桌面是运行状态
                if (!StringUtils.isEmpty(ip) && connect) {          // 当前IP有值,并且连接成功,则是已启动状态
                    view.setText(R.string.already_open);
                    view.setTextColor(Color.parseColor("#0e9500"));
                    view.setBackgroundResource(R.drawable.host_state_green);
                    headImgView.setBackgroundResource(R.drawable.host_blue);
                } else {
                    view.setText(R.string.readying);
                    view.setTextColor(Color.parseColor("#ae7700"));
                    view.setBackgroundResource(R.drawable.host_state_yellow);
                    headImgView.setBackgroundResource(R.drawable.host_yellow);
                }
            } else if ("STOPPED".equalsIgnoreCase(state)) {             // 当前云桌面是停止状态
                view.setText(R.string.already_close);                   // 设置已关闭状态
                view.setTextColor(Color.parseColor("#979797"));
                view.setBackgroundResource(R.drawable.host_state_gray);
                headImgView.setBackgroundResource(R.drawable.host_gray);
            } else if ("OUTSYNC".equalsIgnoreCase(state)) {             // 当前云桌面是异常状态
                view.setText(R.string.error);
                view.setTextColor(Color.parseColor("#ae7700"));
                view.setBackgroundResource(R.drawable.host_state_yellow);
                headImgView.setBackgroundResource(R.drawable.host_yellow);
            } else {                                                    // 当前云桌面是其他状态
                view.setText(R.string.readying);
                view.setTextColor(Color.parseColor("#ae7700"));
                view.setBackgroundResource(R.drawable.host_state_yellow);
                headImgView.setBackgroundResource(R.drawable.host_yellow);
            }
        }

        public ArrayList<ipInfo> deskIp(String ip) {
            // Builds a one-entry list of the same type as nic, so storing it in nic makes getIp
            // return ip.
            ArrayList<ipInfo> ipinfos = new ArrayList<>();
            ipInfo info = new ipInfo();
            info.ipaddress = ip;
            ipinfos.add(info);

            return ipinfos;
        }

        /**
         * Replaced on each setVmState call; the worker reads the field when it sends, not when it
         * starts.
         */
        Handler handler;
        public void setVmState(final String stateString, final String ip, final TextView tView, final ImageView header) {
            // A Handler built with no Looper binds to the calling thread's Looper, so setVmState
            // must be called on a thread that has one, such as the main thread; handleMessage then
            // runs there, where views may be changed.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            setHostState(stateString, ip, tView, header, false);
                            break;
                        case 200:
                            setHostState(stateString, ip, tView, header, true);
                            break;
                    }
                }
            };

            // The worker sends 200 only when the desktop's IP answers a ping, else 0, so a running
            // desktop that cannot be reached stays in the readying style.
            new Thread() {
                @Override
                public void run() {
                    MyApplication.getInstance().getUserInfo();
                    String pingTime = PingNet.ping(new PingNetEntity(ip, 1, 5, new StringBuffer())).getPingTime();
                    handler.sendEmptyMessage(pingTime != null ? 200 : 0);
                }
            }.start();
        }
    }

    public class ipInfo {
        public String ipaddress;
    }
}
