// Stand-in for xUtils 2's HttpUtils: sends a request on a worker thread (HttpURLConnection, so the
// JVM's proxy settings apply) and reports to the RequestCallBack on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    /** Least time between two onLoading reports, in ms. */
    private static final long LOADING_RATE = 1000;

    private String responseTextCharset = "UTF-8";
    private int threadPoolSize = 3;
    private int soTimeout = 15 * 1000;
    private int timeout = 15 * 1000;
    private ExecutorService executor;

    public HttpUtils configResponseTextCharset(String charSet) {
        responseTextCharset = charSet;
        return this;
    }

    /**
     * This stub reads the pool size only when the first send builds the pool, so a later call
     * changes nothing, while xUtils's HttpUtils resizes its pool on each call.
     */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        this.threadPoolSize = threadPoolSize;
        return this;
    }

    /** Read timeout, in ms. */
    public HttpUtils configSoTimeout(int timeout) {
        soTimeout = timeout;
        return this;
    }

    /** Connect timeout, in ms. */
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Sends the request off the main thread; onStart, onLoading and then onSuccess with the body
     * as text (in the configured charset) or onFailure follow on the main thread.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, RequestParams params,
                         final RequestCallBack<T> callBack) {
        // This stub ignores params and returns nothing, while xUtils's send writes the params into
        // the request and returns an HttpHandler that can cancel it.
        final Handler main = new Handler(Looper.getMainLooper());
        executor().execute(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onStart();
                    }
                });
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(soTimeout);
                    conn.setRequestMethod(method.name());
                    if (method == HttpRequest.HttpMethod.POST) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        conn.getOutputStream().close();
                    }
                    int status = conn.getResponseCode();
                    if (status >= 300) {
                        String reason = status + " " + conn.getResponseMessage();
                        // The status code is kept only in the message text here, while xUtils's
                        // HttpException also carries it as its exception code.
                        fail(main, callBack, new HttpException(reason), reason);
                        return;
                    }
                    final long total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    long lastReport = System.currentTimeMillis();
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                        if (System.currentTimeMillis() - lastReport >= LOADING_RATE) {
                            lastReport = System.currentTimeMillis();
                            loading(main, callBack, total, body.size());
                        }
                    }
                    in.close();
                    loading(main, callBack, total, body.size());
                    @SuppressWarnings("unchecked")
                    final T result = (T) new String(body.toByteArray(), responseTextCharset);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<T>(result));
                        }
                    });
                } catch (Exception e) {
                    fail(main, callBack, new HttpException(e), e.getMessage() != null ? e.getMessage() : e.toString());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "HttpUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    private static void loading(Handler main, final RequestCallBack<?> callBack, final long total, final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException error, final String msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }
}
