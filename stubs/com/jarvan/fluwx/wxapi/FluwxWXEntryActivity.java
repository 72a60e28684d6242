// Stand-in for fluwx's WeChat entry activity: WeChat starts it with a response; the real one hands
// the intent to the WeChat SDK, which is not here, so this one logs what WeChat sent and closes.
package com.jarvan.fluwx.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class FluwxWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Log.i("FluwxWXEntryActivity", getClass().getSimpleName() + " handles " + (extras == null ? "[]" : new java.util.TreeSet<>(extras.keySet())));
        finish();
    }
}
