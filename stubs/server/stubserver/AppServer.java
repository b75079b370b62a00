// Stand-in for the app's own backend (comments, view counts, covers and book files) on this
// machine: plain HTTP on one port and HTTPS on another, for every host name the app uses. The
// files come from a folder; comments and view counts are kept in memory.
// Start: java stubs/server/stubserver/AppServer.java [folder] (ports 80 and 443; needs root).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AppServer implements HttpHandler {
    private static final int PAGE = 20;
    private final File folder;
    private final Map<String, Integer> views = new HashMap<>();
    private final List<Map<String, String>> comments = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public AppServer(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        new AppServer(new File(args.length > 0 ? args[0] : "stubs/server/files")).start(80, 443);
    }

    public AppServer start(int httpPort, int httpsPort) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        InputStream in = new FileInputStream(new File(folder.getParentFile(), "server.p12"));
        keys.load(in, password);
        in.close();
        KeyManagerFactory factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(factory.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        http.createContext("/", this);
        https.createContext("/", this);
        http.start();
        https.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    public synchronized int views(String id) {
        Integer count = views.get(id);
        return count == null ? 0 : count;
    }

    public synchronized List<Map<String, String>> comments() {
        return new ArrayList<>(comments);
    }

    /** Stores a comment on a book; its ID is its place in the order of arrival. */
    public synchronized void addComment(String username, String book, String answer, String likes, String dislikes) {
        Map<String, String> comment = new HashMap<>();
        comment.put("ID", String.valueOf(comments.size() + 1));
        comment.put("Username", username);
        comment.put("Password", book);
        comment.put("Answer", answer);
        comment.put("likes", likes);
        comment.put("dislikes", dislikes);
        comments.add(comment);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/roman/pic/") || path.startsWith("/roman/db/")) {
                File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
                if (file.isFile()) send(exchange, 200, read(new FileInputStream(file)));
                else send(exchange, 404, "not found".getBytes("UTF-8"));
                return;
            }
            Map<String, String> fields = fields(exchange);
            String answer;
            if (path.equals("/books/roman/add_view.php")) {
                String id = fields.get("id");
                views.put(id, views(id) + 1);
                answer = "ok";
            } else if (path.equals("/app/roman/comment.php")) {
                answer = comment(fields);
            } else if (path.equals("/app/roman/getcommentlike.php")) {
                answer = count(fields.get("id"), "likes");
            } else if (path.equals("/app/roman/getcommentdislike.php")) {
                answer = count(fields.get("id"), "dislikes");
            } else if (path.startsWith("/app/roman/getcomment")) {
                answer = list(path, fields.get("Text"), Integer.parseInt(fields.get("Page")));
            } else {
                send(exchange, 404, "not found".getBytes("UTF-8"));
                return;
            }
            send(exchange, 200, answer.getBytes("UTF-8"));
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private String comment(Map<String, String> fields) {
        String[] names = {"Username", "Password", "Answer", "likes", "dislikes"};
        for (String name : names) {
            String value = fields.get(name);
            if (value == null || value.isEmpty()) return "no";
        }
        for (Map<String, String> comment : comments) {
            if (comment.get("Username").equals(fields.get("Username")) && comment.get("Password").equals(fields.get("Password"))) {
                return "old";
            }
        }
        addComment(fields.get("Username"), fields.get("Password"), fields.get("Answer"), fields.get("likes"), fields.get("dislikes"));
        return "ok";
    }

    private String count(String id, String key) {
        for (Map<String, String> comment : comments) {
            if (comment.get("ID").equals(id)) {
                comment.put(key, String.valueOf(Integer.parseInt(comment.get(key)) + 1));
                return "ok";
            }
        }
        return "no";
    }

    /** One page of a book's comments in the order the path names, as a JSON array. */
    private String list(String path, String book, int page) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> comment : comments) {
            if (comment.get("Password").equals(book) && (!path.endsWith("no.php") || comment.get("dislikes").equals("0"))) {
                found.add(comment);
            }
        }
        final String key = path.endsWith("/getcomment.php") ? "likes" : "ID";
        Collections.sort(found, new Comparator<Map<String, String>>() {
            @Override
            public int compare(Map<String, String> a, Map<String, String> b) {
                return Integer.parseInt(b.get(key)) - Integer.parseInt(a.get(key));
            }
        });
        if (path.endsWith("old.php")) Collections.reverse(found);
        StringBuilder json = new StringBuilder("[");
        for (int i = page * PAGE; i < Math.min(found.size(), (page + 1) * PAGE); i++) {
            if (json.length() > 1) json.append(',');
            json.append('{');
            String separator = "";
            for (Map.Entry<String, String> entry : found.get(i).entrySet()) {
                json.append(separator).append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
                separator = ",";
            }
            json.append('}');
        }
        return json.append(']').toString();
    }

    private static String quote(String value) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < ' ') out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    /** The fields of a multipart/form-data body. */
    private static Map<String, String> fields(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return fields;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(read(exchange.getRequestBody()), "UTF-8");
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), value);
        }
        return fields;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
