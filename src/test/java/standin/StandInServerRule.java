package standin;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server once per JVM (ports 80 and 443, see StandInServer) and reseeds its store
 * before each test class.
 * <pre>
 * &#64;ClassRule public static final StandInServerRule server = new StandInServerRule();
 * ...
 * String otp = server.otp("9876543210");
 * </pre>
 * Robolectric loads test classes in its own class loader, so the rule always drives the copy of
 * StandInServer that the system class loader holds: one server, whatever the sandbox.
 */
public class StandInServerRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        call("resetShared");
    }

    /** Reseeds the store now. */
    public void reset() throws Exception {
        call("resetShared");
    }

    /** The latest OTP that the server sent to a mobile number or email, or null. */
    public String otp(String mobileOrEmail) throws Exception {
        return (String) call("otpOf", mobileOrEmail);
    }

    /** A copy of a table of the server's store (a seed file's name without .json, or a table that an area fills). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> table(String name) throws Exception {
        return (List<Map<String, Object>>) call("tableOf", name);
    }

    /** Adds a row to a table of the server's store (for data that must be "now"); returns the stored row. */
    @SuppressWarnings("unchecked")
    public Map<String, Object> insert(String table, Map<String, Object> row) throws Exception {
        Class<?> server = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
        try {
            return (Map<String, Object>) server.getMethod("insertInto", String.class, Map.class).invoke(null, table, row);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Puts changes into the rows of a table whose field equals value (for dates that must be "now"). */
    public int update(String table, String field, Object value, Map<String, Object> changes) throws Exception {
        Class<?> server = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
        try {
            return (Integer) server.getMethod("updateIn", String.class, String.class, Object.class, Map.class).invoke(null, table, field, value, changes);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static Object call(String method, String... args) throws Exception {
        Class<?> server = Class.forName("standin.StandInServer", true, ClassLoader.getSystemClassLoader());
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        try {
            return server.getMethod(method, types).invoke(null, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
