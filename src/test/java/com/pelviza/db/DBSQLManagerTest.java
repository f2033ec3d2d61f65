package com.pelviza.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DBSQLManagerTest {

    private DBSQLManager manager;

    @Before
    public void setUp() {
        DBSQLManager.dbsqlManager = null;
        manager = DBSQLManager.getDBManager(RuntimeEnvironment.getApplication());
    }

    @Test
    public void savedHostIsReadBackAndDeletedByIp() {
        HostIpData host = new HostIpData();
        host.setIp("127.0.0.1");
        host.setPort("443");
        host.setDescribe("office");
        host.setIsSelect(1);
        host.setBackStage(1);
        assertTrue(manager.insertIp(host));

        ArrayList<HostIpData> hosts = manager.queryIP();
        assertEquals(1, hosts.size());
        assertEquals("127.0.0.1", hosts.get(0).getIp());
        assertEquals("443", hosts.get(0).getPort());
        assertEquals(1, hosts.get(0).getBackStage());

        assertTrue(manager.deleteIp("127.0.0.1"));
        assertEquals(0, manager.queryIP().size());
    }
}
