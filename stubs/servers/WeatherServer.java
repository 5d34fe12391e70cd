/*
 * Stand-in for the three weather services AppController calls (MET Norway locationforecast,
 * aviationweather.gov METAR, nominatim city search), which can't be reached here. The app is pointed
 * at it by the pref "weather_url" = "http://127.0.0.1:<port>", which replaces the host of all three.
 * Serves, from a data file it is given (read on each request):
 *  - GET /weatherapi/locationforecast/2.0/compact?lat=&lon=: the forecast of the data place nearest
 *    to lat/lon, in the compact shape as far as AppController.parseForecast reads it
 *    (properties.timeseries[].time, data.instant.details.{air_temperature, wind_speed},
 *    data.next_1_hours.{summary.symbol_code, details.precipitation_amount});
 *  - GET /api/data/metar?bbox=minLat,minLon,maxLat,maxLon&format=json: the stations inside the box as
 *    [{icaoId, name, lat, lon, temp, wspd (kt), wdir, obsTime (epoch s)}];
 *  - GET /search?format=json&q=&limit=: the places whose name holds every word of q (any case) as
 *    [{display_name, lat, lon}] with the coordinates as strings.
 * Data file: {"forecasts": [{"lat", "lon", "hours": [{"hour" (offset from the current hour), "temp",
 * "wind" (m/s), "symbol", "precip" (mm)}]}], "stations": [{"icaoId", "name", "lat", "lon", "temp",
 * "wspd", "wdir", "ageMin" (minutes before now)}], "places": [{"name", "lat", "lon"}]}. A missing parameter gets HTTP 400, as from the real services.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class WeatherServer {
    private WeatherServer() { }

    public static HttpServer start(int port, File dataFile) throws IOException {
        Path data = dataFile.toPath();
        HttpServer server = Json.loopback(port);
        server.createContext("/weatherapi/locationforecast/2.0/compact", ex -> handle(ex, data, 0));
        server.createContext("/api/data/metar", ex -> handle(ex, data, 1));
        server.createContext("/search", ex -> handle(ex, data, 2));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Path data, int service) throws IOException {
        try {
            Map<String, String> q = Json.query(ex);
            Map<?, ?> root = (Map<?, ?>) Json.read(data);
            Object answer = service == 0 ? forecast(root, q) : service == 1 ? metar(root, q) : search(root, q);
            if (answer == null) Json.text(ex, 400, "missing or bad parameters");
            else Json.reply(ex, 200, answer);
        } catch (Exception e) {
            Json.text(ex, 500, String.valueOf(e));
        }
    }

    private static List<?> list(Map<?, ?> root, String key) {
        Object v = root.get(key);
        return v instanceof List ? (List<?>) v : List.of();
    }

    private static Object forecast(Map<?, ?> root, Map<String, String> q) {
        double lat, lon;
        try { lat = Double.parseDouble(q.get("lat")); lon = Double.parseDouble(q.get("lon")); } catch (RuntimeException e) { return null; }
        Map<?, ?> best = null;
        double bestD = Double.MAX_VALUE;
        for (Object o : list(root, "forecasts")) {
            Map<?, ?> f = (Map<?, ?>) o;
            double dLat = Json.num(f, "lat", 0) - lat, dLon = (Json.num(f, "lon", 0) - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < bestD) { bestD = dLat * dLat + dLon * dLon; best = f; }
        }
        Instant hour = Instant.now().truncatedTo(ChronoUnit.HOURS);
        List<Object> series = new ArrayList<>();
        for (Object o : best == null ? List.of() : list(best, "hours")) {
            Map<?, ?> h = (Map<?, ?>) o;
            Instant t = hour.plus((long) Json.num(h, "hour", 0), ChronoUnit.HOURS);
            series.add(Json.obj("time", t.toString(), "data", Json.obj(
                    "instant", Json.obj("details", Json.obj("air_temperature", Json.num(h, "temp", 0), "wind_speed", Json.num(h, "wind", 0))),
                    "next_1_hours", Json.obj("summary", Json.obj("symbol_code", String.valueOf(h.get("symbol"))),
                            "details", Json.obj("precipitation_amount", Json.num(h, "precip", 0))))));
        }
        return Json.obj("properties", Json.obj("timeseries", series));
    }

    private static Object metar(Map<?, ?> root, Map<String, String> q) {
        String[] box = q.getOrDefault("bbox", "").split(",");
        if (box.length != 4) return null;
        double[] b = new double[4];
        try { for (int k = 0; k < 4; k++) b[k] = Double.parseDouble(box[k]); } catch (NumberFormatException e) { return null; }
        long now = Instant.now().getEpochSecond();
        List<Object> out = new ArrayList<>();
        for (Object o : list(root, "stations")) {
            Map<?, ?> s = (Map<?, ?>) o;
            double lat = Json.num(s, "lat", 999), lon = Json.num(s, "lon", 999);
            if (lat < b[0] || lat > b[2] || lon < b[1] || lon > b[3]) continue;
            long obs = now - (long) (Json.num(s, "ageMin", 0) * 60);
            out.add(Json.obj("icaoId", s.get("icaoId"), "name", s.get("name"), "lat", lat, "lon", lon, "temp", s.get("temp"),
                    "wspd", Json.num(s, "wspd", 0), "wdir", Json.num(s, "wdir", 0), "obsTime", (double) obs));
        }
        return out;
    }

    private static Object search(Map<?, ?> root, Map<String, String> q) {
        String text = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        if (text.isEmpty()) return null;
        int limit = (int) Json.num(q, "limit", 10);
        List<Object> out = new ArrayList<>();
        for (Object o : list(root, "places")) {
            Map<?, ?> p = (Map<?, ?>) o;
            String name = String.valueOf(p.get("name"));
            boolean all = true;
            for (String w : text.split("[\\s,]+")) all &= name.toLowerCase(Locale.ROOT).contains(w);
            if (!all || out.size() >= limit) continue;
            out.add(Json.obj("display_name", name, "lat", String.format(Locale.US, "%.7f", Json.num(p, "lat", 0)),
                    "lon", String.format(Locale.US, "%.7f", Json.num(p, "lon", 0))));
        }
        return out;
    }

    /** Usage: WeatherServer [port] [data file] (defaults 8093 and stubs/data/weather.json). */
    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8093, new File(args.length > 1 ? args[1] : "stubs/data/weather.json"));
        System.out.println("weather stand-in on http://127.0.0.1:" + s.getAddress().getPort());
    }
}
