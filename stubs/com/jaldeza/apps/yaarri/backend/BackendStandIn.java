// Stands in for the app's backend server ("https://" + MyUtils.BASE_URL + <endpoint>): an
// HTTPS server on localhost at the port of the system property "yaarri.backend" (default
// "localhost:8443/WebService/api_v3/"), with the key pair in stubs/backend-keystore.p12. It takes
// the JSON and multipart POSTs of the app, serves uploads back at GET getFile/<name>, and the GET
// pages "terms", "privacy", "offers" and "Subscribe" (billing: it takes no payment; the page
// closes as done only for a user already marked paid).
// Its Java methods (OTP look-up, marking a user paid, version and telemetry) are for tests and
// the start command only; no request can mark a user paid.
// Run alone: see README.md.
package com.jaldeza.apps.yaarri.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStandIn {

    static final String KEYSTORE_PASSWORD = "yaarri-backend";
    /** The copy of this class that the system class loader holds, when this copy is another one. */
    private static final Class<?> HOME = home();
    private static HttpsServer server;
    private static volatile BackendStore store;
    private static String path;

    private BackendStandIn() {
    }

    /**
     * Starts the stand-in once per JVM and returns its base URL. Copies of this class in other
     * class loaders (Robolectric sandboxes) forward every call to the system class loader's copy,
     * so all of them share one server and one store.
     */
    public static synchronized String start() throws Exception {
        if (HOME != null) return (String) home("start");
        String setting = System.getProperty("yaarri.backend", "localhost:8443/WebService/api_v3/");
        if (server == null) {
            String hostPort = setting.substring(0, setting.indexOf('/'));
            path = setting.substring(setting.indexOf('/'));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("yaarri.backend.keystore", "stubs/backend-keystore.p12"))) {
                keys.load(in, KEYSTORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
            // Under Robolectric, Conscrypt (first provider) breaks the JDK's own TLS set-up, so the
            // server then takes Conscrypt's TLS as well; the engine made here sets TLS up at once.
            Provider conscrypt = Security.getProvider("Conscrypt");
            SSLContext tls = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(kmf.getKeyManagers(), null, null);
            tls.createSSLEngine();
            // Only the port of the setting is used: the server always binds the loopback address,
            // whatever host the setting names, so other machines cannot reach it.
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                    Integer.parseInt(hostPort.substring(hostPort.indexOf(':') + 1))), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext(path, BackendStandIn::serve);
            // Handler threads are daemons, so a running server never keeps a JVM alive on its own;
            // main joins its own thread to stay up.
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            store = new BackendStore("https://" + setting);
            server = s;
            System.out.println("Backend stand-in listening on https://" + setting);
        }
        return "https://" + setting;
    }

    /** The OTP last sent to this mobile number and not yet used, or null. */
    public static synchronized String lastOtp(String mobile) {
        if (HOME != null) return (String) home("lastOtp", mobile);
        synchronized (store) {
            return store.otps.get(mobile);
        }
    }

    /** Marks a user paid: the only way a user becomes paid. */
    public static synchronized void markPaid(String userId) {
        if (HOME != null) {
            home("markPaid", userId);
            return;
        }
        synchronized (store) {
            store.accounts.get(userId).paid = true;
        }
    }

    /** Registers a user with a profile; key/value pairs as in a profile reply, plus latitude/longitude. */
    public static synchronized String createUser(String mobile, String... keyValues) {
        if (HOME != null) return (String) home("createUser", mobile, keyValues);
        synchronized (store) {
            return store.createUser(mobile, keyValues);
        }
    }

    /** The user id registered for a mobile number, or null. */
    public static synchronized String userId(String mobile) {
        if (HOME != null) return (String) home("userId", mobile);
        synchronized (store) {
            BackendStore.Account a = store.byMobile(mobile);
            return a == null ? null : a.id;
        }
    }

    /** The version check answers against these: below latest = update, below minimum = forced. */
    public static synchronized void setVersions(String latest, String minimum) {
        if (HOME != null) {
            home("setVersions", latest, minimum);
            return;
        }
        synchronized (store) {
            store.latest = latest;
            store.minimum = minimum;
        }
    }

    /** Telemetry received so far, each as "<endpoint> <JSON body>". */
    @SuppressWarnings("unchecked")
    public static synchronized List<String> telemetry() {
        if (HOME != null) return (List<String>) home("telemetry");
        synchronized (store) {
            return new ArrayList<>(store.telemetry);
        }
    }

    /** Empties the store (users, OTPs, uploads, telemetry) and restores the versions. */
    public static synchronized void reset() {
        if (HOME != null) {
            home("reset");
            return;
        }
        store = new BackendStore(store.base);
    }

    public static void main(String[] args) throws Exception {
        start();
        Thread.currentThread().join();
    }

    private static Class<?> home() {
        try {
            Class<?> c = Class.forName(BackendStandIn.class.getName(), true, ClassLoader.getSystemClassLoader());
            return c == BackendStandIn.class ? null : c;
        } catch (Throwable e) {
            return null;
        }
    }

    private static Object home(String name, Object... args) {
        try {
            for (Method m : HOME.getMethods())
                if (m.getName().equals(name) && m.getParameterCount() == args.length) return m.invoke(null, args);
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(path.length());
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            byte[] body = readAll(ex.getRequestBody());
            JSONObject reply = null;
            BackendStore s = store;
            // Each request runs under the store's lock, so requests are handled one at a time.
            // Because reset swaps in a new store, a request that began earlier finishes against
            // the old one.
            synchronized (s) {
                if (ex.getRequestMethod().equals("GET")) {
                    out = name.matches("terms|privacy|offers|Subscribe")
                            ? BackendTables.page(name, s.paid(ex.getRequestURI().getQuery())).getBytes(StandardCharsets.UTF_8)
                            : name.startsWith("getFile/") ? file(s, name.substring(8)) : null;
                    type = name.startsWith("getFile/") ? URLConnection.guessContentTypeFromName(name) : "text/html; charset=utf-8";
                } else if (name.equals("CreateProfile") || name.equals("UpdateProfile")) {
                    Map<String, Object[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
                    Object[] data = parts.get("data");
                    reply = data == null ? null : s.upload(name, new JSONObject(new String((byte[]) data[1], StandardCharsets.UTF_8)),
                            parts.get("image"), parts.get("audio"));
                    out = null;
                } else {
                    String text = new String(body, StandardCharsets.UTF_8).trim();
                    reply = s.handle(name, text.isEmpty() ? new JSONObject() : new JSONObject(text));
                    out = null;
                }
            }
            if (reply != null) out = reply.toString().getBytes(StandardCharsets.UTF_8);
            else if (out == null) {
                status = 404;
                type = "text/plain";
                out = ("No such endpoint: " + name).getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            type = "text/plain";
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** An uploaded file, or a small picture for the fixed picture names (avatars, stickers, banners). */
    private static byte[] file(BackendStore s, String name) throws IOException {
        // No picture is kept for the fixed picture names. Each one is drawn on request as a plain
        // 64x64 square of one colour, with the hue taken from the low byte of the name's hash, so
        // a name always gets the same colour. An uploaded file of the same name takes precedence.
        if (s.files.containsKey(name) || !BackendTables.isPicture(name)) return s.files.get(name);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return buf.toByteArray();
    }

    /** multipart/form-data: part name -> {file name or null, bytes}. */
    static Map<String, Object[]> multipart(String contentType, byte[] body) {
        Map<String, Object[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) return parts;
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indexOf(body, delimiter, 0); i >= 0; ) {
            int head = i + delimiter.length, end = indexOf(body, blank, head);
            int next = end < 0 ? -1 : indexOf(body, delimiter, end);
            if (next < 0) break;
            String headers = new String(body, head, end - head, StandardCharsets.UTF_8);
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (n.find()) parts.put(n.group(1), new Object[]{f.find() ? f.group(1) : null,
                    Arrays.copyOfRange(body, end + blank.length, next - 2)});
            i = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
