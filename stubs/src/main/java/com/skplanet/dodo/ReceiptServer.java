package com.skplanet.dodo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for OneStore's receipt-verification server (a billing service), on this machine's
 * loopback. It takes a POSTed {"appid", "txid", "signdata"} and answers {"status": 0, "product_id"}
 * for a receipt that IapPlugin signed for that txid, else {"status": 9}.
 */
public class ReceiptServer {
    private final HttpServer server;

    /** Starts serving on the port, or on a free one for 0. */
    public ReceiptServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject answer = new JsonObject();
                try {
                    JsonObject receipt = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
                    String product = IapPlugin.verify(receipt.get("txid").getAsString(), receipt.get("signdata").getAsString());
                    answer.addProperty("status", product != null ? 0 : 9);
                    answer.addProperty("product_id", product);
                } catch (RuntimeException e) {
                    answer.addProperty("status", 9);
                }
                byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/verify";
    }

    public void stop() {
        server.stop(0);
    }
}
