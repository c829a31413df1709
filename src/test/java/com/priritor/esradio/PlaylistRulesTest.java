/*
 * Plain JUnit tests, without the Robolectric runner, for the playlist parser, the playlist request
 * with its fallback list, duration formatting and the relaying proxy. The network cases go through
 * TestSupport's local server.
 */
package com.priritor.esradio;

import com.priritor.esradio.b.PlaylistResult;
import com.priritor.esradio.d.PlaylistRequest;
import com.priritor.esradio.f.PlaylistParser;
import com.priritor.esradio.util.DateUtils;
import com.priritor.esradio.util.ProxyServer;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Scanner;

import static com.priritor.esradio.TestSupport.*;
import static org.junit.Assert.*;

/** The rules under the stations' jobs, and the proxy of API levels 4 to 7; no Android needed. */
public class PlaylistRulesTest {

    private static String parse(String content) throws IOException {
        // PlaylistParser reads from a File, so each case is first written to a temp file.
        File file = File.createTempFile("playlist", null);
        FileWriter out = new FileWriter(file);
        out.write(content);
        out.close();
        return new PlaylistParser(file).parse();
    }

    @Test
    public void parserFindsTheFirstStreamOfAPlsOrM3u() throws IOException {
        // The PLS case must return File1. The M3U case must skip the header, the blank line and
        // #EXTINF before taking the first URL.
        assertEquals("http://a/1", parse("[playlist]\nNumberOfEntries=2\nFile1=http://a/1\nFile2=http://a/2\n"));
        assertEquals("http://a/1", parse("#EXTM3U\n\n#EXTINF:-1,A\nhttp://a/1\nhttp://a/2\n"));
        try {
            parse("#EXTM3U\n");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void requestNamesStationsAndFallsBackToTheSecondList() throws IOException {
        serve("/list.m3u", "#EXTM3U\n#EXTINF:-1,Radio A\nhttp://a/1\nhttp://b/2\n");
        // none.m3u is not served, so the request moves on to the second list. That list's entry
        // without #EXTINF is named by its URL.
        PlaylistResult result = new PlaylistRequest("http://radio.example/none.m3u", "http://radio.example/list.m3u").execute();
        assertEquals(2, result.getStations().size());
        assertEquals("Radio A", result.getStations().get(0).name);
        assertEquals("http://b/2", result.getStations().get(1).name);
        try {
            new PlaylistRequest("http://radio.example/none.m3u").execute();
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void durationsUnderAnHourShowMinutesOnly() {
        // 20 min 59 s is 1,259,000 ms and shows as 20 min: the leftover seconds are dropped, not
        // rounded up.
        assertEquals("20 min", DateUtils.formatDuration(20 * 60000 + 59000));
    }

    @Test
    public void proxyRelaysAStreamServedOnThisMachine() throws IOException {
        serve("/stream", "abc");
        ProxyServer proxy = new ProxyServer();
        proxy.init();
        proxy.start();
        Socket client = new Socket("127.0.0.1", proxy.getPort());
        client.getOutputStream().write(("GET /http://127.0.0.1:" + port + "/stream HTTP/1.0\r\n\r\n").getBytes("UTF-8"));
        InputStream in = client.getInputStream();
        // The \\A delimiter reads to the end of the stream, so this returns only once the proxy
        // closes the connection. The expected text shows that no upstream headers are passed on.
        assertEquals("HTTP/1.0 200 OK\r\n\r\nabc", new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        client.close();
        proxy.stop();
    }
}
