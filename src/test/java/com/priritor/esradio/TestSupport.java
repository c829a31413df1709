/*
 * Helpers shared by the Robolectric and plain JUnit tests. They provide a lazily started HTTP
 * server that every http URL reaches through the proxy system properties, and a polling wait that
 * idles the main looper. They also give shortcuts for the shadow notification, dialog and media
 * player. The server and its pages are static, so they last for the whole JVM, and pages
 * registered by one test stay visible to later ones.
 */
package com.priritor.esradio;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.priritor.esradio.activities.PlayRadio;
import com.priritor.esradio.model.Station;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A small HTTP server on 127.0.0.1 that serves the app's station hosts (http.proxyHost points at it). */
public class TestSupport implements HttpHandler {
    /**
     * Keyed by path only, since the URL's host is ignored. The map is concurrent because the
     * server's threads read it while tests write to it.
     */
    public static final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
    private static HttpServer server;
    public static int port;

    public static synchronized void serve(String path, String body) throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port, which is read back into port once the
            // server is up.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new TestSupport());
            server.start();
            port = server.getAddress().getPort();
            // With the proxy set, requests for any host arrive here carrying the full URL, and its
            // path picks the page.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
        }
        pages.put(path, body.getBytes("UTF-8"));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = pages.get(exchange.getRequestURI().getPath());
        // -1 sends no body. An empty page would be sent with length 0, which HttpServer treats as
        // a chunked body of any length.
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** Runs the main looper until the condition holds (background tasks post to it). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds, idling the main looper each time so
        // that posted results can land.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails without a message if the condition still does not hold.
        assertTrue(condition.getAsBoolean());
    }

    /** What the player's notification says, or null when there is none. */
    public static CharSequence playingNotice(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification is looked up under id 1.
        Notification n = shadowOf(nm).getNotification(1);
        return n == null ? null : n.tickerText;
    }

    /** Answers the dialog that is showing with its positive button. */
    public static void clickYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's part: the player knows this stream. */
    public static void playable(String url) {
        // 1000 ms of media that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Opens the player on a station as the tabs do. */
    public static PlayRadio play(String url) {
        // Every player opened here plays a station named Test, which shows up in texts such as the
        // chat user line and the error mail subject.
        ESRadios.setSelectedStation(new Station("Test", null, url));
        return Robolectric.buildActivity(PlayRadio.class).setup().get();
    }
}
