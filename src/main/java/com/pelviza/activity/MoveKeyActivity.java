/*
 * Lets the user rearrange an on-screen game control layout: eleven DragScaleView keys are dragged
 * and scaled, and their bounds, position, scale and visibility are stored through DBSQLManager.
 * Two layouts are kept: type "common" for the user's saved layout and type "old" for the layout as
 * first shown. queryDBData loads both at start and applies "common" if present. When the window
 * first gains focus with no "old" rows, the laid-out views are snapshotted and inserted as "old".
 * While a key is dragged, onPositionChange swaps the delete icons when the key overlaps the icon,
 * fingerUp hides a key dropped there, and Save writes "common" and finishes.
 */
package com.pelviza.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.Interface.OnPositionChangeListener;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.DragScaleView;

import java.util.ArrayList;

/**
 * 游戏界面虚拟Key位置变化
 */
public class MoveKeyActivity extends Activity implements View.OnClickListener, OnPositionChangeListener {

    private String TAG = "MoveKeyActivity";

    /**
     * The eleven movable keys; each is tagged with one of the label strings below, so callbacks
     * and database rows can be mapped back to it.
     */
    private DragScaleView lt;
    private DragScaleView lb;
    private DragScaleView rt;
    private DragScaleView rb;
    private DragScaleView dir; //direction
    private DragScaleView keyA;//A
    private DragScaleView keyB;//B
    private DragScaleView keyX;//X
    private DragScaleView keyY;//Y
    private DragScaleView keyLS;//LS
    private DragScaleView keyRS;//RS

    /**
     * Two delete icons are swapped: ivDelete shows while a dragged key overlaps it, and ivdeN
     * shows otherwise. Only ivDelete's bounds are used for hit testing.
     */
    private ImageView ivDelete;//删除bt
    private ImageView ivdeN;//删除bt
    private RelativeLayout rlParent;


    private TextView recover;//恢复
    private TextView restore;//还原
    private TextView save;//保存
    private TextView cancel;//取消
    /**
     * Right edge of the root layout, rewritten on every window focus change, including loss of
     * focus.
     */
    public static int parentRight;

    /**
     * Labels stored as each database row's labe and used as view tags; layoutView and fingerUp
     * compare against them, so changing a value leaves rows already saved under the old value
     * unmatched.
     */
    private final String btnLt = "lt";
    private final String btnLb = "lb";
    private final String btnRt = "rt";
    private final String btnRb = "rb";
    private final String btnDir = "direction";
    private final String btnA = "btnA";
    private final String btnB = "btnB";
    private final String btnX = "btnX";
    private final String btnY = "btnY";
    private final String btnRs = "rs";
    private final String btnLs = "ls";


    /**
     * Layout of type "common" read at startup. Recover reapplies it, so it reflects the last saved
     * layout, not edits made in this session.
     */
    private ArrayList<GameKeyInfoData> viewList = new ArrayList<GameKeyInfoData>(); //查询出来的已保存布局
    /**
     * Layout of type "old", which Restore reapplies. If the database has none, it is replaced by
     * the snapshot taken on first focus.
     */
    private ArrayList<GameKeyInfoData> oldList = new ArrayList<GameKeyInfoData>(); //查询出来原布局

    /**
     * True when no "common" rows exist, so the first Save inserts rows instead of updating them.
     */
    private boolean AddViewDataToDb = false; //第一次进入此界面保存至

    /**
     * Set by queryDBData when no "old" rows exist, and used once in onWindowFocusChanged.
     */
    private boolean saveOldData = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the navigation bar and goes fullscreen; on API 28 and later, content also extends
        // into the display cutout on the short edges.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        Window window = getWindow();
        // Translucent status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setSystemUiVisibility replaces the whole flag set, so this call supersedes the
        // hide-navigation flag applied above.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);


        setContentView(R.layout.activity_move_key);

        // Whenever the status bar becomes visible again (the FULLSCREEN bit is cleared), this
        // re-applies hide-navigation, fullscreen and sticky immersive mode.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });

