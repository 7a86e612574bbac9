/*
 * Runs the VIP screen end to end and reports it as text: start drives the screen and the taps,
 * settle waits for background work after each step, and print walks the view tree. VIPActivityTest
 * shares settle. The server is stopped in a finally block so its fixed port is freed even when a
 * tap throws.
 */
package com.rentevia.gamebox.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.rentevia.gamebox.R;
import com.rentevia.gamebox.util.MyApplication;
import com.rentevia.gamebox.util.ThreadPoolManager;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.VipServer;

/**
 * The app's start, with Robolectric as its host: `mvn test -Dtest=VIPStart`. It starts the
 * replacement server, signs in as -Did / -Dusername (an account of stubs/server/accounts.txt by
 * default), opens the VIP screen and prints what it shows. -Dtaps=id,id,... taps those views in
 * turn and prints the screen, the latest toast and any screen it opened. The VIP screen is saved
 * as screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp-mdpi")
public class VIPStart {
    @Test
    public void start() throws Exception {
        HttpServer server = VipServer.start();
        try {
            // Sends Log output, including GameReportHelper's purchase lines, to the console.
            ShadowLog.stream = System.out;
            MyApplication.id = System.getProperty("id", "1001");
            MyApplication.username = System.getProperty("username", "player1");
            VIPActivity vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
            settle();
            print(vip.getWindow().getDecorView());
            for (String tap : System.getProperty("taps", "").split(",")) {
                // An unset taps property splits to one empty name, skipped here, as are gaps such
                // as a,,b.
                if (tap.isEmpty()) {
                    continue;
                }
                System.out.println("> tap " + tap);
                // Tap names are resource entry names such as ptb_btn_charge, turned into ids at
                // run time; an unknown name resolves to 0.
                vip.findViewById(vip.getResources().getIdentifier(tap, "id", vip.getPackageName())).performClick();
                settle();
                print(vip.getWindow().getDecorView());
                // Toasts are never reset, so this can repeat one shown by an earlier tap.
                System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
                Intent next = shadowOf(vip).getNextStartedActivity();
                if (next != null) {
                    System.out.println("> opened " + next.getComponent().getShortClassName());
                    // The opened screen is built from its own intent, so its extras are in effect.
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    print(Robolectric.buildActivity(type, next).setup().get().getWindow().getDecorView());
                }
                // Once the back view closes the screen, the remaining taps are skipped.
                if (vip.isFinishing()) {
                    System.out.println("> the VIP screen closed");
                    break;
                }
            }
            View screen = vip.getWindow().getDecorView();
            // With the mdpi qualifier one dp is one pixel, and native graphics mode draws real
            // pixels into this bitmap.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop(0);
        }
    }

    /** Lets the background work and the main looper run until nothing is left to do. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Idles the main looper, then counts threads running in AsyncTask's pool and the app's
        // pool; it exits only after three quiet checks in a row, about 20 ms apart, because a
        // finishing task may post to the main looper, which can start more work. For example busy,
        // quiet, busy, quiet, quiet, quiet ends after the sixth check.
        for (int quiet = 0; quiet < 3; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = tasks.getActiveCount() + ThreadPoolManager.getInstance().getActiveCount() > 0;
            quiet = busy ? 0 : quiet + 1;
        }
        // Runs whatever the last task posted after the final check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts under view, the highlighted ones marked, and a WebView's page. */
    static void print(View view) {
        // Checked before ViewGroup, since a WebView is one and would otherwise be walked instead
        // of printed.
        if (view instanceof WebView) {
            System.out.println("  WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            boolean highlighted = text.getCurrentTextColor() == view.getResources().getColor(R.color.common_green_title);
            System.out.println("  " + (view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ")
                    + text.getText() + (highlighted ? "  (selected)" : ""));
        }
    }
}
