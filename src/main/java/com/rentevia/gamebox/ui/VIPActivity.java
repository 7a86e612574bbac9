package com.rentevia.gamebox.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.GameReportHelper;
import com.rentevia.gamebox.R;
import com.rentevia.gamebox.domain.PayResult;
import com.rentevia.gamebox.domain.ResultCode;
import com.rentevia.gamebox.network.GetDataImpl;
import com.rentevia.gamebox.ui.h5.TempActivity;
import com.rentevia.gamebox.util.APPUtil;
import com.rentevia.gamebox.util.LogUtils;
import com.rentevia.gamebox.util.MyApplication;
import com.rentevia.gamebox.util.ThreadPoolManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for buying a VIP tier. The user picks one of six tiers and WeChat or Alipay, then charge
 * sends money and productname to the server through the chosen channel.
 */
public class VIPActivity extends BaseActivity implements View.OnClickListener {
    private Button ptb_button_100;
    private Button ptb_button_300;
    private Button ptb_button_500;
    private Button ptb_button_1000;
    private Button ptb_button_5000;
    private Button ptb_button_10000;
    private LinearLayout ptb_ll_4;
    private Button btn_charge;
    /**
     * The starting money and productname (999 and "3") match the ptb_btn_1000 tier, so charge has
     * a valid tier before the user taps one.
     */
    private double money = 999;
    private TextView tv_count_content;
    private TextView tv_ptb_content;
    private TextView tv_fanli;
    private IWXAPI WXapi;
    private boolean isWeixin = true;
    private Button btn_weixin, btn_zfb;
    private String orderid;
    private double orderMoney;
    private static final int RQF_PAY = 1000;
    private JSONObject payData;
    private String productname = "3";
    private ImageView iv_back;
    private TextView navigation_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyvip);
        initView();
        APPUtil.settoolbar(this.getWindow(), this);
        initTitle(R.id.navigation_title, R.id.iv_back, "超级会员");
        refreshTTB();
    }

    /**
     * Fetches the balance for MyApplication.id, sent under key "d", and shows the returned string
     * as is.
     */
    private void refreshTTB() {

        new AsyncTask<Void, Void, String>(){

            @Override
            protected String doInBackground(Void... params) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put("d", MyApplication.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return GetDataImpl.getInstance(VIPActivity.this).getTTB(jo.toString());
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The string is shown unparsed. A null result leaves the view empty.
                tv_ptb_content.setText(s);
            }
        }.execute();

    }

    private void initView() {
        tv_count_content = findViewById(R.id.tv_count_content);
        tv_count_content.setText(MyApplication.username);
        tv_ptb_content = findViewById(R.id.tv_ptb_content);
        tv_fanli = findViewById(R.id.buyVip_tv_fanli);

        ptb_button_100 = findViewById(R.id.ptb_btn_100);
        ptb_button_300 = findViewById(R.id.ptb_btn_300);
        ptb_button_500 = findViewById(R.id.ptb_btn_500);

        ptb_button_1000 = findViewById(R.id.ptb_btn_1000);
        ptb_button_5000 = findViewById(R.id.ptb_btn_5000);
        ptb_button_10000 = findViewById(R.id.ptb_btn_10000);
        ptb_button_100.setOnClickListener(this);
        ptb_button_300.setOnClickListener(this);
        ptb_button_500.setOnClickListener(this);
        ptb_button_1000.setOnClickListener(this);
        ptb_button_5000.setOnClickListener(this);
        ptb_button_10000.setOnClickListener(this);

        VIP_detailed = findViewById(R.id.VIP_detailed);
        VIP_detailed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VIPActivity.this, IntroductionVIPActivity.class);
                startActivity(intent);
            }
        });

        ptb_ll_4 = findViewById(R.id.ptb_ll_4);
        ptb_ll_4.setOnClickListener(this);
        btn_charge = findViewById(R.id.ptb_btn_charge);
        btn_charge.setOnClickListener(this);
        btn_weixin = findViewById(R.id.btn_weixin);
        btn_zfb = findViewById(R.id.btn_zfb);
        btn_weixin.setOnClickListener(this);
        btn_zfb.setOnClickListener(this);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    private TextView VIP_detailed;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ptb_btn_100: {
                // Each tier case highlights its own button, greys the other five, and resets
                // ptb_ll_4 to the plain background.
                ptb_button_100.setBackgroundResource(R.drawable.gift_normal_bg);
                ptb_button_300.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_500.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_1000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_5000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_10000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_ll_4.setBackgroundResource(R.drawable.ttw_edit_two_bg);

                ptb_button_100.setTextColor(getResources().getColor(R.color.common_green_title));
                ptb_button_300.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_500.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_1000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_5000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_10000.setTextColor(getResources().getColor(R.color.common_text_gray_m));

                // Each tier sets money and productname together. ptb_btn_100 is 98/"0", 300 is
                // 288/"1", 500 is 499/"2", 1000 is 999/"3", 5000 is 9999/"4" and 10000 is
                // 10000/"5". The amount sent comes from money, not from the button name.
                money = 98;
                productname = "0";
                tv_fanli.setText(R.string.buyVip_1);
                ptb_ll_4.setSelected(false);
                break;
            }
            case R.id.ptb_btn_300: {

                ptb_button_100.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_300.setBackgroundResource(R.drawable.gift_normal_bg);
                ptb_button_500.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_1000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_5000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_10000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_ll_4.setBackgroundResource(R.drawable.ttw_edit_two_bg);

                ptb_button_100.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_300.setTextColor(getResources().getColor(R.color.common_green_title));
                ptb_button_500.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_1000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_5000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_10000.setTextColor(getResources().getColor(R.color.common_text_gray_m));

                money = 288;
                productname = "1";
                tv_fanli.setText(R.string.buyVip_2);
                ptb_ll_4.setSelected(false);
                break;
            }
            case R.id.ptb_btn_500: {
                ptb_button_100.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_300.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_500.setBackgroundResource(R.drawable.gift_normal_bg);
                ptb_button_1000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_5000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_10000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_ll_4.setBackgroundResource(R.drawable.ttw_edit_two_bg);

                ptb_button_100.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_300.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_500.setTextColor(getResources().getColor(R.color.common_green_title));
                ptb_button_1000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_5000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_10000.setTextColor(getResources().getColor(R.color.common_text_gray_m));

                money = 499;
                productname = "2";
                tv_fanli.setText(R.string.buyVip_3);
                break;
            }
            case R.id.ptb_btn_1000: {
                ptb_button_100.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_300.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_500.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_1000.setBackgroundResource(R.drawable.gift_normal_bg);
                ptb_button_5000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_10000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_ll_4.setBackgroundResource(R.drawable.ttw_edit_two_bg);

                ptb_button_100.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_300.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_500.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_1000.setTextColor(getResources().getColor(R.color.common_green_title));
                ptb_button_5000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_10000.setTextColor(getResources().getColor(R.color.common_text_gray_m));

                money = 999;
                productname = "3";
                tv_fanli.setText(R.string.buyVip_4);
                ptb_ll_4.setSelected(false);
                break;
            }
            case R.id.ptb_btn_5000: {
                ptb_button_100.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_300.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_500.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_1000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_5000.setBackgroundResource(R.drawable.gift_normal_bg);
                ptb_button_10000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_ll_4.setBackgroundResource(R.drawable.ttw_edit_two_bg);

                ptb_button_100.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_300.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_500.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_1000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_5000.setTextColor(getResources().getColor(R.color.common_green_title));
                ptb_button_10000.setTextColor(getResources().getColor(R.color.common_text_gray_m));

                money = 9999;
                productname = "4";
                tv_fanli.setText(R.string.buyVip_5);
                ptb_ll_4.setSelected(false);
                break;
            }
            case R.id.ptb_btn_10000: {
                ptb_button_100.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_300.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_500.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_1000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_5000.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                ptb_button_10000.setBackgroundResource(R.drawable.gift_normal_bg);
                ptb_ll_4.setBackgroundResource(R.drawable.ttw_edit_two_bg);

                ptb_button_100.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_300.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_500.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_1000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_5000.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                ptb_button_10000.setTextColor(getResources().getColor(R.color.common_green_title));

                money = 10000;
                productname = "5";
                tv_fanli.setText(R.string.buyVip_6);
                ptb_ll_4.setSelected(false);
                break;
            }
            case R.id.ptb_btn_charge:
                // The tier is fixed when charge is tapped: the tasks below read these copies, so
                // a tier tapped before they run doesn't change this order.
                final double money = this.money;
                final String productname = this.productname;
                // isWeixin starts true, so WeChat is used until btn_zfb is tapped.
                if (isWeixin) {
                    new AsyncTask<Void, Void, ResultCode>() {
                        @Override
                        protected ResultCode doInBackground(Void... params) {
                            try {
                                return GetDataImpl.getInstance(getApplicationContext()).wechatVip("wx",
                                        money,
                                        MyApplication.username,
                                        APPUtil.getAgentId(context),
                                        getOutTradeNo(),
                                        MyApplication.appId,
                                        MyApplication.imei,
                                        productname);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A failed request returns null, and onPostExecute then takes the
                            // error branch and shows the local message.
                            return null;
                        }

                        @Override
                        protected void onPostExecute(ResultCode resultCode) {
                            super.onPostExecute(resultCode);
                            if (resultCode != null && "1".equals(resultCode.code)) {
                                // All tier amounts are whole numbers, so casting to int loses
                                // nothing. For example, 288.0 becomes 288.
                                MyApplication.PAY_AMOUNT = (int) money;
                                // These are set before TempActivity starts, so they hold this
                                // purchase's amount and type when it runs.
                                MyApplication.PAY_TYPE = "vip";
                                Intent intent = new Intent(context, TempActivity.class);

                                // On success the server's data string is passed on as the "url"
                                // extra. It is not parsed here.
                                intent.putExtra("url", resultCode.data);
                                startActivity(intent);
                                LogUtils.e("微信支付服务器返回数据：：：：：" + resultCode.data);

                            } else {
                                // Building the string from money gives a decimal form, so 98 is
                                // reported as "98.0". The false flag marks the purchase as failed.
                                GameReportHelper.onEventPurchase("vip", money+"", "1", 1, "wechat", "¥", false, (int) money);
                                String msg = "微信本地服务器错误！";
                                // The server's msg is shown only when a result came back and
                                // carries one. Otherwise the local default text is shown.
                                if (null != resultCode && null != resultCode.msg) {
                                    msg = resultCode.msg;
                                }
                                Toast.makeText(VIPActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();

                } else {
                    // The order number and amount are fixed here on the UI thread and stored in
                    // orderid and orderMoney, so the values sent to the server stay afterwards.
                    orderid = getOutTradeNo();
                    orderMoney = money;
                    new AsyncTask<Void, Void, ResultCode>() {

                        @Override
                        protected ResultCode doInBackground(Void... params) {
                            return GetDataImpl.getInstance(VIPActivity.this).alipayVip("zfb",
                                    money,
                                    MyApplication.username,
                                    APPUtil.getAgentId(context),
                                    orderid,
                                    MyApplication.appId,
                                    MyApplication.imei,
                                    productname);

                        }

                        @Override
                        protected void onPostExecute(ResultCode resultCode) {
                            super.onPostExecute(resultCode);
                            // Only code "1" counts as success. Any other code, or no result,
                            // reports a failed purchase and shows a message.
                            if (resultCode != null && resultCode.code.equals("1")) {
                                LogUtils.e("支付宝支付服务器返回数据：：：：：" + resultCode.data);
                                try {
                                    payData = new JSONObject();
                                    // JSONObject.put with a null value removes the key. If the
                                    // server sends no data, getString then throws JSONException
                                    // and the catch shows the retry toast.
                                    payData.put("PRIVATE", resultCode.data);
                                    payTask(payData.getString("PRIVATE"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(VIPActivity.this, "服务端异常请稍后重试！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                GameReportHelper.onEventPurchase("vip", money+"", "1", 1, "alipay", "¥", false, (int) money);
                                String msg = "支付宝本地服务器错误！";
                                if (null != resultCode && null != resultCode.msg) {
                                    msg = resultCode.msg;
                                }
                                Toast.makeText(VIPActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }.execute();
                }

                break;
            case R.id.btn_weixin:
                // Only isWeixin decides the channel at charge time. The background and text colour
                // changes only show the choice.
                isWeixin = true;
                btn_weixin.setBackgroundResource(R.drawable.gift_normal_bg);
                btn_zfb.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                btn_weixin.setTextColor(getResources().getColor(R.color.common_green_title));
                btn_zfb.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                break;
            case R.id.btn_zfb:
                isWeixin = false;
                btn_weixin.setBackgroundResource(R.drawable.ttw_edit_two_bg);
                btn_zfb.setBackgroundResource(R.drawable.gift_normal_bg);
                btn_zfb.setTextColor(getResources().getColor(R.color.common_green_title));
                btn_weixin.setTextColor(getResources().getColor(R.color.common_text_gray_m));
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // "9000" is Alipay's success status. Every other status, including a user
                    // cancel, takes the failure branch.
                    if (resultStatus.equals("9000")) {
                        // The balance is refreshed only after a successful payment.
                        refreshTTB();
                        Toast.makeText(VIPActivity.this, "支付成功！", Toast.LENGTH_SHORT).show();
                        // The amount reported is the one ordered, even if another tier was
                        // tapped since.
                        GameReportHelper.onEventPurchase("vip", orderMoney+"", "1", 1, "alipay", "¥", true, (int) orderMoney);
                    } else {
                        Toast.makeText(VIPActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
                        GameReportHelper.onEventPurchase("vip", orderMoney+"", "1", 1, "alipay", "¥", false, (int) orderMoney);
                    }
                    break;
                }
            }
        }
    };

    // 生成订单号
    private String getOutTradeNo() {
        Random r = new Random();
        // nextInt(9999) gives 0 to 9998, and % 9000 folds that into 0 to 8999, so the suffix
        // always has four digits, 1000 to 9999. For example, 9500 becomes 500 and then 1500.
        // Values 1000 to 1998 come up about twice as often as the rest.
        int result = r.nextInt(9999) % 9000 + 1000;
        // The order number is "yx", then the millisecond clock, then the four-digit suffix. Two
        // calls in the same millisecond differ only by the suffix.
        return "yx" + System.currentTimeMillis() + result;
    }

    private String getSignType() {
        return "sign_type=\"RSA\"";
    }

    private void payTask(final String str) {
        try {
            // payV2 blocks until Alipay finishes, so it runs on a pool thread. Its result is
            // posted to handler so the toast and refresh run on the main thread.
            ThreadPoolManager.getInstance().addTask(new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(VIPActivity.this);
                    Map<String, String> result = alipay.payV2(str, true);

                    Message msg = new Message();
                    msg.what = RQF_PAY;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "支付失败" + e, Toast.LENGTH_SHORT).show();
        }
    }

    private String getNewOrderInfo() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        try {
            sb.append(payData.getString("DEFAULT_PARTNER"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append("\"&out_trade_no=\"");
        sb.append(orderid);
        sb.append("\"&subject=\"");
        sb.append(Uri.decode("购买超级会员"));
        sb.append("\"&body=\"");
        sb.append(Uri.decode("购买超级会员"));
        sb.append("\"&total_fee=\"");
        sb.append(money);
        sb.append("\"&notify_url=\"");
        try {
            sb.append(URLEncoder.encode(payData.getString("URL_NOTIFY_URL"), "UTF-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append("\"&service=\"mobile.securitypay.pay");
        sb.append("\"&_input_charset=\"UTF-8");
        sb.append("\"&payment_type=\"1");
        sb.append("\"&seller_id=\"");
        try {
            sb.append(payData.getString("DEFAULT_SELLER"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sb.append("\"&it_b_pay=\"1m");
        sb.append("\"");
        return sb.toString();
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        // onCreate also calls refreshTTB, so on first start the balance is fetched twice.
        super.onResume();
        refreshTTB();
    }
}
