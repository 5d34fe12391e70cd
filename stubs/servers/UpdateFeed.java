/*
 * Stand-in for the launcher's update feed (the built-in update-demo/update-pro JSON addresses),
 * which can't be reached here. The app is pointed at it by the pref "update_url" =
 * "http://127.0.0.1:<port>/version.json" (SceneRenderer.fetchUpdateInfo, checkForUpdate and
 * UpdateScreen read it; downloadApk then fetches the "url" it names, resolved against the feed's
 * address). It serves the files of one folder as they are: GET /<file> answers that file with its
 * Content-Length (so the download shows progress), e.g. version.json {"versionCode", "versionName",
 * "url" (the APK file name), "notes", "sha256" (optional)} and the APK. Files are read on each
 * request, so the folder can be changed while it runs.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class UpdateFeed {
    private UpdateFeed() { }

    public static HttpServer start(int port, File folder) throws IOException {
        Path dir = folder.toPath();
        HttpServer server = Json.loopback(port);
        server.createContext("/", ex -> handle(ex, dir));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Path dir) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("GET")) { Json.text(ex, 405, "GET only"); return; }
            String name = ex.getRequestURI().getPath().substring(1);
            Path file = dir.resolve(name);
            if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !Files.isRegularFile(file)) {
                Json.text(ex, 404, "no such file: " + name);
                return;
            }
            Json.reply(ex, 200, name.endsWith(".json") ? "application/json; charset=utf-8" : "application/vnd.android.package-archive",
                    Files.readAllBytes(file));
        } catch (Exception e) {
            Json.text(ex, 500, String.valueOf(e));
        }
    }

    /** Usage: UpdateFeed [port] [folder] (defaults 8092 and stubs/data/update). */
    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092, new File(args.length > 1 ? args[1] : "stubs/data/update"));
        System.out.println("update feed stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/version.json");
    }
}
