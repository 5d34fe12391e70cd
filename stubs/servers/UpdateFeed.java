/*
 * Stand-in for the launcher's update feed (the built-in update-demo/update-pro JSON addresses),
 * which can't be reached here. The app is pointed at it by the pref "update_url" =
 * "http://127.0.0.1:<port>/version.json" (SceneRenderer.fetchUpdateInfo, checkForUpdate and
 * UpdateScreen read it; downloadApk then fetches the "url" it names). Serves one folder:
 *  - GET any path ending in .json: version.json of the folder {"versionCode", "versionName", "url"
 *    (the APK file name or a URL), "notes", "sha256" (optional)}, with "url" made absolute against
 *    this server and, when "sha256" is absent and the APK is in the folder, its SHA-256 filled in;
 *  - GET /<file>: that file of the folder, with Content-Length so the download shows progress.
 * Files are read on each request, so the folder can be changed while it runs.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Map;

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
            if (name.endsWith(".json")) { Json.reply(ex, 200, version(ex, dir)); return; }
            Path file = dir.resolve(name);
            if (name.isEmpty() || name.contains("/") || name.startsWith(".") || !Files.isRegularFile(file)) {
                Json.text(ex, 404, "no such file: " + name);
                return;
            }
            Json.reply(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file));
        } catch (Exception e) {
            Json.text(ex, 500, String.valueOf(e));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> version(HttpExchange ex, Path dir) throws Exception {
        Map<String, Object> v = (Map<String, Object>) Json.read(dir.resolve("version.json"));
        String apk = String.valueOf(v.get("url"));
        String host = ex.getRequestHeaders().getFirst("Host");
        URI self = URI.create("http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/");
        URI target = self.resolve(apk);
        v.put("url", target.toString());
        if (!v.containsKey("sha256") && self.getAuthority().equals(target.getAuthority())) {
            Path local = dir.resolve(target.getPath().substring(1));
            if (Files.isRegularFile(local)) {
                v.put("sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(local))));
            }
        }
        return v;
    }

    /** Usage: UpdateFeed [port] [folder] (defaults 8092 and stubs/data/update). */
    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8092, new File(args.length > 1 ? args[1] : "stubs/data/update"));
        System.out.println("update feed stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/version.json");
    }
}
