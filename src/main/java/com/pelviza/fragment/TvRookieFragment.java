/*
 * Implements a D-pad-driven beginner's guide screen for a TV. It shows a vertical menu of seven
 * items, indexed 0 to 6, and each selection swaps the content area between a download panel, a
 * shared image view and two game submenus. The host activity forwards key events to disPathClick.
 * That method moves currentPager, enters or leaves a submenu through isSame and isDifferent,
 * tracks the highlighted submenu entry in gameGroupId, and opens or closes a full-screen game
 * background. Clicks reach the same views through selectMenu, hideLayout and selectGameGroup, and
 * onCreateView must run before any key is forwarded because every handler uses the views bound in
 * intView.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.vegarena.R;

/**
 * All navigation state lives in instance fields except flag, which is static.
 */
public class TvRookieFragment extends Fragment {
    public static String TAG = "TvRookieFragment";

    public static String FromHome = "FromHome";
    public static String FromMore = "FromMore";
    /**
     * Because it is static, every instance shares it and sees whatever the latest newInstance call
     * passed. Back handling compares it with FromMore, and a null value takes the fragment-removal
     * path.
     */
    public static String flag;

    private TextView tvDown;//下载
    private TextView tvLogin;//登录
    private TextView tvConnect;//连接
    private TextView tvHandle;//手柄
    private TextView tvSame;//同款游戏
    private TextView tvDifferent;//异款游戏
    private TextView tvCustomer;//客服
    private RelativeLayout llSameGameLayout;//同款游戏菜单布局
    private RelativeLayout rlSameGameMain;//同款游戏 主机
    private RelativeLayout rlSameGameFriend;//同款游戏 好友
    private RelativeLayout rlDifGameMain;//异款游戏 主机
    private RelativeLayout rlDifGameFriend;//异款游戏 好友
    private LinearLayout llDifGameLayout;//异款游戏菜单布局

    /**
     * One image view is reused for items 1, 2, 3 and 6; selectMenu swaps its background rather
     * than showing separate views.
     */
    private ImageView iv;
    private LinearLayout llDownLayout;//下载布局
    /**
     * Its visibility serves as the full-screen mode flag. While it is VISIBLE, up, down, left and
     * right are swallowed, and back or enter only close it.
     */
    private RelativeLayout rlAllScreenLayout;//全屏布局

    /**
     * Bound to the btn_login view; clicking it leaves the full-screen background and shows a game
     * submenu again.
     */
    private Button btnBack;

    /**
     * Index of the highlighted menu item, kept within 0..6 by the up/down handlers; the numbering
     * matches the branches of selectMenu.
     */
    private int currentPager = 0;
    private int[] imageList;
    /**
     * True while focus is inside the same-game submenu; up and down then move between entries 1
     * and 2 instead of changing currentPager.
     */
    private boolean isSame = false;
    /**
     * True while focus is inside the different-game submenu; up and down then move between entries
     * 3 and 4.
     */
    private boolean isDifferent = false;

    private TextView tvGroupGame1;
    private TextView tvGroupGame2;
    private TextView tvGroupGame3;
    private TextView tvGroupGame4;

    /**
     * 0 means no submenu entry; 1 and 2 are the same-game main and friend entries, and 3 and 4 the
     * different-game ones. It decides which label setColorGroupGame brightens, which background
     * full screen shows, and which submenu reappears when full screen closes.
     */
    private int gameGroupId = 0;

