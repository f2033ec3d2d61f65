package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthorityActivityTest {

    /**
     * Runs create, start and resume so the views and their link spans exist before the test reads
     * them.
     */
    private static AuthorityActivity start() {
        return Robolectric.buildActivity(AuthorityActivity.class).setup().get();
    }

    @Test
    public void linksOpenTheAgreementPages() {
        AuthorityActivity activity = start();
        TextView text = activity.findViewById(R.id.tv_link);
        Spanned spanned = (Spanned) text.getText();
        URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
        // Exactly two links, matched by index with the words and pages below, so the spans must
        // stay in the order the text has them.
        assertEquals(2, links.length);
        String[] words = {"《用户协议》", "《隐私政策》"};
        String[] urls = {constants.phone_user_agreement, constants.phone_user_authority};
        for (int i = 0; i < 2; i++) {
            assertEquals(words[i], spanned.subSequence(spanned.getSpanStart(links[i]), spanned.getSpanEnd(links[i])).toString());
            // Each click should start a view intent for its page. getNextStartedActivity also
            // takes that intent off the list, so the next round sees only its own.
            links[i].onClick(text);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(urls[i], page.getDataString());
        }
    }

    @Test
    public void remoteKeysAnswerEnterOrExit() {
        // Enter answers with result code 1. Down then centre answers with 2. Each case starts its
        // own activity because the first one is already finishing.
        AuthorityActivity enter = start();
        enter.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(enter.isFinishing());
        assertEquals(1, shadowOf(enter).getResultCode());

        AuthorityActivity exit = start();
        exit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        exit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(exit.isFinishing());
        assertEquals(2, shadowOf(exit).getResultCode());
    }
}
