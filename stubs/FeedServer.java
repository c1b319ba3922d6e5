/*
 * Stand-in for the agency's two XML feeds, the branch feed and the property search feed, which
 * cannot be reached here. It answers on 127.0.0.1 from the tab-separated files of its data folder:
 *
 *   java stubs/FeedServer.java PORT [DATA_DIR]
 *
 * The app is pointed at it with the system property newpower.server=http://127.0.0.1:PORT.
 */
package stubs;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedServer {
    /** Range filters of property_search.php by their name less the 1 or 2, and the field each bounds. */
    private static final Map<String, String> RANGES = Map.of(
            "area", "gross", "saleable", "saleable", "price", "price", "rent", "rent");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("feeds on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Serves the data folder on 127.0.0.1 at the port, or at a free one for port 0.
     */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, data.toAbsolutePath().normalize());
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path data) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        List<String[]> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body;
        if (path.endsWith("/rss/branch.php")) {
            body = xml("item", read(data.resolve("branches.tsv")), base);
        } else if (path.equals("/agent/rss/property_search.php")) {
            List<Map<String, String>> found = new ArrayList<>();
            for (Map<String, String> property : read(data.resolve("properties.tsv"))) {
                if (matches(property, query)) {
                    found.add(property);
                }
            }
            int start = Math.min(number(query, "start", 0), found.size());
            int end = Math.min(start + number(query, "count", found.size()), found.size());
            body = xml("result", found.subList(start, end), base);
        } else {
            Path file = data.resolve(path.substring(1)).normalize();
            if (!file.startsWith(data) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A property matches when it meets every filter of the query; one without a field that a
     * range filter bounds does not match it. Prices are filtered in millions and held in 萬.
     */
    private static boolean matches(Map<String, String> property, List<String[]> query) {
        for (String[] pair : query) {
            String name = pair[0], value = pair[1];
            if (name.equals("district") || name.equals("usage")) {
                if (!value.equals(property.get(name))) {
                    return false;
                }
            } else if (name.equals("bldg")) {
                if (!property.get("address").contains(value) && !property.get("cestate").contains(value)) {
                    return false;
                }
            } else if (name.length() > 1 && RANGES.containsKey(name.substring(0, name.length() - 1))) {
                String field = property.get(RANGES.get(name.substring(0, name.length() - 1)));
                if (field.isEmpty()) {
                    return false;
                }
                double bound = Double.parseDouble(value) * (name.startsWith("price") ? 100 : 1);
                double amount = Double.parseDouble(field);
                if (name.endsWith("1") ? amount < bound : name.endsWith("2") && amount > bound) {
                    return false;
                }
            }
        }
        return true;
    }

    private static List<String[]> parseQuery(String raw) {
        List<String[]> pairs = new ArrayList<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                pairs.add(new String[] {URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : ""});
            }
        }
        return pairs;
    }

    private static int number(List<String[]> query, String name, int otherwise) {
        for (String[] pair : query) {
            if (pair[0].equals(name)) {
                return Integer.parseInt(pair[1]);
            }
        }
        return otherwise;
    }

    /**
     * Rows of a tab-separated file whose first line names the columns.
     */
    private static List<Map<String, String>> read(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < columns.length; i++) {
                row.put(columns[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * One element per row with a child per non-empty field, as the app's parsers fail on an
     * element with no text. Images named by path alone get this server's address.
     */
    private static byte[] xml(String element, List<Map<String, String>> rows, String base) {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss>\n");
        for (Map<String, String> row : rows) {
            out.append("<").append(element).append(">");
            for (Map.Entry<String, String> field : row.entrySet()) {
                String value = field.getValue();
                if (value.isEmpty()) {
                    continue;
                }
                if ((field.getKey().equals("photo") || field.getKey().equals("thumbnail")) && !value.contains("://")) {
                    value = base + value;
                }
                out.append("<").append(field.getKey()).append(">")
                        .append(value.replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</").append(field.getKey()).append(">");
            }
            out.append("</").append(element).append(">\n");
        }
        return out.append("</rss>\n").toString().getBytes(StandardCharsets.UTF_8);
    }
}
