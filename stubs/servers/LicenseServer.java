/*
 * Stand-in for the launcher's licence and report API (ReportManager.API_BASE), which can't be reached
 * here. The app is pointed at it by the pref "license_url" = "http://127.0.0.1:<port>/" (the trailing
 * slash matters: SceneRenderer.requestLicense appends the path to it). Written from the callers:
 * every call is a POST of a JSON object and gets a JSON object back.
 *  - demo {did}, demo/extend {did}, check {did, cid, token}, activate {did, cid, code}: always
 *    refused, {"ok": false, "reason": ...} with a reason LicenseScreen.describeStatus knows
 *    (demo and demo/extend "trial_end", check "device", activate "bad_code"). It never issues a
 *    token and holds no key.
 *  - report {kind, message, detail, did, app, model}, diag {did, cid, info}: accepted, {"ok": true},
 *    one line each on stderr.
 *  - inbox {cid, did}: {"ok": true, "messages": []}; inbox/seen {cid, did, ids}: {"ok": true}.
 *  - the bare base (ActionRunnable kind 1 posts {"": cid, did} there): {"ok": true}.
 * A body that is not a JSON object gets HTTP 400 (the app then sees no answer, as without network);
 * other methods 405, unknown paths 404.
 */
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public final class LicenseServer {
    private LicenseServer() { }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = Json.loopback(port);
        server.createContext("/", LicenseServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestMethod().equals("POST")) { Json.text(ex, 405, "POST only"); return; }
            Object parsed;
            try {
                parsed = Json.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            } catch (RuntimeException e) { parsed = null; }
            if (!(parsed instanceof Map)) { Json.text(ex, 400, "body must be a JSON object"); return; }
            Map<?, ?> body = (Map<?, ?>) parsed;
            String call = ex.getRequestURI().getPath().substring(1);
            Object did = body.get("did");
            switch (call) {
                case "demo": case "demo/extend": refuse(ex, "trial_end"); return;
                case "check": refuse(ex, "device"); return;
                case "activate": refuse(ex, "bad_code"); return;
                case "report":
                    System.err.println("report from " + did + ": " + body.get("kind") + " " + body.get("message"));
                    Json.reply(ex, 200, Json.obj("ok", true));
                    return;
                case "diag":
                    Object info = body.get("info");
                    System.err.println("diag from " + did + ": " + (info instanceof Map ? ((Map<?, ?>) info).size() + " keys" : "no info"));
                    Json.reply(ex, 200, Json.obj("ok", true));
                    return;
                case "inbox": Json.reply(ex, 200, Json.obj("ok", true, "messages", List.of())); return;
                case "inbox/seen": case "": Json.reply(ex, 200, Json.obj("ok", true)); return;
                default: Json.text(ex, 404, "unknown call " + call);
            }
        } catch (RuntimeException e) {
            Json.text(ex, 500, String.valueOf(e));
        }
    }

    private static void refuse(HttpExchange ex, String reason) throws IOException {
        Json.reply(ex, 200, Json.obj("ok", false, "reason", reason));
    }

    /** Usage: LicenseServer [port] (default 8091). */
    public static void main(String[] args) throws IOException {
        HttpServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        System.out.println("licence API stand-in on http://127.0.0.1:" + s.getAddress().getPort() + "/");
    }
}
