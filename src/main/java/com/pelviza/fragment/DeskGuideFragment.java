/*
 * Three-step guide fragment: each panel has a next text, and a tap hides the current panel and
 * shows the next. The order runs from rlDrag to rlFloat to rlSet, and the last tap calls
 * closeGuide on the interface set through setCloseInterface. The inflated view is cached, so later
 * onCreateView calls return the same tree and keep whichever panel was showing.
 */
package com.pelviza.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.Interface.ICloseGuideFragment;
import com.pelviza.vegarena.R;

public class DeskGuideFragment extends Fragment {

    private TextView nextFloat;
    private TextView nextSet;
    private TextView nextDrag;
    private RelativeLayout rlFloat;
    private RelativeLayout rlSet;
    private RelativeLayout rlDrag;
    private View viewParent;
    private ICloseGuideFragment closeFragment;

    /**
     * The framework needs a public no-argument constructor to re-create the fragment. In that case
     * closeFragment is not restored and must be set again.
     */
    public DeskGuideFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * This must be called before the last step is tapped, because the tap calls closeGuide
     * directly without a null check.
     */
    public void setCloseInterface(ICloseGuideFragment closeFragment){
    this.closeFragment=closeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only once, but initView still runs on every call, so views are looked
        // up again and given fresh listeners each time.
        if(viewParent==null) {
            viewParent = inflater.inflate(R.layout.fragment_desk_guide, container, false);
        }
        initView(viewParent);
        return viewParent;
    }
    private void initView(View view) {
        rlFloat= (RelativeLayout) view.findViewById(R.id.rl_desk_guide);
        rlSet=(RelativeLayout)view.findViewById(R.id.rl_desk_guide_set);
        rlDrag= (RelativeLayout) view.findViewById(R.id.rl_desk_guid_float);
        nextFloat= (TextView) view.findViewById(R.id.tv_next);
        nextSet= (TextView) view.findViewById(R.id.tv_next_set);
        nextDrag= (TextView) view.findViewById(R.id.tv_next_float);
        nextDrag.setOnClickListener(new viewClick());
        nextSet.setOnClickListener(new viewClick());
        nextFloat.setOnClickListener(new viewClick());
    }
    class viewClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            // tv_next_float belongs to the first step: it hides rlDrag and shows rlFloat.
            if(i == R.id.tv_next_float){
                rlDrag.setVisibility(View.GONE);
                rlFloat.setVisibility(View.VISIBLE);
            }else if(i == R.id.tv_next){
                rlFloat.setVisibility(View.GONE);
                rlSet.setVisibility(View.VISIBLE);
                Log.e("tag", "onClick: set" );
            }else if(i == R.id.tv_next_set){
                Log.e("tag", "onClick: 回到桌面" );
                closeFragment.closeGuide();
            }
        }
    }
}
