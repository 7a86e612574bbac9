/*
 * Shows a fixed layout under the shared title bar, whose back view closes the screen.
 */
package com.rentevia.gamebox.ui;

import android.os.Bundle;

import com.rentevia.gamebox.R;

/**
 * Describes the VIP tiers.
 */
public class IntroductionVIPActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction_vip);
        initTitle(R.id.navigation_title, R.id.iv_back, "超级会员介绍");
    }
}
