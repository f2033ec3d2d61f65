/*
 * Runs a five-page first-use guide in which one image view cycles through five drawables while two
 * buttons step forward and back. Forwarded key events are handled in disPathClick and clicks in
 * the inner onClick listener, and both paths share currentPager (0 to 4) and both relabel and
 * recolour the buttons as the page changes. On page 0 only lastOneBtn is shown and it acts as the
 * forward button; from page 1, nextOneBtn appears and lastOneBtn goes back. Leaving from the last
 * page removes the fragment on both paths, but only the click path also clears the first-install
 * tip and calls the close interface set in newInstance.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelviza.Interface.ICloseFirstReeFragment;
import com.pelviza.utils.SharePerferenceUtils;
import com.pelviza.vegarena.R;

public class TvFistSeeRookieFragment extends Fragment{
    public static String TAG = "TvFistSeeRookieFragment";
    private Button lastOneBtn,nextOneBtn;
    private ImageView iv;
    /**
     * Holds five drawables indexed by currentPager; it is filled in onCreate, which runs before
     * onResume or any key handling reads it.
     */
    private int[] imageList;
    private int currentPager = 0;
    /**
     * True when the forward button counts as selected, so Enter advances; false when lastOneBtn is
     * selected, so Enter goes back. Only disPathClick reads it, because onClick takes the
     * direction from the clicked view.
     */
    private boolean seeNext = true;
    /**
     * These statics are set by newInstance and shared by all instances; the click path uses them
     * to remove the fragment and report the close.
     */
    private static ICloseFirstReeFragment closeFragmentFace;
    public static String flag;
    static FragmentManager manager;
    /**
     * On the last page, the click path depends on manager and closeFragmentFace having been set by
     * this call.
     */
    public static TvFistSeeRookieFragment newInstance(FragmentManager mManager,ICloseFirstReeFragment mFace){
        TvFistSeeRookieFragment fragment = new TvFistSeeRookieFragment();
        closeFragmentFace = mFace;
        manager = mManager;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageList = new int[]{R.drawable.first_see_1,R.drawable.first_see_2,R.drawable.first_see_3,R.drawable.first_see_4,
            R.drawable.first_see_5};
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the index together with the image and buttons, so a resumed fragment shows page 0.
        currentPager = 0;
        seeNext = true;
        iv.setBackgroundResource(imageList[currentPager]);
        // Page 0 hides the forward button and lets lastOneBtn act as it, which is why lastOneBtn
        // receives the next_one label here.
        nextOneBtn.setVisibility(View.GONE);
        nextOneBtn.setText(getResources().getString(R.string.next_one));
        lastOneBtn.setText(getResources().getString(R.string.next_one));
        lastOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
        lastOneBtn.hasFocus();
        lastOneBtn.requestFocus();
    }

    @Override
    public  View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_tv_first_see_rookie,container,false);
        initView(v);
        return  v;
    }

    void initView(View v){
        iv = (ImageView)v.findViewById(R.id.iv_rookie);
        nextOneBtn = (Button)v.findViewById(R.id.next_one);
        lastOneBtn = (Button)v.findViewById(R.id.last_one);
        nextOneBtn.setOnClickListener(new onClick());
        lastOneBtn.setOnClickListener(new onClick());

        lastOneBtn.hasFocus();
        lastOneBtn.requestFocus();
        // Sizes the image to three fifths of the display in each direction, dividing before
        // multiplying; a 1920 by 1080 display gives 1152 by 648, and a width of 1366 gives 273
        // times 3, which is 819.
        WindowManager windowManager = getActivity().getWindowManager();
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        int width1 = (width/5)*3;
        int height1 = (height/5)*3;

        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.width = width1;
        params.height = height1;
        iv.setLayoutParams(params);

    }
    /**
     * Handles only ACTION_DOWN and returns 1 for every event, key-up included, except when it
     * closes the guide and returns 2. That close removes the fragment through the passed manager
     * only; it does not clear the first-install tip or call the close interface.
     */
    public int disPathClick(KeyEvent event,FragmentManager fragmentManager) {
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ){
                // On page 0, Enter always advances regardless of seeNext, since the only visible
                // button is the forward one; it also reveals nextOneBtn, moves focus to it and
                // relabels lastOneBtn as previous.
                if (currentPager == 0){
                    currentPager++;
                    iv.setBackgroundResource(imageList[currentPager]);
                    lastOneBtn.setText(getActivity().getResources().getString(R.string.previous));
                    lastOneBtn.setTextColor(getResources().getColor(R.color.color_white));
                    nextOneBtn.setVisibility(View.VISIBLE);
                    nextOneBtn.hasFocus();
                    nextOneBtn.requestFocus();
                    nextOneBtn.setText(getActivity().getResources().getString(R.string.next_one));
                    nextOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
                    seeNext = true;
                }else if (currentPager >= 1 && currentPager <=3){
                    // Example: on page 3 with seeNext true, Enter shows image 4 and relabels the
                    // forward button as back; with seeNext false, it shows image 2 instead.
                    if (seeNext){
                        currentPager++;
                        iv.setBackgroundResource(imageList[currentPager]);
                        if (currentPager ==4) {
                            nextOneBtn.setText(getActivity().getResources().getString(R.string.back));
                        }else {
                            nextOneBtn.setText(getActivity().getResources().getString(R.string.next_one));
                        }
                        nextOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
                        lastOneBtn.setTextColor(getResources().getColor(R.color.color_white));
                    }else {
                        currentPager--;
                        iv.setBackgroundResource(imageList[currentPager]);
                        seeNext = false;
                        // Stepping back onto page 0 restores its single-button layout and sets
                        // seeNext to true, so the next Enter advances again.
                        if (currentPager == 0){
                            nextOneBtn.setVisibility(View.GONE);
                            lastOneBtn.setText(getActivity().getResources().getString(R.string.next_one));
                            lastOneBtn.hasFocus();
                            lastOneBtn.requestFocus();
                            seeNext = true;
                        }
                        lastOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
                        nextOneBtn.setTextColor(getResources().getColor(R.color.color_white));
                    }
                }else if (currentPager == 4){
                    // On page 4, Enter with the forward button selected closes the guide. With
                    // lastOneBtn selected, it steps to page 3 and restores the next_one label, and
                    // because seeNext stays false, further Enters keep going back.
                    if (seeNext){
                        FragmentTransaction transaction=fragmentManager.beginTransaction();
                        transaction.remove(this);
                        transaction.commit();
                        return 2;
                    }else {
                        currentPager--;
                        iv.setBackgroundResource(imageList[currentPager]);
                        nextOneBtn.setText(getActivity().getResources().getString(R.string.next_one));
                    }

                }

            }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){

                // Left always selects lastOneBtn, so the next Enter goes back, except on page 0,
                // where Enter advances without reading seeNext.
                seeNext = false;
                lastOneBtn.hasFocus();
                lastOneBtn.requestFocus();
                lastOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
                nextOneBtn.setTextColor(getResources().getColor(R.color.color_white));

            }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                // On page 0 nextOneBtn is hidden, so Right keeps the selection on lastOneBtn
                // instead of moving to it.
                if (currentPager == 0){
                    seeNext = false;
                    lastOneBtn.hasFocus();
                    lastOneBtn.requestFocus();
                    lastOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
                    nextOneBtn.setTextColor(getResources().getColor(R.color.color_white));
                }else {
                    seeNext = true;
                    nextOneBtn.hasFocus();
                    nextOneBtn.requestFocus();
                    nextOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
                    lastOneBtn.setTextColor(getResources().getColor(R.color.color_white));
                }
            }

        }
        return 1;
    }

    /**
     * A single click handler for both buttons that branches on the view id; unlike disPathClick,
     * it ignores seeNext because the clicked button itself gives the direction.
     */
    class onClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            int id = v.getId();
            Log.e(TAG, "onClick: id="+id );
            if (id == R.id.next_one){
                Log.e(TAG, "onClick: next_one， 页= "+currentPager );
                // The forward button is hidden on page 0, so its clicks take effect only on pages
                // 1 to 4, and page 4 finishes the guide.
                if (currentPager>=1 && currentPager <=3){
                    currentPager++;
                    iv.setBackgroundResource(imageList[currentPager]);
                    if (currentPager ==4) {
                        nextOneBtn.setText(getActivity().getResources().getString(R.string.back));
                    }else {
                        nextOneBtn.setText(getActivity().getResources().getString(R.string.next_one));
                    }
                }else if (currentPager == 4){
                    // Uses the static manager from newInstance, then records that the
                    // first-install tip has been shown and tells the listener that the guide is
                    // closed.
                    FragmentTransaction transaction=manager.beginTransaction();
                    transaction.remove(TvFistSeeRookieFragment.this);
                    transaction.commit();
                    SharePerferenceUtils.getInstance().setFirstInstallTip(false);
                    closeFragmentFace.closeFirstFragment();
                }
            }else  if (id == R.id.last_one){
                Log.e(TAG, "onClick: last_one， 页= "+currentPager );
                // On page 0 this button is the forward one, so clicking it advances to page 1 and
                // switches the layout the same way Enter does in disPathClick.
                if (currentPager == 0){
                    currentPager++;
                    iv.setBackgroundResource(imageList[currentPager]);
                    lastOneBtn.setText(getActivity().getResources().getString(R.string.previous));
                    lastOneBtn.setTextColor(getResources().getColor(R.color.color_white));
                    nextOneBtn.setVisibility(View.VISIBLE);
                    nextOneBtn.hasFocus();
                    nextOneBtn.requestFocus();
                    nextOneBtn.setText(getActivity().getResources().getString(R.string.next_one));
                    nextOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
                    seeNext = true;
                }else if (currentPager >= 1 && currentPager <= 4){
                    // Leaving page 4 backwards turns the forward button's label from back into
                    // next_one again.
                    if (currentPager ==4){
                        nextOneBtn.setText(getActivity().getResources().getString(R.string.next_one));
                    }
                    currentPager--;
                    iv.setBackgroundResource(imageList[currentPager]);
                    seeNext = false;
                    if (currentPager == 0){
                        nextOneBtn.setVisibility(View.GONE);
                        lastOneBtn.setText(getActivity().getResources().getString(R.string.next_one));
                        lastOneBtn.setTextColor(getResources().getColor(R.color.color_262626));
                        lastOneBtn.hasFocus();
                        lastOneBtn.requestFocus();
                        seeNext = true;
                    }
                }
            }
        }
    }
}
