// Stand-in for the app's backend: the .ashx API server (v1/*.ashx?action=...) that also commands the
// monitored devices. It can't be had here, so this plain in-process server takes its place: started by the
// tests and the start command on a free loopback port, it sets http.proxyHost/http.proxyPort so the app's
// HttpClient sends every request to it as to an HTTP proxy (absolute URIs with made-up .example hosts).
// It ignores the host and answers by the last path segment and the `action` parameter, reading parameters
// from the query and from a urlencoded POST body. State lives in memory, seeded from seed.json beside it.
// https:// addresses come as a proxy would get them, through CONNECT: the tunnel's TLS ends here, with a self-signed
// certificate made here by keytool, which start() makes this process trust (javax.net.ssl.trustStore); the
// decrypted requests go on to a second HTTP server that stands for the https side.
// Like the real API, the .ashx interfaces answer only over https; a plain http request gets 404.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    /** 每页条数 */
    public static final int PAGE_SIZE = 10;
    /** 图片地址前缀（只存文件名的图片） */
    public static final String IMG_HOST = "http://img.diananxin.example/";

    /** 收到的请求，每条 "path action {params}"，例如 "user.ashx login {username=admin, password=123456}" */
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final HttpServer secure;
    private final SSLContext context;
    private final ServerSocket front;
    private static final String STORE_PASSWORD = "stand-in";
    private static File keyStore;
    private final ExecutorService executor;
    private final JSONObject state;

    /** 业务错误：回答 status 1 和 msg */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private BackendServer() throws IOException {
        state = loadSeed();
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        server = HttpServer.create(loopback, 0);
        secure = HttpServer.create(loopback, 0);
        context = tls();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        for (HttpServer s : new HttpServer[]{server, secure}) {
            s.setExecutor(executor);
            s.createContext("/", this::handle);
            s.start();
        }
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        executor.execute(this::accept);
    }

    // ------------------------------------------------------------------ 代理入口

    /**
     * 代理的入口：普通请求转给 HTTP 服务；https 地址经 CONNECT 建隧道，在这里用自签证书解开 TLS，
     * 明文转给代表 https 一侧的 HTTP 服务（证书只在本机生成，start() 让本进程信任它）
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket plain = client) {
            Socket c = plain;
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                if (h.length >= 4 && new String(h, h.length - 4, 4, StandardCharsets.ISO_8859_1).equals("\r\n\r\n")) break;
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1.name()).startsWith("CONNECT ");
            try (Socket target = new Socket(InetAddress.getLoopbackAddress(),
                    (connect ? secure : server).getAddress().getPort())) {
                if (connect) {
                    c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(c, null, c.getPort(), true);
                    tls.setUseClientMode(false); // 服务端一侧的 TLS
                    c = tls;
                } else {
                    target.getOutputStream().write(head.toByteArray());
                }
                Socket tunnel = c;
                executor.execute(() -> pipe(target, tunnel));
                pipe(c, target);
            }
        } catch (IOException ignored) {
            // 连接断开
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            if (to instanceof SSLSocket) {
                to.close(); // TLS 连接不能只关一个方向
            } else {
                to.shutdownOutput();
            }
        } catch (IOException ignored) {
            // 连接断开
        }
    }

    /** 本机自签证书（keytool 生成一次，本进程内复用）的 TLS 上下文；并让本进程信任它 */
    private static synchronized SSLContext tls() throws IOException {
        try {
            if (keyStore == null) {
                File file = File.createTempFile("backend-stand-in", ".p12");
                file.delete();
                Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                        "-alias", "backend", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=backend-stand-in",
                        "-ext", "SAN=dns:api.example,dns:api.app.example,dns:api.app-service.example,dns:api.device-service.example,"
                        + "dns:api.devicecloud.example,dns:api.firealarm.example,dns:api.repair-platform.example,"
                        + "dns:api.sample-host.example,dns:api.sampleapp.example,dns:api.service.example", "-storetype", "PKCS12", "-keystore", file.getPath(),
                        "-storepass", STORE_PASSWORD).redirectErrorStream(true).start();
                keytool.getInputStream().readAllBytes();
                if (keytool.waitFor() != 0) throw new IOException("keytool failed");
                file.deleteOnExit();
                keyStore = file;
            }
            System.setProperty("javax.net.ssl.trustStore", keyStore.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore)) {
                ks.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** 在空闲的回环端口上启动（状态取自 seed.json），并把 http.proxyHost/http.proxyPort 指向它 */
    public static BackendServer start() {
        try {
            BackendServer s = new BackendServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("后台替身启动失败", e);
        }
    }

    public void stop() {
        try {
            front.close();
        } catch (IOException ignored) {
            // 已关闭
        }
        secure.stop(0);
        server.stop(0);
        executor.shutdownNow();
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    /** 内存中的全部状态（与 seed.json 同结构，可读可改） */
    public JSONObject state() {
        return state;
    }

    /** 某张表里 key==value 的第一行，没有则 null。例如 row("devices", "serialid", "DAX1001") */
    public synchronized JSONObject row(String table, String key, String value) {
        for (Object o : state.getJSONArray(table)) {
            JSONObject r = (JSONObject) o;
            if (value != null && value.equals(r.getString(key))) return r;
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private static JSONObject loadSeed() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not on the classpath");
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Date now = new Date();
            text = text.replace("{ym}", new SimpleDateFormat("yyyy-MM").format(now))
                    .replace("{yyyymm}", new SimpleDateFormat("yyyyMM").format(now));
            return JSON.parseObject(text, Feature.OrderedField);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            }
            String action = p.remove("action");
            log.add(name + " " + action + " " + p);
            if (name.endsWith(".apk")) { // 版本更新的下载地址
                send(ex, 200, "application/vnd.android.package-archive", ("APK stand-in " + name).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!name.endsWith(".ashx") || ex.getHttpContext().getServer() != secure) { // 接口只走 https
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject out;
            try {
                synchronized (this) {
                    out = dispatch(name, action == null ? "" : action, p);
                }
                if (!out.containsKey("status")) out.put("status", 0);
            } catch (Fail f) {
                out = new JSONObject();
                out.put("status", 1);
                out.put("msg", f.getMessage());
            }
            // 非 ASCII 一律转义为 \\uXXXX：应用用平台默认字符集 new String(bytes)，这样不受其影响
            byte[] body = JSON.toJSONString(out, SerializerFeature.BrowserCompatible).getBytes(StandardCharsets.UTF_8);
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            into.putIfAbsent(k, v);
        }
    }

    // ------------------------------------------------------------------ 路由

    private JSONObject dispatch(String name, String action, Map<String, String> p) {
        switch (name + "/" + action) {
            case "version.ashx/v": return version();
            case "user.ashx/login": return login(p);
            case "user.ashx/gettask": return getTask(p);
            case "user.ashx/getelectrician": return getElectrician(p);
            case "upload.ashx/gettoken": return ok("token", "qiniu-" + UUID.randomUUID().toString().replace("-", ""));
            case "announcement.ashx/list": return page(p, newest(table("announcements")));
            case "message.ashx/devicelist": return deviceList(p);
            case "message.ashx/msglist": return msgList(p);
            case "message.ashx/removenoread": return removeNoread(p);
            case "alarm.ashx/gettype": return unpaged(table("alarmtypes"), "id", "name");
            case "alarm.ashx/getrepair": return getRepair(p);
            case "alarm.ashx/getnorepair": return getNoRepair(p);
            case "alarm.ashx/gettrouble": return getTrouble(p);
            case "alarm.ashx/gettroubledetails": return getTroubleDetails(p);
            case "device.ashx/gettype": return unpaged(table("devicetypes"), "id", "alias", "name");
            case "device.ashx/list": return equipmentList(p);
            case "device.ashx/add": return addDevice(p);
            case "device.ashx/devicecontrol": return deviceControl(p);
            case "repair.ashx/add": return addRepair(p);
            case "repair.ashx/list": return repairList(p);
            case "engineercertification.ashx/list": return engineerList(p);
            case "engineercertification.ashx/details": return engineerDetails(p);
            case "engineercertification.ashx/add": return addEngineer(p);
            case "enterprise.ashx/list": return enterpriseList(p);
            case "enterprise.ashx/uplogin": return upLogin(p);
            default: throw new Fail("未知的接口 " + name + "?action=" + action);
        }
    }

    // ------------------------------------------------------------------ 接口

    private JSONObject version() {
        JSONObject out = new JSONObject(true);
        out.put("status", 0);
        out.putAll(state.getJSONObject("version"));
        return out;
    }

    private JSONObject login(Map<String, String> p) {
        JSONObject u = row("users", "username", p.get("username"));
        if (u == null || !u.getString("password").equals(p.get("password"))) throw new Fail("用户名或密码错误");
        JSONObject out = userFields(u);
        out.put("msg", "登录成功");
        return out;
    }

    private JSONObject userFields(JSONObject u) {
        JSONObject out = pick(u, "userid", "eid", "name", "token", "avatar", "repairtask", "addrepair", "adddevice", "control");
        out.put("ename", row("enterprises", "eid", u.getString("eid")).getString("name"));
        return out;
    }

    private JSONObject getTask(Map<String, String> p) {
        JSONObject u = user(p);
        String eid = eid(u, p);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : table("tasks")) {
            if (eid.equals(t.getString("eid")) && u.getString("userid").equals(t.getString("touserid")) && !t.getBooleanValue("done")) {
                rows.add(pick(t, "id", "type", "name", "toname", "touserid", "serialid", "aid", "time"));
            }
        }
        newest(rows);
        return page(p, rows);
    }

    private JSONObject getElectrician(Map<String, String> p) {
        String eid = eid(user(p), p);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : table("users")) {
            if (u.getJSONArray("eids").contains(eid)) rows.add(pick(u, "userid", "name", "avatar"));
        }
        return ok("data", rows);
    }

    private JSONObject deviceList(Map<String, String> p) {
        String eid = eid(user(p), p);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : table("devices")) {
            if (!eid.equals(d.getString("eid"))) continue;
            List<JSONObject> ms = messagesOf(d.getString("serialid"));
            if (ms.isEmpty()) continue; // 没有消息的设备不出现在消息列表里
            JSONObject last = ms.get(ms.size() - 1);
            JSONObject row = message(last);
            row.put("type", 2); // 2 报警
            for (int i = ms.size() - 1; i >= 0; i--) {
                if (!"command".equals(ms.get(i).getString("kind"))) {
                    if ("fault".equals(ms.get(i).getString("kind"))) row.put("type", 1); // 1 故障
                    break;
                }
            }
            JSONObject nr = d.getJSONObject("noread");
            row.put("noread", nr.getIntValue("alarm") + nr.getIntValue("fault"));
            rows.add(row);
        }
        newest(rows); // 最近有消息的在前
        return page(p, rows);
    }

    /** 一台设备的消息：按页倒序取（第1页最新），每页内按时间正序（应用把更早的页插到顶部） */
    private JSONObject msgList(Map<String, String> p) {
        String eid = eid(user(p), p);
        JSONObject d = device(p.get("serialid"));
        if (!eid.equals(d.getString("eid"))) throw new Fail("设备不属于当前企业");
        String type = p.get("type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : messagesOf(d.getString("serialid"))) {
            boolean fromDevice = !"command".equals(m.getString("kind"));
            boolean keep;
            if (type == null || type.isEmpty() || "全部消息".equals(type)) keep = true;
            else if ("全部报警".equals(type)) keep = fromDevice;
            else if ("未处理报警".equals(type)) keep = fromDevice && !handled(m.getString("iid"));
            else keep = fromDevice && type.equals(m.getString("content"));
            if (keep) rows.add(message(m));
        }
        Collections.reverse(rows);
        int page = pageNo(p);
        List<JSONObject> slice = new ArrayList<>(rows.subList(Math.min(rows.size(), (page - 1) * PAGE_SIZE), Math.min(rows.size(), page * PAGE_SIZE)));
        Collections.reverse(slice);
        return ok("data", slice);
    }

    private JSONObject removeNoread(Map<String, String> p) {
        String eid = eid(user(p), p);
        String type = p.getOrDefault("type", "0");
        if (!type.equals("0") && !type.equals("1") && !type.equals("2")) throw new Fail("类型错误");
        for (JSONObject d : table("devices")) {
            if (!eid.equals(d.getString("eid"))) continue;
            JSONObject nr = d.getJSONObject("noread");
            if (!type.equals("2")) nr.put("alarm", 0); // 0 全部, 1 报警
            if (!type.equals("1")) nr.put("fault", 0); // 0 全部, 2 故障
        }
        return ok("msg", "操作成功");
    }

    /** 已处理的报警记录（带 aid 的维护记录） */
    private JSONObject getRepair(Map<String, String> p) {
        String eid = eid(user(p), p);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : table("repairs")) {
            if (isEmpty(r.getString("aid")) || !eid.equals(device(r.getString("serialid")).getString("eid"))) continue;
            JSONObject row = pick(r, "time", "type", "serialid", "results", "content");
            JSONObject by = row("users", "userid", r.getString("userid"));
            row.put("name", by == null ? "" : by.getString("name"));
            row.put("avatar", by == null ? "" : by.getString("avatar"));
            JSONArray imgs = new JSONArray();
            for (String s : r.getString("img").split(",")) if (!s.trim().isEmpty()) imgs.add(img(s.trim()));
            row.put("img", imgs);
            rows.add(row);
        }
        newest(rows);
        return page(p, rows);
    }

    /** 某月有未处理报警的设备：serialid, num, deviceId */
    private JSONObject getNoRepair(Map<String, String> p) {
        String eid = eid(user(p), p);
        String month = month(p.get("time"));
        String prefix = month.substring(0, 4) + "-" + month.substring(4, 6);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : table("devices")) {
            if (!eid.equals(d.getString("eid"))) continue;
            int num = 0;
            for (JSONObject m : messagesOf(d.getString("serialid"))) {
                if (!"command".equals(m.getString("kind")) && m.getString("time").startsWith(prefix) && !handled(m.getString("iid"))) num++;
            }
            if (num > 0) {
                JSONObject row = pick(d, "serialid", "deviceId");
                row.put("num", String.valueOf(num));
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingInt((JSONObject r) -> Integer.parseInt(r.getString("num"))).reversed());
        return page(p, rows);
    }

    private JSONObject getTrouble(Map<String, String> p) {
        String eid = eid(user(p), p);
        String month = month(p.get("time"));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject h : table("hazards")) {
            JSONObject d = device(h.getString("serialid"));
            if (!eid.equals(d.getString("eid")) || !month.equals(h.getString("time"))) continue;
            JSONObject row = pick(h, "serialid", "c", "a");
            row.put("deviceId", d.getString("deviceId"));
            row.put("alias", row("devicetypes", "id", d.getString("bqid")).getString("alias"));
            rows.add(row);
        }
        return page(p, rows);
    }

    private JSONObject getTroubleDetails(Map<String, String> p) {
        user(p);
        String month = month(p.get("time"));
        JSONArray data = new JSONArray();
        for (JSONObject h : table("hazards")) {
            if (h.getString("serialid").equals(p.get("serialid")) && month.equals(h.getString("time"))) data.addAll(h.getJSONArray("readings"));
        }
        return ok("data", data);
    }

    private JSONObject equipmentList(Map<String, String> p) {
        String eid = eid(user(p), p);
        String bqid = p.get("bqid");
        boolean all = isEmpty(bqid) || "0".equals(bqid); // 所有装置：应用不带 bqid
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : table("devices")) {
            if (!eid.equals(d.getString("eid")) || (!all && !bqid.equals(d.getString("bqid")))) continue;
            JSONObject row = pick(d, "serialid", "deviceId", "availability", "address");
            JSONObject t = row("devicetypes", "id", d.getString("bqid"));
            row.put("id", d.getString("deviceId"));
            row.put("alias", t.getString("alias"));
            row.put("name", t.getString("name"));
            rows.add(row);
        }
        return page(p, rows);
    }

    private JSONObject addDevice(Map<String, String> p) {
        JSONObject u = authed(p);
        if (u.getIntValue("adddevice") != 1) throw new Fail("您没有权限添加设备");
        String eid = eid(u, p);
        String sn = p.get("serialid");
        if (isEmpty(sn)) throw new Fail("请输入设备编号");
        if (row("devices", "serialid", sn.trim()) != null) throw new Fail("设备编号已存在");
        if (isEmpty(p.get("bqid")) || row("devicetypes", "id", p.get("bqid")) == null) throw new Fail("请选择设备种类");
        if (isEmpty(p.get("provincename")) || isEmpty(p.get("cityname")) || isEmpty(p.get("countyname"))) throw new Fail("请选择省市区");
        if (isEmpty(p.get("address"))) throw new Fail("请输入详细地址");
        JSONObject d = pickParams(p, "bqid", "provincesn", "citysn", "countysn", "provincename", "cityname", "countyname", "address");
        d.put("serialid", sn.trim());
        d.put("deviceId", "D" + nextId("devices", "deviceId"));
        d.put("eid", eid);
        d.put("availability", "UNAVAILABLE"); // 新登记的设备尚未上线
        d.put("noread", JSON.parseObject("{\"alarm\":0,\"fault\":0}"));
        d.put("userid", u.getString("userid"));
        state.getJSONArray("devices").add(d);
        return ok("msg", "添加成功");
    }

    /** 向设备下发指令（1 复位 2 消声 3 断电），记为该设备的一条新消息并原样答复 */
    private JSONObject deviceControl(Map<String, String> p) {
        JSONObject u = authed(p);
        if (u.getIntValue("control") != 1) throw new Fail("您没有操作权限");
        JSONObject d = row("devices", "deviceId", p.get("deviceid"));
        if (d == null || !u.getJSONArray("eids").contains(d.getString("eid"))) throw new Fail("设备不存在");
        String cmd;
        switch (p.getOrDefault("type", "")) {
            case "1": cmd = "复位"; break;
            case "2": cmd = "消声"; break;
            case "3": cmd = "断电"; break;
            default: throw new Fail("指令类型错误");
        }
        if (!"AVAILABLE".equals(d.getString("availability"))) throw new Fail("设备不在线");
        JSONObject m = new JSONObject(true);
        m.put("iid", String.valueOf(nextId("messages", "iid")));
        m.put("serialid", d.getString("serialid"));
        m.put("kind", "command");
        m.put("cat", 0);
        m.put("content", "执行" + cmd + "操作");
        m.put("name", u.getString("name"));
        m.put("command", p.get("type"));
        m.put("time", now());
        state.getJSONArray("messages").add(m);
        JSONObject out = message(m);
        out.put("status", 0);
        out.put("msg", "操作成功");
        return out;
    }

    private JSONObject addRepair(Map<String, String> p) {
        JSONObject u = authed(p);
        JSONObject d = device(p.get("serialid"));
        if (!u.getJSONArray("eids").contains(d.getString("eid"))) throw new Fail("设备不属于您的企业");
        boolean fromAlarm = !isEmpty(p.get("aid")) || !isEmpty(p.get("id"));
        if (u.getIntValue(fromAlarm ? "repairtask" : "addrepair") != 1) throw new Fail("您没有权限");
        if (isEmpty(p.get("type"))) throw new Fail("请选择类别");
        if (isEmpty(p.get("results"))) throw new Fail("请选择处理结果");
        JSONObject r = pickParams(p, "serialid", "type", "results", "scene", "content", "touserid");
        r.put("id", String.valueOf(nextId("repairs", "id")));
        r.put("aid", p.getOrDefault("aid", ""));
        r.put("taskid", p.getOrDefault("id", ""));
        r.put("img", p.getOrDefault("img", ""));
        r.put("userid", u.getString("userid"));
        r.put("time", now());
        state.getJSONArray("repairs").add(r);
        if (!isEmpty(p.get("id"))) {
            JSONObject t = row("tasks", "id", p.get("id"));
            if (t != null) t.put("done", true);
        }
        return ok("msg", "提交成功");
    }

    private JSONObject repairList(Map<String, String> p) {
        String eid = eid(user(p), p);
        JSONObject d = device(p.get("serialid"));
        if (!eid.equals(d.getString("eid"))) throw new Fail("设备不属于当前企业");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : table("repairs")) {
            if (d.getString("serialid").equals(r.getString("serialid"))) rows.add(pick(r, "serialid", "time", "type", "results", "content"));
        }
        newest(rows);
        return page(p, rows);
    }

    private JSONObject engineerList(Map<String, String> p) {
        user(p);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : table("engineers")) {
            JSONObject row = pick(e, "id", "name", "level", "approval");
            row.put("avatar", img(e.getString("avatar")));
            rows.add(row);
        }
        Collections.reverse(rows); // 新提交的在前
        return page(p, rows);
    }

    private JSONObject engineerDetails(Map<String, String> p) {
        user(p);
        JSONObject e = row("engineers", "id", p.get("id"));
        if (e == null) throw new Fail("工程师不存在");
        JSONObject out = pick(e, "id", "name", "sex", "level", "approval", "birthday", "education", "idcard", "dgnumber",
                "zytype", "validitytime", "levelnumber", "issuetime", "worktype");
        out.put("avatar", img(e.getString("avatar")));
        out.put("status", 0);
        return out;
    }

    private JSONObject addEngineer(Map<String, String> p) {
        JSONObject u = user(p);
        String idcard = p.getOrDefault("Idcard", p.get("idcard"));
        String[] required = {"name", "sex", "avatar", "birthday", "education", "dgnumber", "type", "startvaliditytime",
                "endvaliditytime", "dgimg", "levelnumber", "time", "worktype", "level", "levelimg"};
        for (String k : required) if (isEmpty(p.get(k))) throw new Fail("缺少参数 " + k);
        if (isEmpty(idcard)) throw new Fail("请输入正确的身份证号");
        if (row("engineers", "idcard", idcard) != null) throw new Fail("该身份证号已提交认证");
        JSONObject e = pickParams(p, "name", "sex", "avatar", "birthday", "education", "dgnumber", "levelnumber",
                "worktype", "level", "dgimg", "levelimg");
        e.put("id", String.valueOf(nextId("engineers", "id")));
        e.put("userid", u.getString("userid"));
        e.put("idcard", idcard);
        e.put("zytype", p.get("type"));
        e.put("validitytime", p.get("startvaliditytime") + "至" + p.get("endvaliditytime"));
        e.put("issuetime", p.get("time"));
        e.put("approval", 0); // 待审核
        state.getJSONArray("engineers").add(e);
        return ok("msg", "提交成功，请等待审核");
    }

    private JSONObject enterpriseList(Map<String, String> p) {
        JSONObject u = user(p);
        List<JSONObject> rows = new ArrayList<>();
        for (Object eid : u.getJSONArray("eids")) {
            JSONObject row = pick(row("enterprises", "eid", (String) eid), "eid", "name");
            row.put("check", eid.equals(u.getString("eid")));
            rows.add(row);
        }
        return page(p, rows);
    }

    private JSONObject upLogin(Map<String, String> p) {
        JSONObject u = user(p);
        String eid = p.get("eid");
        if (isEmpty(eid) || !u.getJSONArray("eids").contains(eid)) throw new Fail("无权切换到该企业");
        u.put("eid", eid);
        JSONObject out = userFields(u);
        out.put("msg", "切换成功");
        return out;
    }

    // ------------------------------------------------------------------ 工具

    private List<JSONObject> table(String name) {
        List<JSONObject> rows = new ArrayList<>();
        for (Object o : state.getJSONArray(name)) rows.add((JSONObject) o);
        return rows;
    }

    private JSONObject user(Map<String, String> p) {
        JSONObject u = row("users", "userid", p.get("userid"));
        if (u == null) throw new Fail("用户不存在，请重新登录");
        return u;
    }

    /** 用户且 token 相符 */
    private JSONObject authed(Map<String, String> p) {
        JSONObject u = user(p);
        if (!u.getString("token").equals(p.get("token"))) throw new Fail("登录已失效，请重新登录");
        return u;
    }

    /** 请求里的 eid（没有则用户当前企业），须是该用户的企业 */
    private String eid(JSONObject u, Map<String, String> p) {
        String eid = isEmpty(p.get("eid")) ? u.getString("eid") : p.get("eid");
        if (!u.getJSONArray("eids").contains(eid)) throw new Fail("无权访问该企业");
        return eid;
    }

    private JSONObject device(String serialid) {
        JSONObject d = row("devices", "serialid", serialid);
        if (d == null) throw new Fail("设备不存在");
        return d;
    }

    /** 一台设备的消息，按 iid 由旧到新 */
    private List<JSONObject> messagesOf(String serialid) {
        List<JSONObject> ms = new ArrayList<>();
        for (JSONObject m : table("messages")) if (serialid.equals(m.getString("serialid"))) ms.add(m);
        ms.sort(Comparator.comparingInt(m -> m.getIntValue("iid")));
        return ms;
    }

    /** 应用读到的消息字段；type 1 = 设备发出的，2 = 用户下发的指令 */
    private JSONObject message(JSONObject m) {
        JSONObject out = pick(m, "iid", "serialid", "time", "content", "cat", "name");
        out.put("deviceId", row("devices", "serialid", m.getString("serialid")).getString("deviceId"));
        out.put("type", "command".equals(m.getString("kind")) ? 2 : 1);
        return out;
    }

    private boolean handled(String iid) {
        for (JSONObject r : table("repairs")) if (iid.equals(r.getString("aid"))) return true;
        return false;
    }

    private int nextId(String table, String key) {
        int max = 0;
        for (JSONObject r : table(table)) {
            String v = r.getString(key).replaceAll("\\D", "");
            if (!v.isEmpty()) max = Math.max(max, Integer.parseInt(v));
        }
        return max + 1;
    }

    /** yyyyMM（也接受 yyyyMMdd、yyyy-MM 等，取前6位数字） */
    private static String month(String time) {
        String digits = time == null ? "" : time.replaceAll("\\D", "");
        if (digits.length() < 6) throw new Fail("时间格式错误");
        return digits.substring(0, 6);
    }

    private static int pageNo(Map<String, String> p) {
        try {
            return Math.max(1, Integer.parseInt(p.getOrDefault("page", "1").trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static JSONObject page(Map<String, String> p, List<JSONObject> rows) {
        int page = pageNo(p);
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return ok("data", new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE))));
    }

    private static JSONObject unpaged(List<JSONObject> rows, String... keys) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) out.add(pick(r, keys));
        return ok("data", out);
    }

    /** 按 time 由新到旧 */
    private static List<JSONObject> newest(List<JSONObject> rows) {
        rows.sort(Comparator.comparing((JSONObject r) -> r.getString("time")).reversed());
        return rows;
    }

    private static JSONObject pick(JSONObject from, String... keys) {
        JSONObject out = new JSONObject(true);
        for (String k : keys) if (from.containsKey(k)) out.put(k, from.get(k));
        return out;
    }

    private static JSONObject pickParams(Map<String, String> p, String... keys) {
        return pick(new JSONObject(new LinkedHashMap<String, Object>(p)), keys);
    }

    private static JSONObject ok(String key, Object value) {
        JSONObject out = new JSONObject(true);
        out.put("status", 0);
        out.put(key, value);
        return out;
    }

    private static String img(String s) {
        return isEmpty(s) || s.startsWith("http") ? s : IMG_HOST + s;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
