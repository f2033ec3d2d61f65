/*
 * Serializable holder of one duration string, reachable as a public field and through its getter
 * and setter.
 */
package com.pelviza.websocket;

import java.io.Serializable;

public class TimeIncreaseBean implements Serializable {

    public String duration;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
