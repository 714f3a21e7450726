// Stand-in for the two servers that the code names (outside services, not part of this project):
// the app service at https://appservice.example/ (port 443, with the self-signed key in
// stubs/server.p12, which the build's JVM trusts), which issues a fresh CDN token for each
// QueryCDNToken request over HTTPS, and the report server at http://report.example/ (port 80),
// whose requests it records and prints, answering 200 with an empty body. stubs/hosts points both
// names at 127.0.0.1. Start it alone with: java stubs/test/stubs/ServerStub.java
package stubs;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLContext;

public class ServerStub {
    /** Each token issued, and each other request as path?query, in the order they came. */
    public static final BlockingQueue<String> TOKENS = new LinkedBlockingQueue<>(), REPORTS = new LinkedBlockingQueue<>();

    /** Plain HTTP on port 80, and HTTPS on 443 with the JVM's default key store (stubs/server.p12). */
    public static void start() throws IOException, GeneralSecurityException {
        start(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        tls.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        start(tls);
    }

    private static void start(HttpServer server) {
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            byte[] body = new byte[0];
            if (exchange instanceof HttpsExchange && request.startsWith("/APPService/") && request.contains("action=QueryCDNToken")) {
                String token = UUID.randomUUID().toString();
                TOKENS.add(token);
                body = ("{\"Response\":{\"Body\":{\"CDNToken\":\"" + token + "\"}}}").getBytes(StandardCharsets.UTF_8);
                System.out.println("app service: token " + token + " for " + request);
            } else {
                REPORTS.add(request);
                System.out.println("report server: " + request);
            }
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("javax.net.ssl.keyStore", "stubs/server.p12");
        System.setProperty("javax.net.ssl.keyStorePassword", "stubs-only");
        start();
        System.out.println("app service and report server stand-in on https://127.0.0.1:443/ and http://127.0.0.1:80/");
    }
}
