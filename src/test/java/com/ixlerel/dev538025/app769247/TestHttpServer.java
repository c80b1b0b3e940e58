package com.ixlerel.dev538025.app769247;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** An HTTP server on 127.0.0.1 for the tests; each path answers with its own handler. */
final class TestHttpServer implements AutoCloseable {
    private final HttpServer server;

    TestHttpServer() throws IOException {
        // Port 0 lets the system choose a free port, so tests running side by side do not clash;
        // backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    TestHttpServer serve(String path, HttpHandler handler) {
        // A context matches every request path that starts with the given path, so "/7.html" also
        // answers "/7.html?x".
        server.createContext(path, handler);
        return this;
    }

    TestHttpServer serve(String path, String contentType, byte[] body) {
        return serve(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            // The Content-Length is set from the body's size, and the body is written and the
            // stream closed before the handler returns.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    String url(String path) {
        // The port is read from the bound address, so the URL is only known after the constructor
        // has run.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void close() {
        // A delay of 0 stops the server without waiting for open exchanges, which is why tests
        // release held handlers before their block ends.
        server.stop(0);
    }
}
