/*
 * Stand-in for the app's own content server and for the third-party web APIs the app calls (it is
 * not the real server): a small HTTP proxy on this machine. The JVM's proxy settings point at it,
 * so the URLs in the app's code stay as they are. Plain http requests arrive in absolute form;
 * https arrives as CONNECT and is answered with TLS under a certificate that the build makes for the
 * hosts served, trusted through the JVM's trust-store setting (the pom sets it for the tests and the start). What it answers is computed from the
 * request and from the sample region's plain-text sources beside it (stubs/server/), see Routes.
 */
package contentserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class ContentServer {

    private static final String PASSWORD = "content-server";
    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "https.proxyHost",
            "https.proxyPort", "http.nonProxyHosts"};

    /** A request as the server saw it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String method, String host, String pathAndQuery, byte[] body) {
            this.method = method;
            this.host = host;
            int q = pathAndQuery.indexOf('?');
            this.path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
            this.query = parseForm(q < 0 ? "" : pathAndQuery.substring(q + 1));
            this.body = body;
        }

        public Map<String, String> form() {
            return parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** An answer: status, content type and body. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket serverSocket;
    private final SSLContext sslContext;
    private final Routes routes;
    private final Map<String, String> savedProperties = new LinkedHashMap<>();
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final List<String> slowPaths = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> failingPaths = Collections.synchronizedList(new ArrayList<String>());

    private ContentServer(File workDir) throws Exception {
        List<Region> regions = new ArrayList<>();
        for (File sources : new File("stubs/server").listFiles((dir, name) -> name.matches("region\\d+"))) {
            regions.add(new Region(sources, workDir));
        }
        routes = new Routes(regions);
        sslContext = makeTls(workDir);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "content-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server on a free local port and points the JVM's proxy and trust store at it. */
    public static ContentServer start() {
        try {
            File workDir = new File("target/content-server");
            ContentServer server = new ContentServer(workDir);
            server.pointJvmHere();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("content server did not start", e);
        }
    }

    /** Stops serving and gives the JVM its former proxy settings back. */
    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The requests received for a path, oldest first (reports, purchases...). */
    public List<Request> requests(String path) {
        List<Request> found = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.equals(path)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    /** The sample region of an app id, to compare what the app installed with what was served. */
    public String databaseHash(String appId) {
        for (Region region : routes.regions) {
            if (region.appId.equals(appId)) {
                return region.getHash();
            }
        }
        return null;
    }

    /** From a test: the region's main JSON announces a database built a day after the one it had. */
    public void announceNewerDatabase(String appId) {
        for (Region region : routes.regions) {
            if (region.appId.equals(appId)) {
                region.newerDatabaseSeconds = 86400;
            }
        }
    }

    /** From a test: the region's main JSON announces an offline map built a day later, which is served from then on. */
    public void announceNewerMap(String appId) throws Exception {
        for (Region region : routes.regions) {
            if (region.appId.equals(appId)) {
                region.announceNewerMap(86400);
            }
        }
    }

    /** From a test: replies for the path send their first half at once, then 1 KB every 50 ms (a slow network). */
    public void slowDownHalfway(String path) {
        slowPaths.add(path);
    }

    /** From a test: the next reply for the path is a server error with an error page as its body. */
    public void failOnce(String path) {
        failingPaths.add(path);
    }

    private void pointJvmHere() {
        for (String key : PROXY_KEYS) {
            savedProperties.put(key, System.getProperty(key));
        }
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Loads the key and certificate the build made for TLS_HOSTS (see the pom's content-server-tls step). */
    private static SSLContext makeTls(File workDir) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(workDir, "server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "content-server-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            if (requestLine[0].equals("CONNECT")) {
                String host = requestLine[1].split(":")[0];
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                InputStream tlsIn = tls.getInputStream();
                String[] innerLine = readLine(tlsIn).split(" ");
                Map<String, String> innerHeaders = readHeaders(tlsIn);
                answer(tls.getOutputStream(), innerLine[0], host, innerLine[1], readBody(tlsIn, innerHeaders));
                tls.close();
            } else {
                URI uri = URI.create(requestLine[1]);
                String host = uri.getHost() != null ? uri.getHost() : headers.get("host").split(":")[0];
                String target = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                answer(s.getOutputStream(), requestLine[0], host, target, readBody(in, headers));
            }
        } catch (Exception e) {
            System.err.println("content-server: " + e);
        }
    }

    private void answer(OutputStream out, String method, String host, String target, byte[] body) throws IOException {
        Request request = new Request(method, host.toLowerCase(Locale.ROOT), target, body);
        requests.add(request);
        Reply reply;
        try {
            reply = failingPaths.remove(request.path)
                    ? Reply.text(500, "text/html", "<html><body><h1>Internal Server Error</h1></body></html>")
                    : routes.answer(request);
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        if (reply == null) {
            reply = Reply.text(404, "text/plain", "not found: " + host + target);
        }
        String head = "HTTP/1.1 " + reply.status + " " + (reply.status < 400 ? "OK" : "Error") + "\r\n"
                + "Content-Type: " + reply.type + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (!method.equals("HEAD")) {
            int sent = slowPaths.contains(request.path) ? reply.body.length / 2 : reply.body.length;
            out.write(reply.body, 0, sent);
            for (; sent < reply.body.length; sent += 1024) {
                out.flush();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                out.write(reply.body, sent, Math.min(1024, reply.body.length - sent));
            }
        }
        out.flush();
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                form.put(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0;
                 size = Integer.parseInt(readLine(in).trim(), 16)) {
                body.write(readFully(in, size));
                readLine(in);
            }
            readLine(in);
            return body.toByteArray();
        }
        String length = headers.get("content-length");
        return length == null ? new byte[0] : readFully(in, Integer.parseInt(length));
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        int done = 0;
        while (done < size) {
            int n = in.read(data, done, size - done);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            done += n;
        }
        return data;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            all.write(buffer, 0, n);
        }
        return all.toByteArray();
    }
}
