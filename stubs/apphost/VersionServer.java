/*
 * Stand-in for the update server that Camera.get_current_version() asks
 * (http://app-host.example/autorhyme/version.php), which can't be had here: a small HTTP server
 * on 127.0.0.1 that serves that page from the version, message and mandatory flag it is started with
 * (<title> the newest version, first <div> the message, second <div> "yes" when the update is mandatory).
 *   java stubs/apphost/VersionServer.java PORT VERSION MESSAGE yes|no
 * The app's URL stays: point it here with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
package apphost;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {
    public static HttpServer start(int port, String version, String message, String mandatory) throws IOException {
        byte[] page = ("<html><head><title>" + version + "</title></head><body><div>" + message
                + "</div><div>" + mandatory + "</div></body></html>").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/autorhyme/version.php", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(page);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
        System.out.println("version.php on 127.0.0.1:" + args[0]);
    }
}
