/*
 * Tests that LruCacheWrapper fetches an image over HTTP on first request, stores it, and answers
 * through a Handler message whose arg1 carries the caller's value. A second request returns the
 * same Bitmap object without waiting on the network. After clearCache the size reads 0 and the
 * next request fetches a new Bitmap. The image is served from a temporary data folder by the local
 * server.
 */
package com.belrovia.media.utils.cache;

import static org.junit.Assert.*;

import android.os.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import standin.server.StandInServerRule;

@RunWith(RobolectricTestRunner.class)
public class LruCacheWrapperTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    @Rule public StandInServerRule server = new StandInServerRule();

    @Test public void downloadsToDiskThenServesFromMemory() throws Exception {
        File data = tmp.newFolder("data");
        new File(data, "images").mkdir();
        // The file sits under images/ so that the request path /images/dot.png maps to it.
        Files.write(new File(data, "images/dot.png").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg=="));
        server.start(data);
        final List<Message> got = new ArrayList<Message>();
        // Each message is copied with Message.obtain because the looper recycles the dispatched
        // message once the callback returns.
        Handler handler = new Handler(Looper.getMainLooper(), m -> got.add(Message.obtain(m)));
        LruCacheWrapper cache = LruCacheWrapper.create();
        cache.open(RuntimeEnvironment.getApplication(), tmp.newFolder("cache"), 1, 1, LruCacheWrapper.CACHE_SIZE_5M);
        String url = "http://m.videoapp.example/images/dot.png";
        cache.getBitmapFromCache(url, handler, 7, 1);
        // The first request completes off the main thread, so the test polls, idling the looper,
        // until a message arrives.
        StandInServerRule.await(() -> !got.isEmpty());
        assertEquals(7, got.get(0).arg1);
        assertEquals(3, ((android.graphics.Bitmap) got.get(0).obj).getWidth());
        assertTrue(cache.getCacheSize() > 0);
        cache.getBitmapFromCache(url, handler, 8, 1);
        // A single idle is enough here, since the answer comes from memory with no download.
        ShadowLooper.idleMainLooper();
        assertEquals(8, got.get(1).arg1);
        // The identical object shows that the second answer came from the memory cache.
        assertSame(got.get(0).obj, got.get(1).obj);

        cache.clearCache(); // both caches emptied, the wrapper still answers
        assertEquals(0, cache.getCacheSize());
        cache.getBitmapFromCache(url, handler, 9, 1);
        assertNotNull(StandInServerRule.await(() -> got.size() > 2));
        // A different object shows that the image was fetched and decoded again after clearing.
        assertNotSame(got.get(0).obj, got.get(2).obj);
        assertTrue(cache.getCacheSize() > 0);
    }
}
