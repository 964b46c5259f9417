// Stand-in for the OneDrive SDK for Android (com.onedrive.sdk, not served), own code with only the
// members the app calls: the client, its builder and its requests. The drive is a local folder named
// by the system property "onedrive_folder" (default <java.io.tmpdir>/onedrive). Requests answer with
// the item JSON of the OneDrive API (id, name, size, createdDateTime, parentReference {id, path},
// folder {childCount} or file, and children when expanded). Item ids are "root" for the drive's top
// and "root/<path>" below it. The work runs on the calling thread; callbacks come on the main thread.
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class OneDriveClient implements IOneDriveClient {
    private final IAuthenticator authenticator;
    private final File root;

    private OneDriveClient(IAuthenticator authenticator, File root) {
        this.authenticator = authenticator;
        this.root = root;
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig clientConfig) {
            this.config = clientConfig;
            return this;
        }

        /**
         * Signs in through the config's authenticator (a plain stand-in, so it succeeds with or
         * without an activity) and opens the drive folder.
         */
        public void loginAndBuildClient(Activity activity, final ICallback<IOneDriveClient> callback) {
            // Ignores the activity and never fails; the SDK signs in through UI shown on that
            // activity and reports errors to failure().
            config.getAuthenticator().login(null);
            File root = new File(System.getProperty("onedrive_folder",
                    new File(System.getProperty("java.io.tmpdir"), "onedrive").getPath()));
            root.mkdirs();
            final IOneDriveClient client = new OneDriveClient(config.getAuthenticator(), root);
            onMain(() -> callback.success(client));
        }
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public IDriveRequestBuilder getDrive() {
        return new IDriveRequestBuilder() {
            @Override
            public IDriveRequest buildRequest() {
                return callback -> deliver(callback, () -> new Drive(drive()));
            }

            @Override
            public IItemRequestBuilder getItems(String id) {
                // Ids here are paths: with drive folder D, id "root/a/b.txt" gives D/a/b.txt; any
                // other id gives no file, so get() fails with itemNotFound.
                return item("root".equals(id) ? root : id.startsWith("root/") ? new File(root, id.substring(5)) : null);
            }
        };
    }

    private IItemRequestBuilder item(final File file) {
        return new IItemRequestBuilder() {
            @Override
            public IItemRequest buildRequest() {
                return new IItemRequest() {
                    private String expand = "";

                    @Override
                    public IItemRequest expand(String value) {
                        expand = value;
                        return this;
                    }

                    @Override
                    public void get(ICallback<Item> callback) {
                        deliver(callback, () -> new Item(json(existing(file), expand.startsWith("children"))));
                    }
                };
            }

            @Override
            public IItemCollectionRequestBuilder getChildren() {
                return new IItemCollectionRequestBuilder() {
                    @Override
                    public IItemCollectionRequest buildRequest() {
                        // Creates the posted folder; an existing name fails, as the service does.
                        return (newItem, callback) -> deliver(callback, () -> {
                            File folder = new File(existing(file), newItem.name);
                            if (!folder.mkdir()) throw new IOException("nameAlreadyExists: " + newItem.name);
                            return new Item(json(folder, false));
                        });
                    }

                    @Override
                    public IItemRequestBuilder byId(String name) {
                        return item(new File(file, name));
                    }
                };
            }

            @Override
            public IItemStreamRequestBuilder getContent() {
                // Writes the whole content at once, replacing an item of the same name.
                return () -> (content, callback) -> deliver(callback, () -> {
                    existing(file.getParentFile());
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(content);
                    }
                    // Progress comes once, after the write, as 5 of 5 for five bytes; the SDK
                    // reports it while sending.
                    onMain(() -> callback.progress(content.length, content.length));
                    return new Item(json(file, false));
                });
            }
        };
    }

    private static <T> void deliver(final ICallback<T> callback, Callable<T> work) {
        try {
            final T result = work.call();
            onMain(() -> callback.success(result));
        } catch (final Exception e) {
            onMain(() -> callback.failure(new ClientException(e.getMessage(), e)));
        }
    }

    private static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static File existing(File file) throws FileNotFoundException {
        if (file == null || !file.exists()) throw new FileNotFoundException("itemNotFound");
        return file;
    }

    /**
     * Fixed answer: the same id and owner name for every account, and no quota, unlike the
     * service's drive.
     */
    private JsonObject drive() {
        JsonObject user = new JsonObject();
        user.addProperty("displayName", "OneDrive user");
        JsonObject identity = new JsonObject();
        identity.add("user", user);
        JsonObject json = new JsonObject();
        json.addProperty("id", "local");
        json.addProperty("driveType", "personal");
        json.add("owner", identity);
        json.add("identity", identity);
        return json;
    }

    private String path(File file) {
        return file.getAbsolutePath().substring(root.getAbsolutePath().length());
    }

    private String id(File file) {
        return file.equals(root) ? "root" : "root" + path(file);
    }

    private JsonObject json(File file, boolean children) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject json = new JsonObject();
        json.addProperty("id", id(file));
        json.addProperty("name", file.equals(root) ? "root" : file.getName());
        // For a folder this is File.length() of the directory, not the total of its contents as
        // the service gives.
        json.addProperty("size", file.length());
        // File keeps no creation time, so both times are the last-modified time; the service keeps
        // them apart.
        json.addProperty("createdDateTime", iso.format(new Date(file.lastModified())));
        json.addProperty("lastModifiedDateTime", iso.format(new Date(file.lastModified())));
        if (!file.equals(root)) {
            JsonObject parent = new JsonObject();
            parent.addProperty("id", id(file.getParentFile()));
            parent.addProperty("path", "/drive/root:" + path(file.getParentFile()));
            json.add("parentReference", parent);
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            Arrays.sort(files);
            JsonObject folder = new JsonObject();
            folder.addProperty("childCount", files.length);
            json.add("folder", folder);
            if (children) {
                JsonArray array = new JsonArray();
                for (File child : files) array.add(json(child, false));
                json.add("children", array);
            }
        } else {
            json.add("file", new JsonObject());
        }
        return json;
    }
}