    /**
     * The caller tag goes into the static field rather than into the fragment's arguments bundle.
     */
    public static TvRookieFragment newInstance(String fromActivity) {
        flag = fromActivity;
        return new TvRookieFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageList = new int[]{R.drawable.rookie_1, R.drawable.rookie_2, R.drawable.rookie_3,
                R.drawable.rookie_4, R.drawable.rookie_5};
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets only the index; the on-screen highlight and the submenu flags are left as they
        // were.
        currentPager = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_rookie, container, false);
        // Views and listeners are bound before the view is returned, so the fields disPathClick
        // uses are set once the fragment is shown.
        intView(view);
        return view;
    }

    /**
     * Looks up every widget by id and gives each clickable one its own onClick listener instance;
     * all instances dispatch the same way, on the view id.
     */
    void intView(View view) {
        iv = view.findViewById(R.id.iv_rookie);
        tvDown = view.findViewById(R.id.tv_down_rookie);
        tvLogin = view.findViewById(R.id.tv_login_rookie);
        tvConnect = view.findViewById(R.id.tv_connect_rookie);
        tvHandle = view.findViewById(R.id.tv_hand_rookie);
        tvSame = view.findViewById(R.id.tv_same_rookie);
        tvDifferent = view.findViewById(R.id.tv_different_rookie);
        tvCustomer = view.findViewById(R.id.tv_costmer_rookie);
        llDownLayout = view.findViewById(R.id.ll_download_rookie_layout);
        llSameGameLayout = view.findViewById(R.id.ll_game_group_same_layout);
        llDifGameLayout = view.findViewById(R.id.ll_game_group_different_layout);
        rlAllScreenLayout = view.findViewById(R.id.rl_game_bg);
        rlSameGameMain = view.findViewById(R.id.rl_game_group_1);
        rlSameGameFriend = view.findViewById(R.id.rl_game_group_2);
        rlDifGameMain = view.findViewById(R.id.rl_game_group_3);
        rlDifGameFriend = view.findViewById(R.id.rl_game_group_4);
        tvGroupGame1 = view.findViewById(R.id.tv_game_group_1);
        tvGroupGame2 = view.findViewById(R.id.tv_game_group_2);
        tvGroupGame3 = view.findViewById(R.id.tv_game_group_3);
        tvGroupGame4 = view.findViewById(R.id.tv_game_group_4);

        btnBack = view.findViewById(R.id.btn_login);

        btnBack.setOnClickListener(new onClick());

        tvDown.setOnClickListener(new onClick());
        tvLogin.setOnClickListener(new onClick());
        tvConnect.setOnClickListener(new onClick());
        tvHandle.setOnClickListener(new onClick());
        tvSame.setOnClickListener(new onClick());
        tvDifferent.setOnClickListener(new onClick());
        tvCustomer.setOnClickListener(new onClick());

        rlSameGameMain.setOnClickListener(new onClick());
        rlSameGameFriend.setOnClickListener(new onClick());
        rlDifGameMain.setOnClickListener(new onClick());
        rlDifGameFriend.setOnClickListener(new onClick());
    }

    /**
     * Handles a key event forwarded by the host activity.
     *
     * @param event   the key event
     * @param manager used to remove this fragment on back
     * @return 1 if handled here, 2 if the fragment was removed, 5 if the caller should handle going back
     */
    public int disPathClick(KeyEvent event, FragmentManager manager) {
        int keyCode = event.getKeyCode();
        // Only up, down and back act on key press. Right, left and enter/center are handled in the
        // else branch, which runs for every action other than ACTION_DOWN, normally the release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Full-screen mode swallows vertical moves, so the index and submenu stay fixed
                // behind it.
                if (rlAllScreenLayout.getVisibility() == View.VISIBLE) {
                    return 1;
                }
                // Inside a submenu, up always selects the first entry (1 here, 3 below) instead of
                // moving the menu. For example, with isSame set and gameGroupId 2, up sets
                // gameGroupId to 1 and highlights the main entry.
                if (isSame) {
                    rlSameGameFriend.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    rlSameGameMain.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    gameGroupId = 1;
                    setColorGroupGame();
                    return 1;
                }
                if (isDifferent) {
                    rlDifGameFriend.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    rlDifGameMain.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    gameGroupId = 3;
                    setColorGroupGame();
                    return 1;
                }
                // Lower bound: at index 0, up does nothing but is still reported as handled.
                if (currentPager > 0) {
                    currentPager--;
                    selectMenu(currentPager);
                }
                return 1;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (rlAllScreenLayout.getVisibility() == View.VISIBLE) {
                    return 1;
                }
                // Inside a submenu, down always selects the second entry, 2 or 4, whatever was
                // selected before.
                if (isSame) {
                    rlSameGameFriend.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    rlSameGameMain.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    gameGroupId = 2;
                    setColorGroupGame();
                    return 1;
                }
                if (isDifferent) {
                    rlDifGameFriend.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    rlDifGameMain.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    gameGroupId = 4;
                    setColorGroupGame();
                    return 1;
                }
                // The upper bound is 6, the customer item. For example, at 5 down moves to 6 and
                // shows the customer image; at 6 it only logs.
                if (currentPager < 6) {
                    currentPager++;
                    selectMenu(currentPager);
                    Log.e(TAG, "下一张 selectMenu = " + currentPager);
                } else {
                    Log.e(TAG, "下一张 selectMenu = " + currentPager);
                }
                return 1;
            }
            // Back first closes full screen if it is open; only a second back leaves the screen.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
                if (rlAllScreenLayout.getVisibility() == View.VISIBLE) {
                    rlAllScreenLayout.setVisibility(View.GONE);
                    // gameGroupId picks the submenu to restore: 1 or 2 reopen the same-game list,
                    // 3 or 4 the different-game list, and 0 restores neither. isSame and
                    // isDifferent stay set, so focus returns inside that submenu.
                    if (gameGroupId == 1 || gameGroupId == 2) {
                        llSameGameLayout.setVisibility(View.VISIBLE);
                    }
                    if (gameGroupId == 3 || gameGroupId == 4) {
                        llDifGameLayout.setVisibility(View.VISIBLE);
                    }
                    return 1;
                }
                // When opened with FromMore, removal is left to the caller by returning 5.
                // Otherwise the fragment removes itself with its own transaction and reports 2.
                if (FromMore.equals(flag)) {
                    return 5;
                } else {
                    FragmentTransaction trans = manager.beginTransaction();
                    trans.remove(this);
                    trans.commit();
                    return 2;
                }
            }
            // Any other key on press is swallowed and reported as handled.
            return 1;
        } else {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {//进入游戏组选择
                // Right enters a submenu only from its own menu item (index 4 or 5), only when not
                // already inside it, and never in full screen. Entering selects the first entry
                // and gives the menu item a distinct drawable to show that focus has moved into
                // the list.
                if (currentPager == 4 && !isSame && rlAllScreenLayout.getVisibility() != View.VISIBLE) {
                    hideLayout();
                    llSameGameLayout.setVisibility(View.VISIBLE);
                    rlSameGameMain.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    rlSameGameFriend.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    tvSame.setBackground(getResources().getDrawable(R.drawable.shape_solid_game_menu_rookie));
                    gameGroupId = 1;
                    setColorGroupGame();
                    isSame = true;
                    return 1;
                }
                // This branch has no early return, but it falls through to the same return value
                // of 1.
                if (currentPager == 5 && !isDifferent && rlAllScreenLayout.getVisibility() != View.VISIBLE) {
                    hideLayout();
                    llDifGameLayout.setVisibility(View.VISIBLE);
                    rlDifGameMain.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    rlDifGameFriend.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    tvDifferent.setBackground(getResources().getDrawable(R.drawable.shape_solid_game_menu_rookie));
                    isDifferent = true;
                    gameGroupId = 3;
                    setColorGroupGame();
                }
                return 1;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // In full screen, left is ignored, so the submenu flags survive until full screen
                // closes.
                if (rlAllScreenLayout.getVisibility() == View.VISIBLE) {
                    return 1;
                }
                // Left leaves whichever submenu is active: its entries lose their highlight, the
                // menu item gets the blue selected drawable back, and gameGroupId returns to 0.
                // The submenu layout itself stays visible.
                if (isSame) {
                    rlSameGameMain.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    rlSameGameFriend.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    tvSame.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    isSame = false;
                    gameGroupId = 0;
                }
                if (isDifferent) {
                    rlDifGameMain.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    rlDifGameFriend.setBackground(getResources().getDrawable(R.drawable.shape_corner_rect));
                    tvDifferent.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    isDifferent = false;
                    gameGroupId = 0;
                }
                return 1;
            } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                // Enter or center in full screen closes it exactly as back does, restoring the
                // submenu chosen by gameGroupId.
                if (rlAllScreenLayout.getVisibility() == View.VISIBLE) {
                    rlAllScreenLayout.setVisibility(View.GONE);
                    if (gameGroupId == 1 || gameGroupId == 2) {
                        llSameGameLayout.setVisibility(View.VISIBLE);
                    }
                    if (gameGroupId == 3 || gameGroupId == 4) {
                        llDifGameLayout.setVisibility(View.VISIBLE);
                    }
                    return 1;
                }

                // Opening full screen needs both the matching index and focus inside that submenu.
                // For example, currentPager 4 with isSame set and gameGroupId 2 shows the game_bg4
                // background.
                if (currentPager == 4) {
                    if (isSame) {
                        hideLayout();
                        rlAllScreenLayout.setVisibility(View.VISIBLE);
                        selectGameGroup(gameGroupId);
                    }
                }
                if (currentPager == 5) {
                    if (isDifferent) {
                        hideLayout();
                        rlAllScreenLayout.setVisibility(View.VISIBLE);
                        selectGameGroup(gameGroupId);
                    }
                }
                return 1;
            } else {
                // Other keys on release are swallowed.
                return 1;
            }
        }
    }


    /**
     * Sets all four group labels to the dim colour, then brightens the one matching gameGroupId; 0
     * or any value outside 1..4 leaves all of them dim. Call it after each change to gameGroupId.
     */
    void setColorGroupGame() {
        tvGroupGame1.setTextColor(getResources().getColor(R.color.color_FFEBECF0));
        tvGroupGame2.setTextColor(getResources().getColor(R.color.color_FFEBECF0));
        tvGroupGame3.setTextColor(getResources().getColor(R.color.color_FFEBECF0));
        tvGroupGame4.setTextColor(getResources().getColor(R.color.color_FFEBECF0));

        if (gameGroupId == 1) {
            tvGroupGame1.setTextColor(getResources().getColor(R.color.color_white));
        } else if (gameGroupId == 2) {
            tvGroupGame2.setTextColor(getResources().getColor(R.color.color_white));
        } else if (gameGroupId == 3) {
            tvGroupGame3.setTextColor(getResources().getColor(R.color.color_white));
        } else if (gameGroupId == 4) {
            tvGroupGame4.setTextColor(getResources().getColor(R.color.color_white));
        }
    }

    /**
     * Clears every menu highlight first, so exactly one item is highlighted for values 0..6. For
     * any other value nothing is highlighted and the content area is left unchanged, because
     * hideLayout is only called inside the branches. The parameter shadows the field of the same
     * name.
     */
    private void selectMenu(int currentPager) {
        setMenuDefaultBg();
        if (currentPager == 0) {//下载 0
            tvDown.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
            tvDown.setTextColor(getResources().getColor(R.color.color_white));

            // hideLayout runs before the new content is shown, so only one content area is visible
            // at a time.
            hideLayout();
            llDownLayout.setVisibility(View.VISIBLE);

        } else if (currentPager == 1) {//登录 1
            tvLogin.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
            tvLogin.setTextColor(getResources().getColor(R.color.color_white));

            hideLayout();
            // Items 1, 2, 3 and 6 share iv and differ only in the background drawable they set.
            iv.setVisibility(View.VISIBLE);
            iv.setBackground(getResources().getDrawable(R.drawable.rookie_bg_login));

        } else if (currentPager == 2) {//连接 2
            tvConnect.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
            tvConnect.setTextColor(getResources().getColor(R.color.color_white));

            hideLayout();
            iv.setVisibility(View.VISIBLE);
            iv.setBackground(getResources().getDrawable(R.drawable.rookie_bg_connect));

        } else if (currentPager == 3) {//手柄 3
            tvHandle.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
            tvHandle.setTextColor(getResources().getColor(R.color.color_white));

            hideLayout();
            iv.setVisibility(View.VISIBLE);
            iv.setBackground(getResources().getDrawable(R.drawable.rookie_bg_handle));

        } else if (currentPager == 4) {//同款游戏 4
            tvSame.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
            tvSame.setTextColor(getResources().getColor(R.color.color_white));
            hideLayout();
            // Shows the submenu without entering it; isSame stays false until right is pressed.
            llSameGameLayout.setVisibility(View.VISIBLE);
        } else if (currentPager == 5) {//异款游戏 5
            tvDifferent.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
            tvDifferent.setTextColor(getResources().getColor(R.color.color_white));
            hideLayout();
            llDifGameLayout.setVisibility(View.VISIBLE);
        } else if (currentPager == 6) {//客服 6
            tvCustomer.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
            tvCustomer.setTextColor(getResources().getColor(R.color.color_white));

            hideLayout();
            iv.setVisibility(View.VISIBLE);
            iv.setBackground(getResources().getDrawable(R.drawable.rookie_bg_customer));
        }

    }

    /**
     * Maps an entry to its full-screen background: 1 to game_bg3, 2 to game_bg4, 3 to game_bg1 and
     * 4 to game_bg2. Any other id keeps the previous background, and callers make the layout
     * visible themselves.
     */
    void selectGameGroup(int groupId) {
        if (groupId == 1) {
            rlAllScreenLayout.setBackground(getResources().getDrawable(R.drawable.game_bg3));
        } else if (groupId == 2) {
            rlAllScreenLayout.setBackground(getResources().getDrawable(R.drawable.game_bg4));
        } else if (groupId == 3) {
            rlAllScreenLayout.setBackground(getResources().getDrawable(R.drawable.game_bg1));
        } else if (groupId == 4) {
            rlAllScreenLayout.setBackground(getResources().getDrawable(R.drawable.game_bg2));
        }
    }

    /**
     * Hides all five content areas, full screen included; callers then show the one they want.
     */
    void hideLayout() {
        iv.setVisibility(View.GONE);
        llSameGameLayout.setVisibility(View.GONE);
        llDifGameLayout.setVisibility(View.GONE);
        llDownLayout.setVisibility(View.GONE);
        rlAllScreenLayout.setVisibility(View.GONE);
    }

    /**
     * Removes the backgrounds and applies the dim text colour to all seven menu items, giving the
     * baseline on which selectMenu highlights one item.
     */
    private void setMenuDefaultBg() {
        tvDown.setBackground(null);
        tvLogin.setBackground(null);
        tvConnect.setBackground(null);
        tvHandle.setBackground(null);
        tvSame.setBackground(null);
        tvDifferent.setBackground(null);
        tvCustomer.setBackground(null);

        tvDown.setTextColor(getResources().getColor(R.color.color_FFBABCCC));
        tvLogin.setTextColor(getResources().getColor(R.color.color_FFBABCCC));
        tvConnect.setTextColor(getResources().getColor(R.color.color_FFBABCCC));
        tvHandle.setTextColor(getResources().getColor(R.color.color_FFBABCCC));
        tvSame.setTextColor(getResources().getColor(R.color.color_FFBABCCC));
        tvDifferent.setTextColor(getResources().getColor(R.color.color_FFBABCCC));
        tvCustomer.setTextColor(getResources().getColor(R.color.color_FFBABCCC));
    }

    /**
     * Dispatches on the clicked view's id, so one class serves all twelve listeners registered in
     * intView.
     */
    class onClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Log.e(TAG, "onClick: id = " + id);
            if (id == R.id.tv_down_rookie) {
                selectMenu(0);
            } else if (id == R.id.tv_login_rookie) {
                selectMenu(1);
            } else if (id == R.id.tv_connect_rookie) {
                selectMenu(2);
            } else if (id == R.id.tv_hand_rookie) {
                selectMenu(3);
            } else if (id == R.id.tv_same_rookie) {
                // These two items also write currentPager, which the btn_login branch and the
                // right and enter key handlers read to pick a submenu.
                currentPager = 4;
                selectMenu(4);
            } else if (id == R.id.tv_different_rookie) {
                currentPager = 5;
                selectMenu(5);
            } else if (id == R.id.tv_costmer_rookie) {
                selectMenu(6);
            } else if (id == R.id.rl_game_group_1) {
                // Each group entry opens full screen with its own background directly; gameGroupId
                // is not changed here.
                hideLayout();
                rlAllScreenLayout.setVisibility(View.VISIBLE);
                selectGameGroup(1);
            } else if (id == R.id.rl_game_group_2) {
                hideLayout();
                rlAllScreenLayout.setVisibility(View.VISIBLE);
                selectGameGroup(2);
            } else if (id == R.id.rl_game_group_3) {
                hideLayout();
                rlAllScreenLayout.setVisibility(View.VISIBLE);
                selectGameGroup(3);
            } else if (id == R.id.rl_game_group_4) {
                hideLayout();
                rlAllScreenLayout.setVisibility(View.VISIBLE);
                selectGameGroup(4);
            } else if (id == R.id.btn_login) {
                hideLayout();
                // Returns to the different-game submenu only when currentPager is 5; every other
                // index, 0 included, brings back the same-game submenu with its menu item
                // highlighted.
                if (currentPager == 5) {
                    tvDifferent.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    tvDifferent.setTextColor(getResources().getColor(R.color.color_white));
                    hideLayout();
                    llDifGameLayout.setVisibility(View.VISIBLE);
                } else {
                    tvSame.setBackground(getResources().getDrawable(R.drawable.shape_solid_blue_menu_rookie));
                    tvSame.setTextColor(getResources().getColor(R.color.color_white));
                    hideLayout();
                    llSameGameLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

}
