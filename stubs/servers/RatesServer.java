/*
 * Stand-in for the central bank's daily rates JSON (daily_json.js) that app.TaskRunnable kind 1
 * downloads and app.actions.CurrencyRates parses, which can't be reached here. The app is pointed
 * at it by the pref "cbr_url" = "http://127.0.0.1:<port>/daily_json.js" (any path answers).
 * GET answers {"Date": "<date>T11:30:00+03:00", "Valute": {"<code>": {"Nominal", "Name", "Value"}}}
 * (what CurrencyRates.parse reads), built from a data file it is given (read on each request):
 * {"date": "yyyy-mm-dd" (optional, default today), "rates": {"<code>": {"name", "nominal", "value"}}},
 * where value is the rouble price of nominal units.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RatesServer {
    private RatesServer() { }

    public static HttpServer start(int port, File dataFile) throws IOException {
        Path data = dataFile.toPath();
        HttpServer server = Json.loopback(port);
        server.createContext("/", ex -> handle(ex, data));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Path data) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("GET")) { Json.text(ex, 405, "GET only"); return; }
            Map<?, ?> root = (Map<?, ?>) Json.read(data);
            Object date = root.get("date");
            String day = date != null ? (String) date : LocalDate.now(ZoneId.of("Europe/Moscow")).toString();
            Map<String, Object> valute = new LinkedHashMap<>();
            Object rates = root.get("rates");
            for (Map.Entry<?, ?> e : (rates instanceof Map ? (Map<?, ?>) rates : Map.of()).entrySet()) {
                Map<?, ?> r = (Map<?, ?>) e.getValue();
                String code = String.valueOf(e.getKey());
                valute.put(code, Json.obj("Nominal", Json.num(r, "nominal", 1),
                        "Name", r.get("name") != null ? r.get("name") : code, "Value", Json.num(r, "value", 0)));
            }
            Json.reply(ex, 200, Json.obj("Date", day + "T11:30:00+03:00", "Valute", valute));
        } catch (Exception e) {
            Json.text(ex, 500, String.valueOf(e));
        }
    }

    /** Usage: RatesServer [port] [data file] (defaults 8094 and stubs/data/rates.json). */
    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8094, new File(args.length > 1 ? args[1] : "stubs/data/rates.json"));
        System.out.println("rates stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/daily_json.js");
    }
}
