// Stands in for Dropbox's API and content servers (api.dropboxapi.com, content.dropboxapi.com) and the
// token its sign-in issues, which cannot be had here. Serves only the endpoints the app calls -
// users/get_current_account, files/list_folder, files/create_folder_v2, files/upload and
// auth/token/revoke - over plain HTTP on 127.0.0.1, keeping the files in a local folder and answering
// with the JSON of the SDK's own result types. The app reaches it through the "dropbox_host" preference.
package local.dropbox;

import com.dropbox.core.v2.common.UserRootInfo;
import com.dropbox.core.v2.files.CreateFolderResult;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.Name;
import com.dropbox.core.v2.userscommon.AccountType;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LocalDropboxServer {
    private final HttpServer server;
    private final File root;
    /** Valid access tokens and the e-mail of the account each belongs to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    /** Starts on a free loopback port; the account's files live under root. */
    public LocalDropboxServer(File root) throws IOException {
        this.root = root;
        root.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One server answers both the API and the content routes, which Dropbox serves from two
        // separate hosts.
        server.createContext("/2/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, e.toString());
            }
        });
        server.start();
    }

    /** The URL to put in the app's "dropbox_host" preference. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The sign-in's part: issues an access token for the account with this e-mail. */
    public String grant(String email) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, email);
        return token;
    }

    public boolean isValid(String token) {
        return tokens.containsKey(token);
    }

    /** The stored file or folder at a Dropbox path such as "/CallRecorderX/a.amr". */
    public File file(String path) {
        return new File(root, path);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        String email = tokens.get(token);
        if (email == null) {
            reply(exchange, 401, "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}");
            return;
        }
        String route = exchange.getRequestURI().getPath().substring("/2/".length());
        byte[] body = readAll(exchange.getRequestBody());
        switch (route) {
            case "users/get_current_account":
                reply(exchange, 200, new FullAccount(String.format("dbid:%035x", email.hashCode() & 0xffffffffL), new Name("", "", "", email, ""), email, true, false,
                        "en", "https://db.tt/local", false, AccountType.BASIC, new UserRootInfo("1", "1")).toString());
                break;
            case "files/list_folder": {
                String path = argPath(new String(body, StandardCharsets.UTF_8));
                File[] children = file(path).listFiles();
                if (children == null) {
                    reply(exchange, 409, "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
                    return;
                }
                List<Metadata> entries = new ArrayList<>();
                // Every child comes back in one page with has_more false and a fixed cursor, and
                // arguments such as recursive and limit are not read, whereas Dropbox pages large
                // folders.
                for (File child : children) entries.add(metadata(path + "/" + child.getName()));
                reply(exchange, 200, new ListFolderResult(entries, "local", false).toString());
                break;
            }
            case "files/create_folder_v2": {
                String path = argPath(new String(body, StandardCharsets.UTF_8));
                if (!file(path).mkdirs()) {
                    reply(exchange, 409, "{\"error_summary\": \"path/conflict/folder/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"conflict\", \"conflict\": {\".tag\": \"folder\"}}}}");
                    return;
                }
                reply(exchange, 200, new CreateFolderResult((FolderMetadata) metadata(path)).toString());
                break;
            }
            case "files/upload": {
                String path = argPath(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg"));
                // The mode and autorename fields of Dropbox-API-Arg are ignored and an existing
                // file is always overwritten, whereas Dropbox's default add mode reports a
                // conflict.
                try (OutputStream out = new FileOutputStream(file(path))) {
                    out.write(body);
                }
                reply(exchange, 200, metadata(path).toString());
                break;
            }
            case "auth/token/revoke":
                tokens.remove(token);
                reply(exchange, 200, "null");
                break;
            default:
                reply(exchange, 404, "Unknown route: " + route);
        }
    }

    private Metadata metadata(String path) {
        File f = file(path);
        String name = f.getName();
        // The id is a hash of the lower-cased path, so any file later stored at the same path gets
        // the same id, unlike Dropbox, which gives each file its own id.
        String id = "id:" + Integer.toHexString(path.toLowerCase().hashCode());
        if (f.isDirectory()) {
            return new FolderMetadata(name, id, path.toLowerCase(), path, null, null, null, null);
        }
        Date modified = new Date(f.lastModified() / 1000 * 1000);
        return new FileMetadata(name, id, modified, modified, String.format("%016x", f.lastModified()), f.length(),
                path.toLowerCase(), path, null, null, null, null, null, null, null);
    }

    private static String argPath(String json) {
        return new JsonParser().parse(json).getAsJsonObject().get("path").getAsString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
