// Stand-in for the ad-config server MainActivity.fetchAdConfig posts to (not reachable here): a local HTTP server.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Answers a form POST (password, package, cache) at any path with the package's ad ids and version read from a
 * .properties file (password=..., &lt;package&gt;.bid/.nid/.iid/.bmrid/.version), or {"status":0}.
 */
public class AdConfigServer {
    private static final String[] KEYS = {"bid", "nid", "iid", "bmrid", "version"};
    private final HttpServer server;

    private AdConfigServer(HttpServer server) {
        this.server = server;
    }

    public static AdConfigServer start(int port, final File configFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = "POST".equals(exchange.getRequestMethod())
                        ? answer(readForm(exchange.getRequestBody()), configFile).getBytes(StandardCharsets.UTF_8) : null;
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(body != null ? 200 : 405, body != null ? body.length : -1);
                OutputStream out = exchange.getResponseBody();
                if (body != null) out.write(body);
                out.close();
            }
        });
        server.start();
        return new AdConfigServer(server);
    }

    public void stop() {
        server.stop(0);
    }

    private static String answer(Map<String, String> form, File configFile) throws IOException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream(configFile)) {
            config.load(in);
        }
        String pkg = form.get("package");
        if (!config.getProperty("password", "").equals(form.get("password")) || config.getProperty(pkg + ".bid") == null) {
            return "{\"status\":0}";
        }
        StringBuilder json = new StringBuilder("{\"status\":1");
        for (String key : KEYS) {
            String value = config.getProperty(pkg + "." + key, "").replace("\\", "\\\\").replace("\"", "\\\"");
            json.append(",\"").append(key).append("\":\"").append(value).append('"');
        }
        return json.append('}').toString();
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0])
                : URI.create(System.getProperty("pixart.config.url", "http://localhost:8765/adconfig")).getPort();
        File config = new File(args.length > 1 ? args[1] : "stubs/host/ad-config.properties");
        start(port, config);
        System.out.println("Ad-config server on port " + port + ", config " + config.getAbsolutePath());
    }
}
