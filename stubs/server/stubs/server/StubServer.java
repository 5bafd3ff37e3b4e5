// Stand-in for the app's backend (the POST API under http://workclient.example/ that util.HttpConnecter and
// the work-diary client com.quarevio.http call, plus the uploaded files it serves) and for Google's geocoding
// web service at maps.google.co.kr; written for this project's build and tests only, it is not anybody's
// production code. JDK only (com.sun.net.httpserver), data in memory, ports 80 (http) and 443 (https).
// Settings (system properties): stub.version (version served by API_VERSION, default 1.0.0),
// javax.net.ssl.trustStore / javax.net.ssl.trustStorePassword (key store made here with keytool when missing).
// Uploads go to a new temp folder; the geocoding table is geo-kr.tsv next to this file.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts, at most once per JVM, loopback listeners on ports 80 (http) and 443 (https) that share
 * one handler and answer the work-diary backend's calls and Google's geocoding service. A handler
 * left on a shared JDK logger marks the server as started across Robolectric sandboxes. Requests
 * to the geocode path are answered from geo-kr.tsv. A GET under /files/ returns an uploaded file,
 * and other POSTs are parsed into form fields and uploads and passed to Backend.call. The TLS key
 * store is made with keytool when missing. The JDK's named-group table is built while only JDK
 * providers are installed, before the https listener serves.
 */
public final class StubServer {

    /**
     * Robolectric loads test classes once per sandbox, so this class may exist several times in one JVM. The
     * JDK's logger of this name is shared by all of them: a handler on it marks "running".
     */
    private static final String REGISTRY = "stubs.server.registry";
    /** LogManager keeps loggers only weakly; this keeps ours, and the handler on it, alive. */
    private static Logger registry;

    private StubServer() {
    }

