/*
 * Lets the user rearrange thirteen on-screen gamepad controls by dragging them, hide them by
 * dropping them on a delete icon, and then save, recover, restore or cancel the layout. On
 * creation it reads two layouts from DBSQLManager. The "deskCommon" rows are applied to the views
 * at once, and the "deskOld" rows serve as a fallback; when no fallback exists, the first layout
 * pass records the current positions as one. One set of label constants tags the views, keys the
 * stored rows and maps drag callbacks back to views. Save writes every control's bounds,
 * visibility and scale under "deskCommon".
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.Interface.DeskHandlerInterface;
import com.pelviza.Interface.OnPositionChangeListener;
import com.pelviza.db.DBSQLManager;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.manager.ToastManager;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;
import com.pelviza.view.DragScaleView;

import java.util.ArrayList;

public class EditDeskHandlerFragment extends Fragment implements View.OnClickListener, OnPositionChangeListener {

    /**
     * Single cached instance that newInstance returns until releaseEditFragment clears it.
     */
    private static EditDeskHandlerFragment fragment;
    private DragScaleView freeLt, freeLb, freeRt, freeRb, freeOration, freeA, freeB, freeX, freeY, freeRS, freeLS,
            freeBack, freeStart;
    private ImageView ivDelete, ivDeNor;
    private TextView tvCancel, tvRestore, tvRecover, tvSave;
    private RelativeLayout rlParent;
    /**
     * These labels are set as view tags and stored as each row's label, and layoutMoveView and
     * fingerUp match them back to views, so changing one leaves rows saved under the old value
     * unmatched.
     */
    private final String btnLt = "lt", btnLb = "lb", btnRt = "rt", btnRb = "rb", btnRs = "rs", btnLs = "ls",
            btnDir = "direction", btnA = "btnA", btnB = "btnB", btnX = "btnX", btnY = "btnY", btnStart = "btnStart",
            btnBack = "btnBack";
    /**
     * Static, so each newInstance call replaces the host callback used by the shared instance.
     */
    private static DeskHandlerInterface handlerInterface;

    private String TAG = EditDeskHandlerFragment.class.getSimpleName();
    /**
     * Rows of type "deskCommon" read at creation; recover reapplies them, and they are not re-read
     * after a save.
     */
    private ArrayList<GameKeyInfoData> viewList = new ArrayList<>();
    /**
     * Fallback layout of type "deskOld", reapplied by restore.
     */
    private ArrayList<GameKeyInfoData> oldDeskList = new ArrayList<>();
    /**
     * saveOldData asks the layout listener to record a fallback once; AddViewDataToDb makes the
     * first save insert rows instead of updating them, because no "deskCommon" rows existed.
     */
    private boolean saveOldData = false, AddViewDataToDb = false;

    /**
     * Reuses the cached instance if there is one, but installs the given callback in every case.
     */
    public static EditDeskHandlerFragment newInstance(DeskHandlerInterface handlerInterface) {
        if (fragment == null) {
            fragment = new EditDeskHandlerFragment();
        }
        EditDeskHandlerFragment.handlerInterface = handlerInterface;
        return fragment;
    }

    public static void releaseEditFragment() {
        if (fragment != null) {
            fragment = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.move_key_desk_handler, container, false);
        initView(v);
        // Runs after initView because layoutMoveView needs the view fields; the layout params it
        // sets take effect on the first layout pass.
        getOldViewData();
        // Bounds from getLeft and the like are only meaningful after layout, so the fallback
        // snapshot is taken here. Clearing saveOldData makes it a one-time capture even though the
        // listener stays registered and fires on later layouts. If "deskCommon" rows were applied,
        // the snapshot records that applied layout.
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
               if(saveOldData){
                   ArrayList<GameKeyInfoData> list = getOldViewInfo("deskOld");
                   DBSQLManager.getDBManager(getActivity()).insertGameInfo(list);
                   saveOldData = false;
                   oldDeskList = list;
               }
            }
        });
        ToastManager.showLongToast("编辑手柄");
        return v;
    }

    /**
     * 从数据库中获取上次的布局缓存
     */
    private void getOldViewData() {
        oldDeskList = DBSQLManager.getDBManager(getActivity()).queryGameView("deskOld");
        if(oldDeskList.size() == 0){
            //若库中无旧的布局数据，则在布局完成后把当前布局保存作为后备
            saveOldData = true;
        }
        // An empty result means the first save must insert rather than update.
        viewList = DBSQLManager.getDBManager(getActivity()).queryGameView("deskCommon");
        if (viewList.size() > 0) {
            layoutMoveView(viewList);
        }else {
            AddViewDataToDb = true;
        }
    }

    /**
     * Finds the views, tags each control with its label and routes drag callbacks and clicks to
     * this fragment.
     */
    private void initView(View v) {
        rlParent = v.findViewById(R.id.rl_move_desk_parent);
        freeLb = v.findViewById(R.id.move_desk_lb);
        freeLt = v.findViewById(R.id.move_desk_lt);
        freeRt = v.findViewById(R.id.move_desk_rt);
        freeRb = v.findViewById(R.id.move_desk_rb);
        freeOration = v.findViewById(R.id.move_desk_oration);
        freeA = v.findViewById(R.id.move_desk_a);
        freeB = v.findViewById(R.id.move_desk_b);
        freeX = v.findViewById(R.id.move_desk_x);
        freeY = v.findViewById(R.id.move_desk_y);
        freeRS = v.findViewById(R.id.move_desk_rs);
        freeLS = v.findViewById(R.id.move_desk_ls);
        freeStart = v.findViewById(R.id.move_desk_start);
        freeBack = v.findViewById(R.id.move_desk_back);
        tvCancel = v.findViewById(R.id.cancle_move_key);
        tvSave = v.findViewById(R.id.save_move_key);
        tvRestore = v.findViewById(R.id.restore_move_key);
        tvRecover = v.findViewById(R.id.recover_move_key);
        ivDelete = v.findViewById(R.id.iv_delete_freeview);
        ivDeNor = v.findViewById(R.id.iv_delete_normal);

        freeLt.setTag(btnLt);
        freeLb.setTag(btnLb);
        freeRt.setTag(btnRt);
        freeRb.setTag(btnRb);
        freeOration.setTag(btnDir);
        freeA.setTag(btnA);
        freeB.setTag(btnB);
        freeX.setTag(btnX);
        freeY.setTag(btnY);
        freeStart.setTag(btnStart);
        freeBack.setTag(btnBack);
        freeLS.setTag(btnLs);
        freeRS.setTag(btnRs);
        freeLt.setOnPositionChangeListener(this);
        freeLb.setOnPositionChangeListener(this);
        freeRt.setOnPositionChangeListener(this);
        freeRb.setOnPositionChangeListener(this);
        freeOration.setOnPositionChangeListener(this);
        freeA.setOnPositionChangeListener(this);
        freeB.setOnPositionChangeListener(this);
        freeX.setOnPositionChangeListener(this);
        freeY.setOnPositionChangeListener(this);
        freeStart.setOnPositionChangeListener(this);
        freeBack.setOnPositionChangeListener(this);
        freeRS.setOnPositionChangeListener(this);
        freeLS.setOnPositionChangeListener(this);

        tvCancel.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvRecover.setOnClickListener(this);
        tvRestore.setOnClickListener(this);
        rlParent.setOnClickListener(this);

    }

    /**
     * Matches each row to a control by label; a row with an unknown label is skipped, and a
     * control without a row keeps its current placement.
     */
    private void layoutMoveView(ArrayList<GameKeyInfoData> arrayList) {
        for (int i = 0; i < arrayList.size(); i++) {
            GameKeyInfoData data = arrayList.get(i);
            if (btnLt.equals(data.labe)) {
                reDrawView(freeLt, data);
            } else if (btnLb.equals(data.labe)) {
                reDrawView(freeLb, data);
            } else if (btnRt.equals(data.labe)) {
                reDrawView(freeRt, data);
            } else if (btnRb.equals(data.labe)) {
                reDrawView(freeRb, data);
            } else if (btnDir.equals(data.labe)) {
                reDrawView(freeOration, data);
            } else if (btnA.equals(data.labe)) {
                reDrawView(freeA, data);
            } else if (btnB.equals(data.labe)) {
                reDrawView(freeB, data);
            } else if (btnX.equals(data.labe)) {
                reDrawView(freeX, data);
            } else if (btnY.equals(data.labe)) {
                reDrawView(freeY, data);
            } else if (btnLs.equals(data.labe)) {
                reDrawView(freeLS, data);
            } else if (btnRs.equals(data.labe)) {
                reDrawView(freeRS, data);
            } else if (btnBack.equals(data.labe)) {
                reDrawView(freeBack, data);
            } else if (btnStart.equals(data.labe)) {
                reDrawView(freeStart, data);
            }

        }
    }

    /**
     * Width and height come from the stored edges, e.g. leftPos 100 and rightPos 260 give a width
     * of 160, while the margins come from the stored getX and getY. Visible 1 maps to GONE, so a
     * control hidden on the delete icon (INVISIBLE) comes back as GONE. Scale is applied only when
     * scaleX is non-empty, and scaleY is parsed in that case too.
     */
    public void reDrawView(View v, GameKeyInfoData data) {
        int width = Math.abs(data.rightPos) - Math.abs(data.leftPos);
        int height = Math.abs(data.bottomPos) - Math.abs(data.topPos);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.topMargin = data.getY;
        params.leftMargin = data.getX;
        v.setLayoutParams(params);
        if (data.visible == 1) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(data.scaleX)) {
            v.setScaleX(Float.parseFloat(data.scaleX));
            v.setScaleY(Float.parseFloat(data.scaleY));
        }
    }


    /**
     * Snapshot of all thirteen controls under the given type, used by save.
     */
    public ArrayList<GameKeyInfoData> getViewInfo(String type) {
        ArrayList<GameKeyInfoData> arrayList = new ArrayList<>();
        arrayList.add(viewsInfo(freeLt, btnLt, type));
        arrayList.add(viewsInfo(freeLb, btnLb, type));
        arrayList.add(viewsInfo(freeRt, btnRt, type));
        arrayList.add(viewsInfo(freeRb, btnRb, type));
        arrayList.add(viewsInfo(freeOration, btnDir, type));
        arrayList.add(viewsInfo(freeA, btnA, type));
        arrayList.add(viewsInfo(freeB, btnB, type));
        arrayList.add(viewsInfo(freeX, btnX, type));
        arrayList.add(viewsInfo(freeY, btnY, type));
        arrayList.add(viewsInfo(freeRS, btnRs, type));
        arrayList.add(viewsInfo(freeLS, btnLs, type));
        arrayList.add(viewsInfo(freeStart, btnStart, type));
        arrayList.add(viewsInfo(freeBack, btnBack, type));
        return arrayList;
    }

    /**
     * Same thirteen controls as getViewInfo with the direction pad moved to the end; used for the
     * "deskOld" fallback.
     */
    public ArrayList<GameKeyInfoData> getOldViewInfo(String type) {
        ArrayList<GameKeyInfoData> arrayList = new ArrayList<>();
        arrayList.add(viewsInfo(freeLt, btnLt, type));
        arrayList.add(viewsInfo(freeLb, btnLb, type));
        arrayList.add(viewsInfo(freeRt, btnRt, type));
        arrayList.add(viewsInfo(freeRb, btnRb, type));
        arrayList.add(viewsInfo(freeA, btnA, type));
        arrayList.add(viewsInfo(freeB, btnB, type));
        arrayList.add(viewsInfo(freeX, btnX, type));
        arrayList.add(viewsInfo(freeY, btnY, type));
        arrayList.add(viewsInfo(freeRS, btnRs, type));
        arrayList.add(viewsInfo(freeLS, btnLs, type));
        arrayList.add(viewsInfo(freeStart, btnStart, type));
        arrayList.add(viewsInfo(freeBack, btnBack, type));
        arrayList.add(viewsInfo(freeOration, btnDir, type));
        return arrayList;
    }


    /**
     * getX and getY include any translation, while the edge fields are the layout bounds. Scale is
     * stored as text, e.g. 1.5f becomes "1.5", which reDrawView parses back.
     */
    public GameKeyInfoData viewsInfo(View v, String label, String type) {
        GameKeyInfoData data = new GameKeyInfoData();
        data.labe = label;
        data.getX = (int) v.getX();
        data.getY = (int) v.getY();
        data.bottomPos = v.getBottom();
        data.topPos = v.getTop();
        data.rightPos = v.getRight();
        data.leftPos = v.getLeft();
        data.type = type;
        // Both INVISIBLE and GONE are stored as 1.
        if (v.getVisibility() == View.VISIBLE) {
            data.visible = 0;
        } else {
            data.visible = 1;
        }
        data.scaleX = v.getScaleX() + "";
        data.scaleY = v.getScaleY() + "";
        return data;
    }


    /**
     * @return 判断坐标是否在删除图标区域内
     */
    private boolean deleteAre(int x, int y) {
        // The rect uses the icon's bounds within its own parent, so the points passed in are
        // compared in that frame.
        Rect rect = new Rect();
        rect.left = ivDelete.getLeft();
        rect.right = ivDelete.getRight();
        rect.top = ivDelete.getTop();
        rect.bottom = ivDelete.getBottom();

        return rect.contains(x, y);
    }

    @Override
    public void onPositionChange(String tag, int left, int top, int right, int bottom) {
        // The delete icon is highlighted when the bottom-left corner, the bottom-right corner or
        // the centre of the dragged control lies inside it; for left 40, top 20, right 140, bottom
        // 80 the centre tested is (90, 50).
        if (deleteAre(left, bottom) || deleteAre(right, bottom) || deleteAre(left + (right - left) / 2, top + (bottom - top) / 2)) {
            ivDelete.setVisibility(View.VISIBLE);
            ivDeNor.setVisibility(View.INVISIBLE);
        } else {
            ivDelete.setVisibility(View.INVISIBLE);
            ivDeNor.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fingerUp(String tag) {
        // Resolves the released control from its tag using the same label constants.
        DragScaleView baseView = null;
        if (tag.equals(btnA)) {
            baseView = freeA;
        } else if (tag.equals(btnB)) {
            baseView = freeB;
        } else if (tag.equals(btnX)) {
            baseView = freeX;
        } else if (tag.equals(btnY)) {
            baseView = freeY;
        } else if (tag.equals(btnLt)) {
            baseView = freeLt;
        } else if (tag.equals(btnLb)) {
            baseView = freeLb;
        } else if (tag.equals(btnRt)) {
            baseView = freeRt;
        } else if (tag.equals(btnRb)) {
            baseView = freeRb;
        } else if (tag.equals(btnDir)) {
            baseView = freeOration;
        } else if (tag.equals(btnStart)) {
            baseView = freeStart;
        } else if (tag.equals(btnBack)) {
            baseView = freeBack;
        }else if (tag.equals(btnLs)) {
            baseView = freeLS;
        }else if (tag.equals(btnRs)) {
            baseView = freeRS;
        }
        // A control released while the highlighted icon shows is hidden, not removed, so the next
        // save records it with visible 1.
        if (ivDelete.getVisibility() == View.VISIBLE) {
            baseView.setVisibility(View.INVISIBLE);
        }
        // Resets both icons for the next drag.
        ivDelete.setVisibility(View.INVISIBLE);
        ivDeNor.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel writes nothing to the database before handing back to the host.
        if (id == R.id.cancle_move_key) {
            handlerInterface.editHandler(1);
        } else if (id == R.id.save_move_key) {
            ArrayList<GameKeyInfoData> list = getViewInfo("deskCommon");
            // The first save inserts the rows; later saves pass each of the thirteen rows to
            // updateGameKey with the "deskCommon" type.
            if (AddViewDataToDb){
                DBSQLManager.getDBManager(getActivity()).insertGameInfo(list);
                AddViewDataToDb = false;
            }else {
                for (int i = 0; i < list.size(); i++) {
                    DBSQLManager.getDBManager(getActivity()).updateGameKey(list.get(i),"deskCommon");
                }
            }
            handlerInterface.editHandler(1);
        } else if (id == R.id.recover_move_key) {
            // Recover reapplies the layout loaded at creation, not the most recent save.
            if (viewList.size() > 0) {
                layoutMoveView(viewList);
            }
        } else if (id == R.id.restore_move_key) {
            // Restore reapplies the fallback, which may be the snapshot taken on the first layout
            // pass.
            if (oldDeskList.size() > 0) {
                layoutMoveView(oldDeskList);
            }
        } else if (id == R.id.rl_move_desk_parent) {
        }
    }
}
