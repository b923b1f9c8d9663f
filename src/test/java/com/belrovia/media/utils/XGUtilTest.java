/*
 * Tests XGUtil's stored lists and link handling. It uses XGApplication's static fields, set by
 * hand, as the shared record of the running download. Saved rows read back equal, and stopTask
 * changes a row only when a task is marked running. playXG splits a link into player, ad and
 * referer extras and records the link in the history list.
 */
package com.belrovia.media.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrovia.media.application.XGApplication;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class XGUtilTest {

    @Test
    public void listsPersistAndStopTaskStopsOnlyTheActiveTask() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        List<Map<String, String>> rows = XGUtil.loadList(a); // never null
        // The row is copied into a HashMap because singletonMap cannot be changed and the put
        // below would throw.
        rows.add(new HashMap<>(Collections.singletonMap("running", "started")));
        rows.get(0).put("tid", "7");
        XGUtil.saveList(rows, a);
        XGApplication.isDownTask = false;
        XGApplication.currentUrl = null;
        XGUtil.stopTask(a); // nothing runs: nothing changes
        assertEquals(rows, XGUtil.loadList(a));
        // A running download at index 0 lets stopTask find its row; afterwards the row reads
        // stopped, and currentUrl and selectedIndex are reset to null and -1.
        XGApplication.isDownTask = true;
        XGApplication.currentUrl = "ftp://h/a.mp4";
        XGApplication.selectedIndex = 0;
        XGUtil.stopTask(a);
        assertEquals("stopped", XGUtil.loadList(a).get(0).get("running"));
        assertNull(XGApplication.currentUrl);
        assertEquals(-1, XGApplication.selectedIndex);
    }

    @Test
    public void playXGDecodesAndSplitsTheLink() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String link = "xg://m.videoapp.example/a.mp4%7Chttp%3A%2F%2Fad%7Cxghome%3A%2F%2Fr";
        XGUtil.playXG(link, a, 9);
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals("http://127.0.0.1:8083/a.mp4", play.getStringExtra("uri"));
        assertEquals("http://ad", play.getStringExtra("ad"));
        assertEquals("xghome://r", play.getStringExtra("refer"));
        assertEquals("ftp://m.videoapp.example/a.mp4", play.getStringExtra("newurl"));
        // History keeps the link as given, still encoded, not the decoded parts.
        assertEquals(link, XGUtil.loadHistoryList(a).get(0).get("url"));
    }
}
