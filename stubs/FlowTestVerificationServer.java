/*
 * Stand-in for the central FLOW TEST verification API: the vendor's licence server, which is not
 * rebuilt here. A small HTTP server on 127.0.0.1 that reads the form-encoded "sn" the app POSTs and
 * refuses every device: a blank SN gets HTTP 400, any other SN a blocked answer naming it. It never
 * answers allowed. Run it as: java stubs/FlowTestVerificationServer.java PORT
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class FlowTestVerificationServer {
    private final HttpServer server;

    public FlowTestVerificationServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", FlowTestVerificationServer::answer);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api_check_flow_test/check_flow_test.php";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FlowTestVerificationServer server = new FlowTestVerificationServer(Integer.parseInt(args[0]));
        System.out.println("FLOW TEST verification stand-in (refuses every device): " + server.url());
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String sn = "";
        for (String pair : form.split("&")) {
            if (pair.startsWith("sn=")) {
                sn = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8).trim();
            }
        }
        int status = sn.isEmpty() ? 400 : 200;
        String json = sn.isEmpty()
            ? "{\"status\":\"error\",\"message\":\"Brak numeru seryjnego urzadzenia FLOW TEST.\"}"
            : "{\"status\":\"blocked\",\"blocked\":true,\"message\":\"Urzadzenie FLOW TEST "
                + sn.replace("\\", "\\\\").replace("\"", "\\\"")
                + " nie jest dopuszczone przez centralny system.\"}";
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
