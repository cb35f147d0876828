// Stand-in written for this project: a small HTTP server that plays the app's
// API (api.example), log (logserver.example) and admin (admin-server.example)
// servers. The app reaches it through http.proxyHost/http.proxyPort, so request
// lines carry absolute URLs. It plays the HTTPS servers too, through a CONNECT
// tunnel (https.proxyHost/https.proxyPort) to an HTTPS server with a self-signed
// certificate that useAsProxy() makes the JVM trust. Every answer comes from
// data set before start().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiStandIn {
    /** dotId -> the dot's info as the dot lookup returns it. */
    public final Map<String, Map<String, Object>> dots = new LinkedHashMap<>();
    /** dotId -> the offline zip served for it. */
    public final Map<String, byte[]> offlineFiles = new HashMap<>();
    /** dotId -> "BLOCK" or "WARN" answered for a scan of that dot. */
    public final Map<String, String> blockTypes = new HashMap<>();
    /** Lower-case hex SHA-256 of the admin password. */
    public String adminPasswordSha256;
    /** App-store version of the app, e.g. "1.2.0". */
    public String storeVersion;
    /** Every request handled, in order. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    public static class Request {
        public String host;
        public String path;
        public Map<String, String> params;
        public Map<String, byte[]> files;
        /** True if it came over TLS (an https:// URL). */
        public boolean secure;
    }

    private static SSLContext ssl; // one self-signed key per JVM
    private HttpServer server;
    private HttpsServer https;
    private ServerSocket tunnel;
    private final AtomicInteger logCount = new AtomicInteger();

    /** Binds 127.0.0.1 on free ports, starts, returns the HTTP port. */
    public int start() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            tunnel = new ServerSocket();
            tunnel.bind(new InetSocketAddress("127.0.0.1", 0));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        https.createContext("/", this::handle);
        https.start();
        ServerSocket ss = tunnel;
        daemon(() -> {
            try {
                while (true) {
                    Socket client = ss.accept();
                    daemon(() -> connect(client));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        });
        return server.getAddress().getPort();
    }

    public void stop() {
        try {
            if (tunnel != null) tunnel.close();
        } catch (IOException e) {
            // already closed
        }
        if (server != null) server.stop(0);
        if (https != null) https.stop(0);
    }

    /** Points the JVM's HTTP and HTTPS proxies at this stand-in and trusts its certificate (call after start). */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** Key and only trusted certificate: self-signed for the three hosts, made once per JVM by keytool. */
    private static synchronized SSLContext sslContext() throws Exception {
        if (ssl != null) return ssl;
        Path dir = Files.createTempDirectory("standin");
        Path file = dir.resolve("key.p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "7", "-dname", "CN=standin",
                "-ext", "SAN=dns:api.example,dns:logserver.example,dns:admin-server.example",
                "-storetype", "PKCS12", "-keystore", file.toString(),
                "-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
        p.getOutputStream().close(); // no prompts
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        char[] pw = "standin".toCharArray();
        KeyStore ks = KeyStore.getInstance(file.toFile(), pw);
        Files.delete(file);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX"); // trusts the key entry's certificate
        tmf.init(ks);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl = c;
    }

    /** Answers a CONNECT with 200, then pipes the connection to the HTTPS server, whatever host it names. */
    private void connect(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            // Reads the head without checking that it is a CONNECT, so any request opens the
            // tunnel; a standard HTTP proxy tunnels only CONNECT requests and forwards other
            // methods.
            for (int last = 0; last != 0x0d0a0d0a; ) { // request head up to the blank line
                int b = in.read();
                if (b < 0) return;
                last = last << 8 | b;
            }
            client.getOutputStream().write(
                    "HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            Socket target = new Socket("127.0.0.1", https.getAddress().getPort());
            daemon(() -> pipe(target, client));
            pipe(client, target);
        } catch (IOException e) {
            // client gone
        }
    }

    /** Copies until either side ends, then closes both. */
    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin-tunnel");
        t.setDaemon(true);
        t.start();
    }

    /** The last received request whose path ends with pathSuffix, or null. */
    public Request last(String pathSuffix) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.endsWith(pathSuffix)) return received.get(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Request r = new Request();
            r.secure = ex instanceof HttpsExchange;
            r.host = uri.getHost();
            if (r.host == null) {
                String h = ex.getRequestHeaders().getFirst("Host");
                r.host = h == null ? null : h.replaceAll(":\\d+$", "");
            }
            r.path = uri.getPath() == null ? "" : uri.getPath();
            r.params = new LinkedHashMap<>();
            r.files = new LinkedHashMap<>();
            parseForm(uri.getRawQuery(), r.params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            String fileName = null;
            if (ct != null && ct.contains("multipart/form-data")) {
                fileName = parseMultipart(body, ct, r);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), r.params);
            }
            received.add(r);
            answer(ex, r, fileName);
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, Request r, String fileName) throws IOException {
        String p = r.path;
        Map<String, String> q = r.params;
        if (p.endsWith("/dot/info")) {
            Map<String, Object> dot = dots.get(q.get("dotId"));
            json(ex, dot);
        } else if (p.endsWith("/dot/downloadOfflineFile")) {
            byte[] zip = offlineFiles.get(q.get("dotId"));
            if (zip == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", "application/zip");
            ex.sendResponseHeaders(200, zip.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(zip);
            }
        } else if (p.endsWith("/log/scan/create")) {
            int n = logCount.incrementAndGet();
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("logId", n);
            item.put("blockSeq", n);
            item.put("blockTy", blockTypes.getOrDefault(q.get("dotId"), ""));
            item.put("photoPath", "");
            json(ex, item);
        } else if (p.endsWith("/pattern/screen/upload")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("photoPath", "/photos/" + (fileName == null ? "" : fileName));
            json(ex, item);
        } else if (p.endsWith("/cmpny/confirmCmpnyPwd")) {
            String pw = q.get("passwd");
            boolean ok = pw != null && pw.equals(adminPasswordSha256);
            json(ex, ok ? one("cmpnyCd", q.get("cmpnyCd")) : null);
        } else if (p.endsWith("/app/version")) {
            json(ex, storeVersion == null ? null : one("version", storeVersion));
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put(key, value == null ? "" : value);
        return m;
    }

    /** Sends the app's reply shape; item null means code 0, count 0, no items. */
    private static void json(HttpExchange ex, Map<String, Object> item) throws IOException {
        List<Object> items = new ArrayList<>();
        if (item != null) items.add(new JSONObject(item));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", "S");
        result.put("code", item == null ? 0 : 1);
        result.put("count", items.size());
        JSONObject data = new JSONObject();
        JSONObject root = new JSONObject();
        try {
            data.put("items", new JSONArray(items));
            root.put("result", new JSONObject(result));
            root.put("data", data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] out = root.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"");

    /** Fills params/files from a multipart body; returns the first file name. */
    private static String parseMultipart(byte[] body, String ct, Request r) {
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) boundary = boundary.replace("\"", "");
        String s = new String(body, StandardCharsets.ISO_8859_1); // byte-for-byte
        String delim = "--" + boundary;
        String firstFile = null;
        int at = s.indexOf(delim);
        while (at >= 0) {
            int start = at + delim.length();
            if (s.startsWith("--", start)) break;
            if (s.startsWith("\r\n", start)) start += 2;
            int end = s.indexOf("\r\n" + delim, start);
            if (end < 0) break;
            String part = s.substring(start, end);
            int split = part.indexOf("\r\n\r\n");
            String head = split < 0 ? part : part.substring(0, split);
            byte[] content = split < 0 ? new byte[0]
                    : part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            String disp = "";
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) disp = line;
            }
            Matcher n = NAME.matcher(disp);
            Matcher f = FILE.matcher(disp);
            if (n.find()) {
                if (f.find()) {
                    r.files.put(n.group(1), content);
                    if (firstFile == null) firstFile = f.group(1);
                } else {
                    r.params.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = end + 2;
        }
        return firstFile;
    }
}
