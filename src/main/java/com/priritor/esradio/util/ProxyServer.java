/*
 * Relays HTTP streams through the loopback interface. init binds a server socket, getPort gives
 * the port for building local URLs, and start runs an accept loop on its own thread. Each accepted
 * connection gets a Client thread that fetches the requested URL and copies its body back. init
 * must run first, since the other methods use server.
 */
package com.priritor.esradio.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * Local HTTP proxy for API levels 4 to 7: "GET /<stream url> HTTP/1.x" on 127.0.0.1 is answered with
 * "HTTP/1.0 200 OK" and the body of that stream URL.
 */
public class ProxyServer implements Runnable {
    private ServerSocket server;

    public void init() {
        try {
            // Port 0 lets the system choose a free port, with a backlog of 8; binding to loopback
            // accepts connections only from this device.
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        new Thread(this).start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        try {
            while (true) {
                // One thread per connection, so a long stream does not block further accepts.
                new Thread(new Client(server.accept())).start();
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** Serves one request, copying the stream until either side closes. */
    static class Client implements Runnable {
        private final Socket socket;

        Client(Socket socket) {
            this.socket = socket;
        }

        public void run() {
            try {
                // ISO-8859-1 maps each byte to one char, so the request line decodes without
                // errors.
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                // A line "GET /<url> HTTP/1.1" splits into three tokens; the second is "/<url>",
                // and substring(1) removes the slash. A malformed line throws, and the socket is
                // just closed.
                String target = request.readLine().split(" ")[1].substring(1);
                String header;
                // Consumes the headers up to the blank line that ends the request.
                while ((header = request.readLine()) != null && header.length() > 0) {
                    // headers are not forwarded
                }
                InputStream in = new URL(target).openStream();
                try {
                    OutputStream out = socket.getOutputStream();
                    // A status line and an empty header block; the body is then sent raw, and
                    // closing the socket marks its end.
                    out.write("HTTP/1.0 200 OK\r\n\r\n".getBytes("ISO-8859-1"));
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.flush();
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Closed on success or failure, which ends the response for the client.
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
