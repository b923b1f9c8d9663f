/*
 * Opens the app in Robolectric from its launch intent. It builds each activity that was started,
 * in turn, until one starts nothing more. It then optionally idles the main looper for
 * launch.seconds seconds and prints the last activity's visible view tree, followed by every
 * dialog still showing. print() walks the tree depth-first and indents each level by two spaces.
 */
package com.belrovia.media.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host (Robolectric) the way the launcher does, follows the activities it opens,
 * and prints the screen reached with its views. Not a test of its own (Surefire's patterns skip it):
 * run it with `mvn -q test -Dtest=LaunchApp [-Dlaunch.seconds=N]` (README).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // the host's external storage: 4 GB, half of it free
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        Context ctx = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the app's own manifest through the package manager.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Activity activity = null;
        // Each round builds the activity the intent names and passes it the intent so its extras
        // arrive. The loop stops when no activity was started or the intent has no explicit
        // component.
        while (intent != null && intent.getComponent() != null) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("started " + cls.getName());
            intent = shadowOf(activity).getNextStartedActivity();
        }
        long seconds = Long.getLong("launch.seconds", 0L);
        // Each round idles 100 ms of looper time and sleeps 100 ms, so -Dlaunch.seconds=3 gives 30
        // rounds; the default 0 skips the wait.
        for (long i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        System.out.println("screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    private static void print(View view, String indent) {
        // Invisible or gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        try {
            // Positive ids are printed by resource entry name. An id missing from the resources
            // falls back to its number, and an id of 0 or below prints nothing.
            id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (android.content.res.Resources.NotFoundException e) {
            id = " #" + view.getId();
        }
        // Any TextView subclass, such as a Button or EditText, also prints its text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
