/*
 * Shows a popup of power actions for one desktop on a transparent window. onCreate calls init,
 * which inflates the layout, titles it with the desktop IP, and hides buttons and views by power
 * state. One shared listener maps each button's id to a code, sends it with the item's uuid
 * through MessageSender, then closes the dialog.
 */
package com.pelviza.websocket;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelviza.db.UserInfoData;
import com.pelviza.msg.MessageSender;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

public class DialogDeskList extends Dialog {
    private String TAG = "DialogDeskList";
    private TextView tvName;
    private TextView tvConnect;
    private TextView tvOpen;
    private TextView tvClose;
    private TextView tvRestart;
    private View view1;
    private View view2;
    private View view3;
    private Context context;
    private WebsocketDeskListResult item;
    private UserInfoData userInfo;

    public DialogDeskList(Context context) {
        super(context);

    }

    /**
     * Only this constructor sets context and item, and init reads both.
     */
    public DialogDeskList(Context context, WebsocketDeskListResult item) {
        super(context);
        this.context = context;
        this.item = item;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // A color of 0 is fully transparent, so only the inflated layout is drawn and not the
        // default dialog background.
        window.setBackgroundDrawable(new ColorDrawable(0));
        init();
    }

    public void init() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.host_item_dialog, null);
        this.setContentView(view);

        userInfo = MyApplication.getInstance().getUserInfo();

        tvName = (TextView) findViewById(R.id.tv_name_dialog);
        tvConnect = (TextView) findViewById(R.id.tv_connect);
        tvOpen = (TextView) findViewById(R.id.tv_open_device);
        tvClose = (TextView) findViewById(R.id.tv_close_device);
        tvRestart = (TextView) findViewById(R.id.tv_restart);

        view1 = findViewById(R.id.view_1);
        view2 = findViewById(R.id.view_2);
        view3 = findViewById(R.id.view_3);

        // The title shows the IP rather than the label.
        tvName.setText(item.deskIp());
        tvConnect.setOnClickListener(new clickListener());
        tvOpen.setOnClickListener(new clickListener());
        tvClose.setOnClickListener(new clickListener());
        tvRestart.setOnClickListener(new clickListener());

        String powerState = item.getPowerState();

        // Halted leaves only the open action. Ready with an IP leaves connect, close and restart,
        // while Ready with no IP hides all four actions. Running leaves close and restart, and any
        // other or null state keeps every button shown.
        if ("Halted".equalsIgnoreCase(powerState)) {
            tvRestart.setVisibility(View.GONE);
            tvConnect.setVisibility(View.GONE);
            tvClose.setVisibility(View.GONE);

            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);

        } else if ("Ready".equalsIgnoreCase(powerState)) {
            if (!StringUtils.isEmpty(item.deskIp())) {
                tvOpen.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
            } else {
                tvRestart.setVisibility(View.GONE);
                tvConnect.setVisibility(View.GONE);
                tvClose.setVisibility(View.GONE);
                tvOpen.setVisibility(View.GONE);

                view1.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
            }

        } else if ("Running".equalsIgnoreCase(powerState)) {
            tvConnect.setVisibility(View.GONE);
            tvOpen.setVisibility(View.GONE);

            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);

        }
    }


    /**
     * One class serves all four buttons by comparing the clicked view's id. Each branch sends its
     * code, 1004, 1001, 1002 or 1003, with the uuid and dismisses; a tap on any other view does
     * nothing. The 1004 and 1001 codes match what a device tap in AdapterDeskList sends for a
     * ready or halted desktop.
     */
    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int resID = view.getId();
            if (resID == R.id.tv_connect) {
                MessageSender.sendMessage("1004", item.getUuid());
                dismiss();
            } else if (resID == R.id.tv_open_device) {
                MessageSender.sendMessage("1001", item.getUuid());
                dismiss();
            } else if (resID == R.id.tv_close_device) {
                MessageSender.sendMessage("1002", item.getUuid());
                dismiss();
            } else if (resID == R.id.tv_restart) {
                MessageSender.sendMessage("1003", item.getUuid());
                dismiss();
            }
        }
    }

}
