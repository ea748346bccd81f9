// Stand-in for the payment gateway the SDK (pl.welrilin.p24lib) talks to, for local runs and tests; not the real gateway.
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the bank package (ZIP of package/), the trnRequest and trnDirect payment pages, the bank pages, the card registration page,
 * and returns to the transaction's return URL; the same over TLS (a certificate made at start) with the Google Pay RPC.
 */
public class GatewayServer {
    private static final String HTML = "text/html; charset=utf-8";

    private final HttpServer http;
    private final HttpsServer https;
    private static KeyStore keys;
    private static final char[] PASS = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36).toCharArray();
    private final Path dir;
    private final Map<String, Tx> txs = new HashMap<>();
    private final Map<String, String> cards = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();

    private static class Tx { int amount; String back; boolean paid; }

    private GatewayServer(int port, Path dir) throws IOException {
        this.dir = dir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys(), PASS);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException(e);
        }
        https.createContext("/", this::handle);
        https.start();
    }

    /** A self-signed certificate for 127.0.0.1, made once per process with the JDK's keytool. */
    private static synchronized KeyStore keys() throws Exception {
        if (keys != null) return keys;
        Path file = Files.createTempFile("gateway", ".p12");
        Files.delete(file);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "EC", "-alias", "gateway",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-keystore", file.toString(), "-storetype", "PKCS12",
                "-storepass", new String(PASS), "-keypass", new String(PASS)).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) { store.load(in, PASS); }
        Files.delete(file);
        return keys = store;
    }

    /** The certificate the TLS side presents (for a client's trust store). */
    public X509Certificate certificate() throws Exception { return (X509Certificate) keys().getCertificate("gateway"); }

    public String httpsUrl() { return "https://127.0.0.1:" + https.getAddress().getPort(); }

    public static GatewayServer start(int port) throws IOException {
        return new GatewayServer(port, new File(new File("stubs/gateway/package").isDirectory() ? "stubs/gateway/package" : "package").toPath());
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void stop() { http.stop(0); https.stop(0); }

    /** A merchant's registration: a new unpaid transaction; returns its token. */
    public synchronized String register(int amount, String returnUrl) {
        String token = new BigInteger(80, rnd).toString(36).toUpperCase();
        txs.put(token, tx(amount, returnUrl));
        return token;
    }

    /** A merchant's card registration: returns the token of its page /card/<token>, which ends at returnUrl. */
    public synchronized String registerCard(String returnUrl) {
        String token = new BigInteger(80, rnd).toString(36).toUpperCase();
        cards.put(token, returnUrl);
        return token;
    }

    public synchronized void markPaid(String token) {
        if (!txs.containsKey(token)) throw new IllegalArgumentException("Brak transakcji " + token);
        txs.get(token).paid = true;
    }

    private static Tx tx(int amount, String back) {
        Tx t = new Tx();
        t.amount = amount;
        t.back = back;
        return t;
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = HTML;
        byte[] body;
        try {
            String p = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery()), f = form(new String(read(ex), StandardCharsets.UTF_8));
            boolean post = ex.getRequestMethod().equals("POST");
            synchronized (this) {
                if (p.equals("/mobile/config")) {
                    type = "application/zip";
                    body = String.valueOf(q.get("lib_config_ver")).equals(text(dir.resolve("version.txt")).trim()) ? new byte[0] : zip();
                } else if (p.equals("/trnDirect") && post) {
                    String id = f.get("p24_session_id"), amount = f.get("p24_amount"), back = f.get("p24_url_return");
                    if (id == null || amount == null || back == null || !amount.matches("\\d+") || txs.containsKey(id)) throw new IllegalArgumentException("Błędne dane transakcji");
                    txs.put(id, tx(Integer.parseInt(amount), back));
                    body = page(id);
                } else if (p.startsWith("/trnRequest/") && txs.containsKey(p.substring(12))) {
                    Tx t = txs.get(p.substring(12));
                    if (post) {
                        ex.getResponseHeaders().set("Location", t.back + "?status=" + (t.paid ? "success" : "error"));
                        code = 303;
                        body = new byte[0];
                    } else body = page(p.substring(12));
                } else if (p.equals("/api/googlepay") && post && ex instanceof HttpsExchange) {
                    type = "application/json";
                    body = rpc(f.get("trnToken")).getBytes(StandardCharsets.UTF_8);
                } else if (p.startsWith("/card/") && cards.containsKey(p.substring(6))) {
                    if (post) {
                        ex.getResponseHeaders().set("Location", cards.remove(p.substring(6)) + "?status=" + (validCard(f) ? "success" : "error"));
                        code = 303;
                        body = new byte[0];
                    } else body = cardPage(p);
                } else if (p.matches("/bank/\\w+/") && txs.containsKey(q.get("token")) && Files.isRegularFile(dir.resolve("banks" + p.substring(5, p.length() - 1)))) {
                    body = html("<h3>" + p.substring(6, p.length() - 1) + " (stand-in)</h3><form method=\"post\" action=\"/trnRequest/" + q.get("token") + "\">"
                            + "<input name=\"login\"/><input type=\"password\" name=\"password\"/><input name=\"sms\"/><button>Zatwierdź</button></form>");
                } else {
                    code = 404;
                    body = html("<p>Nieznana transakcja lub strona</p>");
                }
            }
        } catch (IllegalArgumentException e) {
            code = 400;
            body = html("<p>" + e.getMessage() + "</p>");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        ex.close();
    }

    /** Google Pay RPC: a paid transaction completes (action 4), an unpaid one goes to its payment page (1), an unknown one is an error (3). */
    private String rpc(String token) {
        Tx t = txs.get(token);
        if (t == null) return "{\"response\":[{\"action\":\"3\"}],\"errors\":{\"errorCode\":\"err_unknown_transaction\"}}";
        return t.paid ? "{\"response\":[{\"action\":\"4\"}]}" : "{\"response\":[{\"action\":\"1\",\"url\":\"" + url() + "/trnRequest/" + token + "\"}]}";
    }

    private static byte[] cardPage(String path) {
        StringBuilder months = new StringBuilder("<option value=\"\">--</option>");
        for (int m = 1; m <= 12; m++) months.append(String.format("<option>%02d</option>", m));
        return html("<h3>Rejestracja karty (stand-in)</h3><form method=\"post\" action=\"" + path + "\"><input name=\"cardNumber\"/>"
                + "<select id=\"cardMM\" name=\"cardMM\">" + months + "</select><input id=\"cardYY\" name=\"cardYY\"/><input name=\"cardCVV\"/><button>Zarejestruj</button></form>");
    }

    /** Card number by the Luhn check, a month 1-12, a year not past, a CVV of 3-4 digits. */
    private static boolean validCard(Map<String, String> f) {
        String number = String.valueOf(f.get("cardNumber")), month = String.valueOf(f.get("cardMM")), year = String.valueOf(f.get("cardYY"));
        if (!number.matches("\\d{12,19}") || !month.matches("\\d{1,2}") || !year.matches("\\d{4}") || !String.valueOf(f.get("cardCVV")).matches("\\d{3,4}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        int m = Integer.parseInt(month), y = Integer.parseInt(year);
        java.time.YearMonth now = java.time.YearMonth.now();
        return sum % 10 == 0 && m >= 1 && m <= 12 && (y > now.getYear() || y == now.getYear() && m >= now.getMonthValue());
    }

    private byte[] page(String id) throws IOException {
        Tx t = txs.get(id);
        StringBuilder s = new StringBuilder("<h3>Płatność (stand-in)</h3><p>Transakcja " + id + ", kwota " + t.amount / 100 + "." + String.format("%02d", t.amount % 100) + " PLN</p>");
        for (String bank : text(dir.resolve("banks.txt")).split("\\s+")) {
            s.append("<form method=\"get\" action=\"/bank/").append(bank).append("/\"><input type=\"hidden\" name=\"token\" value=\"").append(id)
                    .append("\"/><button>").append(bank).append("</button></form>");
        }
        return html(s.toString());
    }

    /** Directories come first, as the SDK unpacks without creating parent folders. */
    private byte[] zip() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out); Stream<Path> walk = Files.walk(dir)) {
            List<Path> all = walk.filter(x -> !x.equals(dir)).sorted(Comparator.comparing((Path x) -> !Files.isDirectory(x)).thenComparing(Path::toString)).collect(Collectors.toList());
            for (Path x : all) {
                String name = dir.relativize(x).toString().replace(File.separatorChar, '/');
                z.putNextEntry(new ZipEntry(Files.isDirectory(x) ? name + "/" : name));
                if (!Files.isDirectory(x)) z.write(text(x).getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private String text(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("{base}", url());
    }

    private static byte[] html(String content) {
        return ("<html><body>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = ex.getRequestBody().read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> to = new HashMap<>();
        if (s == null || s.isEmpty()) return to;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            to.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), "UTF-8"), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
        return to;
    }
}
