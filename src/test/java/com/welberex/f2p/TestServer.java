/*
 * Runs a real HTTP server for network tests. Binding to port 0 lets the system pick a free port,
 * and url builds addresses for it. Every path goes to handle, which records the request and
 * replies with the status and body stored for that exact path by answer. Both collections are
 * concurrent, because the server's thread writes them while the test thread reads.
 */
package com.welberex.f2p;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A services' server on a free local port: answers each path as told and keeps every request
 * as "METHOD path?query body".
 */
public class TestServer {
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    private final Map<String, Object[]> mAnswers = new ConcurrentHashMap<String, Object[]>();
    private final HttpServer mServer;

    public TestServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String url(String path) {
        return "http://localhost:" + mServer.getAddress().getPort() + path;
    }

    public void answer(String path, int status, String body) {
        mAnswers.put(path, new Object[] { status, body });
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The raw query keeps the percent-encoding exactly as the client sent it, so tests can
        // compare encoded strings.
        final String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query)
                + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
        final Object[] answer = mAnswers.get(exchange.getRequestURI().getPath());
        final byte[] bytes = (answer == null) ? new byte[0] : ((String) answer[1]).getBytes("UTF-8");
        // An unknown path gets 404 with no body. A length of -1 tells HttpExchange there is no
        // response body, so an empty answer is sent the same way.
        exchange.sendResponseHeaders(answer == null ? 404 : (Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
