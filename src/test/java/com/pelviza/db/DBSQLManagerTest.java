/*
 * Robolectric tests of DBSQLManager's saved-server and account tables. Each test inserts rows,
 * reads them back with the query methods, then updates or deletes them, checking both the returned
 * flag and the rows left. The tests expect the tables to be empty when a test starts and expect
 * the query methods to return rows in insertion order.
 */
package com.pelviza.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // Clears the static dbsqlManager field first, so getDBManager is not called with an
        // instance an earlier test stored there.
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

    @Test
    public void savedHostAndAccountRowsAreUpdatedAndDeletedById() {
        for (String ip : new String[]{"127.0.0.1", "localhost"}) {
            HostIpData host = new HostIpData();
            host.setIp(ip);
            manager.insertIp(host);
        }
        // Index 1 is the second insert, localhost. Neither host set isSelect, and the test expects
        // it to read back as 0.
        HostIpData edited = manager.queryIP().get(1);
        edited.setDescribe("备用");
        edited.setIsSelect(1);
        assertTrue(manager.updateIp(edited));
        assertEquals("备用", manager.queryIP().get(1).getDescribe());
        assertEquals(1, manager.queryIP().get(1).getIsSelect());
        assertEquals(0, manager.queryIP().get(0).getIsSelect());
        // No row has _id 99, so updateIp must report false instead of success.
        edited.set_id(99);
        assertFalse(manager.updateIp(edited));

        for (String name : new String[]{"demo", "guest"}) {
            AccountNumberData account = new AccountNumberData();
            account.setNickName(name);
            account.setPasswrod("123456");
            assertTrue(manager.insertAccount(account));
        }
        AccountNumberData demo = manager.queryAccount().get(0);
        // An empty password must come back as an empty string, not null.
        demo.setPasswrod("");
        assertTrue(manager.updateNameData(demo));
        assertEquals("", manager.queryAccount().get(0).getPasswrod());
        assertTrue(manager.deleteAccount(manager.queryAccount().get(1).get_id()));
        assertEquals(1, manager.queryAccount().size());
        assertEquals("demo", manager.queryAccount().get(0).getNickName());
        assertFalse(manager.deleteAccount(99));
    }
}
