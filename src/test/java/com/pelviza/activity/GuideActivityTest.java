package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.pelviza.TestKit;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.UserInfoData;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.utils.constants;
import com.pelviza.vegarena.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private DBSQLManager db;

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton makes each test open the database of its own Robolectric
        // application rather than one left by an earlier test.
        DBSQLManager.dbsqlManager = null;
        db = DBSQLManager.getDBManager(RuntimeEnvironment.getApplication());
        // Every test starts from first-run preferences.
        TestKit.freshPreferences();
    }

    /** Starts the guide, checks nothing opens before the second is up and returns what opens then. */
    private GuideActivity startGuide() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Setup alone already clears the first-run flag.
        assertFalse(SharePerferenceUtils.getInstance().getisFirst());
        // The next screen opens at one second: nothing at 900 ms, then something after 100 ms
        // more. The two waits must add up to the guide's delay.
        ShadowLooper.idleMainLooper(900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(guide).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return guide;
    }

    @Test
    public void firstRunStoresDefaultsOpensPhoneHomeAndSwipesToStart() throws IOException {
        GuideActivity guide = startGuide();
        UserInfoData user = db.query();
        assertEquals("H264", user.getUserHwDecoder());
        assertEquals("1920*1080", user.getScreen());
        assertEquals("1.0", user.getVersionCode());
        assertNotNull(user.getUuid());
        Intent home = shadowOf(guide).getNextStartedActivity();
        assertEquals(WebViewHomeActivity.class.getName(), home.getComponent().getClassName());
        // With the default (phone) qualifiers, the home URL becomes the phone page.
        assertEquals(constants.phone_h5_home, constants.HOME_URL);

        ViewPager pager = guide.findViewById(R.id.guide_vp);
        ViewGroup dots = guide.findViewById(R.id.guide_ll_point);
        View start = guide.findViewById(R.id.guide_ib_start);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, dots.getChildCount());
        assertSelectedDot(dots, 0);
        // The lit dot stands out on every page and beside the other dots
        int lit = centre(guide, R.drawable.guide_select_2);
        for (int picture : new int[] {R.drawable.guide_select, R.drawable.walk_though_1, R.drawable.walk_though_2,
                R.drawable.walk_though_3, R.drawable.walk_though_4}) {
            int other = centre(guide, picture);
            int distance = Math.abs(Color.red(lit) - Color.red(other)) + Math.abs(Color.green(lit) - Color.green(other))
                    + Math.abs(Color.blue(lit) - Color.blue(other));
            assertTrue(String.valueOf(picture), distance > 150);
        }
        // Only the last of the four pages shows the start button. Going back a page hides it
        // again.
        pager.setCurrentItem(3);
        assertSelectedDot(dots, 3);
        assertEquals(View.VISIBLE, start.getVisibility());
        pager.setCurrentItem(2);
        assertSelectedDot(dots, 2);
        assertEquals(View.GONE, start.getVisibility());
    }

    /** The colour in the middle of a picture, as its file has it. */
    private static int centre(Context context, int picture) throws IOException {
        BufferedImage image = ImageIO.read(context.getResources().openRawResource(picture));
        return image.getRGB(image.getWidth() / 2, image.getHeight() / 2);
    }

    private static void assertSelectedDot(ViewGroup dots, int selected) {
        // Drawables from the same resource share one constant state, so comparing by identity
        // shows which dot is lit.
        Object on = dots.getContext().getDrawable(R.drawable.guide_select_2).getConstantState();
        for (int i = 0; i < dots.getChildCount(); i++) {
            assertEquals("dot " + i, i == selected, on == dots.getChildAt(i).getBackground().getConstantState());
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void laterRunOnPadKeepsTheRecordButItsVersionAndOpensTvHome() {
        // An existing record keeps its uuid, but its version code is rewritten to 1.0.
        UserInfoData old = new UserInfoData();
        old.setUuid("kept");
        old.setVersionCode("0.9");
        db.insertUserInfo(old);
        SharePerferenceUtils.getInstance().setIsFirst(false);

        GuideActivity guide = startGuide();
        assertEquals("kept", db.query().getUuid());
        assertEquals("1.0", db.query().getVersionCode());
        assertEquals(RemoteTvActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
