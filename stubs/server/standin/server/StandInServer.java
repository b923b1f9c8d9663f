/*
 * Stand-in for the app's servers, which can't be reached here: the update service
 * (api/update_model, api/version and the APK download), the feedback service (api/feedback),
 * the hot-keyword and channel APIs (api/hotkeys, api/getChannel, api/getEntry) and the hosts that
 * serve APK, video and image files. It runs on the JDK's own com.sun.net.httpserver and answers
 * from a data folder and the request. The app reaches it as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so a request names the full URL; it routes by
 * the path and also takes plain paths.
 *
 * The data folder holds:
 *   settings.properties   update_model (the "model" of api/update_model), page_size (api/getChannel)
 *   NAME.apk + NAME.apk.properties   an APK and its notes: versionCode, versionName, content
 *   hotkeys.jsonl, channels.jsonl, entries.jsonl   one JSON object a line
 *   feedback.txt          where api/feedback appends its entries
 *   any other file        served as it is, at its path
 *
 * Run (from the project folder): java stubs/server/standin/server/StandInServer.java PORT DATA_DIR
 * or, after mvn test-compile: java -cp target/test-classes standin.server.StandInServer PORT DATA_DIR
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final File data;
    private final HttpServer server;
    private final ExecutorService threads;
    /** email -> time of its last stored feedback */
    private final Map<String, Long> lastFeedback = new HashMap<String, Long>();

    private StandInServer(int port, File dataDir) throws IOException {
        data = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        threads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(threads);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StandInServer start(int port, File dataDir) {
        try {
            return new StandInServer(port, dataDir);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        threads.shutdownNow();
    }

    public static void main(String[] args) {
        StandInServer s = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("stand-in server on 127.0.0.1:" + s.port() + ", data " + s.data.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Through a proxy the target is the full URL: drop scheme and host. "//" counts as "/".
            String target = ex.getRequestURI().toString();
            if (target.matches("(?i)https?://.*")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            String path = URLDecoder.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"), "UTF-8")
                    .replaceAll("/+", "/");
            Map<String, String> form = parseForm(q < 0 ? "" : target.substring(q + 1));
            if ("POST".equals(ex.getRequestMethod())) {
                form.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.equals("/api/update_model")) {
                json(ex, "{\"model\":" + quote(settings().getProperty("update_model", "1")) + "}");
            } else if (path.equals("/api/version")) {
                version(ex);
            } else if (path.equals("/api/hotkeys")) {
                json(ex, "{\"xgpanelres\":[" + String.join(",", lines("hotkeys.jsonl")) + "]}");
            } else if (path.equals("/api/getChannel")) {
                getChannel(ex, form);
            } else if (path.equals("/api/getEntry")) {
                json(ex, "{\"status\":1,\"data\":[" + String.join(",", lines("entries.jsonl")) + "]}");
            } else if (path.equals("/api/feedback")) {
                json(ex, "{\"RESULT\":" + feedback(form) + "}");
            } else if ("GET".equals(ex.getRequestMethod())) {
                file(ex, path);
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (ex.getResponseCode() == -1) {
                ex.sendResponseHeaders(500, -1);
            }
        } finally {
            ex.close();
        }
    }

    /** The APK with the highest versionCode among those that have notes beside them. */
    private void version(HttpExchange ex) throws IOException {
        Properties newest = null;
        String apk = null;
        File[] files = data.listFiles();
        for (File f : files == null ? new File[0] : files) {
            File notesFile = new File(data, f.getName() + ".properties");
            if (!f.getName().endsWith(".apk") || !notesFile.isFile()) {
                continue;
            }
            Properties notes = load(notesFile);
            if (newest == null || code(notes) > code(newest)) {
                newest = notes;
                apk = f.getName();
            }
        }
        if (newest == null) {
            json(ex, "{\"data\":{}}");
            return;
        }
        String host = ex.getRequestURI().getHost() != null ? ex.getRequestURI().getHost()
                : ex.getRequestHeaders().getFirst("Host");
        json(ex, "{\"data\":{\"versionCode\":" + code(newest)
                + ",\"versionName\":" + quote(newest.getProperty("versionName", ""))
                + ",\"url\":" + quote("http://" + host + "/" + apk)
                + ",\"content\":" + quote(newest.getProperty("content", "")) + "}}");
    }

    /** Page n (from 1) of channels.jsonl, page_size a page; status 0 past the last page. */
    private void getChannel(HttpExchange ex, Map<String, String> form) throws IOException {
        List<String> all = lines("channels.jsonl");
        int size = Integer.parseInt(settings().getProperty("page_size", "10"));
        int page = form.containsKey("page") ? Integer.parseInt(form.get("page")) : 1;
        int from = (page - 1) * size;
        if (page < 1 || from >= all.size()) {
            json(ex, "{\"status\":0,\"data\":[]}");
            return;
        }
        List<String> part = all.subList(from, Math.min(from + size, all.size()));
        json(ex, "{\"status\":1,\"data\":[" + String.join(",", part) + "]}");
    }

    /** 3 empty comment, 0 same email less than a minute ago, 2 not stored, 1 stored. */
    private synchronized int feedback(Map<String, String> form) {
        String comment = form.getOrDefault("comment", "");
        String email = form.getOrDefault("email", "");
        if (comment.trim().isEmpty()) {
            return 3;
        }
        long now = System.currentTimeMillis();
        Long last = lastFeedback.get(email);
        if (last != null && now - last < 60000) {
            return 0;
        }
        try (Writer w = new FileWriter(new File(data, "feedback.txt"), true)) {
            w.write(now + "\t" + form.getOrDefault("bundleid", "") + "\t" + email + "\t"
                    + comment.replace("\\", "\\\\").replace("\n", "\\n") + "\n");
        } catch (IOException e) {
            return 2;
        }
        lastFeedback.put(email, now);
        return 1;
    }

    /** The file at that path in the data folder; a Range of bytes=N- or bytes=N-M gives 206. */
    private void file(HttpExchange ex, String path) throws IOException {
        File f = new File(data, path);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(data.getCanonicalPath() + File.separator)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long length = f.length();
        long from = 0;
        long to = length - 1;
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type != null ? type
                : f.getName().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) {
                to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        long count = to - from + 1;
        // sendResponseHeaders takes -1 for "no body" and 0 for "chunked": an empty file has no body.
        ex.sendResponseHeaders(m != null && m.matches() ? 206 : 200, count == 0 ? -1 : count);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skip(from);
            byte[] buf = new byte[8192];
            int n;
            while (count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0) {
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        // Non-ASCII goes out as \\uXXXX, as the real servers sent it (AppHome decodes it).
        StringBuilder sb = new StringBuilder();
        for (char c : body.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    private static int code(Properties notes) {
        return Integer.parseInt(notes.getProperty("versionCode", "0").trim());
    }

    private Properties settings() throws IOException {
        File f = new File(data, "settings.properties");
        return f.isFile() ? load(f) : new Properties();
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** The non-empty lines of a data file; none when it is absent. */
    private List<String> lines(String name) throws IOException {
        File f = new File(data, name);
        List<String> out = new ArrayList<String>();
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    out.add(line.trim());
                }
            }
        }
        return out;
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
