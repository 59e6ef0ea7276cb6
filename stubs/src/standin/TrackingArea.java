package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** The app's own tracking events (InternalTrackingManager): each post is kept in the table "tracking". */
public class TrackingArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // POST trackingapi/v1/activity with otype, pageName, userId, ...: kept, answered with its id
        router.post("/trackingapi/v1/activity", request -> {
            if (request.param("otype") == null)
                return Reply.error(400, "otype is required");
            Map<String, Object> event = store.insert("tracking", new LinkedHashMap<>(request.params()));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("status", "success");
            reply.put("id", event.get("id"));
            return reply;
        });
    }
}
