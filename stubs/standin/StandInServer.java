/*
 * Stand-in for the app's servers (sticker index and lists, frame zips, backgrounds, purchase log,
 * photo search), which cannot be had here. A small HTTP server on 127.0.0.1 that the JVM reaches
 * through its standard proxy settings, so the code's own URLs stay as they are:
 * - plain http: the proxy request "GET http://host/path" (or "GET /path" with a Host header;
 *   "GET https://host/path" from a client that does not tunnel);
 * - https: CONNECT host:port, then TLS with a certificate made at run time for that host and
 *   signed by a run-time CA that useAsProxy() makes the JVM trust.
 * It answers from route() handlers first (longest prefix wins), else from the file
 * <root>/<host>/<path> (query dropped), else 404.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class StandInServer {

    /** A request as it reached the server; host is the one the code named in its URL. */
    public static final class Request {
        public final String method, scheme, host, path, query;
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String scheme, String host, String path, String query,
                Map<String, String> headers, byte[] body) {
            this.method = method; this.scheme = scheme; this.host = host; this.path = path;
            this.query = query; this.headers = headers; this.body = body;
        }

        public String bodyText() { return new String(body, StandardCharsets.UTF_8); }

        /** A query parameter, URL-decoded, or null. */
        public String param(String name) {
            if (query == null) return null;
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                if (k.equals(name)) {
                    return eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** An answer: status, content type and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status; this.contentType = contentType; this.body = body;
        }

        public static Reply text(int status, String contentType, String body) {
            return new Reply(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Dynamic answers where a file can't do. */
    public interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private static KeyPair caKeys;
    private static X509Certificate caCert;
    private static final Map<String, SSLContext> hostContexts = new HashMap<>();

    private final File root;
    private final Map<String, Handler> routes = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket serverSocket;
    private ExecutorService workers;

    public StandInServer(File root) {
        this.root = root;
    }

    public File root() { return root; }

    /** Answers requests whose path, or host + path, starts with pathPrefix. */
    public void route(String pathPrefix, Handler handler) {
        routes.put(pathPrefix, handler);
    }

    /** "METHOD scheme://host/path?query" of each request served so far. */
    public List<String> requests() {
        synchronized (log) { return new ArrayList<>(log); }
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket ss = serverSocket;
        workers.execute(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    workers.execute(() -> serve(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /**
     * Stops listening. The proxy settings stay, so later fetches fail as with the server down.
     */
    public synchronized void stop() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        if (workers != null) workers.shutdownNow();
    }

    /**
     * Points the JVM's http and https proxy settings at this server and makes the JVM trust the
     * run-time CA (default SSLContext, HttpsURLConnection's default factory, and the
     * javax.net.ssl.trustStore properties for clients that build their own SSLContext).
     */
    public void useAsProxy() throws IOException {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
        try {
            ensureCa();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("stand-in-ca", caCert);
            File trustFile = File.createTempFile("stand-in-trust", ".p12");
            trustFile.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, "standin".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static synchronized void ensureCa() throws Exception {
        if (caCert != null) return;
        caKeys = newKeys();
        X500Name name = new X500Name("CN=Stand-in server CA");
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(System.currentTimeMillis() - 86_400_000L),
                new Date(System.currentTimeMillis() + 86_400_000L * 30), name, caKeys.getPublic());
        b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        caCert = sign(b);
    }

    private static KeyPair newKeys() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC");
        kpg.initialize(256);
        return kpg.generateKeyPair();
    }

    private static X509Certificate sign(X509v3CertificateBuilder b) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(caKeys.getPrivate())));
    }

    /** A TLS server context whose certificate names host, made on first use. */
    private static synchronized SSLContext contextFor(String host) throws Exception {
        SSLContext ctx = hostContexts.get(host);
        if (ctx != null) return ctx;
        ensureCa();
        KeyPair keys = newKeys();
        X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(
                new X500Name("CN=Stand-in server CA"), new BigInteger(64, new SecureRandom()),
                new Date(System.currentTimeMillis() - 86_400_000L),
                new Date(System.currentTimeMillis() + 86_400_000L * 30),
                new X500Name("CN=" + host), keys.getPublic());
        boolean ip = host.matches("[0-9.]+") || host.contains(":");
        b.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(ip ? GeneralName.iPAddress : GeneralName.dNSName, host)));
        X509Certificate cert = sign(b);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(null, null);
        char[] pw = "standin".toCharArray();
        ks.setKeyEntry("host", keys.getPrivate(), pw, new Certificate[] {cert, caCert});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        hostContexts.put(host, ctx);
        return ctx;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null) return;
            String[] parts = line.split(" ");
            if (parts.length < 3) return;
            Map<String, String> headers = readHeaders(in);
            if (parts[0].equals("CONNECT")) {
                String host = parts[1].substring(0, parts[1].lastIndexOf(':'));
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) contextFor(host).getSocketFactory()
                        .createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                tls.startHandshake();
                InputStream tin = new BufferedInputStream(tls.getInputStream());
                String tline = readLine(tin);
                if (tline == null) return;
                String[] tparts = tline.split(" ");
                // Only the first request inside the tunnel is answered before the TLS socket is
                // closed, whereas HTTP/1.1 lets a client send further requests over the same
                // connection.
                answer(tparts[0], "https", host, tparts[1], readHeaders(tin), tin, tls.getOutputStream());
                tls.close();
            } else {
                String target = parts[1];
                String host = headers.getOrDefault("host", "");
                String scheme = target.startsWith("https://") ? "https" : "http";
                // A client that does not tunnel sends https URLs to the proxy in full too.
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    int start = target.indexOf("//") + 2;
                    int slash = target.indexOf('/', start);
                    host = slash < 0 ? target.substring(start) : target.substring(start, slash);
                    target = slash < 0 ? "/" : target.substring(slash);
                }
                int colon = host.indexOf(':');
                if (colon >= 0) host = host.substring(0, colon);
                answer(parts[0], scheme, host, target, headers, in, s.getOutputStream());
            }
        } catch (Exception e) {
            // the client goes without an answer, as with a broken server
        }
    }

    private void answer(String method, String scheme, String host, String target,
            Map<String, String> headers, InputStream in, OutputStream out) throws IOException {
        byte[] body = readBody(headers, in);
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? null : target.substring(q + 1);
        log.add(method + " " + scheme + "://" + host + target);
        Request request = new Request(method, scheme, host, path, query, headers, body);
        Reply reply;
        try {
            Handler handler = handlerFor(host, path);
            reply = handler != null ? handler.handle(request) : fileReply(host, path);
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        StringBuilder head = new StringBuilder();
        // The reason phrase is "OK" for every status below 400 and "Error" for every other status.
        // An HTTP server normally sends the phrase that matches the code, such as "Not Found" for
        // 404, so HttpURLConnection.getResponseMessage() sees these two words instead.
        head.append("HTTP/1.1 ").append(reply.status).append(reply.status < 400 ? " OK" : " Error").append("\r\n");
        head.append("Content-Type: ").append(reply.contentType).append("\r\n");
        head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        // Every reply closes the connection and no keep-alive is offered, where HTTP/1.1 lets a
        // client reuse a connection, so a client opens a new connection for each request.
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!method.equals("HEAD")) out.write(reply.body);
        out.flush();
    }

    private Handler handlerFor(String host, String path) {
        String best = null;
        synchronized (routes) {
            for (String prefix : routes.keySet()) {
                if ((path.startsWith(prefix) || (host + path).startsWith(prefix))
                        && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            return best == null ? null : routes.get(best);
        }
    }

    private Reply fileReply(String host, String path) throws IOException {
        File hostDir = new File(root, host).getCanonicalFile();
        File file = new File(hostDir, java.net.URLDecoder.decode(path, StandardCharsets.UTF_8)).getCanonicalFile();
        if (!file.getPath().startsWith(hostDir.getPath()) || !file.isFile()) {
            return Reply.text(404, "text/plain", "not found: " + host + path);
        }
        return new Reply(200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".json")) return "application/json";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".html")) return "text/html";
        if (n.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') buf.write(c);
        }
        if (c == -1 && buf.size() == 0) return null;
        return buf.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(Map<String, String> headers, InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // A request body is read only when it is chunked or has a content-length; chunk extensions
        // after ";" are ignored, and any trailer after the last chunk is read and dropped.
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                if (size == null) break;
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) { }
                    break;
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            body.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    /** Serves a folder until killed: java standin.StandInServer ROOT. Prints the port. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "."));
        server.start();
        System.out.println("stand-in server on 127.0.0.1:" + server.port() + " serving " + server.root.getAbsolutePath());
        Thread.currentThread().join();
    }
}
