/*
 * Stand-in for the promo service (an ad service, see README): a small HTTP server on this
 * machine's loopback address. POST display_ads answers the places held in the JSON file it is
 * given ({"places":[{"id":"3","ads":[{"name":..,"package_name":..,"icon":..}]},..]}); POST
 * download_app, sent on an app's first run, answers a short acknowledgement. It counts the
 * requests each endpoint gets.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PromoServiceStandIn {

    private final HttpServer server;
    private final Map<String, Integer> requestCounts = new ConcurrentHashMap<>();

    public PromoServiceStandIn(int port, File places) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/display_ads", exchange -> answer(exchange, Files.readAllBytes(places.toPath())));
        server.createContext("/download_app",
            exchange -> answer(exchange, "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    private void answer(HttpExchange exchange, byte[] json) throws IOException {
        requestCounts.merge(exchange.getHttpContext().getPath().substring(1), 1, Integer::sum);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }

    public int requestCount(String endpoint) {
        return requestCounts.getOrDefault(endpoint, 0);
    }

    public void stop() {
        server.stop(0);
    }
}
