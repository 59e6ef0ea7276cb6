package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps "METHOD /path" to a handler, whatever the host. A path segment "{name}" is a path parameter;
 * a pattern may end in "?key=value&key2" to match only requests with those query or body
 * parameters. The most specific pattern wins.
 */
public class Router implements HttpHandler {

    /** Computes a reply from the request: a Reply, or any other value sent as Reply.ok(value). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Map<String, String> conditions = new LinkedHashMap<>();
        final Handler handler;
        final int literals;

        Route(String method, String pattern, Handler handler) {
            this.method = method.toUpperCase();
            this.handler = handler;
            int q = pattern.indexOf('?');
            if (q >= 0) {
                for (String pair : pattern.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    conditions.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? null : pair.substring(eq + 1));
                }
                pattern = pattern.substring(0, q);
            }
            segments = split(pattern);
            int n = 0;
            for (String s : segments)
                if (!s.startsWith("{"))
                    n++;
            literals = n;
        }

        boolean matches(Request request, String[] path) {
            if (!method.equals("*") && !method.equals(request.method()))
                return false;
            if (path.length != segments.length)
                return false;
            for (int i = 0; i < path.length; i++)
                if (!segments[i].startsWith("{") && !segments[i].equals(path[i]))
                    return false;
            for (Map.Entry<String, String> c : conditions.entrySet()) {
                String value = request.param(c.getKey());
                if (value == null || (c.getValue() != null && !c.getValue().equals(value)))
                    return false;
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    /** Adds a route; method is GET, POST, PUT, DELETE or "*" for any. */
    public synchronized Router add(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
        routes.sort(Comparator.comparingInt((Route r) -> -r.conditions.size()).thenComparingInt(r -> -r.literals));
        return this;
    }

    public Router get(String pattern, Handler handler) {
        return add("GET", pattern, handler);
    }

    public Router post(String pattern, Handler handler) {
        return add("POST", pattern, handler);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            reply = dispatch(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Reply.errorBody(500, String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.httpStatus, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    Reply dispatch(Request request) throws Exception {
        String[] path = split(request.path());
        Route found = null;
        synchronized (this) {
            for (Route route : routes) {
                if (route.matches(request, path)) {
                    found = route;
                    break;
                }
            }
        }
        if (found == null) {
            System.err.println("standin: no route for " + request.method() + " " + request.host() + request.path());
            return Reply.json(404, Reply.errorBody(404, "No stand-in route for " + request.method() + " " + request.path()));
        }
        for (int i = 0; i < path.length; i++)
            if (found.segments[i].startsWith("{"))
                request.setPathParam(found.segments[i].substring(1, found.segments[i].length() - 1), path[i]);
        Object result = found.handler.handle(request);
        return result instanceof Reply ? (Reply) result : Reply.ok(result);
    }

    private static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/"))
            if (!s.isEmpty())
                parts.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
        return parts.toArray(new String[0]);
    }
}
