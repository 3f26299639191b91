package erpstub;

import com.sun.net.httpserver.HttpExchange;

/** Stands in for the Slovenian tax authority's fiscal endpoint. */
final class FiscalSi {
    private final ErpServer server;

    FiscalSi(ErpServer server) {
        this.server = server;
    }

    void handle(HttpExchange ex, String path) throws java.io.IOException {
        ErpServer.send(ex, 404, "text/plain", new byte[0]);
    }
}
