/*
 * Stand-in for the publisher's IP-authentication server, a sign-in service that can't be had here.
 * It entitles no one: every request is answered "false", so the app's access check stays in force.
 * Start: java stubs/IpAuthServer.java PORT (listens on 127.0.0.1).
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class IpAuthServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            byte[] body = "false".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("IP-authentication stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
