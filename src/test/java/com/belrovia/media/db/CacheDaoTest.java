/*
 * Checks CacheDao on its own: two inserted pages come back from findAll newest first with their
 * name, url and time. exists matches on the name column, not the URL, and deleteByName removes
 * only the named row.
 */
package com.belrovia.media.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The browser's page store, used the way BrowserOpenFragment records each page it loads. */
@RunWith(RobolectricTestRunner.class)
public class CacheDaoTest {

    @Test
    public void pagesComeBackNewestFirstAndAreFoundAndDeletedByName() {
        // A separate database name keeps these rows apart from the app's history and collections
        // stores.
        CacheDao dao = new CacheDao(RuntimeEnvironment.getApplication(), "history_test");
        dao.insert("First", "100", "http://a.example/", "2026-12-01");
        dao.insert("Second", "200", "http://b.example/", "2026-12-02");

        List<UrlHistoryItem> rows = dao.findAll();
        assertEquals(2, rows.size());
        assertEquals("Second", rows.get(0).getName());
        assertEquals("http://b.example/", rows.get(0).getUrl());
        assertEquals("2026-12-02", rows.get(0).getTimes());
        assertEquals("First", rows.get(1).getName());

        assertTrue(dao.exists("First"));
        // The URL of an existing row is not found, which shows that exists looks rows up by name.
        assertFalse(dao.exists("http://a.example/"));
        dao.deleteByName("First");
        assertFalse(dao.exists("First"));
        assertEquals(1, dao.findAll().size());
    }
}
