package com.lorrevia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.net.InetAddress;

/** Placeholder: written under the stand-in server issue. */
public final class AppApi implements HttpHandler {
    @Override
    public void handle(HttpExchange ex) throws IOException {
        ex.sendResponseHeaders(404, -1);
    }

    AutoCloseable startSocketIo(InetAddress address, int port) {
        return () -> { };
    }
}
