// Stand-in for the voicemail server: serves stored audio files over HTTP on loopback.
package core.common.app.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers GET {@code /voicemail/<messageId>?status=<status>} (the address VoicemailUrls builds)
 * with the bytes stored for that id and status, or 404. Started by the test or run that needs it;
 * point VoicemailUrls.setServerUrl at getUrl().
 */
public class VoicemailServer {

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    /** Starts serving on 127.0.0.1 at the port (0: any free port). */
    public VoicemailServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/voicemail/", this::handle);
        server.start();
    }

    /** Stores the audio of a message, served under the given status ("1" inbound, "3" other). */
    public void putFile(String messageId, String status, byte[] audio) {
        files.put(messageId + "?status=" + status, audio);
    }

    /** The base address, ending with '/'. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/voicemail/".length());
        byte[] audio = files.get(id + "?" + exchange.getRequestURI().getQuery());
        if (audio == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, audio.length == 0 ? -1 : audio.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(audio);
            }
        }
        exchange.close();
    }
}
