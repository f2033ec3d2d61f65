/*
 * Shows a share panel with a QR code built from a machine code, a verification code and a device
 * id, plus a second tab of tips, and hands close and refresh requests to the host activity. The
 * values live in static fields set by newInstance and updateView, so every instance shares them
 * and initView reads them when it builds the view. The host activity must implement
 * FragmentSendData. The two titles switch tabs, the machine-code label passes both codes to
 * StringUtils.copy, and the refresh icon, shown only when enabled, asks the host for a new
 * verification code.
 */
package com.pelviza.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelviza.Interface.FragmentSendData;
import com.pelviza.utils.StringUtils;
import com.pelviza.vegarena.R;

/**
 * @fileName: ShareFragment
 * @function: 分享桌面
 */
public class ShareFragment extends Fragment {
    /**
     * These are static rather than per-instance, so any instance, including one the system
     * recreates with the default constructor, shows whatever newInstance or updateView set last.
     */
    private static String machineCode = "";
    private static String verificationCode = "";
    private static boolean refreshVerTag = false;
    private static String devicesUUID;
    private TextView tvShareTitle;
    private TextView tvShareConcert;
    private RelativeLayout rlConcert;
    private RelativeLayout rlShareDesk;
    private TextView tvClose;
    private TextView tvMCode;
    private TextView tvVCode;
    private TextView tvShareDetail;
    private TextView tvConcertDetail;
    private TextView tvConcertDetail2;
    private TextView tvConcertDetail3;
    private ImageView ivRefresh;
    private ImageView ivShareQr;
    private View shareBg;
    private View concertBg;
    private String TAG = "ShareFragment";
    private FragmentSendData sendData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host activity implements FragmentSendData; every
        // close and refresh tap goes through this reference.
        sendData = (FragmentSendData) activity;
    }

    /**
     * Values are stored in the static fields before the fragment is created, and none go into an
     * arguments bundle. The uuid may be null or empty; getDevicesUUId handles both.
     */
    public static ShareFragment newInstance(String mCode, String vCode, String uuid, boolean enable){
        Log.e("ShareFragment", "share uuid =  "+uuid);
        machineCode = mCode;
        verificationCode = vCode;
        devicesUUID = uuid;
        refreshVerTag = enable;
        return new ShareFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        initView(view);
        return view;
    }

    public void initView(View view){
        rlConcert = view.findViewById(R.id.rl_concert);
        rlShareDesk = view.findViewById(R.id.rl_share_pic);
        ivShareQr = view.findViewById(R.id.iv_share_qrcode);
        tvShareDetail = view.findViewById(R.id.tv_share_detail);
        ivRefresh = view.findViewById(R.id.iv_update_vercation);
        tvShareTitle = view.findViewById(R.id.tv_share_title);
        tvShareConcert = view.findViewById(R.id.tv_concert);
        tvConcertDetail = view.findViewById(R.id.tv_concert_detail);
        tvConcertDetail2 = view.findViewById(R.id.tv_concert_detail_2);
        tvConcertDetail3 = view.findViewById(R.id.tv_concert_detail_3);
        tvMCode = view.findViewById(R.id.tv_machine_code_txt);
        tvVCode = view.findViewById(R.id.tv_verification_txt);
        shareBg = view.findViewById(R.id.share_bg_line);
        concertBg = view.findViewById(R.id.concert_bg_line);
        tvClose = view.findViewById(R.id.tv_close_share);
        // One listener class serves all five clickable views and chooses its action by view id.
        tvClose.setOnClickListener(new viewClick());
        tvMCode.setOnClickListener(new viewClick());
        ivRefresh.setOnClickListener(new viewClick());
        tvShareTitle.setOnClickListener(new viewClick());
        tvShareConcert.setOnClickListener(new viewClick());
        Typeface anFont = Typeface.createFromAsset(getActivity().getAssets(), "iconfont.ttf");
        tvClose.setTypeface(anFont);
        tvShareDetail.setText(Html.fromHtml(getResources().getString(R.string.share_detail)));
        tvConcertDetail.setText(Html.fromHtml(getResources().getString(R.string.share_tip_one)));
        tvConcertDetail2.setText(Html.fromHtml(getResources().getString(R.string.share_tip_two)));
        tvConcertDetail3.setText(Html.fromHtml(getResources().getString(R.string.share_tip_there)));
        // The QR payload joins the machine code, the verification code and the id from
        // getDevicesUUId with ';'. For example, codes "123" and "456" with no id give "123;456;".
        StringUtils.createQRImage(StringUtils.getShareUrl(machineCode + ";" + verificationCode + ";" + getDevicesUUId()), ivShareQr);
        Log.e(TAG, "initView: getuuid = "+getDevicesUUId() );
        tvMCode.setText(machineCode);
        tvVCode.setText(verificationCode);
        // refreshVerTag comes from the enable flag passed to newInstance.
        if(refreshVerTag)
            ivRefresh.setVisibility(View.VISIBLE);
        else
            ivRefresh.setVisibility(View.GONE);
    }

    /**
     * The QR and both labels are redrawn from the arguments; the static fields take the new
     * values too, so a later recreation shows the same codes.
     */
    public void updateView(String mCode, String vCode, String uuid){
        machineCode = mCode;
        verificationCode = vCode;
        devicesUUID = uuid;
        // Relies on initView having run, since ivShareQr and both labels are looked up there.
        StringUtils.createQRImage(StringUtils.getShareUrl(mCode + ";" + vCode + ";" + uuid), ivShareQr);
        tvMCode.setText(mCode);
        tvVCode.setText(vCode);
    }

    private String getDevicesUUId(){
        // A null or empty id becomes "", so the payload still has three fields.
        if(StringUtils.isEmpty(devicesUUID))
            return "";
        return StringUtils.firstEight(devicesUUID);
    }

    class viewClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_close_share:
                    sendData.closeShareFragment();
                    break;
                case R.id.tv_share_title:
                    // Each tab shows its own panel and underline, hides the other tab's, brightens
                    // its own title and dims the other.
                    rlShareDesk.setVisibility(View.VISIBLE);
                    rlConcert.setVisibility(View.GONE);
                    tvShareTitle.setTextColor(getActivity().getResources().getColor(R.color.white_tex));
                    tvShareConcert.setTextColor(getActivity().getResources().getColor(R.color.color_6F7076));
                    shareBg.setVisibility(View.VISIBLE);
                    concertBg.setVisibility(View.GONE);
                    break;
                case R.id.tv_concert:
                    rlShareDesk.setVisibility(View.GONE);
                    rlConcert.setVisibility(View.VISIBLE);
                    tvShareConcert.setTextColor(getActivity().getResources().getColor(R.color.white_tex));
                    tvShareTitle.setTextColor(getActivity().getResources().getColor(R.color.color_6F7076));
                    shareBg.setVisibility(View.GONE);
                    concertBg.setVisibility(View.VISIBLE);
                    break;
                case R.id.tv_machine_code_txt:
                    // The text joins the copy_title string, the machine code, a fixed label and
                    // the verification code. The codes are read from the labels, so the text
                    // matches what is on screen.
                    String strName = getString(R.string.copy_title) + tvMCode.getText().toString() + ":\n【验证码】:" + tvVCode.getText().toString() + ":";
                    StringUtils.copy(getActivity(), strName);
                    break;
                case R.id.iv_update_vercation:
                    // This only asks the host for a new code; the labels and the QR change only
                    // when updateView is called.
                    sendData.updateVCode();
                    break;
            }
        }
    }
}
