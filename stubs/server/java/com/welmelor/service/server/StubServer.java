package com.welmelor.service.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend at KfApi's address: an HTTP server on the loopback address that
 * answers the routes KfApi calls, as its callers expect them, from a StubStore. Every business
 * outcome is HTTP 200 with {"resultCode","msg","data"}; images are served under /img/ and the update
 * package under /apk/.
 */
public final class StubServer {

    private interface Handler {
        Object run(Call c);
    }

    private interface Action {
        void run(Call c);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    /** One request: path groups, query and form params, JSON body, and the answer's extra keys. */
    private static final class Call {
        Matcher m;
        final Map<String, String> params = new HashMap<>();
        JsonElement json;
        String token;
        StubStore.User user;
        final Map<String, Object> extra = new LinkedHashMap<>();

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        String g(int i) {
            return m.group(i);
        }

        int n(int i) {
            return StubStore.toInt(m.group(i));
        }

        JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        JsonArray arr() {
            return json != null && json.isJsonArray() ? json.getAsJsonArray() : new JsonArray();
        }
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final String url;
    private final List<Route> routes = new ArrayList<>();
    private StubStore store;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
        store = StubStore.load(url);
        routes();
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with the seed data on a free loopback port. */
    public static StubServer start() {
        return start(0);
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The base URL, without a trailing slash, as KfApi joins its paths. */
    public String url() {
        return url;
    }

    /** Back to the seed data, with nobody signed in: every token is forgotten. */
    public synchronized void reset() {
        store = StubStore.load(url);
    }

    /** The current data, for checks on what was recorded (reminders, prints). */
    public synchronized StubStore store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void routes() {
        // session
        route("POST", "/api/user/open/ubbLogin", c -> {
            Object user = store.login(c.p("account"), c.p("password"));
            c.extra.put("idnName", url + "/");
            return user;
        });
        act("POST", "/api/user/userinfo/modifyPwd", c -> store.modifyPwd(c.user, c.p("oldPwd"), c.p("newPwd")));
        route("POST", "/api/admin/open/appvr", c -> store.appUpdate(c.p("ovr")));
        // platform orders
        route("GET", "/api/order/ubb/statistic", c -> store.statistics(c.user, c.p("comId")));
        route("GET", "/api/order/ubb/list/(\\d+)/10", c -> store.orderList(
                c.user, c.n(1), c.p("type"), c.p("status"), c.p("condition")));
        act("POST", "/api/order/ubb/completOrder/([^/]+)", c -> store.finish(c.user, c.g(1), c.p("cycleOrderId")));
        act("POST", "/api/order/ubb/deliverGoods", c -> store.deliver(c.user, c.p("id"), c.p("cycleOrderId")));
        route("GET", "/api/order/ubb/dtl/split/([^/]+)/([^/]*)", c -> store.chargebackList(c.user, c.g(1), c.g(2)));
        route("GET", "/api/order/ubb/dtl/([^/]+)", c -> store.orderDetail(c.user, c.g(1), c.p("status")));
        act("POST", "/api/order/ubb/stopSplitOrder", c -> store.chargeback(c.user, c.arr()));
        act("POST", "/api/order/ubb/arrivalNotifyPush", c -> store.remind(c.user, c.arr()));
        act("POST", "/api/order/ubb/print/([^/]+)/([^/]*)", c -> store.print(c.user, c.g(1), c.g(2), c.arr()));
        // goods and cart
        route("GET", "/api/ubb/product/types", c -> store.categories());
        route("GET", "/api/ubb/product/type/([^/]+)/(\\d+)/10", c -> store.goods(c.user, c.g(1), "", c.n(2)));
        route("GET", "/api/ubb/product/dtl/(\\d+)", c -> store.goodsDetail(c.n(1)));
        route("GET", "/api/ubb/product/search/(\\d+)/10", c -> store.goods(c.user, null, c.p("condition"), c.n(1)));
        route("GET", "/api/ubb/cart", c -> store.cart(c.user));
        act("PUT", "/api/ubb/cart/operate", c -> store.setCart(c.user, c.obj()));
        act("DELETE", "/api/ubb/cart", c -> store.deleteCart(c.user, c.arr()));
        // goods orders and payment; the literal paths go before the numbered ones
        route("GET", "/api/ubb/app/order/status", c -> store.orderNoOf(c.user, c.p("uuid")));
        route("GET", "/api/ubb/app/order/goPay", c -> store.paySign(c.user, c.p("orderNo"), c.p("payWay")));
        route("GET", "/api/ubb/app/order/split/(\\d+)/([^/]*)", c -> store.goodsChargebackList(c.user, c.n(1), c.g(2)));
        route("GET", "/api/ubb/app/order/(\\d+)/(\\d+)/10", c -> store.goodsOrderList(c.user, c.g(1), c.n(2)));
        route("GET", "/api/ubb/app/order/(\\d+)/([^/]*)", c -> store.goodsOrderDetail(c.user, c.n(1)));
        act("POST", "/api/ubb/app/order", c -> store.postOrder(c.user, c.obj()));
        act("PUT", "/api/ubb/app/order/return", c -> store.goodsReturn(c.user, c.arr()));
        act("PUT", "/api/ubb/app/order/returnAll/(\\d+)", c -> store.cancelGoodsOrder(c.user, c.n(1)));
        // addresses and printers
        route("GET", "/api/ubb/address", c -> store.addresses(c.user));
        act("POST", "/api/ubb/address", c -> store.saveAddress(c.user, c.obj(), true));
        act("PUT", "/api/ubb/address", c -> store.saveAddress(c.user, c.obj(), false));
        act("DELETE", "/api/ubb/address/(\\d+)", c -> store.deleteAddress(c.user, c.n(1)));
        route("GET", "/api/tool/printer/list", c -> store.printers(c.user));
        act("POST", "/api/tool/printer", c -> store.addPrinter(c.user, c.obj()));
        route("DELETE", "/api/tool/printer/([^/]+)", c -> {
            store.deletePrinter(c.user, c.g(1));
            return store.printers(c.user);
        });
        act("PUT", "/api/tool/printer/([^/]+)", c -> store.defaultPrinter(c.user, c.g(1)));
        // poster and stock-out
        route("GET", "/api/shop/promotion/poster", c -> store.poster());
        route("GET", "/api/user/smallStation/listOfPurchase", c -> store.sites());
        route("GET", "/api/shop/trade/productInfo/([^/]+)", c -> store.scanGoods(c.g(1)));
        act("POST", "/api/order/sorting/app/stockOutRecord", c -> store.stockOut(c.user, c.obj()));
        route("GET", "/api/order/sorting/app/stockOutDetail/(\\d+)/10", c -> store.stockOutList(
                c.p("outDate"), c.p("outType"), c.p("stationId"), c.n(1)));
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** A route whose answer carries no data. */
    private void act(String method, String path, Action action) {
        route(method, path, c -> {
            action.run(c);
            return null;
        });
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            boolean apk = path.startsWith("/apk/");
            if ((apk || path.startsWith("/img/")) && !path.contains("..")) {
                InputStream in = StubServer.class.getResourceAsStream("/stub-server" + path);
                send(ex, in == null ? 404 : 200, apk ? "application/vnd.android.package-archive" : "image/png",
                        in == null ? new byte[0] : readAll(in));
                return;
            }
            Call c = new Call();
            c.token = ex.getRequestHeaders().getFirst("Authorization");
            parseForm(ex.getRequestURI().getRawQuery(), c.params);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{") || body.startsWith("[")) {
                c.json = new JsonParser().parse(body);
            } else {
                parseForm(body, c.params);
            }
            Map<String, Object> out = answer(ex.getRequestMethod(), path, c);
            send(ex, out == null ? 404 : 200, "application/json;charset=utf-8",
                    GSON.toJson(out == null ? StubStore.map("resultCode", "404", "msg", "no such route") : out)
                            .getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The wrapped answer of the first matching route, or null when none matches. */
    private synchronized Map<String, Object> answer(String method, String path, Call c) {
        for (Route r : routes) {
            Matcher m = r.path.matcher(path);
            if (!r.method.equals(method) || !m.matches()) continue;
            c.m = m;
            Map<String, Object> out = StubStore.map("resultCode", "0", "msg", "成功");
            try {
                // Only the /open/ routes (sign-in, update check) do without a signed-in user.
                if (!path.contains("/open/")) c.user = store.current(c.token);
                out.put("data", r.handler.run(c));
                out.putAll(c.extra);
            } catch (StubStore.Fail f) {
                out = StubStore.map("resultCode", f.code, "msg", f.getMessage());
            }
            return out;
        }
        return null;
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try (InputStream i = in) {
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
