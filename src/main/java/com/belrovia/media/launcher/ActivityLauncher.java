/*
 * Starts an activity of the given class and puts any arguments into the intent under the extra
 * "bundle".
 */
package com.belrovia.media.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 启动界面, 参数放在 extra "bundle" 里 (被启动的界面用 getBundleExtra("bundle") 读取)
 */
public class ActivityLauncher {

    public static void launch(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        // With a null bundle no extra is added, so the started screen's getBundleExtra("bundle")
        // returns null.
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launch, under a second name.
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
        launch(context, cls, bundle);
    }
}
