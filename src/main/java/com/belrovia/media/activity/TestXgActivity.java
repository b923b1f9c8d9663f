/*
 * Shows the activity_test_xg layout and does nothing else.
 */
package com.belrovia.media.activity;

import android.app.Activity;
import android.os.Bundle;

import tv.danmaku.ijk.media.demo.R;

public class TestXgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_xg);
    }
}
