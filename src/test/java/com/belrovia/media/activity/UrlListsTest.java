/*
 * Runs one shared scenario against UrlHistoryActivity and UrlCollectionsActivity, each backed by
 * its own CacheDao database name. newestFirstDeleteOneClearAll seeds three rows, opens the screen
 * and checks newest-first order. It then deletes the middle row through a long click and a
 * confirmation, clears everything, and reopens the screen to check the empty state. The adapter
 * and the DAO are both checked after each change, so the screen must update its list and its
 * database together.
 */
package com.belrovia.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.belrovia.media.constants.AppConstants;
import com.belrovia.media.db.CacheDao;
import com.belrovia.media.db.UrlHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.danmaku.ijk.media.demo.R;

/** The browser's history and collections screens over the rows the browser tab writes. */
@RunWith(RobolectricTestRunner.class)
public class UrlListsTest {

    /**
     * Adapter items are UrlHistoryItem rows, and getName returns the title passed to insert.
     */
    private static String name(ListView list, int i) {
        return ((UrlHistoryItem) list.getAdapter().getItem(i)).getName();
    }

    private static void confirm() {
        // Confirms the latest dialog, so it must follow the click that opened it.
        ShadowDialog.getLatestDialog().findViewById(R.id.remind_positive).performClick();
    }

    private void newestFirstDeleteOneClearAll(Class<? extends Activity> screen, String db, int listId, int emptyId) {
        CacheDao dao = new CacheDao(RuntimeEnvironment.getApplication(), db);
        for (String page : new String[]{"old", "mid", "new"}) {
            // The rows are inserted as old, mid, new, and the screens should show them in reverse.
            dao.insert(page, "1", "http://" + page + ".example/", "26-01-01");
        }
        Activity a = Robolectric.buildActivity(screen).setup().get();
        ListView list = a.findViewById(listId);
        assertEquals("new", name(list, 0));
        // Index 2 is the last of three rows, the oldest one, "old".
        assertEquals("old", name(list, 2));
        // While rows exist, the empty-state view stays hidden.
        assertEquals(View.GONE, a.findViewById(emptyId).getVisibility());

        // Position 1 is "mid" in the newest-first list; no row view is passed, only the position
        // and the id 1.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        confirm();
        assertEquals(2, list.getAdapter().getCount());
        // Once "mid" is gone, "old" moves from index 2 to index 1.
        assertEquals("old", name(list, 1));
        assertEquals(2, dao.findAll().size());
        // The DAO also returns rows newest first, so "old" is the second of the two left.
        assertEquals("old", dao.findAll().get(1).getName());

        a.findViewById(R.id.url_deleAll).performClick();
        confirm();
        // Clearing all both finishes the screen and empties the table.
        assertTrue(a.isFinishing());
        assertEquals(0, dao.findAll().size());

        // A fresh screen over the empty table shows the empty view and hides the delete-all
        // button.
        Activity empty = Robolectric.buildActivity(screen).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(emptyId).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.url_deleAll).getVisibility());
    }

    @Test
    public void historyNewestFirstDeleteAndClear() {
        newestFirstDeleteOneClearAll(UrlHistoryActivity.class, AppConstants.DB_HISTORY,
                R.id.url_history_lst, R.id.url_history_null);
    }

    @Test
    public void collectionsNewestFirstDeleteAndClear() {
        newestFirstDeleteOneClearAll(UrlCollectionsActivity.class, AppConstants.DB_COLLECTIONS,
                R.id.url_collections_lst, R.id.url_collections_null);
    }
}
