/*
 * Sends requests to the app's server through one shared instance: getTTB and the pay-channel
 * methods hand a JSON body to post, which writes it to server_url plus a path and returns the
 * reply text. Network and JSON failures are logged and become null, so callers must check for
 * null. post blocks on the network, so on Android these calls belong off the main thread.
 */
package com.rentevia.gamebox.network;

import android.content.Context;

import com.rentevia.gamebox.R;
import com.rentevia.gamebox.domain.ResultCode;
import com.rentevia.gamebox.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the app's server at the server_url setting. Requests are JSON bodies posted to
 * server_url + path; each method returns null when the request fails.
 */
public class GetDataImpl {
    private static GetDataImpl instance;
    private final Context context;

    private GetDataImpl(Context context) {
        // Keeps the application context rather than the one passed in, so the static instance
        // never holds a screen alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two first calls from different threads still create one instance; once it
     * exists the context argument is ignored.
     */
    public static synchronized GetDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new GetDataImpl(context);
        }
        return instance;
    }

    /** Returns the platform-coin balance of the user that json names. */
    public String getTTB(String json) {
        try {
            // The reply body is returned unparsed; a non-200 reply, such as the 404 the local
            // server gives an unknown account, arrives as an IOException and yields null.
            return post("ttb", json);
        } catch (IOException e) {
            LogUtils.e("getTTB: " + e);
            return null;
        }
    }

    public ResultCode wechatVip(String type, double money, String username, String agentId, String orderId,
                                String appId, String imei, String productname) {
        // Both channel methods send the same request; only the type the caller passes tells the
        // channels apart.
        return vip(type, money, username, agentId, orderId, appId, imei, productname);
    }

    public ResultCode alipayVip(String type, double money, String username, String agentId, String orderId,
                                String appId, String imei, String productname) {
        return vip(type, money, username, agentId, orderId, appId, imei, productname);
    }

    /** Asks the server for a VIP order; its data is what the chosen channel pays with. */
    private ResultCode vip(String type, double money, String username, String agentId, String orderId,
                           String appId, String imei, String productname) {
        try {
            JSONObject request = new JSONObject();
            request.put("type", type);
            request.put("money", money);
            request.put("username", username);
            request.put("agentid", agentId);
            request.put("orderid", orderId);
            request.put("appid", appId);
            request.put("imei", imei);
            request.put("productname", productname);
            // A reply that isn't JSON throws JSONException and yields null; a refusal with code
            // "0" and a msg still yields a ResultCode whose data is null, since optString falls
            // back to the given null.
            JSONObject reply = new JSONObject(post("vip", request.toString()));
            ResultCode resultCode = new ResultCode();
            resultCode.code = reply.optString("code", null);
            resultCode.msg = reply.optString("msg", null);
            resultCode.data = reply.optString("data", null);
            return resultCode;
        } catch (IOException | JSONException e) {
            LogUtils.e("vip: " + e);
            return null;
        }
    }

    private String post(String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.server_url) + path)
                .openConnection();
        try {
            // Requesting output turns the request into a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream finishes the body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // Any status but 200 is treated as a failure, so error bodies are never returned.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    reply.write(buffer, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
