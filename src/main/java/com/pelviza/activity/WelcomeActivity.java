package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.fragment.GuideFragment;
import com.pelviza.utils.MyApplication;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.vegarena.R;

/**
 * 启动页: creates the shared Cldauth, asks for consent and shows the guide pages on the first start,
 * then hands on to GuideActivity, which opens the home screen for the device type.
 */
public class WelcomeActivity extends Activity {
    /**
     * Request code that ties the consent screen's result back to onActivityResult; other results
     * are ignored there.
     */
    private static final int REQ_AUTHORITY = 1;
    private GuideFragment guideFragment;

    /**
     * GuideFragment posts 119 here when the user leaves its last page.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored; toGuide finishes this screen, so the guide is left
            // only once.
            if (msg.what == Cldauth.MSG_GUIDE_FRAGMENT_FINISH) {
                toGuide();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        if (savedInstanceState != null) {
            // Recreated, e.g. rotated: the consent screen, the guide and the Cldauth are still there
            guideFragment = (GuideFragment) getFragmentManager().findFragmentById(R.id.welcome_parent);
            return;
        }
        // A start in the same process ends the connection of the one before
        if (CldauthHolder.CldauthGet() != null) {
            CldauthHolder.CldauthGet().destory();
        }
        CldauthHolder.CldauthSet(new Cldauth(getApplicationContext()));
        // On a first start, MyApplication.init waits until the consent screen returns 1; without
        // consent it never runs.
        if (SharePerferenceUtils.getInstance().getisFirst()) {
            startActivityForResult(new Intent(this, AuthorityActivity.class), REQ_AUTHORITY);
        } else {
            // On later starts, consent was given before, so init runs at once and the guide pages
            // are skipped.
            MyApplication.init();
            toGuide();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_AUTHORITY) {
            return;
        }
        // 1 enters the app; 2 (exit) leaves it
        if (resultCode != 1) {
            finish();
            return;
        }
        MyApplication.init();
        // The guide pages are shown only after consent on a first start.
        guideFragment = GuideFragment.newInstance(this);
        getFragmentManager().beginTransaction().add(R.id.welcome_parent, guideFragment).commit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key presses reach the guide, not releases. The event still goes on to the default
        // handling.
        if (guideFragment != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            guideFragment.activityDispatchEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * finish takes the welcome screen off the back stack, so Back from GuideActivity does not come
     * back here.
     */
    private void toGuide() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }
}
