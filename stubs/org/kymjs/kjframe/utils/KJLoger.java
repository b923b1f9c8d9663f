// Stand-in for KJFrame's org.kymjs.kjframe.utils.KJLoger (the library is not served): debug log lines.
package org.kymjs.kjframe.utils;

import android.util.Log;

public final class KJLoger {

    private KJLoger() {
    }

    public static void debug(String msg) {
        Log.d("debug", msg);
    }
}
