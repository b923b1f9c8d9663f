// Stand-in for xUtils 2's RequestCallBack: HttpUtils.send calls these on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /** Before the request goes out. */
    public void onStart() {
    }

    /** While the response body is read: its length (-1 when not told) and the bytes read so far. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** A failed connection or a status of 300 and above; msg tells which. */
    public abstract void onFailure(HttpException error, String msg);
}
