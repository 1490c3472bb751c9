// Stand-in for the SDK's web server, for local runs and tests. Not the real server.
package com.galmelix.hlsdk.stubs;

import com.sun.net.httpserver.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import static java.nio.charset.StandardCharsets.UTF_8;

public class SdkServer {
  public static final String APP_ID = "10001", APP_KEY = "m9demo_key";
  static final String STR = "\"((?:[^\"\\\\]|\\\\.)*)\"";
  static final Set<String> API = Set.of("activate", "login", "sendCaptcha", "modifyAccount", "guest", "accountBaseInfo", "verifyIdCard", "kf",
      "updateRole", "payRequest", "checkOrderStatus");
  static final Map<String, String> KIND = Map.of("forget_pwd", "forget_mobile_code", "bind_mobile", "bind_mobile_code", "find_pwd", "find_pwd_code");
  static final Pattern PAIR = Pattern.compile(STR + "\\s*:\\s*(?:" + STR + "|([^,}\\s]+))");
  final Map<String, String> apps = Map.of(APP_ID, APP_KEY), codes = new HashMap<>(), lastCode = new HashMap<>(), tokens = new HashMap<>();
  final Map<String, Acc> accounts = new LinkedHashMap<>();
  final Map<String, Order> orders = new HashMap<>();
  final List<Map.Entry<String, Map<String, String>>> log = new ArrayList<>();
  final SecureRandom rnd = new SecureRandom();
  final ExecutorService pool = Executors.newCachedThreadPool();
  final HttpServer server;
  int nextAcc = 100001, nextBill = 1000001;
  byte[] png;

  class Acc {
    String id = "" + nextAcc++, name, pwd, mobile, trueName, idcard;
    boolean fresh;
    Acc(String n, String p, String m, boolean f) { name = n; pwd = Objects.toString(p, ""); mobile = m; fresh = f; accounts.put(id, this); }
  }

  class Order {
    String bill = "HL" + nextBill++, account, money, goods;
    boolean paid;
    Order(String a, String m, String g) { account = a; money = m; goods = g; orders.put(bill, this); }
  }

