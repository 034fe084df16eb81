/*
 * Robolectric tests that send raw transactions on the WHITE_LIST interface to a
 * TelephonyWhiteListServiceImpl built over the app Context. One test adds, removes and reads
 * numbers in three lists and checks that the lists stay separate. The other sets the status-bar
 * switch, reads it back, and checks the flags the shadow StatusBarManager ends up holding.
 */
package com.ixnevik.industry.services;

import static com.ixnevik.stub.IxnevikExample.WHITE_LIST;
import static com.ixnevik.stub.IxnevikExample.call;
import static com.ixnevik.stub.IxnevikExample.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.StatusBarManager;
import android.content.Context;
import android.os.IBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatusBarManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TelephonyWhiteListServiceTest {
    private IBinder service;

    @Before
    public void setUp() {
        // A new instance for each test, built directly over the app Context.
        service = new TelephonyWhiteListServiceImpl(RuntimeEnvironment.getApplication());
    }

    @Test
    public void numberIsAddedToAndRemovedFromEachList() throws Exception {
        // add, remove and read codes of the call, SMS and network lists
        int[][] lists = {{1, 2, 4}, {5, 6, 8}, {9, 10, 12}};
        for (int i = 0; i < lists.length; i++) {
            int[] codes = lists[i];
            call(service, WHITE_LIST, codes[0], "10086");
            call(service, WHITE_LIST, codes[0], "1001" + i);
            // For i = 0, adding 10086 and then 10010 reads back as "10010,10086": the newest
            // number comes first and the numbers are joined by commas.
            assertEquals("1001" + i + ",10086", call(service, WHITE_LIST, codes[2]).readString());
            // A comma-separated argument removes several numbers at once; removing 10086 again
            // right after, when it is already gone, still leaves the list empty.
            call(service, WHITE_LIST, codes[1], "10086,1001" + i);
            call(service, WHITE_LIST, codes[1], "10086");
            assertEquals("", call(service, WHITE_LIST, codes[2]).readString());
            call(service, WHITE_LIST, codes[0], "9555" + i);
            assertEquals("9555" + i, call(service, WHITE_LIST, codes[2]).readString());
        }
        // After the loop, each list still holds only its own last number, so adding to one list
        // doesn't touch the others.
        assertEquals("95550", call(service, WHITE_LIST, 4).readString());
        assertEquals("95551", call(service, WHITE_LIST, 8).readString());
    }

    @Test
    public void statusBarSwitchIsSetAndReadBack() throws Exception {
        ShadowStatusBarManager statusBar = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(Context.STATUS_BAR_SERVICE));
        // Code 38 with true makes code 37 read 1, and with false it reads 0.
        call(service, WHITE_LIST, 38, true);
        assertEquals(1, call(service, WHITE_LIST, 37).readInt());
        call(service, WHITE_LIST, 38, false);
        assertEquals(0, call(service, WHITE_LIST, 37).readInt());
        // Polled with waitFor rather than read at once, so the manager's flags may settle after
        // the call returns.
        waitFor(() -> statusBar.getDisableFlags() == StatusBarManager.DISABLE_EXPAND);
        assertEquals(StatusBarManager.DISABLE_EXPAND, statusBar.getDisableFlags());
    }
}
