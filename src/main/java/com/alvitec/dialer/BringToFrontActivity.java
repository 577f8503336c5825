/*
 * Shows nothing: it finishes inside onCreate before any layout is set.
 */
package com.alvitec.dialer;

import android.app.Activity;
import android.os.Bundle;

public class BringToFrontActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
