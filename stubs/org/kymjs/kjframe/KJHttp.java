// Stand-in for KJFrame's org.kymjs.kjframe.KJHttp (the library is not served): GET, form POST and file
// download over HttpURLConnection (so the JVM's http.proxyHost/http.proxyPort apply) on worker
// threads, with the callbacks on the main thread, and a process-wide in-memory response cache.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJHttp {

    /** How long a cached response is served instead of asking the server again (KJFrame's 5 minutes). */
    private static final long CACHE_TIME = 5 * 60 * 1000;

    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(3);
    /** url -> {time stored, body}; shared by every KJHttp, like KJFrame's disk cache. */
    private static final LinkedHashMap<String, Object[]> CACHE = new LinkedHashMap<String, Object[]>();

    public KJHttp() {
        // This stub ignores the HttpConfig given to any constructor, while KJFrame's KJHttp keeps
        // the config it is given and uses it for its requests.
        this(new HttpConfig());
    }

    /** The settings are HttpConfig's static fields, read at each request. */
    public KJHttp(HttpConfig config) {
    }

    public void get(String url, HttpCallBack callback) {
        request(url, null, true, callback);
    }

    public void post(String url, HttpParams params, HttpCallBack callback) {
        post(url, params, true, callback);
    }

    /** A null params posts an empty form. With useCache a fresh cached response for url answers. */
    public void post(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
        request(url, params == null ? "" : params.toFormBody(), useCache, callback);
    }

    /** Drops the cached response of url, so the next request asks the server. */
    public void removeCache(String url) {
        synchronized (CACHE) {
            CACHE.remove(url);
        }
    }

    /**
     * Downloads url into storeFilePath: the data goes to storeFilePath + ".tmp", renamed when
     * complete, so an interrupted download leaves no file under the final name.
     */
    public void download(final String storeFilePath, final String url, final HttpCallBack callback) {
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(storeFilePath);
                File tmp = new File(storeFilePath + ".tmp");
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        fail(callback, code, conn.getResponseMessage());
                        return;
                    }
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    final long count = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buf = new byte[8192];
                        long current = 0;
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            current += n;
                            final long now = current;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onLoading(count, now);
                                }
                            });
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    file.delete();
                    if (!tmp.renameTo(file)) throw new IOException("cannot rename " + tmp + " to " + file);
                    succeed(callback, null);
                } catch (IOException e) {
                    tmp.delete();
                    fail(callback, -1, e.toString());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    /** formBody null means GET. */
    private void request(final String url, final String formBody, final boolean useCache,
                         final HttpCallBack callback) {
        if (useCache) {
            byte[] cached = cached(url);
            if (cached != null) {
                succeed(callback, cached);
                return;
            }
        }
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    if (formBody != null) {
                        byte[] body = formBody.getBytes("UTF-8");
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body);
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    if (code / 100 != 2) {
                        fail(callback, code, conn.getResponseMessage());
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) data.write(buf, 0, n);
                    } finally {
                        in.close();
                    }
                    byte[] result = data.toByteArray();
                    if (useCache) store(url, result);
                    succeed(callback, result);
                } catch (IOException e) {
                    fail(callback, -1, e.toString());
                } finally {
                    if (conn != null) conn.disconnect();
                }
            }
        });
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(HttpConfig.TIMEOUT);
        conn.setReadTimeout(HttpConfig.TIMEOUT);
        return conn;
    }

    private static byte[] cached(String url) {
        synchronized (CACHE) {
            Object[] entry = CACHE.get(url);
            if (entry == null) return null;
            if (System.currentTimeMillis() - (Long) entry[0] > CACHE_TIME) {
                CACHE.remove(url);
                return null;
            }
            return (byte[]) entry[1];
        }
    }

    private static void store(String url, byte[] body) {
        synchronized (CACHE) {
            CACHE.remove(url);
            CACHE.put(url, new Object[]{System.currentTimeMillis(), body});
            long size = 0;
            for (Object[] e : CACHE.values()) size += ((byte[]) e[1]).length;
            for (Iterator<Map.Entry<String, Object[]>> it = CACHE.entrySet().iterator();
                 size > HttpConfig.DISK_CACHE_SIZE && it.hasNext(); ) {
                size -= ((byte[]) it.next().getValue()[1]).length;
                it.remove();
            }
        }
    }

    private static void succeed(final HttpCallBack callback, final byte[] result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    private static void fail(final HttpCallBack callback, final int errorNo, final String strMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(errorNo, strMsg);
            }
        });
    }
}
