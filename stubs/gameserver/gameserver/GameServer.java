/*
 * Stand-in for the game server, which cannot be had here: one small program on the JDK's HTTP
 * server, with its state in memory. It answers the form-encoded POSTs that the app sends under
 * /api/, with the parameters and JSON keys that the app's own code sends and reads, and computes
 * every answer from what it is sent and what it holds.
 *
 * Run: java stubs/gameserver/gameserver/GameServer.java PORT [ROUND_SECONDS]
 * One account: mobile 9876543210, password secret, wallet 5000, WhatsApp 9876500000.
 */
package gameserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class GameServer {

    public static final String MOBILE = "9876543210", PASSWORD = "secret", WHATSAPP = "9876500000";
    static final String NOTICE = "<h3>Notice</h3><p>Results are declared at the end of every round. "
            + "Withdrawals are paid within 24 hours.</p>";

    /** A disabled account is answered with "active":"0". */
    public volatile boolean active = true;
    /** While set, chicken road's status says the game is disabled. */
    public volatile boolean gameDisabled = false;
    /** A withdrawal is processed at once but answered this many milliseconds later. */
    public volatile int withdrawDelayMs = 0;

    private final HttpServer server;
    private final int roundSeconds;
    private final long started = System.currentTimeMillis();
    private final Random random = new Random();

    private int wallet = 5000;
    private String session;
    private long settledRounds = 0;
    private String lastResult = "?";
    private final List<Bet> bets = new ArrayList<>();
    private final List<String> withdrawals = new ArrayList<>();

    static class Bet {
        final String type;
        final long round;
        final int number, amount;
        int status;

        Bet(String type, long round, int number, int amount, int status) {
            this.type = type;
            this.round = round;
            this.number = number;
            this.amount = amount;
            this.status = status;
        }
    }

    public GameServer(int port, int roundSeconds) throws IOException {
        this.roundSeconds = roundSeconds;
        // Rows already played, newest first: status 0 pending, 1 won, 2 lost.
        bets.add(new Bet("main", -1, 128, 100, 1));
        bets.add(new Bet("main", -1, 45, 50, 2));
        bets.add(new Bet("delhi", -1, 12, 200, 2));
        bets.add(new Bet("delhi", -1, 7, 100, 1));
        bets.add(new Bet("starline", -1, 5, 20, 2));
        bets.add(new Bet("starline", -1, 350, 10, 0));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", exchange -> {
            String endpoint = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> params = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String reply;
            synchronized (this) {
                reply = answer(endpoint, params);
            }
            if (endpoint.equals("withdraw_request.php")) {
                try {
                    Thread.sleep(withdrawDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = (reply == null ? "{}" : reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String endpoint, Map<String, String> p) {
        if (endpoint.equals("login.php")) {
            if (!MOBILE.equals(p.get("mobile")) || !PASSWORD.equals(p.get("password"))) {
                return "{\"success\":\"0\",\"msg\":\"Wrong mobile number or password\"}";
            }
            session = UUID.randomUUID().toString();
            return "{\"success\":\"1\",\"session\":" + q(session) + ",\"wallet\":\"" + wallet
                    + "\",\"whatsapp\":" + q(WHATSAPP) + "}";
        }
        if (session == null || !MOBILE.equals(p.get("mobile")) || !session.equals(p.get("session"))) {
            return "{\"nosession\":true}";
        }
        if (!active) {
            return "{\"active\":\"0\"}";
        }
        settleRounds();
        switch (endpoint) {
            case "chicken_road_api.php":
                return chickenRoad(p);
            case "withdraw_request.php":
                return withdraw(p);
            case "withdraw_reqs.php":
                return "{\"data\":[" + String.join(",", withdrawals) + "]}";
            case "content.php":
                return "notice".equals(p.get("text")) ? "{\"notice\":" + q(NOTICE) + "}" : "{}";
            case "play_history.php":
                return history(p.get("type"), Integer.MAX_VALUE);
            default:
                return null;
        }
    }

    private String chickenRoad(Map<String, String> p) {
        switch (String.valueOf(p.get("action"))) {
            case "status":
                long elapsed = (System.currentTimeMillis() - started) / 1000;
                return "{\"current_result\":" + q(lastResult) + ",\"next_result_in\":"
                        + (roundSeconds - elapsed % roundSeconds) + ",\"game_disabled\":" + gameDisabled + "}";
            case "balance":
                return "{\"wallet\":\"" + wallet + "\"}";
            case "history":
                return history("chicken_road", Integer.parseInt(p.getOrDefault("limit", "20")));
            case "bet":
                int number = Integer.parseInt(p.get("number"));
                int amount = Integer.parseInt(p.get("amount"));
                if (number < 0 || number > 9 || amount <= 0) {
                    return "{\"error\":\"Invalid bet\"}";
                }
                if (amount > wallet) {
                    return "{\"error\":\"Insufficient balance\"}";
                }
                wallet -= amount;
                bets.add(0, new Bet("chicken_road", currentRound(), number, amount, 0));
                return "{\"success\":true}";
            default:
                return "{\"error\":\"Unknown action\"}";
        }
    }

    private long currentRound() {
        return (System.currentTimeMillis() - started) / (roundSeconds * 1000L);
    }

    /** Draws the result of every round that has ended and settles its bets: a win pays the stake and nine times it. */
    private void settleRounds() {
        for (long round = currentRound(); settledRounds < round; settledRounds++) {
            int drawn = random.nextInt(10);
            lastResult = String.valueOf(drawn);
            for (Bet bet : bets) {
                if (bet.round == settledRounds) {
                    bet.status = bet.number == drawn ? 1 : 2;
                    if (bet.status == 1) wallet += bet.amount * 10;
                }
            }
        }
    }

    private String history(String type, int limit) {
        List<String> rows = new ArrayList<>();
        for (Bet bet : bets) {
            if ((type == null || type.equals(bet.type)) && rows.size() < limit) {
                rows.add("{\"bet_number\":" + bet.number + ",\"amount\":" + bet.amount + ",\"status\":" + bet.status
                        + ",\"type\":" + q(bet.type) + "}");
            }
        }
        return "{\"history\":[" + String.join(",", rows) + "]}";
    }

    private String withdraw(Map<String, String> p) {
        int amount;
        try {
            amount = Integer.parseInt(p.get("amount"));
        } catch (NumberFormatException e) {
            return "{\"success\":\"0\",\"msg\":\"Invalid amount\"}";
        }
        if (amount <= 0 || amount > wallet) {
            return "{\"success\":\"0\",\"msg\":\"Insufficient balance\"}";
        }
        wallet -= amount;
        String upi = p.getOrDefault("upi", "");
        String details = upi.isEmpty()
                ? "A/C " + p.get("ac") + ", IFSC " + p.get("ifsc") + ", " + p.get("holder") : upi;
        withdrawals.add(0, "{\"amount\":\"" + amount + "\",\"mode\":" + q(p.getOrDefault("mode", ""))
                + ",\"details\":" + q(details) + ",\"date\":" + q(LocalDate.now().toString()) + ",\"status\":\"Pending\"}");
        return "{\"success\":\"1\",\"msg\":\"Withdrawal request submitted\",\"wallet\":\"" + wallet + "\"}";
    }

    /** Volley sends "a=1&b=2&": each pair URL-encoded, with a trailing "&". */
    private static Map<String, String> parse(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    public static void main(String[] args) throws IOException {
        GameServer server = new GameServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 60);
        System.out.println("Game server on http://127.0.0.1:" + server.port() + "/api/");
    }
}
