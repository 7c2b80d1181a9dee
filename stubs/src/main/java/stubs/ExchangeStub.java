package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * Stand-in for the exchange price API (valrirex.bcbchain.exchangeUrl). Every rate is computed
 * from the price table of data/exchange.json (price and opening price in USDX per coin); a pair it
 * does not know gives an empty obj. It also takes the alerts posted to valrirex.bcbchain.alertUrl
 * and prints them.
 */
public class ExchangeStub {

    private final Document prices;

    public ExchangeStub(Document table) {
        prices = (Document) table.get("prices");
    }

    public void start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/exapi/api/klinevtwo/index", exchange -> StubHttp.send(exchange, 200, kline()));
        server.createContext("/exapi/api/invest/investDouble", this::investDouble);
        server.createContext("/exapi/api/invest/investSingle", this::investSingle);
        server.createContext("/alert", exchange -> {
            System.out.println("alert: " + StubHttp.body(exchange));
            StubHttp.send(exchange, 200, "{\"code\":0}");
        });
        server.start();
    }

    /**
     * Every coin against USDX: its price and its change since the opening price, in percent.
     */
    private String kline() {
        List<String> rows = new ArrayList<>();
        for (String coin : prices.keySet()) {
            if (!"USDX".equals(coin)) {
                BigDecimal open = price(coin, "open");
                BigDecimal change = rate(coin, "USDX").subtract(open).multiply(BigDecimal.valueOf(100)).divide(open, 2, RoundingMode.HALF_UP);
                rows.add(new Document("coinCode", coin + "_USDX").append("currentExchangPrice", rate(coin, "USDX").toPlainString())
                        .append("RiseAndFall", change.toPlainString()).toJson());
            }
        }
        return "[" + String.join(",", rows) + "]";
    }

    private void investDouble(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubHttp.query(exchange);
        String in = coin(query.get("currencyIn"));
        String out = coin(query.get("currencyOut"));
        Document obj = new Document();
        if (in != null && out != null) {
            obj.append("currencyIn", in).append("currencyOut", out).append("exchange", rate(in, out).toPlainString());
        }
        StubHttp.send(exchange, 200, new Document("code", 0).append("obj", obj).toJson());
    }

    /**
     * The given coin against every other coin of the table.
     */
    private void investSingle(HttpExchange exchange) throws IOException {
        String code = coin(StubHttp.query(exchange).get("code"));
        List<Document> obj = new ArrayList<>();
        for (String coin : prices.keySet()) {
            if (code != null && !coin.equals(code)) {
                obj.add(new Document("key", coin.toLowerCase()).append("exchange", rate(code, coin).toPlainString()));
            }
        }
        StubHttp.send(exchange, 200, new Document("code", 0).append("obj", obj).toJson());
    }

    private String coin(String code) {
        for (String coin : prices.keySet()) {
            if (coin.equalsIgnoreCase(code)) {
                return coin;
            }
        }
        return null;
    }

    private BigDecimal rate(String in, String out) {
        return price(in, "price").divide(price(out, "price"), MathContext.DECIMAL64).stripTrailingZeros();
    }

    private BigDecimal price(String coin, String field) {
        return new BigDecimal(((Document) prices.get(coin)).getString(field));
    }
}
