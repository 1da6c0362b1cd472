/*
 * Stand-in for the school's server, which cannot be had: this is NOT the real server.
 * It serves the calls the app makes from stubs/server/data.json (read relative to the
 * working directory, the project root) on http://127.0.0.1:18765/ using MockWebServer.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class StubServer {
    public static final int PORT = 18765;
    static final String BASE = "http://127.0.0.1:" + PORT + "/";
    static final String DATA_FILE = "stubs/server/data.json";
    static final String JSON = "application/json; charset=utf-8";
    static final String HTML = "text/html; charset=utf-8";
    static final String PUSH = "brameza.cloudcard.pollgw.push";
    static final String SIGNIN = "brameza.cloudcard.pollgw.signin.app";
    static final String HEARTBEAT = "brameza.cloudcard.pollgw.heartbeat";

    // ---- data file shapes ----
    static class School { String id, name, pinyin, titleColor, wxAppId; }
    static class User { String account, password, sno, name, strAuth; }
    static class App { String id, name, ename, order; int type; boolean firstPage; }
    static class Group { String title; List<String> apps; }
    static class Message { String id, title, summary, date; }
    static class Picture { String name, path, category; }
    static class Data {
        List<School> schools; List<User> users; List<App> apps; List<Group> groups;
        List<Message> messages; List<Picture> pictures;
        Map<String, List<String>> favourites;
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final MockWebServer server = new MockWebServer();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final List<PushSocket> sockets = new CopyOnWriteArrayList<>();
    private final AtomicInteger acks = new AtomicInteger();
    private final Data data;
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, List<String>> favourites = new HashMap<>();
    private final Map<String, String> payCodes = new HashMap<>();    // code -> account
    private final Map<String, String> userPayCode = new HashMap<>(); // account -> code
    private String captcha;
    private String lastCaptcha;

    private StubServer(Data data) {
        this.data = data;
        for (Map.Entry<String, List<String>> e : data.favourites.entrySet()) {
            favourites.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    public static StubServer start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        final StubServer stub = new StubServer(new Gson().fromJson(text, Data.class));
        stub.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return stub.handle(request);
            }
        });
        stub.server.start(InetAddress.getByName("127.0.0.1"), PORT);
        return stub;
    }

    public void stop() throws IOException {
        timer.shutdownNow();
        for (PushSocket s : sockets) {
            s.socket.close(1001, "server stopped");
        }
        sockets.clear();
        server.shutdown();
    }

    public synchronized void revokeTokens() {
        tokens.clear();
    }

    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    public int openSockets() {
        return sockets.size();
    }

    public int acks() {
        return acks.get();
    }

    /** Sends every open push socket its heartbeat now, as the 20-second timer does. */
    public void heartbeat() {
        for (PushSocket s : sockets) {
            s.send(HEARTBEAT, "");
        }
    }

    // ---- dispatch ----
    synchronized MockResponse handle(RecordedRequest request) {
        String full = request.getPath() == null ? "" : request.getPath();
        int q = full.indexOf('?');
        String path = (q < 0 ? full : full.substring(0, q)).toLowerCase(Locale.ROOT);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Map<String, String> p = new HashMap<>();
        if (q >= 0) {
            parseForm(full.substring(q + 1), p);
        }
        parseForm(request.getBody().readUtf8(), p);
        boolean post = "POST".equals(request.getMethod());
        User user = tokens.get(param(p, "sourcetype"));

        switch (path) {
            case "move/gethomemessagebypid":
                return json(200, queryResult("校园新闻", data.messages, p));
            case "move/getapppicbytepe":
                return pictures(p);
            case "move/getappfirstpageappliation":
                return json(200, api(true, "", firstPageApps()));
            case "move/getappservicepageappliation":
                return json(200, api(true, "", serviceGroups()));
            case "move/homesearch":
                return json(200, api(true, "", search(param(p, "likename"))));
            case "move/getfunclist":
                return user == null ? expired(200) : json(200, api(true, "", allApps()));
            case "move/myfavlist":
                return user == null ? expired(200) : json(200, api(true, "", favouriteApps(user)));
            case "move/resetmyfav":
                return resetFavourites(user, param(p, "addids"));
            case "nobase/getinfobytoken":
                User u = tokens.get(param(p, "token"));
                return u == null ? json(200, api(false, "token无效", null)) : json(200, api(true, "", userInfo(u)));
            case "move/getvalidatecode":
                return captchaImage();
            case "move/login":
                return login(p);
            case "move/getusercnetermsg":
                return user == null ? expired(401) : json(200, api(true, "", userInfo(user)));
            case "move/getpaycode":
                return payCode(user, param(p, "account"));
            case "school/list":
                return schoolList();
            case "school/profile":
                return schoolProfile(param(p, "schoolid"));
            case "school/config":
                return schoolConfig(param(p, "schoolid"));
            case "web/privacy":
                return privacyPage(param(p, "schoolid"));
            case "web/login":
                return post ? webLogin(p) : html(200, loginForm(""));
            case "brameza2m":
                return html(200, "<html><body>ok</body></html>");
            case "web/pay":
                return payPage(p);
            case "web/message":
                return messagePage(param(p, "id"));
            case "web/app":
                return appPage(param(p, "id"));
            case "pushgateway":
                return pushGateway(request.getHeader("app-ticket"));
            case "cashier/charge":
                return json(200, chargeResult(param(p, "code"), param(p, "amount"), param(p, "merchant")));
            default:
                if (path.startsWith("img/") && path.endsWith(".png")) {
                    return png(colourImage(path.substring(4)));
                }
                return html(404, "<html><body>404 Not Found</body></html>");
        }
    }

    // ---- messages and apps ----
    private Map<String, Object> queryResult(String name, List<Message> source, Map<String, String> p) {
        List<Message> sorted = new ArrayList<>(source);
        sorted.sort((a, b) -> b.date.compareTo(a.date));
        int index = Math.max(1, toInt(param(p, "pageindex"), 1));
        int size = toInt(param(p, "pagesize"), 10);
        if (size <= 0) {
            size = 10;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = (index - 1) * size; i < Math.min(sorted.size(), index * size); i++) {
            Message m = sorted.get(i);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("TITLE", m.title);
            row.put("CREATEDATE", m.date);
            row.put("URL", BASE + "web/message?id=" + m.id);
            rows.add(row);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("issucceed", true);
        result.put("name", name);
        result.put("rows", rows);
        return result;
    }

    private MockResponse pictures(Map<String, String> p) {
        String category = param(p, "category");
        int top = toInt(param(p, "top"), Integer.MAX_VALUE);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Picture pic : data.pictures) {
            if (list.size() < top && (category.isEmpty() || category.equals(pic.category))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("NAME", pic.name);
                m.put("PATH", pic.path);
                list.add(m);
            }
        }
        return json(200, api(true, "", list));
    }

    private Map<String, Object> appInfo(App a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ID", a.id);
        m.put("APPNAME", a.name);
        m.put("EAPPNAME", a.ename);
        m.put("PCIURL", BASE + "img/app" + a.id + ".png");
        m.put("CONNURL", BASE + "web/app?id=" + a.id);
        m.put("APPTYPE", a.type);
        m.put("ORDERNO", a.order);
        m.put("ISAPP", true);
        return m;
    }

    private App findApp(String id) {
        for (App a : data.apps) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    private List<Map<String, Object>> allApps() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (App a : data.apps) {
            list.add(appInfo(a));
        }
        return list;
    }

    private List<Map<String, Object>> firstPageApps() {
        List<App> apps = new ArrayList<>();
        for (App a : data.apps) {
            if (a.firstPage) {
                apps.add(a);
            }
        }
        apps.sort((a, b) -> Integer.compare(toInt(a.order, 0), toInt(b.order, 0)));
        List<Map<String, Object>> list = new ArrayList<>();
        for (App a : apps) {
            list.add(appInfo(a));
        }
        return list;
    }

    private List<Map<String, Object>> serviceGroups() {
        List<Map<String, Object>> groups = new ArrayList<>();
        for (Group g : data.groups) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("TITLE", g.title);
            m.put("ISAPP", false);
            m.put("APPS", appsByIds(g.apps));
            groups.add(m);
        }
        return groups;
    }

    private List<Map<String, Object>> appsByIds(List<String> ids) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids) {
            App a = findApp(id);
            if (a != null) {
                list.add(appInfo(a));
            }
        }
        return list;
    }

    private List<Map<String, Object>> search(String like) {
        String key = like.toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        for (App a : data.apps) {
            if (a.name.toLowerCase(Locale.ROOT).contains(key) || a.ename.toLowerCase(Locale.ROOT).contains(key)) {
                list.add(appInfo(a));
            }
        }
        return list;
    }

    private List<Map<String, Object>> favouriteApps(User user) {
        List<String> ids = favourites.get(user.account);
        return appsByIds(ids == null ? new ArrayList<String>() : ids);
    }

    private MockResponse resetFavourites(User user, String addids) {
        if (user == null) {
            return expired(200);
        }
        List<String> ids = new ArrayList<>();
        for (String id : addids.split(",")) {
            String t = id.trim();
            if (findApp(t) != null && !ids.contains(t)) {
                ids.add(t);
            }
        }
        favourites.put(user.account, ids);
        return json(200, api(true, "保存成功", null));
    }

    // ---- login, tokens, captcha ----
    private User findUser(String account) {
        for (User u : data.users) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> userInfo(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("account", u.account);
        m.put("sno", u.sno);
        m.put("name", u.name);
        return m;
    }

    private Map<String, Object> issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        m.putAll(userInfo(u));
        m.put("strAuth", u.strAuth);
        m.put("DisNet", "0");
        return m;
    }

    private MockResponse captchaImage() {
        captcha = String.format("%04d", random.nextInt(10000));
        lastCaptcha = captcha;
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(new Color(235, 240, 245));
        g.fillRect(0, 0, 80, 30);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(String.valueOf(captcha.charAt(i)), 8 + i * 18, 22 + random.nextInt(5) - 2);
        }
        g.dispose();
        return png(img);
    }

    private MockResponse login(Map<String, String> p) {
        String account = param(p, "user");
        String pwd = param(p, "pwd");
        if (account.isEmpty() || pwd.isEmpty()) {
            return json(200, api(false, "用户名或密码不能为空", null));
        }
        if (captcha == null || !captcha.equalsIgnoreCase(param(p, "yzm"))) {
            return json(200, api(false, "验证码错误", null));
        }
        captcha = null;
        User u = findUser(account);
        if (u == null || !u.password.equals(pwd)) {
            return json(200, api(false, "用户名或密码错误", null));
        }
        return json(200, api(true, "登录成功", issueToken(u)));
    }

    private MockResponse webLogin(Map<String, String> p) {
        User u = findUser(param(p, "user"));
        if (u == null || !u.password.equals(param(p, "pwd"))) {
            return html(200, loginForm("<p style=\"color:red\">用户名或密码错误</p>"));
        }
        String result = gson.toJson(issueToken(u));
        return new MockResponse().setResponseCode(302)
                .setHeader("Location", BASE + "brameza2m?json=" + encode(result))
                .setHeader("Content-Type", HTML).setBody("");
    }

    private String loginForm(String error) {
        return "<html><head><meta charset=\"utf-8\"><title>统一身份认证</title></head><body>"
                + "<h3>统一身份认证登录</h3>" + error
                + "<form method=\"post\" action=\"/web/login\">"
                + "<p>用户名 <input name=\"user\"></p><p>密码 <input name=\"pwd\" type=\"password\"></p>"
                + "<p><button type=\"submit\">登录</button></p></form></body></html>";
    }

    // ---- pay code and cashier ----
    private MockResponse payCode(User user, String account) {
        if (user == null) {
            return expired(200);
        }
        if (!user.account.equals(account)) {
            return json(200, api(false, "账户不匹配", null));
        }
        String old = userPayCode.remove(user.account);
        if (old != null) {
            payCodes.remove(old);
        }
        StringBuilder code = new StringBuilder();
        code.append(1 + random.nextInt(9));
        while (code.length() < 18) {
            code.append(random.nextInt(10));
        }
        payCodes.put(code.toString(), user.account);
        userPayCode.put(user.account, code.toString());
        return json(200, api(true, "", code.toString()));
    }

    public String charge(String payCode, String amount, String merchant) {
        return gson.toJson(chargeResult(payCode, amount, merchant));
    }

    private synchronized Map<String, Object> chargeResult(String code, String amount, String merchant) {
        String account = code == null ? null : payCodes.remove(code);
        if (account == null) {
            return api(false, "付款码无效", null);
        }
        userPayCode.remove(account);
        Map<String, Object> trade = new LinkedHashMap<>();
        trade.put("Amount", amount);
        trade.put("Merchant", merchant);
        trade.put("Result", "SUCCESS");
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("MsgContent", trade);
        String content = encode(gson.toJson(push));
        for (PushSocket s : sockets) {
            if (s.account.equals(account)) {
                s.send(PUSH, content);
            }
        }
        return api(true, "", trade);
    }

    // ---- schools ----
    private School findSchool(String id) {
        for (School s : data.schools) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    private MockResponse schoolList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (School s : data.schools) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("SchoolId", s.id);
            m.put("SchoolName", s.name);
            m.put("SchoolPinyin", s.pinyin);
            list.add(m);
        }
        return json(200, api(true, "", list));
    }

    private MockResponse schoolProfile(String id) {
        School s = findSchool(id);
        if (s == null) {
            return json(200, api(false, "学校不存在", null));
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("title_backgroundcolor", s.titleColor);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("viewconfig", view);
        m.put("payCodeUrl", BASE);
        return json(200, api(true, "", m));
    }

    private MockResponse schoolConfig(String id) {
        School s = findSchool(id);
        if (s == null) {
            return json(200, api(false, "学校不存在", null));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("wxAppId", s.wxAppId == null ? "" : s.wxAppId);
        return json(200, api(true, "", m));
    }

    // ---- web pages ----
    private MockResponse privacyPage(String id) {
        School s = findSchool(id);
        if (s == null) {
            return html(404, page("隐私政策", "<p>学校不存在</p>"));
        }
        return html(200, page(s.name + "隐私政策", "<p>" + esc(s.name)
                + "校园卡服务仅收集账号、学号和姓名，用于身份认证与校园卡支付，不向第三方提供。</p>"));
    }

    private MockResponse payPage(Map<String, String> p) {
        if (tokens.get(param(p, "token")) == null) {
            return html(200, page("支付", "<p>未登录</p>"));
        }
        // the home page URL-encodes the content twice; the form parsing undid one
        return html(200, page("支付", "<p>账户：" + esc(param(p, "account")) + "（学号 " + esc(param(p, "sno"))
                + "）</p><p>支付内容：" + esc(decode(param(p, "content"))) + "</p>"));
    }

    private MockResponse messagePage(String id) {
        for (Message m : data.messages) {
            if (m.id.equals(id)) {
                return html(200, page(m.title, "<p>" + esc(m.date) + "</p><p>" + esc(m.summary) + "</p>"));
            }
        }
        return html(404, page("404", "<p>消息不存在</p>"));
    }

    private MockResponse appPage(String id) {
        App a = findApp(id);
        if (a == null) {
            return html(404, page("404", "<p>应用不存在</p>"));
        }
        return html(200, page(a.name, "<p>" + esc(a.ename) + "</p>"));
    }

    private String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>" + body + "</body></html>";
    }

    private BufferedImage colourImage(String name) {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, 48, 48);
        g.dispose();
        return img;
    }

    // ---- push gateway ----
    private MockResponse pushGateway(String ticket) {
        User u = ticket == null ? null : tokens.get(ticket);
        if (u == null) {
            return json(401, api(false, "登录已过期", null));
        }
        return new MockResponse().withWebSocketUpgrade(new PushSocket(u.account));
    }

    class PushSocket extends WebSocketListener {
        final String account;
        final AtomicInteger msgId = new AtomicInteger();
        volatile WebSocket socket;
        ScheduledFuture<?> heartbeat;

        PushSocket(String account) {
            this.account = account;
        }

        void send(String method, String content) {
            JsonObject frame = new JsonObject();
            frame.addProperty("method", method);
            frame.addProperty("msgId", msgId.incrementAndGet());
            frame.addProperty("content", content);
            socket.send(frame.toString());
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            sockets.add(this);
            send(SIGNIN, "");
            try {
                heartbeat = timer.scheduleAtFixedRate(() -> send(HEARTBEAT, ""), 20, 20, TimeUnit.SECONDS);
            } catch (RuntimeException e) {
                webSocket.close(1001, "server stopped");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                String method = new JsonParser().parse(text).getAsJsonObject().get("method").getAsString();
                if (method.endsWith(".ack")) {
                    acks.incrementAndGet();
                }
            } catch (RuntimeException ignored) {
                // not a frame we know
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
            closed();
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            closed();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            closed();
        }

        private void closed() {
            sockets.remove(this);
            if (heartbeat != null) {
                heartbeat.cancel(false);
            }
        }
    }

    // ---- helpers ----
    private static Map<String, Object> api(boolean ok, String msg, Object obj) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("IsSucceed", ok);
        m.put("Msg", msg);
        m.put("Obj", obj);
        return m;
    }

    private MockResponse expired(int code) {
        return json(code, api(false, "登录已过期", null));
    }

    private MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", JSON).setBody(gson.toJson(body));
    }

    private static MockResponse html(int code, String body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", HTML).setBody(body);
    }

    private static MockResponse png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(out.toByteArray()));
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase(Locale.ROOT);
            into.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String param(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static int toInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
