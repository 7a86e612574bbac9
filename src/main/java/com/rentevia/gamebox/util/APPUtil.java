/*
 * Two helpers that read app resources: the title-bar green for the status bar, and the agent id,
 * which is therefore fixed at build time.
 */
package com.rentevia.gamebox.util;

import android.app.Activity;
import android.content.Context;
import android.view.Window;

import com.rentevia.gamebox.R;

public class APPUtil {
    /** Colours the status bar like the title bar. */
    public static void settoolbar(Window window, Activity activity) {
        window.setStatusBarColor(activity.getResources().getColor(R.color.common_green_title));
    }

    public static String getAgentId(Context context) {
        return context.getString(R.string.agent_id);
    }
}
