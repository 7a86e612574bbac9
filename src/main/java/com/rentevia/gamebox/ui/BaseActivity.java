package com.rentevia.gamebox.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's screens: gives them a context and the title bar that each layout includes.
 */
public class BaseActivity extends Activity {
    protected Context context = this;

    /** Shows title in the title view and makes the back view close the screen. */
    protected void initTitle(int titleId, int backId, String title) {
        ((TextView) findViewById(titleId)).setText(title);
        findViewById(backId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
