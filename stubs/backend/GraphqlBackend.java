/* Stand-in for the app's GraphQL backend (its maker's server, which can't be had here): an HTTP
 * server on 127.0.0.1 at a free port taking GraphQL POSTs. For each request it hands the listener
 * the operation's name, its variables and the session headers it checks (Cookie, X-Csrf-Token,
 * X-Garvarex-Client), and answers {"data":{<root field>:null}}, the operation's name and root field
 * read from the request's query text; a body that is no GraphQL operation gets a 400 with errors. */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GraphqlBackend {
    private static final Pattern OPERATION = Pattern.compile("\\s*(?:query|mutation|subscription)\\s+(\\w+)[^{]*\\{\\s*(\\w+)");
    private static final String[] SESSION_HEADERS = {"Cookie", "X-Csrf-Token", "X-Garvarex-Client"};

    public interface Listener {
        void received(String operation, JSONObject variables, Map<String, String> headers);
    }

    private final HttpServer server;

    public GraphqlBackend(Listener listener) throws IOException, InterruptedException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> answer(exchange, listener));
        server.setExecutor(Executors.newSingleThreadExecutor(task -> daemon(task, "graphql-backend")));
        // started from a daemon thread, so the server's own thread is one too and ends with the JVM
        Thread starter = daemon(server::start, "graphql-backend-start");
        starter.start();
        starter.join();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/graphql";
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void answer(HttpExchange exchange, Listener listener) throws IOException {
        int status = 200;
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Matcher m = OPERATION.matcher(request.optString("query"));
            if (!"POST".equals(exchange.getRequestMethod()) || !m.lookingAt()) {
                throw new JSONException("no GraphQL operation in the request");
            }
            Map<String, String> headers = new LinkedHashMap<>();
            for (String name : SESSION_HEADERS) {
                if (exchange.getRequestHeaders().containsKey(name)) {
                    headers.put(name, exchange.getRequestHeaders().getFirst(name));
                }
            }
            JSONObject variables = request.optJSONObject("variables");
            listener.received(request.optString("operationName", m.group(1)), variables != null ? variables : new JSONObject(), headers);
            reply = new JSONObject().put("data", new JSONObject().put(m.group(2), JSONObject.NULL)).toString();
        } catch (JSONException e) {
            status = 400;
            reply = "{\"errors\":[{\"message\":" + JSONObject.quote(e.getMessage()) + "}]}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
