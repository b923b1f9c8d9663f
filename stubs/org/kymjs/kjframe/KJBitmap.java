// Stand-in for KJFrame's org.kymjs.kjframe.KJBitmap (the library is not served): loads an image from
// a URL on a worker thread (HttpURLConnection, so the JVM's proxy settings apply) and shows it in a
// view on the main thread, keeping decoded images in a memory cache.
package org.kymjs.kjframe;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJBitmap {

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    /** Decoded images by URL, up to an eighth of the heap in bytes. */
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    /** The URL each view shows last: a reused list row takes only its latest image. */
    private final Map<View, String> wanted = new WeakHashMap<View, String>();

    /** Shows the image at url in view (an ImageView's image, any other view's background). */
    public void display(final View view, final String url) {
        wanted.put(view, url);
        Bitmap cached = MEMORY.get(url);
        if (cached != null) {
            show(view, cached);
            return;
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) return;
                MEMORY.put(url, bitmap);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(wanted.get(view))) show(view, bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(HttpConfig.TIMEOUT);
            conn.setReadTimeout(HttpConfig.TIMEOUT);
            if (conn.getResponseCode() / 100 != 2) return null;
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            KJLoger.debug("KJBitmap: " + url + " " + e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static void show(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
    }
}
