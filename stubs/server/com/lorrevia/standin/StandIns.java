/*
 * Binds HTTP, HTTPS and a Socket.IO listener on port 8989 to loopback only, all sharing one daemon
 * thread pool. Dispatch strips any port from the Host header and lowercases it before the lookup,
 * so a request to host API.example on port 443 reaches the app handler. Unknown hosts get 404, and
 * a RuntimeException from a handler gets 500. If any step of startup fails, close stops whatever
 * was already started and the error is rethrown.
 */
package com.lorrevia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers for the back-ends the app, its referral SDK and its push library call (they can't be had here).
 * One HTTP server on 127.0.0.1:80 and one HTTPS server on :443 hand each request to a service by its Host header;
 * stubs/hosts maps the app's fixed host names to 127.0.0.1 (-Djdk.net.hosts.file).
 * Tests start it in-process with {@link #start()}; {@link #main} runs it as a process until stdin closes.
 * TLS key pair: the PKCS12 file in the system property standin.keystore (made by stubs/standin-cert.sh).
 */
public final class StandIns implements AutoCloseable {
    public final AppApi app = new AppApi();
    public final ReferralService referral = new ReferralService();
    public final PushService push = new PushService();

    private final Map<String, HttpHandler> byHost = new HashMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final List<AutoCloseable> others = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        return t;
    });

    private StandIns() {
        byHost.put("v2.socialapp.example", app);
        byHost.put("loc.socialapp.example", app);
        byHost.put("api.example", app);
        byHost.put("api.service.example", referral);
        byHost.put("ri.service.example", referral);
        byHost.put("push.service.example", push);
    }

    /** In the Robolectric JVM the server's TLS must be Conscrypt's (Robolectric puts Conscrypt first). */
    public static StandIns start() throws Exception {
        return start(SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider()));
    }

    public static void main(String[] args) throws Exception {
        try (StandIns s = start(SSLContext.getInstance("TLS"))) {
            System.out.println("READY");
            System.out.flush();
            System.in.readAllBytes();
        }
    }

    private static StandIns start(SSLContext tls) throws Exception {
        StandIns s = new StandIns();
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            initTls(tls);
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
            s.add(http);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.add(https);
            s.others.add(s.app.startSocketIo(loopback, 8989, tls));
        } catch (Throwable t) {
            s.close();
            throw t;
        }
        return s;
    }

    private void add(HttpServer server) {
        servers.add(server);
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        server.start();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
        HttpHandler handler = byHost.get(host);
        try {
            if (handler == null) {
                ex.sendResponseHeaders(404, -1);
            } else {
                handler.handle(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void initTls(SSLContext tls) throws Exception {
        String path = System.getProperty("standin.keystore");
        if (path == null) {
            throw new IllegalStateException("system property standin.keystore is not set (see pom.xml)");
        }
        char[] pass = System.getProperty("standin.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        tls.init(kmf.getKeyManagers(), null, null);
    }

    @Override
    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        for (AutoCloseable other : others) {
            try {
                other.close();
            } catch (Exception ignored) {
            }
        }
        others.clear();
        executor.shutdownNow();
    }
}
