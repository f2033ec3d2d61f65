/*
 * Covers the launcher's first run and later starts. WelcomeActivity opens AuthorityActivity for a
 * result, and the answer is passed back through receiveResult; consent shows a guide fragment
 * whose start button leads to GuideActivity, while declining finishes the launcher. It also checks
 * that recreating keeps one consent request, one fragment and one Cldauth client, and that a
 * second start ends the first connection.
 */
package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelviza.TestKit;
import com.pelviza.cldauth.Cldauth;
import com.pelviza.cldauth.CldauthHolder;
import com.pelviza.stubs.auth.AuthServer;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.vegarena.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestKit.freshPreferences();
    }

    /** Starts the launcher and answers the consent screen it opens with that screen's own button. */
    private WelcomeActivity startAndAnswer(int button) {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ShadowActivity shadow = shadowOf(welcome.get());
        // The consent screen is started for a result, and the same intent also appears as the next
        // plain started activity, which the following check confirms.
        Intent consent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(AuthorityActivity.class.getName(), consent.getComponent().getClassName());
        assertEquals(consent, shadow.getNextStartedActivity());
        // The Cldauth client already exists once the launcher is set up, before any answer is
        // given.
        assertNotNull(CldauthHolder.CldauthGet());

        // The consent screen is built from the launcher's own intent.
        AuthorityActivity authority = Robolectric.buildActivity(AuthorityActivity.class, consent).setup().get();
        authority.findViewById(button).performClick();
        ShadowActivity authorityShadow = shadowOf(authority);
        assertTrue(authority.isFinishing());
        // Robolectric does not pass results between separately built activities, so the consent
        // screen's result code and data are handed back by hand.
        shadow.receiveResult(consent, authorityShadow.getResultCode(), authorityShadow.getResultIntent());
        return welcome.get();
    }

    @Test
    public void consentShowsTheGuideThatLeadsOnToGuideActivity() {
        WelcomeActivity welcome = startAndAnswer(R.id.tv_enter_app);
        // Lets the work posted after the result run before the fragment is looked up.
        shadowOf(welcome.getMainLooper()).idle();
        assertNotNull(welcome.getFragmentManager().findFragmentById(R.id.welcome_parent));

        welcome.findViewById(R.id.guide_ib_start).performClick();
        shadowOf(welcome.getMainLooper()).idle();
        assertEquals(GuideActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void rotatingKeepsOneConsentOneGuideAndOneConnection() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent consent = shadowOf(welcome.get()).getNextStartedActivityForResult().intent;
        // Takes the consent intent off the plain queue, so the null check after recreate sees only
        // new starts.
        shadowOf(welcome.get()).getNextStartedActivity();
        Cldauth cldauth = CldauthHolder.CldauthGet();
        welcome.recreate();
        // After recreate no second consent screen is started, and the client is the same object as
        // before.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        assertSame(cldauth, CldauthHolder.CldauthGet());

        AuthorityActivity authority = Robolectric.buildActivity(AuthorityActivity.class, consent).setup().get();
        authority.findViewById(R.id.tv_enter_app).performClick();
        // Passes no result data; only the code is handed back.
        shadowOf(welcome.get()).receiveResult(consent, shadowOf(authority).getResultCode(), null);
        shadowOf(welcome.get().getMainLooper()).idle();
        welcome.recreate();
        // One fragment after a second recreate, so the guide is not added twice.
        assertEquals(1, welcome.get().getFragmentManager().getFragments().size());
        assertSame(cldauth, CldauthHolder.CldauthGet());
        welcome.get().findViewById(R.id.guide_ib_start).performClick();
        shadowOf(welcome.get().getMainLooper()).idle();
        assertEquals(GuideActivity.class.getName(),
                shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Starts the app after its first run and walks on to the phone home, which connects to the service. */
    private static String startToHome() throws Exception {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        ActivityController<GuideActivity> guide = TestKit.open(welcome, GuideActivity.class);
        // Advances the main looper by one second, so delayed work runs before the home screen is
        // opened.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestKit.open(guide, WebViewHomeActivity.class);
        // The home screen connects in the background, and a non-empty uuid marks that registration
        // has finished.
        TestKit.await(() -> !CldauthHolder.CldauthGet().getUuid().isEmpty());
        return CldauthHolder.CldauthGet().getUuid();
    }

    @Test
    public void aSecondStartEndsTheFirstConnection() throws Exception {
        AuthServer server = TestKit.start();
        // Marks the first run as done, so the launcher leads straight to GuideActivity.
        SharePerferenceUtils.getInstance().setIsFirst(false);
        String first = startToHome();
        String second = startToHome();
        // The push count is 0 for the first uuid once its connection has ended, and 1 for the
        // second.
        TestKit.await(() -> server.push(first, "software.upgrade", null) == 0);
        assertEquals(1, server.push(second, "software.upgrade", null));
        TestKit.stop();
    }

    @Test
    public void decliningFinishesTheLauncher() {
        WelcomeActivity welcome = startAndAnswer(R.id.tv_exit);
        assertTrue(welcome.isFinishing());
        // The consent intent was already taken off the queue, so nothing else was started.
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
    }
}
