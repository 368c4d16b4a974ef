/*
 * A loopback HTTP server for tests. serve registers a body under an exact path, url builds the
 * address to fetch, and one handler answers registered paths with 200 and everything else with
 * 404. It is AutoCloseable, so try-with-resources stops it. idleUntil lets a test wait for work
 * that passes from background threads back to the main looper.
 */
package com.dorvanex.rapidsave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Serves the tests' pages and photos on 127.0.0.1, so that no request leaves this machine. */
public class Loopback implements AutoCloseable {
    private final HttpServer server;
    /**
     * A concurrent map because serve runs on the test thread while server threads read bodies.
     */
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();

    public Loopback() throws IOException {
        // Port 0 picks a free port and backlog 0 takes the system default; url reads the chosen
        // port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Matches on the path alone, so a query string does not change which body is sent.
            byte[] body = bodies.get(exchange.getRequestURI().getPath());
            // For a 404, length -1 means no body is sent; a known body goes out with its exact
            // length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        // Builds the address from the port picked at creation; path must start with a slash, as in
        // /photo.jpg.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void serve(String path, byte[] body) {
        bodies.put(path, body);
    }

    @Override
    public void close() {
        // Delay 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    /** A small JPEG photo. */
    public static byte[] jpeg() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 8 by 8 RGB image, enough for decoders to load with very little data.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds, giving background threads time to answer. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds. Each round idles the main looper, then
        // sleeps so background threads can post results.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
