package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A reply of the stand-in server. ok() and error() build the app's envelope:
 * {"status":1,"data":...} and {"status":0,"error":{"code":...,"message":...}}.
 */
public class Reply {

    final int httpStatus;
    final String contentType;
    final byte[] body;

    public Reply(int httpStatus, String contentType, byte[] body) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply json(int httpStatus, Object value) {
        return new Reply(httpStatus, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(int httpStatus, String contentType, String text) {
        return new Reply(httpStatus, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply ok(Object data) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("status", 1);
        envelope.put("data", data);
        return json(200, envelope);
    }

    /** A refusal as the app's parsers read it: HTTP 200 with status 0 and an error object. */
    public static Reply error(int code, String message) {
        return json(200, errorBody(code, message));
    }

    static Map<String, Object> errorBody(int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("status", 0);
        envelope.put("error", error);
        return envelope;
    }
}
