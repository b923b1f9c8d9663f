package standin.server;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/** The stand-in server for one test, with the HTTP proxy properties pointing at it; stopped and cleared after. */
public class StandInServerRule extends ExternalResource {
    private StandInServer server;

    /** Starts the server on a free port over the data folder (stopping one started before) and proxies to it. */
    public StandInServer start(File dataDir) {
        stop();
        server = StandInServer.start(0, dataDir);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Stops the server started last, if it still runs. */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    @Override
    protected void after() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        stop();
    }

    /**
     * Idles the main looper until the condition gives a result that is neither null nor Boolean.FALSE,
     * and returns it; null after 200 tries 50 ms apart.
     */
    public static <T> T await(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T t = condition.call();
            if (t != null && !Boolean.FALSE.equals(t)) {
                return t;
            }
            Thread.sleep(50);
        }
        return null;
    }
}
