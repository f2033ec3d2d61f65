/*
 * Holds a host's name, IP, state string and device string, and styles a state label and icon from
 * that state. Only setTextState has logic. The no-argument constructor leaves every field null, so
 * state must be set before setTextState is called.
 */
package com.pelviza.bean;

import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.vegarena.R;

import java.io.Serializable;

public class HostItemBean implements Serializable {
    private String name;
    private String ip;
    private String state;
    private String deviceString;

    public HostItemBean() {
    }

    public HostItemBean(String name, String ip, String state, String deviceString) {
        this.name = name;
        this.ip = ip;
        this.state = state;
        this.deviceString = deviceString;
    }

    public String getDeviceString() {
        return deviceString;
    }

    public void setDeviceString(String deviceString) {
        this.deviceString = deviceString;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }


    /**
     * Chooses the look from the state's last character. A suffix of 1, 2, 3 or 4 sets the matching
     * text, text color, label background and icon, so "12" is styled as state 2 and "14" as state
     * 4. Any other ending, including an empty state, leaves both views unchanged, so whatever they
     * showed before stays visible. A null state throws NullPointerException at endsWith.
     */
    public void setTextState(TextView stateTV, ImageView stateImg) {
        if (state.endsWith("1")) {
            stateTV.setText(R.string.ready);
            stateTV.setTextColor(Color.parseColor("#0e9500"));
            stateTV.setBackgroundResource(R.drawable.host_state_green);

            stateImg.setBackgroundResource(R.drawable.host_grren);
        } else if (state.endsWith("2")) {
            stateTV.setText(R.string.open_device);
            stateTV.setTextColor(Color.parseColor("#3c76ef"));
            stateTV.setBackgroundResource(R.drawable.host_state_blue);
            stateImg.setBackgroundResource(R.drawable.host_blue);
        } else if (state.endsWith("3")) {
            stateTV.setText(R.string.close_deveice);
            stateTV.setTextColor(Color.parseColor("#979797"));
            stateTV.setBackgroundResource(R.drawable.host_state_gray);
            stateImg.setBackgroundResource(R.drawable.host_gray);

        } else if (state.endsWith("4")) {
            stateTV.setText(R.string.error);
            stateTV.setTextColor(Color.parseColor("#ae7700"));
            stateTV.setBackgroundResource(R.drawable.host_state_yellow);
            stateImg.setBackgroundResource(R.drawable.host_yellow);
        }


    }
}
