package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /** Starts the launcher and answers the consent screen it opens with that screen's own button. */
    private WelcomeActivity startAndAnswer(int button) {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowActivity shadow = shadowOf(welcome.get());
        Intent consent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AuthorityActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals(consent, shadow.getNextStartedActivity());
        assertNotNull(CldauthHolder.CldauthGet());

        AuthorityActivity authority = Robolectric.buildActivity(AuthorityActivity.class, consent).setup().get();
        authority.findViewById(button).performClick();
        ShadowActivity authorityShadow = shadowOf(authority);
        assertTrue(authority.isFinishing());
        shadow.receiveResult(consent, authorityShadow.getResultCode(), authorityShadow.getResultIntent());
        return welcome.get();
    }

    @Test
    public void consentShowsTheGuideThatLeadsOnToGuideActivity() {
        WelcomeActivity welcome = startAndAnswer(R.id.tv_enter_app);
        shadowOf(welcome.getMainLooper()).idle();
        assertNotNull(welcome.getFragmentManager().findFragmentById(R.id.welcome_parent));

        welcome.findViewById(R.id.guide_ib_start).performClick();
        shadowOf(welcome.getMainLooper()).idle();
        assertEquals(GuideActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void decliningFinishesTheLauncher() {
        WelcomeActivity welcome = startAndAnswer(R.id.tv_exit);
        assertTrue(welcome.isFinishing());
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }
}
