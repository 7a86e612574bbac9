package com.rentevia.gamebox.ui;

import static com.rentevia.gamebox.ui.VIPStart.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.rentevia.gamebox.R;
import com.rentevia.gamebox.ui.h5.TempActivity;
import com.rentevia.gamebox.util.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.VipServer;

@RunWith(RobolectricTestRunner.class)
public class VIPActivityTest {
    private HttpServer server;
    private VIPActivity vip;

    @Before
    public void signIn() throws Exception {
        server = VipServer.start();
        MyApplication.id = "1001";
        MyApplication.username = "player1";
        PayTask.resultStatus = "6001";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void open() throws Exception {
        vip = Robolectric.buildActivity(VIPActivity.class).setup().get();
        settle();
    }

    private void tap(int... ids) throws Exception {
        for (int id : ids) {
            vip.findViewById(id).performClick();
            settle();
        }
    }

    /** Taps charge while the task queue is busy, then taps another tier before the order runs. */
    private void chargeThenPick(int tier) throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        vip.findViewById(R.id.ptb_btn_charge).performClick();
        vip.findViewById(tier).performClick();
        busy.countDown();
        settle();
    }

    private TextView text(int id) {
        return vip.findViewById(id);
    }

    private int color(int id) {
        return vip.getResources().getColor(id);
    }

    /** The last purchase that GameReportHelper logged. */
    private String lastReport() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GameReportHelper");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void opensWithTitleUserAndBalance() throws Exception {
        open();
        assertEquals("超级会员", text(R.id.navigation_title).getText().toString());
        assertEquals(color(R.color.common_green_title), vip.getWindow().getStatusBarColor());
        assertEquals("player1", text(R.id.tv_count_content).getText().toString());
        assertEquals("1200", text(R.id.tv_ptb_content).getText().toString());
    }

    @Test
    public void tierPickHighlightsItAndShowsItsText() throws Exception {
        open();
        tap(R.id.ptb_btn_300);
        assertEquals(color(R.color.common_green_title), text(R.id.ptb_btn_300).getCurrentTextColor());
        assertEquals(color(R.color.common_text_gray_m), text(R.id.ptb_btn_1000).getCurrentTextColor());
        assertEquals(vip.getString(R.string.buyVip_2), text(R.id.buyVip_tv_fanli).getText().toString());
    }

    @Test
    public void channelPickHighlightsIt() throws Exception {
        open();
        tap(R.id.btn_zfb);
        assertEquals(color(R.color.common_green_title), text(R.id.btn_zfb).getCurrentTextColor());
        assertEquals(color(R.color.common_text_gray_m), text(R.id.btn_weixin).getCurrentTextColor());
    }

    @Test
    public void wechatChargeOpensTheOrdersPayPage() throws Exception {
        open();
        tap(R.id.ptb_btn_300);
        chargeThenPick(R.id.ptb_btn_100);
        Intent started = shadowOf(vip).getNextStartedActivity();
        String url = started.getStringExtra("url");
        assertEquals(288, MyApplication.PAY_AMOUNT);
        assertEquals("vip", MyApplication.PAY_TYPE);
        ViewGroup page = Robolectric.buildActivity(TempActivity.class, started).setup().get().findViewById(android.R.id.content);
        WebView webView = (WebView) page.getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?order=1"));
        Intent wechat = shadowOf((Activity) webView.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wechat.getAction());
        assertEquals("weixin://wap/pay?order=1", wechat.getDataString());
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html, html.contains("288元") && html.contains("未支付"));
    }

    @Test
    public void alipayChargeUnpaidToastsFailureAndReportsIt() throws Exception {
        open();
        tap(R.id.btn_zfb, R.id.ptb_btn_charge);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(lastReport().contains("channel=alipay currency=¥ success=false amount=999"));
    }

    @Test
    public void alipayPaidRefreshesBalanceAndReportsSuccess() throws Exception {
        PayTask.resultStatus = "9000";
        open();
        text(R.id.tv_ptb_content).setText("");
        tap(R.id.btn_zfb);
        chargeThenPick(R.id.ptb_btn_100);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("1200", text(R.id.tv_ptb_content).getText().toString());
        assertTrue(lastReport().contains("channel=alipay currency=¥ success=true amount=999"));
    }

    @Test
    public void unknownAccountHasNoBalanceAndServerRefusalIsToastedAndReported() throws Exception {
        MyApplication.id = "9999";
        MyApplication.username = "nobody";
        open();
        assertEquals("", text(R.id.tv_ptb_content).getText().toString());
        tap(R.id.ptb_btn_charge);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(lastReport().contains("channel=wechat currency=¥ success=false"));
        assertEquals(null, shadowOf(vip).getNextStartedActivity());
        ShadowToast.reset();
        tap(R.id.btn_zfb, R.id.ptb_btn_charge);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(lastReport().contains("channel=alipay currency=¥ success=false"));
    }

    @Test
    public void noServerToastsTheLocalError() throws Exception {
        server.stop(0);
        open();
        tap(R.id.ptb_btn_charge);
        assertEquals("微信本地服务器错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(lastReport().contains("channel=wechat currency=¥ success=false"));
    }

    @Test
    public void detailsOpenTheIntroduction() throws Exception {
        open();
        tap(R.id.VIP_detailed);
        Intent started = shadowOf(vip).getNextStartedActivity();
        assertEquals(IntroductionVIPActivity.class.getName(), started.getComponent().getClassName());
        IntroductionVIPActivity introduction = Robolectric.buildActivity(IntroductionVIPActivity.class, started).setup().get();
        assertEquals("超级会员介绍", ((TextView) introduction.findViewById(R.id.navigation_title)).getText().toString());
    }

    @Test
    public void rootHidesKeyboardAndBackClosesTheScreen() throws Exception {
        open();
        assertTrue(((ViewGroup) vip.findViewById(android.R.id.content)).getChildAt(0).performClick());
        assertFalse(vip.isFinishing());
        tap(R.id.iv_back);
        assertTrue(vip.isFinishing());
    }
}
