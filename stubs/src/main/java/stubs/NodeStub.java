/*
 * Answers node RPC calls from in-memory state. GET paths and JSON-RPC POSTs both reach call, which
 * is synchronized on the same object the daemon timer locks when it adds one to the height each
 * second.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.bson.Document;

/**
 * Stand-in for the chain node's RPC (valrirex.bcbchain.urls). It serves only what the explorer
 * calls: /status, /genesis, /abci_query on account paths, /broadcast_tx_commit, and the same as
 * JSON-RPC methods posted to /. Its state (chain id, height, accounts with token balances in 10^9
 * units) comes from data/node.json; like a live chain it makes a block every second, and a
 * committed transaction raises the height by one more.
 */
public class NodeStub {

    private final String chainId;
    private long height;
    private final Document accounts;
    private final Set<String> committed = new HashSet<>();

    public NodeStub(Document state) {
        chainId = state.getString("chainId");
        height = ((Number) state.get("height")).longValue();
        accounts = (Document) state.get("accounts");
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        new Timer(true).scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (NodeStub.this) {
                    height++;
                }
            }
        }, 1000, 1000);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Document reply;
        if ("POST".equals(exchange.getRequestMethod())) {
            Document request = Document.parse(StubHttp.body(exchange));
            Document params = request.get("params") instanceof Document ? (Document) request.get("params") : new Document();
            Document result = call(request.getString("method"), params.getString("path"), params.getString("tx"));
            reply = new Document("jsonrpc", "2.0").append("id", request.get("id"));
            reply.append(result == null ? "error" : "result", result == null
                    ? new Document("code", -32601).append("message", "Method not found") : result);
        } else {
            Map<String, String> query = StubHttp.query(exchange);
            Document result = call(path.substring(1), unquote(query.get("path")), unquote(query.get("tx")));
            reply = result == null ? null : new Document("jsonrpc", "2.0").append("id", "").append("result", result);
        }
        StubHttp.send(exchange, reply == null ? 404 : 200, reply == null ? "{}" : reply.toJson());
    }

    private synchronized Document call(String method, String queryPath, String tx) {
        if ("status".equals(method)) {
            return new Document("node_info", new Document("network", chainId))
                    .append("sync_info", new Document("latest_block_height", String.valueOf(height)));
        }
        if ("genesis".equals(method)) {
            return new Document("genesis", new Document("chain_id", chainId));
        }
        if ("abci_query".equals(method)) {
            return new Document("response", new Document("code", 200).append("log", "")
                    .append("value", query(queryPath == null ? "" : queryPath)).append("height", String.valueOf(height)));
        }
        if ("broadcast_tx_commit".equals(method)) {
            return broadcast(tx == null ? "" : tx);
        }
        return null;
    }

    /**
     * The Base64 of the stored value, or "" for a key the node does not hold.
     */
    private String query(String path) {
        String[] parts = path.split("/");
        // "/account/ex/<address>" lists the account's keys, "/account/ex/<address>/token/<contract>"
        // holds one balance.
        if (parts.length < 4 || !"account".equals(parts[1]) || !"ex".equals(parts[2]) || !accounts.containsKey(parts[3])) {
            return "";
        }
        Document tokens = (Document) accounts.get(parts[3]);
        String value;
        if (parts.length == 4) {
            List<String> keys = new ArrayList<>();
            for (String contract : tokens.keySet()) {
                keys.add("/account/ex/" + parts[3] + "/token/" + contract);
            }
            value = new Document("keys", keys).toJson();
            value = value.substring(value.indexOf('['), value.lastIndexOf(']') + 1);
        } else if (parts.length == 6 && "token".equals(parts[4]) && tokens.containsKey(parts[5])) {
            value = new Document("address", parts[5]).append("balance", tokens.getString(parts[5])).toJson();
        } else {
            return "";
        }
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A new, non-empty transaction is committed at the next height; any other gets height 0 and a
     * check_tx log saying why.
     */
    private Document broadcast(String tx) {
        // A tx is refused if it is empty or if its SHA3-256 hash was already seen by this process.
        // Because committed is never cleared, resending the same text fails until restart.
        String log = tx.isEmpty() ? "tx is empty" : null;
        String hash = "";
        if (log == null) {
            hash = sha3(tx);
            log = committed.add(hash) ? null : "tx already exists in cache";
        }
        if (log != null) {
            return new Document("check_tx", new Document("code", 500).append("log", log))
                    .append("deliver_tx", new Document()).append("hash", "").append("height", "0");
        }
        height++;
        return new Document("check_tx", new Document("code", 200).append("log", ""))
                .append("deliver_tx", new Document("code", 200).append("log", ""))
                .append("hash", hash).append("height", String.valueOf(height));
    }

    private static String unquote(String value) {
        return value != null && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }

    private static String sha3(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA3-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return "0x" + String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
