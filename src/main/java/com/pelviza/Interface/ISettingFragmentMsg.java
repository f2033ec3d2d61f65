/*
 * Settings callbacks to the host: FPS display, quality, resolution, drag hiding, disconnecting,
 * and closing the settings.
 */
package com.pelviza.Interface;

public interface ISettingFragmentMsg {
    void showFps(boolean isShow);

    void setQuality(int quality);

    void setResolution(int width, int height);

    void workHideDrag(boolean workHide);

    void disconnect();
    void closeSetting();

}
