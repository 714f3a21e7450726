// Stand-in for the two servers that the code names (outside services, not part of this project):
// the app service at http://appservice.example/, which issues a fresh CDN token for each
// QueryCDNToken request, and the report server at http://report.example/, whose requests it records
// and prints, answering 200 with an empty body. stubs/hosts points both names at 127.0.0.1.
// Start it alone with: java stubs/test/stubs/ServerStub.java
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ServerStub {
    /** Each token issued, and each other request as path?query, in the order they came. */
    public static final BlockingQueue<String> TOKENS = new LinkedBlockingQueue<>(), REPORTS = new LinkedBlockingQueue<>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String request = exchange.getRequestURI().toString();
            byte[] body = new byte[0];
            if (request.startsWith("/APPService/") && request.contains("action=QueryCDNToken")) {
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
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(80);
        System.out.println("app service and report server stand-in on http://127.0.0.1:80/");
    }
}
