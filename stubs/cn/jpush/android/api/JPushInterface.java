// Stand-in for JPush's JPushInterface (push messages): logs the set-up calls it is given.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debugMode) {
        Log.i(TAG, "setDebugMode " + debugMode);
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }
}
