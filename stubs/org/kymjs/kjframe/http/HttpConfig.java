// Stand-in for KJFrame's org.kymjs.kjframe.http.HttpConfig (the library is not served): the settings
// KJHttp reads at each request.
package org.kymjs.kjframe.http;

public class HttpConfig {

    /** Connect and read timeout of a request, in milliseconds. */
    public static int TIMEOUT = 5 * 60 * 1000;

    /** Most bytes the response cache holds; the oldest entries go first. */
    public static int DISK_CACHE_SIZE = 5 * 1024 * 1024;
}
