/*
 * Posts params as a URL-encoded UTF-8 form body on a background thread and reads the whole reply
 * as UTF-8 text. The AsyncTask steps call the callback in this order: onPreExecute with the stored
 * state, progressUpdate while reading if the length is known, then onPostExecute and dataCallback
 * with the same result. A status other than 200, or any exception, is logged and yields null.
 */
package com.evvara.xo.xuhe_library.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 表单 POST 请求：在后台线程提交 params 到 url，再在主线程把返回内容交给回调（失败时为 null）
 */
public class PostDataTask extends AsyncTask<Void, Integer, String> {

    private static final String TAG = "PostDataTask";
    /**
     * In milliseconds, applied separately to connecting and to each read.
     */
    private static final int TIMEOUT = 10 * 1000;

    public interface PostDataCallback {
        /** 请求开始前，state 为构造时传入的值 */
        void onPreExecute(int state);

        /** 进度 0..100 */
        void progressUpdate(int progress);

        /** 请求结束，result 为返回内容，失败为 null */
        void onPostExecute(String result);

        /** 返回内容，失败为 null */
        void dataCallback(String result);
    }

    private String url;
    private PostDataCallback callback;
    private List<NameValuePair> params;
    private int state;

    /**
     * context 与 flag 保留调用者的签名（调用者都传 mContext、false），请求本身不需要它们
     */
    public PostDataTask(String url, PostDataCallback callback, List<NameValuePair> params, Context context, boolean flag, int state) {
        this.url = url;
        this.callback = callback;
        this.params = params;
        this.state = state;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute(state);
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            // A null params list sends an empty body of length 0.
            byte[] data = params == null ? new byte[0] : URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends Content-Length up front without buffering the body, and
            // it has to be set before getOutputStream is called.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            // Only 200 counts as success; other 2xx codes such as 201 also return null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, url + " -> " + conn.getResponseCode());
                return null;
            }
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
                // getContentLength returns -1 when the length is unknown, and then no progress is
                // published. Example: 2048 of 8192 bytes read publishes 25.
                if (total > 0) {
                    publishProgress(bytes.size() * 100 / total);
                }
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " -> " + e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on the success, error and exception paths alike, releasing the connection.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.progressUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Both callbacks receive the same value, onPostExecute first.
        callback.onPostExecute(result);
        callback.dataCallback(result);
    }
}