        initView();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The snapshot is taken here rather than in onCreate because the views are laid out by the
        // time the window gains focus; before layout, getLeft and getRight still return 0.
        if (hasFocus) {
            // 保存初始游戏配置
            if (saveOldData) {
                ArrayList<GameKeyInfoData> oldData = getViewInfo("old");
                DBSQLManager.getDBManager(this).insertGameInfo(oldData);
                // Cleared so later focus changes do not insert a second "old" set; oldList is
                // replaced so Restore works in this same session.
                saveOldData = false;
                oldList = oldData;
            }
        }
        parentRight = rlParent.getRight();
    }

    public int from;

    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // The "from" extra defaults to 0 and is returned as the result code on Save.
            from = intent.getIntExtra("from", 0);
        }
        save = findViewById(R.id.save_move_key);
        cancel = findViewById(R.id.cancle_move_key);
        restore = findViewById(R.id.restore_move_key);
        recover = findViewById(R.id.recover_move_key);

        lt = findViewById(R.id.move_key_lt);
        lb = findViewById(R.id.move_key_lb);
        rt = findViewById(R.id.iv_key_rt);
        rb = findViewById(R.id.iv_key_rb);
        dir = findViewById(R.id.key_direction);
        keyA = findViewById(R.id.iv_key_a);
        keyB = findViewById(R.id.iv_key_b);
        keyX = findViewById(R.id.iv_key_x);
        keyY = findViewById(R.id.iv_key_y);
        keyRS = findViewById(R.id.move_key_rs);
        keyLS = findViewById(R.id.move_key_ls);

        rlParent = findViewById(R.id.rl_game_parent);
        ivDelete = findViewById(R.id.iv_delete_freeview);
        ivdeN = findViewById(R.id.iv_delete_normal);

        // fingerUp maps its string argument back to a view by comparing it with these same labels.
        lt.setTag(btnLt);
        lb.setTag(btnLb);
        rt.setTag(btnRt);
        rb.setTag(btnRb);
        dir.setTag(btnDir);
        keyA.setTag(btnA);
        keyB.setTag(btnB);
        keyX.setTag(btnX);
        keyY.setTag(btnY);
        keyLS.setTag(btnLs);
        keyRS.setTag(btnRs);

        lt.setOnPositionChangeListener(this);
        lb.setOnPositionChangeListener(this);
        rt.setOnPositionChangeListener(this);
        rb.setOnPositionChangeListener(this);
        dir.setOnPositionChangeListener(this);
        keyA.setOnPositionChangeListener(this);
        keyB.setOnPositionChangeListener(this);
        keyX.setOnPositionChangeListener(this);
        keyY.setOnPositionChangeListener(this);
        keyLS.setOnPositionChangeListener(this);
        keyRS.setOnPositionChangeListener(this);

        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        restore.setOnClickListener(this);
        recover.setOnClickListener(this);

        // Saved layouts are loaded only after all views are bound, since layoutView writes into
        // these fields.
        queryDBData();
        // Consumes every touch that reaches the background, so it goes no further.
        rlParent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.e(TAG, "onTouch: parent");
                return true;
            }
        });
    }


    //判断坐标位置是否在删除图标的范围内
    private boolean deleteAre(int x, int y) {
        // Hit test against ivDelete's layout bounds in its parent's coordinates. Rect.contains
        // treats the right and bottom edges as outside, so a 100..200 box contains x = 100 but not
        // x = 200.
        Rect rect = new Rect();
        rect.left = ivDelete.getLeft();
        rect.right = ivDelete.getRight();
        rect.top = ivDelete.getTop();
        rect.bottom = ivDelete.getBottom();
        return rect.contains(x, y);
    }

    /**
     * Builds one row per key in a fixed order, all sharing the given type; the list always has
     * eleven entries, hidden keys included.
     */
    public ArrayList<GameKeyInfoData> getViewInfo(String type) {
        ArrayList<GameKeyInfoData> list = new ArrayList<>();

        list.add(viewsInfo(lt, btnLt, type));
        list.add(viewsInfo(lb, btnLb, type));
        list.add(viewsInfo(rt, btnRt, type));
        list.add(viewsInfo(rb, btnRb, type));
        list.add(viewsInfo(dir, btnDir, type));
        list.add(viewsInfo(keyA, btnA, type));
        list.add(viewsInfo(keyB, btnB, type));
        list.add(viewsInfo(keyX, btnX, type));
        list.add(viewsInfo(keyY, btnY, type));
        list.add(viewsInfo(keyRS, btnRs, type));
        list.add(viewsInfo(keyLS, btnLs, type));

        return list;
    }

    /**
     * Captures both getX/getY (layout position plus translation) and the four layout edges;
     * reDrawView later rebuilds width and height from the edges and the margins from getX/getY.
     */
    public GameKeyInfoData viewsInfo(DragScaleView view, String labe, String type) {
        GameKeyInfoData data = new GameKeyInfoData();
        data.labe = labe;
        data.getX = (int) view.getX();
        data.getY = (int) view.getY();
        data.bottomPos = view.getBottom();
        data.topPos = view.getTop();
        data.rightPos = view.getRight();
        data.leftPos = view.getLeft();
        data.type = type;
        // Scale is stored as text, so a scale of 1.5 becomes "1.5" and is parsed back with
        // Float.parseFloat.
        data.scaleX = "" + view.getScaleX();
        data.scaleY = "" + view.getScaleY();
        // Visibility is encoded inverted: 0 for VISIBLE, and 1 for INVISIBLE or GONE.
        if (view.getVisibility() == View.VISIBLE) {
            data.visible = 0;
        } else {
            data.visible = 1;
        }
        return data;
    }

    // 布局数据  加载出来
    private void queryDBData() {
        // The clears empty the previous list objects; the fields are then pointed at the lists
        // returned by queryGameView.
        viewList.clear();
        oldList.clear();
        viewList = DBSQLManager.getDBManager(this).queryGameView("common");
        oldList = DBSQLManager.getDBManager(this).queryGameView("old");

        // With no saved "common" layout, the XML positions stay and the first Save must insert.
        if (viewList.size() > 0) {
            layoutView(viewList);
        } else {
            AddViewDataToDb = true;
        }

        if (oldList.size() == 0) {
            saveOldData = true;
        }

    }

    /**
     * 布局组件
     */
    private void layoutView(ArrayList<GameKeyInfoData> list) {
        // Rows are matched by label: unknown labels are skipped, and a repeated label is applied
        // again, so its last row wins.
        for (int i = 0; i < list.size(); i++) {
            GameKeyInfoData data = list.get(i);
            if (btnLt.equals(data.labe)) {
                reDrawView(lt, data);
            } else if (btnLb.equals(data.labe)) {
                reDrawView(lb, data);
            } else if (btnRt.equals(data.labe)) {
                reDrawView(rt, data);
            } else if (btnRb.equals(data.labe)) {
                reDrawView(rb, data);
            } else if (btnDir.equals(data.labe)) {
                reDrawView(dir, data);
            } else if (btnA.equals(data.labe)) {
                reDrawView(keyA, data);
            } else if (btnB.equals(data.labe)) {
                reDrawView(keyB, data);
            } else if (btnX.equals(data.labe)) {
                reDrawView(keyX, data);
            } else if (btnY.equals(data.labe)) {
                reDrawView(keyY, data);
            } else if (btnLs.equals(data.labe)) {
                reDrawView(keyLS, data);
            } else if (btnRs.equals(data.labe)) {
                reDrawView(keyRS, data);
            }
        }
    }

    public void reDrawView(View view, GameKeyInfoData data) {

        // Size comes from the stored edges: left 100, right 260, top 40 and bottom 200 give 160 x
        // 160. The margins then place the key at the stored getX/getY.
        int leftWidth = Math.abs(data.rightPos) - Math.abs(data.leftPos);
        int topHeight = Math.abs(data.bottomPos) - Math.abs(data.topPos);
        // Fresh RelativeLayout params carry no rules from the XML, so the key is positioned only
        // by these margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(leftWidth, topHeight);
        layoutParams.topMargin = data.getY;
        layoutParams.leftMargin = data.getX;
        view.setLayoutParams(layoutParams);
        // Value 1 maps to GONE, so a key that was INVISIBLE when saved comes back as GONE.
        if (data.visible == 1) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Scale is applied only when the scaleX text is present, and scaleY is parsed in the same
        // branch; malformed text makes parseFloat throw NumberFormatException.
        if (!StringUtils.isEmpty(data.scaleX)) {
            view.setScaleX(Float.parseFloat(data.scaleX));
            view.setScaleY(Float.parseFloat(data.scaleY));
        }

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.save_move_key) {
            //保存
            ArrayList<GameKeyInfoData> dataList = getViewInfo("common");
            // The first save inserts all eleven rows and clears the flag; later saves update each
            // "common" row one by one.
            if (AddViewDataToDb) {
                DBSQLManager.getDBManager(this).insertGameInfo(dataList);
                AddViewDataToDb = false;
            } else {
                for (int i = 0; i < dataList.size(); i++) {
                    DBSQLManager.getDBManager(this).updateGameKey(dataList.get(i), "common");
                }
            }
            // The result code is the "from" extra read in initView, or 0 if it was absent.
            setResult(from);
            finish();
        } else if (vid == R.id.cancle_move_key) {
            // Cancel leaves the database untouched, so edits end with the activity.
            finish();
        } else if (vid == R.id.recover_move_key) {
            // 恢复    上次改变的view
            if (viewList.size() > 0) {
                // Recover reapplies the "common" rows read at startup, undoing moves made since;
                // with no saved layout, nothing happens.
                layoutView(viewList);
            }
        } else if (vid == R.id.restore_move_key) {
            // 还原   最开始的view 位置
            if (oldList.size() > 0) {
                // Restore reapplies the "old" layout, either read at startup or snapshotted on
                // first focus.
                layoutView(oldList);
            }
        }
    }


    @Override
    public void onPositionChange(String tags, int left, int top, int right, int bottom) {
        // The key counts as over the delete icon if its bottom-left corner, bottom-right corner or
        // centre falls inside. For example, bounds 100, 200, 260, 360 test (100,360), (260,360)
        // and (180,280).
        if (!deleteAre(left, bottom) && !deleteAre(right, bottom) && !deleteAre(left + (right - left) / 2, top + (bottom - top) / 2)) {
            ivDelete.setVisibility(View.INVISIBLE);
            ivdeN.setVisibility(View.VISIBLE);
        } else {
            ivDelete.setVisibility(View.VISIBLE);
            ivdeN.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void fingerUp(String tags) {
        View view = null;
        if (tags.equals(btnA)) {
            view = keyA;
        } else if (tags.equals(btnB)) {
            view = keyB;
        } else if (tags.equals(btnX)) {
            view = keyX;
        } else if (tags.equals(btnY)) {
            view = keyY;
        } else if (tags.equals(btnLt)) {
            view = lt;
        } else if (tags.equals(btnLb)) {
            view = lb;
        } else if (tags.equals(btnRt)) {
            view = rt;
        } else if (tags.equals(btnRb)) {
            view = rb;
        } else if (tags.equals(btnDir)) {
            view = dir;
        } else if (tags.equals(btnLs)) {
            view = keyLS;
        } else if (tags.equals(btnRs)) {
            view = keyRS;
        }
        // ivDelete is visible only if the last position update overlapped it, so a key released
        // over the icon is hidden with INVISIBLE; a later Save stores it with visible = 1.
        if (ivDelete.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        }
        // The icons are reset for the next drag whether or not a key was hidden.
        ivDelete.setVisibility(View.INVISIBLE);
        ivdeN.setVisibility(View.VISIBLE);
    }
}
