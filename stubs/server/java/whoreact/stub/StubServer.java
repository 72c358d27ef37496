// Stand-in for the app's REST server (test support): a small in-memory server built on the JDK HttpServer.
package whoreact.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Starts the server; every request is parsed into a {@link Req} and handed to the endpoint families in turn. */
public class StubServer {
    static final String BASE_PATH = "/RestAPI/v1/index.php/";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private HttpServer server;
    private ExecutorService pool;
    private Store store;

    public static StubServer start(int port, Path seed) throws IOException {
        StubServer s = new StubServer();
        s.store = new Store(seed);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newCachedThreadPool();
        s.server.setExecutor(s.pool);
        s.server.createContext("/", s::serve);
        s.server.start();
        s.store.baseUrl = s.baseUrl();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println(s.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            synchronized (store) {
                reply = route(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(500, J.err(String.valueOf(e)));
        }
        byte[] body = reply.bytes != null ? reply.bytes : GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Reply route(Req r) throws Exception {
        String p = r.path;
        if (p.startsWith("stub/")) {
            if (p.equals("stub/reset")) {
                store.load();
                return Reply.ok(J.ok());
            }
            if (r.seg(1).equals("pushes")) {
                List<Map<String, Object>> list = store.pushes.remove(r.segInt(2));
                return Reply.ok(J.o("pushes", list == null ? new ArrayList<>() : list));
            }
        }
        if (p.endsWith("geocode/json") || p.endsWith("news/articles")) return Outside.handle(store, r);
        if (p.startsWith("media/")) return Media.serve(store, r);
        boolean open = p.equals("login") || p.equals("Nationality") || p.equals("Country");
        r.viewer = store.byKey(r.header("Authorization"));
        if (!open && r.viewer == null) return Reply.of(401, J.err("Api key is misssing or invalid"));
        Reply reply = Accounts.handle(store, r);
        if (reply == null) reply = Lists.handle(store, r);
        if (reply == null) reply = Feeds.handle(store, r);
        if (reply == null) reply = Comments.handle(store, r);
        if (reply == null) reply = People.handle(store, r);
        if (reply == null) reply = Chat.handle(store, r);
        if (reply == null) reply = Notices.handle(store, r);
        return reply != null ? reply : Reply.of(404, J.err("The requested resource doesn't exists"));
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.headers = ex.getRequestHeaders();
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        if (path.startsWith(BASE_PATH)) path = path.substring(BASE_PATH.length());
        path = URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        while (path.startsWith("/")) path = path.substring(1);
        while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.path = path;
        r.segs = path.split("/");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) readForm(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.header("Content-Type");
        if (type.startsWith("multipart/form-data")) readMultipart(body, type, r);
        else if (body.length > 0) readForm(new String(body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static void readForm(String s, Map<String, String> out) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** multipart/form-data as Apache httpmime writes it: string parts become params, parts with a filename become files. */
    private static void readMultipart(byte[] body, String contentType, Req r) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            if (name != null) {
                if (fileName != null) r.files.put(name, new Upload(fileName, data));
                else r.params.put(name, new String(data, charsetOf(head)));
            }
            pos = next;
        }
    }

    private static java.nio.charset.Charset charsetOf(String head) {
        int i = head.toLowerCase().indexOf("charset=");
        if (i < 0) return StandardCharsets.UTF_8;
        String cs = head.substring(i + 8).split("[;\\r\\n]")[0].trim();
        try {
            return java.nio.charset.Charset.forName(cs);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** One uploaded file part. */
    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A parsed request: path below the API base, its segments, form/query/multipart fields and files. */
    static final class Req {
        String method, path;
        String[] segs;
        Map<String, List<String>> headers;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        Store.User viewer;

        String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return "";
        }

        String seg(int i) {
            return i < segs.length ? segs[i] : "";
        }

        int segInt(int i) {
            return J.toInt(seg(i));
        }

        boolean is(String... parts) {
            if (parts.length != segs.length) return false;
            for (int i = 0; i < parts.length; i++)
                if (!parts[i].equals("*") && !parts[i].equalsIgnoreCase(segs[i])) return false;
            return true;
        }

        String s(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key) {
            return J.toInt(s(key));
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /** The acting user: the user_id field when sent, else the owner of the API key. */
        int me() {
            int id = i("user_id");
            return id > 0 ? id : (viewer == null ? 0 : viewer.id);
        }
    }

    /** A reply: JSON body (serialized with nulls) or raw bytes. */
    static final class Reply {
        int status = 200;
        Object body;
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";

        static Reply of(int status, Object body) {
            Reply r = new Reply();
            r.status = status;
            r.body = body;
            return r;
        }

        static Reply ok(Object body) {
            return of(200, body);
        }

        static Reply raw(byte[] bytes, String contentType) {
            Reply r = new Reply();
            r.bytes = bytes;
            r.contentType = contentType;
            return r;
        }
    }

    /** JSON building helpers. */
    static final class J {
        static Map<String, Object> o(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        static Map<String, Object> ok() {
            return o("error", false);
        }

        static Map<String, Object> err(String message) {
            return o("error", true, "message", message);
        }

        static Object orNull(String s) {
            return s == null || s.isEmpty() ? null : s;
        }

        static int toInt(String s) {
            try {
                return (int) Double.parseDouble(s.trim());
            } catch (Exception e) {
                return 0;
            }
        }

        static <T> List<T> page(List<T> all, int page, int size) {
            int from = Math.max(page, 0) * size;
            if (from >= all.size()) return new ArrayList<>();
            return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        }
    }
}
