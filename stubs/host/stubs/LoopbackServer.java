/*
 * start binds an ephemeral loopback port only once but resets the proxy properties on every call.
 * handle rebuilds an absolute URI from the Host header when the request line has none, then sends
 * the service's Response; an empty body is sent as length -1, meaning no body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One small HTTP server on loopback that stands in for every server the app's code names. The
 * JVM's http.proxyHost and http.proxyPort point at it, so it sees each request's absolute URL and
 * answers by the request's host with the service registered for that host (404 for others).
 */
public final class LoopbackServer {

    /** A server's part: the answer to one request. */
    public interface Service {
        Response answer(URI uri, InetSocketAddress caller) throws IOException;
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static final Map<String, Service> SERVICES = new ConcurrentHashMap<>();
    private static HttpServer sServer;

    private LoopbackServer() {
    }

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized void start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", LoopbackServer::handle);
            sServer.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getAddress().getPort()));
    }

    public static void register(String host, Service service) {
        SERVICES.put(host, service);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            uri = URI.create("http://" + host + uri);
        }
        Service service = SERVICES.get(host);
        Response response = service == null
                ? new Response(404, "text/plain", ("no server for " + host).getBytes())
                : service.answer(uri, exchange.getRemoteAddress());
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }
}
