/*
 * Stand-in for the rubbish category web API that the app calls (ApiConstants.BASE_URL), which
 * can't be had here. Plain JDK: start it from the project's root with `java stubs/RubbishServer.java`;
 * it listens on port 8080 and answers from the items of stubs/rubbish.txt (name TAB category).
 *   GET /rubbish/category?name=N  {"data":{"category":"..."}}, or {"data":{}} for an unknown name
 *   GET /rubbish/exam?num=K       {"data":{"rows":[{"keyword":"...","category":"..."}, ...]}},
 *                                 K distinct items at random, all of them when it holds fewer
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads each tab-separated line of the item file into an insertion-ordered map and serves both
 * endpoints from it. The handlers share query, which URL-decodes the raw query string, and send,
 * which wraps a JSON fragment in a data object and replies with 200. A missing or non-numeric num
 * gets an empty 400 reply, while a negative one yields no rows.
 */
public class RubbishServer {

    static final Map<String, String> ITEMS = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/rubbish.txt"))) {
            String[] item = line.split("\t");
            ITEMS.put(item[0], item[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(8080), 0);
        server.createContext("/rubbish/category", exchange -> {
            String category = ITEMS.get(query(exchange).getOrDefault("name", ""));
            send(exchange, category == null ? "{}" : "{\"category\":" + json(category) + "}");
        });
        server.createContext("/rubbish/exam", exchange -> {
            int num;
            try {
                num = Integer.parseInt(query(exchange).get("num"));
            } catch (NumberFormatException e) {
                exchange.sendResponseHeaders(400, -1);
                exchange.close();
                return;
            }
            List<String> names = new ArrayList<>(ITEMS.keySet());
            Collections.shuffle(names);
            List<String> rows = new ArrayList<>();
            for (String name : names.subList(0, Math.max(0, Math.min(num, names.size())))) {
                rows.add("{\"keyword\":" + json(name) + ",\"category\":" + json(ITEMS.get(name)) + "}");
            }
            send(exchange, "{\"rows\":[" + String.join(",", rows) + "]}");
        });
        server.start();
        System.out.println("RubbishServer: " + ITEMS.size() + " items on http://localhost:8080/");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, String data) throws IOException {
        byte[] body = ("{\"data\":" + data + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
