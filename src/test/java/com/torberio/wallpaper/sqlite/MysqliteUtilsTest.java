/*
 * Round-trips subscribed topic ids through MysqliteUtils. It reads them back only through the
 * static Configuration.updateHotIDList, which getUpdate refills.
 */
package com.torberio.wallpaper.sqlite;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torberio.wallpaper.tools.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MysqliteUtilsTest {

    /** Mysqlite creates the table on first open; subscribed topic ids are stored, listed into Configuration.updateHotIDList and removed. */
    @Test
    public void subscribedTopicsAreWrittenListedAndDeleted() {
        Context ct = RuntimeEnvironment.getApplication();
        MysqliteUtils.writeNewsToSql("12", ct);
        MysqliteUtils.writeNewsToSql("34", ct);
        MysqliteUtils.getUpdate(ct);
        // Robolectric gives each test fresh app storage, so only the two ids written here are
        // listed, in the order written.
        assertEquals(Arrays.asList("12", "34"), Configuration.updateHotIDList);

        MysqliteUtils.deleteNewsToSql("12");
        // The list changes only when getUpdate runs, so it is called again before the deletion is
        // checked.
        MysqliteUtils.getUpdate(ct);
        assertEquals(Arrays.asList("34"), Configuration.updateHotIDList);
    }
}
