package com.welmelor.service.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the data and rules of the app's backend (the service at KfApi's address). It
 * keeps everything in memory, seeded from /stub-server/seed.json, and does the work each endpoint
 * names. Payment is a billing stand-in: it answers the sign call, and nothing is ever paid.
 */
public final class StubStore {

    /** A business failure, answered with HTTP 200, this resultCode and msg. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    // Seed and in-memory records. Gson fills the non-transient fields from seed.json.
    static class Seed {
        List<User> users;
        List<Community> communities;
        List<Category> categories;
        List<Shop> stores;
        List<Product> products;
        List<List<String>> customers;
        List<Order> orders;
        List<GoodsOrder> goodsOrders;
        List<Site> sites;
        Map<String, List<Address>> addresses;
        Map<String, List<Printer>> printers;
        Map<String, List<int[]>> carts;
        List<StockOut> stockOuts;
        Poster poster;
        Map<String, String> update, pay;
        double wholesaleRate;
    }

    static class User { String account, password, mobile, headImage; int role; List<String> communitys; }

    static class Community { String id, name; double profitRate; }

    static class Category { String id, name; List<Category> secondTypeVos; }

    static class Shop {
        int id;
        String name, logo, status;
        double shippingFee;
        List<String> sendTimes;
        Map<String, String> storetime;
    }

    static class Product {
        int id, storeId, status;
        String typeId, name, description, logo;
        List<Spec> specs;
        transient Shop shop;
    }

    static class Spec {
        int id, stock, sales;
        String unit, unitValue, barcode;
        double price;
        transient Product product;
    }

    /** A platform order; its store sub-orders carry the status. */
    static class Order {
        String id, orderNo, type, comId, remark, payWay, cycleOrderId, time;
        String consignee, tel, address, orderTime, deliveryTime;
        int customer, day;
        List<Sub> stores;
    }

    static class Sub { String orderId, status, auditStatus; List<int[]> lines; transient List<Line> items; }

    /**
     * A goods line of a platform sub-order or of a goods order; owner is that sub-order or order.
     * reason is the one sent with the line's latest chargeback or refund.
     */
    static class Line {
        String orderId, sendTime, reason;
        Spec spec;
        double price;
        int quantity, auditQuantity, returnQuantity;
        Object owner;
    }

    static class GoodsOrder {
        int id, day;
        String orderNo, uuid, account, status, remark, payWay, time, consignee, mobile, address, orderTime;
        double money;
        List<int[]> lines;
        transient List<Line> items;
    }

    static class Site { String id, name; }

    static class Address { int id, isDefault; String consignee, mobile, address; }

    static class Printer { String printSn, printKey, remark; int isDefault; }

    static class CartLine { int id, specId, quantity; }

    static class StockOut { int day, specId, outQuantity; String date, outType, stationId, account; }

    static class Poster { String qrcode; List<Promo> products; }

    static class Promo { int specId, promotionType; double promotionPrice; }

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;

    /** Arrival reminders pushed to stores: orderId, deliveryTime, account, time. */
    public final List<Map<String, Object>> reminders = new ArrayList<>();
    /** Jobs sent to cloud printers: printSn, status, orderId, deliveryTime, account. */
    public final List<Map<String, Object>> prints = new ArrayList<>();

    private final String base;
    private Seed seed;
    private final Map<String, User> tokens = new HashMap<>();
    private int seq = 1000;
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Product> products = new LinkedHashMap<>();
    private final Map<Integer, Spec> specs = new LinkedHashMap<>();
    private final Map<String, List<CartLine>> carts = new HashMap<>();

    private StubStore(String base) {
        this.base = base;
    }

