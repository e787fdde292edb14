/*
 * Stand-in for the app's REST backend (https://api.service.example/app/...), the maker's server:
 * a small working replacement on the JDK's HTTP server. It keeps users, tokens, SMS codes, devices,
 * customers, reports, goods, orders, trade records, refunds, app info, avatars, business cards and
 * files (among them the company logo, a plain picture) and an access log in memory and computes
 * every answer from the requests. Every reply is HTTP 200 with a success/msg/data body;
 * 999 means a missing or wrong userid/token. It starts with one operator account, OPERATOR_MOBILE /
 * OPERATOR_PASSWORD. Methods marked "test's own call" play what a phone or a payment provider would
 * do outside the app.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class BackendServer {

    public static final String OPERATOR_MOBILE = "13800000000";
    public static final String OPERATOR_PASSWORD = "123456";

    public static class Device {
        public int b_id;
        public String b_deviceno, b_mac, b_devkey, blueVersion, firmVersion;
    }

    public static class Account {
        public int b_id, b_edou, b_edou_give, b_deposit, b_is_devicemanager, b_use_count;
        public String b_name, b_mobile, b_headimg, password, registrationId, token, refundMemo;
        public String b_mechanism_name, b_position_name, b_company_name;
        public Device device;
        public int refundState = 4;
        transient List<Map<String, Object>> records = new ArrayList<>();
        public transient byte[] avatar;
    }

    public static class Customer {
        public int b_id, b_height, b_weight, b_sex;
        public String b_wxopenid, b_nickname, b_idcard, b_mobile, b_province, b_city, b_headimgurl, location;
        transient int owner;
    }

    private static class Order {
        String outTradeNo;
        int userId, goodsId;
        String channel;
        boolean paid;
    }

    /** The newest app version the maker has published, and 1 when updating to it is forced. */
    public String latestAppVersion = "25";
    public int updateType = 0;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Boolean> smsVerified = new HashMap<>();
    private final Map<Integer, Customer> customers = new LinkedHashMap<>();
    private final Map<Integer, List<Map<String, Object>>> reports = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> accessLog = new ArrayList<>();
    private int nextId = 1;
    private boolean payNextOrder;
    private HttpServer server;

    public BackendServer() {
        Account operator = new Account();
        operator.b_id = nextId++;
        operator.b_name = "运营员";
        operator.b_mobile = OPERATOR_MOBILE;
        operator.password = OPERATOR_PASSWORD;
        operator.b_deposit = 19900;
        operator.b_edou = 10;
        operator.b_mechanism_name = "健康服务中心";
        operator.b_position_name = "健康顾问";
        operator.b_company_name = "健康科技有限公司";
        accounts.put(operator.b_id, operator);
        files.put("company.png", plainPicture());
    }

    /** Starts on a free local port; returns the base address for EApplication.BACKEND_PROPERTY. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Test's own call: the SMS code the phone with this number received. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** Test's own call: the user pays the next order at the payment provider as soon as it is made. */
    public synchronized void payNextOrder() {
        payNextOrder = true;
    }

    /** Test's own call: the newest order. */
    public synchronized String lastOrder() {
        String last = null;
        for (String no : orders.keySet()) {
            last = no;
        }
        return last;
    }

    /** Test's own call: the account with this mobile, to read or to set up its state. */
    public synchronized Account account(String mobile) {
        for (Account account : accounts.values()) {
            if (mobile.equals(account.b_mobile)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Test's own call: a customer follows the operator's WeChat QR code; returns the customer as
     * JSON, the text the push notification carries.
     */
    public synchronized String wechatFollow(String openId, String nickname) {
        Customer customer = new Customer();
        customer.b_id = nextId++;
        customer.b_wxopenid = openId;
        customer.b_nickname = nickname;
        customers.put(customer.b_id, customer);
        return gson.toJson(customer);
    }

    /** Test's own call: the path and query of every request, as the server's access log keeps them. */
    public synchronized List<String> accessLog() {
        return new ArrayList<>(accessLog);
    }

    /** Test's own call: a file served under /files/name, such as a firmware image. */
    public synchronized void putFile(String name, byte[] content) {
        files.put(name, content);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        accessLog.add(exchange.getRequestURI().toString());
        if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            reply(exchange, files.get(path.substring(7)));
            return;
        }
        if (path.startsWith("/upload/")) {
            Account owner = accounts.get(Integer.parseInt(path.replaceAll("\\D", "")));
            reply(exchange, owner == null || owner.avatar == null ? new byte[0] : owner.avatar);
            return;
        }
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        Account user = authenticate(exchange.getRequestHeaders().getFirst("userid"),
                exchange.getRequestHeaders().getFirst("token"));
        Object answer = answer(path.substring(path.lastIndexOf('/') + 1), params, user, body, type);
        reply(exchange, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private Object answer(String name, Map<String, String> p, Account user, byte[] body, String type) {
        switch (name) {
            case "sendsms":
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(p.get("mobile"), code);
                smsVerified.remove(p.get("mobile"));
                return result(0, "发送成功");
            case "checkSMSCode":
                if (p.get("smsCode") == null || !p.get("smsCode").equals(smsCodes.get(p.get("mobile")))) {
                    return result(1, "验证码错误");
                }
                smsVerified.put(p.get("mobile"), true);
                return result(0, "验证成功");
            case "login":
                Account account = account(String.valueOf(p.get("mobile")));
                if (account == null || !account.password.equals(p.get("password"))) {
                    return result(1, "账号或密码错误");
                }
                account.token = UUID.randomUUID().toString();
                Map<String, Object> login = result(0, "登录成功");
                login.put("userid", account.b_id);
                login.put("token", account.token);
                return login;
            case "forgetpwd":
                Account forgotten = account(String.valueOf(p.get("mobile")));
                if (forgotten == null || smsVerified.remove(p.get("mobile")) == null) {
                    return result(1, "请先验证手机号");
                }
                forgotten.password = p.get("password");
                return result(0, "密码已修改");
            case "getAppNewest":
                Map<String, Object> app = new HashMap<>();
                app.put("b_version_app", latestAppVersion);
                app.put("b_version_h5", "1");
                app.put("b_type", updateType);
                app.put("b_url", "https://api.service.example/files/ezuotang.apk");
                app.put("b_email", "service@service.example");
                app.put("b_wechat_public", "0");
                app.put("b_official_website", "https://api.service.example");
                app.put("b_contact_mobile", "400-000-0000");
                return data(app);
            case "forandroidverify":
                return result(0, "");
        }
        if (user == null) {
            return result(999, "请重新登录");
        }
        switch (name) {
            case "getUserInfo":
                return data(user);
            case "rentcheck":
                String deviceNo = p.get("deviceno");
                for (Account other : accounts.values()) {
                    if (other != user && other.device != null && other.device.b_deviceno.equals(deviceNo)) {
                        return result(1, "设备已被他人绑定");
                    }
                }
                return user.b_deposit > 0 ? result(0, "") : result(3, "请缴纳押金");
            case "bindup":
                Device device = new Device();
                device.b_id = nextId++;
                device.b_devkey = p.get("devkey");
                device.b_deviceno = p.get("deviceno");
                device.b_mac = p.get("mac");
                device.blueVersion = p.get("blueVersion");
                device.firmVersion = p.get("firmVersion");
                user.device = device;
                return result(0, "绑定成功");
            case "delbind":
                if (user.device == null) {
                    return result(1, "没有绑定设备");
                }
                user.device = null;
                return result(0, "解绑成功");
            case "registerjiguang":
                user.registrationId = p.get("registrationId");
                return result(0, "");
            case "depositgoods":
                Map<String, Object> deposit = new HashMap<>();
                deposit.put("b_id", 1);
                deposit.put("b_price", 19900);
                deposit.put("b_body", "设备押金");
                return data(deposit);
            case "balancegoods":
                List<Map<String, Object>> goods = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    Map<String, Object> item = new HashMap<>();
                    item.put("b_id", 10 + i);
                    item.put("b_name", beans(10 + i) + " e豆");
                    item.put("b_color", i == 0 ? "" : "#3f7fd6");
                    goods.add(item);
                }
                return data(goods);
            case "alipay":
            case "wechatPrePay":
                Order order = new Order();
                order.outTradeNo = "T" + System.nanoTime();
                order.userId = user.b_id;
                order.goodsId = Integer.parseInt(p.get("gd_id"));
                order.channel = name.equals("alipay") ? "alipay" : "weixin";
                order.paid = payNextOrder;
                payNextOrder = false;
                orders.put(order.outTradeNo, order);
                Map<String, Object> pay = new HashMap<>();
                pay.put("out_trade_no", order.outTradeNo);
                if (name.equals("alipay")) {
                    pay.put("orderStr", "out_trade_no=" + order.outTradeNo + "&total_amount=" + price(order.goodsId));
                } else {
                    pay.put("appid", "YOUR_WECHAT_APP_ID");
                    pay.put("partnerid", "1900000000");
                    pay.put("prepayid", "wx" + order.outTradeNo);
                    pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                    pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    pay.put("sign", Integer.toHexString(order.outTradeNo.hashCode()));
                }
                return data(pay);
            case "payverify":
                Order verified = orders.get(p.get("out_trade_no"));
                if (verified == null || !verified.paid) {
                    return result(1, "未支付");
                }
                if (verified.channel != null) {
                    if (verified.goodsId == 1) {
                        user.b_deposit = price(1);
                        record(user, 1, price(1), 0, verified.channel);
                    } else {
                        user.b_edou += beans(verified.goodsId);
                        record(user, 2, beans(verified.goodsId), 0, verified.channel);
                    }
                    verified.channel = null;
                }
                return result(0, "支付成功");
            case "traderecord":
                return data(page(user.records, p));
            case "refund":
                user.refundState = 0;
                user.refundMemo = p.get("memo");
                return result(0, "已提交");
            case "getRefundInfo":
                return result(user.refundState, "");
            case "bindCustomer":
                if (user.b_edou <= 0) {
                    return result(1, "e豆不足");
                }
                String openId = p.get("b_userid").split("&")[0];
                Customer customer = null;
                for (Customer c : customers.values()) {
                    if (openId.equals(c.b_wxopenid)) {
                        customer = c;
                    }
                }
                if (customer == null) {
                    customer = new Customer();
                    customer.b_id = nextId++;
                    customer.b_wxopenid = openId;
                    customers.put(customer.b_id, customer);
                }
                customer.owner = user.b_id;
                customer.location = p.get("location");
                user.b_edou--;
                record(user, 3, 1, 0, "余额");
                return data(customer);
            case "getCustomerInfo":
                for (Customer c : customers.values()) {
                    if (c.b_wxopenid != null && c.b_wxopenid.equals(p.get("b_wxopenid"))) {
                        return data(c);
                    }
                }
                return result(1, "没有该客户");
            case "updateCustomerInfo":
                Customer updated = customers.get(Integer.parseInt(p.get("b_userid")));
                if (updated == null) {
                    return result(1, "没有该客户");
                }
                updated.b_nickname = p.get("b_nickname");
                updated.b_idcard = p.get("b_idcard");
                updated.b_mobile = p.get("b_mobile");
                updated.b_height = Integer.parseInt(p.get("b_height"));
                updated.b_weight = Integer.parseInt(p.get("b_weight"));
                updated.b_province = p.get("b_province");
                updated.b_city = p.get("b_city");
                updated.location = p.get("location");
                updated.owner = user.b_id;
                return data(updated);
            case "getCustomerList":
                List<Object> mine = new ArrayList<>();
                for (Customer c : customers.values()) {
                    if (c.owner == user.b_id) {
                        mine.add(c);
                    }
                }
                return data(page(mine, p));
            case "createReport":
            case "reportup":
                Map<String, Object> report = new HashMap<>(p);
                for (String indicator : new String[]{"S", "G", "Mu", "J", "Me", "P", "N", "Pu"}) {
                    report.put("b_" + indicator, p.get(indicator));
                }
                report.put("id", nextId++);
                report.put("b_starttime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                reports.computeIfAbsent(user.b_id, k -> new ArrayList<>()).add(report);
                return result(0, "");
            case "getAppLastReport":
                Map<String, Object> last = null;
                for (Map<String, Object> r : reports.getOrDefault(user.b_id, new ArrayList<>())) {
                    if (String.valueOf(r.get("b_userid")).equals(p.get("b_userid"))) {
                        last = r;
                    }
                }
                Map<String, Object> reportInfo = result(last == null ? 1 : 0, last == null ? "没有报告" : "");
                reportInfo.put("report", last);
                return reportInfo;
            case "uploadHeadPortrait":
                user.avatar = filePart(body, type);
                user.b_headimg = "upload/head_" + user.b_id + ".jpeg";
                return result(user.avatar == null ? 1 : 0, user.avatar == null ? "没有图片" : "上传成功");
            case "getHeadPortrait":
                return data(user.b_headimg == null ? "" : "https://api.service.example/" + user.b_headimg);
            case "getUserBusInfo":
                Map<String, Object> card = new HashMap<>();
                card.put("b_name", user.b_name);
                card.put("b_mobile", user.b_mobile);
                card.put("b_mechanism_name", user.b_mechanism_name);
                card.put("b_position_name", user.b_position_name);
                card.put("b_company_name", user.b_company_name);
                Map<String, Object> company = new HashMap<>();
                company.put("b_icon_url", "files/company.png");
                Map<String, Object> bus = new HashMap<>();
                bus.put("user", card);
                bus.put("compan", company);
                return data(bus);
            case "createWinxinQRCode":
                return data("https://api.service.example/files/qrcode_" + user.b_id + ".png");
            default:
                return result(404, "未知接口");
        }
    }

    /** A small PNG of one plain colour. */
    private static byte[] plainPicture() {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3f7fd6));
        g.fillRect(0, 0, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static int price(int goodsId) {
        return goodsId == 1 ? 19900 : beans(goodsId) * 100;
    }

    private static int beans(int goodsId) {
        return (goodsId - 9) * 10;
    }

    private void record(Account user, int type, int count, int give, String channel) {
        Map<String, Object> record = new HashMap<>();
        record.put("b_type", type);
        record.put("b_count", count);
        record.put("b_count_give", give);
        record.put("b_channel", channel);
        record.put("b_createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        user.records.add(0, record);
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int rows = Integer.parseInt(p.getOrDefault("rows", "10"));
        int from = Math.min(all.size(), (Integer.parseInt(p.getOrDefault("page", "1")) - 1) * rows);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    private Account authenticate(String userId, String token) {
        try {
            Account account = accounts.get(Integer.parseInt(userId));
            return account != null && account.token != null && account.token.equals(token) ? account : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Map<String, Object> result(int success, String msg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        result.put("msg", msg);
        return result;
    }

    private static Map<String, Object> data(Object data) {
        Map<String, Object> result = result(0, "");
        result.put("data", data);
        return result;
    }

    private static byte[] filePart(byte[] body, String type) {
        if (type == null || !type.contains("boundary=")) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"headPortrait\"");
        if (part < 0) {
            return null;
        }
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static void reply(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
