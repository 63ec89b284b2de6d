package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the webhard API server (http://api.filestore.example/_android/...), which cannot be
 * had here. It serves the three calls the app makes and computes each answer from the request and
 * the posts it holds (loaded from buydata.tsv beside it, or added by a run):
 * _getbuydatalistapi.php (one page of a user's posts), _buydatadeleteall.php (removes posts by buy
 * number) and app_config.php (stores the registration). Runs reach it through Java's proxy
 * settings (http.proxyHost / http.proxyPort), so the app's URLs stay as they are.
 */
public class WebhardApiServer {
    /** One bought post, with its fields as the list call reports them. */
    public static class Post {
        public final String userNumber;
        public final int buyNumber, postNumber, category, isAlliance;
        public final String remainderDay, postName, thumbNail, fileInfo;

        public Post(String userNumber, int buyNumber, int postNumber, int category, int isAlliance,
                    String remainderDay, String postName, String thumbNail, String fileInfo) {
            this.userNumber = userNumber;
            this.buyNumber = buyNumber;
            this.postNumber = postNumber;
            this.category = category;
            this.isAlliance = isAlliance;
            this.remainderDay = remainderDay;
            this.postName = postName;
            this.thumbNail = thumbNail;
            this.fileInfo = fileInfo;
        }
    }

    public final List<Post> posts = Collections.synchronizedList(new ArrayList<Post>());
    /** Every app_config.php registration received, in order (its form fields). */
    public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Every request received: its path and form fields. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final HttpServer server;

    public WebhardApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Points Java's proxy settings at this server, so the app's own URLs reach it. */
    public WebhardApiServer asJavaProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port());
        return this;
    }

    /** Stops the server and clears the proxy settings. */
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        stop();
    }

    /** Adds the posts of a data file in the format of buydata.tsv. */
    public void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            posts.add(new Post(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                    Integer.parseInt(f[4]), f[5], f[6], f[7], f[8]));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String path = exchange.getRequestURI().getPath();
        Map<String, String> seen = new LinkedHashMap<>(form);
        seen.put("path", path);
        requests.add(seen);

        String body;
        try {
            if (path.endsWith("/_getbuydatalistapi.php")) {
                body = list(form);
            } else if (path.endsWith("/_buydatadeleteall.php")) {
                body = delete(form);
            } else if (path.endsWith("/app_config.php")) {
                registrations.add(form);
                body = new JSONObject().put("result", "true").put("app_u_id", form.get("app_u_id")).toString();
            } else {
                body = null;
            }
        } catch (Exception e) {
            body = null;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String list(Map<String, String> form) throws Exception {
        String user = form.get("nUserNumber");
        int category = Integer.parseInt(form.get("nCategoryId"));
        int page = Integer.parseInt(form.get("page"));
        int size = Integer.parseInt(form.get("pagesize"));
        List<Post> mine = new ArrayList<>();
        synchronized (posts) {
            for (Post p : posts) {
                if (p.userNumber.equals(user) && p.category == category) mine.add(p);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, mine.size()); i++) {
            Post p = mine.get(i);
            data.put(new JSONObject()
                    .put("nPostNumber", p.postNumber)
                    .put("sRemainderDay", euckr(p.remainderDay))
                    .put("sPostName", euckr(p.postName))
                    .put("sFileInfo", euckr(p.fileInfo))
                    .put("nBuyNumber", p.buyNumber)
                    .put("nCategory", p.category)
                    .put("sThumbNail", euckr(p.thumbNail))
                    .put("nIsAlliance", p.isAlliance));
        }
        return new JSONObject().put("result", "true").put("data", data).toString();
    }

    private String delete(Map<String, String> form) throws Exception {
        String user = form.get("nUserNumber");
        List<String> numbers = Arrays.asList(form.get("buyNumbers").split(","));
        boolean removed = posts.removeIf(p -> p.userNumber.equals(user) && numbers.contains(String.valueOf(p.buyNumber)));
        return new JSONObject().put("result", removed ? "true" : "false").toString();
    }

    private static String euckr(String s) throws Exception {
        return URLEncoder.encode(s, "euc-kr");
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) sb.append(line);
        }
        for (String pair : sb.toString().split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }
}