    /** Loads the seed; base is the server's URL, the host of every image path. */
    static StubStore load(String base) {
        StubStore st = new StubStore(base);
        try (Reader r = new InputStreamReader(
                StubStore.class.getResourceAsStream("/stub-server/seed.json"), StandardCharsets.UTF_8)) {
            st.seed = new Gson().fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Seed s = st.seed;
        LocalDate today = LocalDate.now();
        for (User u : s.users) {
            u.password = md5Up(u.password);
            st.users.put(u.account, u);
        }
        for (Product p : s.products) {
            for (Shop sh : s.stores) if (sh.id == p.storeId) p.shop = sh;
            st.products.put(p.id, p);
            for (Spec sp : p.specs) {
                sp.product = p;
                st.specs.put(sp.id, sp);
            }
        }
        for (Order o : s.orders) {
            LocalDate d = today.minusDays(o.day);
            o.id = "" + st.next();
            o.orderNo = "UB" + d.format(DAY) + o.id;
            o.orderTime = d + " " + o.time;
            o.deliveryTime = d.plusDays(1).toString();
            List<String> c = s.customers.get(o.customer);
            o.consignee = c.get(0);
            o.tel = c.get(1);
            o.address = c.get(2);
            for (Sub sub : o.stores) {
                sub.orderId = "" + st.next();
                sub.items = st.lines(sub.lines, sub, "");
            }
        }
        s.orders.sort((a, b) -> b.orderTime.compareTo(a.orderTime));
        for (List<Address> list : s.addresses.values()) for (Address a : list) a.id = st.next();
        for (GoodsOrder g : s.goodsOrders) {
            LocalDate d = today.minusDays(g.day);
            g.id = st.next();
            g.orderNo = "GD" + d.format(DAY) + g.id;
            g.orderTime = d + " " + g.time;
            Address a = s.addresses.get(g.account).get(0);
            g.consignee = a.consignee;
            g.mobile = a.mobile;
            g.address = a.address;
            g.items = st.lines(g.lines, g, d.plusDays(1).toString());
            g.money = money(g.items, true);
        }
        s.goodsOrders.sort((a, b) -> b.orderTime.compareTo(a.orderTime));
        for (Map.Entry<String, List<int[]>> e : s.carts.entrySet()) {
            for (int[] a : e.getValue()) st.carts(e.getKey()).add(st.cartLine(a[0], a[1]));
        }
        for (StockOut so : s.stockOuts) so.date = today.minusDays(so.day).toString();
        return st;
    }

    private int next() {
        return ++seq;
    }

    /** Lines from seed arrays [specId, quantity, auditQuantity?, returnQuantity?]. */
    private List<Line> lines(List<int[]> seedLines, Object owner, String sendDate) {
        List<Line> out = new ArrayList<>();
        for (int[] a : seedLines) {
            Spec s = specs.get(a[0]);
            List<String> times = s.product.shop.sendTimes;
            Line l = line(s, a[1], owner, sendDate.isEmpty() || times.isEmpty() ? "" : sendDate + " " + times.get(0));
            l.auditQuantity = a.length > 2 ? a[2] : 0;
            l.returnQuantity = a.length > 3 ? a[3] : 0;
            out.add(l);
        }
        return out;
    }

    private Line line(Spec s, int quantity, Object owner, String sendTime) {
        Line l = new Line();
        l.orderId = "" + next();
        l.spec = s;
        l.price = s.price;
        l.quantity = quantity;
        l.owner = owner;
        l.sendTime = sendTime;
        return l;
    }

    // ---------------------------------------------------------------- session

    Map<String, Object> login(String account, String password) {
        User u = users.get(account);
        if (u == null || !u.password.equals(password)) throw fail("账号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        List<Object> cs = new ArrayList<>();
        for (Community c : seed.communities) if (u.communitys.contains(c.id)) cs.add(map("id", c.id, "name", c.name));
        return map("account", u.account, "role", u.role, "headImage", u.headImage, "mobile", u.mobile,
                "communitys", cs, "token", token);
    }

    /** The user whom a sign-in gave this token; a missing or unknown token fails (resultCode 31). */
    User current(String token) {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail("31", "请先登录");
        return u;
    }

    void modifyPwd(User u, String oldPwd, String newPwd) {
        if (!u.password.equals(oldPwd)) throw fail("原密码错误");
        u.password = newPwd;
    }

    /** The update record when it is newer than the installed version code, else null. */
    Map<String, Object> appUpdate(String ovr) {
        if (toInt(seed.update.get("appvr")) <= toInt(ovr)) return null;
        Map<String, Object> out = new LinkedHashMap<>(seed.update);
        out.put("vurl", base + "/" + seed.update.get("vurl"));
        return out;
    }

    /** Publishes another update record field (appvr, vurl, vcontent, aleve), as a new release would. */
    public synchronized void setUpdate(String key, String value) {
        seed.update.put(key, value);
    }

    // ---------------------------------------------------------------- platform orders

    /** Sums the orders of one community, or of all the user's when comId is "". */
    Map<String, Object> statistics(User u, String comId) {
        if (!comId.isEmpty() && !u.communitys.contains(comId)) throw fail("社区不存在");
        LocalDate today = LocalDate.now();
        YearMonth month = YearMonth.from(today);
        double todayTotal = 0, todayValid = 0, monthTotal = 0, monthProfit = 0, todayWholesale = 0, monthWholesale = 0;
        int todaySum = 0, newToday = 0;
        Set<String> todayUsers = new HashSet<>(), monthUsers = new HashSet<>();
        Map<String, LocalDate> firstDay = new HashMap<>();
        for (Order o : orders(u)) {
            if (!comId.isEmpty() && !comId.equals(o.comId)) continue;
            LocalDate d = LocalDate.parse(o.orderTime.substring(0, 10));
            firstDay.merge(o.tel, d, (a, b) -> a.isBefore(b) ? a : b);
            double all = 0, valid = 0;
            for (Sub s : o.stores) {
                double m = money(s.items, false);
                all += m;
                if (!s.status.matches("[457]")) valid += m;
            }
            if (d.equals(today)) {
                todayTotal += all;
                if (valid > 0) {
                    todayValid += valid;
                    todaySum++;
                    todayUsers.add(o.tel);
                }
            }
            if (YearMonth.from(d).equals(month)) {
                monthTotal += all;
                if (valid > 0) monthUsers.add(o.tel);
                for (Community c : seed.communities) if (c.id.equals(o.comId)) monthProfit += valid * c.profitRate;
            }
        }
        for (GoodsOrder g : goodsOrders(u)) {
            LocalDate d = LocalDate.parse(g.orderTime.substring(0, 10));
            if (!g.status.matches("[235]")) continue;
            if (d.equals(today)) todayWholesale += g.money;
            if (YearMonth.from(d).equals(month)) monthWholesale += g.money;
        }
        for (LocalDate d : firstDay.values()) if (d.equals(today)) newToday++;
        return map("todayTotalMoney", round(todayTotal), "todayValidMoney", round(todayValid),
                "todayValidUsers", todayUsers.size(), "todayValidTotalSum", todaySum,
                "monthTotalMoney", round(monthTotal), "monthValidUsers", monthUsers.size(),
                "monthValidProfit", round(monthProfit),
                "todayWholesaleMoney", round(todayWholesale), "monthWholesaleMoney", round(monthWholesale),
                "monthWholesaleProfit", round(monthWholesale * seed.wholesaleRate),
                "userStatistics", map("newUsersToday", newToday, "userTotal", firstDay.size()));
    }

    /** One row per order and sub-order status, newest first, filtered by type, status and text. */
    Map<String, Object> orderList(User u, int page, String type, String status, String condition) {
        List<Object> rows = new ArrayList<>();
        for (Order o : orders(u)) {
            String text = o.orderNo + "\n" + o.consignee + "\n" + o.tel + "\n" + o.address;
            if (!type.isEmpty() && !type.equals(o.type) || !text.contains(condition)) continue;
            Map<String, List<Sub>> groups = new LinkedHashMap<>();
            for (Sub s : o.stores) groups.computeIfAbsent(s.status, k -> new ArrayList<>()).add(s);
            for (Map.Entry<String, List<Sub>> e : groups.entrySet()) {
                if (!status.isEmpty() && !status.equals(e.getKey())) continue;
                List<String> names = new ArrayList<>();
                List<Line> lines = new ArrayList<>();
                int quantity = 0;
                for (Sub s : e.getValue()) {
                    names.add(shop(s).name);
                    lines.addAll(s.items);
                }
                for (Line l : lines) quantity += l.quantity;
                rows.add(map("id", o.id, "type", o.type, "status", e.getKey(), "deliveryTime", o.deliveryTime,
                        "storeName", String.join("、", names), "orderNo", o.orderNo, "consignee", o.consignee,
                        "address", o.address, "tel", o.tel, "quantity", quantity, "money", money(lines, false),
                        "orderTime", o.orderTime, "auditStatus", e.getValue().get(0).auditStatus,
                        "cycleOrderId", o.cycleOrderId));
            }
        }
        return page(rows, page);
    }

    /** The order with its store sub-orders in the given status (all of them when status is ""). */
    Map<String, Object> orderDetail(User u, String id, String status) {
        Order o = order(u, id, null);
        List<Object> stores = new ArrayList<>();
        List<Line> all = new ArrayList<>();
        for (Sub s : o.stores) {
            if (!status.isEmpty() && !status.equals(s.status)) continue;
            List<Object> goods = new ArrayList<>();
            for (Line l : s.items) {
                goods.add(map("orderId", l.orderId, "tradeName", l.spec.product.name, "logo", l.spec.product.logo,
                        "spec", specText(l.spec), "quantity", l.quantity, "price", l.price, "status", s.status,
                        "tradeFrom", "12".equals(o.type) ? "1" : "0",
                        "auditQuantity", l.auditQuantity, "returnQuantity", l.returnQuantity, "reason", l.reason));
            }
            all.addAll(s.items);
            stores.add(map("orderId", s.orderId, "storeName", shop(s).name, "logo", shop(s).logo,
                    "deliveryTime", o.deliveryTime, "commodities", goods));
        }
        return map("platFormOrderId", o.id, "orderNo", o.orderNo, "consignee", o.consignee, "tel", o.tel,
                "address", o.address, "remark", o.remark, "orderTime", o.orderTime, "payWay", o.payWay,
                "money", money(all, false), "storeList", stores);
    }

    /** ids: order ids or store sub-order ids, comma-joined. Moves 1 and 6 to 2 (delivering). */
    void deliver(User u, String ids, String cycleOrderId) {
        List<Sub> todo = new ArrayList<>();
        for (String id : ids.split(",")) {
            Sub[] one = new Sub[1];
            Order o = order(u, id.trim(), one);
            checkCycle(o, cycleOrderId);
            for (Sub s : o.stores) if ((one[0] == null || one[0] == s) && s.status.matches("[16]")) todo.add(s);
        }
        if (todo.isEmpty()) throw fail("订单当前状态不能配送");
        for (Sub s : todo) s.status = "2";
    }

    /** Moves the order's delivering sub-orders to 3 (finished). */
    void finish(User u, String id, String cycleOrderId) {
        Order o = order(u, id, null);
        checkCycle(o, cycleOrderId);
        boolean done = false;
        for (Sub s : o.stores) {
            if ("2".equals(s.status)) {
                s.status = "3";
                done = true;
            }
        }
        if (!done) throw fail("订单当前状态不能完成");
    }

    /** The lines that can still be charged back, of an order or one sub-order, in that status. */
    List<Object> chargebackList(User u, String id, String status) {
        Sub[] one = new Sub[1];
        Order o = order(u, id, one);
        List<Object> out = new ArrayList<>();
        for (Sub s : o.stores) {
            // Delivered goods are returned in part, with a reason; undelivered ones in full.
            if ((one[0] == null || one[0] == s) && s.status.equals(status)) {
                chargebackItems(s.items, s.status.matches("[23]"), out);
            }
        }
        return out;
    }

    /** Puts the lines under review; their sub-orders go to 8 with auditStatus "01". */
    void chargeback(User u, JsonArray items) {
        List<Line> open = new ArrayList<>();
        for (Order o : orders(u)) for (Sub s : o.stores) if (s.status.matches("[01236]")) open.addAll(s.items);
        for (Line l : audit(items, open)) {
            ((Sub) l.owner).status = "8";
            ((Sub) l.owner).auditStatus = "01";
        }
    }

    /** Records an arrival reminder for each order that still waits for delivery. */
    void remind(User u, JsonArray items) {
        List<Map<String, Object>> todo = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject j = e.getAsJsonObject();
            Order o = order(u, str(j, "orderId"), null);
            boolean waiting = false;
            for (Sub s : o.stores) waiting |= s.status.matches("[16]");
            if (!waiting) throw fail("订单当前状态不能提醒");
            todo.add(map("orderId", o.id, "deliveryTime", str(j, "deliveryTime"), "account", u.account,
                    "time", LocalDateTime.now().format(MINUTE)));
        }
        reminders.addAll(todo);
    }

    /** Records a print job per order on one of the user's printers. */
    void print(User u, String printSn, String status, JsonArray items) {
        printer(u, printSn);
        List<Map<String, Object>> todo = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject j = e.getAsJsonObject();
            todo.add(map("printSn", printSn, "status", status, "orderId", order(u, str(j, "orderId"), null).id,
                    "deliveryTime", str(j, "deliveryTime"), "account", u.account));
        }
        prints.addAll(todo);
    }

