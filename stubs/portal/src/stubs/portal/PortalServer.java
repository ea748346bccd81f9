// Stand-in for the utility's customer portal server (iBOK API), for local runs and tests; not the real server.
package stubs.portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PortalServer {
    public static final int STARTED = 0, SUCCESS = 1, REJECT = 2, FAILURE = 3;
    private static final String[] TX_TEXT = {"Transakcja rozpoczęta", "Transakcja zakończona sukcesem", "Transakcja odrzucona", "Transakcja zakończona błędem"};
    private static final Charset L1 = StandardCharsets.ISO_8859_1, U8 = StandardCharsets.UTF_8;
    private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    private final HttpServer http;
    private final File dir;
    private final JsonObject db;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> stored = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int seq = 100000;

    private static class Session { String sid, customer, lastlogged; JsonObject user, tx; long seen; String[] result; byte[] photo; }

    private static class Req { String method, path, base; Session s; Map<String, String> q = new HashMap<>(), f = new HashMap<>(); Map<String, byte[]> parts = new HashMap<>(); }

    private static class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, String body) { this(code, type, body.getBytes(U8)); }
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    private PortalServer(int port, File dir) throws IOException {
        this.dir = dir;
        db = new JsonParser().parse(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), U8)).getAsJsonObject();
        shift(db, ChronoUnit.MONTHS.between(LocalDate.parse(str(db, "datebase")).withDayOfMonth(1), LocalDate.now().withDayOfMonth(1)));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PortalServer start(int port) throws IOException {
        return start(port, new File(new File("stubs/portal/data.json").exists() ? "stubs/portal" : "."));
    }

    public static PortalServer start(int port, File dir) throws IOException { return new PortalServer(port, dir); }

    public static void main(String[] args) throws IOException {
        System.out.println("Portal stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).url() + " (jan.kowalski / Haslo123!)");
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public synchronized JsonObject data() { return db; }

    public synchronized byte[] storedFile(String name) { return stored.get(name); }

    public synchronized String lastTransactionId() {
        JsonArray t = db.getAsJsonArray("transactions");
        return t.size() == 0 ? null : str(t.get(t.size() - 1).getAsJsonObject(), "id");
    }

    public void markPaid(String txId) { setStatus(txId, SUCCESS); }

    public synchronized void setStatus(String txId, int status) {
        JsonObject tx = find(db.getAsJsonArray("transactions"), "id", txId);
        if (tx == null) throw new IllegalArgumentException("Brak transakcji " + txId);
        tx.addProperty("status", status);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (this) { r = route(read(ex)); }
        } catch (Exception e) {
            r = new Reply(500, TEXT, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(r.body); }
        ex.close();
    }

    private Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        URI u = ex.getRequestURI();
        r.method = ex.getRequestMethod();
        r.path = u.getPath();
        form(u.getRawQuery(), r.q);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
        byte[] body = buf.toByteArray();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (ct.startsWith("multipart/") && b.find()) multipart(new String(body, L1), b.group(1), r);
        else form(new String(body, U8), r.f);
        String host = ex.getRequestHeaders().getFirst("Host");
        int api = r.path.lastIndexOf("api");
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort()) + (api > 0 ? r.path.substring(0, api) : "/");
        long now = System.currentTimeMillis(), timeout = db.getAsJsonObject("configuration").get("timeout").getAsLong();
        sessions.values().removeIf(s -> now - s.seen > timeout);
        Matcher c = Pattern.compile("PHPSESSID=([^;\\s]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        if (c.find() && (r.s = sessions.get(c.group(1))) != null) r.s.seen = now;
        return r;
    }

    private static void form(String s, Map<String, String> to) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            to.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    private static void multipart(String body, String boundary, Req r) {
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
            if (h < 0 || !n.find() || n.start() > h) continue;
            String v = part.substring(h + 4);
            byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(L1);
            r.parts.put(n.group(1), bytes);
            r.f.put(n.group(1), new String(bytes, U8));
        }
    }

    private Reply route(Req r) throws IOException {
        String p = r.path, name = new File(p).getName();
        if (r.q.containsKey("regulations")) return json(obj("app_regulations", db.get("regulations")));
        if (p.endsWith("/api/") || p.endsWith("/api")) return api(r, String.valueOf(r.q.get("method")));
        if (p.contains("/images/")) return file("images", name);
        if (p.contains("/resources/modules/icons/")) return file("icons", name);
        if (p.contains("/docs/") && db.getAsJsonObject("documents").has(name)) return new Reply(200, HTML, "<html><body>" + str(db.getAsJsonObject("documents"), name) + "</body></html>");
        if (p.endsWith("/gateway")) return gateway(r);
        if (p.endsWith("index.php/") && r.s == null) return new Reply(401, TEXT, "");
        JsonObject inv = p.endsWith("index.php/") ? find(customer(r.s).getAsJsonArray("invoices"), "id", r.q.get("invoiceId")) : null;
        if (inv != null) return new Reply(200, "application/pdf", invoicePdf(customer(r.s), inv));
        return new Reply(404, TEXT, "Nie znaleziono");
    }

    private Reply file(String sub, String name) throws IOException {
        File f = new File(new File(new File(dir, "files"), sub), name);
        return f.isFile() ? new Reply(200, "image/png", Files.readAllBytes(f.toPath())) : new Reply(404, TEXT, "Nie znaleziono");
    }

    private Reply api(Req r, String m) {
        Map<String, String> f = r.f;
        boolean post = r.method.equals("POST");
        switch (m) {
            case "ibokinstance": return json(db.get("ibokinstance"));
            case "theme": return json(db.get("theme"));
            case "modules": return json(obj("modules", db.get("modules")));
            case "logo": return json(obj("url", r.base + "images/" + str(db, "logo")));
            case "configuration": {
                JsonObject c = withBase(db.get("configuration"), r.base).getAsJsonObject();
                if (r.s != null) c.addProperty("lastlogged", r.s.lastlogged);
                return json(c);
            }
            case "login": return json(login(f.get("user"), f.get("pass")));
            case "logoutall": {
                JsonObject u = user(f.get("user"), f.get("pass"));
                if (u != null) sessions.values().removeIf(s -> s.user == u);
                return json(obj("status", u != null ? "ok" : "error"));
            }
            case "passwordrecovery":
                if (find(db.getAsJsonArray("users"), "login", f.get("user")) != null) db.getAsJsonArray("passwordrecovery").add(obj("user", f.get("user"), "date", now()));
                return new Reply(200, TEXT, "");
            case "newactivity":
                db.getAsJsonArray("activities").add(obj("device_id", f.get("device_id"), "activity_description", f.get("activity_description"), "activity_date", f.get("activity_date")));
                return new Reply(200, TEXT, "");
            default:
        }
        Session s = r.s;
        if (s == null) return new Reply(401, JSON, "{\"status\":\"error\"}");
        JsonObject c = customer(s);
        JsonArray invoices = c.getAsJsonArray("invoices"), counters = c.getAsJsonArray("counters"), out = new JsonArray();
        switch (m) {
            case "logout":
                sessions.remove(s.sid);
                return json(obj("status", "ok"));
            case "errors": {
                String[] res = s.result != null ? s.result : new String[]{"ERR", "Brak wysłanego odczytu lub zgłoszenia"};
                out.add(obj("errortype", b64(res[0]), "errortext", b64(res[1])));
                return json(out);
            }
            case "homepage": return json(db.get("messages"));
            case "reportingttype": return json(obj("type", db.get("reportingtypes")));
            case "balance": {
                BigDecimal sum = BigDecimal.ZERO;
                for (JsonElement i : invoices) sum = sum.add(due(i.getAsJsonObject()));
                return json(obj("balance", sum));
            }
            case "invoice":
                if (r.q.containsKey("id")) {
                    JsonObject inv = find(invoices, "id", r.q.get("id"));
                    if (inv == null) return new Reply(404, JSON, "[]");
                    BigDecimal[] t = new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
                    JsonArray poz = lines(inv, t);
                    out.add(obj("id", inv.get("id"), "nd", inv.get("nd"), "nw", inv.get("nw"), "pd", inv.get("pd"),
                            "pw", obj("adres", c.get("address"), "poz", poz, "suma", obj("sumanetto", t[0].toPlainString(), "sumavat", t[1].toPlainString(), "sumabrutto", t[2].toPlainString()))));
                } else for (JsonElement i : invoices) out.add(listItem(c, i.getAsJsonObject()));
                return json(out);
            case "invoicetopdf": {
                JsonObject inv = find(invoices, "id", r.q.get("id"));
                if (inv == null) return new Reply(404, JSON, "{}");
                return json(obj("result", r.base + "index.php/?module=invoice&action=pdf&invoiceId=" + str(inv, "id")));
            }
            case "readout":
                if (post && "add".equals(r.q.get("action"))) {
                    s.result = addReadout(c, f, r.parts.get("attachmentData"));
                    return new Reply(200, TEXT, "");
                }
                for (JsonElement k : counters) out.add(lastReadout(k.getAsJsonObject()));
                return json(obj("lastreadout", out));
            case "readoutlist":
                for (JsonElement e : counters) {
                    JsonObject k = e.getAsJsonObject();
                    JsonArray rs = k.getAsJsonArray("readouts"), list = new JsonArray();
                    for (int i = rs.size() - 1; i >= 0; i--) {
                        JsonObject x = rs.get(i).getAsJsonObject();
                        list.add(obj("id", x.get("id"), "type", x.get("type"), "readoutdate", x.get("date"), "readoutvalue", x.get("value"), "consumption", consumption(rs, i).toPlainString()));
                    }
                    out.add(obj("id", k.get("counterid"), "serialno", k.get("counterno"), "address", k.get("location"), "status", "1", "statuspl", "Aktywny", "name", k.get("name"), "readouts", list));
                }
                return json(out);
            case "analysis":
                if (post) return chart(c, f);
                for (JsonElement e : counters) {
                    JsonObject k = e.getAsJsonObject();
                    out.add(obj("id", k.get("counterid"), "nrob", Integer.parseInt(str(c, "id")), "nrp", k.get("point"), "address", k.get("location"),
                            "counterserialno", k.get("counterno"), "year", LocalDate.parse(str(k.getAsJsonArray("readouts").get(0).getAsJsonObject(), "date")).getYear(), "services", k.get("services")));
                }
                return json(out);
            case "reporting":
                if (r.parts.containsKey("uploadedfile")) s.photo = r.parts.get("uploadedfile");
                else s.result = report(s, c, f);
                return new Reply(200, TEXT, "");
            case "userinfo":
                if (post) return json(obj("status", changeUser(s.user, f) ? "success" : "error"));
                return json(obj("login", s.user.get("login"), "email", s.user.get("email"), "phone", s.user.get("phone"), "consent", s.user.get("consent")));
            case "customer":
                if (post) {
                    boolean own = s.user.getAsJsonArray("customers").contains(new JsonPrimitive(String.valueOf(f.get("id"))));
                    if (own) s.customer = f.get("id");
                    return json(new JsonPrimitive(own ? 1 : 0));
                }
                for (JsonElement id : s.user.getAsJsonArray("customers")) {
                    JsonObject x = find(db.getAsJsonArray("customers"), "id", id.getAsString());
                    out.add(obj("id", x.get("id"), "name", x.get("name"), "active", String.valueOf(x == c)));
                }
                return json(out);
            case "pay": return pay(r, s, c);
            default: return new Reply(404, JSON, "{\"status\":\"error\"}");
        }
    }

    private JsonObject login(String login, String pass) {
        JsonObject u = user(login, pass);
        long open = sessions.values().stream().filter(x -> x.user == u).count();
        if (u == null || open >= db.get("sessionlimit").getAsInt()) return obj("status", "error", "sessionlimit", u != null);
        Session s = new Session();
        s.sid = token();
        s.user = u;
        s.customer = u.getAsJsonArray("customers").get(0).getAsString();
        s.seen = System.currentTimeMillis();
        s.lastlogged = str(u, "lastlogged");
        u.addProperty("lastlogged", now());
        sessions.put(s.sid, s);
        return obj("status", "ok", "sid", s.sid, "sessionlimit", false);
    }

    private JsonObject user(String login, String pass) {
        JsonObject u = find(db.getAsJsonArray("users"), "login", login);
        return u != null && str(u, "pass").equals(pass) ? u : null;
    }

    private JsonObject customer(Session s) { return find(db.getAsJsonArray("customers"), "id", s.customer); }

    private static boolean changeUser(JsonObject u, Map<String, String> f) {
        String v = f.get("value");
        switch (String.valueOf(f.get("change"))) {
            case "email":
                if (v == null || !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return false;
                u.addProperty("email", v);
                return true;
            case "phone":
                if (v == null || !v.replaceAll("[ +-]", "").matches("\\d{9,12}")) return false;
                u.addProperty("phone", v);
                return true;
            case "password":
                if (!str(u, "pass").equals(f.get("oldvalue")) || v == null || v.length() < 8 || !v.equals(f.get("value2"))) return false;
                u.addProperty("pass", v);
                return true;
            case "consent":
                if (f.get("chbNumber2") == null) return false;
                u.addProperty("consent", f.get("chbNumber2"));
                return true;
            default: return false;
        }
    }

    private JsonArray lines(JsonObject inv, BigDecimal[] sum) {
        JsonArray out = new JsonArray();
        for (JsonElement e : inv.getAsJsonArray("poz")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            BigDecimal net = dec(p, "pi").multiply(dec(p, "pc")).setScale(2, RoundingMode.HALF_UP);
            BigDecimal vat = net.multiply(dec(p, "pv")).movePointLeft(2).setScale(2, RoundingMode.HALF_UP);
            p.addProperty("pe", net.toPlainString());
            p.addProperty("pt", vat.toPlainString());
            p.addProperty("pb", net.add(vat).toPlainString());
            sum[0] = sum[0].add(net);
            sum[1] = sum[1].add(vat);
            sum[2] = sum[2].add(net).add(vat);
            out.add(p);
        }
        return out;
    }

    private BigDecimal[] totals(JsonObject inv) {
        BigDecimal[] t = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        lines(inv, t);
        return t;
    }

    private List<JsonObject> txs(JsonObject inv, int status) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("invoice") && t.get("invoice").equals(inv.get("id")) && t.get("status").getAsInt() == status) l.add(t);
        }
        return l;
    }

    private BigDecimal due(JsonObject inv) {
        BigDecimal d = totals(inv)[2].subtract(dec(inv, "paid"));
        for (JsonObject t : txs(inv, SUCCESS)) d = d.subtract(dec(t, "amount"));
        return d.setScale(2, RoundingMode.HALF_UP);
    }

    private JsonObject listItem(JsonObject c, JsonObject inv) {
        BigDecimal[] t = totals(inv);
        List<String> started = new ArrayList<>();
        for (JsonObject x : txs(inv, STARTED)) started.add(str(x, "id"));
        String cls = dec(inv, "paid").compareTo(t[2]) >= 0 ? "invoice_paid" : !txs(inv, SUCCESS).isEmpty() ? "invoice_paid_in_progress"
                : LocalDate.parse(str(inv, "pd")).isBefore(LocalDate.now()) ? "invoice_unpaid_red" : "invoice_unpaid_yellow";
        return obj("id", inv.get("id"), "nd", inv.get("nd"), "nw", inv.get("nw"), "className", cls, "brutto", t[2].toPlainString(), "netto", t[0].toPlainString(),
                "vat", t[1].toPlainString(), "pd", inv.get("pd"), "paid", dec(inv, "paid").setScale(2, RoundingMode.HALF_UP).toPlainString(), "idrec", inv.get("idrec"),
                "transactionsId", started.isEmpty() ? null : String.join(",", started));
    }

    private static BigDecimal consumption(JsonArray rs, int i) {
        BigDecimal v = dec(rs.get(i).getAsJsonObject(), "value");
        return i == 0 ? v.subtract(v) : v.subtract(dec(rs.get(i - 1).getAsJsonObject(), "value"));
    }

    private static JsonObject lastReadout(JsonObject k) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : k.entrySet()) if (e.getValue().isJsonPrimitive()) o.add(e.getKey(), e.getValue());
        JsonArray rs = k.getAsJsonArray("readouts");
        JsonObject last = rs.get(rs.size() - 1).getAsJsonObject();
        String cons = consumption(rs, rs.size() - 1).toPlainString();
        o.add("value", last.get("value"));
        o.add("date", last.get("date"));
        o.add("previousreadoutid", rs.size() > 1 ? rs.get(rs.size() - 2).getAsJsonObject().get("id") : null);
        o.add("readoutdate", last.get("date"));
        o.add("readoutvalue", last.get("value"));
        o.addProperty("readoutconsumptioncounted", cons);
        o.addProperty("readoutconsumption", cons);
        o.add("readoutcounterid", k.get("counterid"));
        o.add("readoutcounerno", k.get("counterno"));
        o.add("readoutstatus", last.get("status"));
        o.add("readoutdescclient", last.get("descclient"));
        o.add("readoutdescadmin", last.get("descadmin"));
        o.addProperty("readoutattachment", last.has("attachment") ? 1 : 0);
        o.add("readoutattachmentname", last.get("attachment"));
        return o;
    }

    private String[] addReadout(JsonObject c, Map<String, String> f, byte[] photo) {
        JsonObject k = find(c.getAsJsonArray("counters"), "counterid", f.get("idcounter"));
        if (k == null) return err("Nie znaleziono licznika o podanym identyfikatorze");
        JsonArray rs = k.getAsJsonArray("readouts");
        JsonObject last = rs.get(rs.size() - 1).getAsJsonObject();
        LocalDate d;
        try {
            d = LocalDate.parse(String.valueOf(f.get("date_reading")));
        } catch (Exception e) {
            return err("Nieprawidłowa data odczytu");
        }
        if (!d.isAfter(LocalDate.parse(str(last, "date")))) return err("Data odczytu musi być późniejsza niż data ostatniego odczytu");
        if (d.isAfter(LocalDate.now())) return err("Data odczytu nie może być datą przyszłą");
        String whole = String.valueOf(f.get("reading")), frac = String.valueOf(f.get("fraction_reading"));
        if (!whole.matches("\\d+") || !frac.matches("\\d+")) return err("Nieprawidłowa wartość odczytu");
        BigDecimal v = new BigDecimal(whole + "." + frac), prev = dec(last, "value");
        int scale = str(k, "rangemin").contains(".") ? str(k, "rangemin").split("\\.")[1].length() : 0;
        if (!String.valueOf(f.get("previous_reading")).matches("\\d+(\\.\\d+)?") || new BigDecimal(f.get("previous_reading")).compareTo(prev) != 0)
            return err("Poprzedni odczyt jest nieaktualny, odśwież dane");
        if (v.stripTrailingZeros().scale() > scale) return err("Nieprawidłowa liczba cyfr po przecinku");
        if (v.compareTo(dec(k, "rangemax")) >= 0) return err("Wartość przekracza zakres wodomierza");
        if (v.compareTo(prev) <= 0 && k.get("turned").getAsInt() != 1) return err("Wartość odczytu musi być większa od wartości ostatniego odczytu");
        JsonObject n = obj("id", ++seq, "date", d.toString(), "value", v.setScale(scale, RoundingMode.DOWN).toPlainString(), "status", 2,
                "type", "Odczyt klienta (aplikacja mobilna)", "descclient", String.valueOf(f.getOrDefault("description", "")), "descadmin", "");
        if (photo != null) {
            stored.put("odczyt-" + seq + ".jpg", photo);
            n.addProperty("attachment", "odczyt-" + seq + ".jpg");
        }
        rs.add(n);
        return new String[]{"SCC", "Odczyt został przyjęty i oczekuje na zatwierdzenie"};
    }

    private String[] report(Session s, JsonObject c, Map<String, String> f) {
        JsonObject t = find(db.getAsJsonArray("reportingtypes"), "id", f.get("id"));
        if (t == null) return err("Nieznany rodzaj zgłoszenia");
        if (f.get("title") == null || f.get("title").trim().isEmpty() || f.get("description") == null || f.get("description").trim().isEmpty())
            return err("Tytuł i opis zgłoszenia są wymagane");
        JsonObject rep = obj("id", ++seq, "typeid", t.get("id"), "email", f.get("type"), "title", f.get("title"), "description", f.get("description"),
                "customer", c.get("id"), "user", s.user.get("login"), "date", now());
        if (f.get("attachment") != null) {
            if (s.photo == null) return err("Nie otrzymano zdjęcia do zgłoszenia");
            stored.put("zgloszenie-" + seq + ".jpg", s.photo);
            rep.addProperty("attachment", "zgloszenie-" + seq + ".jpg");
            s.photo = null;
        }
        db.getAsJsonArray("reports").add(rep);
        return new String[]{"SCC", "Zgłoszenie zostało wysłane"};
    }

    private Reply chart(JsonObject c, Map<String, String> f) {
        JsonObject k = find(c.getAsJsonArray("counters"), "counterid", f.get("id"));
        if (k == null || !str(c, "id").equals(f.get("nrob"))) return new Reply(404, JSON, "{}");
        int y0, y1, m0, m1;
        try {
            y0 = Integer.parseInt(f.get("yearfrom"));
            y1 = Math.min(Integer.parseInt(f.get("yearto")), y0 + 50);
            m0 = Integer.parseInt(f.getOrDefault("monthfrom", "1"));
            m1 = Integer.parseInt(f.getOrDefault("monthto", "12"));
        } catch (NumberFormatException e) {
            return new Reply(400, JSON, "{}");
        }
        boolean charges = "1".equals(f.get("valtype"));
        JsonObject data = new JsonObject();
        for (int y = y0; y <= y1; y++) {
            BigDecimal[] v = new BigDecimal[12];
            if (charges) {
                for (JsonElement e : c.getAsJsonArray("invoices")) {
                    LocalDate d = LocalDate.parse(str(e.getAsJsonObject(), "nw"));
                    BigDecimal[] t = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
                    for (JsonElement p : lines(e.getAsJsonObject(), t))
                        if (d.getYear() == y && str(p.getAsJsonObject(), "pk").equals(f.get("code"))) v[d.getMonthValue() - 1] = dec(p.getAsJsonObject(), "pb").add(v[d.getMonthValue() - 1] == null ? BigDecimal.ZERO : v[d.getMonthValue() - 1]);
                }
            } else {
                JsonArray rs = k.getAsJsonArray("readouts");
                for (int i = 0; i < rs.size(); i++) {
                    LocalDate d = LocalDate.parse(str(rs.get(i).getAsJsonObject(), "date"));
                    if (d.getYear() == y) v[d.getMonthValue() - 1] = consumption(rs, i).add(v[d.getMonthValue() - 1] == null ? BigDecimal.ZERO : v[d.getMonthValue() - 1]);
                }
            }
            JsonArray a = new JsonArray();
            for (int m = 1; m <= 12; m++) a.add(v[m - 1] == null || m < m0 || m > m1 ? new JsonPrimitive("NaN") : new JsonPrimitive(v[m - 1]));
            data.add(String.valueOf(y), a);
        }
        return json(obj("chart_data", data, "title", (charges ? "Opłaty" : "Zużycie") + " - " + k.get("counterno").getAsString(), "graphtype", "bar", "ylabel", charges ? "PLN" : str(k, "unit")));
    }

    private Reply pay(Req r, Session s, JsonObject c) {
        JsonArray all = db.getAsJsonArray("transactions"), out = new JsonArray();
        if (r.method.equals("POST")) {
            if (r.f.containsKey("init")) {
                s.tx = newTx(c);
                return new Reply(200, TEXT, str(s.tx, "id"));
            }
            JsonObject inv = find(c.getAsJsonArray("invoices"), "idrec", r.f.get("idreclist"));
            if (inv == null || due(inv).signum() <= 0) return new Reply(200, HTML, "");
            JsonObject tx = s.tx != null && !s.tx.has("invoice") ? s.tx : newTx(c);
            s.tx = null;
            tx.add("invoice", inv.get("id"));
            tx.add("nd", inv.get("nd"));
            tx.addProperty("amount", due(inv).toPlainString());
            return new Reply(200, HTML, form(r.base, tx));
        }
        String id = r.q.get("id"), action = r.q.get("action");
        if (id == null) {
            for (JsonElement e : all) {
                JsonObject t = e.getAsJsonObject();
                if (str(t, "customer").equals(str(c, "id")) && t.has("invoice") && t.get("status").getAsInt() == STARTED)
                    out.add(obj("id", t.get("id"), "invoices", t.get("nd"), "status", String.valueOf(STARTED), "amount", t.get("amount")));
            }
            return json(out);
        }
        JsonObject tx = find(all, "id", id.split(",")[0]);
        if (tx != null && !s.user.getAsJsonArray("customers").contains(tx.get("customer"))) tx = null;
        int st = tx == null ? -1 : tx.get("status").getAsInt();
        if ("cancel".equals(action)) {
            if (st == STARTED) tx.addProperty("status", REJECT);
            if (st == SUCCESS) return new Reply(409, TEXT, "Transakcja została opłacona");
            return new Reply(200, TEXT, st == STARTED ? "1" : "0");
        }
        if ("continue".equals(action)) return new Reply(200, HTML, st == STARTED && tx.has("invoice") ? form(r.base, tx) : "");
        if (tx == null) return new Reply(404, JSON, "{}");
        return json(obj("nr", tx.get("id"), "invoices", tx.get("nd"), "desc", "Płatność za " + (tx.has("nd") ? str(tx, "nd") : "-"), "status", String.valueOf(st), "detail", TX_TEXT[st]));
    }

    private JsonObject newTx(JsonObject c) {
        String id;
        do id = String.valueOf(10000000 + rnd.nextInt(90000000)); while (find(db.getAsJsonArray("transactions"), "id", id) != null);
        JsonObject t = obj("id", id, "customer", c.get("id"), "status", STARTED, "date", now());
        db.getAsJsonArray("transactions").add(t);
        return t;
    }

    private static String form(String base, JsonObject tx) {
        return "<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + base + "gateway\">"
                + "<input type=\"hidden\" name=\"orderid\" value=\"IBOK_" + str(tx, "id") + "\"/><input type=\"hidden\" name=\"amount\" value=\"" + str(tx, "amount") + "\"/>"
                + "<p>Płatność za " + str(tx, "nd") + ", transakcja " + str(tx, "id") + "</p><noscript><button>Przejdź do płatności</button></noscript></form></body></html>";
    }

    private Reply gateway(Req r) {
        String id = String.valueOf(r.f.containsKey("orderid") ? r.f.get("orderid") : r.q.getOrDefault("orderid", r.q.get("id"))).replaceAll("\\D", "");
        JsonObject tx = find(db.getAsJsonArray("transactions"), "id", id);
        if (tx == null) return new Reply(404, HTML, "<html><body>Nieznana transakcja</body></html>");
        int st = tx.get("status").getAsInt();
        JsonObject conf = withBase(db.get("configuration"), r.base).getAsJsonObject();
        String back = st == SUCCESS ? str(conf, "pbnbackpage") : st == REJECT ? str(conf, "pbnbackpagereject") : r.base + "gateway?id=" + id + "&action=end&end=" + st;
        return new Reply(200, HTML, "<html><body><h3>Operator płatności (stand-in)</h3><p>Transakcja " + id + ", kwota " + str(tx, "amount") + " PLN: " + TX_TEXT[st]
                + "</p><a href=\"" + back + "\">Powrót do aplikacji</a></body></html>");
    }

    private byte[] invoicePdf(JsonObject c, JsonObject inv) {
        BigDecimal[] t = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        List<String> l = new ArrayList<>();
        l.add("Faktura " + str(inv, "nd"));
        l.add("Data wystawienia: " + str(inv, "nw") + "   Termin platnosci: " + str(inv, "pd"));
        l.add("Odbiorca: " + str(c, "name") + ", " + str(c, "address"));
        for (JsonElement e : lines(inv, t)) {
            JsonObject p = e.getAsJsonObject();
            l.add(str(p, "pn") + ": " + str(p, "pi") + " " + str(p, "pj") + " x " + str(p, "pc") + " = netto " + str(p, "pe") + ", VAT " + str(p, "pt") + ", brutto " + str(p, "pb"));
        }
        l.add("Razem netto " + t[0] + " PLN, VAT " + t[1] + " PLN, brutto " + t[2] + " PLN");
        StringBuilder s = new StringBuilder("BT /F1 10 Tf 40 800 Td 16 TL");
        for (String x : l) s.append(" (").append(Normalizer.normalize(x.replace('ł', 'l').replace('Ł', 'L'), Normalizer.Form.NFD)
                .replaceAll("[^\\x20-\\x7e]", "").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        s.append(" ET");
        String[] o = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", "<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> off = new ArrayList<>();
        for (int i = 0; i < o.length; i++) {
            off.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(o[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(o.length + 1).append("\n0000000000 65535 f \n");
        for (int x : off) b.append(String.format("%010d 00000 n \n", x));
        b.append("trailer\n<< /Size ").append(o.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(L1);
    }

    private static void shift(JsonElement e, long months) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) shift(x, months);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            if (x.getValue().isJsonPrimitive() && x.getValue().getAsString().matches("\\d{4}-\\d{2}-\\d{2}"))
                x.setValue(new JsonPrimitive(LocalDate.parse(x.getValue().getAsString()).plusMonths(months).toString()));
            else shift(x.getValue(), months);
        }
    }

    private JsonElement withBase(JsonElement e, String base) { return new JsonParser().parse(gson.toJson(e).replace("{base}", base)); }

    private Reply json(JsonElement e) { return new Reply(200, JSON, gson.toJson(e)); }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? null : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null; }

    private static BigDecimal dec(JsonObject o, String key) { return o.has(key) ? new BigDecimal(o.get(key).getAsString()) : BigDecimal.ZERO; }

    private static String[] err(String text) { return new String[]{"ERR", text}; }

    private static String b64(String s) { return Base64.getEncoder().encodeToString(s.getBytes(U8)); }

    private static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    private String token() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 26; i++) b.append(Character.forDigit(rnd.nextInt(36), 36));
        return b.toString();
    }
}
