/*
 * Shows the consent screen with two linked phrases and returns the choice to the caller as a
 * result code: 1 to enter, 2 to exit. Touch clicks and key presses both end the activity. Remote
 * keys are routed through dispatchKeyEvent, which moves focus and the blue or gray highlight
 * between the two buttons.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;

public class AuthorityActivity extends Activity {
    private TextView tvLink;
    private TextView tvEnter;
    private TextView tvExit;
    private String txtAll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_authority);
        initView();
    }

    public void initView() {
        tvLink = findViewById(R.id.tv_link);
        tvEnter = findViewById(R.id.tv_enter_app);
        tvExit = findViewById(R.id.tv_exit);

        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Result 2 tells the caller the user chose to exit.
                setResult(2);
                finish();
            }
        });

        tvEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(1);
                finish();
            }
        });

        txtAll = getString(R.string.authority_2);
        SpannableString spannable = new SpannableString(txtAll);

        // The character ranges 5–11 and 12–18 are fixed offsets into R.string.authority_2, so
        // rewording that string or a translation changes which characters become links; offsets
        // past its length make setSpan throw.
        spannable.setSpan(new URLSpan(constants.phone_user_agreement), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new URLSpan(constants.phone_user_authority), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Colors the same two ranges as the links.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3c7dff")), 5, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#3c7dff")), 12, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvLink.setText(spannable);
        // Needed so that taps on the URLSpan ranges open their links.
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false for back key-down skips the default back handling in super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only key-down events change focus or end the screen; key-ups go straight to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Enter or center picks the result from focus: exit if tvExit has focus, enter
            // otherwise.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                if (tvExit.hasFocus()) {
                    setResult(2);
                } else {
                    setResult(1);
                }
                finish();
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Up selects enter and down selects exit; the focused button gets the blue
                // background and the other gets the gray one.
                tvEnter.setFocusable(true);
                tvEnter.requestFocus();
                tvEnter.setBackgroundResource(R.drawable.shape_bule_enter_app);
                tvExit.setBackgroundResource(R.drawable.shape_gray_not_click);

            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                tvExit.setFocusable(true);
                tvExit.requestFocus();
                tvExit.setBackgroundResource(R.drawable.shape_bule_enter_app);
                tvEnter.setBackgroundResource(R.drawable.shape_gray_not_click);

            } else {
                // Any other key, including back, resets focus and highlight to the enter button.
                tvEnter.setFocusable(true);
                tvEnter.requestFocus();
                tvEnter.setBackgroundResource(R.drawable.shape_bule_enter_app);
                tvExit.setBackgroundResource(R.drawable.shape_gray_not_click);
            }

        }
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) || (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (tvExit.hasFocus()) {
                setResult(2);
            } else {
                setResult(1);
            }
            finish();
        }
        // Every key event, handled or not, still reaches super, which calls onKeyDown.
        return super.dispatchKeyEvent(event);
    }
}
