// Stand-in for the publisher's web API that controls.appus.pro.appus.util.ApiClient asks for the
// publisher's apps (the real server can't be reached here). A small HTTP server on 127.0.0.1 that
// answers GET /api/get_android_projects[?ids=a,b] from the data file stubs/appus-api/apps.json
// (filtered by the apps' "id" when ids are given) and serves the placeholder images under
// stubs/appus-api/images/ as GET /images/<name>.png. "{base}" in the data file is replaced by the
// server's own base URL, so the image addresses point at this server on any port.
// Paths are relative to the project directory, the working directory of the build and its tests.
package controls.appus.pro.appus.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class PublisherApiServer {

    private static final File DATA_DIR = new File("stubs/appus-api");

    private static HttpServer server;
    private static String base;

    /**
     * Starts the server on 127.0.0.1 at the given port (0 = a free port) and returns its base URL,
     * e.g. "http://127.0.0.1:8080", the value for the system property "appus.api.base".
     */
    public static synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/api/get_android_projects", PublisherApiServer::serveApps);
        server.createContext("/images/", PublisherApiServer::serveImage);
        server.start();
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serveApps(HttpExchange exchange) throws IOException {
        String text = new String(Files.readAllBytes(new File(DATA_DIR, "apps.json").toPath()), StandardCharsets.UTF_8);
        JsonObject data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();

        String ids = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String param : query.split("&")) {
                if (param.startsWith("ids="))
                    ids = URLDecoder.decode(param.substring("ids=".length()), "UTF-8");
            }
        }
        if (ids != null) {
            List<String> wanted = Arrays.asList(ids.split(","));
            JsonArray apps = new JsonArray();
            for (JsonElement app : data.getAsJsonArray("apps")) {
                if (wanted.contains(app.getAsJsonObject().get("id").getAsString()))
                    apps.add(app);
            }
            data.add("apps", apps);
        }

        send(exchange, 200, "application/json; charset=utf-8", data.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void serveImage(HttpExchange exchange) throws IOException {
        File file = new File(new File(DATA_DIR, "images"), new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile())
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        else
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * Runs the server until the process is stopped. The optional argument is the port (default 0 =
     * a free port); the base URL is printed.
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String url = start(port);
        System.out.println("Publisher API stand-in at " + url + " (run the app with -Dappus.api.base=" + url + ")");
    }
}
