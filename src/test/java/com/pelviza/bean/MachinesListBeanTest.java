package com.pelviza.bean;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.TestKit;
import com.pelviza.utils.MyApplication;
import com.pelviza.vegarena.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MachinesListBeanTest {

    /** The state a desktop list row shows for a running desktop with that IP. */
    private String runningState(String ip) throws InterruptedException {
        MyApplication app = MyApplication.getInstance();
        MachinesListBean.machineInfo desktop = new MachinesListBean().new machineInfo();
        desktop.state = "RUNNING";
        desktop.nic = desktop.deskIp(ip);
        TextView state = new TextView(app);
        desktop.setVmState(desktop.state, desktop.getIp(), state, new ImageView(app));
        TestKit.await(() -> state.getText().length() > 0);
        return state.getText().toString();
    }

    /** Started (green) only when the desktop's IP answers; one no ping reaches (a documentation address) stays
     * readying. */
    @Test
    public void aRunningDesktopShowsStartedOnlyWhenItsIpAnswers() throws Exception {
        assertEquals(MyApplication.getInstance().getString(R.string.already_open), runningState("127.0.0.1"));
        assertEquals(MyApplication.getInstance().getString(R.string.readying), runningState("198.51.100.1"));
    }
}