    private List<Order> orders(User u) {
        List<Order> out = new ArrayList<>();
        for (Order o : seed.orders) if (u.communitys.contains(o.comId)) out.add(o);
        return out;
    }

    /** The user's order with this id, or, when one is given, the order of the sub-order with it. */
    private Order order(User u, String id, Sub[] one) {
        for (Order o : orders(u)) {
            if (o.id.equals(id)) return o;
            for (Sub s : o.stores) {
                if (one != null && s.orderId.equals(id)) {
                    one[0] = s;
                    return o;
                }
            }
        }
        throw fail("订单不存在");
    }

    private static void checkCycle(Order o, String cycleOrderId) {
        if (!cycleOrderId.isEmpty() && !cycleOrderId.equals(o.cycleOrderId)) throw fail("周期订单不存在");
    }

    private static Shop shop(Sub s) {
        return s.items.get(0).spec.product.shop;
    }

    // ---------------------------------------------------------------- goods and cart

    List<Category> categories() {
        return seed.categories;
    }

    /** Goods on sale by name, and by type when typeId is given (a first-level one takes in its own). */
    Map<String, Object> goods(User u, String typeId, String condition, int page) {
        Set<String> types = new HashSet<>(Collections.singleton(typeId));
        for (Category c : seed.categories) {
            if (c.id.equals(typeId)) for (Category two : c.secondTypeVos) types.add(two.id);
        }
        List<Object> rows = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.status == 1 || !p.name.contains(condition) || typeId != null && !types.contains(p.typeId)) continue;
            Spec s = p.specs.get(0);
            CartLine c = cartLine(u, s.id);
            rows.add(map("id", p.id, "name", p.name, "price", s.price, "logo", p.logo, "stock", s.stock,
                    "specId", s.id, "shoppingCartQuantity", c == null ? 0 : c.quantity));
        }
        return page(rows, page);
    }

    Map<String, Object> goodsDetail(int id) {
        Product p = products.get(id);
        if (p == null || p.status == 1) throw fail("商品已下架");
        List<String> pics = Collections.singletonList(p.logo);
        return map("id", p.id, "storeId", p.shop.id, "name", p.name, "description", p.description, "logo", p.logo,
                "storeName", p.shop.name, "storeLogo", p.shop.logo, "shippingFee", p.shop.shippingFee,
                "storetime", p.shop.storetime, "sendDate", sendDate(p.shop), "sendTimes", p.shop.sendTimes,
                "banner", pics, "picDtl", pics, "specList", p.specs);
    }

    /** The next delivery day: type "1" the next day, "2" the day after, "3" the next deliveryWeek. */
    private static String sendDate(Shop shop) {
        Map<String, String> t = shop.storetime;
        LocalDate d = LocalDate.now().plusDays("2".equals(t.get("deliveryDateType")) ? 2 : 1);
        int week = "一二三四五六日".indexOf(String.valueOf(t.get("deliveryWeek"))) + 1;
        while ("3".equals(t.get("deliveryDateType")) && week > 0 && d.getDayOfWeek().getValue() != week) {
            d = d.plusDays(1);
        }
        return d.toString();
    }

    /** The user's cart grouped by store, or null when it is empty; the app never sends its selection, so none is checked. */
    List<Object> cart(User u) {
        Map<Shop, List<Object>> byShop = new LinkedHashMap<>();
        for (CartLine c : carts(u.account)) {
            Spec s = specs.get(c.specId);
            Product p = s.product;
            byShop.computeIfAbsent(p.shop, k -> new ArrayList<>()).add(map("id", c.id, "productId", p.id,
                    "specId", s.id, "productName", p.name, "unit", s.unit, "unitValue", s.unitValue,
                    "logo", p.logo, "quantity", c.quantity, "price", s.price, "stock", s.stock,
                    "status", p.status, "checked", false));
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<Shop, List<Object>> e : byShop.entrySet()) {
            Shop sh = e.getKey();
            out.add(map("storeId", sh.id, "storeName", sh.name, "storeLogo", sh.logo, "storeStatus", sh.status,
                    "shippingFee", sh.shippingFee, "storeTime", sh.storetime, "sendDate", sendDate(sh),
                    "sendTimes", sh.sendTimes, "checked", false, "products", e.getValue()));
        }
        return out.isEmpty() ? null : out;
    }

    /** Sets the cart quantity of a product's spec; 0 removes the line. */
    void setCart(User u, JsonObject b) {
        int specId = num(b, "specId"), quantity = num(b, "quantity");
        Spec s = specs.get(specId);
        if (s == null || s.product.id != num(b, "productId")) throw fail("商品不存在");
        CartLine c = cartLine(u, specId);
        if (quantity == 0) {
            carts(u.account).remove(c);
            return;
        }
        if (s.product.status == 1) throw fail("商品已下架");
        if (quantity < 0 || quantity > 999) throw fail("数量有误");
        if (quantity > s.stock) throw fail("库存不足");
        if (c == null) carts(u.account).add(c = cartLine(specId, 0));
        c.quantity = quantity;
    }

    void deleteCart(User u, JsonArray ids) {
        Set<Integer> set = new HashSet<>();
        for (JsonElement e : ids) set.add(e.getAsInt());
        if (!carts(u.account).removeIf(c -> set.contains(c.id))) throw fail("购物车商品不存在");
    }

    private List<CartLine> carts(String account) {
        return carts.computeIfAbsent(account, k -> new ArrayList<>());
    }

    private CartLine cartLine(User u, int specId) {
        for (CartLine c : carts(u.account)) if (c.specId == specId) return c;
        return null;
    }

    private CartLine cartLine(int specId, int quantity) {
        CartLine c = new CartLine();
        c.id = next();
        c.specId = specId;
        c.quantity = quantity;
        return c;
    }

    // ---------------------------------------------------------------- goods orders and payment

    /** Creates an unpaid order (1) once per uuid at the server's prices, taking stock and cart lines. */
    void postOrder(User u, JsonObject b) {
        String uuid = str(b, "uuid");
        for (GoodsOrder g : seed.goodsOrders) if (uuid.equals(g.uuid)) return;
        GoodsOrder g = new GoodsOrder();
        g.items = new ArrayList<>();
        Map<Spec, Integer> need = new HashMap<>();
        Set<Integer> cartIds = new HashSet<>();
        for (JsonElement e : b.has("products") ? b.getAsJsonArray("products") : new JsonArray()) {
            JsonObject j = e.getAsJsonObject();
            Spec s = specs.get(num(j, "specId"));
            int q = num(j, "quantity");
            if (s == null || s.product.status == 1) throw fail("商品已下架");
            if (q < 1) throw fail("数量有误");
            if (need.merge(s, q, Integer::sum) > s.stock) throw fail(s.product.name + " 库存不足");
            g.items.add(line(s, q, g, str(j, "sendTime")));
            cartIds.add(num(j, "id"));
        }
        if (g.items.isEmpty()) throw fail("请选择商品");
        g.money = money(g.items, true);
        if (Math.abs(g.money - dbl(b, "orderMoney")) > 0.01) throw fail("订单金额有误，请刷新后重试");
        for (Map.Entry<Spec, Integer> e : need.entrySet()) e.getKey().stock -= e.getValue();
        g.id = next();
        g.uuid = uuid;
        g.account = u.account;
        g.status = "1";
        g.payWay = "";
        g.orderTime = LocalDateTime.now().format(MINUTE);
        g.orderNo = "GD" + LocalDate.now().format(DAY) + g.id;
        g.consignee = str(b, "consignee");
        g.mobile = str(b, "mobile");
        g.address = str(b, "address");
        g.remark = str(b, "remark");
        seed.goodsOrders.add(0, g);
        carts(u.account).removeIf(c -> cartIds.contains(c.id));
    }

    Map<String, Object> orderNoOf(User u, String uuid) {
        for (GoodsOrder g : goodsOrders(u)) if (uuid.equals(g.uuid)) return map("orderNo", g.orderNo);
        throw fail("订单不存在");
    }

    /** Signs a payment request (payWay "2" Alipay, "3" WeChat) for an unpaid order, which stays unpaid. */
    Map<String, Object> paySign(User u, String orderNo, String payWay) {
        GoodsOrder g = null;
        for (GoodsOrder x : goodsOrders(u)) if (x.orderNo.equals(orderNo)) g = x;
        if (g == null) throw fail("订单不存在");
        if (!"1".equals(g.status)) throw fail("订单当前状态不能支付");
        Map<String, String> pay = seed.pay, p = new TreeMap<>();
        String time = "" + System.currentTimeMillis() / 1000;
        p.put("timestamp", time);
        if ("2".equals(payWay)) {
            p.put("app_id", pay.get("alipayAppId"));
            p.put("biz_content", "{\"out_trade_no\":\"" + g.orderNo + "\",\"total_amount\":\"" + g.money + "\"}");
            p.put("method", "alipay.trade.app.pay");
            return map("sign", query(p) + "&sign=" + md5Up(query(p) + "&key=" + pay.get("key")));
        }
        if (!"3".equals(payWay)) throw fail("不支持的支付方式");
        p.put("appid", pay.get("wxAppId"));
        p.put("partnerid", pay.get("partnerId"));
        p.put("prepayid", "wx" + time + g.id);
        p.put("noncestr", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        p.put("package", "Sign=WXPay");
        String sign = md5Up(query(p) + "&key=" + pay.get("key"));
        p.remove("package");
        p.put("sign", sign);
        return map("callOrder", p);
    }

    /** The user's goods orders in that status ("0": all), newest first. */
    Map<String, Object> goodsOrderList(User u, String status, int page) {
        List<Object> rows = new ArrayList<>();
        for (GoodsOrder g : goodsOrders(u)) {
            if (!"0".equals(status) && !status.equals(g.status)) continue;
            int quantity = 0;
            List<String> logos = new ArrayList<>();
            for (Line l : g.items) {
                quantity += l.quantity;
                if (!logos.contains(l.spec.product.logo)) logos.add(l.spec.product.logo);
            }
            rows.add(map("orderId", g.id, "orderNo", g.orderNo, "orderMoney", g.money, "quantity", quantity,
                    "orderStatus", g.status, "productName", g.items.get(0).spec.product.name, "logos", logos));
        }
        return page(rows, page);
    }

    Map<String, Object> goodsOrderDetail(User u, int id) {
        GoodsOrder g = goodsOrder(u, id);
        Map<Shop, List<Object>> byShop = new LinkedHashMap<>();
        Map<Shop, String> sendDates = new HashMap<>();
        for (Line l : g.items) {
            sendDates.putIfAbsent(l.spec.product.shop, l.sendTime);
            byShop.computeIfAbsent(l.spec.product.shop, k -> new ArrayList<>()).add(map(
                    "productLogo", l.spec.product.logo, "productName", l.spec.product.name, "productPrice", l.price,
                    "productQuantity", l.quantity, "unit", specText(l.spec),
                    "auditQuantity", l.auditQuantity, "returnQuantity", l.returnQuantity, "reason", l.reason));
        }
        List<Object> stores = new ArrayList<>();
        for (Map.Entry<Shop, List<Object>> e : byShop.entrySet()) {
            stores.add(map("storeName", e.getKey().name, "storeLogo", e.getKey().logo,
                    "sendDate", sendDates.get(e.getKey()), "products", e.getValue()));
        }
        return map("orderId", "" + g.id, "orderStatus", g.status, "orderNo", g.orderNo, "orderMoney", g.money,
                "remark", g.remark, "consignee", g.consignee, "mobile", g.mobile, "address", g.address,
                "orderTime", g.orderTime, "payWay", g.payWay, "storeVos", stores);
    }

    /** The lines of an order in the given status that can still be returned. */
    List<Object> goodsChargebackList(User u, int id, String status) {
        GoodsOrder g = goodsOrder(u, id);
        List<Object> out = new ArrayList<>();
        if (status.equals(g.status)) chargebackItems(g.items, true, out);
        return out;
    }

    /** Returns goods of delivering orders (2); those orders go to returning (5). */
    void goodsReturn(User u, JsonArray items) {
        List<Line> open = new ArrayList<>();
        for (GoodsOrder g : goodsOrders(u)) if ("2".equals(g.status)) open.addAll(g.items);
        for (Line l : audit(items, open)) ((GoodsOrder) l.owner).status = "5";
    }

    /** Cancels an unpaid order (1 to 4, closed) and gives its stock back. */
    void cancelGoodsOrder(User u, int id) {
        GoodsOrder g = goodsOrder(u, id);
        if (!"1".equals(g.status)) throw fail("订单当前状态不能取消");
        g.status = "4";
        for (Line l : g.items) l.spec.stock += l.quantity;
    }

    private List<GoodsOrder> goodsOrders(User u) {
        List<GoodsOrder> out = new ArrayList<>();
        for (GoodsOrder g : seed.goodsOrders) if (g.account.equals(u.account)) out.add(g);
        return out;
    }

    private GoodsOrder goodsOrder(User u, int id) {
        for (GoodsOrder g : goodsOrders(u)) if (g.id == id) return g;
        throw fail("订单不存在");
    }

    // ---------------------------------------------------------------- addresses and printers

    List<Address> addresses(User u) {
        return seed.addresses.computeIfAbsent(u.account, k -> new ArrayList<>());
    }

    /** Adds an address, or changes the one with the body's id; a default clears the others' flag. */
    void saveAddress(User u, JsonObject b, boolean add) {
        Address a = add ? new Address() : null;
        for (Address x : addresses(u)) if (!add && x.id == num(b, "id")) a = x;
        if (a == null) throw fail("地址不存在");
        a.consignee = str(b, "consignee");
        a.mobile = str(b, "mobile");
        a.address = str(b, "address");
        int isDefault = num(b, "isDefault") == 1 ? 1 : 0;
        if (isDefault == 1) for (Address x : addresses(u)) x.isDefault = 0;
        a.isDefault = isDefault;
        if (add) {
            a.id = next();
            addresses(u).add(a);
        }
    }

    void deleteAddress(User u, int id) {
        if (!addresses(u).removeIf(a -> a.id == id)) throw fail("地址不存在");
    }

    List<Printer> printers(User u) {
        return seed.printers.computeIfAbsent(u.account, k -> new ArrayList<>());
    }

    void addPrinter(User u, JsonObject b) {
        Printer p = new Printer();
        p.printSn = str(b, "printSn");
        p.printKey = str(b, "printKey");
        p.remark = str(b, "remark");
        for (Printer x : printers(u)) if (x.printSn.equals(p.printSn)) throw fail("打印机已添加");
        printers(u).add(p);
    }

    void deletePrinter(User u, String printSn) {
        printers(u).remove(printer(u, printSn));
    }

    /** Makes this printer the only default one. */
    void defaultPrinter(User u, String printSn) {
        Printer p = printer(u, printSn);
        for (Printer x : printers(u)) x.isDefault = 0;
        p.isDefault = 1;
    }

    private Printer printer(User u, String printSn) {
        for (Printer p : printers(u)) if (p.printSn.equals(printSn)) return p;
        throw fail("打印机不存在");
    }

    // ---------------------------------------------------------------- poster and stock-out

    Map<String, Object> poster() {
        List<Object> ps = new ArrayList<>();
        for (Promo pr : seed.poster.products) {
            Spec s = specs.get(pr.specId);
            ps.add(map("productLogo", s.product.logo, "productName", s.product.name, "unitValue", s.unitValue,
                    "unit", s.unit, "promotionType", pr.promotionType, "price", s.price,
                    "promotionPrice", pr.promotionPrice > 0 ? pr.promotionPrice : s.price));
        }
        return map("date", LocalDate.now().toString(), "qrcode", seed.poster.qrcode, "products", ps);
    }

    List<Site> sites() {
        return seed.sites;
    }

    Map<String, Object> scanGoods(String barCode) {
        for (Spec s : specs.values()) {
            if (barCode.equals(s.barcode)) {
                return map("specId", "" + s.id, "tradeName", s.product.name + " " + specText(s));
            }
        }
        throw fail("未找到该条码的商品");
    }

    /** Records the stock-out of each spec for the station and takes it from stock. */
    void stockOut(User u, JsonObject b) {
        String type = str(b, "outType"), station = str(b, "stationId");
        boolean known = false;
        for (Site s : seed.sites) known |= s.id.equals(station);
        if (!known) throw fail("站点不存在");
        Map<Spec, Integer> need = new LinkedHashMap<>();
        for (JsonElement e : b.has("dtlDtos") ? b.getAsJsonArray("dtlDtos") : new JsonArray()) {
            JsonObject j = e.getAsJsonObject();
            Spec s = specs.get(num(j, "specId"));
            int q = num(j, "outQuantity");
            if (s == null) throw fail("商品不存在");
            if (q < 1 || q > 999) throw fail("出库数量有误");
            if (need.merge(s, q, Integer::sum) > s.stock) throw fail(s.product.name + " 库存不足");
        }
        if (need.isEmpty()) throw fail("请扫描商品");
        for (Map.Entry<Spec, Integer> e : need.entrySet()) {
            e.getKey().stock -= e.getValue();
            StockOut so = new StockOut();
            so.date = LocalDate.now().toString();
            so.outType = type;
            so.stationId = station;
            so.specId = e.getKey().id;
            so.outQuantity = e.getValue();
            so.account = u.account;
            seed.stockOuts.add(0, so);
        }
    }

    /** Stock-out records, newest first; an empty filter matches all. */
    Map<String, Object> stockOutList(String outDate, String outType, String stationId, int page) {
        List<Object> rows = new ArrayList<>();
        for (StockOut so : seed.stockOuts) {
            if (!outDate.isEmpty() && !outDate.equals(so.date) || !outType.isEmpty() && !outType.equals(so.outType)
                    || !stationId.isEmpty() && !stationId.equals(so.stationId)) {
                continue;
            }
            Spec s = specs.get(so.specId);
            rows.add(map("productName", s.product.name, "productCode", s.barcode, "spec", specText(s),
                    "outQuantity", "" + so.outQuantity));
        }
        return page(rows, page);
    }

    // ---------------------------------------------------------------- helpers

    private static void chargebackItems(List<Line> lines, boolean input, List<Object> out) {
        for (Line l : lines) {
            int left = l.quantity - l.auditQuantity - l.returnQuantity;
            if (left > 0) {
                out.add(map("orderId", l.orderId, "tradeName", l.spec.product.name, "spec", specText(l.spec),
                        "price", l.price, "logo", l.spec.product.logo, "quantity", "" + left, "input", input));
            }
        }
    }

    /** Checks each {orderId: line id, num, reason} against the open lines, then puts num under review. */
    private static List<Line> audit(JsonArray items, List<Line> open) {
        Map<Line, Integer> todo = new LinkedHashMap<>();
        Map<Line, String> reasons = new HashMap<>();
        for (JsonElement e : items) {
            JsonObject j = e.getAsJsonObject();
            Line line = null;
            for (Line l : open) if (l.orderId.equals(str(j, "orderId"))) line = l;
            if (line == null) throw fail("订单当前状态不能退货");
            int n = num(j, "num");
            if (n < 1 || n > line.quantity - line.auditQuantity - line.returnQuantity) throw fail("退货数量有误");
            todo.put(line, n);
            reasons.put(line, str(j, "reason"));
        }
        for (Map.Entry<Line, Integer> e : todo.entrySet()) {
            e.getKey().auditQuantity += e.getValue();
            e.getKey().reason = reasons.get(e.getKey());
        }
        return new ArrayList<>(todo.keySet());
    }

    /** Goods money less returned goods, plus, with shipping, each store's fee once. */
    private static double money(List<Line> lines, boolean shipping) {
        double m = 0;
        Set<Shop> used = new HashSet<>();
        for (Line l : lines) {
            m += l.price * (l.quantity - l.returnQuantity);
            if (shipping && used.add(l.spec.product.shop)) m += l.spec.product.shop.shippingFee;
        }
        return round(m);
    }

    private static String specText(Spec s) {
        return s.unitValue + s.unit;
    }

    private static Map<String, Object> page(List<Object> all, int page) {
        int from = (page - 1) * 10;
        List<Object> rows = page < 1 || from >= all.size()
                ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(from + 10, all.size())));
        return map("rows", rows, "total", all.size());
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Fail fail(String msg) {
        return new Fail("1", msg);
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String str(JsonObject j, String key) {
        JsonElement e = j.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static int num(JsonObject j, String key) {
        return (int) dbl(j, key);
    }

    private static double dbl(JsonObject j, String key) {
        try {
            return Double.parseDouble(str(j, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String query(Map<String, String> sorted) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : sorted.entrySet()) pairs.add(e.getKey() + "=" + e.getValue());
        return String.join("&", pairs);
    }

    /** Upper-case MD5 hex of the UTF-8 text, as the app sends passwords. */
    static String md5Up(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
