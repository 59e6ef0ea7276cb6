package standin;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The stand-in for the app's back end: HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, one
 * router for every host name. Settings (system properties, defaults relative to the project):
 * standin.data=stubs/data, standin.keystore=target/standin.jks, standin.password=standin,
 * standin.address=127.0.0.1, standin.http.port=80, standin.https.port=443.
 * Run: java -cp target/classes standin.StandInServer
 */
public class StandInServer {

    /** The areas whose routes are served. */
    static final Area[] AREAS = {
            new StandInArea(),
            new LaunchArea(),
            new TrackingArea(),
            new LiveClassArea(),
            new TestsArea(),
            new TuitionArea(),
            new FeedArea(),
            new DashboardArea(),
            new ChallengeArea(),
            new PurchaseArea(),
            new UserArea(),
            new ContentArea(),
            new AccountArea(),
            new OnboardingArea(),
            new AskAnswerArea(),
            new SearchArea(),
            new DeepLinkArea(),
    };

    private static StandInServer shared;

    private final Store store;
    private final Otps otps = new Otps();
    private final Router router = new Router();
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    public StandInServer(File dataDir) throws IOException {
        store = new Store(dataDir);
        for (Area area : AREAS)
            area.register(router, store, otps);
    }

    public void start(String address, int httpPort, int httpsPort, File keystore, char[] password) throws Exception {
        if (!keystore.isFile())
            throw new IOException("No keystore at " + keystore.getAbsolutePath() + ": run build/keystore.sh");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // The first provider's TLS: under Robolectric, Conscrypt, which leaves the JDK's own TLS unusable.
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin");
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress(address, httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress(address, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", router);
            server.setExecutor(executor);
            server.start();
        }
        warmUp(address, httpsPort, keys, tls);
    }

    /**
     * One handshake with itself, so that the JDK's TLS classes are set up while its own provider is
     * still first: Robolectric puts Conscrypt first later, and the JDK's TLS can't set up after that.
     */
    private static void warmUp(String address, int httpsPort, KeyStore keys, SSLContext tls) throws Exception {
        if (!"SunJSSE".equals(tls.getProvider().getName()))
            return;
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keys);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://" + address + ":" + httpsPort + "/standin/otp").openConnection();
        connection.setSSLSocketFactory(client.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
        connection.getResponseCode();
        connection.disconnect();
    }

    public void stop() {
        if (http != null)
            http.stop(0);
        if (https != null)
            https.stop(0);
        if (executor != null)
            executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public Otps otps() {
        return otps;
    }

    /** Reseeds the store and forgets the OTPs. */
    public void reset() throws IOException {
        store.reset();
        otps.clear();
    }

    static StandInServer startFromSettings() throws Exception {
        StandInServer server = new StandInServer(new File(System.getProperty("standin.data", "stubs/data")));
        server.start(System.getProperty("standin.address", "127.0.0.1"),
                Integer.getInteger("standin.http.port", 80),
                Integer.getInteger("standin.https.port", 443),
                new File(System.getProperty("standin.keystore", "target/standin.jks")),
                System.getProperty("standin.password", "standin").toCharArray());
        return server;
    }

    // The JVM-wide server of the tests (StandInServerRule calls these on the system class loader's copy).

    public static synchronized void startShared() throws Exception {
        if (shared == null) {
            shared = startFromSettings();
            final StandInServer server = shared;
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        }
    }

    public static synchronized void resetShared() throws Exception {
        startShared();
        shared.reset();
    }

    public static synchronized String otpOf(String key) throws Exception {
        startShared();
        return shared.otps.latest(key);
    }

    public static synchronized List<Map<String, Object>> tableOf(String table) throws Exception {
        startShared();
        return shared.store.all(table);
    }

    /** Stores a row in a table (a test's data that must be "now"); returns the stored row. */
    public static synchronized Map<String, Object> insertInto(String table, Map<String, Object> row) throws Exception {
        startShared();
        return shared.store.insert(table, row);
    }

    /** Puts changes into the rows of a table whose field equals value (dates that must be "now"); returns how many. */
    public static synchronized int updateIn(String table, String field, Object value, Map<String, Object> changes) throws Exception {
        startShared();
        return shared.store.update(table, field, value, changes);
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = startFromSettings();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("standin: serving http on " + server.http.getAddress() + " and https on " + server.https.getAddress()
                + ", data from " + new File(System.getProperty("standin.data", "stubs/data")).getAbsolutePath());
    }
}
