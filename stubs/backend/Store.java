// Stand-in backend (see BackendServer): the state that areas share, in memory: the data file's first content,
// accounts and profiles, ids, and the uploaded or generated files served under /img/ and /voice/.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.imsdk.v2.IMService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /** A stored file and its content type. */
    public static final class Media {
        final byte[] bytes;
        final String type;

        Media(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    private static JsonObject data;
    private static final Map<Long, Account> ACCOUNTS = new LinkedHashMap<>();
    private static final Map<String, Long> IDS = new HashMap<>();
    private static final Map<String, Media> IMAGES = new HashMap<>();
    private static final Map<String, Media> VOICES = new HashMap<>();
    /** Each id's own hobby (a user's, or a group's), set by /user/addHobbyById. */
    public static final Map<Long, String> customHobby = new HashMap<>();

    private Store() {
    }

    /** Back to the data file's first content: no accounts, files or ids. */
    static void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/backend/data.json")) {
            data = BackendServer.GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot read data.json", e);
        }
        ACCOUNTS.clear();
        IDS.clear();
        IMAGES.clear();
        VOICES.clear();
        customHobby.clear();
    }

    /** The data file's content (system texts, education, hobbies, FAQ, ...); a test may change it. */
    public static JsonObject data() {
        return data;
    }

    /** The next id of a kind ("user", "group", ...): users count from 100001, other kinds from 1. */
    public static long nextId(String kind) {
        long id = IDS.getOrDefault(kind, kind.equals("user") ? 100000L : 0L) + 1;
        IDS.put(kind, id);
        return id;
    }

    /** A new account with the default settings, its name its id, known to the IM stand-in. */
    public static Account newAccount() {
        Account a = BackendServer.GSON.fromJson(data.get("study_setting"), Account.class);
        a.user_id = nextId("user");
        a.user_name = String.valueOf(a.user_id);
        ACCOUNTS.put(a.user_id, a);
        profileChanged(a);
        return a;
    }

    /** Tells the IM stand-in an account's name and icon; call it whenever they change. */
    public static void profileChanged(Account a) {
        IMService.setProfile(String.valueOf(a.user_id), a.user_name, a.icon);
    }

    public static Account account(long id) {
        return ACCOUNTS.get(id);
    }

    /** Deletes an account (the user deleted it). */
    static void removeAccount(long id) {
        ACCOUNTS.remove(id);
    }

    /** The account with this phone, or null. */
    public static Account byPhone(String phone) {
        for (Account a : ACCOUNTS.values()) {
            if (!phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** A list of strings in the data file as rows [{key: value}], e.g. rows("education", "edu_name"). */
    public static List<JsonObject> rows(String list, String key) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject row = new JsonObject();
            row.add(key, e);
            rows.add(row);
        }
        return rows;
    }

    public static List<Account> accounts() {
        return new ArrayList<>(ACCOUNTS.values());
    }

    /** Keeps an uploaded image; returns its name under /img/. */
    public static String saveImage(Request.Upload file) {
        return save(IMAGES, file.bytes, file.filename, ".jpg");
    }

    /** Keeps an uploaded voice; returns its name under /voice/. */
    public static String saveVoice(Request.Upload file) {
        return save(VOICES, file.bytes, file.filename, ".aac");
    }

    /** Keeps a generated voice (e.g. "x.wav"); returns its name under /voice/. */
    public static String saveVoice(byte[] bytes, String filename) {
        return save(VOICES, bytes, filename, ".wav");
    }

    static Media image(String name) {
        return IMAGES.get(name);
    }

    static Media voice(String name) {
        return VOICES.get(name);
    }

    private static String save(Map<String, Media> files, byte[] bytes, String filename, String defaultExt) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String ext = dot < 0 ? defaultExt : filename.substring(dot).toLowerCase();
        String name = nextId("file") + ext;
        files.put(name, new Media(bytes, typeOf(ext)));
        return name;
    }

    private static String typeOf(String ext) {
        switch (ext) {
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            case ".aac":
                return "audio/aac";
            case ".wav":
                return "audio/wav";
            case ".mp3":
                return "audio/mpeg";
            default:
                return "application/octet-stream";
        }
    }
}
