/*
 * Stand-in for the servers the app and its SDK talk to (the add-on catalogue, the ad host, the
 * install pings, the dd counter and the https beacon), reached through stubs/hosts, never the real
 * hosts. It serves the files under stubs/www by path; a file "<path>.302" answers with a redirect
 * to the address it holds, a file "<path>.503" answers 503 (a host that is down); what has no file gets an empty 200. Every request is logged (method,
 * host, path and query, then " over tls" for https) to standard output and to target/stubs/requests.log.
 *
 * Start: java stubs/server/StubServer.java [minutes]   (from the project folder; stops by itself
 * after the minutes given, 60 by default, or on a signal). The https port uses a certificate made
 * with keytool into target/stubs, whose truststore.p12 the test JVM trusts. Ports 1628 and 2000
 * take both: a connection that opens with a TLS handshake is passed on to the https port, any
 * other to port 80.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final File WWW = new File("stubs/www");
    private static final File DIR = new File("target/stubs");
    private static final int[] HTTP_PORTS = {80};
    private static final int[] SHARED_PORTS = {1628, 2000};
    private static final int HTTPS_PORT = 8890;
    private static PrintWriter log;

    public static void main(String[] args) throws Exception {
        DIR.mkdirs();
        log = new PrintWriter(new FileWriter(new File(DIR, "requests.log"), true), true);
        for (int port : HTTP_PORTS) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            serve(server);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        serve(https);
        for (int port : SHARED_PORTS) {
            share(port);
        }
        System.out.println("stand-in serving " + WWW + " on port 80, https " + HTTPS_PORT + " and both on 1628, 2000");
        long minutes = args.length > 0 ? Long.parseLong(args[0]) : 60;
        Thread.sleep(minutes * 60 * 1000);
        System.exit(0);
    }

    private static void serve(HttpServer server) {
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Passes each connection on: one whose first byte is 22 (a TLS handshake) to the https port. */
    private static void share(int port) throws IOException {
        ServerSocket front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService pool = Executors.newCachedThreadPool();
        pool.execute(() -> {
            while (true) {
                try {
                    Socket client = front.accept();
                    pool.execute(() -> forward(client, pool));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void forward(Socket client, ExecutorService pool) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            try (Socket server = new Socket("127.0.0.1", first == 22 ? HTTPS_PORT : HTTP_PORTS[0])) {
                pool.execute(() -> copy(in, server));
                copy(server.getInputStream(), c);
            }
        } catch (IOException e) {
            // the client or the server went away
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed first
        }
    }

    private static void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String line = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + " "
                + path + (query == null ? "" : "?" + query) + (exchange instanceof HttpsExchange ? " over tls" : "");
        System.out.println(line);
        log.println(line);
        File file = new File(WWW, path);
        File redirect = new File(WWW, path + ".302");
        File failure = new File(WWW, path + ".503");
        byte[] body = new byte[0];
        int status = 200;
        if (redirect.isFile()) {
            status = 302;
            exchange.getResponseHeaders().add("Location", new String(Files.readAllBytes(redirect.toPath())).trim());
        } else if (failure.isFile()) {
            status = 503;
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().add("Content-Type", contentType(file.getName()));
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".zip") || name.endsWith(".mcpack")) return "application/zip";
        return "application/json";
    }

    /** Makes (once) a certificate for the https hosts and a truststore holding it. */
    private static SSLContext sslContext() throws Exception {
        File keystore = new File(DIR, "keystore.p12");
        File cert = new File(DIR, "stub.cer");
        if (!keystore.isFile()) {
            keytool("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=sdk01.sdkhost.example", "-ext", "SAN=dns:sdk01.sdkhost.example,dns:sdk02.sdkhost.example,dns:installs.example,dns:apps.sdkhost.example,dns:dd.sdkhost.example",
                    "-keystore", keystore.getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
            keytool("-exportcert", "-alias", "stub", "-keystore", keystore.getPath(), "-storepass", "changeit",
                    "-file", cert.getPath());
            new File(DIR, "truststore.p12").delete();
            keytool("-importcert", "-noprompt", "-alias", "stub", "-file", cert.getPath(),
                    "-keystore", new File(DIR, "truststore.p12").getPath(), "-storetype", "PKCS12", "-storepass", "changeit");
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
    }
}
