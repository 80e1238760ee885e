/*
 * Stand-in for the HTTP DNS service, which can't be had here; not part of the library.
 * Start: java -Djdk.net.hosts.file=stubs/hosts stubs/HttpDnsServer.java <port> <interval-seconds>
 * Listens on 127.0.0.1:<port> and answers GET /?host=<name> by resolving the name for real:
 * {"interval": <interval-seconds>, "ipList": ["<ip>", ...]}. No host gives 400, an unknown one 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

public class HttpDnsServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        long interval = Long.parseLong(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String host = null;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("host=")) {
                    host = pair.substring("host=".length());
                }
            }
            if (host == null || host.isEmpty()) {
                answer(exchange, 400, "no host");
                return;
            }
            try {
                StringBuilder ips = new StringBuilder();
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    ips.append(ips.length() == 0 ? "" : ", ").append('"').append(address.getHostAddress()).append('"');
                }
                answer(exchange, 200, "{\"interval\": " + interval + ", \"ipList\": [" + ips + "]}");
            } catch (UnknownHostException e) {
                answer(exchange, 404, "unknown host " + host);
            }
        });
        server.start();
        System.out.println("HTTP DNS stand-in on http://127.0.0.1:" + port + "/");
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        System.out.println(exchange.getRequestURI() + " -> " + status + " " + body);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
