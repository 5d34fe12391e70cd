/*
 * The launcher's background controller, one object under several names (INSTANCE, instance,
 * shared, inbox):
 *  - weather for the idle screen and the weather settings: the place (phone fix or chosen city),
 *    the forecast from MET Norway (api.met.no), the current reading from the nearest airport's
 *    METAR (aviationweather.gov), city search (system geocoder, else nominatim.openstreetmap.org),
 *    the hourly WeatherReceiver poll. The pref "weather_url" (e.g. http://127.0.0.1:8093) sends all
 *    three services to one host that serves the same paths;
 *  - the server inbox: messages fetched from the licence server, shown one at a time;
 *  - the hooks that turn on the accessibility service (core.NetSwitchService);
 *  - pixel glyphs (String[] rows, '#' = lit) and the menu-section icons;
 *  - the sky painter of the idle weather scene (clouds, snow, sun, stars, trees on a CellGrid);
 *  - a no-argument instance is also the record of one USB mode (UsbMode).
 */
package app.launcher;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.belnovio.launcher.App;
import com.belnovio.launcher.MainActivity;
import com.belnovio.launcher.core.InboxReceiver;
import com.belnovio.launcher.core.NetSwitchService;

import format.PhoneUtilsKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppController {
    public static final AppController INSTANCE = new AppController();
    public static final AppController instance = INSTANCE;
    public static final AppController shared = INSTANCE;
    public static final AppController inbox = INSTANCE;

    /** Read by UsbMode while it builds its mode records; nothing sets it. */
    public static boolean flag;

    public AppController() {
    }

    // ─────────────────────────────── Weather ───────────────────────────────

    private static final String METAR_HOST = "https://aviationweather.gov";
    private static final String FORECAST_HOST = "https://api.met.no";
    private static final String GEOCODE_HOST = "https://nominatim.openstreetmap.org";
    /** MET Norway and nominatim ask every client to name itself. */
    private static final String USER_AGENT = "BelnovioLauncher/2.26 (keypad launcher)";
    private static final long FETCH_INTERVAL = 30 * 60000L;
    private static final long RETRY_INTERVAL = 5 * 60000L;
    private static final long LOCATION_INTERVAL = 15 * 60000L;
    private static final long LOCATION_TIMEOUT = 20000L;
    /** A METAR older than this no longer counts as the current reading. */
    private static final long OBS_MAX_AGE = 3 * 3600000L;
    private static final int WEATHER_REQUEST = 79;
    private static final int INBOX_REQUEST = 80;

    private static Handler mainHandler;

    /** Made on first use, so that building the class (KeyCode does) touches no Android object. */
    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** Set to "Место не определено" when a phone fix fails and no place is known. */
    public static String locationError;
    /** A weather download is running. */
    public static volatile boolean updating;

    private static long lastFetch = -1L;
    private static long lastAttempt;
    private static long lastLocationAttempt;
    private static boolean locating;
    private static final ArrayList<Function0> pendingCallbacks = new ArrayList<>();

    private static List<WeatherSample> forecast;
    private static JSONObject observation;

    public static boolean isEnabled() {
        return AppPrefs.getPrefs().getBoolean("wx_on", false);
    }

    public static boolean isWeatherEnabled() {
        return isEnabled();
    }

    public static boolean isWeatherSupported() {
        return isEnabled() && getLocation() != null;
    }

    public static boolean usesPhoneLocation() {
        return AppPrefs.getPrefs().getBoolean("wx_phone", true);
    }

    /** Phone location is chosen but not yet permitted, so the caller asks for it. */
    public static boolean usesLocation() {
        return usesPhoneLocation() && App.instance != null && !hasLocationPermission(App.instance);
    }

    public static boolean needsLocation() {
        return usesLocation();
    }

    public static boolean hasLocationPermission(Context ctx) {
        return ctx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ctx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isLocationEnabled(Context ctx) {
        LocationManager lm = ctx.getSystemService(LocationManager.class);
        return lm != null && lm.isLocationEnabled();
    }

    /** The chosen city as (name, rate = latitude, delta = longitude), or null. */
    public static CurrencyRate getCity() {
        String name = AppPrefs.getPrefs().getString("wx_city", null);
        Double lat = parseCoordinate(AppPrefs.getPrefs().getString("wx_lat", null));
        Double lon = parseCoordinate(AppPrefs.getPrefs().getString("wx_lon", null));
        if (name == null || lat == null || lon == null) {
            return null;
        }
        return new CurrencyRate(name, lat.doubleValue(), lon.doubleValue());
    }

    private static Double parseCoordinate(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Double.valueOf(Double.parseDouble(s.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The place the weather is for: the last phone fix when phone location is chosen, else the city. */
    public static Location getLocation() {
        if (usesPhoneLocation()) {
            Double lat = parseCoordinate(AppPrefs.getPrefs().getString("wx_fix_lat", null));
            Double lon = parseCoordinate(AppPrefs.getPrefs().getString("wx_fix_lon", null));
            if (lat != null && lon != null) {
                return makeLocation(lat.doubleValue(), lon.doubleValue());
            }
        }
        CurrencyRate city = getCity();
        return city == null ? null : makeLocation(city.rate, city.delta);
    }

    private static Location makeLocation(double lat, double lon) {
        Location loc = new Location("wx");
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        return loc;
    }

    public static boolean hasLocation(Context ctx) {
        if (getLocation() != null) {
            return true;
        }
        if (!usesPhoneLocation() || !hasLocationPermission(ctx)) {
            return false;
        }
        try {
            LocationManager lm = ctx.getSystemService(LocationManager.class);
            for (String provider : lm.getProviders(true)) {
                if (lm.getLastKnownLocation(provider) != null) {
                    return true;
                }
            }
        } catch (SecurityException ignored) {
        }
        return false;
    }

    /** 0 makes the next isUpdateDue true. */
    public static void setLastFetch(long time) {
        lastFetch = time;
        lastAttempt = 0L;
    }

    private static long lastFetchTime() {
        if (lastFetch < 0) {
            lastFetch = AppPrefs.getPrefs().getLong("wx_at", 0L);
        }
        return lastFetch;
    }

    public static boolean isUpdateDue() {
        long now = System.currentTimeMillis();
        return now - lastFetchTime() >= FETCH_INTERVAL && now - lastAttempt >= RETRY_INTERVAL;
    }

    /** What the idle screen can show now. */
    public static WeatherStatus getStatus() {
        if (getLocation() == null) {
            return WeatherStatus.NO_PLACE;
        }
        if (getWeatherSample(INSTANCE) != null) {
            return WeatherStatus.OK;
        }
        return updating ? WeatherStatus.LOADING : WeatherStatus.NO_DATA;
    }

    /**
     * The weather now: the forecast hour that covers the present, with the temperature and wind
     * of a fresh METAR from the nearby station when there is one. Null without data for now.
     */
    public static WeatherSample getWeatherSample(AppController controller) {
        List<WeatherSample> points = getForecast();
        long now = System.currentTimeMillis();
        WeatherSample current = null;
        for (WeatherSample s : points) {
            if (s.timestamp <= now || current == null) {
                current = s;
            }
            if (s.timestamp > now) {
                break;
            }
        }
        if (current == null || Math.abs(current.timestamp - now) > 3 * 3600000L) {
            return null;
        }
        JSONObject obs = observation;
        if (obs != null && now - obs.optLong("time") <= OBS_MAX_AGE && obs.has("temp")) {
            return new WeatherSample(obs.optLong("time"), obs.optDouble("temp"), obs.optDouble("wind", current.windSpeed), current.precipitation, current.symbol);
        }
        return current;
    }

    /** The stored forecast, one point per hour from the last download. */
    static synchronized List<WeatherSample> getForecast() {
        if (forecast == null) {
            loadCache();
        }
        return forecast;
    }

    private static synchronized void loadCache() {
        ArrayList<WeatherSample> list = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(AppPrefs.getPrefs().getString("wx_fc", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONArray p = arr.getJSONArray(i);
                list.add(new WeatherSample(p.getLong(0), p.getDouble(1), p.getDouble(2), p.getDouble(3), p.getString(4)));
            }
        } catch (Exception ignored) {
        }
        forecast = list;
        try {
            String obs = AppPrefs.getPrefs().getString("wx_obs", null);
            observation = obs == null ? null : new JSONObject(obs);
        } catch (Exception e) {
            observation = null;
        }
    }

    /**
     * The idle weather scene's input for now: the current condition and temperature, the season
     * by month, day or night and the sun's progress from sunrise and sunset at the place (an
     * approximate solar formula; latitude 55 when no place is known), wind speed and the side the
     * wind blows to (+1 right, -1 left, from the station's report; +1 without one).
     */
    public static WeatherSnapshot buildSnapshot(long now) {
        WeatherSample sample = getWeatherSample(INSTANCE);
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis(now);
        int month = cal.get(java.util.Calendar.MONTH);
        Season season = month == 11 || month <= 1 ? Season.WINTER : month <= 4 ? Season.SPRING : month <= 7 ? Season.SUMMER : Season.AUTUMN;
        Location place = getLocation();
        double lat = place != null ? place.getLatitude() : 55.0d;
        double lon = place != null ? place.getLongitude() : 37.6d;
        double decl = Math.toRadians(23.44d) * Math.sin(2 * Math.PI * (284 + cal.get(java.util.Calendar.DAY_OF_YEAR)) / 365.0d);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double halfDay = cosH >= 1 ? 0.0d : cosH <= -1 ? 12.0d : Math.toDegrees(Math.acos(cosH)) / 15.0d;
        double tzHours = cal.getTimeZone().getOffset(now) / 3600000.0d;
        double noon = 12.0d - lon / 15.0d + tzHours;
        double hour = cal.get(java.util.Calendar.HOUR_OF_DAY) + cal.get(java.util.Calendar.MINUTE) / 60.0d;
        double rise = noon - halfDay;
        double set = noon + halfDay;
        boolean night = hour < rise || hour >= set;
        float progress;
        if (!night) {
            progress = (float) ((hour - rise) / Math.max(0.01d, set - rise));
        } else {
            // Through the night the moon crosses the sky the same way.
            double since = hour >= set ? hour - set : hour + 24.0d - set;
            progress = (float) (since / Math.max(0.01d, 24.0d - (set - rise)));
        }
        progress = Math.max(0.0F, Math.min(1.0F, progress));
        SkyCondition condition = sample != null ? sample.getCondition() : SkyCondition.CLEAR;
        float sunStrength = night ? 0.0F : (float) Math.sin(Math.PI * progress);
        float wind = sample != null ? (float) sample.windSpeed : 0.0F;
        int direction = 1;
        JSONObject obs = observation;
        if (obs != null && now - obs.optLong("time") <= OBS_MAX_AGE) {
            // Wind from the east (0..180 degrees) blows to the left.
            double from = obs.optDouble("wdir", 270.0d);
            direction = from > 0.0d && from < 180.0d ? -1 : 1;
        }
        Integer temperature = sample != null ? Integer.valueOf((int) Math.round(sample.temperature)) : null;
        boolean smoke = season == Season.WINTER || (temperature != null && temperature.intValue() < 10);
        return new WeatherSnapshot(condition, season, night, progress, sunStrength, wind, direction, now, smoke, temperature, 1.0F);
    }

    /** Reads the stored weather into memory after a start. */
    public static void restoreState(MainActivity host) {
        loadCache();
    }

    /** Downloads the forecast and the station reading for the current place (blocking). */
    public static void updateWeather(Context ctx) {
        Location place = getLocation();
        if (place == null) {
            return;
        }
        updating = true;
        lastAttempt = System.currentTimeMillis();
        double lat = place.getLatitude();
        double lon = place.getLongitude();
        try {
            String json = httpGet(weatherHost(FORECAST_HOST) + "/weatherapi/locationforecast/2.0/compact?lat="
                    + formatCoordinate(lat) + "&lon=" + formatCoordinate(lon));
            List<WeatherSample> points = parseForecast(json);
            JSONArray stored = new JSONArray();
            for (WeatherSample s : points) {
                stored.put(new JSONArray().put(s.timestamp).put(s.temperature).put(s.windSpeed).put(s.precipitation).put(s.symbol));
            }
            JSONObject obs = null;
            try {
                obs = nearestMetar(lat, lon);
            } catch (Exception ignored) {
                // Without a station reading the forecast alone is shown.
            }
            long now = System.currentTimeMillis();
            android.content.SharedPreferences.Editor editor = AppPrefs.getPrefs().edit().putString("wx_fc", stored.toString()).putLong("wx_at", now);
            if (obs != null) {
                editor.putString("wx_obs", obs.toString()).putString("wx_st", obs.optString("id")).putString("wx_st_name", obs.optString("name"));
            } else {
                editor.remove("wx_obs").putString("wx_st", "-").remove("wx_st_name");
            }
            editor.apply();
            synchronized (AppController.class) {
                forecast = points;
                observation = obs;
            }
            lastFetch = now;
        } catch (Exception ignored) {
            // No network or a bad answer: the old data stays, and the next try waits RETRY_INTERVAL.
        }
    }

    /** MET Norway Locationforecast 2.0 "compact": the hourly points with their 1-hour symbol. */
    static List<WeatherSample> parseForecast(String json) throws org.json.JSONException {
        JSONArray series = new JSONObject(json).getJSONObject("properties").getJSONArray("timeseries");
        ArrayList<WeatherSample> points = new ArrayList<>();
        for (int i = 0; i < series.length() && points.size() < 48; i++) {
            JSONObject entry = series.getJSONObject(i);
            JSONObject data = entry.getJSONObject("data");
            JSONObject details = data.getJSONObject("instant").getJSONObject("details");
            JSONObject next = data.optJSONObject("next_1_hours");
            if (next == null) {
                next = data.optJSONObject("next_6_hours");
            }
            String symbol = "";
            double precipitation = 0.0d;
            if (next != null) {
                JSONObject summary = next.optJSONObject("summary");
                symbol = summary != null ? summary.optString("symbol_code") : "";
                JSONObject nd = next.optJSONObject("details");
                precipitation = nd != null ? nd.optDouble("precipitation_amount", 0.0d) : 0.0d;
            }
            points.add(new WeatherSample(Instant.parse(entry.getString("time")).toEpochMilli(),
                    details.optDouble("air_temperature"), details.optDouble("wind_speed", 0.0d), precipitation, symbol));
        }
        return points;
    }

    /** The nearest METAR within about 50 km as {id, name, time, temp, wind (m/s)}, or null. */
    private static JSONObject nearestMetar(double lat, double lon) throws Exception {
        String bbox = formatCoordinate(lat - 0.5d) + "," + formatCoordinate(lon - 0.8d) + "," + formatCoordinate(lat + 0.5d) + "," + formatCoordinate(lon + 0.8d);
        JSONArray reports = new JSONArray(httpGet(weatherHost(METAR_HOST) + "/api/data/metar?bbox=" + bbox + "&format=json"));
        JSONObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.getJSONObject(i);
            if (!r.has("temp") || r.isNull("temp")) {
                continue;
            }
            double dLat = r.optDouble("lat") - lat;
            double dLon = (r.optDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = r;
            }
        }
        if (best == null) {
            return null;
        }
        String id = best.optString("icaoId");
        String name = best.optString("name", id);
        // obsTime is in epoch seconds; wspd in knots.
        return new JSONObject().put("id", id).put("name", name.length() == 0 ? id : name)
                .put("time", best.optLong("obsTime") * 1000L).put("temp", best.optDouble("temp"))
                .put("wind", best.optDouble("wspd", 0.0d) * 0.514444d).put("wdir", best.optDouble("wdir", 270.0d));
    }

    /**
     * City search for the "Город" entry: the system geocoder, else nominatim. Each hit is
     * (name, rate = latitude, delta = longitude); null when neither answers (no network).
     */
    public static ArrayList<CurrencyRate> searchCity(Context ctx, String query) {
        ArrayList<CurrencyRate> found = new ArrayList<>();
        try {
            if (Geocoder.isPresent()) {
                List<Address> addresses = new Geocoder(ctx, new Locale("ru")).getFromLocationName(query, 8);
                if (addresses != null) {
                    for (Address a : addresses) {
                        if (a.hasLatitude() && a.hasLongitude()) {
                            String name = a.getLocality() != null ? a.getLocality() : a.getFeatureName();
                            if (a.getAdminArea() != null && !a.getAdminArea().equals(name)) {
                                name = name + ", " + a.getAdminArea();
                            }
                            found.add(new CurrencyRate(name, round(a.getLatitude()), round(a.getLongitude())));
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        if (!found.isEmpty()) {
            return found;
        }
        try {
            JSONArray hits = new JSONArray(httpGet(weatherHost(GEOCODE_HOST) + "/search?format=json&limit=8&accept-language=ru&q="
                    + URLEncoder.encode(query, "UTF-8")));
            for (int i = 0; i < hits.length(); i++) {
                JSONObject h = hits.getJSONObject(i);
                String name = h.optString("display_name", h.optString("name"));
                // "Город, область, страна": the first two parts are enough on a small screen.
                String[] parts = name.split(", ");
                if (parts.length > 2) {
                    name = parts[0] + ", " + parts[1];
                }
                found.add(new CurrencyRate(name, round(Double.parseDouble(h.getString("lat"))), round(Double.parseDouble(h.getString("lon")))));
            }
            return found;
        } catch (Exception e) {
            return null;
        }
    }

    private static String weatherHost(String defaultHost) {
        String base = AppPrefs.getPrefs().getString("weather_url", "");
        if (base == null || base.trim().length() == 0) {
            return defaultHost;
        }
        base = base.trim();
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    private static String formatCoordinate(double v) {
        return String.format(Locale.US, "%.2f", Double.valueOf(v));
    }

    /** Two decimals: about a kilometre, as the "Источник" text promises. */
    private static double round(double v) {
        return Math.round(v * 100.0d) / 100.0d;
    }

    public static String httpGet(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", USER_AGENT);
            conn.setRequestProperty("Accept", "application/json");
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                PhoneUtilsKt.copyStream(in, out);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /** Downloads in the background; every waiting callback runs on the main thread afterwards. */
    private static void startFetch(Context ctx, Function0 onDone) {
        synchronized (pendingCallbacks) {
            if (onDone != null) {
                pendingCallbacks.add(onDone);
            }
            if (updating) {
                return;
            }
            updating = true;
        }
        new Thread(() -> {
            try {
                updateWeather(ctx);
            } finally {
                updating = false;
                mainHandler().post(() -> {
                    ArrayList<Function0> done;
                    synchronized (pendingCallbacks) {
                        done = new ArrayList<>(pendingCallbacks);
                        pendingCallbacks.clear();
                    }
                    for (Function0 f : done) {
                        f.invoke();
                    }
                    DelayedRunner.scheduleUpdate();
                });
            }
        }).start();
    }

    /** Refreshes after delayMs, without a callback (the idle screen redraws through DelayedRunner). */
    public static void requestWeather(long delayMs) {
        mainHandler().postDelayed(() -> {
            if (App.instance != null && isEnabled() && getLocation() != null) {
                startFetch(App.instance, null);
            }
        }, delayMs);
    }

    /** Weather just turned on: find the place and download now. */
    public static void requestWeather(MainActivity host, Function0 onDone) {
        update(host, onDone);
    }

    /** "Обновить сейчас". */
    public static void fetch(MainActivity host, Function0 onDone) {
        if (getLocation() != null) {
            startFetch(host, onDone);
        }
    }

    /** The place source changed: take a new phone fix if phone location is used, and download. */
    public static void update(MainActivity host, Function0 onDone) {
        if (!isEnabled()) {
            return;
        }
        lastLocationAttempt = 0L;
        requestLocation(host, onDone);
        fetch(host, onDone);
    }

    /** A city was chosen: download for it, then onDone. */
    public static void showMenu(MainActivity host, Function0 onDone) {
        fetch(host, onDone);
    }

    /** Screen on / time tick on the idle screen: new fix and download when they are due. */
    public static void refresh(MainActivity host, Function0 onDone) {
        if (!isEnabled()) {
            return;
        }
        requestLocation(host, onDone);
        if (getLocation() != null && isUpdateDue()) {
            startFetch(host, onDone);
        }
    }

    public static void execute(MainActivity host, Function0 onDone) {
        refresh(host, onDone);
    }

    /** Applies a wx_on change: arms or cancels the hourly WeatherReceiver poll. */
    public static void refreshWeather(Context ctx) {
        scheduleWeatherPoll(ctx);
        DelayedRunner.scheduleUpdate();
    }

    private static void scheduleWeatherPoll(Context ctx) {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        Intent intent = new Intent().setClassName(ctx, "com.belnovio.launcher.core.WeatherReceiver");
        PendingIntent pi = PendingIntent.getBroadcast(ctx, WEATHER_REQUEST, intent, 201326592);
        if (isEnabled()) {
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 60000L, AlarmManager.INTERVAL_HOUR, pi);
        } else {
            am.cancel(pi);
        }
    }

    /**
     * One phone fix, at most every LOCATION_INTERVAL and only while phone location is chosen and
     * permitted. The answer (or the timeout) goes once through deliverLocation to
     * ActionCallback kind 0, which downloads or reports "Место не определено" through onFail.
     */
    public static void requestLocation(Context ctx, Function0 onFail) {
        if (!usesPhoneLocation() || !hasLocationPermission(ctx)) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (locating || (lastLocationAttempt != 0L && now - lastLocationAttempt < LOCATION_INTERVAL)) {
            return;
        }
        if (!isLocationEnabled(ctx)) {
            return;
        }
        LocationManager lm = ctx.getSystemService(LocationManager.class);
        String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        lastLocationAttempt = now;
        locating = true;
        CancellationSignal cancel = new CancellationSignal();
        Ref.BooleanRef once = new Ref.BooleanRef();
        ActionCallback callback = new ActionCallback(onFail, ctx, 0);
        mainHandler().postDelayed(new DeferredTask(cancel, once, null, callback, 0), LOCATION_TIMEOUT);
        try {
            lm.getCurrentLocation(provider, cancel, ctx.getMainExecutor(), loc -> deliverLocation(once, loc, callback, null));
        } catch (RuntimeException e) {
            cancel.cancel();
            deliverLocation(once, null, callback, null);
        }
    }

    /** Delivers a fix (or null after the timeout) once, keeping it rounded to about a kilometre. */
    public static void deliverLocation(Ref.BooleanRef once, Location loc, ActionCallback callback, Object unused) {
        if (once.element) {
            return;
        }
        once.element = true;
        locating = false;
        if (loc != null) {
            locationError = null;
            AppPrefs.getPrefs().edit().putString("wx_fix_lat", String.valueOf(round(loc.getLatitude())))
                    .putString("wx_fix_lon", String.valueOf(round(loc.getLongitude()))).apply();
        }
        callback.invoke(Boolean.valueOf(loc != null));
    }

    // ─────────────────────────────── Inbox ───────────────────────────────

    private static List<TimedLabel> messages = new ArrayList<>();

    public static List<TimedLabel> getMessages() {
        return messages;
    }

    public static void setMessages(List<TimedLabel> list) {
        messages = list;
    }

    /** The first message still valid, or null while the inbox is snoozed. */
    public static TimedLabel nextMessage() {
        long now = System.currentTimeMillis();
        if (now < AppPrefs.getPrefs().getLong("inbox_snooze", 0L)) {
            return null;
        }
        synchronized (INSTANCE) {
            for (TimedLabel m : messages) {
                if (m.endTime * 1000L > now) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Fetches the inbox from the server (blocking). */
    public static void resetState(Context ctx) {
        fetchInbox(ctx);
    }

    /** Fetches the inbox; true when a message arrived that was not there before. */
    public static boolean shouldNotify(Context ctx) {
        return fetchInbox(ctx);
    }

    /**
     * POST "inbox" {cid, did} to the licence server; the answer {ok, messages:[{id, until (epoch s),
     * title, text}]} replaces the list.
     */
    private static boolean fetchInbox(Context ctx) {
        if (!SceneRenderer.isLicenseEnabled()) {
            return false;
        }
        try {
            JSONObject body = new JSONObject().put("cid", SceneRenderer.getLicenseCid()).put("did", SceneRenderer.resolveDeviceId(ctx));
            JSONObject res = SceneRenderer.requestLicense("inbox", body);
            if (res == null || !res.optBoolean("ok")) {
                return false;
            }
            JSONArray arr = res.optJSONArray("messages");
            ArrayList<TimedLabel> list = new ArrayList<>();
            Set<String> known = new HashSet<>(AppPrefs.getPrefs().getStringSet("inbox_known", new HashSet<>()));
            Set<String> ids = new HashSet<>();
            boolean fresh = false;
            for (int i = 0; arr != null && i < arr.length(); i++) {
                JSONObject m = arr.getJSONObject(i);
                long id = m.getLong("id");
                list.add(new TimedLabel(id, m.optLong("until"), m.optString("title"), m.optString("text")));
                ids.add(String.valueOf(id));
                if (!known.contains(String.valueOf(id))) {
                    fresh = true;
                }
            }
            synchronized (INSTANCE) {
                messages = list;
            }
            AppPrefs.getPrefs().edit().putStringSet("inbox_known", ids).apply();
            return fresh;
        } catch (Exception e) {
            return false;
        }
    }

    // ─────────────────────── Start-up and accessibility hooks ───────────────────────

    /** At every start and boot: arms the inbox and weather polls. */
    public static void initialize(Context ctx) {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, INBOX_REQUEST, new Intent(ctx, InboxReceiver.class), 201326592);
        am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + 900000L, AlarmManager.INTERVAL_HOUR, pi);
        scheduleWeatherPoll(ctx);
    }

    private static String serviceName(Context ctx) {
        return ctx.getPackageName() + "/" + NetSwitchService.class.getName();
    }

    private static String enabledServices(Context ctx) {
        String s = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return s == null ? "" : s;
    }

    /** Lists our accessibility service as enabled (needs WRITE_SECURE_SETTINGS, else nothing). */
    public static void startServices(Context ctx) {
        try {
            String name = serviceName(ctx);
            String enabled = enabledServices(ctx);
            if (!(":" + enabled + ":").contains(":" + name + ":")) {
                Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                        enabled.length() == 0 ? name : enabled + ":" + name);
            }
            Settings.Secure.putInt(ctx.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        } catch (SecurityException ignored) {
        }
    }

    /** After an app update the system may drop the service: list it again. */
    public static void onAppUpdated(Context ctx) {
        restartAccessibility(ctx);
    }

    /** The service is listed but not running: take it out of the list and put it back. */
    public static void restartAccessibility(Context ctx) {
        try {
            String name = serviceName(ctx);
            StringBuilder others = new StringBuilder();
            for (String s : enabledServices(ctx).split(":")) {
                if (s.length() > 0 && !s.equals(name)) {
                    others.append(others.length() == 0 ? "" : ":").append(s);
                }
            }
            Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, others.toString());
        } catch (SecurityException ignored) {
        }
        startServices(ctx);
    }

    /** The accessibility service is running or at least enabled. */
    public static boolean hasAccess(Context ctx) {
        return NetSwitchService.instance != null || (":" + enabledServices(ctx) + ":").contains(":" + serviceName(ctx) + ":");
    }

    // ─────────────────────────────── Pixel glyphs ───────────────────────────────

    private static Paint glyphPaint;

    /** Fills a cell×cell square for every '#', the glyph's top-left corner at (left, top). */
    public static void drawLines(Canvas canvas, String[] glyph, float left, float top, float cell, int color) {
        if (glyphPaint == null) {
            glyphPaint = new Paint();
        }
        glyphPaint.setColor(color);
        glyphPaint.setStyle(Paint.Style.FILL);
        glyphPaint.setAntiAlias(false);
        for (int row = 0; row < glyph.length; row++) {
            String line = glyph[row];
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == '#') {
                    float x = left + col * cell;
                    float y = top + row * cell;
                    canvas.drawRect(x, y, x + cell, y + cell, glyphPaint);
                }
            }
        }
    }

    public static void drawIcon(Canvas canvas, String[] glyph, float left, float top, float cell, int color) {
        drawLines(canvas, glyph, left, top, cell, color);
    }

    public static void drawIcon(Canvas canvas, String[] glyph, float left, float top, float cell) {
        drawLines(canvas, glyph, left, top, cell, ThemePalette.textColor);
    }

    public static void draw(Canvas canvas, String[] glyph, float cx, float bottom, float cell) {
        draw(canvas, glyph, cx, bottom, cell, ThemePalette.textColor);
    }

    /** Centred on cx, its bottom edge at bottom: for callers that put their text just below. */
    public static void draw(Canvas canvas, String[] glyph, float cx, float bottom, float cell, int color) {
        int cols = glyph.length == 0 ? 0 : glyph[0].length();
        drawLines(canvas, glyph, cx - cols * cell / 2.0f, bottom - glyph.length * cell, cell, color);
    }

    public static void drawIconCentered(Canvas canvas, String[] glyph, float cx, float cy, float cell, int color) {
        int cols = glyph.length == 0 ? 0 : glyph[0].length();
        drawLines(canvas, glyph, cx - cols * cell / 2.0f, cy - glyph.length * cell / 2.0f, cell, color);
    }

    public static final String[] smsIcon = {
            "###########",
            "##.......##",
            "#.#.....#.#",
            "#..#...#..#",
            "#...#.#...#",
            "#....#....#",
            "#.........#",
            "###########"};
    public static final String[] contactsIcon = {
            "...###...",
            "..#####..",
            "..#####..",
            "...###...",
            ".........",
            ".#######.",
            "#########",
            "#########"};
    public static final String[] logIcon = {
            "##.######",
            ".........",
            "##.######",
            ".........",
            "##.######",
            ".........",
            "##.######"};
    public static final String[] profilesIcon = {
            "....#....",
            "...##..#.",
            "####.#..#",
            "####..#.#",
            "####..#.#",
            "####.#..#",
            "...##..#.",
            "....#...."};
    public static final String[] settingsIcon = {
            "...#.#...",
            ".#.###.#.",
            "..#####..",
            "###...###",
            "..#...#..",
            "###...###",
            "..#####..",
            ".#.###.#.",
            "...#.#..."};
    public static final String[] alarmIcon = {
            ".....#.....",
            "....###....",
            "...#####...",
            "..#######..",
            "..#######..",
            "..#######..",
            ".#########.",
            "###########",
            "...........",
            "....###....",
            ".....#....."};
    public static final String[] organizerIcon = {
            ".#.....#.",
            "#########",
            "#.......#",
            "#.#.#.#.#",
            "#.......#",
            "#.#.#.#.#",
            "#.......#",
            "#########"};
    public static final String[] gamesIcon = {
            ".####.....",
            ".#..#.....",
            ".#..#.###.",
            ".#..#.#.#.",
            ".#..###.#.",
            "........#.",
            "......###.",
            "......#..."};
    public static final String[] appsIcon = {
            "##.##.##",
            "##.##.##",
            "........",
            "##.##.##",
            "##.##.##",
            "........",
            "##.##.##",
            "##.##.##"};
    /** Padlock over the PIN entry. */
    public static final String[] iconLines = {
            "..#####..",
            ".#.....#.",
            ".#.....#.",
            ".#.....#.",
            "#########",
            "#########",
            "####.####",
            "####.####",
            "#########",
            "#########"};
    /** Small bell marking upcoming reminders. */
    public static final String[] itemNames = {
            "..#..",
            ".###.",
            ".###.",
            "#####",
            "..#.."};

    // ─────────────────────────────── Sky painter ───────────────────────────────

    /** The 4×4 ordered-dither matrix, indexed (y & 3) * 4 + (x & 3). */
    public static final int[] BAYER4 = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

    private static float noise(int index, int channel) {
        return ((0x5bd1e995 ^ channel * 104729 + index * 7919) * 1103515245 + 12345 >>> 8 & 0xffff) / 65535.0F;
    }

    /** Horizontal centre of a drifting object that leaves one side and comes back on the other. */
    public static int cloudX(int w, float startFrac, float timeSec, float speed, int radius) {
        float span = w + 2 * radius;
        float pos = ((startFrac * span + timeSec * speed) % span + span) % span;
        return (int) pos - radius;
    }

    /**
     * A puffy cloud of three to five bumps on a flat base at top + r: light inside (1), darker
     * edge (2) and a dithered underside (3). Its cells are left in mask, whose box bounds it.
     */
    public static void drawCloud(CellGrid g, DirtyMask mask, int cx, int top, int r, int seed) {
        mask.clear();
        int base = top + r;
        mask.markCircle(cx, top + r * 0.55F, r * 0.55F);
        mask.markCircle(cx - r * 0.6F, top + r * 0.75F, r * 0.38F);
        mask.markCircle(cx + r * 0.62F, top + r * 0.78F, r * 0.34F);
        int extra = (int) (noise(seed, 1) * 3);
        for (int i = 0; i < extra; i++) {
            float fx = (noise(seed, i + 2) - 0.5F) * 1.4F * r;
            mask.markCircle(cx + fx, top + r * 0.6F, r * (0.25F + noise(seed, i + 7) * 0.15F));
        }
        mask.clearRow(base);
        if (mask.dirtyRight < 0) {
            return;
        }
        for (int y = mask.dirtyTop; y <= Math.min(base, mask.dirtyBottom); y++) {
            for (int x = mask.dirtyLeft; x <= mask.dirtyRight; x++) {
                if (!mask.isSet(x, y)) {
                    continue;
                }
                boolean edge = !mask.isSet(x - 1, y) || !mask.isSet(x + 1, y) || !mask.isSet(x, y - 1) || (y < base && !mask.isSet(x, y + 1));
                int shade = edge ? 2 : 1;
                // The lowest third darkens through the dither matrix.
                if (!edge && y > base - r / 3 && BAYER4[(y & 3) * 4 + (x & 3)] < 6) {
                    shade = 3;
                }
                g.setCell(x, y, shade);
            }
        }
    }

    /** Falling flakes, each with its own start, speed and sway, drifting sideways by slant. */
    public static void drawSnow(CellGrid g, int flakes, int top, int h, float timeSec, long timestamp, float slant) {
        int w = g.width;
        if (w <= 0 || h <= 0) {
            return;
        }
        for (int i = 0; i < flakes; i++) {
            float speed = 5.0F + noise(i, 11) * 7.0F;
            float fall = (noise(i, 12) * h + timeSec * speed) % h;
            int y = top + (int) fall;
            float sway = (float) Math.sin(timeSec * (1.0F + noise(i, 13)) + i) * 1.2F;
            int x = (int) (noise(i, 14) * w + slant * fall + sway);
            x = ((x % w) + w) % w;
            g.setCell(x, y, 3);
        }
    }

    /** Sun disc; strength 0..1 widens it. */
    public static void drawSun(CellGrid g, DirtyMask mask, int x, int y, float strength) {
        mask.clear();
        mask.markCircle(x, y, 3.0F + strength * 2.0F);
        paintMask(g, mask, 3, 2);
    }

    /** Eight dotted rays of about len/4 cells turning slowly round the sun, kept above the horizon. */
    public static void drawSunRays(CellGrid g, int len, int horizonY, int sunX, int sunY, long timestamp, int shade) {
        double turn = (timestamp % 60000L) / 60000.0d * Math.PI / 4;
        int inner = 7;
        int outer = inner + len / 4;
        for (int k = 0; k < 8; k++) {
            double a = turn + k * Math.PI / 4;
            for (int d = inner; d <= outer; d += 2) {
                int x = sunX + (int) Math.round(Math.cos(a) * d);
                int y = sunY + (int) Math.round(Math.sin(a) * d);
                if (y < horizonY) {
                    g.setCellIfFree(x, y, shade);
                }
            }
        }
    }

    /**
     * Night sky: stars above the horizon (many in a clear sky, a few otherwise), some twinkling,
     * and the moon at (moonX, moonY) unless it is dusk or dawn (nearEdge).
     */
    public static void drawNightSky(CellGrid g, DirtyMask mask, int moonX, int moonY, float moonR, boolean clearSky, boolean nearEdge, long timestamp) {
        int w = g.width;
        int skyH = (int) (g.height * 0.6F);
        int stars = clearSky ? 40 : 12;
        for (int i = 0; i < stars; i++) {
            int x = (int) (noise(i, 21) * (w - 1));
            int y = (int) (noise(i, 22) * (skyH - 1));
            boolean dim = ((timestamp / 700L) + i) % 7 == 0;
            g.setCellIfFree(x, y, dim ? 2 : 3);
        }
        if (!nearEdge) {
            mask.clear();
            mask.markCircle(moonX, moonY, moonR);
            paintMask(g, mask, 3, 3);
            // A crescent: the disc shifted right is cut out again.
            for (int y = moonY - (int) moonR - 1; y <= moonY + (int) moonR + 1; y++) {
                for (int x = moonX - (int) moonR - 1; x <= moonX + (int) moonR + 1; x++) {
                    float dx = x - (moonX + moonR * 0.6F);
                    float dy = y - moonY;
                    if (dx * dx + dy * dy <= moonR * moonR * 0.8F) {
                        g.setCell(x, y, 0);
                    }
                }
            }
        }
    }

    /**
     * A tree standing on (x, baseY), height cells tall: a trunk and a round crown, or bare
     * branches with a little snow in winter. seed varies the crown, sway bends the top.
     */
    public static void drawTree(CellGrid g, DirtyMask mask, int x, int baseY, int height, boolean winter, int seed, float sway) {
        int trunkTop = baseY - height / 3;
        g.drawLine(x, baseY, x, trunkTop, 3);
        float crownR = height / 3.0F;
        float crownX = x + sway * crownR;
        float crownY = trunkTop - crownR * 0.8F;
        if (winter) {
            int tipY = baseY - height;
            g.drawLine(x, trunkTop, (int) crownX, tipY, 3);
            for (int k = 0; k < 4; k++) {
                int by = trunkTop - (int) ((k + 1) * crownR * 0.4F);
                int reach = (int) (crownR * (0.9F - k * 0.15F));
                int side = (k + seed) % 2 == 0 ? 1 : -1;
                g.drawLine(x, by, x + side * reach, by - reach / 2, 3);
                g.setCell(x + side * reach, by - reach / 2 - 1, 1);
            }
            return;
        }
        mask.clear();
        mask.markCircle(crownX, crownY, crownR);
        mask.markCircle(crownX - crownR * 0.5F, crownY + crownR * 0.3F, crownR * (0.55F + noise(seed, 31) * 0.2F));
        mask.markCircle(crownX + crownR * 0.5F, crownY + crownR * 0.3F, crownR * (0.55F + noise(seed, 32) * 0.2F));
        paintMask(g, mask, 2, 3);
    }

    /**
     * A snowman standing on y with its left side at x: three balls (two when small), coal eyes,
     * a carrot nose and a scarf end that flutters to the side the wind blows to.
     */
    public static void drawSnowman(CellGrid g, DirtyMask mask, int x, int y, boolean small, long timestamp, int windDirection) {
        float r1 = small ? 3.0F : 5.0F;
        float r2 = small ? 2.0F : 3.5F;
        float r3 = small ? 0.0F : 2.5F;
        float cx = x + 6;
        float c1 = y - r1;
        float c2 = c1 - r1 - r2 + 1;
        float headY = small ? c2 : c2 - r2 - r3 + 1;
        float headR = small ? r2 : r3;
        mask.clear();
        mask.markCircle(cx, c1, r1);
        mask.markCircle(cx, c2, r2);
        if (!small) {
            mask.markCircle(cx, headY, r3);
        }
        paintMask(g, mask, 1, 3);
        int hx = (int) cx;
        int hy = (int) headY;
        g.setCell(hx - 1, hy - 1, 3);
        g.setCell(hx + 1, hy - 1, 3);
        int side = windDirection < 0 ? -1 : 1;
        g.setCell(hx + side * 2, hy, 2);
        g.setCell(hx + side * 3, hy, 2);
        // Scarf under the head: its loose end lifts every other half second.
        int neckY = (int) (headY + headR);
        g.setCell(hx - 1, neckY, 2);
        g.setCell(hx, neckY, 2);
        g.setCell(hx + 1, neckY, 2);
        int flutter = (timestamp / 500L) % 2 == 0 ? 0 : -1;
        g.setCell(hx + side * 2, neckY + 1 + flutter, 2);
        g.setCell(hx + side * 3, neckY + 1, 2);
    }

    private static void paintMask(CellGrid g, DirtyMask mask, int inside, int edge) {
        if (mask.dirtyRight < 0) {
            return;
        }
        for (int y = mask.dirtyTop; y <= mask.dirtyBottom; y++) {
            for (int x = mask.dirtyLeft; x <= mask.dirtyRight; x++) {
                if (mask.isSet(x, y)) {
                    boolean border = !mask.isSet(x - 1, y) || !mask.isSet(x + 1, y) || !mask.isSet(x, y - 1) || !mask.isSet(x, y + 1);
                    g.setCell(x, y, border ? edge : inside);
                }
            }
        }
    }
}
