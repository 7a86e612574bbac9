package com.rentevia.gamebox.util;

import android.app.Application;
import android.provider.Settings;

import com.rentevia.gamebox.R;

/**
 * The app's state: the signed-in user (id, username, set by the sign-in), this app's id, the
 * device id, and the amount and type of the purchase under way.
 */
public class MyApplication extends Application {
    public static String id;
    public static String username;
    public static String appId;
    public static String imei;
    public static int PAY_AMOUNT;
    public static String PAY_TYPE;

    @Override
    public void onCreate() {
        super.onCreate();
        appId = getString(R.string.app_id);
        imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
