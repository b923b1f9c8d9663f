// Stand-in for KJFrame's org.kymjs.kjframe.http.HttpCallBack (the library is not served): KJHttp
// calls these on the main thread.
package org.kymjs.kjframe.http;

import java.nio.charset.Charset;

public abstract class HttpCallBack {

    /** Progress of a download: count is the full length (-1 when unknown), current the bytes so far. */
    public void onLoading(long count, long current) {
    }

    /** The response body; by default handed on as text. A download hands null (its data is in the file). */
    public void onSuccess(byte[] t) {
        if (t != null) {
            onSuccess(new String(t, Charset.forName("UTF-8")));
        }
    }

    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when no response came (strMsg then tells the cause). */
    public void onFailure(int errorNo, String strMsg) {
    }
}
