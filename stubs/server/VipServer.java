// Replacement for the app's server, which can't be had here: a small working server on this
// machine, at the port of the app's server_url setting. It holds the accounts of accounts.txt
// (id, user name, balance) and keeps the VIP orders it makes in memory. Every order stays unpaid:
// the pay page stands in for WeChat's H5 pay page and takes no payment.
// Run alone: java stubs/server/VipServer.java (from the project's root).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VipServer {
    static final int PORT = 8765;
    /** The price of each tier, by productname "0" to "5". */
    static final String[] PRICES = {"98", "288", "499", "999", "9999", "10000"};
    static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    public static HttpServer start() throws IOException {
        Map<String, String> balances = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/accounts.txt"))) {
            String[] account = line.trim().split("\\s+");
            balances.put(account[0], account[2]);
            names.put(account[1], account[0]);
        }
        Map<String, String> orders = new ConcurrentHashMap<>(); // order id -> price
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/ttb", exchange -> {
            String balance = balances.get(read(exchange).get("d"));
            reply(exchange, balance == null ? 404 : 200, balance == null ? "no such account" : balance, "text/plain");
        });
        server.createContext("/vip", exchange -> {
            Map<String, String> order = read(exchange);
            String orderId = order.get("orderid");
            int tier = Arrays.asList("0", "1", "2", "3", "4", "5").indexOf(order.get("productname"));
            String refusal = !names.containsKey(order.get("username")) ? "用户不存在"
                    : tier < 0 ? "没有这个会员档位"
                    : !PRICES[tier].equals(String.valueOf(order.get("money")).replaceFirst("\\.0*$", "")) ? "金额与档位不符"
                    : orderId == null || orderId.isEmpty() ? "订单号为空"
                    : orders.putIfAbsent(orderId, PRICES[tier]) != null ? "订单号已使用" : null;
            if (refusal != null) {
                reply(exchange, 200, "{\"code\":\"0\",\"msg\":\"" + refusal + "\"}", "application/json");
                return;
            }
            String id = URLEncoder.encode(orderId, "UTF-8");
            String data = "wx".equals(order.get("type"))
                    ? "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pay?order=" + id
                    : "out_trade_no=" + id + "&total_amount=" + PRICES[tier] + ".00&subject=超级会员";
            reply(exchange, 200, "{\"code\":\"1\",\"msg\":\"ok\",\"data\":\"" + data + "\"}", "application/json");
        });
        server.createContext("/pay", exchange -> {
            String query = String.valueOf(exchange.getRequestURI().getRawQuery());
            String orderId = URLDecoder.decode(query.replaceFirst("^order=", ""), "UTF-8");
            String price = orders.get(orderId);
            String id = URLEncoder.encode(orderId, "UTF-8");
            reply(exchange, price == null ? 404 : 200, price == null ? "no such order" : "<html><body><h1>微信支付</h1>"
                    + "<p>订单 " + id + "</p><p>金额 " + price + "元</p><p>未支付</p>"
                    + "<a href=\"weixin://wap/pay?order=" + id + "\">在微信中支付</a></body></html>", "text/html");
        });
        server.start();
        return server;
    }

    /** Reads the fields of a flat JSON body. */
    static Map<String, String> read(HttpExchange exchange) throws IOException {
        Matcher field = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> fields = new HashMap<>();
        while (field.find()) {
            fields.put(field.group(1), field.group(2) != null ? field.group(2).replaceAll("\\\\(.)", "$1") : field.group(3));
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("VIP server on http://127.0.0.1:" + PORT + "/");
    }
}
