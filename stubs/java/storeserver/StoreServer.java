/*
 * Stand-in for the game's store server (no machine here reaches the real one): a small HTTP
 * server on a loopback port that answers the four form posts of store/CybercrittersAPI1 with the
 * JSON that store/CreditResponse reads. It keeps each player's credits, toucan and purchases while
 * it runs; its coupons are given to it when it starts.
 *
 * Start: java -cp target/classes storeserver.StoreServer PORT [CODE=CREDITS | CODE=toucan]...
 */
package storeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StoreServer {
    /** A coupon's worth: the toucan, or this many credits. */
    static final String TOUCAN = "toucan";

    private static class Player {
        int credits;
        boolean toucan;
        final Set<String> coupons = new HashSet<>();
        final List<String> purchases = new ArrayList<>();
    }

    private final Map<String, String> coupons;
    private final Map<String, Player> players = new HashMap<>();
    private final HttpServer server;

    /** Serves on 127.0.0.1 at the port given (0 picks a free one); coupons map a code to its worth. */
    public StoreServer(int port, Map<String, String> coupons) throws IOException {
        this.coupons = coupons;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized String answer(String call, Map<String, String> form) {
        Player player = players.computeIfAbsent(form.get("googleid"), id -> new Player());
        switch (call) {
            case "getUserCredit.php":
                return json(true, player.credits, player.toucan, "You have " + player.credits + " credits");
            case "assignCoupon.php": {
                String code = form.get("coupon");
                String worth = coupons.get(code);
                if (worth == null || player.coupons.contains(code))
                    return json(false, 0, false, worth == null ? "Unknown coupon" : "Coupon already used");
                player.coupons.add(code);
                if (worth.equals(TOUCAN)) {
                    player.toucan = true;
                    return json(true, 0, true, "Coupon accepted: the toucan is yours");
                }
                int credits = Integer.parseInt(worth);
                player.credits += credits;
                return json(true, credits, false, "Coupon accepted: " + credits + " credits");
            }
            case "decrementUser.php": {
                int credit = Integer.parseInt(form.get("credit"));
                if (credit > player.credits)
                    return json(false, player.credits, player.toucan, "Not enough credits");
                player.credits -= credit;
                return json(true, player.credits, player.toucan, "Paid " + credit + " credits");
            }
            case "purchasePet.php":
                player.purchases.add(form.get("pet") + (Boolean.parseBoolean(form.get("playStore")) ? " (Play Store)" : ""));
                return json(true, player.credits, player.toucan, "Purchases: " + player.purchases);
            default:
                return null;
        }
    }

    private static String json(boolean success, int credits, boolean toucan, String msg) {
        return "{\"success\":" + success + ",\"credits\":" + credits + ",\"toucan\":" + toucan
                + ",\"msg\":\"" + msg.replace("\"", "'") + "\"}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String answer = "POST".equals(exchange.getRequestMethod())
                ? answer(path.substring(path.lastIndexOf('/') + 1), form) : null;
        byte[] bytes = (answer == null ? "{\"success\":false,\"msg\":\"Not found\"}" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> coupons = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] coupon = args[i].split("=", 2);
            coupons.put(coupon[0], coupon[1]);
        }
        StoreServer server = new StoreServer(Integer.parseInt(args[0]), coupons);
        System.out.println("Store stand-in serving http://127.0.0.1:" + server.getPort() + "/ with coupons " + coupons.keySet());
    }
}
