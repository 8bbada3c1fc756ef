// Stand-in for an Elasticsearch server: an HTTP server on a free loopback port, indices in memory.
// PUT /{index} creates an index, POST /{index}/_doc adds a document, /{index,...}/_count counts;
// a missing index answers 404 index_not_found_exception.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ElasticsearchServer {

    // index -> document count
    private final Map<String, Integer> indices = new ConcurrentHashMap<>();

    public static String start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new ElasticsearchServer()::handle);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String missing = Arrays.stream(path[0].split(",")).filter(index -> !indices.containsKey(index)).findFirst().orElse(null);
        int status = 200;
        String body;
        if (path.length == 1 && "PUT".equals(exchange.getRequestMethod())) {
            // Putting an index that already exists still answers acknowledged here, while
            // Elasticsearch answers 400 with resource_already_exists_exception.
            indices.putIfAbsent(path[0], 0);
            body = "{\"acknowledged\":true,\"index\":\"" + path[0] + "\"}";
        } else if (missing != null) {
            status = 404;
            body = "{\"error\":{\"type\":\"index_not_found_exception\",\"reason\":\"no such index [" + missing + "]\"},\"status\":404}";
        } else if ("_doc".equals(path[1])) {
            indices.merge(path[0], 1, Integer::sum);
            body = "{\"_index\":\"" + path[0] + "\",\"result\":\"created\"}";
        } else {
            int count = Arrays.stream(path[0].split(",")).mapToInt(indices::get).sum();
            body = "{\"count\":" + count + ",\"_shards\":{\"total\":1,\"successful\":1,\"skipped\":0,\"failed\":0}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