  public SdkServer(int port) {
    try { server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); }
    catch (IOException e) { throw new UncheckedIOException(e); }
    server.setExecutor(pool);
    server.createContext("/", this::handle);
  }

  public void Start() { server.start(); }
  public void Stop() { server.stop(0); pool.shutdown(); }
  public synchronized String LastCode(String mobile) { return lastCode.get(mobile); }

  public synchronized void MarkPaid(String billNo) {
    Order o = orders.get(billNo);
    if (o == null) throw new IllegalArgumentException("no order " + billNo);
    o.paid = true;
  }

  public synchronized List<Map<String, String>> Received(String address) {
    List<Map<String, String>> r = new ArrayList<>();
    for (var e : log) if (e.getKey().endsWith(address)) r.add(new TreeMap<>(e.getValue()));
    return r;
  }

  public static void main(String[] args) {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
    new SdkServer(port).Start();
    System.out.println("SdkServer on http://127.0.0.1:" + port);
  }

  void handle(HttpExchange x) throws IOException {
    try { synchronized (this) { route(x); } }
    catch (Exception e) { e.printStackTrace(); send(x, 500, "text/plain", "error"); }
    finally { x.close(); }
  }

  void route(HttpExchange x) throws IOException {
    URI u = x.getRequestURI();
    String path = u.getPath(), host = x.getRequestHeaders().getFirst("Host");
    if (host == null) host = "127.0.0.1:" + server.getAddress().getPort();
    var f = form(path.endsWith(".do") ? new String(x.getRequestBody().readAllBytes(), UTF_8) : Objects.toString(u.getRawQuery(), ""));
    Map<String, String> d = null, rec = new TreeMap<>();
    try { rec.putAll(d = json(URLDecoder.decode(f.getOrDefault("data", ""), UTF_8))); } catch (RuntimeException ignored) { }
    f.forEach((k, v) -> { if (!k.equals("data")) rec.putIfAbsent(k, v); });
    log.add(Map.entry(path, rec));
    String name = path.startsWith("/api/android/") && path.endsWith(".do") ? path.substring(13, path.length() - 3) : "";
    Order o = orders.get(f.get("hl_bill_no"));
    if (API.contains(name)) send(x, 200, "application/json; charset=utf-8", toJson(d == null ? error("参数错误") : api(name, d, f.get("sign"), host)));
    else if (path.equals("/kf.png")) send(x, 200, "image/png", png());
    else if (path.equals("/paySuccess.html")) html(x, "<h1>支付成功</h1>");
    else if (!path.equals("/pay.html") || o == null) send(x, 404, "text/plain", "not found");
    else if (!o.paid) html(x, "<p>商品：" + esc(o.goods) + "</p><p>金额：" + esc(o.money) + "</p><p>等待支付</p>");
    else {
      x.getResponseHeaders().set("Location", "http://" + host + "/paySuccess.html?hl_bill_no=" + o.bill);
      send(x, 302, null, "");
    }
  }

  Map<String, Object> api(String name, Map<String, String> d, String sign, String host) {
    String key = apps.get(d.getOrDefault("app_id", "")), a = d.getOrDefault("action", ""), n = d.get("account_name"), pw = d.get("pwd");
    String mob = d.get("mobile"), np = d.get("new_pwd"), vc = d.get("verify_code");
    if (key == null) return error("应用不存在");
    StringBuilder b = new StringBuilder();
    d.forEach((k, v) -> b.append(k).append('=').append(v));
    if (!md5(b + key + "SIGN_SALT_PLACEHOLDER").equalsIgnoreCase("" + sign)) return error("签名错误");
    Acc acc = byName(n), byId = accounts.get(d.get("account_id")), byMob = byMobile(mob);
    if (byId == null && Set.of("accountBaseInfo", "verifyIdCard", "updateRole", "payRequest").contains(name)) return error("账号不存在");
    switch (name) {
      case "activate": return reply(0, "激活成功");
      case "login":
        if (a.equals("login")) return acc == null || !acc.pwd.equals(pw) ? error("账号或密码错误") : session(acc, "登录成功");
        if (a.equals("new_account")) return acc != null ? error("用户名已存在") : session(new Acc(n, pw, null, true), "注册成功");
        if (!a.equals("mobile_reg")) break;
        if (acc != null || byMobile(n) != null) return error("该手机号已注册");
        return code("reg_mobile_code", n, vc) ? session(new Acc(n, pw, n, false), "注册成功") : error("验证码错误");
      case "sendCaptcha":
        if (!a.equals("reg_mobile_code") && !KIND.containsValue(a)) break;
        if (mob == null || mob.length() < 9) return error("手机号格式错误");
        if (a.startsWith("reg") && (byMob != null || byName(mob) != null)) return error("该手机号已注册");
        if (a.startsWith("forget") && byMob == null) return error("该手机号未绑定账号");
        if (a.startsWith("bind") && acc == null) return error("账号不存在");
        if (a.startsWith("find") && (acc == null || !mob.equals(acc.mobile))) return error("账号与手机号不匹配");
        String c = String.format("%06d", rnd.nextInt(1000000));
        codes.put(a + "|" + mob, c);
        lastCode.put(mob, c);
        System.out.println("SMS to " + mob + ": " + c);
        return reply(0, "验证码已发送");
      case "modifyAccount":
        boolean bind = a.equals("bind_mobile"), change = a.equals("change_pwd");
        if (!change && !KIND.containsKey(a)) break;
        if (!bind && (np == null || np.length() < 6)) return error("密码长度不能少于6位");
        if (a.equals("forget_pwd") && (acc = byMob) == null) return error("该手机号未绑定账号");
        if (acc == null) return error("账号不存在");
        if (a.equals("find_pwd") && !Objects.equals(mob, acc.mobile)) return error("账号与手机号不匹配");
        if (change ? !acc.pwd.equals(d.get("password")) : !code(KIND.get(a), mob, vc)) return error(change ? "原密码错误" : "验证码错误");
        if (bind) acc.mobile = mob;
        else acc.pwd = np;
        return reply(0, bind ? "绑定成功" : "修改成功");
      case "guest":
        if (!a.equals("new_guest")) break;
        String g = null, abc = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789", p = "";
        while (g == null || byName(g) != null) g = String.format("m9%08d", rnd.nextInt(100000000));
        while (p.length() < 8) p += abc.charAt(rnd.nextInt(abc.length()));
        var reply = session(new Acc(g, p, null, false), "注册成功");
        reply.put("account_name", g);
        reply.put("pwd", p);
        return reply;
      case "accountBaseInfo":
        return reply(0, "获取成功", "mobile", byId.mobile, "account_idcard", byId.idcard, "true_name", byId.trueName, "is_real_id", byId.idcard != null ? 1 : 0);
      case "verifyIdCard":
        String tn = d.getOrDefault("true_name", "").trim(), id = d.getOrDefault("account_idcard", "");
        if (tn.isEmpty() || !id.matches("\\d{17}[\\dXx]")) return error("身份信息有误");
        byId.trueName = tn;
        byId.idcard = id.toUpperCase();
        return reply(0, "认证成功");
      case "kf": return reply(0, "获取成功", "kf_qq", "800088888", "kf_url", "http://" + host + "/kf.png");
      case "updateRole": return reply(0, "上报成功");
      case "payRequest":
        double m = 0;
        try { m = Double.parseDouble(d.getOrDefault("pay_money", "")); } catch (NumberFormatException ignored) { }
        if (!(m > 0) || Double.isInfinite(m)) return error("金额错误");
        Order o = new Order(byId.id, d.get("pay_money"), d.getOrDefault("goods_name", ""));
        return reply(0, "下单成功", "hl_bill_no", o.bill, "pay_url", "http://" + host + "/pay.html?hl_bill_no=" + o.bill);
      case "checkOrderStatus":
        o = orders.get(d.get("hl_bill_no"));
        return o == null ? error("订单不存在") : reply(0, "查询成功", "status", o.paid ? 1 : 0);
    }
    return error("未知操作");
  }

  boolean code(String kind, String mobile, String given) { return given != null && codes.remove(kind + "|" + mobile, given); }

  Acc byName(String n) { for (Acc u : accounts.values()) if (u.name.equals(n)) return u; return null; }
  Acc byMobile(String m) { for (Acc u : accounts.values()) if (m != null && m.equals(u.mobile)) return u; return null; }

  Map<String, Object> session(Acc u, String msg) {
    String token = String.format("%032x", new BigInteger(128, rnd));
    tokens.put(token, u.id);
    return reply(0, msg, "account_id", u.id, "login_token", token, "bind", u.fresh && u.mobile == null ? 1 : 0);
  }

  static Map<String, Object> error(String msg) { return reply(1, msg); }

  static Map<String, Object> reply(int code, String msg, Object... kv) {
    Map<String, Object> m = new LinkedHashMap<>(Map.of("code", code));
    m.put("msg", msg);
    for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
    return m;
  }

  static Map<String, String> form(String s) {
    Map<String, String> m = new LinkedHashMap<>();
    for (String p : s.split("&")) {
      int i = p.indexOf('=');
      if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
    }
    return m;
  }

  static Map<String, String> json(String s) {
    if (!s.trim().startsWith("{")) throw new IllegalArgumentException("not a JSON object");
    Map<String, String> m = new TreeMap<>();
    for (Matcher x = PAIR.matcher(s); x.find(); ) m.put(unescape(x.group(1)), x.group(2) != null ? unescape(x.group(2)) : x.group(3));
    return m;
  }

  static String unescape(String s) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\\') {
        int k = "btnfr".indexOf(c = s.charAt(++i));
        if (c == 'u') { c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16); i += 4; }
        else if (k >= 0) c = "\b\t\n\f\r".charAt(k);
      }
      b.append(c);
    }
    return b.toString();
  }

  static String toJson(Map<String, Object> m) {
    StringBuilder b = new StringBuilder();
    m.forEach((k, v) -> {
      quote(b.append(b.length() == 0 ? '{' : ','), k).append(':');
      if (v == null || v instanceof Number) b.append(v);
      else quote(b, "" + v);
    });
    return b.append('}').toString();
  }

  static StringBuilder quote(StringBuilder b, String s) {
    b.append('"');
    for (char c : s.toCharArray()) {
      b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
    }
    return b.append('"');
  }

  static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

  static String md5(String s) {
    try { return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)))); }
    catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
  }

  byte[] png() throws IOException {
    if (png == null) {
      BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
      for (int i = 0; i < 1024; i++) img.setRGB(i % 32, i / 32, 0x2a7ae2);
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      ImageIO.write(img, "png", o);
      png = o.toByteArray();
    }
    return png;
  }

  void html(HttpExchange x, String body) throws IOException {
    send(x, 200, "text/html; charset=utf-8", "<!DOCTYPE html><meta charset=\"utf-8\"><title>支付</title>" + body);
  }

  static void send(HttpExchange x, int status, String type, Object body) throws IOException {
    byte[] b = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(UTF_8);
    if (type != null) x.getResponseHeaders().set("Content-Type", type);
    x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
    if (b.length > 0) x.getResponseBody().write(b);
  }
}
