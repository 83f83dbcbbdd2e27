// Stand-in for the chat-monitoring server, which can't be had here: it receives the chat records
// that XGChatMonitor posts, on this machine, and prints each one. Run it alone with its main, or
// start it from a test.
package chatmonitor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatMonitorReceiver {
    public final List<String> records = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public ChatMonitorReceiver(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/chat", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String record = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                records.add(record);
                System.out.println("chat record: " + record);
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new ChatMonitorReceiver(args.length > 0 ? Integer.parseInt(args[0]) : 18095);
    }
}
