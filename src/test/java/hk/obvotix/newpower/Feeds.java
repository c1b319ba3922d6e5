package hk.obvotix.newpower;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import stubs.FeedServer;

/**
 * Runs the stub feeds on a free port for each test and points the app at them; waits for the
 * app's background work.
 */
class Feeds extends ExternalResource {
    private HttpServer server;

    @Override
    protected void before() throws Exception {
        server = FeedServer.start(0, Path.of("stubs/data"));
        System.setProperty("newpower.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /**
     * Answers the feed at this path with the given XML in place of the stub's data.
     */
    void answer(String path, String xml) {
        server.createContext(path, exchange -> {
            byte[] body = xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at most.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
