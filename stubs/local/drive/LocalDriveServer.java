// Stand-in for the Google Drive v3 server (it cannot be reached here): a small local server on 127.0.0.1 with just
// the calls the app makes - files.list (q by parent, name, mimeType, trashed), files.create of a folder and
// files.create with a resumable media upload - keeping the drive as real folders and files under one directory.
// The app's Drive client reaches it through the preference "drive_root_url" (see rootUrl()).
package local.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class LocalDriveServer {
    public static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private static final Pattern PARENT_TERM = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");
    private static final Pattern FIELD_TERM = Pattern.compile("(name|mimeType)\\s*(=|!=)\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final Pattern TRASHED_TERM = Pattern.compile("trashed\\s*=\\s*(true|false)");
    /** The total of a chunk's Content-Range ("bytes 0-99/*" while the length is still unknown). */
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (?:\\d+-\\d+|\\*)/(\\d+|\\*)");

    private final File storage;
    private final Map<String, File> files = new HashMap<>();
    private final Map<String, String> mimeTypes = new HashMap<>();
    private final Map<String, JsonObject> pendingUploads = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> pendingContent = new HashMap<>();
    private final List<String> uploads = new ArrayList<>();
    private HttpServer server;

    /** The drive's root folder is {@code storage}; its id is "root". */
    public LocalDriveServer(File storage) {
        this.storage = storage;
        storage.mkdirs();
        // The root folder's id is the literal "root", so the parents of top-level items read
        // "root", whereas Drive treats "root" only as an alias and reports the folder's real id.
        files.put("root", storage);
    }

    /** Starts on a free loopback port. */
    public LocalDriveServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, error(500, String.valueOf(e)));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    /** The value for the app's "drive_root_url" setting. */
    public String rootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Names of the files uploaded so far, in order. */
    public synchronized List<String> uploads() {
        return new ArrayList<>(uploads);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (method.equals("GET") && path.equals("/drive/v3/files")) {
            list(exchange, query);
        } else if (method.equals("POST") && path.equals("/drive/v3/files")) {
            JsonObject created = create(body(exchange), null);
            send(exchange, created.has("error") ? 404 : 200, created);
        } else if (method.equals("POST") && path.equals("/upload/drive/v3/files") && "resumable".equals(query.get("uploadType"))) {
            String uploadId = UUID.randomUUID().toString();
            pendingUploads.put(uploadId, new JsonParser().parse(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject());
            pendingContent.put(uploadId, new ByteArrayOutputStream());
            exchange.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + uploadId);
            send(exchange, 200, null);
        } else if (method.equals("PUT") && path.equals("/upload/drive/v3/files") && pendingUploads.containsKey(query.get("upload_id"))) {
            upload(exchange, query.get("upload_id"));
        } else {
            send(exchange, 404, error(404, "Not found: " + method + " " + path));
        }
    }

    private void list(HttpExchange exchange, Map<String, String> query) throws IOException {
        String q = query.containsKey("q") ? query.get("q") : "";
        String parent = null;
        boolean trashed = false;
        List<String[]> fieldTerms = new ArrayList<>();
        // Only parent, name, mimeType and trashed terms joined by "and" are understood here;
        // Drive's query language also has or, not, contains and other fields, which get a 400
        // here.
        for (String term : q.trim().isEmpty() ? new String[0] : q.split("(?i)\\s+and\\s+")) {
            term = term.trim();
            Matcher m;
            if ((m = PARENT_TERM.matcher(term)).matches()) {
                parent = unescape(m.group(1));
            } else if ((m = FIELD_TERM.matcher(term)).matches()) {
                fieldTerms.add(new String[]{m.group(1), m.group(2), unescape(m.group(3))});
            } else if ((m = TRASHED_TERM.matcher(term)).matches()) {
                trashed = Boolean.parseBoolean(m.group(1));
            } else {
                send(exchange, 400, error(400, "Invalid Value: " + term));
                return;
            }
        }
        JsonArray found = new JsonArray();
        List<File> candidates = new ArrayList<>();
        // With no parent term every item under the storage folder is returned in one response, and
        // pageSize, pageToken, orderBy and fields are not read, whereas Drive pages its results.
        if (parent == null) {
            collect(storage, candidates);
        } else if (files.containsKey(parent) && files.get(parent).isDirectory()) {
            File[] children = files.get(parent).listFiles();
            if (children != null) for (File child : children) candidates.add(child);
        }
        for (File file : candidates) {
            JsonObject json = describe(file);
            // Nothing is ever trashed here, so a trashed = true term matches no file, while Drive
            // would return the files in its trash.
            boolean match = !trashed;
            for (String[] t : fieldTerms) {
                match &= json.get(t[0]).getAsString().equals(t[2]) == t[1].equals("=");
            }
            if (match) found.add(json);
        }
        JsonObject result = new JsonObject();
        result.addProperty("kind", "drive#fileList");
        result.addProperty("incompleteSearch", false);
        result.add("files", found);
        send(exchange, 200, result);
    }

    private void collect(File folder, List<File> into) {
        File[] children = folder.listFiles();
        if (children == null) return;
        for (File child : children) {
            into.add(child);
            if (child.isDirectory()) collect(child, into);
        }
    }

    /** Creates the folder or (empty) file the metadata names; returns its description or an error. */
    private JsonObject create(byte[] metadata, byte[] content) throws IOException {
        JsonObject json = new JsonParser().parse(new String(metadata, StandardCharsets.UTF_8)).getAsJsonObject();
        String parentId = json.has("parents") ? json.getAsJsonArray("parents").get(0).getAsString() : "root";
        File parent = files.get(parentId);
        if (parent == null || !parent.isDirectory()) return error(404, "File not found: " + parentId);
        // Drive lets one folder hold several items with the same name, each with its own id; here
        // the name picks one path, so a second create reuses the folder or overwrites the file and
        // gives back the same id.
        File file = new File(parent, json.get("name").getAsString());
        String mimeType = json.has("mimeType") ? json.get("mimeType").getAsString() : "application/octet-stream";
        if (FOLDER_MIME_TYPE.equals(mimeType)) {
            file.mkdirs();
        } else {
            try (OutputStream out = new FileOutputStream(file)) {
                if (content != null) out.write(content);
            }
            mimeTypes.put(idOf(file), mimeType);
        }
        return describe(file);
    }

    private void upload(HttpExchange exchange, String uploadId) throws IOException {
        ByteArrayOutputStream received = pendingContent.get(uploadId);
        received.write(body(exchange));
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher m = range == null ? null : CONTENT_RANGE.matcher(range);
        if (m != null && m.matches() && (m.group(1).equals("*") || received.size() < Long.parseLong(m.group(1)))) {
            exchange.getResponseHeaders().set("Range", "bytes=0-" + (received.size() - 1));
            send(exchange, 308, null);
            return;
        }
        JsonObject metadata = pendingUploads.remove(uploadId);
        pendingContent.remove(uploadId);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (!metadata.has("mimeType") && contentType != null) metadata.addProperty("mimeType", contentType);
        JsonObject created = create(metadata.toString().getBytes(StandardCharsets.UTF_8), received.toByteArray());
        if (!created.has("error")) uploads.add(created.get("name").getAsString());
        send(exchange, created.has("error") ? 404 : 200, created);
    }

    private JsonObject describe(File file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", idOf(file));
        json.addProperty("name", file.getName());
        json.addProperty("mimeType", file.isDirectory() ? FOLDER_MIME_TYPE
                : mimeTypes.containsKey(idOf(file)) ? mimeTypes.get(idOf(file)) : "application/octet-stream");
        JsonArray parents = new JsonArray();
        parents.add(idOf(file.getParentFile()));
        json.add("parents", parents);
        return json;
    }

    /**
     * Ids are kept only in this map, so a restarted server hands out new ones, unlike Drive, whose
     * ids stay with a file.
     */
    private String idOf(File file) {
        for (Map.Entry<String, File> entry : files.entrySet()) {
            if (entry.getValue().equals(file)) return entry.getKey();
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, file);
        return id;
    }

    private static JsonObject error(int code, String message) {
        JsonObject inner = new JsonObject();
        inner.addProperty("code", code);
        inner.addProperty("message", message);
        JsonObject json = new JsonObject();
        json.add("error", inner);
        return json;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, JsonObject json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        if (json != null) exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String unescape(String quoted) {
        return quoted.replaceAll("\\\\(.)", "$1");
    }
}
