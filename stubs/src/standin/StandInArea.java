package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Requests that only the stand-in answers: reading the OTP that a phone would get by SMS. */
public class StandInArea implements Area {

    @Override
    public void register(Router router, Store store, Otps otps) {
        // GET /standin/otp?mobile=9876543210 (or ?email=...): the latest OTP sent there.
        router.get("/standin/otp", request -> {
            String key = request.param("mobile", request.param("email"));
            String otp = key == null ? null : otps.latest(key);
            if (otp == null)
                return Reply.json(404, Reply.errorBody(404, "No OTP was sent to " + key));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("to", key);
            data.put("otp", otp);
            return data;
        });
    }
}
