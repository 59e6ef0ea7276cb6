package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in server: query parameters, form, JSON and multipart bodies, the path
 * parameters of the matched route, and the uploaded files.
 */
public class Request {

    /** One uploaded file of a multipart body. */
    public static class Part {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final String method;
    private final String host;
    private final String path;
    private final String rawQuery;
    private final String remoteAddress;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> query = new LinkedHashMap<>();
    private final Map<String, String> form = new LinkedHashMap<>();
    private final Map<String, Part> files = new LinkedHashMap<>();
    private final Map<String, String> pathParams = new LinkedHashMap<>();
    private final byte[] body;
    private Object json;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod().toUpperCase();
        for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet())
            headers.put(e.getKey().toLowerCase(), String.join(",", e.getValue()));
        String hostHeader = headers.getOrDefault("host", "");
        host = hostHeader.contains(":") ? hostHeader.substring(0, hostHeader.indexOf(':')) : hostHeader;
        path = exchange.getRequestURI().getRawPath();
        rawQuery = exchange.getRequestURI().getRawQuery();
        remoteAddress = exchange.getRemoteAddress().getAddress().getHostAddress();
        decodeForm(rawQuery, query);
        body = readAll(exchange.getRequestBody());
        readBody();
    }

    public String method() {
        return method;
    }

    public String host() {
        return host;
    }

    public String path() {
        return path;
    }

    public String rawQuery() {
        return rawQuery;
    }

    /** The client's IP address. */
    public String remoteAddress() {
        return remoteAddress;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    /** A parameter of the body (form, multipart or top-level JSON), else of the query string. */
    public String param(String name) {
        String value = form.get(name);
        return value != null ? value : query.get(name);
    }

    public String param(String name, String fallback) {
        String value = param(name);
        return value != null ? value : fallback;
    }

    public int intParam(String name, int fallback) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** The query parameters followed by the body parameters, a body value winning. */
    public Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<>(query);
        all.putAll(form);
        return Collections.unmodifiableMap(all);
    }

    /** The filters[name]=value and filter[name]=value parameters, by name. */
    public Map<String, String> filters() {
        Map<String, String> filters = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : params().entrySet()) {
            String key = e.getKey();
            int open = key.indexOf('[');
            if (key.endsWith("]") && open > 0 && (key.startsWith("filters[") || key.startsWith("filter[")))
                filters.put(key.substring(open + 1, key.length() - 1), e.getValue());
        }
        return filters;
    }

    public String pathParam(String name) {
        return pathParams.get(name);
    }

    void setPathParam(String name, String value) {
        pathParams.put(name, value);
    }

    /** The parsed JSON body, or null when the body isn't JSON. */
    public Object json() {
        return json;
    }

    public Part file(String name) {
        return files.get(name);
    }

    public Map<String, Part> files() {
        return Collections.unmodifiableMap(files);
    }

    public byte[] body() {
        return body;
    }

    private void readBody() {
        if (body.length == 0)
            return;
        String type = headers.getOrDefault("content-type", "").toLowerCase();
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            readMultipart(headers.get("content-type"));
        } else if (type.contains("json") || (type.isEmpty() && text.trim().startsWith("{"))) {
            json = Json.parse(text);
            if (json instanceof Map)
                for (Map.Entry<?, ?> e : ((Map<?, ?>) json).entrySet())
                    if (!(e.getValue() instanceof Map) && !(e.getValue() instanceof java.util.List))
                        form.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
        } else {
            decodeForm(text, form);
        }
    }

    private void readMultipart(String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary="))
                boundary = unquote(piece.substring("boundary=".length()));
        }
        if (boundary == null)
            return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-')
                break;
            partStart = skipLineEnd(partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0)
                break;
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n')
                partEnd -= 2;
            else if (partEnd >= 1 && body[partEnd - 1] == '\n')
                partEnd -= 1;
            readPart(partStart, partEnd);
            start = next;
        }
    }

    private void readPart(int from, int to) {
        String name = null, fileName = null, type = null;
        int pos = from;
        while (pos < to) {
            int lineEnd = indexOf(body, new byte[]{'\n'}, pos);
            if (lineEnd < 0 || lineEnd > to)
                lineEnd = to;
            String line = new String(body, pos, lineEnd - pos, StandardCharsets.UTF_8).trim();
            pos = lineEnd + 1;
            if (line.isEmpty())
                break;
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                for (String piece : line.split(";")) {
                    piece = piece.trim();
                    if (piece.startsWith("name="))
                        name = unquote(piece.substring(5));
                    else if (piece.startsWith("filename="))
                        fileName = unquote(piece.substring(9));
                }
            } else if (lower.startsWith("content-type:")) {
                type = line.substring("content-type:".length()).trim();
            }
        }
        if (name == null)
            return;
        byte[] content = new byte[Math.max(0, to - pos)];
        System.arraycopy(body, Math.min(pos, to), content, 0, content.length);
        if (fileName != null)
            files.put(name, new Part(fileName, type, content));
        else
            form.put(name, new String(content, StandardCharsets.UTF_8));
    }

    private int skipLineEnd(int pos) {
        if (pos < body.length && body[pos] == '\r')
            pos++;
        if (pos < body.length && body[pos] == '\n')
            pos++;
        return pos;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static String unquote(String s) {
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static void decodeForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
