// Stand-in for xUtils 2's ResponseInfo: what HttpUtils.send hands to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /** The response body (for RequestCallBack<String>, the text in the configured charset). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