    /** Starts the http (80) and https (443) listeners once per JVM; later calls return at once. */
    public static void start() {
        synchronized (Logger.class) {
            Logger log = Logger.getLogger(REGISTRY);
            if (log.getHandlers().length > 0) {
                return;
            }
            try {
                Path dir = Files.createTempDirectory("stub-files");
                final Backend backend = new Backend(dir);
                Geocoder geo = new Geocoder(loadGeoTable());
                SSLContext tls = tlsContext();
                initTlsWithJdkProviders(tls);

                InetAddress loopback = InetAddress.getByName("127.0.0.1");
                HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls));
                for (HttpServer server : new HttpServer[]{http, https}) {
                    server.createContext("/", exchange -> handle(exchange, backend, geo));
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
                log.setUseParentHandlers(false);
                log.addHandler(new Handler() {
                    @Override
                    public void publish(LogRecord record) {
                    }

                    @Override
                    public void flush() {
                    }

                    @Override
                    public void close() {
                    }
                });
                registry = log;
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start: " + e, e);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server running: http://workclient.example/ (80), https://maps.google.co.kr/ (443)");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------ routing

    private static void handle(HttpExchange ex, Backend backend, Geocoder geo) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            // Any method at this path is answered, and query fields other than address and latlng
            // (key, language and the rest) are ignored. Google's service refuses requests that
            // carry no valid key with REQUEST_DENIED, and this server never does.
            if (path.equals("/maps/api/geocode/json")) {
                Map<String, String> q = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), q);
                ex.getRequestBody().readAllBytes();
                send(ex, 200, "application/json; charset=UTF-8", json(geo.answer(q)).getBytes(StandardCharsets.UTF_8));
            } else if (method.equals("GET")) {
                byte[] file = path.startsWith("/files/") ? backend.files.read(path.substring("/files/".length())) : null;
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, contentType(path), file);
                }
            } else if (method.equals("POST")) {
                Request req = parseRequest(ex);
                Map<String, Object> reply = backend.call(path.substring(1), req);
                send(ex, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".xls")) return "application/vnd.ms-excel";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ------------------------------------------------------------------------------------------ requests

    /** Form fields (query string, url-encoded body or multipart text parts) and uploaded files. */
    static final class Request {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        String get(String name) {
            return fields.get(name);
        }
    }

    static final class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    static Request parseRequest(HttpExchange ex) throws IOException {
        Request r = new Request();
        parseForm(ex.getRequestURI().getRawQuery(), r.fields);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null ? null : headerParam(type, "boundary");
        if (type != null && type.toLowerCase().startsWith("multipart/") && boundary != null) {
            parseMultipart(body, boundary, r);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), r.fields);
        }
        return r;
    }

    /** application/x-www-form-urlencoded (UTF-8); raw non-ASCII bytes are taken as UTF-8 too. */
    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = percentDecode(eq < 0 ? pair : pair.substring(0, eq));
            into.put(name, eq < 0 ? "" : percentDecode(pair.substring(eq + 1)));
        }
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** multipart/form-data (RFC 7578). */
    static void parseMultipart(byte[] body, String boundary, Request r) {
        byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, dash, 0);
        while (pos >= 0) {
            int start = pos + dash.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            if (start >= body.length) {
                break;
            }
            int end = indexOf(body, next, start);
            if (end < 0) {
                break;
            }
            addPart(body, start, end, r);
            pos = end + 2;
        }
    }

    private static void addPart(byte[] body, int start, int end, Request r) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int dataStart = headerEnd + 4;
        if (headerEnd < 0 || headerEnd > end) {
            return;
        }
        String name = null;
        String filename = null;
        for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) continue;
            String header = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if (header.equals("content-disposition")) {
                name = headerParam(value, "name");
                filename = headerParam(value, "filename");
            }
        }
        if (name == null) {
            return;
        }
        byte[] data = java.util.Arrays.copyOfRange(body, Math.min(dataStart, end), end);
        if (filename != null) {
            r.files.put(name, new Upload(filename, data));
        } else {
            r.fields.put(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** A parameter of a header value like {@code form-data; name="x"; filename="a.jpg"}. */
    static String headerParam(String headerValue, String param) {
        int i = 0;
        String lower = headerValue.toLowerCase();
        while ((i = lower.indexOf(param.toLowerCase() + "=", i)) >= 0) {
            char before = i == 0 ? ';' : lower.charAt(i - 1);
            int v = i + param.length() + 1;
            if (before == ';' || before == ' ' || before == '\t') {
                if (v < headerValue.length() && headerValue.charAt(v) == '"') {
                    StringBuilder sb = new StringBuilder();
                    for (int k = v + 1; k < headerValue.length() && headerValue.charAt(k) != '"'; k++) {
                        char c = headerValue.charAt(k);
                        if (c == '\\' && k + 1 < headerValue.length()) c = headerValue.charAt(++k);
                        sb.append(c);
                    }
                    return sb.toString();
                }
                int semi = headerValue.indexOf(';', v);
                return headerValue.substring(v, semi < 0 ? headerValue.length() : semi).trim();
            }
            i = v;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++) {
                if (data[i + k] != pattern[k]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------ files

    /** Uploaded files, kept in one folder and served by GET at HOST + the returned "files/..." path. */
    static final class FileStore {
        private final Path dir;
        private int seq;

        FileStore(Path dir) {
            this.dir = dir;
        }

        synchronized String save(Upload upload) throws IOException {
            String ext = "bin";
            int dot = upload.filename.lastIndexOf('.');
            if (dot >= 0 && upload.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
                ext = upload.filename.substring(dot + 1).toLowerCase();
            }
            String name = (++seq) + "." + ext;
            Files.write(dir.resolve(name), upload.data);
            return "files/" + name;
        }

        /** A JPEG at most 240 px on its long side; the original's path when the file is no readable image. */
        synchronized String thumbnail(String path) {
            try {
                String name = path.substring("files/".length());
                BufferedImage src = ImageIO.read(dir.resolve(name).toFile());
                if (src == null) {
                    return path;
                }
                double scale = Math.min(1.0, 240.0 / Math.max(src.getWidth(), src.getHeight()));
                int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
                int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
                BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = small.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(src, 0, 0, w, h, null);
                g.dispose();
                String thumb = name.substring(0, name.lastIndexOf('.')) + "_thumb.jpg";
                ImageIO.write(small, "jpg", dir.resolve(thumb).toFile());
                return "files/" + thumb;
            } catch (Exception e) {
                return path;
            }
        }

        byte[] read(String name) throws IOException {
            Path p = dir.resolve(name);
            return name.matches("[A-Za-z0-9_.-]+") && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        }
    }

    // ------------------------------------------------------------------------------------------ JSON

    /** Builds a JSON object from name/value pairs, keeping their order. */
    static Map<String, Object> obj(Object... nameValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            m.put((String) nameValues[i], nameValues[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, o);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object item : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, item);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    // ------------------------------------------------------------------------------------------ geocoding

    /** One row of geo-kr.tsv. */
    static final class Place {
        final String address;
        final String english;
        final double lat;
        final double lng;

        Place(String address, String english, double lat, double lng) {
            this.address = address;
            this.english = english;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** Answers maps/api/geocode/json: address= (entries containing the text) or latlng= (nearest entry). */
    static final class Geocoder {
        final List<Place> places;

        Geocoder(List<Place> places) {
            this.places = places;
        }

        Map<String, Object> answer(Map<String, String> query) {
            List<Place> found = new ArrayList<>();
            // A latlng that is not two numbers ends as ZERO_RESULTS here, where Google answers
            // INVALID_REQUEST. Google returns several results for a reverse lookup, from the most
            // to the least precise. This returns only the single nearest table row by a flat
            // distance scaled by cos(latitude), or nothing when the table is empty.
            if (query.get("latlng") != null) {
                String[] ll = query.get("latlng").split(",");
                try {
                    double lat = Double.parseDouble(ll[0].trim());
                    double lng = Double.parseDouble(ll[1].trim());
                    Place best = null;
                    double bestDist = Double.MAX_VALUE;
                    for (Place p : places) {
                        double dx = (p.lng - lng) * Math.cos(Math.toRadians(lat));
                        double dy = p.lat - lat;
                        if (dx * dx + dy * dy < bestDist) {
                            bestDist = dx * dx + dy * dy;
                            best = p;
                        }
                    }
                    if (best != null) found.add(best);
                } catch (RuntimeException e) {
                    // not two numbers: ZERO_RESULTS
                }
            } else if (query.get("address") != null) {
                // every word of the query must occur in the address (spaces ignored), Korean or English
                String[] words = query.get("address").trim().toLowerCase().split("[\\s,]+");
                // Unlike Google's free-text matching, a row matches only when every lower-cased
                // query word occurs in its address with spaces removed, in Korean or English. For
                // example, "seoul jung" matches "Jung-gu, Seoul", since "jung-gu,seoul" contains
                // both words. An address made only of separators splits to an empty first word and
                // matches nothing.
                for (Place p : places) {
                    if (!words[0].isEmpty() && (containsAll(squash(p.address), words) || containsAll(squash(p.english), words))) {
                        found.add(p);
                    }
                }
            }
            List<Object> results = new ArrayList<>();
            // Each result holds only formatted_address and geometry.location. Google's results
            // also carry address_components, place_id, types, and location_type and viewport under
            // geometry.
            for (Place p : found) {
                results.add(obj("formatted_address", p.address,
                        "geometry", obj("location", obj("lat", p.lat, "lng", p.lng))));
            }
            // The status is always OK or ZERO_RESULTS. A request with neither address nor latlng
            // gets ZERO_RESULTS here, where Google answers INVALID_REQUEST.
            return obj("results", results, "status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        }

        private static boolean containsAll(String text, String[] words) {
            for (String w : words) {
                if (!text.contains(w)) return false;
            }
            return true;
        }

        private static String squash(String s) {
            return s.replaceAll("\\s+", "").toLowerCase();
        }
    }

    private static List<Place> loadGeoTable() throws IOException {
        byte[] raw = Files.readAllBytes(Paths.get(System.getProperty("user.dir"), "stubs", "server", "stubs", "server", "geo-kr.tsv"));
        List<Place> places = new ArrayList<>();
        for (String line : new String(raw, StandardCharsets.UTF_8).split("\n")) {
            String[] col = line.trim().split("\t");
            if (line.startsWith("#") || col.length < 4) continue;
            places.add(new Place(col[0].trim(), col[1].trim(), Double.parseDouble(col[2].trim()), Double.parseDouble(col[3].trim())));
        }
        return places;
    }

    // ------------------------------------------------------------------------------------------ TLS

    /**
     * The key store named by javax.net.ssl.trustStore is made with the JDK's keytool when missing; it is
     * this server's key store and, as the JVM's trust store, lets clients in this JVM trust the server.
     */
    private static SSLContext tlsContext() throws Exception {
        Path store = Paths.get(System.getProperty("javax.net.ssl.trustStore")).toAbsolutePath();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        if (!Files.exists(store)) {
            makeKeyStore(store, new String(password));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /**
     * Robolectric puts Conscrypt first among the security providers. The JDK's TLS code builds its table of
     * named groups once per JVM from the first provider's "EC" parameters, which fails with Conscrypt's (it
     * knows no binary curves) and then leaves the JDK's TLS broken for the whole JVM. So let that table be
     * built while only the JDK's own providers are installed, then put the others back where they were.
     */
    private static void initTlsWithJdkProviders(SSLContext tls) {
        synchronized (Security.class) {
            Provider[] providers = Security.getProviders();
            Map<Integer, Provider> foreign = new LinkedHashMap<>();
            for (int i = 0; i < providers.length; i++) {
                if (!providers[i].getClass().getModule().isNamed()) {
                    foreign.put(i + 1, providers[i]);
                    Security.removeProvider(providers[i].getName());
                }
            }
            try {
                tls.createSSLEngine();
            } finally {
                for (Map.Entry<Integer, Provider> e : foreign.entrySet()) {
                    Security.insertProviderAt(e.getValue(), e.getKey());
                }
            }
        }
    }

    private static void makeKeyStore(Path store, String password) throws IOException, InterruptedException {
        Files.createDirectories(store.getParent());
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "7300", "-dname", "CN=workclient.example",
                "-ext", "SAN=dns:maps.google.co.kr,dns:workclient.example,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.toString(),
                "-storepass", password, "-keypass", password, "-noprompt")
                .redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }
}
