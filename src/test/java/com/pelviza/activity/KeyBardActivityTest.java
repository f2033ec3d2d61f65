package com.pelviza.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.pelviza.db.DBSQLManager;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.manager.LocalActivityMgr;
import com.pelviza.vegarena.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class KeyBardActivityTest {

    private DBSQLManager db;

    @Before
    public void setUp() {
        // Clearing the singleton gives each test a database manager for its own application.
        DBSQLManager.dbsqlManager = null;
        db = DBSQLManager.getDBManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savesAddedKeysOnceReloadsThemDeletesTheOtherGameAndOpensMoveKey() {
        // This is a key set for another game type. The delete button must remove it while the 王者荣耀
        // keys stay.
        GameKeyInfoData other = new GameKeyInfoData("t", 1, 2, 3, 4, "");
        other.setType("吃鸡");
        ArrayList<GameKeyInfoData> otherGame = new ArrayList<>();
        otherGame.add(other);
        db.insertGameInfo(otherGame);

        KeyBardActivity activity = Robolectric.buildActivity(KeyBardActivity.class).setup().get();
        // On start, the activity registers itself with LocalActivityMgr as the top activity.
        assertSame(activity, LocalActivityMgr.getInstance().getTopActivity());
        // Saving before any key is added only shows no_save_data.
        activity.findViewById(R.id.btn_insert).performClick();
        assertEquals(activity.getString(R.string.no_save_data), Phone.toast());
        activity.findViewById(R.id.btn_add).performClick();
        // One add puts three children in rl_add, and they are saved as three rows.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.rl_add)).getChildCount());
        activity.findViewById(R.id.btn_insert).performClick();
        // A second save of the same game is refused with save_fail and already_exist, so there are
        // three rows, not six.
        activity.findViewById(R.id.btn_insert).performClick();
        assertEquals(3, db.queryGameView("王者荣耀").size());
        assertEquals(activity.getString(R.string.save_fail) + "王者荣耀" + activity.getString(R.string.already_exist), Phone.toast());

        activity.findViewById(R.id.btn_delete).performClick();
        assertEquals(0, db.queryGameView("吃鸡").size());
        assertEquals(3, db.queryGameView("王者荣耀").size());

        activity.findViewById(R.id.btn_query).performClick();
        assertEquals(MoveKeyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new activity reloads the saved keys into rl_add.
        KeyBardActivity again = Robolectric.buildActivity(KeyBardActivity.class).setup().get();
        assertEquals(3, ((ViewGroup) again.findViewById(R.id.rl_add)).getChildCount());
    }
}
