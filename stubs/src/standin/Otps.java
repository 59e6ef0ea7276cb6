package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The OTPs that the stand-in server sends, by mobile number or email: the SMS that a phone would
 * receive. GET /standin/otp?mobile=... (or ?email=...) reads the latest one.
 */
public class Otps {

    private final Map<String, String> latest = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Makes a new 4-digit OTP for the key, replacing the one before. */
    public String issue(String key) {
        String otp = String.format("%04d", random.nextInt(10000));
        latest.put(key, otp);
        return otp;
    }

    public String latest(String key) {
        return latest.get(key);
    }

    /** True when otp is the latest one issued for the key; a matched OTP is used up. */
    public boolean verify(String key, String otp) {
        return otp != null && latest.remove(key, otp.trim());
    }

    public void clear() {
        latest.clear();
    }
}
