package com.pelviza.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pelviza.Interface.WebViewResetBtnInterface;
import com.pelviza.vegarena.R;

/**
 * 远程桌面: the phone's remote-desktop screen.
 */
public class RemoteCanvasActivity extends Activity {
    /**
     * The canvas' left inset, the width kept free on the right and the root's right edge after layout.
     */
    public static int leftPx;
    public static int rightPx;
    public static int parentRight;
    private static WebViewResetBtnInterface resetWebBtn;

    public static void resetWebViewBtn(WebViewResetBtnInterface resetBtn) {
        resetWebBtn = resetBtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_canvas);
    }
}
